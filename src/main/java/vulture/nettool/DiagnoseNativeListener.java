/*
 * Receives named callbacks from NNTJni, parses the JSON content into DiagnoseResult or
 * DiagnoseException, and forwards the result to the current listener. onStat and unknown names are
 * dropped, and calls that arrive while no listener is set are ignored.
 */
package vulture.nettool;

import android.log.L;

import com.valvirex.json.JsonHelper;

public class DiagnoseNativeListener implements NNTJni.NNTJniCallback {

    public interface DiagnoseListener {
        void onResult(DiagnoseResult result);
        void onException(DiagnoseException exception);
        void onComplete();
    }

    private DiagnoseListener listener;

    public DiagnoseNativeListener() {
        // NNTJni keeps only a weak reference to one callback at a time, so this object must stay
        // strongly reachable, as DiagnoseManager's field keeps it, and a newer instance replaces
        // it.
        NNTJni.setCallback(this);
    }

    public void setListener(DiagnoseListener listener) {
        this.listener = listener;
    }

    @Override
    public String invoke(String name, String content) {
        L.i("NNTJniListener", "function : " + name + ", in : " + content);
        switch (name) {
            case "onResult":
                if (listener != null) {
                    listener.onResult(JsonHelper.fromJson(content, DiagnoseResult.class));
                }
                break;
            case "onException":
                if (listener != null) {
                    listener.onException(JsonHelper.fromJson(content, DiagnoseException.class));
                }
                break;
            case "onStat":
                break;
            case "onComplete":
                if (listener != null) {
                    listener.onComplete();
                }
                break;
            default:
                break;
        }

        // Returns null for every name, and sdk2java passes that back to the native side; the ""
        // there covers only a missing callback.
        return null;
    }
}
