package android.log;

/**
 * Log levels shared with the media SDK; getValue() is the number the SDK reads.
 */
public enum LogLevel {
    LogLevel_Verbose(0),
    LogLevel_Debug(1),
    LogLevel_Info(2),
    LogLevel_Warning(3),
    LogLevel_Error(4);

    private final int value;

    LogLevel(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
