/*
 * Stand-in for the media engine's native SOCKS/TCP relay client (JNI). The business module starts
 * it on a free port when UDP is blocked. This stand-in relays nothing: it checks the config the
 * caller sends, remembers that a proxy runs on the listen port, and answers 0 (started) or -1.
 */
package vulture.module.call.sdk;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class ClientProxy {
    private static int listenPort = -1;

    public static synchronized int startProxy(String configJson) {
        if (listenPort != -1) {
            return -1;
        }
        try {
            JsonObject config = new JsonParser().parse(configJson).getAsJsonObject();
            int port = config.get("listenPort").getAsInt();
            if (port <= 0 || port > 65535) {
                return -1;
            }
            listenPort = port;
            return 0;
        } catch (RuntimeException e) {
            return -1;
        }
    }

    public static synchronized void stopProxy() {
        listenPort = -1;
    }
}
