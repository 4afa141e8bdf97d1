package vulture.module.network;

import com.valvirex.shared.call.NetworkState;

/**
 * Told of every network change the NetworkStateDispatcher hands on.
 */
public interface NetworkStateListener {
    void onNetworkStateChanged(NetworkState networkState);
}
