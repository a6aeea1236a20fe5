package com.android.dazhihui.view;

import android.app.Activity;
import android.os.Bundle;

import com.android.dazhihui.Globe;
import com.android.dazhihui.WindowsManager;
import com.android.dazhihui.http.Request;
import com.android.dazhihui.http.Response;
import com.android.dazhihui.http.StructRequest;
import com.android.dazhihui.http.StructResponse;
import com.android.dazhihui.rms.RmsAdapter;
import com.android.dazhihui.socket.SocketHandler;
import com.android.dazhihui.socket.SocketListener;
import com.android.dazhihui.trade.Storage;

import java.util.Vector;

/**
 * The launcher: loads what earlier runs saved into Globe and Storage, asks the quote server for
 * its information, then opens the start bulletin (BulletScreen type 10), which goes on to the
 * chosen start page.
 */
public class InitScreen extends Activity {
	private SocketHandler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RmsAdapter rms = new RmsAdapter(this);
		Globe.phoneNumber = rms.getString("PHONE_NUMBER");
		Globe.userId = rms.getString("USER_ID");
		Globe.userName = rms.getString("USER_NAME");
		Globe.userPassWord = rms.getString("USER_PASSWORD");
		Globe.userRanId = rms.getString("USER_RANID");
		Globe.limits = rms.getLong("LIMITS");
		Globe.firstView = rms.getInt("FIRST_VIEW");
		Globe.isTableF10 = rms.getInt("TABLE_F10");
		Globe.isTableStretch = rms.getInt("TABLE_STRETCH");
		Globe.infoAutoShow = rms.getInt("INFO_AUTO_SHOW");
		Globe.SMSMessageBoxChoice = rms.getInt("SMSMESSAGEBOX_CHOICE");
		Globe.TIME_RANK = rms.getInt("TIME_RANK", Globe.TIME_RANK);
		Globe.TIME_MINUTE = rms.getInt("TIME_MINUTE", Globe.TIME_MINUTE);
		Globe.TIME_KLINE = rms.getInt("TIME_KLINE", Globe.TIME_KLINE);
		byte[] choice = rms.getBytes("MESSAGEBOX_CHOICE");
		if (choice != null) {
			Globe.MessageBoxChoice = choice;
		}
		// Chosen in ShortCutSettingScreen and SelectHostActivity.
		choice = rms.getBytes("SHORTCUT_CHOICE");
		for (int i = 0; choice != null && i < choice.length; i++) {
			Globe.ShortCutChoice[i] = choice[i];
		}
		if (rms.getString("HOST_IP").length() > 0) {
			Globe.serHangIP2 = rms.getString("HOST_IP");
			Globe.serHangPort = rms.getInt("HOST_PORT");
		}
		Globe.vecFreeStock = list(rms.getString("FREE_STOCK"));
		Globe.vecLaterStock = list(rms.getString("LATER_STOCK"));
		Globe.MineStockSum = Globe.vecFreeStock.size();
		new Storage(this).close();

		rms.close();

		// The server information (0x0b80): bulletin, newest version, update url and limits. The
		// start goes on when it has come, or when the server can't be reached.
		StructRequest info = new StructRequest(0x0b80);
		info.writeString(Globe.userName);
		info.writeString(Globe.phoneNumber);
		final Request request = new Request(info, 0);
		handler = new SocketHandler(new SocketListener() {
			public void completed(Response resp) {
				byte[] b = resp.getData(0x0b80);
				if (b != null) {
					StructResponse in = new StructResponse(b);
					Globe.bulletinWords = in.readString();
					Globe.newVision = in.readString();
					Globe.updateUrl = in.readString();
					Globe.limits = in.readInt() & 0xFFFFFFFFL;
				}
				next();
			}

			public void connectSuccess(SocketHandler h) {
				h.sendTradeRequest(request);
			}

			public void exception(Exception ex, SocketHandler h) {
				next();
			}

			public void timeout(SocketHandler h) {
				next();
			}
		});
		handler.connect();
	}

	/** Opens the start bulletin, once, on the main thread. */
	private void next() {
		runOnUiThread(new Runnable() {
			public void run() {
				if (handler == null) {
					return;
				}
				handler.cleanup();
				handler = null;
				start();
			}
		});
	}

	private void start() {
		RmsAdapter rms = new RmsAdapter(this);
		// FIRST_WARN 1: the start bulletin was confirmed once and is not shown again.
		if (rms.getInt("FIRST_WARN") == 1) {
			Globe.bulletinWords = null;
		}
		rms.close();
		Bundle bd = new Bundle();
		bd.putInt("screenId", 10);
		WindowsManager.changeTo(this, BulletScreen.class, bd);
		finish();
	}

	/** The comma-joined codes that Functions.saveFreeStock/saveLaterStock store. */
	private static Vector<String> list(String s) {
		Vector<String> v = new Vector<String>();
		for (String code : s.split(",")) {
			if (code.length() > 0) {
				v.add(code);
			}
		}
		return v;
	}
}
