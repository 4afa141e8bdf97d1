/*
 * Lists the user's stored videos. Each row shows the file name, a formatted timestamp, the
 * duration, a shared badge and a thumbnail loaded with Glide. The owner icon and owner name are
 * hidden on every row. The caller supplies the list through setVideos and registers listeners. Row
 * taps and option-icon taps each report the row position and its file.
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
import com.valvirex.android.rest.model.VodFile;
import com.valvirex.android.utils.DateUtils;
import com.valvirex.android.utils.Formatter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.jalrovik.net.manager.UrlManager;

import java.util.List;

public class MineVideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = MineVideoAdapter.class.getSimpleName();
    private Context context;
    private LayoutInflater inflater;
    /**
     * Stored by reference and read directly by binding and getItemCount. setVideos must give a
     * non-null list before the RecyclerView lays out, and the caller must notify the adapter after
     * changes.
     */
    private List<VodFile> videos;
    private ImageLoader imageLoader;
    private ItemClickListener itemClickListener;
    private OptionClickListener optionClickListener;

    public MineVideoAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        imageLoader = ImageLoader.getInstance();
    }

    public void setVideos(List<VodFile> videos) {
        this.videos = videos;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.list_video_item, parent, false);
        return new VideoViewHolder(itemView, context);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // Every holder created by onCreateViewHolder is a VideoViewHolder, so this check passes
        // for all rows.
        if (holder instanceof VideoViewHolder) {
            bindViewHolder((VideoViewHolder)holder, position);
        }
    }

    private void  bindViewHolder(VideoViewHolder holder, final int position) {
        final VodFile VodFile = videos.get(position);
        holder.ownerIconView.setVisibility(View.GONE);
        holder.ownerNameView.setVisibility(View.GONE);
        holder.titleView.setText(VodFile.getDisplayName());
        holder.timeView.setText(DateUtils.lognToStringTime(VodFile.getTimestamp()));
        holder.durationView.setText(Formatter.formatDuration(VodFile.getDuration()));
        holder.durationView.setVisibility(View.VISIBLE);
        // Only a successful load swaps in the loaded background, hides the placeholder and shows
        // the bitmap. If the load fails, the placeholder stays. Because each position has its own
        // view type, a late callback lands on a holder used only for this position.
        Glide.with(context).asBitmap()
                .load(VodFile.getThumbnailUrl()).into(new SimpleTarget<Bitmap>(){
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                holder.thumbView.setBackground(context.getDrawable(R.drawable.bg_folder_video_load_after_style));
                holder.defaultImageView.setVisibility(View.GONE);
                holder.thumbView.setImageBitmap(resource);
            }
        });

        // optionClickListener is called without a null check, so setOptionClickListener must run
        // before the user can tap the icon. The position and file are captured at bind time.
        holder.optionView.setOnClickListener(v -> {
                optionClickListener.onOptionClick(position, VodFile);
        });

        // Visibility is set in both branches, so each bind decides the badge from this file alone.
        if (VodFile.isShared()) {
            holder.shareView.setVisibility(View.VISIBLE);
        } else {
            holder.shareView.setVisibility(View.GONE);
        }



        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position, VodFile);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Needs a non-null list from setVideos.
        return videos.size();
    }

    private String buildThumbnailUrl(VodFile VodFile) {
        return UrlManager.getInstance().getThumbnailHttpUrl(VodFile.getThumbnail(),  VodFile.getFileId());
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOptionClickListener(OptionClickListener listener) {
        this.optionClickListener = listener;
    }

    public interface ItemClickListener {
        void onItemClick(int position, VodFile VodFile);
    }

    public interface OptionClickListener {
        void onOptionClick(int position, VodFile VodFile);
    }

    /**
     * Holds the nine child views of list_video_item, looked up once per inflated row.
     */
    class VideoViewHolder extends RecyclerView.ViewHolder {

        private ImageView thumbView;
        private TextView titleView;
        private TextView timeView;
        private ImageView ownerIconView;
        private TextView ownerNameView;
        private ImageView optionView;
        private TextView shareView;
        private TextView durationView;
        private ImageView defaultImageView;
        private Context context;

        public VideoViewHolder(View itemView, Context context) {
            super(itemView);
            this.context = context;
            thumbView = itemView.findViewById(R.id.iv_video_thumb);
            titleView = itemView.findViewById(R.id.tv_video_title);
            timeView = itemView.findViewById(R.id.tv_video_time);
            ownerIconView = itemView.findViewById(R.id.iv_video_owner_icon);
            ownerNameView = itemView.findViewById(R.id.tv_video_owner_name);
            optionView = itemView.findViewById(R.id.iv_video_option);
            shareView = itemView.findViewById(R.id.tv_share_center);
            durationView = itemView.findViewById(R.id.tv_video_duration);
            defaultImageView = itemView.findViewById(R.id.image_default_video);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position gives each row its own view type. A holder is then reused only
        // for the same position, and every position inflates its own row when first shown. For
        // example, 50 videos give 50 view types.
        return position;
    }
}
