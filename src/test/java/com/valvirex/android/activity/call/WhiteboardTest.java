package com.valvirex.android.activity.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalrovik.app.widget.MarkToolbar;
import com.jalrovik.app.widget.MarkView;
import com.jalrovik.app.widget.PaletteView;
import com.valvirex.android.R;
import com.valvirex.android.activity.call.view.content.ContentCell;
import com.valvirex.android.activity.call.view.content.ShareContentView;
import com.valvirex.android.activity.call.view.svc.SpeakerVideoGroup;
import com.valvirex.android.activity.call.viewmodel.CallViewModel;
import com.valvirex.android.activity.call.whiteboard.WhiteBoardCell;
import com.valvirex.android.fragment.CallMoreDialog;
import com.valvirex.android.fragment.CallShareDialog;
import com.valvirex.android.mvp.presenter.ShareContentManager;
import com.valvirex.android.service.BoundService;
import com.valvirex.android.service.CloudRule;

import android.arch.lifecycle.ViewModelProviders;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import vulture.sharing.message.LineMessage;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import vulture.module.call.sdk.CallSdkJni;

/** The whiteboard and the annotation of shared content in an answered call, on the cloud's board socket. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class WhiteboardTest {
    @Rule
    public final CloudRule rule = new CloudRule("13800000090", "Ida");
    private JalrovikCallActivity screen;

    @Before
    public void setUp() throws Exception {
        screen = rule.service.answeredCall("10009@SOFT", "Jon");
    }

    @After
    public void tearDown() throws Exception {
        if (!screen.isFinishing()) {
            rule.service.hangUp(screen);
        }
    }

    static <T extends View> T find(View root, Class<T> cls) {
        if (cls.isInstance(root)) {
            return cls.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** What the whiteboard cell draws, or null without a cell. */
    private Canvas drawn() {
        WhiteBoardCell cell = find(screen.getWindow().getDecorView(), WhiteBoardCell.class);
        if (cell == null) {
            return null;
        }
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        cell.draw(canvas);
        return canvas;
    }

    /** The strokes the whiteboard cell draws. */
    private int strokesDrawn() {
        Canvas canvas = drawn();
        return canvas == null ? -1 : shadowOf(canvas).getPathPaintHistoryCount();
    }

    /**
     * The share menu's whiteboard opens the call's board (the engine's whiteboard, the board host
     * from the server config): a far end's line shows on the cell in its colour and width, the app's line reaches the
     * board, a clear empties both; the toolbar's finish closes it after asking.
     */
    @Test
    public void whiteboardOpensAndItsLinesGoThroughTheBoard() throws Exception {
        BoundService.tapCallMenuItem(screen, R.id.share_text, CallShareDialog.class, R.string.button_text_whiteboard);
        BoundService.until(() -> rule.cloud.boardMembers("10009") == 1
                && screen.getString(R.string.call_share_finish_text).contentEquals(((TextView) screen.findViewById(R.id.share_text)).getText()));

        WebSocket farEnd = boardMember("whiteboard?board=10009&uid=10009@SOFT", new CopyOnWriteArrayList<>());
        farEnd.send("{\"type\":1,\"cid\":\"far-1\",\"seq\":0,\"p\":[{\"x\":100,\"y\":100,\"c\":\"#ff0000\",\"w\":8},{\"x\":600,\"y\":400,\"w\":0}]}");
        BoundService.until(() -> strokesDrawn() == 1);
        // in the line's colour and width
        Paint pen = shadowOf(drawn()).getDrawnPathPaint(0);
        assertEquals(Color.RED, pen.getColor());
        assertEquals(8f, pen.getStrokeWidth(), 0f);

        rule.service.aidl().sendWhiteBoardMessage("{\"type\":1,\"cid\":\"mine-1\",\"seq\":0,\"p\":[{\"x\":10,\"y\":10,\"c\":\"#ff0000\",\"w\":4},{\"x\":90,\"y\":90,\"w\":0}]}");
        BoundService.until(() -> rule.cloud.boardLines("10009").size() == 2);

        farEnd.send("{\"type\":2}");
        BoundService.until(() -> strokesDrawn() == 0 && rule.cloud.boardLines("10009").isEmpty());
        farEnd.close(1000, "");

        Thread.sleep(600);
        screen.findViewById(R.id.share_text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.dialog_primary_button).performClick();
        BoundService.until(() -> rule.cloud.boardMembers("10009") == 0
                && !ViewModelProviders.of(screen).get(CallViewModel.class).isContentSharing());
    }

    /**
     * A finger dragged across the open whiteboard draws its stroke there, and the board keeps it as a line on its
     * 0..1000 grid and passes it on to a second member.
     */
    @Test
    public void aStrokeDrawnOnTheWhiteboardReachesTheBoard() throws Exception {
        BoundService.tapCallMenuItem(screen, R.id.share_text, CallShareDialog.class, R.string.button_text_whiteboard);
        List<String> got = new CopyOnWriteArrayList<>();
        WebSocket farEnd = boardMember("whiteboard?board=10009&uid=10009@SOFT", got);
        BoundService.until(() -> rule.cloud.boardMembers("10009") == 2 && strokesDrawn() == 0);
        View board = find(screen.getWindow().getDecorView(), WhiteBoardCell.class);
        int[] at = new int[2];
        board.getLocationInWindow(at);
        View window = screen.getWindow().getDecorView();
        long down = SystemClock.uptimeMillis();
        // straight across (as a swipe of the pages would go), from 30% to 60% of the board's width
        for (int step = 0; step <= 3; step++) {
            int action = step == 0 ? MotionEvent.ACTION_DOWN : step == 3 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            window.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 20, action, at[0] + board.getWidth() * (3 + step) / 10f,
                    at[1] + board.getHeight() * .4f, 0));
        }
        BoundService.until(() -> strokesDrawn() == 1 && got.size() == 1);
        assertEquals(rule.cloud.boardLines("10009"), got);
        LineMessage line = new Gson().fromJson(got.get(0), LineMessage.class);
        assertEquals(300, line.getP().get(0).getX(), 2);
        assertEquals(600, line.getP().get(line.getP().size() - 1).getX(), 2);
        farEnd.close(1000, "");
    }

    /** The colour the view draws at that point. */
    private static int pixel(View view, int x, int y) {
        Bitmap drawn = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(drawn));
        return drawn.getPixel(x, y);
    }

    /** A member of a board on the cloud's socket (path after /sharing/), what the board sends it kept in heard. */
    private WebSocket boardMember(String board, List<String> heard) {
        return new OkHttpClient().newWebSocket(new Request.Builder()
                .url("https://127.0.0.1:" + rule.cloud.getPort() + "/sharing/" + board).build(),
                new WebSocketListener() {
                    @Override
                    public void onMessage(WebSocket webSocket, String text) {
                        heard.add(text);
                    }
                });
    }

    /** The view is drawn on screen, clear of the call screen's top bar. */
    private boolean shownClearOfTopBar(View view) {
        Rect bar = new Rect();
        Rect shown = new Rect();
        screen.findViewById(R.id.toolbar_top_layout).getGlobalVisibleRect(bar);
        return view.isShown() && view.getGlobalVisibleRect(shown) && !Rect.intersects(bar, shown);
    }

    /**
     * Shared photos are annotated (More): the mark toolbar shows, clear of the top bar, while the app is on the content's board
     * (on the provisioned server, also after a provision of features alone, as the main screen's
     * AI-seat answer sends one), its Mark opens the pens and Pen is picked, until annotation stops (More): then the pen is
     * off, a tap on the pictures shows or hides the bars and draws nothing into the frames, and Stop sharing and Hang up work.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void annotationOfSharedPhotosStartsAndStops() throws Exception {
        rule.service.aidl().getEnterpriseAiConfig("");
        MarkToolbar marks = annotateSharedPicture();
        View markSwitch = marks.findViewById(R.id.mark_switch_omv);
        assertTrue(shownClearOfTopBar(markSwitch));
        // the pictures' toolbar alone: the video pages' one beneath is not shown
        assertFalse(find(find(screen.getWindow().getDecorView(), SpeakerVideoGroup.class), MarkToolbar.class).isShown());
        BoundService.tapWhereDrawn(markSwitch);
        MarkView pen = marks.findViewById(R.id.mark_brush_pen_omv);
        assertTrue(shownClearOfTopBar(pen));
        BoundService.tapWhereDrawn(pen);
        assertTrue(marks.isMarking() && pen.isChecked());

        BoundService.tapCallMenuItem(screen, R.id.more_img, CallMoreDialog.class, R.string.button_close_annotation);
        BoundService.until(() -> rule.cloud.boardMembers("content-10009") == 0 && marks.getVisibility() != View.VISIBLE);
        assertFalse(ShareContentManager.getInstance().isAnyoneOpenAnnotation());
        // where the toolbar lay: the first tap brings back the bars the menu's pick hid
        TextView share = screen.findViewById(R.id.share_text);
        Bitmap sent = InCallControlsTest.sharedFrame("10009@SOFT");
        for (boolean shown : new boolean[] {true, false, true}) {
            BoundService.tapWhereDrawn(screen.findViewById(R.id.share_content_civ));
            BoundService.until(() -> share.isShown() == shown);
        }
        long frames = CallSdkJni.sharedContent("10009@SOFT").frames;
        BoundService.until(() -> CallSdkJni.sharedContent("10009@SOFT").frames > frames + 1);
        assertTrue(sent.sameAs(InCallControlsTest.sharedFrame("10009@SOFT")));
        Thread.sleep(600);
        BoundService.tapWhereDrawn(share);
        BoundService.until(() -> screen.getString(R.string.call_share_text).contentEquals(share.getText()));
        BoundService.tapWhereDrawn(screen.findViewById(R.id.endcall_btn_layout));
        BoundService.until(screen::isFinishing);
    }

    /**
     * A far end's content annotated from More: Mark tapped (the pen picked), a finger drag over the content draws the stroke
     * on the main cell and the sharing far end, on the content's board, gets it as a line; the board's receipt takes the
     * local stroke off (the content carries it).
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void penDragOverAFarEndsContentReachesTheBoardsOtherMember() throws Exception {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        rule.cloud.shareContent("res-1", jpeg.toByteArray());
        CallSdkJni.shareContent("10009@SOFT", "res-1");
        List<String> farEndGot = new CopyOnWriteArrayList<>();
        WebSocket farEnd = boardMember("annotation?board=content-10009&uid=10009@SOFT", farEndGot);
        BoundService.until(() -> rule.cloud.boardMembers("content-10009") == 1);

        BoundService.tapCallMenuItem(screen, R.id.more_img, CallMoreDialog.class, R.string.button_open_annotation);
        SpeakerVideoGroup group = find(screen.getWindow().getDecorView(), SpeakerVideoGroup.class);
        MarkToolbar marks = find(group, MarkToolbar.class);
        BoundService.until(() -> rule.cloud.boardMembers("content-10009") == 2 && find(group, ContentCell.class).isShown()
                && marks.isShown() && ShareContentManager.getInstance().isAnnotationWsActive());
        BoundService.tapWhereDrawn(marks.findViewById(R.id.mark_switch_omv));
        PaletteView layer = find(group, PaletteView.class);
        int[] at = new int[2];
        layer.getLocationInWindow(at);
        int y = layer.getHeight() * 2 / 5;
        View window = screen.getWindow().getDecorView();
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + 40, at[1] + y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, at[0] + 120, at[1] + y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, at[0] + 200, at[1] + y, 0));
        assertEquals(Color.parseColor("#2081bf"), pixel(layer, 120, y));

        BoundService.until(() -> farEndGot.stream().anyMatch(line -> line.contains("\"type\":1") && line.contains("#2081bfff"))
                && pixel(layer, 120, y) == Color.TRANSPARENT);
        farEnd.close(1000, "");
    }

    /** Share → Photos (a grey picture), More → Annotate: the pictures' mark toolbar, once the app is on the content's board. */
    private MarkToolbar annotateSharedPicture() throws Exception {
        InCallControlsTest.sharePicture(screen, Color.GRAY);
        BoundService.until(ViewModelProviders.of(screen).get(CallViewModel.class)::isShareImage);
        BoundService.tapCallMenuItem(screen, R.id.more_img, CallMoreDialog.class, R.string.button_open_annotation);
        // the pictures lie over the video pages: their mark toolbar is the one drawn
        MarkToolbar marks = find(find(screen.getWindow().getDecorView(), ShareContentView.class), MarkToolbar.class);
        assertNotNull(marks);
        // the cloud counts the app at the socket's handshake; the app is on the board once its socket has started
        BoundService.until(() -> rule.cloud.boardMembers("content-10009") == 1 && marks.getVisibility() == View.VISIBLE
                && ShareContentManager.getInstance().isAnnotationWsActive());
        return marks;
    }

    /** Hung up from the bar while annotating: the app leaves the content's board, and the next call starts with nobody annotating. */
    @Test
    public void hangingUpWhileAnnotatingLeavesTheBoard() throws Exception {
        annotateSharedPicture();
        // the bars went with the More menu: a tap on the pictures, over the video, brings them back
        BoundService.tapWhereDrawn(screen.findViewById(R.id.call_video_pager), .25f, .25f);
        BoundService.until(() -> screen.findViewById(R.id.endcall_btn_layout).isShown());
        BoundService.tapWhereDrawn(screen.findViewById(R.id.endcall_btn_layout));
        BoundService.until(() -> screen.isFinishing() && rule.cloud.boardMembers("content-10009") == 0);
        assertFalse(ShareContentManager.getInstance().isAnyoneOpenAnnotation());
    }

    /** With Pen picked a drag over the shared picture marks it, in the frames the far end gets (without the toolbar); the pens' Clear takes the mark away. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void penMarksTheSharedPictureAndClearTakesTheMarkAway() throws Exception {
        MarkToolbar marks = annotateSharedPicture();
        BoundService.tapWhereDrawn(marks.findViewById(R.id.mark_switch_omv));
        BoundService.tapWhereDrawn(marks.findViewById(R.id.mark_brush_pen_omv));
        View picture = screen.findViewById(R.id.share_content_civ);
        // above the toolbar, its pens open amid the picture
        BoundService.dragWhereDrawn(picture, .25f, .75f, .3f);
        BoundService.until(() -> InCallControlsTest.sharedPixel("10009@SOFT", .5f, .3f) == Color.parseColor("#2081bf"));
        // the toolbar, halfway down the picture on screen (Mark and Pen tapped there), is not in the frames: the picture's middle is its own
        Bitmap frame = InCallControlsTest.sharedFrame("10009@SOFT");
        for (int y = frame.getHeight() * 2 / 5; y < frame.getHeight() * 3 / 5; y++) {
            for (int x = 0; x < frame.getWidth(); x++) {
                assertEquals(Color.GRAY, frame.getPixel(x, y));
            }
        }

        BoundService.tapWhereDrawn(marks.findViewById(R.id.mark_clear_omv));
        BoundService.until(() -> InCallControlsTest.sharedPixel("10009@SOFT", .5f, .3f) == Color.GRAY);
    }

    /** A second member's line on the content's board is drawn on the shared picture, in the frames the far end gets, and acknowledged. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void boardLineOfASecondMemberIsDrawnOnTheSharedPicture() throws Exception {
        annotateSharedPicture();
        List<String> heard = new CopyOnWriteArrayList<>();
        WebSocket second = boardMember("annotation?board=content-10009&uid=10010@SOFT", heard);
        second.send("{\"type\":1,\"cid\":\"far-2\",\"seq\":0,\"p\":[{\"x\":0,\"y\":500,\"c\":\"#ff0000\",\"w\":8},{\"x\":1000,\"y\":500,\"w\":0}]}");
        // its receipts: the board's, then the sharing device's once the line is drawn
        BoundService.until(() -> InCallControlsTest.sharedPixel("10009@SOFT", .25f, .5f) == Color.RED
                && heard.stream().filter(text -> text.contains("\"type\":12") && text.contains("far-2")).count() == 2);
        second.close(1000, "");
    }

    /** With nothing shared there is nothing to annotate: the engine refuses, no board is opened and annotating is off again. */
    @Test
    public void annotationWithoutSharedContentIsRefused() throws Exception {
        screen.getCommandHandler().handleCommand(CallEventHandler.TOGGLE_ANNOTATION, null);
        assertTrue(ShareContentManager.getInstance().isAnyoneOpenAnnotation());
        BoundService.until(() -> !ShareContentManager.getInstance().isAnyoneOpenAnnotation());
        assertEquals(0, rule.cloud.boardMembers("content-10009"));
    }
}
