/*
 * Lists shared-folder videos as RecyclerView rows. Each row shows a title, creation time,
 * duration, owner avatar and name, and a thumbnail fetched with Glide. Whether the option button
 * appears is read once in the constructor from EnterprisePreferences for the current user id, so a
 * later change to that setting appears only in a new adapter. The caller supplies data with
 * setVideos and registers item and option listeners; bindItem wires both with the position and
 * record captured at bind time.
 */
package com.valvirex.android.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.utils.imagecache.ImageLoader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valvirex.android.R;
import com.valvirex.android.business.DatabaseAccessor;
import com.valvirex.android.net.bean.ShareFolderCenterBean;
import com.valvirex.android.preferences.EnterprisePreferences;
import com.valvirex.android.utils.DateUtils;
import com.valvirex.android.utils.Formatter;
import com.valvirex.android.view.RoundedImageView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.jalrovik.net.manager.UrlManager;
import com.jalrovik.net.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ShareFolderVideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "ShareFolderVideoAdapter";

    /**
     * Starts as an empty list so getItemCount works before setVideos is called; setVideos replaces
     * it by reference without notifying the adapter.
     */
    private List<ShareFolderCenterBean.DataBeanX.DataBean> videos = new ArrayList<>();

    private Context context;
    private LayoutInflater inflater;
    private ImageLoader imageLoader;
    private DatabaseAccessor databaseAccessor;
    private ShareFolderVideoAdapter.OnItemClickListener itemClickListener;
    private ShareFolderVideoAdapter.OnOptionClickListener optionClickListener;

    /**
     * Fixed at construction; bindItem shows or hides the option button on every row from this one
     * value.
     */
    private boolean showOptionButton;


    public ShareFolderVideoAdapter(Context context){
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        imageLoader = ImageLoader.getInstance();
        databaseAccessor = new DatabaseAccessor();
        showOptionButton = EnterprisePreferences.getInstance().isShareManager(UrlManager.getUserId());
    }

    public void setVideos(List<ShareFolderCenterBean.DataBeanX.DataBean> videos){
        this.videos = videos;
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View itemView = inflater.inflate(R.layout.list_video_item, viewGroup, false);
        return new ShareFolderVideoAdapter.VideoViewHolder(itemView, context);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof ShareFolderVideoAdapter.VideoViewHolder) {
            bindItem((ShareFolderVideoAdapter.VideoViewHolder) viewHolder, position);
        }
    }

    private void bindItem(ShareFolderVideoAdapter.VideoViewHolder holder, int position) {

        ShareFolderCenterBean.DataBeanX.DataBean videoInfo = videos.get(position);
        // Visibility is set on every bind because a recycled holder keeps whatever state another
        // row left in it.
        holder.ownerIcon.setVisibility(View.VISIBLE);
        holder.ownerNameText.setVisibility(View.VISIBLE);
        if(showOptionButton){
            holder.optionButton.setVisibility(View.VISIBLE);
        } else{
            holder.optionButton.setVisibility(View.GONE);
        }
        holder.titleText.setText(videoInfo.getDisplayName());
        holder.timeText.setText(DateUtils.lognToStringTime(videoInfo.getCreateTime()));
        // Records with a third-party file uid hide the duration; all others show the VOD duration
        // formatted by Formatter.formatDuration.
        if(StringUtils.isNotEmpty(videoInfo.getThirdFileUid())){
            holder.durationText.setVisibility(View.GONE);
        } else{
            holder.durationText.setVisibility(View.VISIBLE);
            holder.durationText.setText(Formatter.formatDuration(videoInfo.getVodDuration()));
        }
        String url = videoInfo.getProfilePicture();
        // Falls back to a generic contact drawable when the profile picture URL is empty.
        if(StringUtils.isNotEmpty(url))
            imageLoader.loadImage(url, holder.ownerIcon);
        else
            holder.ownerIcon.setImageResource(R.drawable.ic_contact_detail_user_capture);
        holder.ownerNameText.setText(videoInfo.getAuthorName());
        // The thumbnail arrives asynchronously. Only on success is the background cleared, the
        // default video image hidden and the bitmap set. No failure handler is overridden, so a
        // failed load leaves the row as it was.
        Glide.with(context)
                .asBitmap()
                .load(videoInfo.getThumbnailUrl())
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        holder.thumbnail.setBackground(null);
                        holder.defaultVideoImage.setVisibility(View.GONE);
                        holder.thumbnail.setImageBitmap(resource);
                    }
                });

        // The tap reports the position and record captured at this bind; when no listener is set,
        // the tap does nothing.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position, videoInfo);
                }
            }
        });

        // Forwards the option tap, with the same captured position and record, to the listener
        // registered through setOnOptionClickListener.
        holder.optionButton.setOnClickListener(v ->  {
            optionClickListener.onOptionClick(position, videoInfo);
        });

    }

    public void release(){
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Caches the row's child views once when the holder is created, for bindItem to fill.
     */
    class VideoViewHolder extends RecyclerView.ViewHolder{

        private Context context;

        private android.widget.ImageView thumbnail;

        private android.widget.TextView titleText;

        private android.widget.TextView timeText;

        private RoundedImageView ownerIcon;

        private android.widget.TextView ownerNameText;

        private android.widget.ImageView optionButton;

        private android.widget.TextView durationText;

        private ImageView defaultVideoImage;

        public VideoViewHolder(View itemView, Context context) {
            super(itemView);
            this.context = context;

            thumbnail = itemView.findViewById(R.id.iv_video_thumb);
            titleText = itemView.findViewById(R.id.tv_video_title);
            timeText = itemView.findViewById(R.id.tv_video_time);
            ownerIcon = itemView.findViewById(R.id.iv_video_owner_icon);
            ownerNameText = itemView.findViewById(R.id.tv_video_owner_name);
            optionButton = itemView.findViewById(R.id.iv_video_option);
            durationText = itemView.findViewById(R.id.tv_video_duration);
            defaultVideoImage = itemView.findViewById(R.id.image_default_video);
        }
    }


    public interface OnItemClickListener{
        /**
         * Receives the tapped row's position and the record bound to it.
         */
        void onItemClick(int position, ShareFolderCenterBean.DataBeanX.DataBean videoInfo);
    }

    public void setOnItemClickListener(ShareFolderVideoAdapter.OnItemClickListener itemClickListener){
        this.itemClickListener = itemClickListener;
    }

    public interface OnOptionClickListener{
        void onOptionClick(int position, ShareFolderCenterBean.DataBeanX.DataBean videoInfo);
    }

    public void setOnOptionClickListener(ShareFolderVideoAdapter.OnOptionClickListener optionClickListener){
        this.optionClickListener = optionClickListener;
    }
}
