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
import com.valvirex.android.R;
import com.valvirex.android.activity.call.view.content.ShareContentView;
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
        rule.service.hangUp(screen);
    }

    private static <T extends View> T find(View root, Class<T> cls) {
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

        WebSocket farEnd = new OkHttpClient().newWebSocket(new Request.Builder()
                .url("https://127.0.0.1:" + rule.cloud.getPort() + "/sharing/whiteboard?board=10009&uid=10009@SOFT").build(),
                new WebSocketListener() {
                });
        farEnd.send("{\"type\":1,\"cid\":\"far-1\",\"seq\":0,\"p\":[{\"x\":100,\"y\":100,\"c\":\"#ff0000\",\"w\":8},{\"x\":600,\"y\":400,\"w\":0}]}");
        BoundService.until(() -> strokesDrawn() == 1);
        // in the line's colour and width
        Paint pen = shadowOf(drawn()).getDrawnPathPaint(0);
        assertEquals(Color.RED, pen.getColor());
        assertEquals(8f, pen.getStrokeWidth(), 0f);

        rule.service.aidl().setLocation("{\"type\":1,\"cid\":\"mine-1\",\"seq\":0,\"p\":[{\"x\":10,\"y\":10,\"c\":\"#ff0000\",\"w\":4},{\"x\":90,\"y\":90,\"w\":0}]}");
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
        WebSocket farEnd = new OkHttpClient().newWebSocket(new Request.Builder()
                .url("https://127.0.0.1:" + rule.cloud.getPort() + "/sharing/whiteboard?board=10009&uid=10009@SOFT").build(),
                new WebSocketListener() {
                    @Override
                    public void onMessage(WebSocket webSocket, String text) {
                        got.add(text);
                    }
                });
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

    /**
     * A finger on the view as drawn, at these fractions of its width and height: the window hands the touch to
     * whatever lies on top there.
     */
    static void tapWhereDrawn(JalrovikCallActivity screen, View view, float across, float down) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() * across;
        float y = at[1] + view.getHeight() * down;
        View window = screen.getWindow().getDecorView();
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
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
     * AI-seat answer sends one), its Mark opens the pens and Pen is picked, until annotation stops.
     */
    @Test
    public void annotationOfSharedPhotosStartsAndStops() throws Exception {
        rule.service.aidl().getEnterpriseAiConfig("");
        InCallControlsTest.sharePicture(screen, Color.GRAY);
        CallViewModel state = ViewModelProviders.of(screen).get(CallViewModel.class);
        BoundService.until(state::isShareImage);

        BoundService.tapCallMenuItem(screen, R.id.more_img, CallMoreDialog.class, R.string.button_open_annotation);
        // the pictures lie over the video pages: their mark toolbar is the one drawn
        MarkToolbar marks = find(find(screen.getWindow().getDecorView(), ShareContentView.class), MarkToolbar.class);
        assertNotNull(marks);
        // the cloud counts the app at the socket's handshake; the app is on the board once its socket has started
        BoundService.until(() -> rule.cloud.boardMembers("content-10009") == 1 && marks.getVisibility() == View.VISIBLE
                && ShareContentManager.getInstance().isAnnotationWsActive());
        View markSwitch = marks.findViewById(R.id.mark_switch_omv);
        assertTrue(shownClearOfTopBar(markSwitch));
        tapWhereDrawn(screen, markSwitch, .5f, .5f);
        MarkView pen = marks.findViewById(R.id.mark_brush_pen_omv);
        assertTrue(shownClearOfTopBar(pen));
        tapWhereDrawn(screen, pen, .5f, .5f);
        assertTrue(marks.isMarking() && pen.isChecked());

        screen.getCommandHandler().handleCommand(CallEventHandler.CODE_49, null);
        BoundService.until(() -> rule.cloud.boardMembers("content-10009") == 0 && marks.getVisibility() != View.VISIBLE);
        assertFalse(ShareContentManager.getInstance().isAnyoneOpenAnnotation());
    }

    /** With nothing shared there is nothing to annotate: the engine refuses, no board is opened and annotating is off again. */
    @Test
    public void annotationWithoutSharedContentIsRefused() throws Exception {
        screen.getCommandHandler().handleCommand(CallEventHandler.CODE_49, null);
        assertTrue(ShareContentManager.getInstance().isAnyoneOpenAnnotation());
        BoundService.until(() -> !ShareContentManager.getInstance().isAnyoneOpenAnnotation());
        assertEquals(0, rule.cloud.boardMembers("content-10009"));
    }
}
