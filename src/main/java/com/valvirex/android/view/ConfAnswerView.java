/*
 * Shows a web page inside a card that sits over a call screen. loadAnswerUrl sets the title, shows
 * a spinning progress overlay and starts loading. The WebViewClient callbacks then hide the
 * spinner and switch between the web view and a refresh panel that reloads the last URL. The view
 * can be closed in three ways: the close button, a page navigation whose URL contains
 * "closePublishAnswer", or the script call jalrovik.closeWeb(). Each hides the view and passes the
 * isAnswer, isPublic and isEvaluation flags to the listener. setCallActivity sends keyboard show
 * and hide events to the page's changeView function.
 */
package com.valvirex.android.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.log.L;
import android.os.Handler;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.activity.call.JalrovikCallActivity;
import com.valvirex.android.chat.emoji.ChatHelper;
import com.valvirex.android.chat.emoji.KeyboardHelper;
import com.jalrovik.common.util.DensityUtil;
import com.jalrovik.net.util.StringUtils;

/**
 * 网站回答视图
 */

public class ConfAnswerView extends RelativeLayout implements View.OnClickListener {


    private final static String TAG = "ConfAnswerView";

    /**
     * Logical visibility; setVisible copies its keepState argument here before changing the real
     * view visibility.
     */
    private boolean mVisible = false;
    private RelativeLayout titleBar;
    private TextView tvTitle;
    private View viewLine;
    private CardView mCardView;
    private TextView tvClose;

    private Context mContext;
    private WebView webView;

    private boolean isAnswer;
    private boolean isPublic;
    private boolean isEvaluation;
    private boolean isSubmitEvaluation;
    private RelativeLayout layoutProgress;
    private ImageView imageProgress;
    /**
     * The no-argument Handler binds to the looper of the thread that builds this view, so posted
     * runnables run there.
     */
    private Handler mHandler = new Handler();
    private RotateAnimation animation;

    /**
     * Posted 30 seconds after autoDismiss; if the page has not reported success by then, it swaps
     * the web view for the refresh panel.
     */
    private Runnable dissMissRunnable = new Runnable() {
        @Override
        public void run() {
            if(!isNAPIControlSuccess){
                dismissWaitDialog();
                webView.setVisibility(View.GONE);
                layoutRefresh.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Reset to false on every page start; the delayed runnable acts only while it is false.
     */
    private boolean isNAPIControlSuccess;
    /**
     * Set by a main-frame load error so that the onPageFinished that follows does not show the web
     * view over the refresh panel.
     */
    private boolean isWebUrlFail;
    private LinearLayout layoutRefresh;
    private Button btRefresh;
    /**
     * Last URL passed to loadAnswerUrl; the refresh button reloads it.
     */
    private String webUrl;
    private boolean isLandScape;

    public ConfAnswerView(Context context) {
        super(context);
        initView(context);
    }

    public ConfAnswerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ConfAnswerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * All three constructors call this, so the child views and the WebView setup exist before any
     * public method runs.
     */
    private void initView(Context context) {
        mContext = context;
        inflate(context, R.layout.layout_answer_item, this);
        webView = (WebView) findViewById(R.id.web_answer);
        titleBar = (RelativeLayout) findViewById(R.id.title_bar);
        tvTitle = (TextView) findViewById(R.id.tv_center);
        viewLine = findViewById(R.id.view_line);
        mCardView = (CardView) findViewById(R.id.card_view);
        tvClose = (TextView) findViewById(R.id.tv_close);
        layoutProgress = (RelativeLayout) findViewById(R.id.progress_dialog);
        imageProgress = (ImageView) findViewById(R.id.progress_image_iv);
        layoutRefresh = (LinearLayout) findViewById(R.id.layout_refresh);
        btRefresh = (Button) findViewById(R.id.reload_web_page);
        btRefresh.setOnClickListener(view -> {
            reloadWebPageMeeting();
        });

        tvClose.setOnClickListener(this::onClick);

        initWebView();
    }

    /**
     * The keyboard height is read once here. The height argument of the callbacks is ignored. For
     * a stored height of 720, showing the keyboard runs changeView('720',true), with the height
     * quoted as a string.
     */
    private void setSoftKeyBoardListener(JalrovikCallActivity activity) {
        keyboard = new ChatHelper(activity);

        softKeyHeight = keyboard.getKeyboardHeight();
        softKeyBoardListener = new KeyboardHelper(activity);
        softKeyBoardListener.setKeyBoardListener(new KeyboardHelper.KeyBoardListener() {
            @Override
            public void keyBoardShow(int height) {
                keyboard.updateKeyboardHeight();
                // A negative stored height is treated as not yet known and is read again after
                // updateKeyboardHeight.
                if (softKeyHeight < 0){
                    softKeyHeight = keyboard.getKeyboardHeight();
                }
                webView.loadUrl("Javascript:" + "changeView('" + softKeyHeight + "',true)");
            }

            @Override
            public void keyBoardHide(int height) {
                webView.loadUrl("Javascript:" + "changeView('" + softKeyHeight + "'" + "," + "false)");
            }
        });
    }

    private void initWebView() {
        // These three names are removed from the page's JavaScript objects before the jalrovik
        // interface is added.
        this.webView.removeJavascriptInterface("accessibility");
        this.webView.removeJavascriptInterface("searchBoxJavaBridge");
        this.webView.removeJavascriptInterface("accessibilityTraversal");
        this.webView.setHorizontalScrollBarEnabled(false);
        this.webView.setVerticalScrollBarEnabled(false);

        MyJavaScriptInterface inter = new MyJavaScriptInterface(mContext);
        // Page scripts call jalrovik.closeWeb() to close this view.
        this.webView.addJavascriptInterface(inter, "jalrovik");// 将Android里的方法映射到js里的xylink对象

        WebSettings webseting = this.webView.getSettings();
        webseting.setSavePassword(false);
        // 启用JavaScript
        webseting.setJavaScriptEnabled(true);
        webseting.setUseWideViewPort(true);
        webseting.setDomStorageEnabled(true);//webview设置支持localStorage
        this.webView.setWebViewClient(new WebViewClient() {
            // Always returns true, so the WebView never navigates by itself. Control URLs are
            // acted on without being loaded. Any other URL is loaded again into this same WebView,
            // and an empty URL is dropped.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                L.i(TAG, "shouldOverrideUrlLoading url=" + url + "，mListener：" + mListener);
                if (!StringUtils.isEmpty(url)) {
                    if (url.contains("closePublishAnswer")) {
                        setVisible(false, false);
                        if (mListener != null) {
                            mListener.closeAnswerView(isAnswer, isPublic, isEvaluation);
                        }
                    } else if (url.contains("submitEvaluation")) {
                        // The page reports that an evaluation was submitted; the URL itself is not
                        // loaded.
                        setSubmitEvaluation(true);
                    } else {
                        webView.loadUrl(url);
                    }
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

                super.onPageStarted(view, url, favicon);
                isNAPIControlSuccess = false;
                isWebUrlFail = false;
                showWaitDialog();
            }

            @Override
            public void onPageFinished(WebView view, String url) {

                super.onPageFinished(view, url);
                // This is set even when an error came before it; only the isWebUrlFail check
                // decides whether the page is revealed.
                isLoadSuccess = true;
                dismissWaitDialog();
                if (!isWebUrlFail) {
                    webView.setVisibility(VISIBLE);
                    layoutRefresh.setVisibility(GONE);
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Errors from images, scripts and other sub-resources are ignored, so only a
                // failed main document shows the refresh panel.
                if (!request.isForMainFrame()) {
                    return;
                }
                isWebUrlFail = true;
                dismissWaitDialog();
                webView.setVisibility(View.GONE);
                layoutRefresh.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                dismissWaitDialog();
            }

        });
    }

    private void reloadWebPageMeeting() {
        L.i(TAG, "reloadWebPage page : " + webUrl);
        webView.loadUrl(webUrl);
    }


    /**
     * Cleared by loadAnswerUrl and set by onPageFinished.
     */
    private boolean isLoadSuccess;
    private KeyboardHelper softKeyBoardListener;
    private ChatHelper keyboard;
    private int softKeyHeight;

    /**
     * Call this with the hosting activity before the page needs keyboard events; without it, no
     * changeView calls are sent.
     */
    public void setCallActivity(JalrovikCallActivity activity) {
        setSoftKeyBoardListener(activity);
    }

    public void setIsAnswer(boolean isAnswer) {
        this.isAnswer = isAnswer;
    }

    public void setIsPublic(boolean isPublic) {
        this.isPublic = isPublic;
    }

    public void setEvaluation(boolean evaluation) {
        isEvaluation = evaluation;
    }

    /**
     * The setters for isAnswer and isEvaluation must run first. If both flags are true, the
     * evaluation title wins because it is set last; if neither is true, the title keeps its
     * earlier text.
     */
    public void loadAnswerUrl(String url) {
        L.i(TAG, "loadAnswerUrl: "+url);
        webUrl = url;
        isLoadSuccess = false;
        if (isAnswer) {
            tvTitle.setText(mContext.getString(R.string.answer));
        }
        if (isEvaluation) {
            tvTitle.setText(mContext.getString(R.string.string_evaluation));
        }
        showWaitDialog();
        webView.loadUrl(url);
    }

    public void layoutByOrientation() {
        // Landscape makes a 345dp card, centred, with 10dp top and bottom margins, rounded corners
        // and no title bar. Portrait fills the parent with the title bar and square corners. Any
        // other orientation value leaves the layout as it was.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isLandScape = true;
            RelativeLayout.LayoutParams layoutParams = (LayoutParams) mCardView.getLayoutParams();
            layoutParams.width = DensityUtil.dpToPx(getContext(), 345);
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            layoutParams.setMargins(0, DensityUtil.dpToPx(10), 0, DensityUtil.dpToPx(10));
            mCardView.setLayoutParams(layoutParams);
            setLayoutVisible(false);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            isLandScape = false;
            RelativeLayout.LayoutParams layoutParams = (LayoutParams) mCardView.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.setMargins(0, 0, 0, 0);
            mCardView.setLayoutParams(layoutParams);
            setLayoutVisible(true);
        }
    }

    private void setLayoutVisible(boolean visible) {
        if (visible) {
            titleBar.setVisibility(VISIBLE);
            viewLine.setVisibility(VISIBLE);
            mCardView.setRadius(0);
        } else {
            titleBar.setVisibility(GONE);
            viewLine.setVisibility(GONE);
            mCardView.setRadius(DensityUtil.dpToPx(10));
        }
    }

    public boolean isVisible() {
        return mVisible;
    }

    /**
     * Hiding with needKillBackground stops the page, clears the cache and history, and loads
     * about:blank. Every close path here passes false, so the page is kept. Showing reapplies the
     * layout for the current orientation.
     */
    public void setVisible(boolean needKillBackground, boolean keepState) {
        mVisible = keepState;
        if (mVisible) {
            setVisibility(View.VISIBLE);
            layoutByOrientation();
        } else {
            setVisibility(View.GONE);
            if (needKillBackground) {
                webView.stopLoading();
                webView.clearCache(true);
                webView.clearHistory();
                webView.loadUrl("about:blank");
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    /**
     * Only the close text view is handled. The page is hidden but not cleared before the listener
     * is told.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_close:
                setVisible(false, false);
                L.i(TAG, "onClick close isAnswer: " + isAnswer + ",mListener: " + mListener);
                if (mListener != null)
                    mListener.closeAnswerView(isAnswer, isPublic, isEvaluation);
        }
    }


    /**
     * A new rotation is built on each call: one full turn per second about the image centre, at
     * constant speed, repeating until dismissWaitDialog clears it.
     */
    private void showWaitDialog() {
        layoutProgress.setVisibility(View.VISIBLE);
        animation = new RotateAnimation(0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);// 参数1,2:起始和结束的角度,3,4:x轴伸缩的类型和缩放基数,5,6:y轴伸缩类型和缩放基数
        animation.setDuration(1000);// 设置动画播放的周期
        animation.setRepeatCount(Animation.INFINITE);
        animation.setInterpolator(new LinearInterpolator());
        animation.setRepeatMode(Animation.RESTART);
        imageProgress.setAnimation(animation);
        imageProgress.startAnimation(animation);

    }

    /**
     * Removing first keeps only one pending timeout, so repeated calls restart the 30 000 ms count
     * instead of stacking runnables.
     */
    private void autoDismiss(){
        mHandler.removeCallbacks(dissMissRunnable);
        mHandler.postDelayed(dissMissRunnable, 30 * 1000);
    }

    public void dismissWaitDialog() {
        layoutProgress.setVisibility(View.GONE);
        imageProgress.clearAnimation();
    }

    public boolean isAnswer() {
        return isAnswer;
    }

    public boolean isPublic() {
        return isPublic;
    }

    public boolean isEvaluation() {
        return isEvaluation;
    }

    public boolean isSubmitEvaluation() {
        return isSubmitEvaluation;
    }

    public void setSubmitEvaluation(boolean submitEvaluation) {
        isSubmitEvaluation = submitEvaluation;
    }

    private OnCofanswerListener mListener;

    /**
     * Receives the three flags as they were when the view was closed, whichever close path was
     * taken.
     */
    public interface OnCofanswerListener {
        void closeAnswerView(boolean isAnswer, boolean isPublic, boolean isEvaluation);
    }

    public void setOnAnswerListener(OnCofanswerListener listener) {
        mListener = listener;
    }

    /**
     * Registered under the name jalrovik. As an inner class, it reaches the outer view's flags,
     * listener and setVisible.
     */
    class MyJavaScriptInterface {

        private Context ctx;

        MyJavaScriptInterface(Context ctx) {
            this.ctx = ctx;
        }

        /**
         * JavaScript bridge calls arrive off the UI thread, so view changes are posted to it.
         * mContext must be a JalrovikCallActivity or the cast throws.
         */
        @JavascriptInterface
        public void closeWeb() {
            ((JalrovikCallActivity) mContext).runOnUiThread(new Runnable(){
                // Runs the same close sequence as the close button, now on the UI thread.
                @Override
                public void run() {
                    setVisible(false, false);
                    L.i(TAG, "onClick close isAnswer: " + isAnswer + ",mListener: " + mListener);
                    if (mListener != null)
                        mListener.closeAnswerView(isAnswer, isPublic, isEvaluation);
                }
            });

         }
    }

}
