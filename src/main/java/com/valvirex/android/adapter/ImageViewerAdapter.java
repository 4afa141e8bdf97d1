/*
 * Pages full-screen photos in a ViewPager, built from a list of ShareModel entries that setShares
 * flattens into one ImageItem per picture. The constructor fixes the mode, local files or album
 * URLs, and rejects any other value; setShares reads the matching source for that mode and sets
 * the page count. instantiateItem inflates a page, loads an optional thumbnail then the full
 * image, and hides the spinner when the full image is ready. loadBitmap fetches the full image of
 * a page as an Observable.
 */
package com.valvirex.android.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.utils.imagecache.ImageLoader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.valvirex.android.R;
import com.valvirex.android.activity.business.ImageViewerActivity;
import com.valvirex.android.rest.model.AlbumItem;
import com.valvirex.android.rest.model.ShareModel;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.j256.ormlite.dao.ForeignCollection;
import com.jalrovik.net.manager.UrlManager;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Adapter for paging the picture lists
 */
public class ImageViewerAdapter extends PagerAdapter {

    private final LayoutInflater inflater;
    // 0: uploaded pictures, 1: album pictures
    private final int mode;
    private final ImageLoader imageLoader;
    private final PhotoViewAttacher.OnViewTapListener tapListener;
    private List<ImageItem> items;
    /**
     * Stays 0 until setShares runs, so the pager creates no pages and never reads the null item
     * list before then.
     */
    private int count;


    public ImageViewerAdapter(
            Context context,
            int mode,
            PhotoViewAttacher.OnViewTapListener tapListener) {
        inflater = LayoutInflater.from(context);
        this.mode = mode;

        final ImageLoader loader;
        // Both cases use the same loader; the switch only rejects modes other than TYPE_LOCAL and
        // TYPE_HTTP with IllegalArgumentException.
        switch (mode) {
            case ImageViewerActivity.TYPE_LOCAL:
                loader = ImageLoader.getInstance();
                break;
            case ImageViewerActivity.TYPE_HTTP:
                loader = ImageLoader.getInstance();
                break;
            default:
                throw new IllegalArgumentException("not http or local");
        }
        imageLoader = loader;
        this.tapListener = tapListener;
    }

    /**
     * Stores the child in the page's own tags under its resource id, so instantiateItem fetches it
     * with getTag instead of searching the view tree.
     */
    private static void tagViewById(View view, int id) {
        view.setTag(id, view.findViewById(id));
    }

    private static String getItemUrl(AlbumItem item) {
        return UrlManager.getInstance().getAlbumHttpUrl(item.getUrl());
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = inflateItem(container);
        // Available only because inflateItem tagged the progress and image views under their ids;
        // a new page shows the spinner until the full image is ready.
        final ProgressBar progressBar = (ProgressBar) view.getTag(R.id.progress);
        progressBar.setVisibility(View.VISIBLE);
        final PhotoView imageView = (PhotoView) view.getTag(R.id.image_view);

        imageView.setOnViewTapListener(tapListener);
        ImageItem item = items.get(position);
        // Only album items have a thumbnail; local items carry null and skip straight to the full
        // image.
        if (item.thumbUrl != null) {
            imageLoader.loadImage(item.thumbUrl, imageView);
        }
        imageLoader.loadImage(item.imageUrl, imageView, R.color.transparent, new RequestListener() {
            // Hides the spinner; returning false lets the loader still put the image into the
            // view.
            public boolean onResourceReady(
                    Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource,
                    boolean isFirstResource) {
                progressBar.setVisibility(View.INVISIBLE);
                return false;
            }

            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target,
                                        boolean isFirstResource) {
                // A failed load leaves the spinner visible, and returning false leaves failure
                // handling to the loader.
                return false;
            }

            @Override
            public boolean onResourceReady(Object resource, Object model, Target target,
                                           DataSource dataSource, boolean isFirstResource) {
                // The untyped callback is routed to the Bitmap version so the spinner is hidden in
                // one place.
                return onResourceReady((Bitmap) resource, model, target, dataSource, isFirstResource);
            }
        });
        // Now just add photoView to ViewPager and return it
        container.addView(view);

        // The page view itself is the key object, which is why isViewFromObject compares by
        // identity and destroyItem casts it back to a View.
        return view;
    }

    /**
     * Uses the same ImageItem list as the pages, so position must be below getCount.
     */
    public Observable<Bitmap> loadBitmap(int position) {
        ImageItem item = items.get(position);
        return imageLoader.getBitmap(item.imageUrl);
    }

    private View inflateItem(ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_image_viewer, parent, false);

        tagViewById(view, R.id.image_view);
        tagViewById(view, R.id.progress);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        super.finishUpdate(container);
    }

    @Override
    public int getCount() {
        return count;
    }

    /**
     * Example for local mode: two shares with 2 and 3 files give count 5 and items with
     * position/total 1/2, 2/2, 1/3, 2/3, 3/3. The list size passed in is only an initial capacity,
     * and no notify call is made, so the caller must refresh the pager.
     */
    public void setShares(List<ShareModel> shares) {
        if (mode == ImageViewerActivity.TYPE_LOCAL) {
            List<ImageItem> items = new ArrayList<>(shares.size());
            int count = 0;
            for (ShareModel shareModel : shares) {
                ArrayList<String> uploadFiles = shareModel.getUploadFiles();
                int size = uploadFiles.size();
                count += size;
                for (int i = 0; i < size; i++) {
                    // Local items use the upload file path as the image URL and have no thumbnail.
                    items.add(new ImageItem(null, uploadFiles.get(i), i + 1, size, null));
                }
            }
            this.items = items;
            this.count = count;
        } else if (mode == ImageViewerActivity.TYPE_HTTP) {
            List<ImageItem> imageItems = new ArrayList<>(shares.size());
            int count = 0;
            for (ShareModel shareModel : shares) {
                ForeignCollection<AlbumItem> foreignCollection = shareModel.getItems();
                int size = foreignCollection.size();
                count += size;
                // Positions are 1-based within each share, restarting at 1 for every ShareModel.
                int i = 1;
                for (AlbumItem albumItem : foreignCollection) {
                    // Album items keep the stored thumbnail and turn the item path into a full URL
                    // through UrlManager.
                    imageItems.add(new ImageItem(albumItem.getThumbnail(), getItemUrl(albumItem), i, size, null));
                    i++;
                }
            }
            this.items = imageItems;
            this.count = count;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    /**
     * Immutable page entry; position and total number the picture within its own share, not across
     * the whole pager.
     */
    static class ImageItem {
        final int position;
        final int total;
        final String thumbUrl;
        final String imageUrl;
        final String label;

        public ImageItem(String thumbUrl, String imageUrl, int position, int total, String label) {
            this.thumbUrl = thumbUrl;
            this.imageUrl = imageUrl;
            this.position = position;
            this.total = total;
            this.label = label;
        }
    }
}
