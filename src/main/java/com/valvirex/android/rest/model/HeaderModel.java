package com.valvirex.android.rest.model;

/**
 * One entry of the home page's header grid: its picture, its title, the name of the layout it
 * opens and the event it reports.
 */
public class HeaderModel {

    private int imageId;

    private final int nameId;

    private final String name;

    private final String eventId;

    public HeaderModel(int imageId, int nameId, String name, String eventId) {
        this.imageId = imageId;
        this.nameId = nameId;
        this.name = name;
        this.eventId = eventId;
    }

    /**
     * A header whose picture is chosen later, with setImageId.
     */
    public HeaderModel(int nameId, String name, String eventId) {
        this(0, nameId, name, eventId);
    }

    public int getImageId() {
        return imageId;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }

    public int getNameId() {
        return nameId;
    }

    public String getName() {
        return name;
    }

    public String getEventId() {
        return eventId;
    }
}
