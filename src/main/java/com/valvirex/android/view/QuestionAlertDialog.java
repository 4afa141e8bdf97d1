/*
 * Shows a non-cancellable questionnaire dialog in one of two modes: a native question list or a
 * web page. builder() inflates the layout, sizes it and fills a QuestionResponse with six built-in
 * questions of six options each, showing the first through AnswerAdapter. The adapter reports
 * option taps back through callBack(), which toggles selection state on the shared QuestionModel
 * objects and refreshes the adapter. updateListData() moves between questions and swaps the answer
 * panel for the result panel once past the last one. builderWeb() with loadUrl() instead drives a
 * WebView whose client closes the dialog on a marker URL.
 */
package com.valvirex.android.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.log.L;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.activity.call.question.AnswerAdapter;
import com.valvirex.android.activity.call.question.AnswerCallback;
import com.valvirex.android.activity.call.question.AnswerOption;
import com.valvirex.android.activity.call.question.QuestionModel;
import com.valvirex.android.activity.call.question.QuestionResponse;
import com.jalrovik.net.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class QuestionAlertDialog implements AnswerCallback {
    private static final String TAG = "QuestionAlertDialog";
    private Context context;
    private Dialog dialog;
    private Display display;

    /**
     * Answer panel and result panel share the same spot; submit() swaps which one is visible.
     */
    private RelativeLayout lLayout_bg;
    private RelativeLayout lLayout_answer;
    private RelativeLayout lLayout_answer_result;

    private TextView titleView;//问题的意顺序
    private TextView titleContentView;//问题的总个数title_content
    private ImageView typeQuestion;//问题的类型

    private Button btn_right;
    private Button btn_left;

    private RelativeLayout lLayout_close;

    /**
     * Holds every question; callBack and updateListData look questions up here, so builder() must
     * have filled it first.
     */
    private QuestionResponse questionResponse;
    /**
     * Shows the options of one QuestionModel at a time and calls back into this dialog when an
     * option is tapped.
     */
    private AnswerAdapter adapter;

    private ListView listView;

    private WebView webView;
    private ProgressBar mProgressBar;


    /**
     * Only the default display is captured here; no views exist until builder() or builderWeb()
     * runs.
     */
    public QuestionAlertDialog(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    /**
     * Builds the native question mode and returns this for chaining; show() needs this or
     * builderWeb() to have run, since both create the dialog.
     */
    public QuestionAlertDialog builder() {
        // 获取Dialog布局
        View view = LayoutInflater.from(context).inflate(
                R.layout.dialog_alert_question, null);
        lLayout_bg = (RelativeLayout) view.findViewById(R.id.lLayout_bg);
        lLayout_answer = (RelativeLayout) view.findViewById(R.id.lLayout_answer);
        lLayout_answer_result = (RelativeLayout) view.findViewById(R.id.lLayout_answer_result);
        // Start on the answer panel; submit() later reverses these two visibilities.
        lLayout_answer.setVisibility(View.VISIBLE);
        lLayout_answer_result.setVisibility(View.GONE);
        // 定义Dialog布局和参数
        dialog = new Dialog(context, R.style.AlertDialogStyle);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        // With both cancel paths off, only disMiss() closes the dialog. The background below is
        // sized from the smaller screen side, e.g. 1080x1920 gives min 1080, so width 864 and
        // height 972.
        dialog.setCancelable(false);
        // 调整dialog背景大小
        lLayout_bg.setLayoutParams(new FrameLayout.LayoutParams((int) (Math
                .min(display.getHeight(), display.getWidth()) * 0.8),
                (int) (Math.min(display.getHeight(), display.getWidth()) * 0.9)));
        lLayout_close = (RelativeLayout) view.findViewById(R.id.close);

        btn_left = (Button) view.findViewById(R.id.btn_left);
        btn_right = (Button) view.findViewById(R.id.btn_right);
        titleView = (TextView) view.findViewById(R.id.title);
        titleContentView = (TextView) view.findViewById(R.id.title_content);
        typeQuestion = (ImageView) view.findViewById(R.id.type_question);

        listView = (ListView) view.findViewById(R.id.answer_list);
        // Passing this as the AnswerCallback routes option taps to callBack().
        adapter = new AnswerAdapter(context, this);
        listView.setAdapter(adapter);
        // Must follow setAdapter, because initListData pushes the first question into the adapter.
        initListData();
        return this;
    }

    /**
     * Builds the web mode on the same layout; the answer panels, buttons, title views and adapter
     * are left unset here, so only the close area and the WebView are usable.
     */
    public QuestionAlertDialog builderWeb() {
        // 获取Dialog布局
        View view = LayoutInflater.from(context).inflate(
                R.layout.dialog_alert_question, null);
        lLayout_bg = (RelativeLayout) view.findViewById(R.id.lLayout_bg);
        // 定义Dialog布局和参数
        dialog = new Dialog(context, R.style.AlertDialogStyle);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        // 调整dialog背景大小
        lLayout_bg.setLayoutParams(new FrameLayout.LayoutParams((int) (Math
                .min(display.getHeight(), display.getWidth()) * 0.8),
                (int) (Math.min(display.getHeight(), display.getWidth()) * 0.9)));
        lLayout_close = (RelativeLayout) view.findViewById(R.id.close);

        webView = (WebView) view.findViewById(R.id.web_view);
        // Drops these named JavaScript interfaces from the WebView before JavaScript is enabled
        // below.
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("searchBoxJavaBridge");
        webView.removeJavascriptInterface("accessibilityTraversal");

        webView.getSettings().setJavaScriptEnabled(true);
        WebSettings webSettings = webView.getSettings();
        //取消密码保存
        webSettings.setSavePassword(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        // The spinner stays visible until the client below reports page finished or an error.
        mProgressBar = (ProgressBar)view.findViewById(R.id.progress_loading);
        mProgressBar.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * Does nothing but log when builderWeb() was not called first, since webView is then null.
     */
    public QuestionAlertDialog loadUrl(String url) {
        L.i(TAG, "QuestionAlertDialog loadUrl:url=" + url);
        if (webView != null) {
            webView.setWebViewClient(new WebViewClient() {

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    L.i(TAG, "shouldOverrideUrlLoading url=" + url);
                    if (!StringUtils.isEmpty(url)) {
                        // A URL carrying the marker closes the dialog; every other non-empty URL
                        // is loaded in this same WebView.
                        if (url.contains("closePublishAnswer")) {
                            disMiss();
                        } else {
                            webView.loadUrl(url);
                        }
                    }
                    // Returning true tells WebView the URL was handled here, so empty URLs are
                    // simply dropped.
                    return true;
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    L.i(TAG, "onPageStarted url=" + url);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    L.i(TAG, "onPageFinished url=" + url);
                    mProgressBar.setVisibility(View.GONE);
                }

                // This overload is only delivered on API 23 and later, matching the annotation.
                @RequiresApi(api = Build.VERSION_CODES.M)
                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    super.onReceivedError(view, request, error);
                    mProgressBar.setVisibility(View.GONE);
                    L.i(TAG, "onReceivedError code: " + error.getErrorCode() + " Descriptions: " + error.getDescription().toString());
                }

                @Override
                public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                    super.onReceivedHttpError(view, request, errorResponse);
                    mProgressBar.setVisibility(View.GONE);
                    L.i(TAG, "onReceivedHttpError " + errorResponse.toString());
                }
            });
            webView.loadUrl(url);
        }
        return this;
    }


    /**
     * The argument is inserted into a formatted string resource, e.g. "1" for the first question.
     */
    public void setTitle(String title) {
        titleView.setText(context.getString(R.string.alert_answer_title, title));
    }

    public void setTitleContent(String content) {
        titleContentView.setText(context.getString(R.string.alert_answer_title_content, content));
    }

    public void setQuestionType(QuestionModel qm) {
        //0代表单选，1代表多选
        typeQuestion.setBackgroundResource(qm.getType() == 0 ? R.drawable.single_select_type : R.drawable.more_select_type);
    }

    /**
     * Creates six questions, shows the count and the first question, and gives it to the adapter.
     */
    private void initListData() {
        questionResponse = new QuestionResponse();
        List<QuestionModel> questionModelList = new ArrayList<>();
        for (int index = 0; index < 6; index++) {
            questionModelList.add(initListData(index));
        }
        questionResponse.setQuestionList(questionModelList);
        // The first question has index 0, so the title receives "1" and the count receives "6".
        QuestionModel qm = questionResponse.getQuestionList().get(0);
        setTitle(qm.getIndex() + 1 + "");

        setTitleContent(questionResponse.getQuestionList().size() + "");

        setQuestionType(qm);

        adapter.setQuestionModel(qm);
        adapter.notifyDataSetChanged();
    }

    /**
     * Each question gets six unselected options with ids 0 to 5 and labels "i=0" to "i=5"; index %
     * 2 makes even indices type 0 and odd ones type 1.
     */
    public QuestionModel initListData(int index) {

        List<AnswerOption> list = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            AnswerOption am = new AnswerOption(i, "i=" + i, false);
            list.add(am);
        }
        QuestionModel qm = new QuestionModel(index, index % 2, list);

        return qm;
    }

    /**
     * index is the zero-based question to show; id is the clicked button and only matters past the
     * end.
     */
    public void updateListData(int index, int id) {
        if (questionResponse == null || questionResponse.getQuestionList() == null || questionResponse.getQuestionList().size() == 0) {
            return;
        }
        // One past the last question: with six questions, index 6 from the right button calls
        // submit(), any other button does nothing.
        if (index >= questionResponse.getQuestionList().size()) {
            //提交答案
            if (id == R.id.btn_right) {
                submit();
            }

            return;
        }
        if (index < 0) {
            return;
        }
        // The left button looks gray on the first question and green elsewhere, matching whether
        // there is a previous question.
        if (index == 0) {
            setLeftButtonBackground(R.drawable.round_corner_gray_e1e2e5);
        } else {
            setLeftButtonBackground(R.drawable.btn_selected_green);
        }
        // On the last question (index 5 of 6) the right button reads submit, otherwise next
        // question.
        if (index >= questionResponse.getQuestionList().size() - 1) {
            setRightButton(context.getString(R.string.submit));
        } else {
            setRightButton(context.getString(R.string.next_question));
        }
        QuestionModel qm = questionResponse.getQuestionList().get(index);
        setTitle(index + 1 + "");
        setQuestionType(qm);
        adapter.setQuestionModel(qm);
        adapter.notifyDataSetChanged();
    }

    /**
     * Only toggles panel visibility; no answers are read or sent here.
     */
    public void submit() {
        lLayout_answer.setVisibility(View.GONE);
        lLayout_answer_result.setVisibility(View.VISIBLE);
    }

    /**
     * These setters need builder() first, since the views they touch are only found there.
     */
    public QuestionAlertDialog setCloseButton(View.OnClickListener click) {
        lLayout_close.setOnClickListener(click);
        return this;
    }

    public QuestionAlertDialog setRightButton(String content, View.OnClickListener click) {
        btn_right.setText(content);
        btn_right.setOnClickListener(click);
        return this;
    }

    public QuestionAlertDialog setRightButton(String content) {
        btn_right.setText(content);
        return this;
    }

    public QuestionAlertDialog setLeftButton(String content, View.OnClickListener click) {
        btn_left.setText(content);
        btn_left.setOnClickListener(click);
        return this;
    }

    private QuestionAlertDialog setLeftButtonBackground(int resId) {
        btn_left.setBackgroundResource(resId);
        return this;
    }

    /**
     * Skips show() when the dialog is already on screen, so repeated calls do not stack.
     */
    public void show() {
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void disMiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }


    /**
     * parentPosition is matched against QuestionModel.getIndex(), not a list position.
     */
    @Override
    public void callBack(AnswerOption aw, int parentPosition) {
        QuestionModel qm = getQuestionModel(parentPosition);

        // Type 0 takes the single-choice path and type 1 the multiple-choice path; a question with
        // no options, or any other type, only gets refreshed.
        if (qm.getAnswers() != null && qm.getAnswers().size() > 0) {
            if (qm.getType() == 0) {
                updateSingleSelectedData(aw, parentPosition);
            } else if (qm.getType() == 1) {
                updateMoreSelectedData(aw, parentPosition);
            }
        }
        adapter.setQuestionModel(qm);
        adapter.notifyDataSetChanged();
    }

    /**
     * Linear search by question index; returns null when no question carries that index.
     */
    public QuestionModel getQuestionModel(int parentPosition) {
        QuestionModel qm = null;
        for (QuestionModel questionModel : questionResponse.getQuestionList()) {
            if (questionModel.getIndex() == parentPosition) {
                qm = questionModel;
                break;
            }
        }
        return qm;
    }

    /**
     * Keeps at most one option selected: the tapped one flips and all others clear. With option 2
     * selected, tapping 4 leaves only 4; tapping 4 again leaves none.
     */
    public void updateSingleSelectedData(AnswerOption aw, int parentPosition) {
        QuestionModel qm = getQuestionModel(parentPosition);
        if (aw == null || qm == null || qm.getAnswers() == null) {
            return;
        }

        if (qm.getAnswers().size() == 0) {
            return;
        }

        // Options are matched by id, so aw may be a separate object from the stored option.
        for (AnswerOption answer : qm.getAnswers()) {
            if (aw.getId() == answer.getId()) {
                answer.setSelected(!answer.isSelected());
            } else {
                answer.setSelected(false);
            }
        }

    }

    /**
     * Flips only the tapped option and leaves the others as they are, so any number can be
     * selected.
     */
    public void updateMoreSelectedData(AnswerOption aw, int parentPosition) {
        QuestionModel qm = getQuestionModel(parentPosition);
        if (aw == null || qm == null || qm.getAnswers() == null) {
            return;
        }

        if (qm.getAnswers().size() == 0) {
            return;
        }

        for (AnswerOption answer : qm.getAnswers()) {
            if (aw.getId() == answer.getId()) {
                answer.setSelected(!answer.isSelected());
            }
        }

    }
}
