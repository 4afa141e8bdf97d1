/*
 * Chat input bar: it inflates the input row and a close-chat notice, reads its pixel sizes from
 * dimension resources, and resizes itself as text changes. The send button shows only while the
 * trimmed text is non-blank, and the bar switches to taller sizes once the text wraps past one
 * line. Text changes, send taps and target-selector taps go to one BottomContainerListener.
 * updateChatPermission enables or disables input per permission code, then reports whether the
 * keyboard may open. Shared fields carry the latest text, line count, screen width and emoji-panel
 * flag between these paths; call setScreenWidth before text arrives, since the narrowed input
 * width is computed from it.
 */
package com.valvirex.android.chat.view;

import android.content.Context;
import android.content.res.Configuration;
import android.log.L;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.chat.emoji.EmojiParser;
import com.valvirex.android.chat.enity.ImMessage;
import com.jalrovik.common.util.DensityUtil;
import com.jalrovik.common.widget.toast.ToastHelper;
import com.jalrovik.common.widget.button.ButtonStyle;
import com.jalrovik.net.util.StringUtils;

public class BottomContainerView extends RelativeLayout {

    private static final String TAG = "BottomContainerView";
    /**
     * Kept from init and used for toasts, resource strings and emoji parsing.
     */
    private Context                    context;
    private EditText                   etMessage;
    private ButtonStyle                btSend;
    private ImageView                  imageEmotion;
    private TextView tvPrivate;
    private TextView                   tvChatTarget;
    private LinearLayout               layoutSelect;
    private RelativeLayout             bottomContain;
    private TextView                   tvCloseChat;
    private BottomContainerListener    listener;

    private RelativeLayout inputLayout;
    private int                        bottomInputWidth;
    /**
     * Pixel sizes read once in init; updateSendLayout picks the normal set for one line and the
     * more set for wrapped text.
     */
    private int                        normalInputHeight;
    private int                        normalContainerHeight;
    private int                        moreInputHeight;
    private int                        moreContainerHeight;
    private int                        sendRightMargin;
    private int                        sendNormalTopMargin;
    private int                        sendMoreTopMargin;

    /**
     * Width in pixels given by setScreenWidth; stays 0 until then, and is the base of the narrowed
     * input width while text is present.
     */
    private int                        screenWidth;
    /**
     * Last value read from etMessage.getLineCount by the resize methods.
     */
    private int                        lineCount;
    /**
     * Untrimmed text as of the last change; updateChatPermission hands it to updateInputHeight
     * when chat is closed.
     */
    private String                     content;
    /**
     * Set from outside through setIsShowEmojiKeyBoard and read only by the code 2 branch of
     * updateChatPermission.
     */
    private boolean                    showEmojiKeyBoard;

    public BottomContainerView(Context context) {
        super(context);
        init(context);
    }

    public BottomContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BottomContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Shared by all three constructors. Inflating with this view as root attaches the layout's
     * children here, so the findViewById calls that follow can find them.
     */
    private void init(Context context) {
        this.context = context;
        View.inflate(context, R.layout.item_bottom_contain, this);
        bottomContain = findViewById(R.id.bottom_contain);

        layoutSelect = findViewById(R.id.linear_select_send);
        inputLayout = (RelativeLayout) findViewById(R.id.rela_input);
        tvPrivate = findViewById(R.id.tv_private);
        tvChatTarget = findViewById(R.id.tv_target_user);
        etMessage = findViewById(R.id.et_message);
        imageEmotion = findViewById(R.id.image_emotion);
        btSend = findViewById(R.id.bt_send);
        tvCloseChat = findViewById(R.id.tv_close_chat);

        // getDimension returns pixels as a float; the int cast drops the fraction, e.g. 40.7
        // becomes 40.
        bottomInputWidth = (int) getResources().getDimension(R.dimen.bottom_input_layout_width);
        normalInputHeight = (int) getResources().getDimension(R.dimen.bottom_input_layout_normal_height);
        normalContainerHeight = (int) getResources().getDimension(R.dimen.normal_bottom_container_height);
        moreInputHeight = (int) getResources().getDimension(R.dimen.bottom_input_layout_more_height);
        moreContainerHeight = (int) getResources().getDimension(R.dimen.more_input_bottom_contain_height);
        sendNormalTopMargin = (int) getResources().getDimension(R.dimen.send_button_normal_top_margin);
        sendMoreTopMargin = (int) getResources().getDimension(R.dimen.send_button_more_input_top_margin);
        sendRightMargin = (int) getResources().getDimension(R.dimen.send_button_normal_right_margin);

        // The watcher also fires for text set by code, so setLastContent, setEmojiInput and
        // clearContent resize the bar and notify the listener just as typing does.
        etMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Layout is updated before the listener is told, so the listener runs with the bar
                // already resized.
                content = s.toString();
                updateSendLayout(s, context);
                if (listener != null) {
                    // The listener gets trimmed text while content keeps the raw text.
                    listener.onTextChanged2(s.toString().trim());
                }

                // Shows a toast on each change while the text is 500 characters or longer; the
                // text itself is not cut here.
                if (StringUtils.isNotEmpty(content) && content.length() >= 500) {
                    ToastHelper.showToast(BottomContainerView.this.context, BottomContainerView.this.context.getString(R.string.str_limit_chat_message), 0);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Whether this can fire is controlled by updateChatPermission, which enables the selector
        // only for code 1.
        layoutSelect.setOnClickListener(view -> {
            if (listener != null) {
                listener.onSelectSend();
            }
        });
        // Sends the trimmed text without clearing the field; clearContent does that. The local
        // content shadows the field of the same name.
        btSend.setOnClickListener(view -> {
            if (listener != null) {
                String content = etMessage.getText().toString().trim();
                listener.onSend(content);
            }

        });
    }

    /**
     * Two layouts: with non-blank trimmed text, the input narrows to screenWidth minus two dp
     * offsets, the send button shows and heights follow the line count; otherwise the input and
     * container go full width at normal height and the send button is hidden. Each changed
     * LayoutParams is set back so the new values take effect.
     */
    private void updateSendLayout(CharSequence s, Context context) {
        RelativeLayout.LayoutParams inputParams = (LayoutParams) inputLayout.getLayoutParams();
        RelativeLayout.LayoutParams sendParams = (LayoutParams) btSend.getLayoutParams();
        final RelativeLayout.LayoutParams containParams = (LayoutParams) bottomContain.getLayoutParams();
        if(s != null && StringUtils.isNotEmpty(s.toString().trim())) {
            // Both offsets go through DensityUtil.dpToPx. For example, if they yield 222 and 120
            // on a 1080 px wide screen, the input gets 738 px.
            inputParams.width = screenWidth
                                - DensityUtil.dpToPx(this.context, 74)
                                - DensityUtil.dpToPx(this.context, 40);
            containParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            btSend.setVisibility(View.VISIBLE);
            // Zero or one line keeps the normal heights and margins; two or more switch to the
            // taller set, so the else-if below is reached for every other value.
            lineCount = etMessage.getLineCount();
            if (lineCount <= 1) {
                inputParams.height = normalInputHeight;
                containParams.height = normalContainerHeight;
                sendParams.topMargin = sendNormalTopMargin;
                sendParams.rightMargin = sendRightMargin;
            } else if (lineCount >1) {
                inputParams.height = moreInputHeight;
                containParams.height = moreContainerHeight;
                sendParams.topMargin = sendMoreTopMargin;
                sendParams.rightMargin = sendRightMargin;
            }
            inputLayout.setLayoutParams(inputParams);
            bottomContain.setLayoutParams(containParams);
            btSend.setLayoutParams(sendParams);
        } else {
            containParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            containParams.height = normalContainerHeight;
            bottomContain.setLayoutParams(containParams);

            inputParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            inputParams.height = normalInputHeight;
            inputLayout.setLayoutParams(inputParams);
            btSend.setVisibility(View.GONE);
        }

    }

    /**
     * Resizes only the input row, always at full width, with height chosen by line count as in
     * updateSendLayout; the container and send button are left alone. Non-emptiness is tested on
     * the untrimmed string, so whitespace-only text follows the line-count path.
     */
    public void updateInputHeight(String content) {
        RelativeLayout.LayoutParams inputParams = (LayoutParams) inputLayout.getLayoutParams();
        if (StringUtils.isNotEmpty(content)) {
            inputParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lineCount = etMessage.getLineCount();
            if (lineCount <= 1) {
                inputParams.height = normalInputHeight;
            } else if (lineCount >1) {
                inputParams.height = moreInputHeight;
            }

            inputLayout.setLayoutParams(inputParams);
        } else {
            inputParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            inputParams.height = normalInputHeight;
            inputLayout.setLayoutParams(inputParams);
        }
    }

    /**
     * Codes 0 and -1 apply the same open state with the target selector disabled; code 1 also
     * enables the selector and shows the private target when asked; code 2 closes chat. Any other
     * code changes no view. Every call ends by telling the listener whether the keyboard may open,
     * which is false only when code 2 meets a portrait screen with the emoji panel showing and the
     * soft keyboard hidden.
     */
    public void updateChatPermission(int chatPermission, boolean privateShow, boolean isShowSoftKeyBoard,
                                     ImMessage.BodyBean.DataBean protocolBean) {
        L.i(TAG, "updateChatPermission chatAuthority: " + chatPermission + ",isPrivateChat: "
                                                       + privateShow + ",isShowSoftKeyBoard: "
                                                       +isShowSoftKeyBoard);
        boolean isCanKeyBoard = true;
        if (chatPermission == 0) {
            if (bottomContain != null) {
                bottomContain.setVisibility(VISIBLE);
            }
            if (tvCloseChat != null) {
                tvCloseChat.setVisibility(GONE);
            }
            if (etMessage != null) {
                // setFocusable(false) in the code 2 path also clears focusable-in-touch-mode, so
                // reopening needs setFocusableInTouchMode(true) as well as setFocusable(true).
                etMessage.setFocusable(true);
                etMessage.setEnabled(true);
                etMessage.setFocusableInTouchMode(true);
            }
            if (imageEmotion != null) {
                imageEmotion.setEnabled(true);
            }
            // The target selector stays disabled here, so its click listener cannot fire.
            layoutSelect.setEnabled(false);

            if (tvPrivate != null) {
                tvPrivate.setVisibility(GONE);
            }
            if( tvChatTarget != null) {
                tvChatTarget.setTextColor(getResources().getColor(R.color.color_chat_select_f4f5f6));
                tvChatTarget.setText(R.string.string_all_people);
            }
            //自由聊天
        } else if (chatPermission == 1) {
            if (bottomContain != null) {
                bottomContain.setVisibility(VISIBLE);
            }
            if (tvCloseChat != null) {
                tvCloseChat.setVisibility(GONE);
            }
            if (etMessage != null) {
                etMessage.setFocusable(true);
                etMessage.setEnabled(true);
                etMessage.setFocusableInTouchMode(true);
            }
            if (imageEmotion != null) {
                imageEmotion.setEnabled(true);
            }
            layoutSelect.setEnabled(true);
            // privateShow picks between the chosen member's name with the private tag shown and
            // the all-people label with the tag hidden; both use the same text color in this
            // branch.
            if (privateShow) {
                if (tvPrivate != null) {
                    tvPrivate.setVisibility(VISIBLE);
                }
                if( tvChatTarget != null) {
                    tvChatTarget.setTextColor(getResources().getColor(R.color.color_chat_e6393946));
                    // A null protocolBean passes null, which a TextView shows as empty text.
                    tvChatTarget.setText(protocolBean != null ? protocolBean.getName() : null);
                }
            } else {
                if (tvPrivate != null) {
                    tvPrivate.setVisibility(GONE);
                }
                if( tvChatTarget != null) {
                    tvChatTarget.setTextColor(getResources().getColor(R.color.color_chat_e6393946));
                    tvChatTarget.setText(R.string.string_all_people);
                }
            }
            //关闭聊天
        } else if (chatPermission == 2) {
            // The target label is set as in the other codes, but whether the bar stays depends on
            // orientation and which input panel is open.
            layoutSelect.setEnabled(false);
            if (privateShow) {
                if (tvPrivate != null) {
                    tvPrivate.setVisibility(VISIBLE);
                }
                if( tvChatTarget != null) {
                    tvChatTarget.setTextColor(getResources().getColor(R.color.color_chat_select_f4f5f6));
                    tvChatTarget.setText(protocolBean != null ? protocolBean.getName() : null);
                }
            } else {
                if (tvPrivate != null) {
                    tvPrivate.setVisibility(GONE);
                }
                if( tvChatTarget != null) {
                    tvChatTarget.setTextColor(getResources().getColor(R.color.color_chat_select_f4f5f6));
                    tvChatTarget.setText(R.string.string_all_people);
                }
            }

            // Read from the stored context on each call, so a rotation since the last call is
            // taken into account.
            int orientation = context.getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                // With the soft keyboard up in portrait the bar stays on screen but is locked: a
                // toast explains, the input shrinks back via updateInputHeight, the send button
                // hides, and typing and emoji are disabled. This branch still reports the keyboard
                // as allowed.
                if (isShowSoftKeyBoard) {
                    ToastHelper.showToast(context, context.getString(R.string.string_disabled_chat), 0);

                    updateInputHeight(content);
                    btSend.setVisibility(GONE);
                    if (etMessage != null) {
                        etMessage.setFocusable(false);
                        etMessage.setEnabled(false);
                    }
                    if (imageEmotion != null) {
                        imageEmotion.setEnabled(false);
                    }

                } else if (showEmojiKeyBoard) {
                    ToastHelper.showToast(context, context.getString(R.string.string_disabled_chat), 0);

                    updateInputHeight(content);
                    btSend.setVisibility(GONE);
                    if (etMessage != null) {
                        etMessage.setFocusable(false);
                        etMessage.setEnabled(false);
                    }
                    if (imageEmotion != null) {
                        imageEmotion.setEnabled(false);
                    }
                    // Only this path reports the keyboard as not allowed.
                    isCanKeyBoard = false;
                } else {
                    // In portrait with neither panel open, the close-chat notice replaces the
                    // whole bar.
                    showCloseChat();
                }

            } else {
                // Outside portrait the notice replaces the bar whatever panel is open.
                showCloseChat();
            }

        } else if (chatPermission == -1) {
            if (bottomContain != null) {
                bottomContain.setVisibility(VISIBLE);
            }
            if (tvCloseChat != null) {
                tvCloseChat.setVisibility(GONE);
            }
            if (etMessage != null) {
                etMessage.setFocusable(true);
                etMessage.setEnabled(true);
                etMessage.setFocusableInTouchMode(true);
            }
            if (imageEmotion != null) {
                imageEmotion.setEnabled(true);
            }
            layoutSelect.setEnabled(false);

            if (tvPrivate != null) {
                tvPrivate.setVisibility(GONE);
            }

            if( tvChatTarget != null) {
                tvChatTarget.setTextColor(getResources().getColor(R.color.color_chat_select_f4f5f6));
                tvChatTarget.setText(R.string.string_all_people);
            }
        }

        if (listener != null) {
            listener.onKeyboardAllowed(isCanKeyBoard);
        }
    }

    /**
     * Hides the whole input bar and shows the close-chat notice; codes 0, 1 and -1 of
     * updateChatPermission undo this.
     */
    public void showCloseChat() {
        if (bottomContain != null) {
            bottomContain.setVisibility(GONE);
        }
        if (tvCloseChat != null) {
            tvCloseChat.setVisibility(VISIBLE);
        }
    }

    /**
     * Changes only the private tag and target text, not their color. Choosing private with a null
     * protocolBean shows the tag but keeps the previous target text.
     */
    public void updatePrivateTarget(boolean privateChoose, ImMessage.BodyBean.DataBean protocolBean) {
        if (privateChoose) {
            if (tvPrivate != null) {
                tvPrivate.setVisibility(VISIBLE);
            }
            if (tvChatTarget != null && protocolBean != null) {
                tvChatTarget.setText(protocolBean.getName());
            }
        } else {
            if (tvPrivate != null) {
                tvPrivate.setVisibility(GONE);
            }
            if (tvChatTarget != null) {
                tvChatTarget.setText(R.string.string_all_people);
            }
        }
    }

    /**
     * Inserts name at the cursor and re-parses the whole text so emoji spans are rebuilt. The
     * limit check adds the name's length to the cursor position, not to the total length: with the
     * cursor at 495, a five-character name gives 500 and is refused with a toast.
     */
    public void setEmojiInput(String name) {
        int index = etMessage.getSelectionStart();
        if(name != null && name.length() + index >= 500) {
            ToastHelper.showToast(context, context.getString(R.string.str_limit_chat_message), 0);
            return;
        }

        StringBuilder stringBuilder = new StringBuilder(etMessage.getText().toString());
        stringBuilder.insert(index, name);
        // If parsing throws, the field keeps its old text and the stack trace is printed.
        try {
            etMessage.setText(EmojiParser.parse(1,
                                                               context,
                                                               etMessage,
                                                               stringBuilder.toString()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        etMessage.setFocusable(true);
        etMessage.setCursorVisible(true);
        // Puts the cursor just after the inserted name.
        etMessage.setSelection(index + name.length());
    }

    public void setIsShowEmojiKeyBoard(boolean showEmojiKeyBoard) {
        this.showEmojiKeyBoard = showEmojiKeyBoard;
    }

    /**
     * Sends only a key-down DEL, which the EditText handles like a backspace: it removes the
     * character before the cursor or the selected text, and the watcher then runs.
     */
    public void deleteLastChar() {
        KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
        etMessage.dispatchKeyEvent(event);
    }

    /**
     * Restores earlier text with emoji spans and places the cursor at its end, counted in
     * characters of lastContent.
     */
    public void setLastContent(String lastContent) {
        etMessage.setText(
                EmojiParser.parse(1,
                                                   context,
                                                   etMessage,
                                                   lastContent));
        etMessage.requestFocus();
        etMessage.setFocusable(true);
        etMessage.setCursorVisible(true);
        etMessage.setSelection(lastContent.length());
    }

    /**
     * Goes through the watcher, so the send button hides and the listener receives an empty
     * string.
     */
    public void clearContent() {
        etMessage.setText("");
    }

    /**
     * onTextChanged2 receives the trimmed text on every change; onKeyboardAllowed is called once
     * per updateChatPermission call.
     */
    public interface BottomContainerListener {
        void onSelectSend();
        void onSend(String message);
        void onKeyboardAllowed(boolean status);
        void onTextChanged2(String message2);
    }

    /**
     * Only one listener is kept; a new one replaces the old, and null is allowed since each call
     * site checks for it.
     */
    public void setOnBottomContainerListener(BottomContainerListener listener) {
        this.listener = listener;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    /**
     * Applies the new width at once by re-running the text layout with the current text.
     */
    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
        L.i(TAG, "setScreenWidth: " + screenWidth);
        updateSendLayout(etMessage.getText().toString(), context);
    }

    /**
     * Getters return the live child views; state changed through them can be overwritten by the
     * next text change or updateChatPermission call.
     */
    public EditText getEtMessage() {
        return etMessage;
    }

    public ImageView getImageEmotion() {
        return imageEmotion;
    }

    public TextView getTvPrivateChat() {
        return tvPrivate;
    }

    public TextView getTvChatTarget() {
        return tvChatTarget;
    }

    public LinearLayout getLayoutSelect() {
        return layoutSelect;
    }

    public RelativeLayout getBottomContain() {
        return bottomContain;
    }

    public TextView getTvCloseChat() {
        return tvCloseChat;
    }

    public ButtonStyle getBtSend() {
        return btSend;
    }
}
