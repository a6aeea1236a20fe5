/*
 * Drives the settings, sign-in, SMS check, start bulletin, version check and browser screens under
 * Robolectric, and checks where each tap, key or dialog button leads. Tests reach a screen from
 * InitScreen, or from a menu reached through it, and act on it through the small helpers below.
 * They then read the next started Intent, the latest toast or dialog, or values stored through
 * RmsAdapter and Storage. The @Before method starts a quote server on 9101 and resets the Globe,
 * TradeHelper and Storage statics the tests change. The @After method stops both servers and
 * restores host and port, so no test relies on another's global state.
 */
package com.android.dazhihui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.rms.RmsAdapter;
import com.android.dazhihui.trade.InitVerifedBySmsPwd;
import com.android.dazhihui.trade.Storage;
import com.android.dazhihui.trade.n.TradeHelper;
import com.android.dazhihui.view.*;
import com.debangzq.dzh.R;

import server.QuoteServer;
import server.TradeServer;

/** The settings screens, sign-in, SMS verification, the bulletin and the browser. */
public class SettingsTest extends AppTestBase {
	/**
	 * Page the news grid entry loads; other tests derive URLs from it, e.g. the relative link
	 * "2.html" becomes .../qs/2.html and a sign-in appends "?username=li".
	 */
	private static final String NEWS = "http://mnews.quotesite.example/wap/news/news/qs/index.html";

	@Before
	public void reset() throws Exception {
		// Started on the same port that Globe.serHangPort is set to next, so start() reaches this
		// server.
		QuoteServer.start(9101, "stubs/quote-data.txt");
		Globe.serHangPort = 9101;
		Globe.ViewContainer.clear();
		TradeHelper.clear();
		Storage.MOBILE_ACCOUNT_QUANSHANG = null;
		Globe.userName = "";
		// Default shortcut choice; the bar test expects the first four shortcuts in this order.
		Globe.ShortCutChoice = new int[] { 0, 1, 2, 3 };
		// With FIRST_WARN at 1 the bulletin starts the next page without waiting on its dialog,
		// which start() and bulletConfirmGoesToTheChosenStartPage rely on;
		// startBulletinIsShownUntilConfirmed sets 0 to see the dialog.
		rms().put("FIRST_WARN", 1);
	}

	@After
	public void defaultHost() throws Exception {
		QuoteServer.stop();
		TradeServer.stop();
		// Undoes chosenHostIsWhereTheQuoteConnectionGoesAndStaysChosen, which moves the quote
		// connection to port 9111.
		Globe.serHangIP2 = "127.0.0.1";
		Globe.serHangPort = 9101;
		sleep(200);
	}

	/**
	 * A new adapter over the application context on each call; tests use it both to preset keys
	 * such as FIRST_VIEW and to read back what screens saved.
	 */
	private static RmsAdapter rms() {
		return new RmsAdapter(RuntimeEnvironment.getApplication());
	}

	/**
	 * Two hops past InitScreen: the bulletin, then what it opens. That is the main menu when a
	 * mobile account is stored and the SMS check when none is.
	 */
	private static Activity start() {
		return follow(follow(Robolectric.buildActivity(InitScreen.class).setup().get()));
	}

	private static MainMenuScreen menu() {
		// Without a stored mobile account start() ends on InitVerifedBySmsPwd and the cast fails.
		Storage.MOBILE_ACCOUNT_QUANSHANG = new String[] { "13800000000", "123456" };
		return (MainMenuScreen) start();
	}

	/** Taps item i of the list or grid with this id. */
	private static void tap(Activity a, int id, int i) {
		((AdapterView<?>) a.findViewById(id)).performItemClick(null, i, i);
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Returns the latest toast of the run, which is a stale one if this click shows none.
	 */
	private static String click(Activity a, int id) {
		a.findViewById(id).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	private static void key(Activity a, int code) {
		// Calls the activity's onKeyDown directly, so only its own key handling runs.
		a.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
	}

	/** Opens the screen's popup menu, taps entry i and gives its label. */
	private static String popup(Activity a, int i) {
		key(a, KeyEvent.KEYCODE_MENU);
		// The menu key shows a PopupWindow whose content view is taken as the list of entries; the
		// label returned below is the adapter item, so entries must be Strings.
		AdapterView<?> items = (AdapterView<?>) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		items.performItemClick(null, i, i);
		return (String) items.getAdapter().getItem(i);
	}

	/** Each entry of the market popup opens the screen that its label names. */
	private static void popupOpensTheMarketsItsLabelsName(Activity a) {
		// Each expected value is "label Class screenId", built by popup(...) + " " + started(...);
		// HKMarketScreen shows 0 because started() defaults a missing screenId to 0.
		String[] to = { "最新浏览 StockListScreen 1110", "五分钟涨速 FiveMinuteListScreen 4052", "期货 FutruesScreen 4100",
				"基金 FundListScreen 2601", "全球指数 WorldMarketScreen 5002", "港股 HKMarketScreen 0", "债券 BondScreen 4007" };
		// Raised so these entries open screens; browserPopupOpensTheMarketsItsLabelsName shows
		// that at the default the global index entry starts nothing. The finally restores 0 even
		// when an assertion fails.
		Globe.limits = 2;
		try {
			for (int i = 0; i < to.length; i++) {
				assertEquals(to[i], popup(a, i) + " " + started(a));
			}
		} finally {
			Globe.limits = 0;
		}
	}

	/** Each shortcut in the menu's bar: its label and what a tap on it opens. */
	private static String bar(Activity m) {
		AdapterView<?> bar = (AdapterView<?>) m.findViewById(R.id.mainmenu_shortcut);
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < bar.getCount(); i++) {
			// Each click's intent is read at once by started(m), so the intents of different items
			// never mix.
			bar.performItemClick(null, i, i);
			s.append(bar.getAdapter().getItem(i)).append(' ').append(started(m)).append(';');
		}
		return s.toString();
	}

	private static String started(Activity a) {
		// getNextStartedActivity consumes the intent, so a second call reports the next one or
		// null.
		Intent i = shadowOf(a).getNextStartedActivity();
		// Intents without a component (VIEW, DIAL) give action and data; explicit ones give the
		// simple class name plus screenId, e.g. ...view.StockListScreen with 1110 gives
		// "StockListScreen 1110".
		return i == null ? null : i.getComponent() == null ? i.getAction() + " " + i.getData()
				: i.getComponent().getClassName().replaceAll(".*\\.", "") + " " + i.getIntExtra("screenId", 0);
	}

	private static String dialog(int button) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The message is read before the click, which dismisses the dialog; idle() then lets what
		// the button posted run before the caller checks.
		String message = shadowOf(d).getMessage().toString();
		d.getButton(button).performClick();
		idle();
		return message;
	}

	private static ShadowWebView web(Activity browser) {
		return shadowOf((WebView) browser.findViewById(R.id.browser_webview));
	}

	/** The news page, opened from the main menu grid. */
	private static BrowserScreen news(MainMenuScreen m) {
		// Grid entry 8 is the news page.
		tap(m, R.id.mainmenu_gridall, 8);
		return (BrowserScreen) follow(m);
	}

	@Test
	public void netSelectSavesTheConnectionKind() {
		MainMenuScreen m = menu();
		// List entry 0 opens the connection kind choice.
		tap(m, R.id.mainmenu_list, 0);
		Activity net = follow(m);
		tap(net, R.id.setting_list, 1);
		click(net, R.id.setting_ok);
		assertEquals(1, rms().getInt("GPRS_CHOICE"));
		assertTrue(net.isFinishing());
		tap(m, R.id.mainmenu_list, 0);
		// Reopening shows entry 1 checked, so the choice is read back from storage.
		assertEquals(1, ((ListView) follow(m).findViewById(R.id.setting_list)).getCheckedItemPosition());
	}

	@Test
	public void chosenHostIsWhereTheQuoteConnectionGoesAndStaysChosen() throws Exception {
		MainMenuScreen m = menu();
		// A bare socket on 9111 stands where host entry 1 points; accept() with a 5 s timeout
		// fails the test unless OK makes the app connect there.
		ServerSocket host = new ServerSocket(9111);
		try {
			host.setSoTimeout(5000);
			tap(m, R.id.mainmenu_list, 1);
			Activity select = follow(m);
			tap(select, R.id.setting_list, 1);
			click(select, R.id.setting_ok);
			host.accept().close();
		} finally {
			host.close();
		}
		QuoteServer.start(9111, "stubs/quote-data.txt");
		// Reset to 9101 so that reaching 9111 again proves the choice was kept in storage, not
		// only in the static.
		Globe.serHangPort = 9101;
		assertTrue(start() instanceof MainMenuScreen);
		assertEquals(9111, Globe.serHangPort);
	}

	@Test
	public void mainMenuPopupOpensCommunityShortcutsAndBroadcast() {
		MainMenuScreen m = menu();
		// Entries 0 and 2 open the browser on fixed URLs; entry 1 opens the shortcut settings.
		popup(m, 0);
		assertEquals("http://sq.quotesite.example/market/", web(follow(m)).getLastLoadedUrl());
		popup(m, 1);
		assertTrue(follow(m) instanceof ShortCutSettingScreen);
		popup(m, 2);
		assertEquals("http://mnews.quotesite.example/wap/html/1/market/zbxw/1.html", web(follow(m)).getLastLoadedUrl());
	}

	@Test
	public void shortcutsTakeExactlyFourShowInTheBarAndAreKeptAcrossRestarts() {
		MainMenuScreen m = menu();
		assertEquals("我的自选 StockMineListScreen 0;涨跌排行 CashRankingScreen 4002;委托交易 TradeLogin1 0;大盘指数 StockListScreen 1200;", bar(m));
		popup(m, 1);
		Activity shortcuts = follow(m);
		// Tapping item 5 on top of the four chosen gives five, and OK refuses with a toast asking
		// for exactly four.
		tap(shortcuts, R.id.setting_list, 5);
		assertEquals("请选择4项快捷方式", click(shortcuts, R.id.setting_ok));
		// Tapping a chosen item unchecks it, leaving items 1, 2, 3 and 5, as the expected bar
		// below shows.
		tap(shortcuts, R.id.setting_list, 0);
		click(shortcuts, R.id.setting_ok);
		assertTrue(shortcuts.isFinishing());
		new Instrumentation().callActivityOnResume(m);
		String chosen = "涨跌排行 CashRankingScreen 4002;委托交易 TradeLogin1 0;大盘指数 StockListScreen 1200;板块监测 StockRegionListScreen 4500;";
		assertEquals(chosen, bar(m));
		// Clears the static so the fresh start must load the choice from storage.
		Globe.ShortCutChoice = new int[] { 0, 1, 2, 3 };
		assertEquals(chosen, bar(start()));
	}

	@Test
	public void signInShowsTheNameWhoseButtonShowsTheUser() {
		MainMenuScreen m = menu();
		click(m, R.id.denglu_button);
		Activity login = follow(m);
		// Name is checked before password: with both empty only the name prompt appears.
		assertEquals("请输入用户名", click(login, R.id.register_ok));
		type(login, R.id.register_name, "zhang");
		assertEquals("请输入密码", click(login, R.id.register_ok));
		type(login, R.id.register_password, "pw1");
		assertEquals("登录成功", click(login, R.id.register_ok));
		assertEquals("pw1", rms().getString("USER_PASSWORD"));
		// The greeting on the menu is refreshed on resume, not at sign-in.
		new Instrumentation().callActivityOnResume(m);
		assertEquals("zhang，你好!", ((TextView) m.findViewById(R.id.user_button)).getText().toString());
		click(m, R.id.user_button);
		String info = ((TextView) follow(m).findViewById(R.id.register_info)).getText().toString();
		assertTrue(info, info.startsWith("用户名：zhang"));
	}

	@Test
	public void firstStartTakesTheMobileNumberAndItsSmsPassword() throws Exception {
		// The returned port is used as the trade port, so the SMS check reaches this server.
		Globe.serTradePort = TradeServer.start(0, "stubs/trade-data.txt");
		Activity sms = start();
		type(sms, R.id.sms_mobile, "1380000");
		// Seven digits are refused when sending; a number needs eleven.
		assertEquals("请输入11位手机号码", click(sms, R.id.sms_send));
		type(sms, R.id.sms_mobile, "13800000000");
		assertEquals("请输入短信密码", click(sms, R.id.sms_ok));
		type(sms, R.id.sms_password, "000000");
		// Before any send even a well-formed password is refused.
		assertEquals("短信密码错误", click(sms, R.id.sms_ok));
		click(sms, R.id.sms_send);
		String sent = smsPassword();
		// The sent password is refused for another number, so it is tied to the number it was sent
		// to.
		type(sms, R.id.sms_mobile, "13900000000");
		type(sms, R.id.sms_password, sent);
		assertEquals("短信密码错误", click(sms, R.id.sms_ok));
		type(sms, R.id.sms_mobile, "13800000000");
		click(sms, R.id.sms_ok);
		assertTrue(follow(sms) instanceof MainMenuScreen);
		// Nulling the static and building a Storage proves the pair was written to storage.
		Storage.MOBILE_ACCOUNT_QUANSHANG = null;
		new Storage(RuntimeEnvironment.getApplication());
		assertArrayEquals(new String[] { "13800000000", sent }, Storage.MOBILE_ACCOUNT_QUANSHANG);
	}

	@Test
	public void startBulletinIsShownUntilConfirmed() {
		rms().put("FIRST_WARN", 0);
		Activity bullet = follow(Robolectric.buildActivity(InitScreen.class).setup().get());
		assertTrue(dialog(DialogInterface.BUTTON_POSITIVE).startsWith("欢迎使用"));
		// With no stored mobile account, confirming leads to the SMS check.
		assertEquals("InitVerifedBySmsPwd 0", started(bullet));
		assertTrue(start() instanceof InitVerifedBySmsPwd);
	}

	@Test
	public void bulletConfirmGoesToTheChosenStartPage() {
		Storage.MOBILE_ACCOUNT_QUANSHANG = new String[] { "13800000000", "123456" };
		String[] pages = { "MainMenuScreen 0", "StockMineListScreen 0", "CashRankingScreen 4002",
				"StockListScreen 1110", "StockListScreen 1200", "WorldMarketScreen 5001" };
		for (int view = 0; view < pages.length; view++) {
			// FIRST_VIEW 0 to 5 selects the start page; each bulletin finishes itself after
			// starting it.
			rms().put("FIRST_VIEW", view);
			Activity bullet = follow(Robolectric.buildActivity(InitScreen.class).setup().get());
			assertEquals(pages[view], started(bullet));
			assertTrue(bullet.isFinishing());
		}
	}

	private static BulletScreen bullet(int type) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), BulletScreen.class).putExtra("screenId", type);
		return Robolectric.buildActivity(BulletScreen.class, i).setup().get();
	}

	@Test
	public void bulletDialogsConfirmOrCancel() {
		Storage.MOBILE_ACCOUNT_QUANSHANG = new String[] { "13800000000", "123456" };
		Globe.bulletinWords = "示例公告";
		Globe.updateUrl = "http://update.example/app.apk";
		// Each case is screenId, button, expected start; -1 and -2 are Android's BUTTON_POSITIVE
		// and BUTTON_NEGATIVE. Type 1 positive views the update URL and type 4 starts nothing.
		String[][] cases = { { "0", "-1", "MainMenuScreen 0" }, { "5", "-1", "MainMenuScreen 0" },
				{ "1", "-1", "android.intent.action.VIEW http://update.example/app.apk" },
				{ "1", "-2", "MainMenuScreen 0" }, { "4", "-1", null } };
		for (String[] c : cases) {
			BulletScreen b = bullet(Integer.parseInt(c[0]));
			assertEquals("示例公告", dialog(Integer.parseInt(c[1])));
			assertEquals(c[2], started(b));
		}
	}

	@Test
	public void versionCheckOffersTheUpgradeOrSaysUpToDate() {
		MainMenuScreen m = menu();
		// List entry 9 runs the version check.
		tap(m, R.id.mainmenu_list, 9);
		Activity upgrade = follow(m);
		assertTrue(dialog(DialogInterface.BUTTON_POSITIVE).contains("系统有更新版本: 5.90"));
		assertEquals("android.intent.action.VIEW http://127.0.0.1/update.apk", started(upgrade));
		tap(m, R.id.mainmenu_list, 9);
		upgrade = follow(m);
		dialog(DialogInterface.BUTTON_NEGATIVE);
		// Declining starts nothing and the check screen finishes.
		assertNull(started(upgrade));
		assertTrue(upgrade.isFinishing());
		// With this version set, the same entry reports being up to date.
		Globe.newVision = "5.88";
		tap(m, R.id.mainmenu_list, 9);
		Activity upToDate = follow(m);
		assertTrue(dialog(DialogInterface.BUTTON_POSITIVE).contains("您已经是最新版本"));
		assertTrue(upToDate.isFinishing());
	}

	@Test
	public void pageLinksLoadInPlaceAndOnlyTheServiceNumberDials() {
		BrowserScreen b = news(menu());
		ShadowWebView w = web(b);
		assertEquals(NEWS, w.getLastLoadedUrl());
		WebViewClient client = w.getWebViewClient();
		WebView view = (WebView) b.findViewById(R.id.browser_webview);
		// A relative link resolves against the current page and loads in the same WebView.
		client.shouldOverrideUrlLoading(view, "2.html");
		assertEquals("http://mnews.quotesite.example/wap/news/news/qs/2.html", w.getLastLoadedUrl());
		// This tel: number starts nothing; only 01234567890 starts a DIAL intent.
		client.shouldOverrideUrlLoading(view, "tel:01234567899");
		assertNull(started(b));
		client.shouldOverrideUrlLoading(view, "tel:01234567890");
		assertEquals("android.intent.action.DIAL tel:01234567890", started(b));
	}

	@Test
	public void pageAlertsShowAsAToastAndLetThePageGoOn() {
		BrowserScreen b = news(menu());
		// One-element array so the anonymous receiver can record that the alert completed its
		// JsResult.
		final boolean[] answered = new boolean[1];
		web(b).getWebChromeClient().onJsAlert((WebView) b.findViewById(R.id.browser_webview), NEWS, "已收藏",
				new JsResult(new JsResult.ResultReceiver() {
					public void onJsResultComplete(JsResult result) {
						answered[0] = true;
					}
				}));
		assertEquals("已收藏", ShadowToast.getTextOfLatestToast());
		// The page is released without any user action.
		assertTrue(answered[0]);
	}

	@Test
	public void backStepsThroughThePagesThenLeavesTheBrowser() {
		BrowserScreen b = news(menu());
		web(b).pushEntryToHistory(NEWS);
		web(b).pushEntryToHistory("http://mnews.quotesite.example/wap/news/news/qs/2.html");
		// With two entries in history, the first back returns to the news page and the second,
		// with none left, finishes the browser.
		key(b, KeyEvent.KEYCODE_BACK);
		assertEquals(NEWS, ((WebView) b.findViewById(R.id.browser_webview)).getOriginalUrl());
		key(b, KeyEvent.KEYCODE_BACK);
		assertTrue(b.isFinishing());
	}

	@Test
	public void backOnTheOnlyScreenAsksToQuit() {
		// FIRST_VIEW 8 makes the browser the start page, on a different host than the menu's news
		// entry.
		rms().put("FIRST_VIEW", 8);
		Activity b = start();
		assertEquals("http://news.example/wap/news/news/qs/index.html", web(b).getLastLoadedUrl());
		key(b, KeyEvent.KEYCODE_BACK);
		// The browser has nothing to go back to, so back asks to quit; the negative button
		// declines.
		assertEquals("确定退出程序吗？", dialog(DialogInterface.BUTTON_NEGATIVE));
	}

	@Test
	public void browserPopupOpensTheMarketsItsLabelsName() {
		BrowserScreen b = news(menu());
		// Before limits is raised, the global index entry starts nothing and toasts instead.
		assertEquals("全球指数 null", popup(b, 4) + " " + started(b));
		assertEquals("您尚未开通此功能", ShadowToast.getTextOfLatestToast());
		popupOpensTheMarketsItsLabelsName(b);
	}

	@Test
	public void tradeLoginPopupOpensTheMarketsItsLabelsName() {
		MainMenuScreen m = menu();
		// Grid entry 2 opens the trade login, whose popup must match the browser's.
		tap(m, R.id.mainmenu_gridall, 2);
		popupOpensTheMarketsItsLabelsName(follow(m));
	}

	@Test
	public void signInFromAPageReloadsItAsTheUser() {
		BrowserScreen b = news(menu());
		click(b, R.id.denglu_button);
		Activity login = follow(b);
		type(login, R.id.register_name, "li");
		type(login, R.id.register_password, "pw");
		click(login, R.id.register_ok);
		// Signing in from a page reloads it with the user name as a query parameter.
		assertEquals(NEWS + "?username=li", web(b).getLastLoadedUrl());
	}
}
