package com.valvirex.android.activity.call.view.content;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Frame metadata as the content server writes it. The shared picture is cut into a grid of
 * rows x cols JPEG slices; a frame carries the slices that changed since origin_seq (the sequence
 * the client sent), or all of them when origin_seq is -1. Example:
 * {"seq":12,"origin_seq":11,"rows":2,"cols":3,"slices":[{"name":"0_1.jpg","row":0,"col":1}]}
 */
public class ContentFrameMetadata {
    long seq;
    @SerializedName("origin_seq")
    long originSeq;
    int rows;
    int cols;
    List<Slice> slices;

    @Override
    public String toString() {
        return "ContentFrameMetadata{seq=" + seq + ", originSeq=" + originSeq + ", rows=" + rows + ", cols=" + cols
                + ", slices=" + (slices == null ? 0 : slices.size()) + '}';
    }

    /**
     * One JPEG of the zip, by its entry name, and its place in the grid.
     */
    public static class Slice {
        private String name;
        private int row;
        private int col;

        public String getName() {
            return name;
        }

        public int getRow() {
            return row;
        }

        public int getCol() {
            return col;
        }
    }
}
