/*
 * Lists guide videos in a RecyclerView, each row showing title, day and duration with the owner
 * and option views hidden. setVideos swaps the backing list, the adapter inflates one row layout,
 * and binding starts a Glide bitmap load of the preview image that replaces the row's placeholder
 * when it arrives. Taps go to an optional listener that is checked for null at tap time.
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
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.net.bean.GuideVideoBean;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.ArrayList;
import java.util.List;

public class ExtensionVideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final static String TAG = "ExtensionVideoAdapter";

    private Context context;
    private LayoutInflater inflater;
    private ImageLoader imageLoader;
    /**
     * Starts empty so getItemCount returns 0 before setVideos; a null passed to setVideos makes
     * getItemCount throw NullPointerException.
     */
    private List<GuideVideoBean.PageBean.DataBean> videos = new ArrayList<>();
    private OnVideoClickListener videoClickListener;

    public ExtensionVideoAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        imageLoader = ImageLoader.getInstance();
    }

    /**
     * Replaces the list by reference without notifying; the caller must call a notify method for
     * the RecyclerView to redraw.
     */
    public void setVideos(List<GuideVideoBean.PageBean.DataBean> videos) {
        this.videos = videos;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.list_video_item, parent, false);
        return new VideoViewHolder(view, context);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof VideoViewHolder) {
            bindViewHolder((VideoViewHolder) holder, position);
        }
    }

    private void bindViewHolder(final VideoViewHolder holder, final int position) {
        final GuideVideoBean.PageBean.DataBean video = videos.get(position);
        // Owner and option views are hidden on every bind, and duration is forced visible, so
        // every row shows the same layout whatever the holder showed before.
        holder.ownerIcon.setVisibility(View.GONE);
        holder.ownerName.setVisibility(View.GONE);
        holder.optionIcon.setVisibility(View.GONE);
        holder.title.setText(video.getDataName());
        holder.time.setText(video.getDay());
        holder.duration.setVisibility(View.VISIBLE);
        holder.duration.setText(video.getDuration());

        RequestManager glide = Glide.with(context);
        // Requests the preview as a Bitmap so it can be set on the ImageView through
        // setImageBitmap.
        RequestBuilder<Bitmap> fm = glide.asBitmap();
        fm.load(video.getPreviewUrl()).into(new SimpleTarget<Bitmap>() {
            // Only success is handled: until the bitmap arrives, and after a failed load, the
            // default image stays visible and the thumbnail keeps its old background.
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                holder.thumb.setBackground(context.getDrawable(R.drawable.bg_folder_video_load_after_style));
                holder.defaultImage.setVisibility(View.GONE);
                holder.thumb.setImageBitmap(resource);
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Read at tap time, so a listener set after binding is still used, and a null one
                // makes taps do nothing.
                if (videoClickListener != null) {
                    videoClickListener.onVideoClick(position, video);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    public void setVideoClickListener(OnVideoClickListener videoClickListener) {
        this.videoClickListener = videoClickListener;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position is its own view type, so the recycled-view pool keeps a separate bucket
        // per position and a row's view is reused only for that same position.
        return position;
    }

    class VideoViewHolder extends RecyclerView.ViewHolder {
        private ImageView thumb;
        private TextView title;
        private TextView time;
        private ImageView ownerIcon;
        private TextView ownerName;
        private ImageView optionIcon;
        private Context context;
        private TextView duration;
        private ImageView defaultImage;

        public VideoViewHolder(View itemView, Context context) {
            super(itemView);
            this.context = context;
            thumb = itemView.findViewById(R.id.iv_video_thumb);
            title = itemView.findViewById(R.id.tv_video_title);
            time = itemView.findViewById(R.id.tv_video_time);
            ownerIcon = itemView.findViewById(R.id.iv_video_owner_icon);
            ownerName = itemView.findViewById(R.id.tv_video_owner_name);
            optionIcon = itemView.findViewById(R.id.iv_video_option);
            duration = itemView.findViewById(R.id.tv_video_duration);
            defaultImage = itemView.findViewById(R.id.image_default_video);
        }
    }

    public interface OnVideoClickListener {
        void onVideoClick(int position, GuideVideoBean.PageBean.DataBean video);
    }
}
