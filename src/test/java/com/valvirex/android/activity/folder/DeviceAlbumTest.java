package com.valvirex.android.activity.folder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.activity.business.ImageViewerActivity;
import com.valvirex.android.activity.business.MultipleImageChooserActivity;
import com.valvirex.android.fragment.JalrovikPhotoFragment;
import com.valvirex.android.service.BoundService;
import com.valvirex.android.service.CloudRule;
import com.valvirex.stub.device.MediaStoreProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

/** The device album: the pictures a device of the user's circle took, listed in the device folder and paged in the viewer. */
@RunWith(RobolectricTestRunner.class)
public class DeviceAlbumTest {
    @Rule
    public final CloudRule rule = new CloudRule();
    private final Application app = RuntimeEnvironment.getApplication();

    /** The record of the picture in the album before the folder opened. */
    private String first;

    /** Ann, in the circle of Bob's device, opens the device folder's album page, as the files tab opens the folder. */
    private JalroVikFolderActivity openFolder(String number) throws Exception {
        long ann = rule.service.register(rule.cloud, "13800000176", "secret", "Ann").getUserProfile().getId();
        rule.cloud.addDevice(number, "Lobby box", rule.cloud.addUser("13800000177", "Bob"));
        rule.cloud.joinCircle(number, ann);
        first = rule.cloud.addDevicePhoto(number, picture(Color.GRAY));
        return DeviceFolderTest.openDeviceFolder(rule);
    }

    /** A picture as a device sends it. */
    static byte[] picture(int colour) {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap pixels = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        pixels.eraseColor(colour);
        pixels.compress(Bitmap.CompressFormat.PNG, 100, png);
        return png.toByteArray();
    }

    static JalrovikPhotoFragment album(JalroVikFolderActivity folder) {
        for (Fragment f : folder.getSupportFragmentManager().getFragments()) {
            if (f instanceof JalrovikPhotoFragment) {
                return (JalrovikPhotoFragment) f;
            }
        }
        throw new AssertionError("no album page");
    }

    private static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        return list.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void theAlbumListsThePicturesTheDeviceTook() throws Exception {
        RecyclerView list = album(openFolder("600176")).getView().findViewById(R.id.recycle_view);
        // the album read from the cloud when the devices were synced
        BoundService.until(() -> list.getAdapter().getItemCount() == 1);
        // a picture taken while the folder is open: the cloud tells the circle
        rule.cloud.addDevicePhoto("600176", picture(Color.GRAY));
        BoundService.until(() -> list.getAdapter().getItemCount() == 2);
        // the newest first: who took it (the device's manager; the screen's several reads of the album may land in any
        // order) and how many pictures
        BoundService.until(() -> "Bob".contentEquals(((TextView) row(list, 0).itemView.findViewById(R.id.tv_share_user)).getText()));
        View newest = row(list, 0).itemView;
        assertEquals(app.getString(R.string.shared_x_pic, 1), ((TextView) newest.findViewById(R.id.tv_share_desc)).getText().toString());
        // the earlier picture deleted on the device: the cloud tells the circle
        rule.cloud.deleteDevicePhoto("600176", first);
        BoundService.until(() -> list.getAdapter().getItemCount() == 1);
    }

    @Test
    public void aPictureOpensInTheViewerAndIsDeletedFromThere() throws Exception {
        JalroVikFolderActivity folder = openFolder("600178");
        RecyclerView list = album(folder).getView().findViewById(R.id.recycle_view);
        BoundService.until(() -> list.getAdapter().getItemCount() == 1);

        row(list, 0).itemView.findViewById(R.id.iv_img_first).performClick();
        Intent opened = shadowOf(folder).getNextStartedActivityForResult().intent;
        ImageViewerActivity viewer = Robolectric.buildActivity(ImageViewerActivity.class, opened).setup().get();
        ViewPager pages = viewer.findViewById(R.id.image_viewer);
        assertEquals(1, pages.getAdapter().getCount());
        assertEquals(0, pages.getCurrentItem());
        // the page that shows the picture fills the screen
        BoundService.until(() -> pages.getChildCount() == 1);
        assertEquals(pages.getHeight(), pages.getChildAt(0).findViewById(R.id.image_view).getHeight());
        assertTrue(pages.getHeight() > 0);

        viewer.findViewById(R.id.image_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete).performClick();
        assertTrue(viewer.isFinishing());
        shadowOf(folder).receiveResult(opened, shadowOf(viewer).getResultCode(), shadowOf(viewer).getResultIntent());
        BoundService.until(() -> list.getAdapter().getItemCount() == 0);
        assertEquals(0, rule.cloud.deviceAlbum("600178"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void picturesAddedFromTheGalleryAreListedAsTheUploadersAlbumRecord() throws Exception {
        JalroVikFolderActivity folder = openFolder("600180");
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        for (int i = 0; i < 2; i++) {
            File picture = new File(app.getCacheDir(), "IMG_" + i + ".png");
            Files.write(picture.toPath(), picture(i == 0 ? Color.RED : Color.BLUE));
            ContentValues row = new ContentValues();
            row.put(MediaStore.Images.Media.DATA, picture.getPath());
            app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        }
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ((TabLayout) folder.findViewById(R.id.expand_tab_layout)).getTabAt(1).select();
        JalrovikPhotoFragment photos = album(folder);
        RecyclerView list = photos.getView().findViewById(R.id.recycle_view);
        BoundService.until(() -> list.getAdapter().getItemCount() == 1);

        // add, then Gallery: the chooser's cells show the pictures, a ticked one dimmed; OK hands both back
        View add = photos.getView().findViewById(R.id.fab_photo);
        assertTrue(add.isShown());
        add.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_gallery).performClick();
        Intent picker = shadowOf(folder).getNextStartedActivityForResult().intent;
        MultipleImageChooserActivity chooser = BoundService.open(MultipleImageChooserActivity.class, picker);
        GridView cells = chooser.findViewById(R.id.image_chooser_grid);
        BoundService.until(() -> ((ImageView) cells.getChildAt(0)).getDrawable() instanceof BitmapDrawable);
        Bitmap shown = ((BitmapDrawable) ((ImageView) cells.getChildAt(0)).getDrawable()).getBitmap();
        assertEquals(Color.RED, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
        for (int i = 0; i < 2; i++) {
            cells.performItemClick(cells.getChildAt(i), i, cells.getItemIdAtPosition(i));
        }
        BoundService.until(() -> cells.getChildAt(0).getAlpha() < 1);
        chooser.findViewById(R.id.image_chooser_done).performClick();
        BoundService.onTop(folder);
        shadowOf(folder).receiveResult(picker, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());

        // the newest first: the cloud's record of the two pictures, by whom (Ann, "me" on her screen) and when
        BoundService.until(() -> {
            View newest = row(list, 0).itemView;
            return app.getString(R.string.me).contentEquals(((TextView) newest.findViewById(R.id.tv_share_user)).getText())
                    && app.getString(R.string.shared_x_pic, 2).contentEquals(((TextView) newest.findViewById(R.id.tv_share_desc)).getText())
                    && ((TextView) newest.findViewById(R.id.tv_share_time)).getText().toString().matches("\\d{4}/\\d{2}/\\d{2}");
        });
        // its two pictures side by side, each whole within the row as the screen lays it out
        list.requestLayout();
        BoundService.until(() -> {
            View newest = list.findViewHolderForAdapterPosition(0).itemView;
            ImageView one = newest.findViewById(R.id.iv_img_first), two = newest.findViewById(R.id.iv_img_second);
            int[] row = new int[2], first = new int[2], second = new int[2];
            newest.getLocationOnScreen(row);
            one.getLocationOnScreen(first);
            two.getLocationOnScreen(second);
            return two.getDrawable() instanceof BitmapDrawable && two.isShown() && first[1] == second[1] && row[0] <= first[0]
                    && first[0] + one.getWidth() < second[0] && second[0] + two.getWidth() <= row[0] + newest.getWidth();
        });
    }
}
