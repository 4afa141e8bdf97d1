package com.valvirex.android.activity.folder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;
import android.widget.EditText;
import android.widget.TextView;

import com.jalrovik.player.JZVideoPlayerStandard;
import com.valvirex.android.R;
import com.valvirex.android.activity.business.recording.RecordPlayerActivity;
import com.valvirex.android.activity.MainActivity;
import com.valvirex.android.activity.login.ServiceRecorder;
import com.valvirex.android.adapter.MainFragmentAdapter;
import com.valvirex.android.intent.IntentActions;
import com.valvirex.android.preferences.UiConfigPreferences;
import com.valvirex.android.service.BoundService;
import com.valvirex.android.service.CloudRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The recordings of the user's cloud room, listed, renamed and deleted from the "my folder" screen. */
@RunWith(RobolectricTestRunner.class)
public class MyFolderVideoActivityTest {
    @Rule
    public final CloudRule rule = new CloudRule("13800000100", "Ann");

    private static TextView title(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_video_title);
    }

    private static String folderText(RecyclerView folders, int position, int view) {
        if (folders.getAdapter() == null || folders.getAdapter().getItemCount() <= position) {
            return "";
        }
        folders.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        folders.layout(0, 0, 1000, 4000);
        RecyclerView.ViewHolder holder = folders.findViewHolderForAdapterPosition(position);
        return holder == null ? "" : ((TextView) holder.itemView.findViewById(view)).getText().toString();
    }

    static String videoPath(ViewGroup player) {
        for (int i = 0; i < player.getChildCount(); i++) {
            if (player.getChildAt(i) instanceof VideoView) {
                return shadowOf((VideoView) player.getChildAt(i)).getVideoPath();
            }
        }
        return null;
    }

    private static void option(RecyclerView list, int position, int item) {
        title(list, position);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.iv_video_option).performClick();
        ShadowDialog.getLatestDialog().findViewById(item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void rename(MyFolderVideoActivity screen, RecyclerView list, String name) {
        option(list, 0, R.id.ll_video_rename);
        DialogFragment dialog = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("renamevodfile");
        ((EditText) dialog.getView().findViewById(R.id.dialog_input_iv)).setText(name);
        dialog.getView().findViewById(R.id.dialog_primary_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The files tab shows its folders to an enterprise's member: Ann's next login is in one. */
    private void inAnEnterprise(long ann) throws Exception {
        rule.cloud.addEnterprise("Acme Works", ann);
        rule.service.loginAgain("13800000100");
    }

    private static MainActivity filesTab() {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(2);
        return main;
    }

    /** The folder's screen the files tab starts when the folder at this position is tapped. */
    private static Intent openFolder(MainActivity main, int position) throws InterruptedException {
        RecyclerView folders = main.findViewById(R.id.recycle_folder);
        BoundService.until(() -> {
            if (folderText(folders, position, R.id.tv_folder_name).isEmpty()) {
                return false;
            }
            folders.findViewHolderForAdapterPosition(position).itemView.performClick();
            return shadowOf(main).peekNextStartedActivity() != null;
        });
        return shadowOf(main).getNextStartedActivity();
    }

    static MainActivity filesTabTapped() throws InterruptedException {
        return tabTapped(MainFragmentAdapter.TAB_CIRCLE);
    }

    /** The main screen as login starts it, this tab tapped where drawn (frames drawn while the pages scroll to it). */
    public static MainActivity tabTapped(int tab) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = BoundService.open(MainActivity.class,
                new Intent(IntentActions.Activity.MAIN_ACTIVITY).setClass(app, MainActivity.class));
        BoundService.tapWhereDrawn(((ViewGroup) main.findViewById(R.id.indicator)).getChildAt(tab));
        ViewPager pages = main.findViewById(R.id.pager);
        View window = main.getWindow().getDecorView();
        Canvas frame = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        BoundService.until(() -> {
            window.draw(frame);
            return pages.getScrollX() == pages.getWidth() * tab;
        });
        return main;
    }

    /** The folder tiles the files tab draws (some part of each on screen), each as its name and count read. */
    static List<String> tiles(MainActivity main) {
        List<String> tiles = new ArrayList<>();
        for (View tile : drawnTiles(main)) {
            tiles.add(((TextView) tile.findViewById(R.id.tv_folder_name)).getText() + ": "
                    + ((TextView) tile.findViewById(R.id.tv_folder_file_count)).getText());
        }
        return tiles;
    }

    private static List<View> drawnTiles(MainActivity main) {
        RecyclerView folders = main.findViewById(R.id.recycle_folder);
        List<View> tiles = new ArrayList<>();
        for (int i = 0; i < folders.getChildCount(); i++) {
            View tile = folders.getChildAt(i);
            if (tile.findViewById(R.id.tv_folder_name) != null && tile.isShown() && tile.getGlobalVisibleRect(new Rect())) {
                tiles.add(tile);
            }
        }
        return tiles;
    }

    /** The files tab's tile of this name tapped amid its part on screen: the intent of the folder's screen it starts. */
    static Intent tapTile(MainActivity main, String name, Class<?> screen) throws InterruptedException {
        View[] tile = new View[1];
        BoundService.until(() -> {
            for (View drawn : drawnTiles(main)) {
                if (name.contentEquals(((TextView) drawn.findViewById(R.id.tv_folder_name)).getText())) {
                    tile[0] = drawn;
                }
            }
            return tile[0] != null;
        });
        Rect shown = new Rect();
        tile[0].getGlobalVisibleRect(shown);
        int[] at = new int[2];
        tile[0].getLocationInWindow(at);
        BoundService.tapWhereDrawn(tile[0], .5f, (shown.centerY() - at[1]) / (float) tile[0].getHeight());
        return BoundService.started(screen);
    }

    @Test
    public void aRecordingSharedToTheEnterpriseIsListedInItsShareCenter() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long ann = rule.service.user.getUserProfile().getId();
        rule.cloud.addRecording(ann, "Weekly sync", 60000);
        inAnEnterprise(ann);
        MainActivity main = filesTab();
        RecyclerView folders = main.findViewById(R.id.recycle_folder);
        // my folder, then the enterprise's share center, still empty
        BoundService.until(() -> folderText(folders, 1, R.id.tv_folder_name).equals("Acme Works"));
        assertEquals("0" + app.getString(R.string.string_folder_count_tip), folderText(folders, 1, R.id.tv_folder_file_count));

        MyFolderVideoActivity mine = Robolectric.buildActivity(MyFolderVideoActivity.class, openFolder(main, 0)).setup().get();
        RecyclerView list = mine.findViewById(R.id.recycle_view);
        BoundService.until(() -> list.getAdapter().getItemCount() == 1);
        title(list, 0);
        option(list, 0, R.id.ll_share_company);
        BoundService.until(() -> ShadowToast.getLatestToast() != null
                && app.getString(R.string.errcode_success).equals(ServiceRecorder.toastText()));

        ShareCenterFolderActivity center = Robolectric.buildActivity(ShareCenterFolderActivity.class,
                openFolder(filesTab(), 1)).setup().get();
        RecyclerView shared = center.findViewById(R.id.recycle_view);
        BoundService.until(() -> shared.getAdapter().getItemCount() == 1);
        assertEquals("Weekly sync", title(shared, 0).getText().toString());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theGuideFolderListsTheGuidesTheCloudHolds() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long ann = rule.service.user.getUserProfile().getId();
        rule.cloud.addRecording(ann, "Weekly sync", 60000);
        inAnEnterprise(ann);
        // no device, no distribution: my folder (counted once the devices were read), the share center and the guides only
        MainActivity main = filesTabTapped();
        String items = app.getString(R.string.string_folder_count_tip);
        String mine = app.getString(R.string.cmr_enterprise_folder) + ": 1" + items;
        BoundService.until(() -> tiles(main).contains(mine));
        assertEquals(List.of(mine, "Acme Works: 0" + items, app.getString(R.string.string_operate_guide) + ": 0" + items), tiles(main));
        // no guide yet: the empty folder
        Intent intent = tapTile(main, app.getString(R.string.string_operate_guide), OperateGuideFolderActivity.class);
        OperateGuideFolderActivity empty = Robolectric.buildActivity(OperateGuideFolderActivity.class, intent).setup().get();
        // the empty view shows from the start; the cloud's empty answer hides the list's layout
        BoundService.until(() -> empty.findViewById(R.id.linear_content).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, empty.findViewById(R.id.empty_view).getVisibility());
        assertEquals(app.getString(R.string.string_folder_describe_guide),
                ((TextView) empty.findViewById(R.id.empty_list)).getText().toString());

        rule.cloud.addTrainingVideo("manual", "Start a meeting");
        OperateGuideFolderActivity guide = Robolectric.buildActivity(OperateGuideFolderActivity.class, intent).setup().get();
        RecyclerView list = guide.findViewById(R.id.recycle_guides);
        BoundService.until(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("Start a meeting", title(list, 0).getText().toString());
    }

    /** A guide folder with new content is marked with the tip of the user's language (English here). */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theNewContentTipOfTheGuideFolderIsTheEnglishOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        rule.cloud.addTrainingVideo("manual", "Start a meeting");
        inAnEnterprise(rule.service.user.getUserProfile().getId());
        MainActivity main = filesTabTapped();
        View[] tip = new View[1];
        BoundService.until(() -> {
            for (View tile : drawnTiles(main)) {
                if (app.getString(R.string.string_operate_guide).contentEquals(((TextView) tile.findViewById(R.id.tv_folder_name)).getText())) {
                    tip[0] = tile.findViewById(R.id.tv_file_tip);
                }
            }
            return tip[0] != null && tip[0].isShown();
        });
        Bitmap drawn = Bitmap.createBitmap(tip[0].getWidth(), tip[0].getHeight(), Bitmap.Config.ARGB_8888);
        tip[0].draw(new Canvas(drawn));
        Bitmap english = android.graphics.BitmapFactory.decodeResource(app.getResources(), R.drawable.image_tab_tip_en);
        assertEquals(Integer.toHexString(english.getPixel(0, 0)), Integer.toHexString(drawn.getPixel(0, 0)));
    }

    @Test
    public void theExtensionFolderListsTheDistributorsVideos() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long ann = rule.service.user.getUserProfile().getId();
        // the console makes Ann a distributor: the client settings her next login reads display the distributor entrance
        rule.cloud.addDistributor(ann);
        inAnEnterprise(ann);
        // those settings in before the tab is tapped (it reads them then)
        BoundService.until(() -> UiConfigPreferences.getInstance().getDistributorEntrance(ann) != null
                && UiConfigPreferences.getInstance().getDistributorEntrance(ann).isDisplay());
        // the files tab's extension folder; no videos yet: the empty folder
        Intent intent = tapTile(filesTabTapped(), app.getString(R.string.string_extention_video), ExpandFolderActivity.class);
        ExpandFolderActivity empty = Robolectric.buildActivity(ExpandFolderActivity.class, intent).setup().get();
        // the empty view shows from the start; the cloud's empty answer hides the list's layout
        BoundService.until(() -> empty.findViewById(R.id.refreshLayout).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, empty.findViewById(R.id.empty_view).getVisibility());
        assertEquals(app.getString(R.string.string_extention_video_destcirbe),
                ((TextView) empty.findViewById(R.id.empty_list)).getText().toString());

        rule.cloud.addTrainingVideo("distributor", "Selling the room kit");
        ExpandFolderActivity folder = Robolectric.buildActivity(ExpandFolderActivity.class, intent).setup().get();
        RecyclerView list = folder.findViewById(R.id.recycle_view);
        BoundService.until(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("Selling the room kit", title(list, 0).getText().toString());

        // opened again with a second video in: the kept one shows, a pull up before the cloud's answer loads no page,
        // and the answer replaces the list
        rule.cloud.addTrainingVideo("distributor", "Pricing");
        RecyclerView kept;
        synchronized (rule.cloud) { // the cloud answers once the pull is done
            ExpandFolderActivity again = Robolectric.buildActivity(ExpandFolderActivity.class, intent).setup().get();
            kept = again.findViewById(R.id.recycle_view);
            assertEquals(1, kept.getAdapter().getItemCount());
            BoundService.dragWhereDrawn(again.findViewById(R.id.refreshLayout), .5f, .5f, .75f, .25f);
        }
        BoundService.until(() -> kept.getAdapter().getItemCount() > 1);
        assertEquals(2, kept.getAdapter().getItemCount());
    }

    @Test
    public void aRecordingsShareLinkIsMadeForWeChat() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long ann = rule.service.user.getUserProfile().getId();
        rule.cloud.addRecording(ann, "Weekly sync", 60000);
        inAnEnterprise(ann);
        MyFolderVideoActivity mine = Robolectric.buildActivity(MyFolderVideoActivity.class, openFolder(filesTab(), 0)).setup().get();
        RecyclerView list = mine.findViewById(R.id.recycle_view);
        BoundService.until(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(View.GONE, ((View) title(list, 0).getParent()).findViewById(R.id.tv_share_center).getVisibility());

        // the cloud makes the recording's public link; the row is marked shared, and WeChat, not here, is asked for
        option(list, 0, R.id.ll_share_wechat);
        BoundService.until(() -> ShadowToast.getLatestToast() != null
                && app.getString(R.string.vod_share_no_weixin).equals(ServiceRecorder.toastText()));
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_share_center).getVisibility());
    }

    @Test
    public void recordingsAreListedRenamedAndDeleted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long ann = rule.service.user.getUserProfile().getId();
        long vodId = rule.cloud.addRecording(ann, "Weekly sync", 60000);
        rule.cloud.addRecording(ann, "Kickoff", 120000);
        inAnEnterprise(ann);

        // the files tab (MainActivity's third page): "my folder" counts the recordings and opens with the user's cloud room
        MainActivity main = filesTab();
        RecyclerView folders = main.findViewById(R.id.recycle_folder);
        // my folder with the room's two recordings
        BoundService.until(() -> folderText(folders, 0, R.id.tv_folder_file_count).equals("2" + app.getString(R.string.string_folder_count_tip)));
        Intent[] opened = new Intent[1];
        BoundService.until(() -> { // tapped again while the room is not yet known (what opened without it is left)
            folders.findViewHolderForAdapterPosition(0).itemView.performClick();
            opened[0] = shadowOf(main).getNextStartedActivity();
            return opened[0] != null && opened[0].getStringExtra("cloudMeetingId") != null;
        });
        Intent intent = opened[0];
        MyFolderVideoActivity screen = Robolectric.buildActivity(MyFolderVideoActivity.class, intent).setup().get();
        RecyclerView list = screen.findViewById(R.id.recycle_view);
        BoundService.until(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("Weekly sync", title(list, 0).getText().toString());

        // a recording tapped plays from the link the cloud gives for it
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        RecordPlayerActivity player = Robolectric.buildActivity(RecordPlayerActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        JZVideoPlayerStandard video = player.findViewById(R.id.vp_video);
        BoundService.until(() -> {
            video.playControls.performClick();
            return videoPath(video) != null;
        });
        assertEquals("https://127.0.0.1:" + rule.cloud.getPort() + "/vod/media/" + vodId + ".mp4", videoPath(video));

        rename(screen, list, "A name far longer than thirty characters");
        assertEquals(app.getString(R.string.limit_file_name_tip), ServiceRecorder.toastText());
        rename(screen, list, "Weekly review");
        BoundService.until(() -> app.getString(R.string.string_rename_success).equals(ServiceRecorder.toastText()));
        assertEquals("Weekly review", title(list, 0).getText().toString());

        option(list, 1, R.id.ll_video_delete);
        BoundService.until(() -> list.getAdapter().getItemCount() == 1);
        // what the cloud now holds, as the screen reads it when opened again
        MyFolderVideoActivity again = Robolectric.buildActivity(MyFolderVideoActivity.class, intent).setup().get();
        RecyclerView relisted = again.findViewById(R.id.recycle_view);
        BoundService.until(() -> relisted.getAdapter().getItemCount() == 1);
        assertEquals("Weekly review", title(relisted, 0).getText().toString());
    }
}
