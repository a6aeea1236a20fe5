/*
 * Screens read and write these static fields directly. WindowsManager.onCreate calls setDisplay
 * through windowInit before each screen's init, so the size fields keep their 480×800 defaults
 * until the first screen is created and are then worked out again for every new screen.
 */
package com.android.dazhihui;

import android.graphics.Bitmap;
import android.webkit.WebView;

import com.android.dazhihui.ctrl.ProgressCtrl;

import java.util.Vector;

/**
 * Values shared by all screens: settings, user data, server addresses and the sizes worked out
 * from the display.
 */
public class Globe {
	// 屏幕尺寸, set by setDisplay
	public static int fullScreenWidth = 480;
	public static int fullScreenHeight = 800;
	public static float scale_w = 1;
	public static float scale_h2 = 1;
	public static float scale_icon = 1;
	public static int Title_H = 50;
	public static int BottomButton_H = 60;
	public static int mTaskHeight;
	public static int beginY = 50;
	public static int Table_Number = 10;
	public static float subMenuFontWidth = 16;
	public static float stockPondFontNormal = 18;
	public static float stockPondFontMini = 14;
	public static Rectangle rec_btn2 = new Rectangle(0, 0, 96, 40);
	public static Rectangle rec_browserview;
	public static Rectangle rec_fund = new Rectangle(0, 0, 480, 690);
	public static Rectangle rec_tab;
	public static Rectangle recTable;
	public static Bitmap zjlx_Bg2;
	public static Bitmap zjlxBg2_Down;

	// 服务器
	public static String serHangIP2 = "127.0.0.1";
	/**
	 * SelectHostActivity sets this quote port and serHangIP2 from the checked host and saves both.
	 */
	public static int serHangPort = 9101;
	/** Host of the wap pages that the grid's 财富玖功 icon (position 10) opens; this machine unless changed. */
	public static String wapHost = "127.0.0.1:8080";
	public static String setTradeIP2 = "127.0.0.1";
	public static int serTradePort = 9102;
	public static String newVision = "5.88";
	public static String updateUrl = "";
	public static String bulletinWords;

	// 设置
	public static int firstView;
	public static int isTableF10;
	public static int isTableStretch;
	public static int infoAutoShow;
	public static byte[] MessageBoxChoice = new byte[3];
	public static int SMSMessageBoxChoice;
	/**
	 * Seconds between resends of a screen's auto request; the WindowsManager ticker checks it once
	 * a second.
	 */
	public static int TIME_RANK = 15;
	public static int TIME_MINUTE = 15;
	public static int TIME_KLINE = 15;
	public static int[] ShortCutChoice = { 0, 1, 2, 3 };

	// 用户
	public static String phoneNumber = "";
	public static String userId = "";
	public static String userName = "";
	public static String userPassWord = "";
	public static String userRanId = "";
	public static long limits;
	public static boolean canShowFXJ;
	public static boolean canShowStockPond;

	// 行情
	public static Vector<String> vecFreeStock = new Vector<String>();
	public static Vector<String> vecLaterStock = new Vector<String>();
	public static int MineStockSum;
	public static String stockCode;
	public static String stockName;
	public static String[][] mFlash_words;
	public static int[][] mFlash_color;
	public static int hour;
	public static int minute;
	public static int second;
	public static long newTime;
	public static long tradeoldTime;
	public static int counter;

	/**
	 * onCreate appends each screen and onDestroy removes it, so the last element is taken as the
	 * front screen when a reply names no open screen.
	 */
	public static Vector<WindowsManager> ViewContainer = new Vector<WindowsManager>();
	public static ProgressCtrl progressCtrl;
	public static WebView webView;

	/**
	 * Works out the sizes from the display, against a 480×800 design.
	 */
	public static void setDisplay(int width, int height) {
		fullScreenWidth = width;
		fullScreenHeight = height;
		// Example: a 720×1280 display gives scale_w 1.5, scale_h2 1.6 and scale_icon 1.5 (the
		// smaller), so Title_H is 75 and BottomButton_H 90.
		scale_w = width / 480f;
		scale_h2 = height / 800f;
		scale_icon = Math.min(scale_w, scale_h2);
		Title_H = (int) (50 * scale_icon);
		BottomButton_H = (int) (60 * scale_icon);
		beginY = Title_H;
		rec_btn2 = new Rectangle(0, 0, width / 5, 40);
		rec_fund = new Rectangle(0, 0, width, height - Title_H - BottomButton_H);
		// Counts rows of 40·scale_icon pixels that fit between the title and the bottom bar, less
		// two; at 480×800 that is 690 / 40 = 17, less 2 gives 15. Both Math.max calls keep the
		// divisor and the result at least 1.
		Table_Number = Math.max(1, (height - Title_H - BottomButton_H) / Math.max(1, (int) (40 * scale_icon)) - 2);
	}

	public static boolean getDebugStatue() {
		return false;
	}
}
