package android.utils;

import ws.WebSocketOptions;

/**
 * The connection options every sharing (annotation) WebSocket of the app uses.
 */
public class WebSocketConfig {
    private static final WebSocketConfig INSTANCE = new WebSocketConfig();

    private final WebSocketOptions options = new WebSocketOptions();

    public static WebSocketConfig getInstance() {
        return INSTANCE;
    }

    public WebSocketOptions getOptions() {
        return options;
    }
}
