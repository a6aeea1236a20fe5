package com.android.dazhihui.view;

import android.app.Activity;
import android.os.Bundle;

import com.android.dazhihui.Globe;
import com.android.dazhihui.WindowsManager;
import com.android.dazhihui.rms.RmsAdapter;
import com.android.dazhihui.trade.Storage;

import java.util.Vector;

/**
 * The launcher: loads what earlier runs saved into Globe and Storage, then opens the start
 * bulletin (BulletScreen type 10), which goes on to the chosen start page.
 */
public class InitScreen extends Activity {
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
		Globe.vecFreeStock = list(rms.getString("FREE_STOCK"));
		Globe.vecLaterStock = list(rms.getString("LATER_STOCK"));
		Globe.MineStockSum = Globe.vecFreeStock.size();
		new Storage(this).close();

		// net: the server information (bulletin, version, update url) is fetched here.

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
