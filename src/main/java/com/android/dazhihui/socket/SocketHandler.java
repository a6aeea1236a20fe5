/*
 * Keeps one socket connection to either the market or the trade server, chosen by a type id, and
 * turns its packets into Response objects for a SocketListener. connect() starts a ConnectThread
 * that retries the connection. On success it installs the client and starts a reader thread
 * running run(), which polls readResponse() and posts each packet to a Handler that parses it and
 * calls the listener. socketState holds a base state plus flags added while a read or send is in
 * progress. A SocketMonitor, driven through startTimer and stopTimer, calls timeout() when an
 * operation runs too long, and cleanup() stops the reader, the monitor and any pending connect.
 */
package com.android.dazhihui.socket;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.android.dazhihui.Globe;
import com.android.dazhihui.http.Request;
import com.android.dazhihui.http.Response;
import com.android.dazhihui.http.Timeable;
import com.android.dazhihui.util.Functions;

import java.util.LinkedList;

public class SocketHandler implements Runnable, Timeable {
	/**
	 * The state values work as offsets: connected is 0, a read in progress adds 2 and a send adds
	 * 4, so 6 means both at once, and any negative value means the socket is not usable.
	 */
	private final int SOCKET_SEND_DATA = 4;
	private final int SOCKET_READ_DATA = 2;
	private final int SOCKET_CONNECTING = -1;
	private final int SOCKET_NO_CONNED = -2;
	private final int SOCKET_CONNECTED = 0;
	
	/**
	 * socket连接状态
	 */
	private int socketState;
	
	private SocketClient socketClient = null;
	private SocketListener socketListener = null;
	/**
	 * 超时时间
	 */
	private int timeout;
	/**
	 * Most attempts a ConnectThread makes per connect() call; timeout() also compares against it
	 * to tell whether the current attempt is the last.
	 */
	private int retries;
	
	/**
	 * Created lazily by startTimer and set to null by cleanup, so the next startTimer builds and
	 * starts a fresh one.
	 */
	private SocketMonitor monitor = null;	
	private boolean isActiveReading = false;
	private ConnectThread connectThread = null;
	private LinkedList<Response> respBuf = new LinkedList<Response>();
	/**
	 * 重连次数
	 */
	private int connectCounter;

	public SocketMonitor getMonitor() {
		return monitor;
	}

	public Request getSentTradeRequest() {
		if (socketClient == null)
			return null;
		return socketClient.getSentRequest();
	}

	
	/**
	 * Uses a timeout of 60, 3 retries and type id 0, so this handler connects to the market
	 * server.
	 */
	public SocketHandler(SocketListener socketListener) {		
		this(60, 3, socketListener);
	}
	
	public boolean isTradeHandler()
	{
		return mHandlerTypeId == 1;
	}
	
	/**
	 * 0 - 默认行情handler
	 * 1 - trade handler
	 */
	private int mHandlerTypeId;
	
	
	/**
	 * A type id of 1 makes this a trade handler: it connects with a SocketClientTrade to the trade
	 * address and stamps each response with the ids of the last sent request.
	 */
	public SocketHandler(SocketListener socketListener,int handlertypeid) {		
		this(60, 3, socketListener);
		mHandlerTypeId = handlertypeid;
	}
	
	/**
	 * @param timeout 超时时间
	 * @param socketListener
	 */
	public SocketHandler(int timeout, int retries,
			SocketListener socketListener) {
		this.timeout = timeout;
		this.retries = retries;
		this.socketListener = socketListener;
		socketState = SOCKET_NO_CONNED;		
	}
	
	public void setSocketListener(SocketListener listener) {
		this.socketListener = listener;
	}
	
	/**
	 * Both size getters go straight to the client, so they need a client installed by a successful
	 * connect.
	 */
	public int getBufferSize() {
		return socketClient.getBufferSize();
	}

	
	public int getRemainBytes() {
		return socketClient.getRemainBytes();
	}
	
	/**
	 * 自动监听响应，由调用者在线程中执行
	 */
	public void run() {
		// Polls every 100 ms until cleanup() clears isActiveReading or connect() replaces the client
		// it started with. Exceptions are swallowed so one failed read does not end the loop.
		int sleep = 100;
		SocketClient client = socketClient;
		while (isActiveReading && socketClient == client) {
			try {
				byte[] bytes = readResponse();
	
				if (bytes != null && bytes.length > 0) {
					// An earlier packet still queued under this handler's type id is removed
					// first, so only the newest waiting one is delivered; the bytes travel in a
					// Bundle to the thread that owns mRedrawHandler.
					mRedrawHandler.removeMessages(mHandlerTypeId);
                	Message m = mRedrawHandler.obtainMessage(mHandlerTypeId, 1,1, "Message order");
                	Bundle bd = new Bundle();
                	bd.putByteArray(RESPONSE_KEY, bytes);
                	m.setData(bd);
                	mRedrawHandler.sendMessage(m);

				}
				
				Thread.sleep(sleep);
			} catch (Exception ex) {
			}
			
		}

	}
	
	
	private final String RESPONSE_KEY = "response_key";
	/**
	 * Built with no Looper argument, so its messages are handled on the thread that constructed
	 * this SocketHandler, which must have a Looper.
	 */
	private RefreshHandler mRedrawHandler = new RefreshHandler();
	class RefreshHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {			
			try{
				Bundle bd = msg.getData();

				byte[] responseData = null;
				if(bd != null)
					responseData = bd.getByteArray(RESPONSE_KEY);
				if(responseData != null && responseData.length > 0){		
					monitor.setResponseTime(System.currentTimeMillis());
					if (socketListener != null) {
						Response response = new Response();
						// For a trade handler the ids of the request last sent through the client
						// are copied in before parsing, so the listener can match the reply to its
						// request.
						if (isTradeHandler()) {
							response.setCommId(getSentTradeRequest().getCommId());
							response.setScreenId(getSentTradeRequest()
									.getScreenId());
							response.setTradeRuestId(getSentTradeRequest()
									.getTradeRuestId());
						}
						
						response.analysisData(responseData);
						socketListener.completed(response);
					}
					responseData = null;
					
					Functions.Log("数据到达");
				}
				
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
	}; 
	
	private void handleException(Exception ex, String style) {
		if (socketListener != null)
			socketListener.exception(new Exception(style), this);
	}

	private void handleConnSucess() {
		if (socketListener != null)
			socketListener.connectSuccess(this);
	}
	
	/**
	 * 获取当前socket连接状态
	 * @return
	 */
	public int getCurrentState() {
		return socketState;
	}
	

	/**
	 * 连接到服务器
	 */
	public void connect() {

		// A running attempt is only flagged to stop, not joined; when it finishes it closes its
		// own client.
		if (connectThread != null && connectThread.isAlive()) {
			connectThread.disable();		
		} 
		// Closing and clearing the old client also ends its reader loop, because run() stops once
		// socketClient no longer matches the client it captured.
		if (socketClient != null) {
			socketClient.close();
			socketClient = null;
		}
		connectThread = new ConnectThread(this);
		connectThread.start();
	}

	class ConnectThread extends Thread {
		SocketHandler socketHandler = null;
		boolean available = true;

		public ConnectThread(SocketHandler socketHandler) {
			this.socketHandler = socketHandler;
		}

		public void disable() {
			available = false;
		}

		public void run() {
			SocketClient tmpClient;
			if (socketHandler.isTradeHandler()) {
				tmpClient = new SocketClientTrade();
			} else {
				tmpClient = new SocketClient();
			}
	
			// Shared with timeout(), which reads it to decide whether the timed-out attempt is the
			// last one.
			connectCounter = 1;
			
			while (connectCounter <= retries && available) {
				try {					
					startTimer();
					socketState = SOCKET_CONNECTING;

                    if(!socketHandler.isTradeHandler())
                    {
                        tmpClient.connect(Globe.serHangIP2, Globe.serHangPort);
                    }
                    else
                    {
                        tmpClient.connect(Globe.setTradeIP2, Globe.serTradePort);
                    }
					
					
					Functions.Log("Now end connect");
					stopTimer();
					// If the monitor timed out the last attempt during connect, cleanup() has
					// already moved the state off CONNECTING, so a connect that returns late is
					// not taken as success.
					if (socketState == SOCKET_CONNECTING) {
						socketState = SOCKET_CONNECTED;
						break;
					}
				} catch (Exception ex) {
					Functions.Log("connect error : " + ex.getMessage()+
							" Times: " +connectCounter);
					stopTimer();					
					// With the default 3 retries, failures on attempts 1 and 2 wait one second and
					// try again; a failure on attempt 3 resets the state and reports
					// SOCKET_ABNORMITY.
					if (connectCounter >= retries && available) {
						socketState = SOCKET_NO_CONNED;
						handleException(ex, "SOCKET_ABNORMITY");
						Functions.Log("Socket Connect Failed!");
						return;
					}
					try {
						sleep(1000);
					} catch (Exception ex1) {
					}
				} finally {
					connectCounter++;
				}
			}

			if (available) {
				Functions.Log("socketState = " + socketState);
				if (socketState == SOCKET_CONNECTED) {
					// The client is installed before the reader thread starts, so run() captures
					// this client.
					socketHandler.socketClient = tmpClient;

					// Resets the last-response time for the new connection; startTimer set monitor
					// during the attempt.
					monitor.setResponseTime(System.currentTimeMillis());

					isActiveReading = true;
					Thread read = new Thread(socketHandler);
					read.start();

					handleConnSucess();
					Functions.Log("Socket Connect OK.");
				} else {
					Functions.Log("Socket Connect Failed.");
				}
			} else {
				// An attempt disabled by a newer connect() or by cleanup() closes its client
				// without calling the listener.
				if (tmpClient != null)
					tmpClient.close();
			}
			
			// A newer connect() may already have put its own thread here.
			if (connectThread == this)
				connectThread = null;
		}
	}
	/**
	 * 判断Socket是否连接
	 * @return true - Socket已经连接，false - Socket没有连接
	 */
	public boolean isSocketAvailable() {
		// Needs a state of 0 or above, meaning connected plus any read or send flag, and a client;
		// CONNECTING (-1) and NO_CONNED (-2) both fail.
		return ((socketState >= SOCKET_CONNECTED) && (socketClient != null));
	}

	/**
	 * 读取一条response
	 * @return
	 */
	public byte[] readResponse() {
		byte[] data = null;
		if (isSocketAvailable()) {
			try {
				socketState += SOCKET_READ_DATA;
				
				startTimer();
				data = socketClient.readResponse();
				// The timer stops only once the client holds no remaining bytes, so a packet read
				// in part keeps its timeout running.
				if (socketClient.getRemainBytes() == 0) {
					stopTimer();
				}
			} catch (Exception ex) {
				stopTimer();
				// A failed read reports PACKAGE_ILLEGIMATE or SOCKET_ABNORMITY but leaves the
				// connection state as it was.
				if ("PACKAGE_ILLEGIMATE".equals(ex.getMessage())) {
					handleException(ex, "PACKAGE_ILLEGIMATE");
				} else {
					handleException(ex, "SOCKET_ABNORMITY");
				}
				
			} finally {
				socketState -= SOCKET_READ_DATA;
			}
		}
		return data;
	}
	
	/***
	 * 向网络发送数据，由主动发送，同步
	 * @param data 发送的数据包
	 */
	public void sendData(byte[] data) {
		if (!isSocketAvailable()) {
			Functions.Log("Socket is not available.");
			return ;			
		} 
		if(data != null)
			sendData(data, data.length);	
	}
	
	/**
	 * Sends parameter request to socket server and asynchronously listen to response
	 * @param request
	 */
	public void sendTradeRequest(Request request) {
		if (!isSocketAvailable()) {
			android.util.Log.e("SocketHandler", "Socket is not available.");
			return;
		}

		// A request without content is ignored with no log or callback.
		if (request.getContent() != null) {
			if (!isSocketAvailable()) {
				android.util.Log.e("SocketHandler", "Socket is not available.");
				return;
			}
			
			try {
				socketState += SOCKET_SEND_DATA;
				startTimer();

				socketClient.sendRequest(request);
				
				android.util.Log.e("SocketHandler", "Socket sent data " + request.getContent().length + " bytes.");
				stopTimer();
				
			} catch (Exception ex) {
				socketState = SOCKET_NO_CONNED;
				stopTimer();
				handleException(ex, "SOCKET_ABNORMITY");
				android.util.Log.e("SocketHandler", "Socket send data failed.");
				
			} finally {
				// The flag is removed only if a failure did not reset the state: from 0 a send
				// makes 4 and returns to 0, while a failure leaves -2 rather than -6.
				if (socketState > SOCKET_NO_CONNED) {
					socketState -= SOCKET_SEND_DATA;
				}
				
			}			
		} 
	}

	
	/**
	 * Same flag and failure handling as sendTradeRequest, but reports whether the bytes were
	 * written.
	 */
	private boolean sendData(byte[] data, int lengthToWrite) {
		boolean rtn = false;		
		if (!isSocketAvailable()) {
			Functions.Log("Socket is not available.");
			return rtn;
		} 
		
		try {
			socketState += SOCKET_SEND_DATA;
			startTimer();

			socketClient.sendData(data, lengthToWrite);
			Functions.Log("Socket sent data " + lengthToWrite + " bytes.");
			stopTimer();
			rtn = true;
			
		} catch (Exception ex) {
			socketState = SOCKET_NO_CONNED;
			stopTimer();
			handleException(ex, "SOCKET_ABNORMITY");
			

			Functions.Log("Socket send data failed.");
		} finally {
			if (socketState > SOCKET_NO_CONNED) {
				socketState -= SOCKET_SEND_DATA;
			}
			
		}
		return rtn;
	}

	public void cleanup() {
		try {
			Functions.Log("...Socket cleanup");
			
			android.util.Log.e("SocketHandler","---> " + (isTradeHandler()?"Trade ":"Hq ") + "Socket cleanup");
			
			if (connectThread != null && connectThread.isAlive()) {
				connectThread.disable();
			}
			cancelTimer();
			// Clearing isActiveReading ends the reader loop after its current pass.
			monitor = null;
			isActiveReading = false;
			if (socketClient != null)
				socketClient.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			// Runs even if closing throws, so isSocketAvailable turns false although socketClient
			// itself is not cleared.
			socketState = SOCKET_NO_CONNED;
		}
	}

	
	public void startTimer() {
		// A timeout of zero or below turns all timing calls into no-ops.
		if (timeout > 0) {
			monitor = getRequestTimer();
			monitor.startTimer();
		}
	}

	public void stopTimer() {
		if (timeout > 0 && monitor != null) {
			monitor.stopTimer();
		}
	}

	public void cancelTimer() {
		if (timeout > 0 && monitor != null) {
			monitor.cancelTimer();
		}
	}

	/**
	 * While connected, a timeout is only reported. While connecting, only the last allowed attempt
	 * is torn down and reported to the listener; an earlier one goes on, and the next attempt
	 * follows if it fails.
	 */
	public void timeout() {
		Functions.Log("socket time out");
		if (isSocketAvailable()) {
			if (socketListener != null) {
				socketListener.timeout(this);
			}
		} else if (socketState == SOCKET_CONNECTING && connectCounter >= retries) {
			cleanup();
			if (socketListener != null) {
				socketListener.timeout(this);
			}
		}		
	}

	/**
	 * The monitor gets this handler as its callback target and the constructor's timeout, and is
	 * started once when created.
	 */
	private SocketMonitor getRequestTimer() {
		if (monitor == null) {
			Functions.Log("SocketMonitor", "monitor start");
			monitor = new SocketMonitor(this, timeout);				
			monitor.start();
		}
		return monitor;
	}
}
