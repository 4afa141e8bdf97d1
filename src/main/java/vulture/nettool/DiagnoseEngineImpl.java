package vulture.nettool;

import com.valvirex.json.JsonHelper;

/**
 * Runs the diagnosis in the native net_tool library through NNTJni; results come back through
 * NNTJni.sdk2java to the registered DiagnoseNativeListener.
 */
public class DiagnoseEngineImpl implements DiagnoseEngine {

    @Override
    public void init() {
        NNTJni.forwardToSdk("init", "");
    }

    @Override
    public void start(DiagnoseParams params) {
        NNTJni.forwardToSdk("start", JsonHelper.toJson(params));
    }

    @Override
    public void stop() {
        NNTJni.forwardToSdk("stop", "");
    }
}
