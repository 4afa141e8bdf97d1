/*
 * Hosts a shared image with an annotation palette and a mark toolbar on top, and routes touches
 * among the three. initView wires the layout's image view, page indicator, toolbar and palette,
 * and leaves the board disabled until enableAnnotationBoard is called. dispatchTouchEvent sends a
 * gesture that starts on the visible toolbar through normal child dispatch. Any other gesture goes
 * to the palette while drawing is enabled, or to the image view otherwise. Remote annotation
 * arrives as JSON: stroke lines go through the palette presenter and get delayed receipts, and a
 * type 2 message clears the board. When the image view asks for a screenshot, the content layout
 * is rendered and stored with ShareContentManager.
 */
package com.valvirex.android.activity.call.view.content;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.log.L;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.valvirex.android.R;
import com.valvirex.android.activity.call.view.svc.ShareImageView;
import com.valvirex.android.activity.call.whiteboard.WhiteboardCallback;
import com.valvirex.android.adapter.IndicateAdapter;
import com.valvirex.android.business.ImageParams;
import com.valvirex.android.mvp.presenter.ShareContentManager;
import com.valvirex.json.JsonHelper;
import com.jalrovik.app.widget.MarkToolbar;
import com.jalrovik.app.widget.PaletteView;
import com.jalrovik.app.widget.PalettePresenter;
import com.jalrovik.app.widget.PaletteViewHelper;
import com.jalrovik.app.widget.ToolbarTouchHelper;
import com.jalrovik.app.widget.StrokeLine;
import com.jalrovik.common.util.ScreenUtil;
import com.jalrovik.common.util.DensityUtil;
import com.jalrovik.util.thread.ThreadUtils;
import android.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import vulture.sharing.message.BaseMessage;
import vulture.sharing.message.LineMessage;
import vulture.sharing.wb.view.WhiteBoardTextureView;

public class ShareContentView extends RelativeLayout implements View.OnClickListener, ShareImageView.ShareImageEventListener {

    private static final String TAG = "ShareContentView";


    private ShareImageView shareImageView;

    private MarkToolbar markToolbar;

    private RelativeLayout contentLayout;

    private WhiteboardCallback listener;

    private PaletteView paletteView;

    private GridView indicateGridView;

    private IndicateAdapter indicateAdapter;

    /**
     * True from an ACTION_DOWN inside the visible toolbar until that gesture's ACTION_UP or
     * ACTION_CANCEL, so every event of the gesture keeps the same route even if the finger leaves
     * the toolbar.
     */
    private boolean isDownOnMarkToolbar = false;

    private ToolbarTouchHelper touchHelper;

    /**
     * Wraps paletteView; receiveAnnotationLines feeds each remote stroke message through it.
     */
    private PalettePresenter palettePresenter;

    public ShareContentView(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public ShareContentView(Context context) {
        this(context, null);
    }

    public ShareContentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_call_share_content, this);
        shareImageView = (ShareImageView) findViewById(R.id.share_content_civ);
        shareImageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        shareImageView.setOnClickListener(this);
        shareImageView.setShareImageEventListener(this);
        contentLayout = (RelativeLayout) findViewById(R.id.share_image_mark_rl);

        indicateGridView = (GridView) findViewById(R.id.share_list_indicate);
        // Starts with a single indicator dot selected; updateContentImage resizes it to the real
        // image count, and the image view's indicator callback below moves the selection.
        indicateAdapter = new IndicateAdapter(context, new int[]{1});
        indicateGridView.setAdapter(indicateAdapter);
        indicateAdapter.setSelectedIndex(0);
        shareImageView.setCircleIndicatorListener(index -> indicateAdapter.setSelectedIndex(index));

        markToolbar = (MarkToolbar) findViewById(R.id.share_content_mt);
        markToolbar.setToolbarType(1);


        paletteView = (PaletteView) findViewById(R.id.share_palette_view);
        paletteView.setMode(1);
        paletteView.setOnDrawListener(new PaletteView.OnDrawListener() {


            @Override
            public void onSendLine(StrokeLine strokeLine) {

            }
        });
        paletteView.setOnContentClickListener(view -> {

        });

        // A view holds one click listener, so this replaces the setOnClickListener(this) above.
        // Image clicks report to the whiteboard callback with the toolbar's marking state, and are
        // dropped until setWhiteboardCallback supplies a callback.
        shareImageView.setOnClickListener((view) -> {
            if (listener != null) {
                listener.onContentClick(markToolbar.isMarking());
            }
        });

        palettePresenter = new PalettePresenter(paletteView);

        // Runs last so the palette starts disabled, not focusable, not clickable and not drawing,
        // whatever the layout declared.
        disableAnnotationBoard();
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Toggles only the drawing flag, unlike enableAnnotationBoard and disableAnnotationBoard,
     * which also set enabled, focusable and clickable; dispatchTouchEvent reads this flag to
     * choose the palette over the image view.
     */
    public void setEnableAnnotation(boolean enableAnnotation) {
        paletteView.setEnableDraw(enableAnnotation);
    }

    /**
     * Toolbar dragging depends on this call. While the toolbar moves in marking mode, drawing is
     * switched off. At touch up it is switched back on whenever the toolbar is still marking, even
     * if drawing was off before the drag.
     */
    public void bindTouchListener(Activity activity) {
        touchHelper = new ToolbarTouchHelper(activity, ScreenUtil.hasNavigationBar(activity));
        touchHelper.attachWithCallback(markToolbar, 0, new ToolbarTouchHelper.TouchCallback() {
            @Override
            public void onTouchDown(View view, MotionEvent event) {
                L.i(TAG, "onTouchDown");
            }

            @Override
            public void onTouchMoving(View view, MotionEvent event) {
                if (paletteView.isEnableDraw() && markToolbar.isMarking()) {
                    ShareContentView.this.paletteView.setEnableDraw(false);
                }
            }

            @Override
            public void onTouchUp(View view, MotionEvent event) {
                if (markToolbar.isMarking()) {
                    ShareContentView.this.paletteView.setEnableDraw(true);
                }
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    public void unbindTouchListener() {
        markToolbar.setOnTouchListener(null);
    }

    public boolean isEnableAnnotation() {
        return paletteView.isEnableDraw();
    }


    public boolean isMarking() {
        return markToolbar.isMarking();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Log.d(TAG, "dispatchTouchEvent : " + ev.getAction());
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (isTouchMarkToolbar(ev)) {
                isDownOnMarkToolbar = true;
            } else {
                isDownOnMarkToolbar = false;
            }
        }
        // The flag is copied before ACTION_UP or ACTION_CANCEL clears it, so the closing event of
        // a toolbar gesture still reaches the toolbar while the next gesture starts unflagged.
        boolean onMarkToolbar = isDownOnMarkToolbar;
        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            isDownOnMarkToolbar = false;
        }

        // Outside the toolbar, events skip child dispatch and are handed directly to one view: the
        // palette while drawing is on, otherwise the image view.
        if (onMarkToolbar) {
            return super.dispatchTouchEvent(ev);
        } else if (isEnableAnnotation()) {
            paletteView.onTouchEvent(ev);
        } else {
            shareImageView.onTouchEvent(ev);
        }

        // Toolbar gestures go through the normal child dispatch; the others are consumed here.
        return true;
    }

    /**
     * Clears drawn strokes and leaves the toolbar reset and closed; onDestroy calls it before
     * releasing the image view.
     */
    public void resetView() {
        paletteView.clear();
        markToolbar.reset();
        markToolbar.close();
    }

    /**
     * Compares the event's coordinates with the toolbar's layout bounds using strict inequalities,
     * so a touch exactly on an edge counts as outside.
     */
    public boolean isTouchMarkToolbar(MotionEvent ev) {
        // 获取事件坐标
        float x = ev.getX();
        float y = ev.getY();

        // 获取markToolbar的位置
        int left = markToolbar.getLeft();
        int top = markToolbar.getTop();

        int right = markToolbar.getRight();
        int bottom = markToolbar.getBottom();

        // 判断这个坐标是否在markToolbar上 (hidden, it keeps its last bounds but takes no touch)
        return markToolbar.getVisibility() == VISIBLE && x > left && x < right && y > top && y < bottom;
    }

    /**
     * Turns the palette fully off; dispatchTouchEvent then sends non-toolbar touches to the image
     * view.
     */
    public void disableAnnotationBoard() {
        paletteView.setEnabled(false);
        paletteView.setFocusable(false);
        paletteView.setClickable(false);
        paletteView.setEnableDraw(false);
    }

    public void enableAnnotationBoard() {
        paletteView.setEnabled(true);
        paletteView.setFocusable(true);
        paletteView.setClickable(true);
        paletteView.setEnableDraw(true);
    }

    public void setMarkbarVisiable(int visiable) {
        markToolbar.setVisibility(visiable);
    }

    /**
     * Only the indicator is updated here, and the images themselves come through addImage. It gets
     * one dot per image with the first selected, and a grid of size times dpToPx(12) px by 50 px.
     * For example, three images give a width of 3 * dpToPx(12). An empty list gives no dots and
     * zero width.
     */
    public void updateContentImage(List<ImageParams> imageParams) {
        indicateAdapter.setItemCounts(new int[imageParams.size()]);
        indicateAdapter.setSelectedIndex(0);
        indicateGridView.setLayoutParams(new LinearLayout.LayoutParams(imageParams.size() * DensityUtil.dpToPx(12.0F), 50));
    }

    public void receiveAnnotationBoardProp(String props) {

    }

    /**
     * A message that parses to null is ignored; of the parsed types only type 2 acts here.
     */
    public void receiveAnnotationLine(String line) {
        BaseMessage baseMessage = JsonHelper.fromJson(line, BaseMessage.class);
        if (baseMessage == null) {
            return;
        }

        // 类型2为清屏消息
        if (baseMessage.getType() == 2) {
            paletteView.clear();
        }
    }

    /**
     * Each entry is parsed and applied on its own, and an exception from one entry is logged while
     * the loop moves on. For each handled line, a receipt carrying its cid is scheduled time later
     * through ThreadUtils.runDelayed.
     */
    public void receiveAnnotationLines(List<String> lines, long time) {
        for (String str : lines) {
            try {
                LineMessage lineMessage = JsonHelper.fromJson(str, LineMessage.class);
                palettePresenter.handleLineMessage(lineMessage);
                ThreadUtils.runDelayed(time, aVoid -> ShareContentManager.getInstance().sendReceiptMessage(lineMessage.getCid()));
            } catch (Exception e) {
                L.e(TAG, "receiveAnnotationLines error:" + e.getMessage());
                e.printStackTrace();
            }

        }
    }


    public void setWhiteBoardCellListener(WhiteBoardTextureView.CellListener listenter) {
        paletteView.setOnDrawListener(new PaletteView.OnDrawListener() {

            @Override
            public void onSendLine(StrokeLine strokeLine) {

            }
        });
    }

    /**
     * Hands the image list to the image view under contentId.
     */
    public void addImage(String contentId, ArrayList<ImageParams> shareImagePaths) {
        shareImageView.addImage(contentId, shareImagePaths);
    }

    public void closeMarkToolbar() {
        markToolbar.close();
    }

    public void clearAllLines() {
        paletteView.clear();
    }

    /**
     * Resets strokes and toolbar first, then releases the image view and drops its drawing cache.
     */
    public void onDestroy() {
        resetView();
        shareImageView.release();
        shareImageView.destroyDrawingCache();
    }

    public void setLocalSourceId(String shareSourceId) {
        shareImageView.setLocalSourceId(shareSourceId);
    }

    public PaletteView getPaletteView() {
        return paletteView;
    }

    /**
     * The stored listener also serves image clicks. Each call builds a new PaletteViewHelper that
     * binds the toolbar to the palette and this listener.
     */
    public void setWhiteboardCallback(WhiteboardCallback listener) {
        this.listener = listener;
        new PaletteViewHelper(paletteView).bindMarkToolbar(markToolbar, listener);
    }

    public void disableSwitchImage() {
        shareImageView.disableSwitch();
    }

    public void enableSwitchImage() {
        shareImageView.enableSwitch();
    }

    @Override
    public void onSendShareImage(String imageIndex) {
        // Renders contentLayout to a bitmap and stores it with ShareContentManager under the index
        // the image view supplied.
        Bitmap bitmap = ViewUtils.convertViewToBitmap(contentLayout);
        ShareContentManager.getInstance().saveScreenshot(imageIndex, bitmap);
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        L.i(TAG, "onConfigurationChanged, orientation " + newConfig.orientation);
        if (paletteView != null) {
            paletteView.onOrientationChanged();
        }
    }
}
