package com.android.dazhihui.trade.n;

import com.android.dazhihui.util.BaseFuction;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * The trade session (the fields every request after login carries, the shareholder accounts,
 * the server's date) and small display helpers.
 */
public class TradeHelper {
	public static boolean canHeart;
	public static String[][] STOCK_ACCOUNTS = new String[0][];

	private static DataHolder session;
	private static String serverDate;

	public static void setDataHolder(DataHolder dh) {
		session = dh;
	}

	/**
	 * A request of the function funcId carrying the session's fields.
	 */
	public static DataHolder getDataHolder(String funcId) {
		DataHolder dh = new DataHolder(funcId);
		return session == null ? dh : dh.fill(session);
	}

	public static boolean hasLogined() {
		return session != null;
	}

	/**
	 * Ends the session: its fields, accounts, heartbeat flag and the pack key.
	 */
	public static void clear() {
		session = null;
		serverDate = null;
		canHeart = false;
		STOCK_ACCOUNTS = new String[0][];
		TradePack.setKey(null, 0);
	}

	/**
	 * Keeps the server's date (yyyyMMdd) at login; the time is not kept.
	 */
	public static void setDateTime(String date, String time) {
		serverDate = date;
	}

	/**
	 * Today by the server (yyyyMMdd), or by this device before login.
	 */
	public static String getEndDate() {
		if (serverDate != null && serverDate.trim().length() == 8) {
			return serverDate.trim();
		}
		return new SimpleDateFormat("yyyyMMdd").format(new Date());
	}

	/**
	 * One month before getEndDate().
	 */
	public static String getBeginDate() {
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
		Calendar c = Calendar.getInstance();
		try {
			c.setTime(f.parse(getEndDate()));
		} catch (java.text.ParseException e) {
		}
		c.add(Calendar.MONTH, -1);
		return f.format(c.getTime());
	}

	/**
	 * Table text colour by position: the first column yellow, the others white and light blue
	 * by turns of rows.
	 */
	public static int getCellColor(int row, int col) {
		if (col == 0) {
			return 0xFFFFD700;
		}
		return row % 2 == 0 ? 0xFFFFFFFF : 0xFFA0D8FF;
	}

	public static String getCurrencyName(String code) {
		if ("1".equals(code)) {
			return "美元";
		}
		if ("2".equals(code)) {
			return "港元";
		}
		return "人民币";
	}

	/**
	 * Shows the first and last three characters of a longer account, stars between.
	 */
	public static String maskAccount(String account) {
		if (account == null || account.length() <= 6) {
			return account;
		}
		StringBuilder sb = new StringBuilder(account.substring(0, 3));
		for (int i = 6; i < account.length(); i++) {
			sb.append('*');
		}
		return sb.append(account.substring(account.length() - 3)).toString();
	}

	public static String trimnull(String s) {
		return s == null ? "" : s.trim();
	}

	/**
	 * The price, or the reference price when the price is missing or not above zero.
	 */
	public static String trimPriceJudge(String price, String pricec) {
		return BaseFuction.getTransStrToDouble(price) > 0 ? price : pricec;
	}

	public static String trimPrice(String price) {
		return trimPrice(price, 2);
	}

	/**
	 * The price rounded to the given decimals; text that is no number stays as it is.
	 */
	public static String trimPrice(String price, int decimals) {
		try {
			return new BigDecimal(price.trim()).setScale(decimals, BigDecimal.ROUND_HALF_UP).toPlainString();
		} catch (Exception e) {
			return price;
		}
	}
}
