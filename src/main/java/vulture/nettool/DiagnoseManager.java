/*
 * Lazily creates a single process-wide manager through double-checked locking and forwards
 * listener, start and stop calls to it. Building the instance creates the native listener, which
 * registers itself with NNTJni, and the engine, and then calls engine.init once.
 */
package vulture.nettool;

import android.log.L;

public class DiagnoseManager {
    private static final String TAG = "DiagnoseManager";

    private static volatile DiagnoseManager instance = null;

    /**
     * Field initializers run before the constructor body, so the native callback is already
     * registered when engine.init runs.
     */
    private DiagnoseNativeListener nativeListener = new DiagnoseNativeListener();
    private DiagnoseEngine engine = new DiagnoseEngineImpl();

    private DiagnoseManager() {
        engine.init();
    }

    public static DiagnoseManager getInstance() {
        if (instance == null) {
            synchronized (DiagnoseManager.class) {
                if (instance == null) {
                    instance = new DiagnoseManager();
                }
            }
        }

        return instance;
    }

    public void setDiagnoseListener(DiagnoseNativeListener.DiagnoseListener listener) {
        L.i(TAG, "setDiagnoseListener, listener : " + listener);
        nativeListener.setListener(listener);
    }

    public void startDiagnose(DiagnoseParams params) {
        L.i(TAG, "startDiagnose, params : " + params);
        engine.start(params);
    }

    public void stopDiagnose() {
        L.i(TAG, "stopDiagnose");
        engine.stop();
    }

}
