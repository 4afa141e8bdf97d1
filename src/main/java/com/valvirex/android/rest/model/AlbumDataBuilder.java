package com.valvirex.android.rest.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the album, and its pictures, that an "album record added" notification announces.
 */
public class AlbumDataBuilder {

    public static Album buildAlbum(NotificationContent content) {
        Album album = new Album();
        album.setRecordid(content.getRecordid());
        album.setNemoid(content.getNemoid());
        album.setOperator(content.getUserId());
        album.setTimestamp(content.getTimestamp());
        album.setCount(content.getItems() == null ? 0 : content.getItems().size());
        album.setHasRead(false);
        return album;
    }

    public static List<AlbumItem> buildAlbumItems(Album album, NotificationContent content) {
        List<AlbumItem> items = new ArrayList<>();
        if (content.getItems() != null) {
            for (AlbumItem item : content.getItems()) {
                item.setRecordid(content.getRecordid());
                item.setAlbum(album);
                items.add(item);
            }
        }
        return items;
    }
}
