/*
 * Combines a password field, a clear icon, a show/hide toggle, an optional right-hand text and an
 * optional bottom line into one view. The constructor first copies its XML attributes into fields,
 * because initView applies them to the inflated children; initListener then wires the children
 * together. By default an input filter rejects any insert containing a character from a fixed set
 * of ranges, and getText returns the field's trimmed contents.
 */
package com.valvirex.android.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.constraint.ConstraintLayout;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.valvirex.android.R;
import com.jalrovik.common.widget.toast.ToastHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PasswordView extends ConstraintLayout {

    private EditText etPwd;
    private ImageView ivClear;
    private ToggleButton toggleButton;
    private TextView tvRight;
    private Context context;

    private String hintText;
    private String text;
    private String rightText;
    private int inputType;
    private boolean showBottomLine,showRightText,filterEmoji,showEyes;
    private ColorStateList colorStateList;

    public PasswordView(Context context) {
        // The shorter constructors delegate down to the three-argument one, so every path reads
        // the attributes.
        this(context, null);
    }

    public PasswordView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PasswordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PasswordView);
        hintText = a.getString(R.styleable.PasswordView_hint_text);
        text = a.getString(R.styleable.PasswordView_text);
        rightText = a.getString(R.styleable.PasswordView_right_text);
        // filter_emoji and show_eyes default to on and the other flags to off; an input_type of -1
        // means the layout's own input type is kept.
        showBottomLine = a.getBoolean(R.styleable.PasswordView_show_bottom_line, false);
        showRightText = a.getBoolean(R.styleable.PasswordView_show_right_text, false);
        filterEmoji = a.getBoolean(R.styleable.PasswordView_filter_emoji, true);
        showEyes = a.getBoolean(R.styleable.PasswordView_show_eyes, true);
        colorStateList = a.getColorStateList(R.styleable.PasswordView_right_text_color);
        inputType = a.getInt(R.styleable.PasswordView_input_type, -1);
        // Recycled only after every value has been copied into fields.
        a.recycle();

        initView(context);
        initListener();

    }

    private void initView(Context context) {
        View passwordView = LayoutInflater.from(context).inflate(R.layout.view_password, this);
        etPwd = passwordView.findViewById(R.id.password);
        ivClear = passwordView.findViewById(R.id.clear);
        toggleButton = passwordView.findViewById(R.id.toggle);
        tvRight = passwordView.findViewById(R.id.text_right);
        View viewLine = passwordView.findViewById(R.id.view_bottom_line);

        etPwd.setHint(hintText);
        etPwd.setText(text);
        if(inputType!=-1){
            etPwd.setInputType(inputType);
        }
        if(filterEmoji){
            // setFilters replaces the field's whole filter array, so any filters from the layout
            // are dropped when this one is applied.
            etPwd.setFilters(new InputFilter[]{emotionFilter});
        }

        tvRight.setText(rightText);
        // Without a right_text_color attribute, a fixed default colour is used.
        tvRight.setTextColor(colorStateList!=null?colorStateList:ColorStateList.valueOf(Color.parseColor("#99393946")));
        tvRight.setVisibility(showRightText?VISIBLE:GONE);

        viewLine.setVisibility(showBottomLine?VISIBLE:GONE);

        toggleButton.setVisibility(showEyes?VISIBLE:GONE);

        // Matches the clear icon to any text set from the attribute; the text watcher keeps it in
        // sync afterwards.
        ivClear.setVisibility(etPwd.getText().length() > 0 ? VISIBLE : GONE);
    }

    private void initListener() {
        etPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                ivClear.setVisibility(charSequence.length() > 0 ? VISIBLE : GONE);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        toggleButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                // Checked shows the plain text; unchecked masks it.
                etPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                etPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            // Puts the cursor back at the end of the text after the switch.
            etPwd.setSelection(etPwd.getText().length());
        });

        // Clearing fires onTextChanged, which then hides this icon.
        ivClear.setOnClickListener(v -> etPwd.setText(""));

        tvRight.setOnClickListener(v -> {
            // Clicks are ignored until a listener has been set.
            if (listener != null) {
                listener.onRightTextClicked(tvRight);
            }
        });

    }

    public String getText() {
        // Leading and trailing spaces are dropped, so " abc " comes back as "abc".
        return etPwd.getText().toString().trim();
    }

    public void setText(String text){
        etPwd.setText(text);
    }

    public void setHintText(String text){
        etPwd.setHint(text);
    }

    public EditText getEditText(){
        return etPwd;
    }

    public TextView getRightTextView(){
        return tvRight;
    }

    public void setRightText(String rightText){
        this.rightText = rightText;
        tvRight.setText(rightText);
    }

    /**
     * As an instance field it is set right after the superclass constructor returns, before
     * initView applies it.
     */
    private final InputFilter emotionFilter = new InputFilter() {

        Pattern emotionPattern = Pattern.compile(
                "[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27ff]", Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE
        );

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // The matcher runs over the whole source, not only the start to end span.
            Matcher matcher = emotionPattern.matcher(source);
            if (matcher.find()) {
                ToastHelper.showToast(context, R.string.no_support_emotion);
                // Returning an empty string drops the entire inserted chunk, not just the matching
                // characters, so a paste with one match inserts nothing; returning null accepts
                // the input unchanged.
                return "";
            }
            return null;
        }
    };

    private OnRightTextClickListener listener;

    public interface OnRightTextClickListener {
        void onRightTextClicked(View v);
    }

    public void   setOnRightTextClickListener(OnRightTextClickListener listener){
        this.listener = listener;
    }
}
