package com.android.dazhihui.trade.n;

import com.android.dazhihui.http.Request;
import com.android.dazhihui.socket.SocketHandler;

/**
 * Keeps the trade session alive: while TradeHelper.canHeart holds, it sends the heartbeat
 * function HEART through the trade handler every INTERVAL ms, under request id -1369, which the
 * trade screens ignore.
 */
public class Protector implements Runnable {
	public static final String HEART = "10000";
	public static final int INTERVAL = 30000;
	private static Protector instance;

	private SocketHandler handler;
	private Thread thread;

	public static synchronized Protector getInstance() {
		if (instance == null) {
			instance = new Protector();
		}
		return instance;
	}

	/**
	 * Starts the heartbeat on the given trade handler (WindowsManager.startTradeProtect).
	 */
	public synchronized void start(SocketHandler tradeHandler) {
		handler = tradeHandler;
		if (thread == null) {
			thread = new Thread(this);
			thread.setDaemon(true);
			thread.start();
		}
	}

	public synchronized void done() {
		if (thread != null) {
			thread.interrupt();
			thread = null;
		}
	}

	public void run() {
		Thread me = Thread.currentThread();
		while (thread == me) {
			try {
				Thread.sleep(INTERVAL);
			} catch (InterruptedException e) {
			}
			if (thread == me && TradeHelper.canHeart) {
				TradePack[] packs = { new TradePack(TradeHelper.getDataHolder(HEART).getData()) };
				Request request = new Request(packs, 21000, 0);
				request.setTradeRuestId(-1369);
				handler.sendTradeRequest(request);
			}
		}
	}
}
