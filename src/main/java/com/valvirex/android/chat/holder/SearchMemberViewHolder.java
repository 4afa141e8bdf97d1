/*
 * Binds one member entry from an ImMessage result into a selectable row. setData shows the avatar
 * through Glide, falling back to a default picture when the URL is empty or loading fails, and
 * then sets the name. setData never touches the RadioButton's checked state; the button is reached
 * only through getCheckView.
 */
package com.valvirex.android.chat.holder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.chat.enity.ImMessage;
import com.valvirex.android.view.RoundedImageView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.jalrovik.net.util.StringUtils;

public class SearchMemberViewHolder extends BaseChatViewHolder<ImMessage.BodyBean.DataBean> {

    public static final String TAG = "SearchMemberViewHolder";

    private ImMessage.BodyBean.DataBean dataBean;

    private Context context;

    private RadioButton checkView;
    private RoundedImageView avatarView;

    private TextView nameView;


    public SearchMemberViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Child views are resolved only in this constructor, so a holder made from a bare view has
     * none of them set.
     */
    public SearchMemberViewHolder(ViewGroup parent, int layoutId) {
        super(parent, layoutId);

        context = parent.getContext();
        checkView = (RadioButton) itemView.findViewById(R.id.check_people);
        avatarView = (RoundedImageView) itemView.findViewById(R.id.image_user_avatar);

        nameView = (TextView) itemView.findViewById(R.id.tv_name);
    }

    @Override
    public void setData(ImMessage.BodyBean.DataBean data) {
        super.setData(data);

        // A null item leaves every widget showing what the previous bind put there.
        if (data != null) {
            // 头像
            if (StringUtils.isEmpty(data.getAvatar())) {
                // Clearing cancels a load still pending from an earlier bind of this recycled row
                // before the default picture is set.
                Glide.with(context).clear(avatarView);
                avatarView.setImageResource(R.drawable.ic_contact_detail_user_capture);
            } else {
                avatarView.setOval(true);
                Glide.with(context)
                        .load(data.getAvatar())
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                // Returning false lets Glide put the loaded drawable into
                                // avatarView itself.
                                return false;
                            }

                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                avatarView.setImageResource(R.drawable.ic_contact_detail_user_capture);
                                // Returning true marks the failure as handled, so the default
                                // picture set just above is kept.
                                return true;
                            }
                        })
                        .into(avatarView);
            }

            nameView.setText(data.getName());
        }
    }

    public RadioButton getCheckView() {
        return checkView;
    }
}
