/*
 * Drives the main menu with Robolectric, using a saved mobile account and no reachable quote
 * server, and checks its icon grid, settings list, dialogs, bottom buttons and the browser it
 * opens. Each test begins at restart(), which rebuilds InitScreen the way a fresh launch would and
 * follows the started activities to the menu. Settings saved through the dialogs are therefore
 * read back on a later restart. The helpers run in a fixed order: row() opens a dialog from a list
 * row, latest() fetches that dialog, and confirm() presses its positive button and runs queued
 * main-looper work. Static Globe fields are shared between tests, so setup and teardown reset the
 * ones these tests change.
 */
package com.android.dazhihui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.webkit.WebView;

import com.android.dazhihui.trade.InitVerifedBySmsPwd;
import com.android.dazhihui.trade.Storage;
import com.android.dazhihui.trade.TradeLogin1;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.view.BrowserScreen;
import com.android.dazhihui.view.CashRankingScreen;
import com.android.dazhihui.view.InitScreen;
import com.android.dazhihui.view.MainMenuScreen;
import com.android.dazhihui.view.SearchStockScreen;
import com.android.dazhihui.view.ShortCutSettingScreen;
import com.android.dazhihui.view.StockMineListScreen;
import com.debangzq.dzh.R;

/** The main menu's offline jobs, run from the launcher with a stored mobile account. */
public class MainMenuTest extends AppTestBase {
	/**
	 * The menu reached in setup; row() and tap() act on it.
	 */
	private MainMenuScreen menu;

	@Before
	public void startWithMobileAccount() {
		// Emptied first because the back-key test asserts the container is empty once the menu
		// closes.
		Globe.ViewContainer.clear();
		Globe.bulletinWords = null;
		Globe.serHangPort = 1; // no quote server: the main menu's requests fail quietly
		Storage.MOBILE_ACCOUNT_QUANSHANG = new String[] { "13800000000", "pw" };
		// Persists the account just set, so restart() below finds it;
		// clearEverythingForgetsTheAccount checks that wiping it changes where a restart lands.
		new Storage(RuntimeEnvironment.getApplication()).save(40);
		// restart() returns the screen after InitScreen, and following that screen once more
		// reaches the main menu, hence the cast.
		menu = (MainMenuScreen) follow(restart());
	}

	@After
	public void forgetAccount() {
		// Puts serHangPort back to 9101, the port MarketTest and QuoteJobsTest start their server
		// on.
		Storage.MOBILE_ACCOUNT_QUANSHANG = null;
		Globe.serHangPort = 9101;
	}

	/** Launches InitScreen as a new process would and returns the BulletScreen it opens. */
	private static Activity restart() {
		// These Globe values are set to known numbers before InitScreen is built, so values read
		// after a restart can only come from storage. For example, TIME_RANK is 15 here but reads
		// 5 after the settings dialog saved it.
		Globe.ViewContainer.clear();
		Globe.firstView = Globe.isTableF10 = Globe.infoAutoShow = 0;
		Globe.TIME_RANK = Globe.TIME_MINUTE = Globe.TIME_KLINE = 15;
		return follow(Robolectric.buildActivity(InitScreen.class).setup().get());
	}

	private static Intent next(Activity a) {
		// Robolectric's shadow hands out each started intent once, so two calls in a row return
		// different intents.
		return shadowOf(a).getNextStartedActivity();
	}

	private void row(int position) {
		ListView list = (ListView) menu.findViewById(R.id.mainmenu_list);
		// The clicked view is null and the id equals the position, so the list's listener has only
		// the position to act on.
		list.performItemClick(null, position, position);
	}

	private static AlertDialog confirm(AlertDialog d) {
		// Idling after the click lets work posted by the button run before the caller reads its
		// effects; the dialog is returned so calls can be nested as confirm(latest()).
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		return d;
	}

	private static AlertDialog latest() {
		// The last dialog built anywhere in the app, so it must be read right after the action
		// that shows the dialog.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private void tap(int buttonId) {
		menu.findViewById(buttonId).performClick();
	}

	@Test
	public void startReachesTheTwelveIconGrid() {
		// Lets the launch finish its posted work before the grid is read.
		idle();
		GridView grid = (GridView) menu.findViewById(R.id.mainmenu_gridall);
		assertEquals(12, grid.getAdapter().getCount());
		// Position 11 is the settings icon that settingsPageListsThirteenRows clicks.
		assertEquals("系统设定", grid.getAdapter().getItem(11));
		// Type 0 is the grid page and type 2 the settings list, as the later tests show.
		assertEquals(0, menu.getType());
	}

	@Test
	public void menuKeyOpensItsPopupAndBackAsksBeforeClosingAll() {
		menu.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		// Robolectric keeps the popup the application showed last.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		GridView items = (GridView) popup.getContentView();
		assertEquals(3, items.getAdapter().getCount());
		items.performItemClick(null, 1, 1); // 快捷设置
		// Choosing an item closes the popup before the next screen starts.
		assertFalse(popup.isShowing());
		assertEquals(ShortCutSettingScreen.class.getName(), next(menu).getComponent().getClassName());
		// Back does not close the menu at once: it shows a confirm dialog, and only after
		// confirming is the menu finishing and the container emptied.
		menu.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		confirm(latest());
		assertTrue(menu.isFinishing());
		assertTrue(Globe.ViewContainer.isEmpty());
	}

	@Test
	public void settingsPageListsThirteenRows() {
		GridView grid = (GridView) menu.findViewById(R.id.mainmenu_gridall);
		grid.performItemClick(null, 11, 11);
		assertEquals(2, menu.getType());
		ListView list = (ListView) menu.findViewById(R.id.mainmenu_list);
		assertEquals(13, list.getAdapter().getCount());
		// The last row's view is built from the adapter rather than taken from the list's
		// children, so its text can be read whatever the list has laid out.
		View last = list.getAdapter().getView(12, null, list);
		assertEquals("13.联系我们", ((TextView) last.findViewById(R.id.listele2_tx01)).getText().toString());
	}

	@Test
	public void aRecreatedMenuShowsThePageItWasOn() {
		ActivityController<MainMenuScreen> c = Robolectric.buildActivity(MainMenuScreen.class).setup();
		// The fifth bottom button switches to the settings page; recreate() destroys and rebuilds
		// the activity, and the new instance must show type 2.
		c.get().findViewById(R.id.btnele_btn5).performClick();
		assertEquals(2, c.recreate().get().getType());
	}

	@Test
	public void settingsDialogsAreSavedAndInForceAfterRestart() {
		// Row 2's dialog has spinners with ids 1 and 3. Selecting 0 and 4 in them yields, after a
		// restart, TIME_RANK 5 and TIME_KLINE 60, while TIME_MINUTE keeps 15.
		row(2);
		AlertDialog d = latest();
		((Spinner) d.findViewById(1)).setSelection(0);
		((Spinner) d.findViewById(3)).setSelection(4);
		confirm(d);
		row(6);
		d = latest();
		((RadioButton) d.findViewById(3)).performClick(); // 涨跌排行
		confirm(d);
		row(7);
		d = latest();
		((RadioButton) d.findViewById(2)).performClick(); // 传统F10信息
		confirm(d);
		row(8);
		d = latest();
		((RadioButton) d.findViewById(2)).performClick(); // 开启自动弹出
		confirm(d);

		// restart() resets these Globe values first, so each value asserted below was loaded from
		// what the dialogs saved.
		Activity bullet = restart();
		assertEquals(5, Globe.TIME_RANK);
		assertEquals(15, Globe.TIME_MINUTE);
		assertEquals(60, Globe.TIME_KLINE);
		assertEquals(1, Globe.isTableF10);
		assertEquals(1, Globe.infoAutoShow);
		// Radio id 3 in the start-page dialog saved firstView 2. The screen after the bulletin
		// then starts CashRankingScreen with screenId 4002, the same target as the ranking bottom
		// button.
		assertEquals(2, Globe.firstView);
		Intent start = next(bullet);
		assertEquals(CashRankingScreen.class.getName(), start.getComponent().getClassName());
		assertEquals(4002, start.getIntExtra("screenId", 0));
	}

	@Test
	public void confirmingAnUntouchedStartPageKeepsIt() {
		row(6);
		// Confirming without picking a radio keeps the start page as the main menu.
		confirm(latest());
		assertTrue(follow(restart()) instanceof MainMenuScreen);
	}

	@Test
	public void clearWatchlistKeepsTheAccount() {
		// Saves one code so there is something to clear.
		Functions.addFreeStock("600000");
		Functions.saveFreeStock();
		row(10);
		AlertDialog d = latest();
		((RadioButton) d.findViewById(1)).performClick();
		confirm(d);
		confirm(latest());
		assertTrue(follow(restart()) instanceof MainMenuScreen);
		assertTrue(Globe.vecFreeStock.isEmpty());
	}

	@Test
	public void clearEverythingForgetsTheAccount() {
		row(10);
		AlertDialog d = latest();
		((RadioButton) d.findViewById(2)).performClick();
		confirm(d);
		confirm(latest());
		assertTrue(follow(restart()) instanceof InitVerifedBySmsPwd);
	}

	@Test
	public void riskPromptShowsTheRiskText() {
		row(11);
		ShadowAlertDialog d = shadowOf(latest());
		assertEquals(menu.getString(R.string.trade_risk_prompt_title), d.getTitle());
		assertEquals(menu.getString(R.string.trade_risk_prompt_content), d.getMessage());
	}

	@Test
	public void contactAndWebIconsOpenTheBrowserAtTheirUrl() {
		row(12);
		// Row 12 starts BrowserScreen; it is built so that its WebView's last loaded URL can be
		// read.
		BrowserScreen browser = (BrowserScreen) follow(menu);
		WebView web = (WebView) browser.findViewById(R.id.browser_webview);
		assertEquals("http://mnews.quotesite.example/wap/news/intro/qsxx/lxwm/804.html",
				shadowOf(web).getLastLoadedUrl());
		GridView grid = (GridView) menu.findViewById(R.id.mainmenu_gridall);
		String[] urls = { "http://mnews.quotesite.example/wap/news/news/qs/index.html",
				"http://sq.quotesite.example/market/index/t/1/qs/1",
				"http://127.0.0.1:8080/wapqs/wml/1/pzzx/1.html" };
		// Grid positions 8, 9 and 10 each start BrowserScreen with the URL in the nexturl extra,
		// matched in order against urls.
		for (int i = 0; i < urls.length; i++) {
			grid.performItemClick(null, 8 + i, 8 + i);
			Intent in = next(menu);
			assertEquals(BrowserScreen.class.getName(), in.getComponent().getClassName());
			assertEquals(urls[i], in.getStringExtra("nexturl"));
		}
	}

	@Test
	public void bottomButtonsAndSearchOnTheMainMenu() {
		tap(R.id.btnele_btn5);
		assertEquals(2, menu.getType());
		tap(R.id.btnele_btn1);
		assertEquals(0, menu.getType());
		tap(R.id.btnele_btn2);
		Intent in = next(menu);
		assertEquals(CashRankingScreen.class.getName(), in.getComponent().getClassName());
		assertEquals(4002, in.getIntExtra("screenId", 0));
		tap(R.id.btnele_btn3);
		assertEquals(StockMineListScreen.class.getName(), next(menu).getComponent().getClassName());
		tap(R.id.btnele_btn4);
		assertEquals(TradeLogin1.class.getName(), next(menu).getComponent().getClassName());
		tap(R.id.search_button);
		assertEquals(SearchStockScreen.class.getName(), next(menu).getComponent().getClassName());
		// None of the buttons finishes the menu; each either switches its page or starts another
		// screen.
		assertFalse(menu.isFinishing());
	}

	@Test
	public void browserBottomButtonsOpenThePopupAndGoHome() {
		row(12);
		BrowserScreen browser = (BrowserScreen) follow(menu);
		// In the browser, the fifth button opens a popup of 7 items instead of switching pages.
		browser.findViewById(R.id.btnele_btn5).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		assertEquals(7, ((GridView) popup.getContentView()).getAdapter().getCount());
		popup.dismiss();
		tap(R.id.btnele_btn5); // the menu behind shows its settings page
		// The first browser button finishes the browser and sets the menu behind it back to the
		// grid page, type 0, which is why the menu was first put on type 2.
		browser.findViewById(R.id.btnele_btn1).performClick();
		assertTrue(browser.isFinishing());
		assertEquals(0, menu.getType());
	}
}
