/*
 * Tracks the device's network state and relays it to other modules through the ModuleContainer.
 * Construction registers with the dispatcher and a connectivity receiver. setContainer schedules a
 * one-off fallback fetch half a second later. Each change then flows through
 * onNetworkStateChanged, which stores and broadcasts it. setContainer must run before the first
 * change is delivered, because onNetworkStateChanged uses the container; destroy undoes both
 * registrations.
 */
package vulture.module.network;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.log.L;
import android.os.Handler;
import android.os.Message;

import com.valvirex.shared.call.NetworkState;

import vulture.module.base.Module;
import vulture.module.base.ModuleContainer;
import vulture.module.base.ModuleTag;

public class NetworkModule implements Module, NetworkStateListener {

	private Context context;

	private volatile NetworkState networkState = null;
	private Object stateLock = new Object();

	private ModuleContainer container;

	// Fetches the initial network state if no change has been reported yet
	private Runnable r = new Runnable() {
		@Override
		public void run() {
			// The unlocked check on the volatile field is repeated inside the lock, so the
			// fallback fetch runs only if no state has arrived in the 500 ms since setContainer.
			if (networkState != null) {
				return;
			}
			synchronized (stateLock) {
				if (networkState != null) {
					return;
				}

				NetworkState initialState = NetworkStateHelper.getNetworkState(context, null);
				NetworkModule.this.onNetworkStateChanged(initialState);
			}
		}
	};

	private NetstateChangeReceiver receiver = new NetstateChangeReceiver();

	public NetworkModule(Context context) {
		this.context = context;
		NetworkStateDispatcher.getInstance().register(NetworkModule.this);
		// Connectivity broadcasts reach only receivers registered at run time (Android 7 and later).
		context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Override
	public ModuleTag getModuleTag() {
		return ModuleTag.NETWORK_MODULE;
	}

	@Override
	public void destroy() {
		NetworkStateDispatcher.getInstance().unregister(NetworkModule.this);
		context.unregisterReceiver(receiver);
	}

	@Override
	public void setContainer(ModuleContainer container) {
		this.container = container;

		// new Handler() binds to the calling thread's Looper, so setContainer must be called on a
		// thread that has one; the fallback runnable then runs on that thread.
		new Handler().postDelayed(r, 500);
	}

	@Override
	public void onMessage(ModuleTag tag, Message msg) {

	}

	@Override
	public void onNetworkStateChanged(NetworkState networkState) {
		L.i(networkState.getType() + networkState.getIpAddr());

		// Message 2002 goes out only on entry into MOBILE: a previous state that is null or any
		// non-mobile type followed by MOBILE sends it, while MOBILE followed by MOBILE does not.
		if ((this.networkState == null || this.networkState.getType() != NetworkState.NetworkType.MOBILE) && networkState.getType() == NetworkState.NetworkType.MOBILE) {
			Message mobilemsg = Message.obtain();
			mobilemsg.obj = networkState;
			// switched to mobile network
			mobilemsg.what = 2002;
			container.sendMessage(ModuleTag.NETWORK_MODULE, ModuleTag.ACTIVITY_PROXY_MODULE, mobilemsg);
		}

		// The state is stored only after the check above, because that check compares against the
		// previous state; every change, mobile or not, is then broadcast from this module as
		// message 2000.
		setNetworkState(networkState);
		Message msg = Message.obtain();
		msg.obj = networkState;
		// network changed
		msg.what = 2000;
		container.broadcastMessage(ModuleTag.NETWORK_MODULE, msg);
	}

	public NetworkState getNetworkState() {
		return networkState;
	}

	public void setNetworkState(NetworkState networkState) {
		this.networkState = networkState;
	}
}
