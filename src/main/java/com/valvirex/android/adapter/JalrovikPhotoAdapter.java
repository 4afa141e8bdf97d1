/*
 * Binds a list of shared photo posts to a RecyclerView whose base adapter supplies the row layout
 * id, the holder factory and the per-item bind hook used here. Each row shows the poster's avatar
 * and name, a time line that doubles as the upload status, and up to four thumbnails sized into a
 * grid by how many pictures the post has. Album posts draw thumbnails from stored album items, and
 * upload posts draw them from file path strings. Taps on a thumbnail travel through
 * handleShareClick and dispatchShareClick to the ShareClickListener with the post wrapped in a
 * one-element list. A tap on a failed-upload status goes to the UploadRetryListener.
 */
package com.valvirex.android.adapter;

import android.app.Activity;
import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.utils.imagecache.ImageLoader;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.rest.model.AlbumItem;
import com.valvirex.android.rest.model.LoginResponse;
import com.valvirex.android.rest.model.ShareModel;
import com.valvirex.android.utils.DateUtils;
import com.valvirex.android.view.RoundedImageView;
import com.j256.ormlite.dao.ForeignCollection;
import com.jalrovik.common.recycle.BaseRecycleAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class JalrovikPhotoAdapter extends BaseRecycleAdapter {

    private List<ShareModel> shares;
    private Activity activity;
    private ImageLoader imageLoader;
    private api.service.IServiceAidl service;
    /**
     * Used only to decide whether a row's operator is the current user; rows bound before it is
     * set show operator names instead.
     */
    private LoginResponse loginResponse;
    private ShareClickListener shareClickListener;
    private UploadRetryListener uploadRetryListener;

    public void setShares(List<ShareModel> shares) {
        this.shares = shares;
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.list_photo_jalrovik_item;
    }

    @Override
    protected void bindItemView(RecyclerView.ViewHolder holder, Object data, int position) {
        // The item is cast to ShareModel and the holder to ShareViewHolder, so the data list must
        // hold only ShareModel entries.
        bindShareItem((ShareViewHolder)holder, (ShareModel)data, position);
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(View itemView) {
        return createShareViewHolder(itemView);
    }

    public JalrovikPhotoAdapter(Activity activity, List<ShareModel> data){
        super(activity,data);
        this.activity = activity;
        this.shares = data;
        this.imageLoader = ImageLoader.getInstance();
    }

    protected void bindShareItem(final ShareViewHolder holder, final ShareModel model, final int index) {
        Point point;
        // Type 0 loads the operator's own picture with a contact placeholder; any other type shows
        // a fixed circle icon.
        if(model.getType()==0) {
            imageLoader.loadImage(model.getOperatorPicture(), holder.userIcon, R.drawable.ic_contact_detail_user_capture);
        }else{
            imageLoader.loadResource(holder.userIcon,R.drawable.ic_nemo_circle_nemo);
        }
        // A match with the logged-in user's id shows the "me" string; otherwise a null or empty
        // operator name falls back to a fixed string resource.
        if(loginResponse != null && loginResponse.getUserProfile() != null && model.getOperatorId() == loginResponse.getUserProfile().getId())
        	holder.userName.setText(R.string.me);
        else {
        	String operatorName = model.getOperatorName();
        	if(operatorName != null && !operatorName.isEmpty()) {
        		holder.userName.setText(operatorName);
        	} else {
        		holder.userName.setText(R.string.exit_circle_user);
        	}
        }
        // Recycled holders may still carry the failed-upload icon, clickability or label from an
        // earlier row, so the time line is reset to a plain timestamp before the storage type
        // decides what it shows.
        holder.shareTime.setCompoundDrawables(null, null, null, null);
        holder.shareTime.setClickable(false);
        holder.shareTime.setText(DateUtils.lognToStringTime(model.getTimestamp()));
        holder.shareDesc.setVisibility(View.VISIBLE);

        switch (model.getSotrageType()){
            case ALBUM:
                final ForeignCollection<AlbumItem> items = model.getItems();
                Iterator<AlbumItem> iterator = items.iterator();
                final ViewGroup.LayoutParams layoutParams = holder.gridLayout.getLayoutParams();
                // The grid's own layout size is the full thumbnail size for one picture. With a
                // 600 by 600 grid and a spacing of 10 pixels, two pictures get 295 by 600 each,
                // and three or more get 295 by 295 each.
                point = new Point(layoutParams.width, layoutParams.height);
                final int size = items.size();
                if(size==2){
                	point.x = (point.x-activity.getResources().getDimensionPixelSize(R.dimen.circle_share_album_space))/2;
                }else if(size>2){
                	point.set((point.x-activity.getResources().getDimensionPixelSize(R.dimen.circle_share_album_space))/2,
                			(point.y-activity.getResources().getDimensionPixelSize(R.dimen.circle_share_album_space))/2);
                }
                // All four slots draw from one iterator, so each call takes the next item and
                // slots past the last item are hidden; a post with six items fills four slots
                // while the description still counts six.
                bindAlbumThumb(iterator, holder.imageFirst, android.R.color.transparent, point);
                bindAlbumThumb(iterator, holder.imageSecond, android.R.color.transparent, point);
                bindAlbumThumb(iterator, holder.imageThird, android.R.color.transparent, point);
                bindAlbumThumb(iterator, holder.imageFourth, android.R.color.transparent, point);
                holder.shareDesc.setText(activity.getString(R.string.shared_x_pic, size));
                break;
            case UPLOADFILE:
                final ArrayList<String> uploadFiles = model.getUploadFiles();
                if (uploadFiles != null) {
                    final int pics = uploadFiles.size();
                    final ViewGroup.LayoutParams layoutParams1 = holder.gridLayout.getLayoutParams();
                    point = new Point(layoutParams1.width, layoutParams1.height);
                    if (pics == 2) {
                        point.x = (point.x - activity.getResources().getDimensionPixelSize(R.dimen.circle_share_album_space)) / 2;
                    } else if (pics > 2) {
                        point.set((point.x - activity.getResources().getDimensionPixelSize(R.dimen.circle_share_album_space)) / 2,
                                (point.y - activity.getResources().getDimensionPixelSize(R.dimen.circle_share_album_space)) / 2);
                    }
                    Iterator<String> iterator1 = uploadFiles.iterator();
                    bindUploadThumb(iterator1, holder.imageFirst, android.R.color.transparent, point);
                    bindUploadThumb(iterator1, holder.imageSecond, android.R.color.transparent, point);
                    bindUploadThumb(iterator1, holder.imageThird, android.R.color.transparent, point);
                    bindUploadThumb(iterator1, holder.imageFourth, android.R.color.transparent, point);
                    holder.shareDesc.setText(activity.getString(R.string.shared_x_pic, uploadFiles.size()));
                } else {
                    holder.imageFirst.setVisibility(View.GONE);
                    holder.imageSecond.setVisibility(View.GONE);
                    holder.imageThird.setVisibility(View.GONE);
                    holder.imageFourth.setVisibility(View.GONE);
                    holder.shareDesc.setVisibility(View.INVISIBLE);
                }
                // State 0 replaces the timestamp with an uploading label. State 1 shows a failure
                // label with a warning icon and makes it clickable. State 2, or any other value,
                // keeps the timestamp set above.
                int state = model.getState();
				//state 0:uploading
				//state 1:failed
                holder.shareTime.setVisibility(View.VISIBLE);
                switch(state){
                    case 0:
                        holder.shareTime.setText(R.string.uploading);
                        holder.shareTime.setClickable(false);
                        break;
                    case 1:
                        holder.shareTime.setText(R.string.upload_failed);
                        holder.shareTime.setCompoundDrawablesWithIntrinsicBounds(R.drawable.net_warning_image, 0, 0, 0);
                        holder.shareTime.setClickable(true);
                        break;
                    case 2:
                        break;
                }
                break;
        }

        // Each slot reports its fixed slot number, 0 to 3, together with the post and the row's
        // adapter position; slots set to GONE cannot be tapped.
        holder.imageFirst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleShareClick(view,0, model,index);
            }
        });
        holder.imageSecond.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleShareClick(view,1, model,index);
            }
        });
        holder.imageThird.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleShareClick(view,2, model,index);
            }
        });
        holder.imageFourth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleShareClick(view,3, model,index);
            }
        });

        // Setting a click listener makes the view clickable again, so the comparison with the
        // failure string is what limits retries to rows currently showing that label.
        holder.shareTime.setOnClickListener(v -> {
            String text = holder.shareTime.getText().toString().trim();
            if (text.equals(activity.getString(R.string.upload_failed)) && uploadRetryListener != null)
                uploadRetryListener.retryUpload(model, index);
        });
    }

    protected ShareViewHolder createShareViewHolder(View view) {
        return new ShareViewHolder(view);
    }

    /**
     * Looks up the row's views once per holder, so binding a recycled row needs no further view
     * lookups.
     */
    class ShareViewHolder extends RecyclerView.ViewHolder {
        private RoundedImageView userIcon;
        private TextView userName;
        private TextView shareDesc;
        private TextView shareTime;
        private ImageView imageFirst;
        private ImageView imageSecond;
        private ImageView imageThird;
        private ImageView imageFourth;
        private GridLayout gridLayout;
        public ShareViewHolder(View itemView) {
            super(itemView);
            userIcon = (RoundedImageView) itemView.findViewById(R.id.round_user_icon);
            userName = (TextView) itemView.findViewById(R.id.tv_share_user);
            shareDesc = (TextView) itemView.findViewById(R.id.tv_share_desc);
            shareTime = (TextView) itemView.findViewById(R.id.tv_share_time);
            imageFirst = (ImageView) itemView.findViewById(R.id.iv_img_first);
            imageSecond = (ImageView) itemView.findViewById(R.id.iv_img_second);
            imageThird = (ImageView) itemView.findViewById(R.id.iv_img_third);
            imageFourth = (ImageView) itemView.findViewById(R.id.iv_img_fourth);
            gridLayout = (GridLayout)itemView.findViewById(R.id.glid_layout);
        }
    }

    /**
     * Each call consumes at most one element. Album items give their thumbnail, and plain strings
     * are used as the image path directly. Any other element hides the slot without loading
     * anything; a loaded slot is resized to the computed point and shown.
     */
    private void bindAlbumThumb(Iterator<?> iterator, ImageView view, int placeHolder, Point screenPoint) {
        if (iterator.hasNext()) {
            String thumb = null;
            final Object item = iterator.next();
            if(item instanceof AlbumItem)
            	thumb = ((AlbumItem)item).getThumbnail();
            else if(item instanceof String) {
            	thumb = (String)item;
            } else {
            	view.setVisibility(View.GONE);
            	return;
            }
        	imageLoader.loadImage(thumb, view, placeHolder);
            final ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.width = screenPoint.x;
            layoutParams.height = screenPoint.y;
            view.setLayoutParams(layoutParams);
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Works like bindAlbumThumb, except that the placeholder handed to the loader is always
     * R.color.transparent.
     */
    private void bindUploadThumb(Iterator<?> iterator, ImageView view, int placeHolder, Point screenPoint) {
        if (iterator.hasNext()) {
            String thumb = null;
            final Object item = iterator.next();
            if(item instanceof AlbumItem)
            	thumb = ((AlbumItem)item).getThumbnail();
            else if(item instanceof String) {
            	thumb = (String)item;
            } else {
            	view.setVisibility(View.GONE);
            	return;
            }
        	imageLoader.loadImage(thumb, view, R.color.transparent);
            final ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.width = screenPoint.x;
            layoutParams.height = screenPoint.y;
            view.setLayoutParams(layoutParams);
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    private void handleShareClick(View view, int index, ShareModel shareModel, int position) {
        dispatchShareClick(shareModel, index, position);
    }

    /**
     * A null post, or any storage type other than ALBUM and UPLOADFILE, produces no callback. The
     * listener receives type 1 for albums and 0 for uploads, with the post alone in a new list.
     */
    private void dispatchShareClick(ShareModel model, int selected, int position) {
        ShareModel.SotrageType type;
        if (null != model) {
            type = model.getSotrageType();
        } else {
            type = null;
        }

        if (type == ShareModel.SotrageType.ALBUM) {
            ArrayList<ShareModel> logotypeModels = new ArrayList<>();
            logotypeModels.add(model);
            notifyShareClick(selected, logotypeModels, 1, position);
        } else if (type == ShareModel.SotrageType.UPLOADFILE) {
            ArrayList<ShareModel> models = new ArrayList<>();
            models.add(model);
            notifyShareClick(selected, models, 0, position);
        }
    }

    /**
     * Clicks are dropped when no listener has been set.
     */
    private void notifyShareClick(int selected, ArrayList<ShareModel> models, int type, int position) {
        if (shareClickListener != null) {
            shareClickListener.onShareClick(selected, models, type, position);
        }
    }

    public void setLoginResponse(LoginResponse loginResponse) {
        this.loginResponse = loginResponse;
    }

    public void setService(api.service.IServiceAidl service) {
        this.service = service;
    }

    public void setShareClickListener(ShareClickListener shareClickListener) {
        this.shareClickListener = shareClickListener;
    }

    public void setUploadRetryListener(UploadRetryListener uploadRetryListener) {
        this.uploadRetryListener = uploadRetryListener;
    }
    /**
     * The first argument is the tapped slot number, 0 to 3, and the last is the row's adapter
     * position, as passed by notifyShareClick.
     */
    public interface ShareClickListener {
        void onShareClick(int position, ArrayList<ShareModel> models, int type, int shareposition);
    }

    /**
     * Called with the post and its adapter position when a row showing the failure label is
     * tapped.
     */
    public interface UploadRetryListener {
        void retryUpload(ShareModel shareModel, int position);
    }
}
