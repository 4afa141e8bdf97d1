package android.utils;

import ws.WebSocketOptions;

/**
 * The options every websocket connection of the app is opened with.
 */
public class WebSocketConfig {
    private static final WebSocketConfig INSTANCE = new WebSocketConfig();

    private final WebSocketOptions options = new WebSocketOptions();

    private WebSocketConfig() {
    }

    public static WebSocketConfig getInstance() {
        return INSTANCE;
    }

    public WebSocketOptions getOptions() {
        return options;
    }
}
