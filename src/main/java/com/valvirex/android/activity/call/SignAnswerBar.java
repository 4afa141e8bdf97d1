/*
 * Drives a bar for the sign-in and answer phases of a session. updateState sets the text, picks
 * the bar height, and decides whether the action button or the signed label is shown. onClick
 * routes a tap on the button to one of five listener methods. signSuccess and submitEvaluation
 * must be set before updateState, since only it reads them. publicResult, evaluation and answer
 * are read at click time.
 */
package com.valvirex.android.activity.call;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvirex.android.R;
import com.jalrovik.common.util.DensityUtil;

public class SignAnswerBar extends RelativeLayout implements View.OnClickListener {
    private boolean visible;
    private TextView contentText;
    private Button detailButton;
    private OnSignAnswerListener listener;
    private boolean publicResult;
    private boolean evaluation;
    private Context context;
    private LinearLayout answerLayout;
    /**
     * Read only inside updateState, so a later change shows on screen only after the next
     * updateState.
     */
    private boolean signSuccess;
    private boolean signPhase;
    /**
     * Comes from the answer argument of updateState and is separate from the answer field. That
     * field is set only by setAnswer and is forwarded in onAnswerClicked.
     */
    private boolean answered;
    private TextView signedText;
    private boolean answer;
    private boolean submitEvaluation;

    public SignAnswerBar(Context context) {
        super(context);
        init(context);
    }

    public SignAnswerBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void init(Context context) {
        this.context = context;
        inflate(getContext(), R.layout.conversation_sign_answer_bar, this);
        contentText = findViewById(R.id.tv_content);
        detailButton = findViewById(R.id.bt_detail);
        detailButton.setOnClickListener(this);
        signedText = findViewById(R.id.tv_has_sign);
        answerLayout = findViewById(R.id.conversation_answer_layout);
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        setVisibility(visible ? VISIBLE : GONE);
    }

    public void updateState(boolean signPhase, boolean answer, String content) {
        this.signPhase = signPhase;
        this.answered = answer;
        contentText.setText(content);
        LayoutParams layoutParams = (LayoutParams) answerLayout.getLayoutParams();
        // The bar uses two heights: 22dp when there is nothing to tap (signed in, or evaluation
        // submitted) and 30dp when the button is shown.
        if (signPhase) {
            if(signSuccess){
                layoutParams.height = DensityUtil.dpToPx(22.0F);
                answerLayout.setLayoutParams(layoutParams);
                detailButton.setVisibility(GONE);
                signedText.setVisibility(VISIBLE);
            }else{
                layoutParams.height = DensityUtil.dpToPx(30.0F);
                answerLayout.setLayoutParams(layoutParams);
                detailButton.setVisibility(VISIBLE);
                signedText.setVisibility(GONE);
                detailButton.setText(context.getString(R.string.str_sign_in));
            }
        } else {
            // After an evaluation is submitted, both the button and the signed label are hidden,
            // leaving only the content text.
            if(submitEvaluation){
                layoutParams.height = DensityUtil.dpToPx(22.0F);
                answerLayout.setLayoutParams(layoutParams);
                detailButton.setVisibility(GONE);
                signedText.setVisibility(GONE);
            }
            else {
                layoutParams.height = DensityUtil.dpToPx(30.0F);
                answerLayout.setLayoutParams(layoutParams);
                detailButton.setVisibility(VISIBLE);
                signedText.setVisibility(GONE);
                detailButton.setText(context.getString(R.string.str_view_tip));
            }
        }
    }

    public boolean getIsVisible() {
        return visible;
    }

    public TextView getTvContent() {
        return contentText;
    }

    public Button getBtDetail() {
        return detailButton;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bt_detail) {
            // Without a listener, taps do nothing.
            if (listener != null) {
                if (signPhase) {
                    // In the sign phase a tap does nothing unless the answer flag passed to
                    // updateState was true.
                    if (answered) {
                        listener.onSignClicked();
                    }
                } else {
                    if (answered) {
                        // Public result takes precedence over evaluation, which takes precedence
                        // over detail: with both flags true, only onPublicResultClicked runs.
                        if (publicResult) {
                            listener.onPublicResultClicked();
                        } else if (evaluation) {
                            listener.onEvaluationClicked();
                        } else {
                            listener.onDetailClicked();
                        }
                    } else {
                        // An unanswered tap passes the answer, publicResult and evaluation fields
                        // in that order, matching the listener's answer, processed and evaluated
                        // parameters.
                        listener.onAnswerClicked(answer, publicResult, evaluation);
                    }
                }

            }
        }
    }

    public void setPublicResult(boolean publicResult) {
        this.publicResult = publicResult;
    }

    public void setEvaluation(boolean evaluation) {
        this.evaluation = evaluation;
    }

    public void setSignSuccess(boolean value) {
        this.signSuccess = value;
    }

    public boolean getAnswer() {
        return answer;
    }

    public void setAnswer(boolean answer) {
        this.answer = answer;
    }

    public void setOnSignAnswerListener(OnSignAnswerListener onSignAnswerListener) {
        this.listener = onSignAnswerListener;
    }

    public void setIsSubmitEvaluation(boolean submitEvaluation) {
        this.submitEvaluation = submitEvaluation;
    }

    public interface OnSignAnswerListener {
        void onSignClicked();

        void onDetailClicked();

        void onPublicResultClicked();

        void onEvaluationClicked();

        void onAnswerClicked(boolean answer, boolean processed, boolean evaluated);
    }
}
