package com.valvirex.shared.call;

/**
 * State of content shared into a call, with where to fetch it (key, resource id, url).
 */
public class ContentStateInfo {
    private ContentState state;
    private String key;
    private String resourceId;
    private String url;

    public ContentStateInfo(ContentState state, String key, String resourceId, String url) {
        this.state = state;
        this.key = key;
        this.resourceId = resourceId;
        this.url = url;
    }

    public ContentState getState() {
        return state;
    }

    public String getKey() {
        return key;
    }

    public String getResourceId() {
        return resourceId;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return "ContentStateInfo{state=" + state + ", key=" + key + ", resourceId=" + resourceId + ", url=" + url + '}';
    }
}
