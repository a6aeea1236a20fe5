package com.android.dazhihui.socket;

import com.android.dazhihui.trade.n.TradePack;

/**
 * The socket to the trade server. The session key belongs to one connection, so a new
 * connection starts without one until the handshake sets it again.
 */
public class SocketClientTrade extends SocketClient {
	@Override
	public void connect(String host, int port) throws Exception {
		TradePack.setKey(null, 0);
		super.connect(host, port);
	}
}
