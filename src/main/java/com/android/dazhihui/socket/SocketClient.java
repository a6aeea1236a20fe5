package com.android.dazhihui.socket;

import com.android.dazhihui.http.Request;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Arrays;

/**
 * One socket to the quote server. readResponse gathers the bytes that have come and returns one
 * whole package (layout in http.StructRequest) at a time: 18 header bytes, then the length the
 * header gives.
 */
public class SocketClient {
	private static final int HEAD = 18;
	private static final int MAX = 1 << 24;

	private Socket socket;
	private InputStream in;
	private OutputStream out;
	private byte[] buf = new byte[4096];
	private int count;
	private Request sentRequest;

	public void connect(String host, int port) throws Exception {
		socket = new Socket(host, port);
		// Reads wait at most this long, so the read loop can poll.
		socket.setSoTimeout(50);
		in = socket.getInputStream();
		out = socket.getOutputStream();
	}

	/**
	 * A whole package, or null while none is complete.
	 */
	public byte[] readResponse() throws Exception {
		if (count == buf.length) {
			buf = Arrays.copyOf(buf, buf.length * 2);
		}
		try {
			int n = in.read(buf, count, buf.length - count);
			if (n < 0) {
				throw new Exception("SOCKET_CLOSED");
			}
			count += n;
		} catch (SocketTimeoutException e) {
		}
		if (count >= 2 && (buf[0] != (byte) 0xFD || buf[1] < 0 || buf[1] > 2)
				|| count >= HEAD && (bodyLength() < 0 || bodyLength() > MAX)) {
			count = 0;
			throw new Exception("PACKAGE_ILLEGIMATE");
		}
		if (count < HEAD || getRemainBytes() > 0) {
			return null;
		}
		int len = HEAD + bodyLength();
		byte[] pack = Arrays.copyOf(buf, len);
		count -= len;
		System.arraycopy(buf, len, buf, 0, count);
		return pack;
	}

	private int bodyLength() {
		return (buf[14] & 0xFF) | (buf[15] & 0xFF) << 8 | (buf[16] & 0xFF) << 16 | (buf[17] & 0xFF) << 24;
	}

	/**
	 * Bytes still missing from the package begun in the buffer; 0 when none is begun.
	 */
	public int getRemainBytes() {
		if (count == 0) {
			return 0;
		}
		if (count < HEAD) {
			return HEAD - count;
		}
		return Math.max(0, HEAD + bodyLength() - count);
	}

	/**
	 * Bytes received and not yet returned.
	 */
	public int getBufferSize() {
		return count;
	}

	public Request getSentRequest() {
		return sentRequest;
	}

	public void sendRequest(Request request) throws Exception {
		sentRequest = request;
		byte[] content = request.getContent();
		sendData(content, content.length);
	}

	public synchronized void sendData(byte[] data, int length) throws Exception {
		out.write(data, 0, length);
		out.flush();
	}

	public void close() {
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (Exception e) {
		}
	}
}
