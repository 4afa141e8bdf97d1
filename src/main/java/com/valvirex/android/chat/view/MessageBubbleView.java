/*
 * Dismissible message banner showing an avatar, a title and an emoji-rendered description. The
 * close button stores a closed flag in ChatPreferences, calls the close listener and shows a
 * toast; it does not hide the view itself. setMessageBubbleVisible reads that flag on each call,
 * so once the user has closed the bubble it stays hidden whatever visibility is asked for, while
 * isBubbleVisible still returns the requested value. updateLayoutParams resizes the bubble for the
 * current orientation and is not called by the view itself.
 */
package com.valvirex.android.chat.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.chat.emoji.EmojiParser;
import com.valvirex.android.chat.emoji.MessageTextFilter;
import com.valvirex.android.preferences.ChatPreferences;
import com.jalrovik.common.util.DensityUtil;
import com.valvirex.android.view.RoundedImageView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.jalrovik.common.widget.toast.ToastHelper;

public class MessageBubbleView extends RelativeLayout {
    private Context               bubbleContext;
    private RelativeLayout        bubbleLayout;
    private RoundedImageView      avatar;
    private TextView              titleView;
    private TextView              describeView;
    private ImageView             closeButton;
    /**
     * Last visibility requested through setMessageBubbleVisible, kept even when the closed flag
     * forces the view hidden.
     */
    private boolean               visible;
    /**
     * Refreshed from ChatPreferences on each setMessageBubbleVisible call.
     */
    private boolean               closedByUser;

    public interface CloseBubbleListener {
        void onCloseBubble();
    }

    private CloseBubbleListener   closeListener;

    public MessageBubbleView(Context context) {
        super(context);
        init(context);
    }

    public MessageBubbleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MessageBubbleView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        this.bubbleContext = context;
        View.inflate(bubbleContext, R.layout.item_message_bubble, this);
        bubbleLayout = findViewById(R.id.chat_message_bubble);
        avatar = findViewById(R.id.image_user_avatar);
        titleView = findViewById(R.id.tv_title);
        describeView = findViewById(R.id.tv_describe);
        closeButton = findViewById(R.id.image_close);

        // Hiding is left to the listener or to the next setMessageBubbleVisible call, which will
        // then see the stored flag.
        closeButton.setOnClickListener(view -> {
            ChatPreferences.getInstance().saveCloseMessageBubble(true);
            if (closeListener != null) {
                closeListener.onCloseBubble();
            }
            ToastHelper.showToast(bubbleContext, R.string.string_close_im_bubble_tip, 0);
        });
    }

    /**
     * 按横竖屏调整气泡尺寸和边距
     */
    public void updateLayoutParams() {
        // Landscape gets a fixed-width bubble and portrait a full-width one with side margins; any
        // other orientation value leaves the parameters as they were. Landscape does not set
        // rightMargin, so a value from an earlier portrait pass remains.
        RelativeLayout.LayoutParams params = (LayoutParams) bubbleLayout.getLayoutParams();
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            params.width = DensityUtil.dpToPx(getContext(), 345);
            params.height = DensityUtil.dpToPx(getContext(), 72);
            params.leftMargin = DensityUtil.dpToPx(getContext(), 9);
            params.bottomMargin = DensityUtil.dpToPx(getContext(), 6);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            params.width = LayoutParams.MATCH_PARENT;
            params.height = DensityUtil.dpToPx(getContext(), 72);
            params.leftMargin = DensityUtil.dpToPx(getContext(), 15);
            params.rightMargin = DensityUtil.dpToPx(getContext(), 15);
            params.bottomMargin = DensityUtil.dpToPx(getContext(), 15);
        }
        bubbleLayout.setLayoutParams(params);
    }

    public void applyTitle(SpannableString name) {
        if (titleView != null) {
            titleView.setText(name);
        }
    }

    public void applyDescribe(String contentString) {
        if (describeView != null) {
            // The filtered text, not the raw string, is what gets parsed for emoji and shown.
            String string = MessageTextFilter.filter(contentString);
            describeView.setText(EmojiParser.parse(1,
                                                               bubbleContext,
                                                               describeView,
                                                                            string));
        }
    }

    /**
     * An empty or null uri shows the placeholder without touching the oval setting; otherwise
     * Glide loads the image. Both listener callbacks return true, which tells Glide not to set the
     * target itself, so they set the drawable or, on failure, the placeholder by hand.
     */
    public void loadAvatar(String uri) {
        try {
            if (TextUtils.isEmpty(uri)) {
                if (avatar != null) {
                    avatar.setImageResource(R.drawable.ic_contact_detail_user_capture);
                }

            } else {
                avatar.setOval(true);// 设置是否为圆形显示
                Glide.with(bubbleContext).load(uri).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        avatar.setImageDrawable(resource);
                        return true;
                    }

                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target,
                                                boolean isFirstResource) {
                        avatar.setImageResource(R.drawable.ic_contact_detail_user_capture);
                        return true;
                    }

                }).into(avatar);

            }
        } catch (Exception e) {
            // Exceptions thrown while starting the load are printed, not rethrown.
            e.printStackTrace();
        }
    }

    /**
     * The stored preference wins over the argument: with the flag set,
     * setMessageBubbleVisible(true) still leaves the view GONE.
     */
    public void setMessageBubbleVisible(boolean visible) {
        this.visible = visible;
        closedByUser = ChatPreferences.getInstance().isCloseMessageBubble();
        if (closedByUser) {
            setVisibility(GONE);
        } else {
            setVisibility(visible ? VISIBLE : GONE);
        }
    }

    /**
     * Returns the requested value, not getVisibility, so it can be true while the view is GONE.
     */
    public boolean isBubbleVisible() {
        return visible;
    }

    public void setOnCloseBubbleListener(CloseBubbleListener listener) {
        this.closeListener = listener;
    }

    public RoundedImageView  getUserAvatar() {
        return avatar;
    }

    public TextView getTvTitle() {
        return titleView;
    }

    public TextView getTvDescribe() {
        return describeView;
    }
}
