/*
 * Lists guide videos. Each row has an embedded player, a title, a share icon and a divider. On
 * each bind the row's player is set up with the item's URL, duration and name. The preview image
 * is fetched with Glide until it has loaded once for that position, which is recorded in
 * loadedPreviews. Share taps report "normal" from the row icon and "fullScreen" from the player.
 * Row taps go to itemClickListener. currentData keeps the most recently bound item for the
 * adapter-level userShare.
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
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.jalrovik.player.JZVideoPlayerStandard;

import java.util.ArrayList;
import java.util.List;

public class OperateGuideVideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements JZVideoPlayerStandard.OnUserFullScreenListener{

    private static final String TAG = OperateGuideVideoAdapter.class.getSimpleName();
    private Context context;
    private LayoutInflater inflater;
    /**
     * Holds positions as decimal strings, such as "0" or "3", whose preview has loaded.
     * setLoadedPreviews can replace it or set it to null, and null makes binding skip the preview
     * fetch entirely.
     */
    private List<String> loadedPreviews = new ArrayList<>();
    /**
     * Starts empty. setDataList replaces it by reference and may set it to null, which
     * getItemCount treats as zero rows.
     */
    private List<GuideVideoBean.PageBean.DataBean> dataList = new ArrayList<>();
    private ImageLoader imageLoader;
    private ItemClickListener itemClickListener;
    private OptionClickListener optionClickListener;
    private int selectedPosition;
    /**
     * The item bound most recently, not the one that is visible or tapped. When several rows bind,
     * it is whichever bound last.
     */
    private GuideVideoBean.PageBean.DataBean currentData;

    public OperateGuideVideoAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        imageLoader = ImageLoader.getInstance();
    }

    public void setDataList(List<GuideVideoBean.PageBean.DataBean> dataList) {
        this.dataList = dataList;
    }

    public void setLoadedPreviews(List<String> loadedPreviews){
        this.loadedPreviews=loadedPreviews;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.list_meeting_guide_item, parent, false);
        return new VideoViewHolder(itemView, context);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof VideoViewHolder) {
            bindViewHolder((VideoViewHolder)holder, position);
        }
    }

    private void bindViewHolder(VideoViewHolder holder, final int position){
        currentData = dataList.get(position);
        holder.titleView.setText(currentData.getDataName());
        holder.player.playControls.setVisibility(View.VISIBLE);

        // A position is recorded only when Glide delivers the bitmap, so a pending or failed load
        // is requested again on the next bind. For example, binding position 2 fetches; once "2"
        // is added, later binds of 2 skip the fetch. The per-position holder keeps the image set
        // earlier.
        if(loadedPreviews!=null&&!loadedPreviews.contains(String.valueOf(position))){
            //缓存缩略图片
            Glide.with(context).asBitmap().load(currentData.getPreviewUrl()).into(new SimpleTarget<Bitmap>(){
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    loadedPreviews.add(String.valueOf(position));
                    holder.player.thumbImageView.setBackground(context.getDrawable(R.drawable.bg_folder_video_load_after_style));
                    holder.player.thumbPlaceholder.setVisibility(View.GONE);
                    holder.player.thumbImageView.setImageBitmap(resource);
                    holder.player.thumbOverlay.setVisibility(View.VISIBLE);
                }
            });
        }

        // Runs on every bind, so the player is prepared again for this item each time the row
        // binds.
        holder.player.setUp(currentData.getDataUrl(), currentData.getDuration(),1, false,true,currentData.getDataName());

        holder.shareView.setOnClickListener( v -> {
            if(optionClickListener!=null){
                // Reads the item at click time by position rather than using currentData, so it
                // reports this row even after other rows have bound.
                GuideVideoBean.PageBean.DataBean guideVideo = dataList.get(position);
                optionClickListener.onOptionClick(guideVideo,"normal");
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position, dataList.get(position));
                }
            }
        });

        // Each player gets its own listener that reports this row's item, instead of the adapter's
        // userShare, which reports currentData.
        holder.player.setOnUserFullScreenListener(new JZVideoPlayerStandard.OnUserFullScreenListener() {
            @Override
            public void userShare() {
                if(optionClickListener!=null){
                    optionClickListener.onOptionClick(dataList.get(position),"fullScreen");
                }
            }
        });

        // Only the last row hides its divider. For example, with 5 items, position 4 hides it and
        // positions 0 to 3 show it.
        if(dataList!=null&&dataList.size()>0&&position==dataList.size()-1){
            holder.dividerView.setVisibility(View.GONE);
        }else{
            holder.dividerView.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public int getItemCount() {
        return dataList!=null?dataList.size():0;
    }

    @Override
    public void userShare() {
        if(optionClickListener!=null){
            optionClickListener.onOptionClick(currentData,"fullScreen");
        }
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOptionClickListener(OptionClickListener listener) {
        this.optionClickListener = listener;
    }

    public interface ItemClickListener {
        void onItemClick(int position, GuideVideoBean.PageBean.DataBean guideVideo);
    }

    public interface OptionClickListener {
        void onOptionClick(GuideVideoBean.PageBean.DataBean guideVideo,String viewType);
    }

    /**
     * Holds the player, title, share icon and bottom divider of list_meeting_guide_item, looked up
     * once per inflated row.
     */
    class VideoViewHolder extends RecyclerView.ViewHolder {

        private JZVideoPlayerStandard player;
        private TextView titleView;
        private Context context;
        private ImageView shareView;
        private View dividerView;

        public VideoViewHolder(View itemView, Context context) {
            super(itemView);
            this.context = context;
            player = itemView.findViewById(R.id.jzv_video);
            titleView = itemView.findViewById(R.id.tv_video_title);
            shareView = itemView.findViewById(R.id.iv_video_share);
            dividerView=itemView.findViewById(R.id.divider_bottom);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position gives each row its own view type. A holder, along with its player
        // and preview image, is then reused only for the same position.
        return position;
    }
}
