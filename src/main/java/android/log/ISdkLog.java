package android.log;

/**
 * Receives the app's log lines meant for the media SDK's log.
 */
public interface ISdkLog {
    void log(LogLevel logLevel, String log);
}
