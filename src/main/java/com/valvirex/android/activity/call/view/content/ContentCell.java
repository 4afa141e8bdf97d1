/*
 * Video-cell view group that stacks, in add order, a black background, a GL texture view for
 * content frames, a border rectangle, a loading background and a spinning loading icon, and lays
 * them out by hand. Touches are tracked in raw screen coordinates and fed to a GestureDetector.
 * Its callbacks forward taps, scrolls and flings to an OnContentCellEventListener, and taps and
 * scrolls also pass this cell. The loading and display states toggle the overlay views, and the
 * display state also resumes and starts the GL view. The bounds from the last layout are kept so
 * the cell can run its own layout again.
 */
package com.valvirex.android.activity.call.view.content;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valvirex.android.R;
import com.valvirex.android.activity.base.widget.CellBounds;
import com.valvirex.android.activity.call.view.svc.CellRectView;

public class ContentCell extends ViewGroup {
    private static final String TAG = "ContentCell";

    /**
     * May be null; every gesture callback checks it before forwarding.
     */
    protected OnContentCellEventListener mContentCellEventListener = null;

    /**
     * Parent-relative bounds from the last onLayout, reused by layoutSelf.
     */
    private CellBounds position = null;
    private ImageView mDisplayBg;
    private ImageView mLoadingBg;
    private ImageView mLoadingImage;

    private ContentGLTextureView contentGLView;
    private CellRectView rectView;

    /**
     * Raw screen position of the previous touch point, used to compute scroll deltas. Reset to 0
     * on up and cancel.
     */
    private int mLastDragX;
    private int mLastDragY;
    private boolean fullScreen = false;
    private boolean mDraged = false;


    private SurfaceGestureListener mGestureListener = new SurfaceGestureListener();
    private GestureDetector mGestureDetector;

    private Animation operatingAnim;

    public void setCellEventListener(OnContentCellEventListener cellEventListener) {
        this.mContentCellEventListener = cellEventListener;
    }

    /**
     * Records the down point before the detector sees the event, so the first onScroll measures
     * from it. Always returns true, so the cell keeps getting the rest of the gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastDragX = (int) ev.getRawX();
                mLastDragY = (int) ev.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                mLastDragX = 0;
                mLastDragY = 0;
                break;
            case MotionEvent.ACTION_CANCEL:
                mLastDragX = 0;
                mLastDragY = 0;
                break;
        }

        mGestureDetector.onTouchEvent(ev);
        return true;
    }

    public class SurfaceGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                float distanceY) {

            boolean scroll = false;
            // The delta is the current raw position minus the last recorded one. It points the way
            // the finger moves, so its sign is opposite to distanceX and distanceY. E.g. a down at
            // rawX 100 followed by moves to 130 and then 145 gives disX 30, then 15.
            float disX = e2.getRawX() - mLastDragX;
            float disY = e2.getRawY() - mLastDragY;
            if (null != mContentCellEventListener) {
                scroll = mContentCellEventListener.onScroll(e1, e2, disX, disY, ContentCell.this);
            }
            // Stored after the listener call, so the next scroll measures from this point.
            mLastDragX = (int) e2.getRawX();
            mLastDragY = (int) e2.getRawY();
            return scroll;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {

            boolean singleTap = false;
            if (null != mContentCellEventListener) {
                singleTap = mContentCellEventListener.onSingleTapConfirmed(e, ContentCell.this);
            }
            return singleTap;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (null != mContentCellEventListener) {
                mContentCellEventListener.onFling(e1, e2, velocityX, velocityY);
            }
            // The listener's result is not used; the superclass result is returned.
            return super.onFling(e1, e2, velocityX, velocityY);
        }
    }

    /**
     * Long press is enabled and the double-tap listener is registered. This is what lets
     * onSingleTapConfirmed fire once the double-tap timeout passes.
     */
    private void initGesture() {

        mGestureDetector = new GestureDetector(getContext(), mGestureListener);
        mGestureDetector.setIsLongpressEnabled(true);
        mGestureDetector.setOnDoubleTapListener(mGestureListener);
    }

    public ContentCell(Context context) {
        super(context);
        initView(context);
    }

    public ContentCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ContentCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public ContentCell(Context context, OnContentCellEventListener cellEventListener) {
        super(context);
        setCellEventListener(cellEventListener);
        initView(context);
    }

    /**
     * Add order sets the drawing order, background first and spinner last. The loading views start
     * visible, with no animation running until switchToLoadingState. onLayout places each child
     * itself rather than following these layout params.
     */
    private void initView(Context context) {
        mDisplayBg = new ImageView(context);
        mDisplayBg.setBackgroundColor(context.getResources().getColor(R.color.black));
        addView(mDisplayBg, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        contentGLView = new ContentGLTextureView(context);
        addView(contentGLView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        rectView = new CellRectView(context);
        addView(rectView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        mLoadingBg = new ImageView(context);
        mLoadingBg.setImageResource(R.drawable.bg_cell_state_big);
        addView(mLoadingBg, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        mLoadingImage = new ImageView(context);
        mLoadingImage.setImageResource(R.drawable.ic_cell_state_loading_small);
        addView(mLoadingImage, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

        operatingAnim = AnimationUtils.loadAnimation(getContext(), R.anim.rotate);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);

        initGesture();
    }

    public View getVideoView() {
        return contentGLView;
    }

    public boolean isDraged() {
        return mDraged;
    }

    public void setDraged(boolean draged) {
        this.mDraged = draged;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    /**
     * bringToFront moves the overlays above the GL and border views, and the spinner above its
     * background.
     */
    public void switchToLoadingState() {
        mLoadingBg.setVisibility(View.VISIBLE);
        mLoadingBg.bringToFront();
        mLoadingImage.setVisibility(View.VISIBLE);
        mLoadingImage.bringToFront();
        mLoadingImage.startAnimation(operatingAnim);
    }

    /**
     * Resumes and starts the GL view before hiding the overlays, so content is live when it shows.
     */
    public void switchToDisplayState() {
        onResume();
        mLoadingImage.clearAnimation();
        mLoadingImage.setVisibility(View.GONE);
        mLoadingBg.setVisibility(View.GONE);
    }

    public void onPause() {
        contentGLView.pause();
    }

    public void onResume() {
        contentGLView.resume();
        contentGLView.start();
    }

    public void onDestory() {
        contentGLView.stop();
    }

    public void stopGLView() {
        contentGLView.stop();
    }

    public void startGLView() {
        contentGLView.start();
    }

    public void uploadBitmap(ContentFrame contentFrame, Bitmap[][] tiles) {
        contentGLView.uploadBitmap(contentFrame, tiles);
    }

    /**
     * l, t, r and b are parent-relative, but children are placed in local coordinates from 0 to
     * the cell's width and height. The GL view is inset by the border width: a 200x100 cell with a
     * 2 px border puts it at (2, 2, 198, 98), inside the border. The spinner is centred from its
     * drawable's intrinsic size: a 40 px drawable in a 200 px wide cell starts at (200 - 40) / 2 =
     * 80.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (mDisplayBg != null) {
            mDisplayBg.layout(0, 0, r - l, b - t);
        }
        if (position == null) {
            position = new CellBounds(l, t, r, b);
        } else {
            position.set(l, t, r, b);
        }

        rectView.layout(0, 0, r - l, b - t);
        int borderWidth = rectView.getBorderWidth();
        if (contentGLView != null) {
            contentGLView.layout(borderWidth, borderWidth, r - l - borderWidth, b - t - borderWidth);
        }
        mLoadingBg.layout(0, 0, r - l, b - t);
        // Requires mLoadingImage to have a drawable, which initView sets.
        int spinW = mLoadingImage.getDrawable().getIntrinsicWidth();
        int spinH = mLoadingImage.getDrawable().getIntrinsicHeight();
        int spinL = (r - l - spinW) / 2;
        int spinT = (b - t - spinH) / 2;
        mLoadingImage.layout(spinL, spinT, spinL + spinW, spinT + spinH);
    }

    /**
     * Runs onLayout directly with the last stored bounds, which is why WrongCall is suppressed,
     * then redraws. Before the first layout there are no bounds, so it falls back to
     * requestLayout.
     */
    @SuppressLint("WrongCall")
    protected void layoutSelf() {
        if (position != null) {
            onLayout(true, position.getLeft(), position.getTop(), position.getRight(), position.getBottom());
            invalidate();
        } else {
            requestLayout();
        }
    }

    public View getCellLayout() {
        return this;
    }

    public int getViewId() {
        return -1;
    }

    /**
     * Scroll deltas reach the listener as computed in SurfaceGestureListener. The tap and scroll
     * callbacks also get the cell, so the listener can tell which cell the gesture came from.
     */
    public interface OnContentCellEventListener {

        boolean onSingleTapConfirmed(MotionEvent ev, ContentCell cell);

        boolean onScroll(MotionEvent e1, MotionEvent e2, float disX, float disY, ContentCell cell);

        boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);

    }

}
