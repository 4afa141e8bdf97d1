/*
 * Pages through full-screen images in a ViewPager. setImageParams turns a list of
 * ContentImageParams into ImageItems and sets the page count. instantiateItem then inflates a
 * page, caches its PhotoView and progress bar as tags, and loads the image. Images within a size
 * limit are loaded through ImageLoader, which hides the progress bar when the bitmap is ready.
 * Larger ones are decoded downsampled on the calling thread and shown at once. Items are filled
 * only for viewer type 0, so with type 1 the count stays 0 and no page is ever created.
 */
package com.valvirex.android.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import com.jalrovik.util.image.BitmapUtil;
import android.utils.imagecache.ImageLoader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.valvirex.android.R;
import com.valvirex.android.business.ImageParams;
import com.valvirex.android.business.po.ContentImageParams;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ContentImageViewerAdapter extends PagerAdapter {

    /**
     * Starts at 0 and changes only in setImageParams, together with items.
     */
    private int count;

    /**
     * Either 0 or 1, since the constructor rejects anything else. Only type 0 fills items.
     */
    private final int viewerType;

    private List<ImageItem> items;

    private final ImageLoader imageLoader;

    private final PhotoViewAttacher.OnViewTapListener tapListener;

    private final LayoutInflater inflater;

    public ContentImageViewerAdapter(Context context, int viewerType, PhotoViewAttacher.OnViewTapListener tapListener) {
        inflater = LayoutInflater.from(context);
        this.viewerType = viewerType;
        // Both accepted types use the same loader instance. Any other value throws
        // IllegalArgumentException.
        switch (viewerType) {
            case 0:
                imageLoader = ImageLoader.getInstance();
                break;
            case 1:
                imageLoader = ImageLoader.getInstance();
                break;
            default:
                throw new IllegalArgumentException("not http or local");
        }
        this.tapListener = tapListener;
    }

    // Stores the child view as the tag of the root view, keyed by its id.
    private static void cacheViewById(View view, int id) {
        view.setTag(id, view.findViewById(id));
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // The views are read back from tags set in inflateItemView, so no second findViewById is
        // needed.
        final View view = inflateItemView(container);
        final ProgressBar progressBar = (ProgressBar) view.getTag(R.id.progress);
        progressBar.setVisibility(View.VISIBLE);
        PhotoView imageView = (PhotoView) view.getTag(R.id.image_view);
        imageView.setOnViewTapListener(tapListener);
        final ImageItem item = items.get(position);
        // Items built by setImageParams have a null thumbnailUrl, so this preview load is skipped
        // for them.
        if (item.thumbnailUrl != null) {
            imageLoader.loadImage(item.thumbnailUrl, imageView);
        }
        // inJustDecodeBounds reads only the image's dimensions, without allocating pixels, to
        // choose the load path.
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(item.imagePath, bitmapOptions);
        // Images at most 4128 high and 2322 wide go through the loader. A larger image is decoded
        // by BitmapUtil with half its height and half its width, so 6000 by 4000 is requested at
        // 3000 by 2000. If the file cannot be read, the bounds are not positive and the loader
        // path is taken.
        if (bitmapOptions.outHeight <= 4128 && bitmapOptions.outWidth <= 2322) {
            imageLoader.loadImage(item.imagePath, imageView, R.color.transparent, new RequestListener<Bitmap>() {
                @Override
                public boolean onLoadFailed(
                        @Nullable GlideException glideException,
                        Object o,
                        Target<Bitmap> target,
                        boolean b) {
                    // Returning false leaves failure handling to the loader, and the progress bar
                    // stays visible.
                    return false;
                }

                @Override
                public boolean onResourceReady(Bitmap resource, Object model,
                        Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                    // Returning false still lets the bitmap be set on the target.
                    progressBar.setVisibility(View.INVISIBLE);
                    return false;
                }

            });
        } else {
            // This decode runs synchronously on the thread that calls instantiateItem.
            Bitmap bitmap = BitmapUtil
                    .decodeSampledBitmap(new File(item.imagePath), bitmapOptions.outHeight / 2, bitmapOptions.outWidth / 2);
            imageView.setImageBitmap(bitmap);
            progressBar.setVisibility(View.INVISIBLE);
        }
        // The page must be added here, because ViewPager only keeps the returned object.
        container.addView(view);
        return view;
    }

    private View inflateItemView(ViewGroup container) {
        View imageLayout = inflater.inflate(R.layout.item_image_viewer, container, false);
        cacheViewById(imageLayout, R.id.image_view);
        cacheViewById(imageLayout, R.id.progress);
        return imageLayout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The key object is the page view itself, so it can be removed directly.
        container.removeView((View) object);

    }

    @Override
    public void finishUpdate(ViewGroup container) {
        // Only defers to the base implementation.
        super.finishUpdate(container);
    }

    @Override
    public int getCount() {
        return count;
    }

    public void setImageParams(List<ContentImageParams> imageParams) {
        // Lists given to any viewer type other than 0 are ignored.
        if(viewerType == 0){
            List<ImageItem> items = new ArrayList<>(imageParams.size());
            for (int i = 0; i < imageParams.size(); i++) {
                ImageParams params = imageParams.get(i).getImageParams();
                // The position is 1-based and total is the list size, so the third of five images
                // gets position 3 and total 5. The thumbnail and caption are null.
                items.add(new ImageItem(null, params.path, i + 1,
                        imageParams.size(),
                        null));
            }
            this.items = items;
            this.count = imageParams.size();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view as its key, so an identity check is enough.
        return view == object;
    }

    /**
     * An immutable description of one page: its local image path, an optional thumbnail URL, its
     * 1-based place out of the total, and a caption.
     */
    static class ImageItem {

        final String thumbnailUrl;

        final String imagePath;

        final int position;

        final int total;

        final String caption;

        ImageItem(String thumbnailUrl, String imagePath, int position, int total, String caption) {
            this.thumbnailUrl = thumbnailUrl;
            this.imagePath = imagePath;
            this.position = position;
            this.total = total;
            this.caption = caption;

        }
    }
}
