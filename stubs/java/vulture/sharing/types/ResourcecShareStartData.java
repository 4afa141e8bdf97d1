/*
 * Stand-in for the whiteboard library's share notice from the call engine: "start" or "stop" and the
 * board's websocket url.
 */
package vulture.sharing.types;

public class ResourcecShareStartData {
    private String action;
    private String url;

    public String getAction() {
        return action;
    }

    public String getUrl() {
        return url;
    }
}
