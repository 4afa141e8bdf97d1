/*
 * Binds a message sent by the user into a chat row, following the same steps as the
 * received-message holder but for the "text_send" category. It sets a left bubble margin, the time
 * header, the avatar, a target line and the private-chat tag, then emoji-parses the text. In the
 * target line, the gray prefix and the name spans sit at fixed character offsets. Each setData
 * first reattaches the touch hook that posts "item_touch" to ChatObservable. The getters hand the
 * bubble containers and text views to callers.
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

public class ChatSendViewHolder extends BaseChatViewHolder<MessageInfo> {

    public static final String TAG = "ChatSendViewHolder";

    private MessageInfo messageInfo;

    private Context context;

    private TextView timeView;

    private FrameLayout sendLayout;

    private RelativeLayout textLayout;

    private RoundedImageView avatarView;

    private TextView userNameView;

    private TextView targetView;

    private TextView typeView;

    private TextView messageView;


    private FrameLayout messageFrame;


    private ChatSpans spanFactory;

    private RelativeLayout rootLayout;


    public ChatSendViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * All child views are looked up here. The single-view constructor sets none of them, so
     * setData relies on a holder built through this constructor.
     */
    public ChatSendViewHolder(ViewGroup parent, int layoutId) {
        super(parent, layoutId);
        context = parent.getContext();

        rootLayout = (RelativeLayout) itemView.findViewById(R.id.root_item_send);
        sendLayout = (FrameLayout) itemView.findViewById(R.id.layout_send);
        timeView = (TextView) itemView.findViewById(R.id.tv_time);
        textLayout = (RelativeLayout) itemView.findViewById(R.id.layout_send_text);

        avatarView = (RoundedImageView) itemView.findViewById(R.id.user_profile_picture);
        userNameView = (TextView) itemView.findViewById(R.id.tv_user_name);
        targetView = (TextView) itemView.findViewById(R.id.tv_chat_target);
        typeView = (TextView) itemView.findViewById(R.id.tv_chat_type);

        messageView = (TextView) itemView.findViewById(R.id.tv_text_message);
        messageFrame = (FrameLayout) itemView.findViewById(R.id.frame_message);

        spanFactory = new ChatSpans(context);
    }

    @Override
    public void setData(MessageInfo data) {
        super.setData(data);


        // Returning false keeps the touch unconsumed: the event is only observed, and the row's
        // own click handling still runs.
        rootLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                ChatObservable.getInstance().notifyEvent("item_touch");


                return false;
            }
        });

        if (data == null) return;
        String msgCate = data.getMsgCategory();

        switch (msgCate) {
            case "text_send":
                // 布局
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) textLayout.getLayoutParams();
                // Reapplied on each bind so a recycled row always carries this margin, whatever
                // params it had before.
                params.leftMargin = DensityUtil.dpToPx(59.0F);
                textLayout.setLayoutParams(params);

                // 时间

                if (data.isMergeMessage()) {
                    timeView.setVisibility(View.GONE);
                } else {
                    timeView.setVisibility(View.VISIBLE);
                    timeView.setText(DateUtils.getChatTime(data.getTime()));
                }

                //头像
                L.i(TAG,"userProfilePicture: "+data.getUserProfilePicture()+"userName: "+data.getUserName());

                if (StringUtils.isEmpty(data.getUserProfilePicture())) {
                    // Cancels any load still pending from an earlier bind of this recycled view,
                    // so it cannot overwrite the default picture.
                    Glide.with(context).clear(avatarView);
                    avatarView.setImageResource(R.drawable.ic_contact_detail_user_capture);
                } else {
                    avatarView.setOval(true);
                    Glide.with(context)
                            .load(data.getUserProfilePicture())
                            .listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    // This listener sets the drawable itself and returns true, so
                                    // Glide treats the resource as handled and does not deliver it
                                    // to the target.
                                    avatarView.setImageDrawable(resource);

                                    return true;
                                }

                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    avatarView.setImageResource(R.drawable.ic_contact_detail_user_capture);
                                    // Returning true skips the target's own failure handling and
                                    // keeps the default picture set here.
                                    return true;
                                }
                            })
                            .into(avatarView);

                }

                //名字
                //限制名字长度
                String userName = "";
                if (StringUtils.isNotEmpty(data.getUserName())) {
                    // A name over 12 characters is cut to its first 11 plus "…". For example, a
                    // 20-character name becomes 12 characters long.
                    if (data.getUserName().length() > 12) {
                        userName = data.getUserName().substring(0, 11) + "…";
                    } else {
                        userName = data.getUserName();
                    }
                }
                //目标，包括昵称
                if (data.isPrivateChat()) {
                    SpannableString target = new SpannableString(context.getString(R.string.string_send_to_who, userName));
                    // gray span over the fixed prefix text
                    target.setSpan(spanFactory.getGrayColorSpan(), 0, 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    if (StringUtils.isNotEmpty(userName)) {
                        // The name spans start at offset 2, right after the gray prefix, and run
                        // userName.length() characters. For a 5-character name, that is offsets 2
                        // to 7.
                        target.setSpan(spanFactory.getDarkColorSpan(),
                                2, 2 + userName.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        target.setSpan(spanFactory.getSizeSpan(),2,2+userName.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    }

                    targetView.setText(target);

                } else {
                    SpannableString target = new SpannableString(context.getString(R.string.string_send_to_every));
                    // The gray span covers the first 6 characters of the string_send_to_every
                    // text; no name is inserted in this case.
                    target.setSpan(spanFactory.getGrayColorSpan(), 0, 6, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                    targetView.setText(target);
                }

                // 私聊
                if (data.isPrivateChat()) {
                    // The tag is shown only for private messages and hidden otherwise, so a
                    // recycled row does not keep it.
                    typeView.setVisibility(View.VISIBLE);
                    typeView.setText(context.getString(R.string.string_private_chat_tip));
                } else {
                    typeView.setVisibility(View.GONE);
                }

                //消息
                messageView.setText(EmojiParser.parse(1, context, messageView, data.getTextMessage()));
                break;
            default:
                break;
        }

    }

    public FrameLayout getSendLayout() {
        return sendLayout;
    }

    public TextView getTimeView() {
        return timeView;
    }

    public TextView getMessageView() {
        return messageView;
    }

    public FrameLayout getMessageFrame() {
        return messageFrame;
    }
}
