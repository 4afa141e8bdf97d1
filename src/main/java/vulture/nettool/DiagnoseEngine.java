package vulture.nettool;

/**
 * A network diagnosis engine: set up once, then started with the server to test against and
 * stopped.
 */
public interface DiagnoseEngine {
    void init();

    void start(DiagnoseParams params);

    void stop();
}
