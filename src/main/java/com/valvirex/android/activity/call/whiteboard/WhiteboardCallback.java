package com.valvirex.android.activity.call.whiteboard;

/**
 * What the annotation mark toolbar and the shared content view report to their owner.
 */
public interface WhiteboardCallback {

    void onDrawingStarted();

    void onDrawingStopped();

    void onClearRequested();

    void onContentClick(boolean isMarking);
}
