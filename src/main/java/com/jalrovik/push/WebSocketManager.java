/*
 * Keeps one OkHttp WebSocket to a push server open, retries it on failure and reconnects when
 * connectivity returns. start, changeUrl and setPushUri lead to connect, which builds or rebuilds
 * the client and opens a socket. The WebSocketListener callbacks then update the shared status and
 * webSocket fields and forward events to the Listener on the main thread. Messages in an
 * unrecognised category carry a two-byte header (category, subtype 0) both ways. Retries are
 * posted on the main-thread handler with delays indexed by retryCount, and stop() suppresses them
 * until start() runs again; release() is the last call.
 */
package com.jalrovik.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.log.L;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.jalrovik.util.XyTrustManager;

import java.net.Proxy;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import com.jalrovik.push.RecordingDns;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.ConnectionPool;
import okhttp3.ConnectionSpec;
import okhttp3.Dispatcher;
import okhttp3.Dns;
import okhttp3.OkHttpClient;
import okhttp3.internal.tls.OkHostnameVerifier;

import okio.ByteString;

/**
 * 推送基于WebSocket实现
 */

public class WebSocketManager implements IWebsocketManager {

	private static final String TAG = "WebSocketManager";

	/**
	 * These two categories travel without a header in both directions; any other category gets the
	 * two-byte prefix when sent and has it removed when received.
	 */
	private static final int CATEGORY_CONTROL = 1;
	private static final int CATEGORY_BINARY = 225;
	private static final byte SUBTYPE_DEFAULT = 0x00;

	private Lock lock;
	private OkHttpClient client;
	private WebSocket webSocket;
	/**
	 * Written only through setStatus; connect returns early while it is CONNECTED or CONNECTING,
	 * which keeps a second socket from opening during a handshake.
	 */
	private ConnectStatus status = ConnectStatus.DISCONNECTED;
	private boolean enableReconnect;
	private Listener listener;
	private Proxy proxy;
	private String url;
	private Request request;
	private Handler mainHandler;
	/**
	 * Indexes getRetryDelay, rises by one for each scheduled retry and is reset by
	 * cancelReconnect; tryReconnect also uses it to decide when to leave the TCP speed-up URI.
	 */
	private int retryCount;
	private Context context;
	private PooledByteFrame.PooledFrameFactory messageParser;
	private RecordingDns dns;
	private PushUri pushUri;
	/**
	 * 调用stop()后禁止重连
	 */
	private boolean canceledByUser;
	/**
	 * Registered in the constructor and removed in release. Wi-Fi state changes are only logged; a
	 * connectivity change reporting a connected network starts an immediate reconnect.
	 */
	private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			L.i(TAG, "onReceive, action : " + intent.getAction());
			if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
				int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
				L.i(TAG, "wifiState : " + wifiState);
			} else if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
				L.i(TAG, "networkInfo : " + networkInfo);
				if(networkInfo != null && networkInfo.isConnected()) { // 网络恢复连接时立即重连
					reconnect();
				}
			}
		}
	};
	/**
	 * The same instance is always posted and removed, so removeCallbacks in tryReconnect and
	 * cancelReconnect drops any pending retry.
	 */
	private Runnable reconnectRunnable = new Runnable() {
		@Override
		public void run() {
			connect();
		}
	};

	/**
	 * Registers the network receiver at once, so context must be non-null; no socket is opened
	 * until start() or changeUrl().
	 */
	private WebSocketManager(Builder builder) {
		url = builder.url;
		proxy = builder.proxy;
		context = builder.context;
		enableReconnect = builder.enableReconnect;
		lock = new ReentrantLock();
		messageParser = new PooledByteFrame.PooledFrameFactory();
		dns = new RecordingDns();
		mainHandler = new Handler(Looper.getMainLooper());

		IntentFilter filter = new IntentFilter();
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		context.registerReceiver(networkReceiver, filter);
	}

	@Override public WebSocket getWebSocket() {
		return webSocket;
	}

	@Override public ConnectStatus getStatus() {
		return status;
	}

	@Override public boolean isConnected() {
		return status == ConnectStatus.CONNECTED;
	}

	@Override public void sendBinary(int category, ByteString message) {
		boolean sendResult = false;
		// With no socket or a status other than CONNECTED the message is dropped; sendResult stays
		// false and is only logged.
		if (webSocket != null && isConnected()) {
			if (isKnownCategory(category)) {
				sendResult = webSocket.send(message);
			} else {
				// Example: category 7 with a 3-byte payload gives a 5-byte buffer [7, 0, b0, b1,
				// b2]. flip() sets position 0 and limit 5 so the whole frame is sent. The cast
				// keeps only the low 8 bits of the category.
				byte[] bytes = message.toByteArray();
				ByteBuffer buffer = ByteBuffer.allocate(2 + bytes.length);
				buffer.put((byte) category);
				buffer.put(SUBTYPE_DEFAULT);
				buffer.put(bytes);
				buffer.flip();
				sendResult = webSocket.send(ByteString.of(buffer));
			}

			// WebSocket.send returns false when OkHttp will not enqueue the message, which is
			// treated as a broken link.
			if(!sendResult) {
				tryReconnect();
			}
		}

		L.i(TAG, "sendMessage, category : " + category
				+ ", message.size : " + message.size()
				+ ", isSend : " + sendResult);
	}

	@Override public void start() {
		L.i(TAG, "start");
		// Cleared before connect so a failure during this connect may still schedule retries.
		canceledByUser = false;
		connect();
	}

	@Override public void stop() {
		L.i(TAG, "stop");
		// Set before disconnect so no failure callback raised while closing can schedule a retry.
		canceledByUser = true;
		disconnect();
	}

	@Override public void release() {
		L.i(TAG, "release");
		// The socket is not closed here. After client is nulled, a later connect would build a new
		// client, but the receiver stays unregistered.
		messageParser.clearPool();
		context.unregisterReceiver(networkReceiver);

		if (client != null) {
			client.dispatcher().executorService().shutdown();
			client = null;
		}
	}
	
	@Override public void setPushUri(PushUri pushUri) {
		L.i(TAG, "changeWsUrl, pushUri : " + pushUri);
		this.pushUri = pushUri;
		// The speed-up path is chosen only when both its URI and proxy are present. proxy is
		// assigned before changeUrl so the next connect builds the client with it.
		if(pushUri.getTcpSpeedUri() != null && pushUri.getTcpSpeedProxy() != null) {
			proxy = pushUri.getTcpSpeedProxy();
			changeUrl(pushUri.getTcpSpeedUri().toString());
		} else {
			proxy = pushUri.getDefaultProxy();
			changeUrl(pushUri.getDefaultUri().toString());
		}
	}

	@Override public void changeUrl(String url) {
		L.i(TAG, "changeWsUrl, url : " + url);
		this.url = url;
		// With an empty url the old request is kept, but connect then stops at its empty-url check
		// and reports DISCONNECTED.
		if (!TextUtils.isEmpty(this.url)) {
			request = new Request.Builder().url(this.url).build();
		}

		// close old conn
		if (status != ConnectStatus.DISCONNECTED) {
			// stop() sets canceledByUser and the start() that follows clears it, so the new URL
			// connects with retries enabled.
			stop();
		}

		// or open new conn
		start();
	}

	@Override
	public void reconnect() {
		// On the speed-up path the counter is kept, so repeated failures can still reach the
		// fallback threshold in tryReconnect.
		if(pushUri != null && pushUri.getTcpSpeedUri() == null && pushUri.getTcpSpeedProxy() == null) { // 非TcpSpeedUp重连retrycount重新计算
			retryCount = 0;
		}
		tryReconnect();
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}


	/**
	 * Checks network, then url, then status before touching the client. An existing client has its
	 * calls cancelled and is rebuilt with newBuilder, which shares its pool and dispatcher but
	 * takes the current proxy.
	 */
	private synchronized void connect() {
		L.i(TAG, "connect, status : " + status);
		if (!isNetworkConnected()) {
			setStatus(ConnectStatus.DISCONNECTED);
			return;
		}

		if (TextUtils.isEmpty(url)) {
			setStatus(ConnectStatus.DISCONNECTED);
			return;
		}

		if (status == ConnectStatus.CONNECTED || status == ConnectStatus.CONNECTING) {
			return;
		}

		if (client == null) {
			// At most one idle connection is kept for 30 minutes. Calls run on one named thread,
			// with at most two requests in total and one per host.
			ConnectionPool connectionPool = new ConnectionPool(1, 30, TimeUnit.MINUTES);
			ExecutorService executor = Executors.newSingleThreadExecutor(r -> new Thread(r, "ws connection"));
			Dispatcher dispatcher = new Dispatcher(executor);
			dispatcher.setIdleCallback(() -> L.i(TAG, "all ws gone"));
			dispatcher.setMaxRequests(2);
			dispatcher.setMaxRequestsPerHost(1);
			// The later .dns(dns) replaces Dns.SYSTEM, so lookups go through RecordingDns, which
			// onOpen reads. A 10-second ping keeps the link alive, and the 5-hour read timeout
			// lets an idle push link stay open.
			OkHttpClient.Builder builder = new OkHttpClient.Builder().retryOnConnectionFailure(true)
					.connectionPool(connectionPool).followSslRedirects(true)
					.connectionSpecs(Arrays.asList(ConnectionSpec.MODERN_TLS, ConnectionSpec.COMPATIBLE_TLS, ConnectionSpec.CLEARTEXT)).dns(Dns.SYSTEM)
					.dispatcher(dispatcher)
					.readTimeout(5, TimeUnit.HOURS)
					.pingInterval(10, TimeUnit.SECONDS).dns(dns)
					.connectTimeout(5, TimeUnit.SECONDS)
					.writeTimeout(5, TimeUnit.SECONDS)
					.proxy(proxy);

			// Every branch installs the whitelist socket factory; the two else branches also set
			// OkHttp's standard hostname verifier explicitly.
			if(XyTrustManager.getInstance().getVerifyHostname()) { // https/wss host names are verified whatever the setting
				builder.sslSocketFactory(XyTrustManager.getInstance().createWhiteListSocketFactory());
			} else {
                if (XyTrustManager.getInstance().getTrustWhiteList()) {
                    builder.hostnameVerifier(OkHostnameVerifier.INSTANCE);
                    builder.sslSocketFactory(XyTrustManager.getInstance().createWhiteListSocketFactory());
                } else {
                    builder.hostnameVerifier(OkHostnameVerifier.INSTANCE);
                    builder.sslSocketFactory(XyTrustManager.getInstance().createWhiteListSocketFactory());
                }
            }
			client = builder.build();
		} else {
			client.dispatcher().cancelAll();
			client = client.newBuilder().proxy(proxy).build();
		}

		// Built here when the url came from the Builder and changeUrl has not run yet.
		if (request == null) {
			request = new Request.Builder().url(url).build();
		}

		try {
			// The lock covers only the status change and socket creation. Any exception marks
			// DISCONNECTED and schedules a retry.
			lock.lockInterruptibly();
			setStatus(ConnectStatus.CONNECTING);
			L.i(TAG, "connect, url : " + request.url());
			// newWebSocket returns at once; the result arrives later in onOpen or onFailure on the
			// dispatcher thread.
			webSocket = client.newWebSocket(request, webSocketListener);
		} catch (Exception ex) {
			setStatus(ConnectStatus.DISCONNECTED);
			tryReconnect();
			L.i(TAG, "connect failure : " + ex.getMessage());
			ex.printStackTrace();
		} finally {
			lock.unlock();
		}
	}

	private synchronized void disconnect() {
		L.i(TAG, "disconnect, status : " + status);
		// Runs first so that a retry already posted cannot reopen the link after a stop, and so
		// that retryCount returns to 0.
		cancelReconnect();

		if (status == ConnectStatus.DISCONNECTED) {
			return;
		}

		if (client != null) {
			client.dispatcher().cancelAll();
		}

		if (webSocket != null) {
			// When close returns false, onClosed is called directly with the FAILURE code. That
			// still notifies the listener and clears the socket field.
			boolean isClosed = webSocket.close(
					CloseStatus.SUCCESS.getCode(),
					CloseStatus.SUCCESS.name());
			L.i(TAG, "isClosed : " + isClosed);
			if(!isClosed){
				webSocketListener.onClosed(webSocket,
					CloseStatus.FAILURE.getCode(),
					CloseStatus.FAILURE.name());
			}

		}

		setStatus(ConnectStatus.DISCONNECTED);
	}

	/**
	 * Removing the pending runnable first turns several triggers into a single retry with a fresh
	 * delay. Example delays: retryCount 0 waits 1 s, 5 waits 10 s, 6 or more wait 20 s.
	 */
	private void tryReconnect() {
		L.i(TAG, "tryReconnect, enableReconnect : " + enableReconnect + ", canceledByUser : " + canceledByUser);
		mainHandler.removeCallbacks(reconnectRunnable); // 不管是否重连，效果相当于重新开始重连计时
		// Returns when reconnect is disabled or the user has called stop().
		if(!enableReconnect | canceledByUser) {
			return;
		}

		// Without a network a retry is still scheduled; the receiver also reconnects as soon as
		// connectivity returns.
		if(!isNetworkConnected()) {
			setStatus(ConnectStatus.DISCONNECTED);
			mainHandler.postDelayed(reconnectRunnable, getRetryDelay(retryCount++) * 1000);
		} else if(retryCount >= 2
				&& pushUri != null
				&& pushUri.getTcpSpeedUri() != null // 正在使用TcpSpeedUp
				&& pushUri.getTcpSpeedUri().toString().equals(url)) { // 与当前选中的Url一致
			// After at least two retries on the speed-up URI, switches to the default URI and
			// proxy and reports code -2 to the listener.
			proxy = pushUri.getDefaultProxy();
			changeUrl(pushUri.getDefaultUri().toString());
			if(listener != null) {
				listener.onClosed(-2, "tcp speed up failed");
			}
		} else {
			mainHandler.postDelayed(reconnectRunnable, getRetryDelay(retryCount++) * 1000);
		}
	}

	private void cancelReconnect() {
		L.i(TAG, "cancelReconnect");
		mainHandler.removeCallbacks(reconnectRunnable);
		retryCount = 0;
	}

	/**
	 * False when there is no context or no active network.
	 */
	private boolean isNetworkConnected() {
		if (context != null) {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo ni = cm.getActiveNetworkInfo();
			if (ni != null) {
				L.i(TAG, "isNetworkConnected : " + ni.isConnected());
				return ni.isConnected();
			}
		}
		return false;
	}


	private synchronized void setStatus(ConnectStatus status) {
		L.i(TAG, "setStatus, status : " + status);
		this.status = status;
	}

	/**
	 * Delays are in seconds; callers multiply by 1000 for postDelayed.
	 */
	private long getRetryDelay(int retryCount) {
		L.i(TAG, "getRetryDelay, retryCount : " + retryCount);

		switch (retryCount) {
			case 0: return 1;
			case 1: return 2;
			case 2: return 3;
			case 3: return 4;
			case 4: return 5;
			case 5: return 10;
			default: return 20;
		}
	}
	private boolean isKnownCategory(int category) {
		return category == CATEGORY_CONTROL || category == CATEGORY_BINARY;
	}



	/**
	 * OkHttp calls these off the main thread. Every Listener call is posted to the main looper
	 * unless it already runs there.
	 */
	private WebSocketListener webSocketListener = new WebSocketListener() {
		@Override
		public void onOpen(WebSocket webSocket, Response response) {
			super.onOpen(webSocket, response);
			L.i(TAG, "onOpen, response : " + response.message());
			// Stored so the close and failure callbacks can tell this socket from older ones.
			WebSocketManager.this.webSocket = webSocket;
			setStatus(ConnectStatus.CONNECTED);
			cancelReconnect();
			if (null != listener) {
				if(Looper.myLooper() != Looper.getMainLooper()) {
					mainHandler.post(new Runnable() {
						@Override public void run() {
							// Reports the address RecordingDns resolved last.
							listener.onConnected(dns.getLastAddress().getHostAddress()); //实际节点IP
						}
					});
				} else {
					listener.onConnected(dns.getLastAddress().getHostAddress()); //实际节点IP
				}
			}
		}

		@Override public void onMessage(WebSocket webSocket, ByteString bytes) { // byte array message
			super.onMessage(webSocket, bytes);
			L.i(TAG, "onMessage, bytes.size : " + bytes.size());

			// Read as unsigned: a first byte of 0xE1 gives 225, a known category, and the whole
			// frame is passed on with that byte. For other categories only subtype 0 is accepted
			// and the payload after two bytes is delivered; other subtypes are dropped.
			final int category = bytes.getByte(0) & 0xFF;
			if (isKnownCategory(category)) {
				dispatchMessage(category, bytes);
			} else {
				byte subType = bytes.getByte(1);
				if (subType == SUBTYPE_DEFAULT) {
					final ByteString message = bytes.substring(2);
					dispatchMessage(category, message);
				}
			}
		}

		// The pooled frame is obtained and delivered on the main thread in both branches.
		private void dispatchMessage(final int category, final ByteString message) {
			if (null != listener) {
				if(Looper.myLooper() != Looper.getMainLooper()) {
					mainHandler.post(new Runnable() {
						@Override public void run() {
							listener.onMessage2(messageParser.obtain(category, message));
						}
					});
				} else {
					listener.onMessage2(messageParser.obtain(category, message));
				}
			}
		}

		// Server-initiated close. The close is echoed for every socket, but only the current one
		// is reported and cleared. No retry follows.
		@Override public void onClosing(WebSocket webSocket, final int code, final String reason) {
			super.onClosing(webSocket, code, reason);
			L.i(TAG, "onClosing, code : " + code + "， reason : " + reason);
			webSocket.close(code, reason);
			if (webSocket != WebSocketManager.this.webSocket) {
				return;
			}
			if (null != listener) {
				if(Looper.myLooper() != Looper.getMainLooper()) {
					mainHandler.post(new Runnable() {
						@Override public void run() {
							listener.onClosed(code, reason);
						}
					});
				} else {
					listener.onClosed(code, reason);
				}
			}

			WebSocketManager.this.webSocket = null;
			setStatus(ConnectStatus.DISCONNECTED);
			// 不做任何重连
		}

		@Override public void onClosed(final WebSocket webSocket, final int code, final String reason) {
			super.onClosed(webSocket, code, reason);
			L.i(TAG, "onClosed, code : " + code + "， reason : " + reason);
			if (webSocket != WebSocketManager.this.webSocket) {
				return; // a close the server started: onClosing has reported it
			}
			if (null != listener) {
				if(Looper.myLooper() != Looper.getMainLooper()) {
					mainHandler.post(new Runnable() {
						@Override public void run() {
							listener.onClosed(code, reason);
						}
					});
				} else {
					listener.onClosed(code, reason);
				}
			}
			WebSocketManager.this.webSocket = null;
			// 直接stop()方法会走到这里
			setStatus(ConnectStatus.DISCONNECTED);
			// 不做任何重连
		}

		@Override public void onFailure(final WebSocket webSocket, final Throwable t, @Nullable Response response) {
			super.onFailure(webSocket, t, response);
			// Compared under the manager's monitor, as connect and disconnect hold it, so a socket
			// already replaced is only cancelled. This is the only callback that schedules a
			// reconnect, and it reports code -1.
			synchronized (WebSocketManager.this) {
				if (webSocket != WebSocketManager.this.webSocket) {
					webSocket.cancel();
					return;
				}
			}
			if (null != listener) {
				if(Looper.myLooper() != Looper.getMainLooper()) {
					mainHandler.post(new Runnable() {
						@Override public void run() {
							listener.onClosed(-1, t.getMessage());
						}
					});
				} else {
					listener.onClosed(-1, t.getMessage());
				}
			}
			webSocket.cancel();
			WebSocketManager.this.webSocket = null;
			setStatus(ConnectStatus.DISCONNECTED);
			tryReconnect();
		}

	};

	/**
	 * Reconnect is on by default; url and proxy are optional and may also be set later through
	 * changeUrl or setPushUri.
	 */
	public static final class Builder {
		private String url;
		private Proxy proxy;
		private boolean enableReconnect = true;
		private Context context;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setUrl(String url) {
			this.url = url;
			return this;
		}

		public Builder setProxy(Proxy proxy) {
			this.proxy = proxy;
			return this;
		}

		public Builder setEnableReconnect(boolean enableReconnect) {
			this.enableReconnect = enableReconnect;
			return this;
		}

		public WebSocketManager build() {
			return new WebSocketManager(this);
		}
	}

	/**
	 * Every call arrives on the main thread. onClosed receives the close code, -1 on failure or -2
	 * when the speed-up URI is abandoned.
	 */
	public interface Listener {
		void onConnected(String host);

		void onMessage2(PooledByteFrame frame);

		void onClosed(int code, String reason);

	}
}
