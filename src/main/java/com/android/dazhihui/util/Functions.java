package com.android.dazhihui.util;

import java.net.URL;
import java.util.Vector;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.Toast;

import com.android.dazhihui.Globe;
import com.android.dazhihui.WindowsManager;
import com.android.dazhihui.rms.RmsAdapter;
import com.android.dazhihui.view.BrowserScreen;

public class Functions {
	public static void Log(String msg) {
		Log("app", msg);
	}

	public static void Log(String tag, String msg) {
		android.util.Log.d(tag, msg);
	}

	/** Adds a code to the watchlist unless it is already there. */
	public static void addFreeStock(String code) {
		if (code != null && code.length() > 0 && !Globe.vecFreeStock.contains(code)) {
			Globe.vecFreeStock.addElement(code);
		}
		Globe.MineStockSum = Globe.vecFreeStock.size();
	}

	/** Drops empty and repeated codes from the watchlist, keeping the first of each. */
	public static void filterFreeStockList() {
		Vector<String> v = Globe.vecFreeStock;
		Globe.vecFreeStock = new Vector<String>();
		for (int i = 0; i < v.size(); i++) {
			addFreeStock(v.elementAt(i));
		}
		Globe.MineStockSum = Globe.vecFreeStock.size();
	}

	/** Adds each code that is missing from the watchlist. */
	public static void UpdateStock(String[] codes) {
		for (int i = 0; codes != null && i < codes.length; i++) {
			addFreeStock(codes[i]);
		}
	}

	public static void saveFreeStock() {
		save("FREE_STOCK", Globe.vecFreeStock);
	}

	public static void saveLaterStock() {
		save("LATER_STOCK", Globe.vecLaterStock);
	}

	/** Stores the list comma-joined through the open screen's RmsAdapter. */
	private static void save(String key, Vector<String> v) {
		if (Globe.ViewContainer.size() > 0) {
			RmsAdapter rms = new RmsAdapter(Globe.ViewContainer.lastElement());
			rms.put(key, TextUtils.join(",", v));
			rms.close();
		}
	}

	/** Turns the server's line breaks and HTML spacing into plain text. */
	public static String formatSpecString(String s) {
		return s.replace("\r\n", "\n").replace("<br>", "\n").replace("<br/>", "\n").replace("&nbsp;", " ");
	}

	/** Appends the signed-in user's name as the query parameter "username". */
	public static String getLoginUserUrl(String url) {
		if (url == null || Globe.userName == null || Globe.userName.length() == 0) {
			return url;
		}
		return url + (url.indexOf('?') < 0 ? '?' : '&') + "username=" + Uri.encode(Globe.userName);
	}

	/** Paid feature check: true when bit of Globe.limits is set, else tells the user it is not opened. */
	public static boolean LimitCheck(int bit, WindowsManager wm) {
		if ((Globe.limits >>> bit & 1) != 0) {
			return true;
		}
		Toast.makeText(wm, "您尚未开通此功能", Toast.LENGTH_SHORT).show();
		return false;
	}

	/** Finishes every screen and empties the screen stack. */
	public static void removeAllScreen() {
		Vector<WindowsManager> v = new Vector<WindowsManager>(Globe.ViewContainer);
		Globe.ViewContainer.removeAllElements();
		for (int i = 0; i < v.size(); i++) {
			v.elementAt(i).finish();
		}
	}

	/**
	 * Shows url in view, or in a new BrowserScreen when view is null. A relative url resolves
	 * against base.
	 */
	public static void goNextUrl(WindowsManager wm, WebView view, String url, String base) {
		if (base != null) {
			try {
				url = new URL(new URL(base.endsWith("/") ? base : base + "/"), url).toString();
			} catch (Exception e) {
			}
		}
		if (view != null) {
			view.loadUrl(url);
		} else {
			Bundle bd = new Bundle();
			bd.putString("nexturl", url);
			wm.changeTo(BrowserScreen.class, bd);
		}
	}

	public static void goNextUrl_Web(WindowsManager wm, WebView view, String url, String base) {
		goNextUrl(wm, view, url, base);
	}
}
