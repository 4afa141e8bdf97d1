/*
 * Draggable overlay for a call that shows either a video cell or an audio icon with the call time,
 * depending on the window type in the FloatWindowParams it shares with its manager. Touches on
 * either cell count as a click or a drag according to the system touch slop. A drag moves the
 * overlay by writing x and y into the WindowManager.LayoutParams it was given, and a click goes to
 * the registered listener. Video frames are drawn by a runnable that reposts itself every 66 ms
 * once a layout info is set, until it is cancelled. The one-argument constructor leaves the params
 * and child views unset.
 */
package com.jalrovik.app.module.floatwindow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.log.L;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.activity.call.view.svc.VideoCell;
import com.valvirex.shared.SDKLayoutInfo;

public class FloatCellView extends RelativeLayout {

  private static final int RENDER_FRAME_RATE = 15;
  private static final String TAG = "FloatCellView";
  //状态栏高度
  private int statusBarHeight = 0;
  //用于更新小悬浮窗的位置
  private WindowManager.LayoutParams mWindowParams;
  private WindowManager mWindowManager = null;

  private RelativeLayout floatRootRl;

  private VideoCell videoCell;
  private RelativeLayout audioCellRl;
  private ImageView audioIcon;
  private TextView timeTv;
  private TextView holdView;

  /**
   * Each run draws one frame and schedules the next, so once started the loop continues until
   * cancelVideoCellRender removes it; if videoCell is null, the loop ends.
   */
  private Runnable renderRun = new Runnable() {
    @Override
    public void run() {
      if (videoCell != null) {
        videoCell.requestRender();
        requestVideoCellRender();
      }
    }
  };

  private FloatWindowParams floatWindowParams;

  public FloatCellView(Context context) {
    super(context);
  }

  /**
   * wmParams is kept by reference, so dragging changes the same object the manager passes to
   * addView. initData must run before initView, because updateLayout reads floatWindowParams.
   */
  public FloatCellView(Context context, FloatWindowParams floatWindowParams,
      WindowManager.LayoutParams wmParams) {
    super(context, null);
    this.floatWindowParams = floatWindowParams;
    this.mWindowParams = wmParams;
    initData();
    initView();
  }

  public void requestVideoCellRender() {
    // Removing any pending copy first leaves at most one render runnable queued, so repeated calls
    // do not multiply the frame rate; 1000 / 15 is integer division.
    removeCallbacks(renderRun);
    //每66ms渲染一帧，模拟渲染流
    postDelayed(renderRun, 1000 / RENDER_FRAME_RATE);
  }

  public void cancelVideoCellRender() {
    removeCallbacks(renderRun);
  }

  private void initData() {
    // 获取WindowManager
    mWindowManager = (WindowManager) getContext()
        .getSystemService(Context.WINDOW_SERVICE);
    // updateViewPosition clamps dragged y positions to at least this value.
    statusBarHeight = floatWindowParams.statusBarHeight;
  }

  /**
   * 手指移动标志
   */
  private boolean isMoving = false;

  /**
   * 是否算是点击事件
   */
  private boolean isClickedEvent() {
    boolean isClicked = false;
    final ViewConfiguration configuration = ViewConfiguration.get(getContext());
    //点击事件的误差，小于该值，视为点击事件，否则为移动事件
    final int touchSlop = configuration.getScaledTouchSlop();

    // It is a click only when the finger stays within the slop of the down point on both axes. For
    // example, with a 24 px slop, moving 10 px right and 30 px down counts as a drag.
    if (Math.abs(xDownInScreen - xInScreen) <= touchSlop
        && Math.abs(yDownInScreen - yInScreen) <= touchSlop) {
      isClicked = true;
    }

    return isClicked;
  }

  @SuppressLint("ClickableViewAccessibility")
  private void initView() {

    View view = LayoutInflater.from(getContext())
        .inflate(R.layout.layout_call_video_float_window, this);

    floatRootRl = view.findViewById(R.id.float_root_view);
    videoCell = view.findViewById(R.id.float_cell_vc);
    audioCellRl = view.findViewById(R.id.float_audio_rl);
    audioIcon = view.findViewById(R.id.ic_audio_call_iv);
    timeTv = view.findViewById(R.id.call_time_tv);
    holdView = view.findViewById(R.id.float_hold_text);

    // Only the two content cells get the listener, so a drag starts from whichever cell is visible
    // in the current mode.
    videoCell.setOnTouchListener(floatTouchListener);
    audioCellRl.setOnTouchListener(floatTouchListener);

    // 设置悬浮窗阴影
    int elevation = 12;
    // ViewCompat.setElevation takes pixels, so 12 here is 12 px, not dp.
    ViewCompat.setElevation(floatRootRl, elevation);
    updateLayout(floatWindowParams.windowType);
  }

  /**
   * 根据窗口类型更新布局
   */
  public void updateLayout(int windowType) {
    // Writes the type back into the shared params; updateMicState, updateHoldState and
    // updateVideoState later choose their branch from it.
    floatWindowParams.windowType = windowType;
    if (floatWindowParams.windowType == FloatWindowManager.WINDOW_TYPE_VIDEO) {
      RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
          floatWindowParams.videoModeWindowWidth, floatWindowParams.videoModeWindowHeight);
      // The video root is sized from the manager's computed 16:9 pixel size and has a white
      // background.
      floatRootRl.setLayoutParams(layoutParams);
      floatRootRl.setBackgroundColor(Color.WHITE);

      // 视频模式
      audioCellRl.setVisibility(View.GONE);
      videoCell.setVisibility(View.VISIBLE);
    } else {
      // The audio root uses audioModeWindowHeight, which FloatWindowManager sets to WRAP_CONTENT,
      // so its height follows the content.
      RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
          floatWindowParams.audioModeWindowWidth, floatWindowParams.audioModeWindowHeight);
      floatRootRl.setLayoutParams(layoutParams);
      floatRootRl.setBackgroundResource(com.jalrovik.net.R.drawable.bg_dialog);
      // Refreshes the mic icon from the stored mute flag, because the audio icon is not kept
      // current while in video mode.
      updateMicState(floatWindowParams.isMute);
      // 音频模式
      videoCell.setVisibility(View.GONE);
      audioCellRl.setVisibility(View.VISIBLE);
    }
  }

  //记录当前手指位置在屏幕上的横坐标值
  private float xInScreen;
  //记录当前手指位置在屏幕上的纵坐标值
  private float yInScreen;
  //记录手指按下时在屏幕上的横坐标的值
  private float xDownInScreen;
  //记录手指按下时在屏幕上的纵坐标的值
  private float yDownInScreen;
  //记录手指按下时在小悬浮窗的View上的横坐标的值
  private float xInView;
  //记录手指按下时在小悬浮窗的View上的纵坐标的值
  private float yInView;

  public int getLayoutId() {
    // Returns -1 when the cell has no layout info yet, and otherwise the participant id of the
    // stream it shows.
    return videoCell.getLayoutInfo() == null ? -1 : videoCell.getLayoutInfo().getParticipantId();
  }

  @SuppressLint("ClickableViewAccessibility")
  private final View.OnTouchListener floatTouchListener = (v, event) -> {
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        // Each press starts a new gesture as not moving; xInView and yInView are relative to the
        // touched cell.
        isMoving = false;
        //获取相对View的坐标，即以此View左上角为原点
        xInView = event.getX();
        yInView = event.getY();
        // Raw coordinates are screen-based. The current position starts equal to the down point,
        // so a press followed directly by a release counts as a click.
        xDownInScreen = event.getRawX();
        yDownInScreen = event.getRawY();
        xInScreen = xDownInScreen;
        yInScreen = yDownInScreen;
        break;
      case MotionEvent.ACTION_MOVE:
        //更新浮动窗口位置参数
        xInScreen = event.getRawX();
        yInScreen = event.getRawY();

        // Once a move passes the slop, every later move in the gesture repositions the window,
        // even if the finger returns near its start.
        if (isMoving) {
          //手指移动的时候更新小悬浮窗的状态
          updateViewPosition();
        } else {
          //超出点击误差后才视为开始移动
          isMoving = !isClickedEvent();
        }
        break;
      case MotionEvent.ACTION_UP:
        // The click test uses the last position recorded by a move, because ACTION_UP does not
        // update xInScreen or yInScreen.
        if (isClickedEvent()) {
          notifyFloatViewClicked();
        }
        isMoving = false;
        break;
    }

    // Returning true consumes every event, so the cells receive no other click handling.
    return true;
  };

  private OnFloatWindowClickListener listener;

  interface OnFloatWindowClickListener {

    void onFloatViewClicked();
  }

  /**
   * 处理点击事件
   */
  private void notifyFloatViewClicked() {
    if (listener != null) {
      listener.onFloatViewClicked();
    }
  }

  /**
   * 更新View的坐标
   */
  private void updateViewPosition() {
    //更新浮动窗口位置参数 纵坐标的值不小于状态栏的高度
    int x = (int) (xInScreen - xInView);
    // Subtracting the touch offset keeps the same spot under the finger. For example, raw x 300
    // with xInView 40 gives x 260, and a y of 10 with a 24 px status bar becomes 24.
    int y = (int) (yInScreen - yInView);
    y = (y < statusBarHeight) ? statusBarHeight : y;

    updateWindowXYPosition(x, y);
  }

  /**
   * Pushes the shared params to the window manager. This view must already be added as a window,
   * which FloatWindowManager.showFloatWindow does.
   */
  private synchronized void updateWindowXYPosition(int x, int y) {
    if (mWindowManager != null) {
      mWindowParams.x = x;//小悬浮窗的X坐标
      mWindowParams.y = y;//小悬浮窗的Y坐标
      mWindowManager.updateViewLayout(this, mWindowParams);
    }
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);
  }

  public void setFloatWindowClickListener(OnFloatWindowClickListener listener) {
    this.listener = listener;
  }

  public void setSDKLayoutInfo(SDKLayoutInfo sdkLayoutInfo) {
    // Passing null is how video drawing is stopped: it cancels the render loop.
    if (sdkLayoutInfo == null || videoCell == null) {
      cancelVideoCellRender();
      L.i(TAG, "sdk layout info is null!");
      return;
    }
    // A new layout info restarts the 66 ms loop from now.
    videoCell.setLayoutInfo(sdkLayoutInfo);
    requestVideoCellRender();
  }

  /**
   * 设置计时的时间
   */
  public void setCallTime(String callTime) {
    if (timeTv == null) {
      L.e(TAG, "timeTv is null!");
      return;
    }
    // In hold mode the time text is left alone, so the hold label that updateHoldState wrote stays
    // visible.
    if (floatWindowParams.isHoldMode) {
      L.e(TAG, "mode is hold!");
      return;
    }

    timeTv.setText(callTime);
  }

  /**
   * In audio mode the mute state is shown by the icon; in video mode it is passed to the video
   * cell.
   */
  public void updateMicState(boolean isMute) {
    // 音频模式设置图标
    if (floatWindowParams.windowType == FloatWindowManager.WINDOW_TYPE_AUDIO) {
      audioIcon.setImageResource(isMute ? R.drawable.ic_float_audio_mute_red
          : R.drawable.ic_float_audio_phone);
    } else {
      videoCell.setMuteAudio(isMute);
    }
  }

  public void updateHoldState(boolean isHold, boolean isMuted) {

    // In audio mode, hold is shown through the icon and the time text, and the separate hold label
    // is hidden. When hold ends, only the icon is restored here; the time text returns on the next
    // setCallTime.
    if (floatWindowParams.windowType == FloatWindowManager.WINDOW_TYPE_AUDIO) {

      holdView.setVisibility(View.GONE);
      if (isHold) {
        audioIcon.setImageResource(R.drawable.ic_float_audio_pause);
        timeTv.setText(R.string.string_float_audio_hold);
      } else {
        audioIcon.setImageResource(isMuted ? R.drawable.ic_float_audio_mute_red
            : R.drawable.ic_float_audio_phone);
      }
    } else {

      // In video mode, only the overlay label shows the hold state.
      holdView.setVisibility(isHold ? View.VISIBLE : View.GONE);
    }
  }

  public void updateVideoState(boolean muted, SDKLayoutInfo.MuteReason muteReason) {

    // 视频模式设置图标
    if (floatWindowParams.windowType == FloatWindowManager.WINDOW_TYPE_VIDEO) {
      // Ignored in audio mode, where there is no video cell to update.
      videoCell.setMuteVideo(muted, muteReason);
    }
  }
}
