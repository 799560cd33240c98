/*
 * Sends HTTP requests through one shared AsyncHttpClient and tracks wifi and mobile connectivity.
 * executeAll must run on the main thread; it takes a RequestTask from a free list, binds the
 * request, RequestState and listeners to it, and issues a GET, POST or PUT. BinaryResponseHandler
 * reads each response body fully into bytes, posts it as a message, then unpacks it into success
 * or failure callbacks that update the RequestState and notify the listeners. A task is offered
 * back to the free list once both its finish callback and its result callback have run.
 * Connectivity is cached in static fields, filled on first query and kept current by a broadcast
 * receiver registered on the first refresh.
 */
package com.tencent.ibg.library.network.dispatch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Message;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.OpenResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.ibg.library.ApplicationHolder;
import com.tencent.ibg.library.event.impl.EventBus;
import com.tencent.ibg.library.event.impl.EventProducer;
import com.tencent.ibg.library.exception.NetworkException;
import com.tencent.ibg.library.network.NetworkRequestBase;
import com.tencent.ibg.library.network.NetworkStateListener;
import com.tencent.ibg.library.network.RequestListener;
import com.tencent.ibg.library.network.RequestState;
import com.tencent.ibg.library.thread.ThreadPools;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.util.ByteArrayBuffer;

public class NetworkClient {
	/**
	 * Shared by every request; the static block gives it the two-thread normal pool from
	 * ThreadPools, so HTTP requests share those two threads with any other work on that pool. The
	 * cast holds because newFixedThreadPool returns a ThreadPoolExecutor.
	 */
	private static AsyncHttpClient httpClient = new AsyncHttpClient();
	static {
		 ExecutorService pool = ThreadPools.getNormalPool();
		 httpClient.setThreadPool((ThreadPoolExecutor) pool);
	}

	/**
	 * On each connectivity broadcast, re-reads both states, then notifies NetworkStateListener
	 * handlers with wifi first and mobile second.
	 */
	static class NetworkChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			refreshNetworkState(context);
			EventBus.getProducer(NetworkStateListener.class).onNetworkStateChanged(wifiState, mobileState);
		}
	}

	static private NetworkChangeReceiver networkReceiver = null;
	static private NetworkInfo.State mobileState = null;
	static private NetworkInfo.State wifiState = null;

	/**
	 * A null context changes nothing. The receiver is registered only once, on the first non-null
	 * context, and each call then re-reads both states from ConnectivityManager.
	 */
	static public void refreshNetworkState(Context context) {
		if (null != context) {
			if (null == networkReceiver) {
				networkReceiver = new NetworkChangeReceiver();
				IntentFilter filter = new IntentFilter();
				filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
				context.registerReceiver(networkReceiver, filter);
			}
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			// Devices without a mobile or wifi radio report no info for it.
			mobileState = null != mobile ? mobile.getState() : null;
			wifiState = null != wifi ? wifi.getState() : null;
		}
	}

	/**
	 * Refreshes only while nothing is cached; after that the receiver keeps the value current. On
	 * a device with no mobile radio the state stays null, so every call refreshes again.
	 */
	public static NetworkInfo.State getMobileState(Context context) {
		if (null == mobileState) {
			refreshNetworkState(context);
		}
		return mobileState;
	}

	public static NetworkInfo.State getWifiState(Context context) {
		if (null == wifiState) {
			refreshNetworkState(context);
		}
		return wifiState;
	}

	/**
	 * Wifi is checked first and mobile only when wifi is not up, and CONNECTING counts as
	 * connected. Example: wifi DISCONNECTED and mobile CONNECTING gives true. The application
	 * context is used, so the first call also registers the receiver on it.
	 */
	static public boolean isNetworkConnected() {
		boolean isConnected = false;
		Context context = ApplicationHolder.getApplication();
		NetworkInfo.State wifi = getWifiState(context);
		if (null != wifi) {
			if (wifi == NetworkInfo.State.CONNECTED
					|| wifi == NetworkInfo.State.CONNECTING) {
				isConnected = true;
			}
		}
		if (!isConnected) {
			NetworkInfo.State mobile = getMobileState(context);
			if (null != mobile) {
				if (mobile == NetworkInfo.State.CONNECTED
						|| mobile == NetworkInfo.State.CONNECTING) {
					isConnected = true;
				}
			}
		}

		return isConnected;
	}

	public static HttpClient getHttpClient() {
		return httpClient.getHttpClient();
	}

	/**
	 * Wraps the one listener in a one-element collection; a null listener is kept here and skipped
	 * later in init.
	 */
	public static int execute(NetworkRequestBase<?> request,
			RequestState requestState, RequestListener listener,
			AsyncHttpResponseHandler userHandler) throws NetworkException {
		Vector<RequestListener> listeners = new Vector<RequestListener>(1);
		listeners.add(listener);
		return executeAll(request, requestState, listeners, userHandler);
	}

	/**
	 * Returns the task serial, which is also written to requestState.requestNo. Throws
	 * NetworkException when called off the main thread or with a null request; a thread without a
	 * looper fails the check too.
	 */
	public static int executeAll(NetworkRequestBase<?> request,
			RequestState requestState, Collection<RequestListener> listeners,
			AsyncHttpResponseHandler userHandler) throws NetworkException {
		if (null == Looper.myLooper()
				|| !Looper.myLooper().equals(Looper.getMainLooper())) {
			throw new NetworkException(
					"can not be called in non-main thread!", null);
		}

		if (null == request) {
			throw new NetworkException("request == null", null);
		}

		final RequestTask task = RequestTask.obtain(request, requestState,
				listeners, userHandler);
		if (null == httpClient
				|| null == task) {
			throw new NetworkException(
					"mAsyncHttpClient == null || task == null", null);
		}

		task.execute(httpClient);
		return task.serial;
	}

	/**
	 * Binds one request to its listeners and a RequestState, inherits the listener registry and
	 * event proxy from EventProducer, and is reused through a singly linked free list.
	 */
	public static class RequestTask extends EventProducer<RequestListener> {
		/**
		 * Counts the tasks ever constructed; each new task takes the next value, so serials start
		 * at 1. A reused task keeps the serial it was built with, so the number identifies the
		 * task object rather than one request.
		 */
		public static int instanceCount = 0;
		public static RequestTask recycledHead = null;
		public static int poolSize = 0;

		public RequestState state;
		public NetworkRequestBase<?> request;
		public int serial;
		public RequestTask nextInPool = null;
		public AsyncHttpResponseHandler responseHandler;
		public AsyncHttpResponseHandler userHandler;
		/**
		 * True while the task sits in the free list; it keeps a second recycle from linking the
		 * same task in twice.
		 */
		public boolean pooled;
		/**
		 * Set by the response callbacks and cleared by init; recycling waits until both are true.
		 */
		private boolean resultSeen;
		private boolean finishSeen;

		public RequestTask(NetworkRequestBase<?> request,
				RequestState requestState, Collection<RequestListener> listeners,
				AsyncHttpResponseHandler userHandler) {
			serial = ++instanceCount;
			init(request, requestState, listeners, userHandler);
		}

		/**
		 * Pops the head of the free list and re-inits it, or builds a new task when the list is
		 * empty.
		 */
		static private RequestTask obtain(NetworkRequestBase<?> request,
				RequestState requestState, Collection<RequestListener> listeners,
				AsyncHttpResponseHandler userHandler) {
			RequestTask task = null;
			if (null != recycledHead) {
				poolSize--;
				task = recycledHead;
				recycledHead = recycledHead.nextInPool;
				task.nextInPool = null;
			}
			if (null != task) {
				task.init(request, requestState, listeners, userHandler);				
			} else {
				task = new RequestTask(request, requestState, listeners, userHandler);
			}
			return task;
		}

		/**
		 * Accepts a task while poolSize is at most 100, so the list can reach 101 entries: at 100
		 * the push makes it 101, and at 101 further tasks are dropped.
		 */
		static private void recycle(RequestTask task) {
			if (poolSize <= 100
					&& null != task && !task.pooled) {
				/* Put the task back in the recycle list. */
				task.nextInPool = recycledHead;
				task.pooled = true;
				recycledHead = task;
				poolSize++;
			}
		}

		public void beginTraversal() {
			recycle(this);
		}

		/**
		 * Resets the state and stamps it with this task's serial, clears the flags and old
		 * listeners, and registers the non-null new ones. The built-in handler is created once per
		 * task object and reads the task's current request and state fields, so each later init
		 * retargets it.
		 */
		public void init(NetworkRequestBase<?> request,
				RequestState requestState, Collection<RequestListener> listeners,
				AsyncHttpResponseHandler userHandler) {
			this.request = request;
			this.state = requestState;
			if (null != state) {
				state.reset();
				state.requestNo = serial;
			}
			this.pooled = false;
			this.resultSeen = false;
			this.finishSeen = false;
			// Must come before adding listeners, or a reused task would also notify the previous
			// request's listeners.
			removeAllEventHandler();
			for (RequestListener listener : listeners) {
				if (null != listener) {
					addEventHandler(listener);
				}
			}
			this.userHandler = userHandler;
			if (null == responseHandler) {
				responseHandler = new BinaryResponseHandler() {
					@Override
					public void onStart() {
						if (null != state) {
							state.markStarted();
						}
						getEventProxy().onStart(RequestTask.this.request, state);
					}

					@Override
					public void onFinish() {
						if (null != state) {
							state.markFinished();
						}
						getEventProxy().onFinish(RequestTask.this.request, state);
						finishSeen = true;
						// Finish and result may arrive in either order; whichever of the two runs
						// second starts the recycle.
						if (resultSeen) {
							beginTraversal();
						}
					}

					@Override
					public void onBinarySuccess(byte[] responseBody) {
						if (null != state) {
							state.data = responseBody;
							state.markSucceeded();
						}
						getEventProxy().onSuccess(RequestTask.this.request, state);
						// Recycling happens only after the listeners have seen the success and the finish.
						resultSeen = true;
						if (finishSeen) {
							beginTraversal();
						}
					}

					@Override
					public void onBinaryFailure(Throwable e, byte[] errorResponse) {
						if (null != state) {
							state.data = errorResponse;
							state.error = e;
							state.markFailed();
						}
						getEventProxy().onFailure(RequestTask.this.request, state);
						resultSeen = true;
						if (finishSeen) {
							beginTraversal();
						}
					}

				};
			}
		}

		/**
		 * Returns without doing anything on a null client. Request type 0 sends GET, 1 sends POST,
		 * 2 sends PUT without headers; any other value sends nothing, so no callback ever fires.
		 */
		public void execute(AsyncHttpClient httpClient) {
			if (null == httpClient) {
				return;
			}
			int method = request.getRequestType();
			String url = request.getRequestURL();
			RequestParams params = request.getRequestParams();
			Header[] headers = null;
			headers = request.getAllHeaders();
			if (null != headers
					&& headers.length == 0) {
				headers = null;
			}
			// With a user handler the built-in callbacks never run, so the state is not updated,
			// the listeners are not told, and the task is not offered back to the free list.
			AsyncHttpResponseHandler handler = null != userHandler ? userHandler
					: responseHandler;
			switch (method) {
				case 0:
					httpClient.get(null, url, headers, params, handler);
					break;
				case 1:
					httpClient.post(null, url, headers, params, null, handler);
					break;
				case 2:
					httpClient.put(url, params, handler);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Delivers responses as raw bytes: sendResponseMessage reads the whole body and posts a
	 * success or failure message, and handleMessage unpacks it into onBinarySuccess or
	 * onBinaryFailure, which subclasses override.
	 */
	public static class BinaryResponseHandler extends OpenResponseHandler {
		public void onBinarySuccess(byte[] binaryData) {
		}

		public void onStatusSuccess(int statusCode, byte[] responseBody) {
			onBinarySuccess(responseBody);
		}

		public void onBinaryFailure(Throwable e, byte[] responseBody) {
			onFailure(e);
		}

		protected void postSuccessMessage(int statusCode, byte[] responseBody) {
			sendMessage(obtainMessage(SUCCESS_MESSAGE, new Object[] {
					Integer.valueOf(statusCode), responseBody }));
		}

		@Override
		protected void sendFailureMessage(Throwable e, byte[] responseBody) {
			sendMessage(obtainMessage(FAILURE_MESSAGE, new Object[] { e,
					responseBody }));
		}

		protected void dispatchSuccess(int statusCode, byte[] binaryData) {
			onStatusSuccess(statusCode, binaryData);
		}

		protected void dispatchFailure(Throwable error, byte[] responseBody) {
			onBinaryFailure(error, responseBody);
		}

		/**
		 * Each payload is {status code or error, body}. A String body is turned into bytes with
		 * the platform default charset, a null or byte[] body passes through, and any other body
		 * type is dropped with no callback. Other message kinds go to the base class.
		 */
		@Override
		protected void handleMessage(Message msg) {
			Object[] response2;
			switch (msg.what) {
				case SUCCESS_MESSAGE:
					response2 = (Object[]) msg.obj;
					if (response2[1] instanceof String) {
						dispatchSuccess((Integer) response2[0],
								((String) response2[1]).getBytes());
					} else if (null == response2[1] || response2[1] instanceof byte[]) {
						dispatchSuccess((Integer) response2[0],
								(byte[]) response2[1]);
					}
					break;
				case FAILURE_MESSAGE:
					response2 = (Object[]) msg.obj;
					if (response2[1] instanceof String) {
						dispatchFailure((Throwable) response2[0],
								((String) response2[1]).getBytes());
					} else if (null == response2[1] || response2[1] instanceof byte[]) {
						dispatchFailure((Throwable) response2[0],
								(byte[]) response2[1]);
					}
					break;
				default:
					super.handleMessage(msg);
					break;
			}
		}


		/**
		 * Copies the body into a byte array in 4096-byte reads, sizing the buffer from
		 * Content-Length when known; example: an unknown length of -1 starts it at 4096 bytes and
		 * it grows as chunks arrive. Returns null when there is no stream and throws for a null
		 * entity or a length above Integer.MAX_VALUE; the stream is always closed.
		 */
		public static byte[] readEntity(HttpEntity entity) throws IOException {
			if (entity == null) {
				throw new IllegalArgumentException("HTTP entity may not be null");
			}
			InputStream instream = entity.getContent();
			if (instream == null) {
				return null;
			}
			try {
				if (entity.getContentLength() > Integer.MAX_VALUE) {
					throw new IllegalArgumentException(
							"HTTP entity too large to be buffered in memory");
				}
				int i = (int) entity.getContentLength();
				if (i < 0) {
					i = 4096;
				}
				ByteArrayBuffer buffer = new ByteArrayBuffer(i);
				byte[] tmp = new byte[4096];
				int l;
				while ((l = instream.read(tmp)) != -1) {
					buffer.append(tmp, 0, l);
				}
				return buffer.toByteArray();
			} finally {
				instream.close();
			}
		}

		/**
		 * A status of 300 or above becomes a failure carrying an HttpResponseException and the
		 * body read so far; anything below is a success. Example: 404 with an error page gives a
		 * failure whose data is that page's bytes.
		 */
		@Override
		public void sendResponseMessage(HttpResponse response) {
			byte[] responseBody = null;
			StatusLine status = response.getStatusLine();
			try {
				HttpEntity entity = null;
				HttpEntity temp = response.getEntity();
				if (temp != null) {
					entity = new BufferedHttpEntity(temp);
					responseBody = readEntity(entity);
				}

			} catch (IOException e) {
				// A read error is this request's one result; the status is not sent as well.
				sendFailureMessage(e, (String) null);
				return;
			}

			if (status.getStatusCode() >= 300) {
				sendFailureMessage(new HttpResponseException(
						status.getStatusCode(), status.getReasonPhrase()),
						responseBody);
			} else {
				postSuccessMessage(status.getStatusCode(), responseBody);
			}
		}
	}
}
