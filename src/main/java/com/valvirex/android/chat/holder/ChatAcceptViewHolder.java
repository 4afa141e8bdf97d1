/*
 * Binds a received text message into a chat row. Each setData first reattaches a touch hook that
 * broadcasts "item_touch". Only for the "text_accept" category does it then set the bubble margin,
 * show or hide the timestamp, and load the avatar with Glide. It also builds the styled target
 * line from a shortened user name, toggles the private-chat tag and renders the filtered,
 * emoji-parsed text. Any other category leaves the widgets as they were last bound, and the
 * getters hand the bubble containers and text views to callers.
 */
package com.valvirex.android.chat.holder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.log.L;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.chat.emoji.EmojiParser;
import com.valvirex.android.chat.emoji.MessageTextFilter;
import com.valvirex.android.chat.session.ChatObservable;
import com.valvirex.android.chat.session.ChatSpans;
import com.valvirex.android.chat.enity.MessageInfo;
import com.valvirex.android.utils.DateUtils;
import com.valvirex.android.view.RoundedImageView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.jalrovik.common.util.DensityUtil;
import com.jalrovik.net.util.StringUtils;

/**
 * 接收文本消息
 */

public class ChatAcceptViewHolder extends BaseChatViewHolder<MessageInfo> {

    public static final String TAG = "ChatAcceptViewHolder";

    private MessageInfo messageInfo;

    private Context context;

    private TextView timeView;

    private FrameLayout acceptLayout;

    private RelativeLayout textLayout;

    private RoundedImageView avatarView;

    private TextView userNameView;

    private TextView typeView;

    private TextView targetView;

    private TextView messageView;

    private FrameLayout messageFrame;

    private RelativeLayout rootLayout;

    /**
     * Supplies the color and size spans applied to the user name. It is created once per holder
     * from the parent's context.
     */
    private ChatSpans spanFactory;


    public ChatAcceptViewHolder(View itemView) {
        super(itemView);
    }

    public ChatAcceptViewHolder(ViewGroup parent, int layoutId) {
        super(parent, layoutId);
        // Child views are resolved once here rather than through findView. Every field below is
        // set only by this constructor, and the single-view constructor leaves them all null.
        context = parent.getContext();

        rootLayout = (RelativeLayout) itemView.findViewById(R.id.root_item_accept);
        acceptLayout = (FrameLayout) itemView.findViewById(R.id.layout_accept);
        timeView = (TextView) itemView.findViewById(R.id.tv_time);
        textLayout = (RelativeLayout) itemView.findViewById(R.id.layout_accept_text);

        avatarView = (RoundedImageView) itemView.findViewById(R.id.user_profile_picture);
        userNameView = (TextView) itemView.findViewById(R.id.tv_user_name);
        targetView = (TextView) itemView.findViewById(R.id.tv_chat_target);
        typeView = (TextView) itemView.findViewById(R.id.tv_chat_type);

        messageView = (TextView) itemView.findViewById(R.id.tv_message);

        messageFrame = (FrameLayout) itemView.findViewById(R.id.frame_message);

        spanFactory = new ChatSpans(context);

    }


    @Override
    public void setData(MessageInfo info) {
        super.setData(info);

        // Each bind replaces the previous listener. Returning false leaves the touch unconsumed,
        // so the row's own click handling still runs.
        rootLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ChatObservable.getInstance().notifyEvent("item_touch");
                return false;
            }
        });

        // The touch hook is attached even when info is null, because it comes before this early
        // return.
        if (info == null) return;
        String msgCate = info.getMsgCategory();

        switch (msgCate) {
            case "text_accept":
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) textLayout.getLayoutParams();
                // The margin is applied on every bind because recycled rows keep whatever layout
                // params an earlier bind left on them.
                params.rightMargin = DensityUtil.dpToPx(59.0F);
                textLayout.setLayoutParams(params);

                // A merged message shows no time header; every other message shows its time
                // formatted by DateUtils.getChatTime.
                if (info.isMergeMessage()) {
                    timeView.setVisibility(View.GONE);
                } else {
                    timeView.setVisibility(View.VISIBLE);
                    timeView.setText(DateUtils.getChatTime(info.getTime()));
                }
                // 头像
                L.i(TAG,"userProfilePicture: "+info.getUserProfilePicture()+"userName: "+info.getUserName());
                if (StringUtils.isEmpty(info.getUserProfilePicture())) {
                    // Clearing cancels any request still pending from an earlier bind of this
                    // recycled view, so that request cannot later replace the default picture.
                    Glide.with(context).clear(avatarView);
                    avatarView.setImageResource(R.drawable.ic_contact_detail_user_capture);
                } else {
                    avatarView.setOval(true);
                    Glide.with(context)
                            .load(info.getUserProfilePicture())
                            .listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    // Returning false lets Glide place the loaded drawable into
                                    // avatarView as usual.
                                    return false;
                                }

                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    avatarView.setImageResource(R.drawable.ic_contact_detail_user_capture);
                                    // Returning true marks the failure as handled, so Glide skips
                                    // the target's own error handling and the default picture set
                                    // here stays.
                                    return true;
                                }
                            })
                            .into(avatarView);
                }

                //名字
                //限制名字长度
                String userName = "";
                if (StringUtils.isNotEmpty(info.getUserName())) {
                    // Names longer than 12 characters become their first 11 characters plus an
                    // ellipsis, still 12 in total. For example, a 15-character name keeps
                    // characters 0 to 10 and gains "…". A null or empty name leaves userName as
                    // "".
                    if (info.getUserName().length() > 12) {
                        userName = info.getUserName().substring(0, 11) + "…";
                    } else {
                        userName = info.getUserName();
                    }
                }
                // 昵称的 span，包括显示发送到及私聊的昵称
                if (info.isPrivateChat()) {
                    SpannableString target = new SpannableString(context.getString(R.string.string_send_to_me, userName));
                    if (StringUtils.isNotEmpty(userName)) {
                        // Both spans cover the first userName.length() characters of the formatted
                        // string. With an empty name, no span is added.
                        target.setSpan(spanFactory.getDarkColorSpan(),
                                0, userName.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        target.setSpan(spanFactory.getSizeSpan(),0,userName.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                    targetView.setText(target);
                } else {
                    SpannableString target = new SpannableString(context.getString(R.string.string_who_send_to_every, userName));
                    if (StringUtils.isNotEmpty(userName)) {
                        target.setSpan(spanFactory.getDarkColorSpan(),
                                0, userName.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        target.setSpan(spanFactory.getSizeSpan(),0,userName.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                    targetView.setText(target);
                }

                // 私聊
                if (info.isPrivateChat()) {
                    // The tag is shown only for private messages. It is hidden explicitly
                    // otherwise so a recycled row does not keep it.
                    typeView.setVisibility(View.VISIBLE);
                    typeView.setText(context.getString(R.string.string_private_chat_tip));
                } else {
                    typeView.setVisibility(View.GONE);
                }

                // 消息
                if(info.getTextMessage()!=null) {
                    // The text is filtered before emoji parsing. When the text is null the message
                    // view is cleared.
                    String messageFilter = MessageTextFilter.filter(info.getTextMessage());
                    messageView.setText(EmojiParser.parse(1,context, messageView, messageFilter));
                } else {
                    messageView.setText("");
                }
                break;
            // Other categories return without touching the row's widgets.
            default:
                break;
        }


    }


    public FrameLayout getAcceptLayout() {
        return acceptLayout;
    }

    public TextView getTimeView() {
        return timeView;
    }

    public FrameLayout getMessageFrame() {
        return messageFrame;
    }

    public TextView getMessageView() {
        return messageView;
    }
}
