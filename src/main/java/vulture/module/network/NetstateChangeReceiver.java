/*
 * Listens for connectivity broadcasts, turns each one into a NetworkState, logs it through two
 * loggers and hands it to the shared NetworkStateDispatcher, where NetworkModule registers itself.
 * Other intent actions are ignored.
 */
package vulture.module.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.log.L;
import android.net.ConnectivityManager;

import com.valvirex.shared.call.NetworkState;

import java.util.logging.Logger;

public class NetstateChangeReceiver extends BroadcastReceiver {
	
	private static final Logger LOGGER = Logger.getLogger(NetstateChangeReceiver.class.getName());
	private static final String TAG = "NetstateChangeReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
			NetworkState networkState;
			boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
			// When the broadcast reports no connectivity, the intent's other details are skipped
			// and a fixed disconnected state is used; a missing extra defaults to false, so such a
			// broadcast is read as connected.
			if (noConnectivity) {
				networkState = NetworkStateHelper.getDisconnectedState();
			} else {
				networkState = NetworkStateHelper.getNetworkState(context, intent);
			}

			LOGGER.info("NetstateChange " + networkState.toString());
			L.i(TAG, "NetstateChange:"+networkState.toString());
			NetworkStateDispatcher.getInstance().dispatch(networkState);
		}
	}
}
