/*
 * Walks the market screens from the main menu with Robolectric, while an in-process QuoteServer on
 * port 9101 answers from a data file with its clock fixed at 10:00. Each test reaches a screen by
 * a grid icon, a bottom button or a popup item. It then polls the screen's table through column()
 * until rows arrive, because replies come in on other threads. Some tests change an instrument
 * under the server's lock or advance time with tick() to check refreshes. The Globe fields the
 * screens read (watchlist, recently viewed list, limits, TIME_RANK) are set before the menu is
 * built, and the server is stopped after each test.
 */
package com.android.dazhihui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TabHost;
import android.widget.TextView;

import com.android.dazhihui.view.CashRankingScreen;
import com.android.dazhihui.view.FiveMinuteListScreen;
import com.android.dazhihui.view.FundHold;
import com.android.dazhihui.view.FundShare;
import com.android.dazhihui.view.FundStruct;
import com.android.dazhihui.view.FundTabHost;
import com.android.dazhihui.view.FundTextScreen;
import com.android.dazhihui.view.FundTrend;
import com.android.dazhihui.view.MainMenuScreen;
import com.android.dazhihui.view.PartstaticScreen;
import com.android.dazhihui.view.SearchStockScreen;
import com.android.dazhihui.view.StockListScreen;
import com.android.dazhihui.view.StockMineListScreen;
import com.android.dazhihui.view.StockRegionListScreen;
import com.android.dazhihui.view.SubMenuScreen;
import com.android.dazhihui.widget.TableLayout;
import com.debangzq.dzh.R;

import server.QuoteServer;

/** The market screens, reached from the main menu as a user would, against the quote stand-in. */
public class MarketTest extends AppTestBase {
	private QuoteServer server;
	private MainMenuScreen menu;

	@Before
	public void standIn() throws Exception {
		// Port 9101 matches serHangPort below, the port the app connects to.
		server = QuoteServer.start(9101, "stubs/quote-data.txt");
		QuoteServer.clock = LocalTime.of(10, 0);
		Globe.serHangPort = 9101;
		Globe.ViewContainer.clear();
		// With limits 0 every paid bit is off; tests set single bits later to unlock features.
		Globe.limits = 0;
		Globe.TIME_RANK = 5;
		// Two watchlist codes; the watchlist test expects their rows in this order.
		Globe.vecFreeStock = new Vector<String>(Arrays.asList("SH600036", "SZ000858"));
		Globe.vecLaterStock = new Vector<String>(Arrays.asList("HK00700"));
		// Cleared so getTextOfLatestToast sees only toasts raised by this test.
		ShadowToast.reset();
		menu = Robolectric.buildActivity(MainMenuScreen.class).setup().get();
	}

	@After
	public void down() {
		QuoteServer.stop();
		// A short pause after stopping, before the next test starts a server on the same port.
		sleep(200);
	}

	/**
	 * Clicks the grid icon at position and returns the activity the menu then started.
	 */
	private Activity grid(int position) {
		((GridView) menu.findViewById(R.id.mainmenu_gridall)).performItemClick(null, position, position);
		return follow(menu);
	}

	private static Activity press(Activity a, int button) {
		a.findViewById(button).performClick();
		return follow(a);
	}

	private static Activity popup(Activity a, int position) {
		// The fifth bottom button opens a popup grid; the item at position is clicked and the
		// activity that item started is returned.
		a.findViewById(R.id.btnele_btn5).performClick();
		((GridView) shadowOf(a.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, position, position);
		return follow(a);
	}

	private static TableLayout table(Activity a) {
		return (TableLayout) a.findViewById(R.id.stocklist_table);
	}

	/** Column col of the rows, once some have come. */
	private static List<String> column(Activity a, int col) {
		// Polls up to 100 times at 50 ms, about 5 s, while the table is empty, then copies column
		// col of every row; if no rows come it returns an empty list instead of failing.
		for (int i = 0; i < 100 && table(a).getDataLen() == 0; i++) {
			sleep(50);
		}
		List<String> v = new ArrayList<String>();
		for (String[] row : table(a).getData()) {
			v.add(row[col]);
		}
		return v;
	}

	private static String text(Activity a, String prefix) {
		TextView t = (TextView) a.findViewById(R.id.fund_TextView);
		// Polls the fund text view the same way until it starts with prefix, and returns the text
		// either way, so a failing assert shows what was there.
		for (int i = 0; i < 100 && !t.getText().toString().startsWith(prefix); i++) {
			sleep(50);
		}
		return t.getText().toString();
	}

	@Test
	public void watchlistFromTheBottomButtonPagesAndRefreshes() {
		Activity mine = press(menu, R.id.btnele_btn3);
		assertTrue(mine instanceof StockMineListScreen);
		assertEquals(Arrays.asList("招商银行", "五粮液"), column(mine, 0));
		assertEquals(Arrays.asList("31.85", "139.80"), column(mine, 1));

		synchronized (server) {
			// Set under the server's lock; a latest value of 3300 must show as 33.00 once the
			// screen refreshes.
			server.instruments.get("SH600036").latest = 3300;
		}
		// Advances time by one refresh period, so the screen asks for prices again.
		tick(Globe.TIME_RANK);
		for (int i = 0; i < 100 && !"33.00".equals(column(mine, 1).get(0)); i++) {
			sleep(50);
		}
		assertEquals("33.00", column(mine, 1).get(0));

		Globe.vecFreeStock = new Vector<String>();
		// Builds 2 * Table_Number + 1 codes, cycling through the first 15 server keys, so the list
		// is longer than two pages.
		for (int i = 0; i < 2 * Globe.Table_Number + 1; i++) {
			Globe.vecFreeStock.add(server.instruments.keySet().toArray(new String[0])[i % 15]);
		}
		mine = press(menu, R.id.btnele_btn3);
		// At first only one page, Table_Number rows, is loaded.
		assertEquals(Globe.Table_Number, column(mine, 4).size());
		for (int i = 0; i < Globe.Table_Number; i++) {
			// Moving down Table_Number times goes past the last loaded row, which asks for more
			// rows. The table then holds Table_Number + 10 rows, so each follow-up adds 10.
			table(mine).onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, null);
		}
		for (int i = 0; i < 100 && table(mine).getDataLen() == Globe.Table_Number; i++) {
			sleep(50);
		}
		assertEquals(Globe.Table_Number + 10, table(mine).getDataLen());
		// The first added row must carry the code at index Table_Number, shown in column 4.
		assertEquals(Globe.vecFreeStock.get(Globe.Table_Number), column(mine, 4).get(Globe.Table_Number));
	}

	@Test
	public void indexListAndRecentlyViewedFromTheGrid() {
		// Grid 3 lists three indices; grid 4 is the recently viewed list, which holds the one code
		// set in setup.
		assertEquals(Arrays.asList("上证指数", "深证成指", "沪深300"), column(grid(3), 0));
		assertEquals(Arrays.asList("腾讯控股"), column(grid(4), 0));
	}

	@Test
	public void rankingFromTheBottomButtonIsByChange() {
		Activity rank = press(menu, R.id.btnele_btn2);
		assertTrue(rank instanceof CashRankingScreen);
		// Rows come in change order; the top row's change in column 2 reads +1.65%.
		assertEquals(Arrays.asList("中国平安", "浦发银行", "平安银行", "招商银行", "五粮液"), column(rank, 0));
		assertEquals("+1.65%", column(rank, 2).get(0));
	}

	@Test
	public void sectorsSumTheirMembers() {
		Activity sectors = grid(5);
		assertTrue(sectors instanceof StockRegionListScreen);
		assertEquals(Arrays.asList("保险", "银行", "白酒"), column(sectors, 0));
		// Each sector's column 1 comes from its members in the data file; the second sector must
		// read 49.88.
		assertEquals("49.88", column(sectors, 1).get(1));
	}

	@Test
	public void periodStatisticsNeedTheirPaidBit() {
		((GridView) menu.findViewById(R.id.mainmenu_gridall)).performItemClick(null, 6, 6);
		// With limits 0, icon 6 only shows a toast and starts nothing.
		assertEquals("您尚未开通此功能", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(menu).getNextStartedActivity());

		// Bit 4, value 16, unlocks the period statistics.
		Globe.limits = 1 << 4;
		Activity period = grid(6);
		assertTrue(period instanceof PartstaticScreen);
		assertEquals(Arrays.asList("浦发银行", "中国平安", "平安银行", "招商银行", "五粮液"), column(period, 0));
	}

	@Test
	public void fiveMinuteChangeThroughThePopupAndTheShareSubMenu() {
		// Popup item 1 on the ranking screen opens a SubMenuScreen of 5 entries; entry 2 is the
		// five-minute list.
		Activity sub = popup(press(menu, R.id.btnele_btn2), 1);
		assertTrue(sub instanceof SubMenuScreen);
		GridView entries = (GridView) sub.findViewById(R.id.mainmenu_gridall);
		assertEquals(5, entries.getAdapter().getCount());
		entries.performItemClick(null, 2, 2);
		Activity five = follow(sub);
		assertTrue(five instanceof FiveMinuteListScreen);
		assertEquals(Arrays.asList("浦发银行", "招商银行", "五粮液"), column(five, 0));
		assertEquals("+0.26%", column(five, 2).get(0));
	}

	@Test
	public void globalMarketsFromTheGridsSubMenu() {
		Activity sub = grid(7);
		GridView entries = (GridView) sub.findViewById(R.id.mainmenu_gridall);
		String[][] markets = { { "腾讯控股", "恒生指数" }, { "沪深300指数2412", "沪金2412" }, { "24国债10" } };
		// Entries 1 to 3 each open a list whose names are checked against markets[i - 1].
		for (int i = 1; i <= 3; i++) {
			entries.performItemClick(null, i, i);
			assertEquals(Arrays.asList(markets[i - 1]), column(follow(sub), 0));
		}
		// Entry 0 needs bit 1, value 2, of limits: without it only the toast appears, and with it
		// the list opens.
		entries.performItemClick(null, 0, 0);
		assertEquals("您尚未开通此功能", ShadowToast.getTextOfLatestToast());
		Globe.limits = 1 << 1;
		entries.performItemClick(null, 0, 0);
		assertEquals(Arrays.asList("道琼斯工业指数", "日经225指数"), column(follow(sub), 0));
	}

	@Test
	public void fundListOpensTheFiveTabsAndTheMenuComesBack() {
		// Popup item 4 on the ranking screen opens the fund list.
		Activity funds = popup(press(menu, R.id.btnele_btn2), 4);
		assertEquals(Arrays.asList("富国天惠成长混合", "易方达消费行业股票", "天弘余额宝货币"), column(funds, 0));
		// Centre on the table picks its first row, sets Globe.stockCode and starts FundTabHost.
		table(funds).onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, null);
		assertEquals("161005", Globe.stockCode);
		FundTabHost host = (FundTabHost) follow(funds);
		TabHost tabs = (TabHost) host.findViewById(R.id.tabhost);
		Class<?>[] screens = { FundTrend.class, FundTextScreen.class, FundHold.class, FundShare.class, FundStruct.class };
		String[] texts = { null, "富国天惠成长混合(161005)", "招商银行(SH600036)  1200万股  市值38220.00万元  占33.63%",
				"20240331  25.41亿份  变动-\n20240630  26.12亿份  变动0.71", "股票  85.3亿元  占85.30%" };
		// Each of the five tabs must host the matching screen class; the trend tab has no text to
		// check, so its entry in texts is null.
		for (int i = 0; i < 5; i++) {
			tabs.setCurrentTab(i);
			Activity tab = host.getLocalActivityManager().getCurrentActivity();
			assertEquals(screens[i], tab.getClass());
			if (texts[i] != null) {
				// The first text() call supplies the failure message and the second the value
				// checked.
				assertTrue(text(tab, texts[i]), text(tab, texts[i]).startsWith(texts[i]));
			}
		}
		tabs.setCurrentTab(1);
		((FundTextScreen) host.getLocalActivityManager().getCurrentActivity()).onOptionMenuSelect(R.id.fundhb3);
		Activity struct = follow(funds);
		assertTrue(struct instanceof FundStruct);
		assertTrue(text(struct, "股票").contains("现金  4.5亿元  占4.50%"));
	}

	@Test
	public void searchByCodeAndNameAddsTheChosenToTheRecentlyViewed() {
		Activity list = grid(3);
		// The list screen's search button opens SearchStockScreen, where the same button id
		// carries a different label.
		Activity search = press(list, R.id.search_button);
		assertTrue(search instanceof SearchStockScreen);
		assertEquals("返回", ((TextView) search.findViewById(R.id.search_button)).getText().toString());
		EditText key = (EditText) search.findViewById(R.id.stocklist_key);
		// A blank key gives a prompt toast and a key with no match gives another; waitToast waits
		// for each in turn.
		key.setText(" ");
		search.findViewById(R.id.stocklist_go).performClick();
		waitToast("请输入股票代码或名称");
		key.setText("xyz");
		search.findViewById(R.id.stocklist_go).performClick();
		waitToast("没有找到匹配的股票");
		key.setText("平安");
		search.findViewById(R.id.stocklist_go).performClick();
		assertEquals(Arrays.asList("中国平安", "平安银行"), column(search, 0));
		key.setText("600036");
		search.findViewById(R.id.stocklist_go).performClick();
		// The previous two-row result stays in the table until the code reply replaces it, so this
		// waits for exactly one row rather than for any rows.
		for (int i = 0; i < 100 && table(search).getDataLen() != 1; i++) {
			sleep(50);
		}
		assertEquals(Arrays.asList("招商银行"), column(search, 0));
		table(search).onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, null);
		// Choosing the result puts its code at the front of vecLaterStock, ahead of the code from
		// setup, opens the recently viewed list and finishes the search screen.
		assertEquals(Arrays.asList("SH600036", "HK00700"), Globe.vecLaterStock);
		Activity recent = follow(search);
		assertTrue(recent instanceof StockListScreen);
		assertEquals(Arrays.asList("招商银行", "腾讯控股"), column(recent, 0));
		assertTrue(search.isFinishing());
	}

	@Test
	public void taskBarTicksThroughTheIndexQuotes() {
		// One tick brings the first index name into the task bar, with three entries in
		// mFlash_words; three more ticks move it to the second.
		tick(1);
		TextView name = (TextView) menu.findViewById(R.id.flashindex_tv1);
		for (int i = 0; i < 100 && !"上证指数".equals(name.getText().toString()); i++) {
			sleep(50);
		}
		assertEquals("上证指数", name.getText().toString());
		assertEquals(3, Globe.mFlash_words.length);
		tick(3);
		assertEquals("深证成指", name.getText().toString());
	}
}
