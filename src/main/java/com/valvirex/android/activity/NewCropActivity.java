/*
 * Loads the image named by the launching intent's URI, shrinks it to about screen size, turns it
 * upright from its EXIF orientation and shows it in a ClipImageLayout for cropping. onCreate hands
 * the URI and intent type to loadScaledBitmap, which reads the bounds, picks a sample size,
 * decodes and rotates. A null result finishes the activity with RESULT_CANCELED. The crop is taken
 * only from the menu item titled crop_and_save and is returned with RESULT_OK; the home button
 * cancels.
 */
package com.valvirex.android.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.valvirex.android.R;
import com.valvirex.android.view.ClipImageLayout;
import com.jalrovik.util.image.BitmapUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class NewCropActivity extends AppCompatActivity {
    /**
     * Intent type values. Camera URIs are used directly as file paths, and gallery URIs are
     * resolved through MediaStore. Any other type skips the EXIF rotation.
     */
    public static final String TYPE_CAMERA = "type_camera";
    public static final String TYPE_GALLERY = "type_gallery";

    private ClipImageLayout clipImageLayout;
    /**
     * Passed unchanged to setShowAsAction for the single menu item.
     */
    private static final int SHOW_AS_ACTION_FLAGS = 5;
    private static final int MIN_SAMPLE_SIZE = 1;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_image_new);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        configureHomeButton(true);
        clipImageLayout = (ClipImageLayout) findViewById(R.id.id_clipImageLayout);
        Bitmap zoomBitmap = null;

        try {
            // The screen's width and height are the target size, so sampling depends on the
            // current display orientation. An exception here or one swallowed inside
            // loadScaledBitmap both leave the bitmap null.
            zoomBitmap = loadScaledBitmap(getIntent().getData(),
                    getWindowManager().getDefaultDisplay().getWidth(),
                    getWindowManager().getDefaultDisplay().getHeight(),
                    getIntent().getType());
        } catch (Exception e) {
            zoomBitmap = null;
        }
        if (zoomBitmap == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        clipImageLayout.setZoomImageBitmap(zoomBitmap);
        // The second argument, 0.625, equals 200/320, the pair of numbers later passed to
        // BitmapUtil.scale in saveCroppedResult.
        clipImageLayout.setParamters(0, 0.625f);
    }

    /**
     * Returns null when decoding fails or when an exception is thrown before decoding. If only the
     * rotation throws, the unrotated decoded bitmap is returned.
     */
    private Bitmap loadScaledBitmap(Uri picUri, int width, int height, String type) {
        Bitmap bitmap = null;
        try {
            String filePath = null;

            if (TYPE_CAMERA.equals(type)) {
                filePath =  picUri.getPath();
            } else if (TYPE_GALLERY.equals(type)) {
                filePath = getImagePathFromUri(picUri);
            }
            // A type other than camera or gallery leaves filePath null, so orientation stays 0.
            int orientation = filePath == null ? 0 : readExifRotation(filePath);
            // The bounds pass and the real decode each open their own stream, because decoding
            // consumes it.
            BitmapFactory.Options o = readImageBounds(picUri);
            bitmap = decodeSampledBitmap(picUri, calculateInSampleSize(o.outWidth, o.outHeight, width, height));
            bitmap = rotateBitmap(bitmap, orientation);
        } catch (Exception e) {
            // error
        }
        return bitmap;
    }

    private BitmapFactory.Options readImageBounds(Uri picUri) throws FileNotFoundException, IOException {
        // read image size
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        InputStream inputStream = getContentResolver().openInputStream(picUri);
        BitmapFactory.decodeStream(inputStream, null, o);
        inputStream.close();
        return o;
    }

    /**
     * Stays 1 unless the image exceeds the target on some side. In that case the smaller rounded
     * ratio is used, with a floor of 2. Example: 4000x3000 against 1080x1920 gives round(3.70)=4
     * and round(1.56)=2, so 2. 1200x2000 gives 1 and 1, which becomes 2.
     */
    private int calculateInSampleSize(int width, int height, int requestedWidth, int requestedHeight) {
        int inSampleSize = MIN_SAMPLE_SIZE;

        if (height > requestedHeight || width > requestedWidth) {
            final int halfHeight = Math.round((float) height / requestedHeight);
            final int halfWidth = Math.round((float) width / requestedWidth);
            final int sampleSize = Math.min(halfHeight, halfWidth);
            inSampleSize = sampleSize == 1 ? 2 : sampleSize;
        }

        return inSampleSize;
    }

    private Bitmap decodeSampledBitmap(Uri picUri, int sampleSize) throws FileNotFoundException, IOException {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = false;
        o.inSampleSize = sampleSize;
        InputStream inputStream = getContentResolver().openInputStream(picUri);
        Bitmap scaledBitmap = BitmapFactory.decodeStream(inputStream, null, o);
        inputStream.close();

        return scaledBitmap;
    }

    /**
     * Rotates about the origin with filtering; for 90 or 270 degrees the new bitmap has width and
     * height swapped. An orientation of 0 returns the input as is.
     */
    private Bitmap rotateBitmap(Bitmap bitmap, int orientation) {
        if (orientation != 0) {
            Matrix matrix = new Matrix();
            matrix.setRotate(orientation);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                    matrix, true);
        }
        return bitmap;
    }


    /**
     * 检查当前照片旋转方向
     */
    public int readExifRotation(String filePath) {
        // Only the three plain rotation tags map to degrees. Normal, missing, mirrored or
        // transposed orientations and any IOException all give 0.
        int degree = 0;
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(filePath);
            int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (ori) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                default:
                    break;
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;

    }

    /**
     * 从Uri中提取文件路径
     *
     * @return 文件路径 或者null
     */
    public String getImagePathFromUri(Uri uri) {
        if (uri == null) {
            return null;
        }

        String url = uri.toString();
        if (url.startsWith("file://")) {
            int index = url.indexOf("file://");
            return url.substring(index + "file://".length(), url.length());
        }

        // Other URIs are queried for the MediaStore DATA column, and the first row's value is
        // returned. An empty cursor makes getString throw, which loadScaledBitmap catches.
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
        try {
            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(columnIndex);
        } finally {
            cursor.close();
        }
    }


    /**
     * Sets both the home button and its up indicator, and does nothing when no action bar exists.
     */
    protected void configureHomeButton(boolean isBack) {
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            getSupportActionBar().setHomeButtonEnabled(isBack);
            getSupportActionBar().setDisplayHomeAsUpEnabled(isBack);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item. The crop item is added without an id, so it is recognised
        // by its title.
        int id = item.getItemId();
        if (id == android.R.id.home) {
            setResult(RESULT_CANCELED);
            finish();
        } else {
            String title = getResources().getString(R.string.crop_and_save);
            if (title.equals(item.getTitle())) {
                saveCroppedResult();
            }
        }
        return true;
    }

    private void saveCroppedResult() {
        // Takes the layout's clip and passes it with 320 and 200 to BitmapUtil.scale. The scaled
        // bitmap is returned under the "data" extra.
        Bitmap bitmap = clipImageLayout.clip();
        Intent intent = new Intent();
        intent.putExtra("data", BitmapUtil.scale(bitmap, 320,200));
        this.setResult(RESULT_OK, intent);
        finish();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem actionItem = menu.add(R.string.crop_and_save);
        actionItem.setShowAsAction(SHOW_AS_ACTION_FLAGS);
        return super.onCreateOptionsMenu(menu);
    }

}
