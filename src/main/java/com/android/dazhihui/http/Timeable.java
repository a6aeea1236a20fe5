package com.android.dazhihui.http;

/**
 * Something that a SocketMonitor can tell that its timer ran out.
 */
public interface Timeable {
	void timeout();
}
