package com.valvirex.android.activity.call.view.content;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Keeps the shared picture as a rows x cols matrix of decoded slices. Each frame puts the slices
 * it carries into the matrix; the picture is whole when no slice is missing.
 */
public class SliceBitmapMgr {
    private Bitmap[][] mMatrix;
    /**
     * Sequence of the last frame put into the matrix, -1 when none.
     */
    private long mSeq = -1;

    /**
     * A frame made on top of another sequence than the one held (a full frame has origin -1), or
     * with another grid, starts an empty matrix: the slices it does not carry stay missing until a
     * full frame comes. Returns false when a slice does not decode.
     */
    public boolean update(ContentFrame frame) {
        InternalContentFrameMetadata metadata = frame.getMetadata();
        if (mMatrix == null || metadata.getOriginSeq() != mSeq
                || mMatrix.length != metadata.getRows() || mMatrix[0].length != metadata.getCols()) {
            mMatrix = new Bitmap[metadata.getRows()][metadata.getCols()];
        }
        for (ContentFrameMetadata.Slice slice : metadata.getSlices()) {
            byte[] jpg = frame.getData().get(slice.getName());
            Bitmap bitmap = BitmapFactory.decodeByteArray(jpg, 0, jpg.length);
            if (bitmap == null) {
                mSeq = -1;
                return false;
            }
            mMatrix[slice.getRow()][slice.getCol()] = bitmap;
        }
        mSeq = metadata.getSeq();
        return true;
    }

    /**
     * True when every slice of the matrix is there.
     */
    public boolean checkValid() {
        if (mMatrix == null) {
            return false;
        }
        for (Bitmap[] row : mMatrix) {
            for (Bitmap slice : row) {
                if (slice == null) {
                    return false;
                }
            }
        }
        return true;
    }

    public Bitmap[][] getmMatrix() {
        return mMatrix;
    }
}
