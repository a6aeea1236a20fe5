package com.android.dazhihui.socket;

import com.android.dazhihui.http.Response;

/**
 * Told by a SocketHandler of its connection, replies, errors and timeouts. completed runs on the
 * handler's Looper thread; the others run on the connect, read or monitor thread.
 */
public interface SocketListener {
	void completed(Response response);

	void connectSuccess(SocketHandler handler);

	void exception(Exception ex, SocketHandler handler);

	void timeout(SocketHandler handler);
}
