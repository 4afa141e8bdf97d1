package com.valvirex.android.activity.call.view.content;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The frame metadata as the processor keeps it with a frame: a frame without slices has an empty
 * list.
 */
public class InternalContentFrameMetadata {
    private final long seq;
    private final long originSeq;
    private final int rows;
    private final int cols;
    private final List<ContentFrameMetadata.Slice> slices;

    public InternalContentFrameMetadata(ContentFrameMetadata metadata) {
        seq = metadata.seq;
        originSeq = metadata.originSeq;
        rows = metadata.rows;
        cols = metadata.cols;
        slices = metadata.slices == null ? Collections.<ContentFrameMetadata.Slice>emptyList()
                : new ArrayList<>(metadata.slices);
    }

    public long getSeq() {
        return seq;
    }

    public long getOriginSeq() {
        return originSeq;
    }

    public int getRows() {
        return rows;
    }

    public int getCols() {
        return cols;
    }

    public List<ContentFrameMetadata.Slice> getSlices() {
        return slices;
    }
}
