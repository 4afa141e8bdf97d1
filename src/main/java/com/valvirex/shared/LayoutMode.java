package com.valvirex.shared;

/**
 * Layout mode of the video layout the engine computes.
 */
public enum LayoutMode {
    kLayoutModeNemoApp;
}
