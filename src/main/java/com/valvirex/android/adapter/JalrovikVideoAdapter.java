/*
 * Binds a list of ShareModel entries to RecyclerView rows that show an uploader avatar and name,
 * an upload time, a video title and a thumbnail. The owner supplies the rows with setShares. It
 * can also call setLoginResponse so the current user's own uploads are labelled with the "me"
 * string. Each bind first clears any thumbnail request the holder still has running, then starts a
 * new Glide load. Row taps and long presses are only forwarded to the registered listeners.
 * playVideo is a separate entry point that fetches the VodFile through the AIDL file service and
 * opens RecordPlayerActivity with it.
 */
package com.valvirex.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.utils.imagecache.ImageLoader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.activity.business.recording.RecordPlayerActivity;
import com.valvirex.android.bean.VideoPlayerInfo;
import com.valvirex.android.rest.model.LoginResponse;
import com.valvirex.android.rest.model.ShareModel;
import com.valvirex.android.rest.model.VodFile;
import com.valvirex.android.utils.DateUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import api.service.IServiceAidl;

import java.util.ArrayList;
import java.util.List;

public class JalrovikVideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = JalrovikVideoAdapter.class.getSimpleName();

    private Context context;
    private LayoutInflater inflater;
    /**
     * Starts as an empty list so getItemCount returns 0 before setShares is called; setShares
     * replaces this reference rather than filling it.
     */
    private List<ShareModel> shares = new ArrayList<>();
    private LoginResponse loginResponse;
    private ImageLoader imageLoader;
    /**
     * AIDL service used only by playVideo to look up the VodFile; while it is null, playVideo does
     * nothing.
     */
    private IServiceAidl fileService;

    private OnItemClickListener itemClickListener;
    private OnItemLongClickListener itemLongClickListener;

    public JalrovikVideoAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        imageLoader = ImageLoader.getInstance();
    }

    /**
     * Only swaps the list reference and does not notify the RecyclerView, so the caller must
     * trigger a refresh afterwards; getItemCount calls size() on this list, so it must not be
     * null.
     */
    public void setShares(List<ShareModel> shares) {
        this.shares = shares;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every row uses the same layout whatever viewType is, and every holder created is a
        // VideoViewHolder, so the instanceof check in onBindViewHolder passes for every holder
        // made here.
        View view = inflater.inflate(R.layout.list_video_item_jalrovik_folder, parent, false);
        return new VideoViewHolder(view, context);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof VideoViewHolder) {
            bindVideoItem((VideoViewHolder) holder, position);
        }
    }

    private void bindVideoItem(VideoViewHolder holder, final int position) {
        // 点击显示更多的按钮不需要显示了
        holder.optionView.setVisibility(View.GONE);

        final ShareModel model = shares.get(position);

        if (model.getType() == 0) {
            // type 0 shows the operator's picture, other types a default icon
            imageLoader.loadImage(model.getOperatorPicture(), holder.ownerIconView, R.drawable.ic_contact_detail_user_capture);
        } else {
            imageLoader.loadResource(holder.ownerIconView, R.drawable.ic_nemo_circle_nemo);
        }

        // The "me" label needs both the login response and its user profile to be present, with
        // the operator id compared to the profile id using ==. Otherwise the operator name is
        // shown, and a null or empty name falls back to the R.string.exit_circle_user text.
        if (loginResponse != null && loginResponse.getUserProfile() != null && model.getOperatorId() == loginResponse.getUserProfile().getId()) {
            holder.ownerNameView.setText(com.valvirex.android.R.string.me);
        } else {
            String uplaoder = model.getOperatorName();
            if (uplaoder != null && !uplaoder.isEmpty()) {
                holder.ownerNameView.setText(uplaoder);
            } else {
                holder.ownerNameView.setText(com.valvirex.android.R.string.exit_circle_user);
            }
        }

        holder.timeView.setText(DateUtils.lognToStringTime(model.getTimestamp()));

        // A recycled holder may still have a Glide request running for the item it showed before;
        // clearing it here stops that bitmap from arriving later and overwriting this row's
        // thumbnail.
        if (holder.thumbTarget != null) {
            Glide.with(context).clear(holder.thumbTarget);
            holder.thumbTarget = null;
        }
        // Resets to the layout's original background, no image and the default icon, so the row
        // looks unloaded until the new bitmap arrives.
        holder.thumbView.setBackground(holder.defaultThumbBackground);
        holder.thumbView.setImageDrawable(null);
        holder.defaultImageView.setVisibility(View.VISIBLE);

        // Only the VODFILE storage type sets the title, starts a thumbnail load and sets the share
        // marker.
        switch (model.getSotrageType()) {
            case VODFILE: {
                holder.titleView.setText(model.getDisplayName());
                // The target is kept on the holder so the next bind of this holder can clear it
                // before loading again.
                holder.thumbTarget = Glide.with(context).asBitmap()
                        .load(model.getVodThumbnail())
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                // When the load succeeds, the placeholder background is replaced
                                // by the loaded-state background, the default icon is hidden and
                                // the bitmap is shown.
                                holder.thumbView.setBackground(context.getDrawable(R.drawable.bg_folder_video_load_after_style));
                                holder.defaultImageView.setVisibility(View.GONE);
                                holder.thumbView.setImageBitmap(resource);
                            }
                        });
                if (model.isShared()) {
                    holder.shareCenterView.setVisibility(View.VISIBLE);
                } else {
                    holder.shareCenterView.setVisibility(View.GONE);
                }
                break;
            }
        }

        // The listeners capture the position and model as they were at bind time, so a tap reports
        // that pair until the row is bound again.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position, model);
                }
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (itemLongClickListener != null) {
                    itemLongClickListener.onItemLongClick(position, model);
                }
                // Returning true consumes the long press so it is not also delivered as a normal
                // click.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return shares.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position becomes its own view type, so RecyclerView never hands a holder bound at
        // one position to another position; onCreateViewHolder ignores the type and inflates the
        // same layout each time.
        return position;
    }

    public void setLoginResponse(LoginResponse loginResponse) {
        this.loginResponse = loginResponse;
    }

    public void setFileService(IServiceAidl fileService) {
        this.fileService = fileService;
    }

    /**
     * Runs only for VODFILE shares, and only once setFileService has supplied a service. The
     * VodFile is fetched over the AIDL binder by the share's file id and merged with the share
     * into a VideoPlayerInfo. That object is passed to RecordPlayerActivity as the
     * "videoPlayerInfo" extra. A RemoteException is printed and no activity is started.
     */
    public void playVideo(ShareModel share, int position, boolean needConfirm) {
        if (share != null && share.getSotrageType() == ShareModel.SotrageType.VODFILE && fileService != null) {
            VodFile vodFile = null;
            try {
                vodFile = fileService.getVodFileById(share.getFileId());
                VideoPlayerInfo info = new VideoPlayerInfo();
                info.copyFromJalrovikVideo(share, vodFile);
                Intent intent = new Intent(context, RecordPlayerActivity.class);
                intent.putExtra("videoPlayerInfo", info);
                context.startActivity(intent);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void setOnItemClickListener(OnItemClickListener clickListener) {
        itemClickListener = clickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        itemLongClickListener = listener;
    }

    /**
     * Holds the row's views, plus the pending thumbnail target and the background that every bind
     * restores.
     */
    class VideoViewHolder extends RecyclerView.ViewHolder {
        // 封面
        private ImageView thumbView;
        // 图片默认图标
        private ImageView defaultImageView;
        // 视频标题
        private TextView titleView;
        // 上传时间
        private TextView timeView;
        // 上传者头像
        private ImageView ownerIconView;
        // 上传者的名字
        private TextView ownerNameView;
        // 点击显示更多的按钮
        private ImageView optionView;
        // 分享的视频
        private TextView shareCenterView;
        /**
         * Set by bindVideoItem when a thumbnail load starts; the next bind clears that request and
         * resets the field to null before starting another load.
         */
        private SimpleTarget<Bitmap> thumbTarget;
        /**
         * Captured once from the inflated layout because onResourceReady replaces thumbView's
         * background; bindVideoItem puts this one back so a reused holder starts from the
         * placeholder look.
         */
        private Drawable defaultThumbBackground;

        private Context context;

        public VideoViewHolder(View itemView, Context context) {
            super(itemView);
            this.context = context;
            thumbView = (ImageView) itemView.findViewById(R.id.iv_video_thumb);
            defaultThumbBackground = thumbView.getBackground();
            titleView = (TextView) itemView.findViewById(R.id.tv_video_title);
            timeView = (TextView) itemView.findViewById(R.id.tv_video_time);
            ownerIconView = (ImageView) itemView.findViewById(R.id.iv_video_owner_icon);
            ownerNameView = (TextView) itemView.findViewById(R.id.tv_video_owner_name);
            optionView = (ImageView) itemView.findViewById(R.id.iv_video_option);
            defaultImageView = (ImageView) itemView.findViewById(R.id.image_default_video);
            shareCenterView = (TextView) itemView.findViewById(R.id.tv_share_center);
        }
    }

    /**
     * Receives row taps with the position and model captured at bind time; the adapter itself does
     * nothing else on a tap.
     */
    public interface OnItemClickListener {
        void onItemClick(int position, ShareModel shareModel);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(int position, ShareModel shareModel);
    }
}
