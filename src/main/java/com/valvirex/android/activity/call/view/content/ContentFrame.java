package com.valvirex.android.activity.call.view.content;

import java.util.HashMap;

/**
 * One download of the content server: the JPEG slices by zip entry name, and the frame metadata
 * read from metadata.txt.
 */
public class ContentFrame {
    private HashMap<String, byte[]> data;
    private InternalContentFrameMetadata metadata;

    public HashMap<String, byte[]> getData() {
        return data;
    }

    public void setData(HashMap<String, byte[]> data) {
        this.data = data;
    }

    public InternalContentFrameMetadata getMetadata() {
        return metadata;
    }

    public void setMetadata(InternalContentFrameMetadata metadata) {
        this.metadata = metadata;
    }

    /**
     * Valid when it has metadata with a grid, and every slice the metadata names lies in the grid
     * and is in the zip.
     */
    public boolean checkValid() {
        if (metadata == null || data == null || metadata.getRows() <= 0 || metadata.getCols() <= 0) {
            return false;
        }
        for (ContentFrameMetadata.Slice slice : metadata.getSlices()) {
            if (slice.getRow() < 0 || slice.getRow() >= metadata.getRows()
                    || slice.getCol() < 0 || slice.getCol() >= metadata.getCols()
                    || data.get(slice.getName()) == null) {
                return false;
            }
        }
        return true;
    }
}
