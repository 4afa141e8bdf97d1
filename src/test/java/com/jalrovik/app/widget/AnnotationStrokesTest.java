package com.jalrovik.app.widget;

import static org.junit.Assert.assertEquals;

import android.graphics.Point;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Annotation strokes from the whiteboard socket are put together by seq and drawn on the palette. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class AnnotationStrokesTest {

    @Test
    public void strokePartsAreJoinedAndScaledAndPartsWithoutAHeadAreDropped() {
        List<StrokeLine> drawn = new ArrayList<>();
        PaletteView view = new PaletteView(RuntimeEnvironment.getApplication()) {
            @Override
            public void drawStroke(StrokeLine strokeLine) {
                drawn.add(strokeLine);
            }
        };
        view.layout(0, 0, 1000, 500);
        view.setLineWidthRate(2f);
        PalettePresenter presenter = new PalettePresenter(view);

        presenter.handleMessageStrings(Arrays.asList(
                "{\"type\":1,\"cid\":\"a\",\"seq\":5,\"p\":[{\"x\":0,\"y\":0,\"c\":\"#ff6666ff\",\"w\":3},{\"x\":100,\"y\":100,\"w\":3}]}",
                "{\"type\":1,\"cid\":\"b\",\"seq\":6,\"p\":[{\"x\":1,\"y\":1,\"w\":0}]}",
                "{\"type\":1,\"cid\":\"a\",\"seq\":5,\"p\":[{\"x\":200,\"y\":200,\"w\":-1}]}",
                "{\"type\":1,\"cid\":\"a\",\"seq\":5,\"p\":[{\"x\":300,\"y\":1000,\"w\":0}]}"));

        assertEquals(1, drawn.size());
        StrokeLine line = drawn.get(0);
        assertEquals("a", line.cid);
        assertEquals(6, line.width);
        assertEquals(0xffff6666, line.color);
        assertEquals(Arrays.asList(new Point(0, 0), new Point(100, 50), new Point(200, 100), new Point(300, 500)), line.points);
    }
}
