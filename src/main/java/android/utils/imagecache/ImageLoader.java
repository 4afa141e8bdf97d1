package android.utils.imagecache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.valvirex.android.activity.MobileApplication;

import java.security.MessageDigest;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

/**
 * Loads pictures (avatars, thumbnails, shared images) from urls or resources into views through Glide.
 */
public class ImageLoader {
    private static final ImageLoader INSTANCE = new ImageLoader();

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    public void loadImage(String url, ImageView view) {
        Glide.with(view).load(url).into(view);
    }

    public void loadImage(String url, ImageView view, int placeholder) {
        loadImage(url, view, placeholder, placeholder);
    }

    public void loadImage(String url, ImageView view, int placeholder, int error) {
        loadImage(url, view, RequestOptions.placeholderOf(placeholder).error(error));
    }

    public void loadImage(Context context, String url, ImageView view, int placeholder, int error) {
        Glide.with(context).load(url).apply(RequestOptions.placeholderOf(placeholder).error(error)).into(view);
    }

    public void loadImage(String url, ImageView view, RequestOptions options) {
        Glide.with(view).load(url).apply(options).into(view);
    }

    public void loadImage(String url, ImageView view, int placeholder, RequestListener<Bitmap> listener) {
        Glide.with(view).asBitmap().load(url).apply(RequestOptions.placeholderOf(placeholder)).listener(listener)
                .into(view);
    }

    public void loadCircleImage(Context context, String url, ImageView view, int placeholder, int error) {
        Glide.with(context).load(url)
                .apply(RequestOptions.circleCropTransform().placeholder(placeholder).error(error)).into(view);
    }

    /**
     * The picture blurred, with placeholder shown while it loads or when it fails.
     */
    public void loadBackgroundImage(String url, ImageView view, int placeholder, boolean blur) {
        RequestOptions options = RequestOptions.placeholderOf(placeholder).error(placeholder);
        loadImage(url, view, blur ? options.transform(getBackgroundTransformation()) : options);
    }

    public void loadResource(ImageView view, int resId) {
        Glide.with(view).load(resId).into(view);
    }

    /**
     * Downloads the picture as a bitmap and hands it to listener (Glide's target is not a view).
     */
    public void loadBitmap(String url, RequestListener<Bitmap> listener) {
        Glide.with(MobileApplication.getAppContext()).asBitmap().load(url).listener(listener).submit();
    }

    public void loadBitmap(String url, ImageView view, RequestOptions options, RequestListener<Bitmap> listener) {
        Glide.with(view).asBitmap().load(url).apply(options).listener(listener).into(view);
    }

    /**
     * The picture at url, fetched off the main thread.
     */
    public Observable<Bitmap> getBitmap(final String url) {
        return Observable.fromCallable(() -> {
            FutureTarget<Bitmap> target = Glide.with(MobileApplication.getAppContext()).asBitmap().load(url).submit();
            try {
                Bitmap bitmap = target.get();
                return bitmap.copy(bitmap.getConfig(), false);
            } finally {
                Glide.with(MobileApplication.getAppContext()).clear(target);
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Stops a pending load into view and clears it, for views that are reused.
     */
    public void cancel(ImageView view) {
        Glide.with(view).clear(view);
    }

    /**
     * A strong blur, for pictures shown behind a profile.
     */
    public Transformation<Bitmap> getBackgroundTransformation() {
        return new BlurTransformation();
    }

    private static final class BlurTransformation extends BitmapTransformation {
        private static final String ID = "android.utils.imagecache.ImageLoader.BlurTransformation";
        private static final int SCALE = 12;

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            int width = Math.max(1, toTransform.getWidth() / SCALE);
            int height = Math.max(1, toTransform.getHeight() / SCALE);
            Bitmap small = Bitmap.createScaledBitmap(toTransform, width, height, true);
            Bitmap result = pool.get(outWidth, outHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            canvas.drawBitmap(Bitmap.createScaledBitmap(small, outWidth, outHeight, true), 0, 0,
                    new Paint(Paint.FILTER_BITMAP_FLAG));
            return result;
        }

        @Override
        public void updateDiskCacheKey(MessageDigest messageDigest) {
            messageDigest.update(ID.getBytes());
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof BlurTransformation;
        }

        @Override
        public int hashCode() {
            return ID.hashCode();
        }
    }
}
