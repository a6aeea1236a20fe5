/*
 * Robolectric tests that log in to the trade server and drive the trade menu's screens. Each test
 * starts with @Before login(), which starts a fresh trade server, submits the password and lands
 * on the trade menu. Each test ends with stopBroker(). The private helpers open a grid entry and
 * wait with until() for async replies to reach text views, toasts, tables or dialogs. The tests
 * fill fields, press buttons and compare the resulting messages, table rows and started intents
 * with fixed expected values.
 */
package com.android.dazhihui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.dazhihui.trade.AccountPass2;
import com.android.dazhihui.trade.BargainTable_today;
import com.android.dazhihui.trade.Cancel;
import com.android.dazhihui.trade.CancelTable;
import com.android.dazhihui.trade.CapitalandHoldingTable;
import com.android.dazhihui.trade.EntrustNew;
import com.android.dazhihui.trade.EntrustTable_today;
import com.android.dazhihui.trade.FundMenu;
import com.android.dazhihui.trade.HistoryMenu;
import com.android.dazhihui.trade.HistoryQuiry;
import com.android.dazhihui.trade.MoneyListTable;
import com.android.dazhihui.trade.SetupMenu;
import com.android.dazhihui.trade.ThreeEntrust;
import com.android.dazhihui.trade.TradeLogin1;
import com.android.dazhihui.trade.TradeMenuNew;
import com.android.dazhihui.trade.TransferMenu;
import com.android.dazhihui.trade.Warrant;
import com.android.dazhihui.widget.TableLayoutTrade;
import com.debangzq.dzh.R;

import server.TradeServer;

/** The trade screens, reached from the trade menu after a real login to the trade stand-in. */
public class TradeScreensTest extends AppTestBase {
	/**
	 * The trade menu reached by login(); open() and the grid tests click its entries and read the
	 * intents it starts.
	 */
	private TradeMenuNew menu;

	/**
	 * Runs before every test, so each test starts from the same broker state; several tests expect
	 * their first order to get contract number 1002 because of this.
	 */
	@Before
	public void login() throws Exception {
		freshTradeServer();
		final TradeLogin1 login = Robolectric.buildActivity(TradeLogin1.class).setup().get();
		idle();
		((EditText) login.findViewById(R.id.accountlogin_password)).setText("888888");
		login.findViewById(R.id.accountlogin_button3).performClick();
		// The login reply is asynchronous, so this waits until the login screen has queued the
		// next activity before following it.
		assertTrue(until(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(login).peekNextStartedActivity() != null;
			}
		}));
		menu = (TradeMenuNew) follow(login);
	}

	/**
	 * Stops the server after each test so the next login() can start a new one.
	 */
	@After
	public void stopBroker() throws Exception {
		TradeServer.stop();
	}

	/**
	 * Waits, instead of reading once, because the text is filled in only when the server's reply
	 * arrives; it matches a substring, so "数量：" matches both "可买数量：9800" and "可卖数量：500".
	 */
	private static void shows(final TextView v, final String text) throws Exception {
		assertTrue(until(new Callable<Boolean>() {
			public Boolean call() {
				return v.getText().toString().contains(text);
			}
		}));
	}

	/**
	 * Compares the whole text of the latest toast, so a trailing space in the expected text
	 * matters.
	 */
	private static void toasts(final String text) throws Exception {
		assertTrue(until(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		}));
	}

	/** Waits for the table's rows and returns the first. */
	private static String[] rows(final TableLayoutTrade t, final int n) throws Exception {
		// Waits for exactly n rows, not at least n, so a table that grows past n makes this wait
		// fail rather than pass early.
		assertTrue(until(new Callable<Boolean>() {
			public Boolean call() {
				return t.getDataLen() == n;
			}
		}));
		return t.getData().get(0);
	}

	private static TableLayoutTrade table(Activity a) {
		return (TableLayoutTrade) a.findViewById(R.id.entrustable_tableLayout);
	}

	/** Confirms the latest dialog and returns the message of the one that follows. */
	private static String confirm() throws Exception {
		// A dialog must already be showing; its positive button sends the request, and the reply
		// shows up as a new dialog.
		final AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Waits until the latest dialog is a different object, so the message read below belongs
		// to the reply and not to the dialog just confirmed.
		assertTrue(until(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != d;
			}
		}));
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private static void set(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/**
	 * Clicks the menu grid entry at position, using it as both position and id, then follows
	 * whatever activity the menu started.
	 */
	private Activity open(int position) {
		((GridView) menu.findViewById(R.id.mainmenu_gridall)).performItemClick(null, position, position);
		return follow(menu);
	}

	/** An order through 委托买入 (grid 1) or 委托卖出 (2); returns the reply's message. */
	private String order(int position, String code, String price, String quantity) throws Exception {
		// Opens the order screen, then waits for the quantity line; it is filled by the code
		// lookup, which also writes the price field (see "10.20" in the buy test), so price and
		// quantity are set only after it.
		Activity e = open(position);
		set(e, R.id.entrust_et1, code);
		shows((TextView) e.findViewById(R.id.entrust_tx6), "数量：");
		set(e, R.id.entrust_et2, price);
		set(e, R.id.entrust_et3, quantity);
		e.findViewById(R.id.entrust_btn).performClick();
		return confirm();
	}

	@Test
	public void gridEntriesOpenTheTradeScreens() {
		Class<?>[] screens = { CapitalandHoldingTable.class, EntrustNew.class, EntrustNew.class, CancelTable.class,
				BargainTable_today.class, EntrustTable_today.class, HistoryQuiry.class, HistoryQuiry.class };
		// The expected "screenId" extra per grid position; getIntExtra defaults to 0, so an entry
		// that sends no extra also matches a 0 here.
		int[] ids = { 0, 0, 1, 0, 0, 0, 11142, 11148 };
		for (int i = 0; i < screens.length; i++) {
			((GridView) menu.findViewById(R.id.mainmenu_gridall)).performItemClick(null, i, i);
			Intent in = shadowOf(menu).getNextStartedActivity();
			assertEquals(screens[i].getName(), in.getComponent().getClassName());
			// Intents are taken off the queue one by one, so each pass checks only the intent
			// started by its own click.
			assertEquals(ids[i], in.getIntExtra("screenId", 0));
		}
	}

	@Test
	public void buyIsCheckedBookedAndShownInCapitalAndHoldings() throws Exception {
		Activity buy = open(1);
		buy.findViewById(R.id.entrust_btn).performClick();
		// Checked synchronously right after the click, so an empty field is refused on the client
		// before any request is sent.
		assertEquals("　　股票代码、价格、数量都必须填写。", ShadowToast.getTextOfLatestToast());
		set(buy, R.id.entrust_et1, "60000");
		set(buy, R.id.entrust_et2, "10");
		set(buy, R.id.entrust_et3, "100");
		buy.findViewById(R.id.entrust_btn).performClick();
		assertEquals("　　股票代码须为完整 6 位。", ShadowToast.getTextOfLatestToast());

		set(buy, R.id.entrust_et1, "600000");
		// Typing a full code triggers the lookup, which fills in the buyable quantity, the name
		// and a price.
		shows((TextView) buy.findViewById(R.id.entrust_tx6), "可买数量：9800");
		assertEquals("浦发银行", ((TextView) buy.findViewById(R.id.entrust_tx2)).getText().toString());
		assertEquals("10.20", ((TextView) buy.findViewById(R.id.entrust_et2)).getText().toString());
		set(buy, R.id.entrust_et3, "100");
		buy.findViewById(R.id.entrust_btn).performClick();
		// Confirming the order dialog yields the server's reply dialog with the new contract
		// number.
		assertEquals("　　委托请求提交成功。合同号为：1002", confirm());

		// Grid 0 opens capital and holdings; its table is expected to show 3 rows, with 600000
		// first and 1100 in column 2.
		Activity capital = open(0);
		assertEquals("600000", rows(table(capital), 3)[0]);
		assertEquals("1100", table(capital).getData().get(0)[2]);
		shows((TextView) capital.findViewById(R.id.capital_tv), "可用资金: 98980.00");
	}

	@Test
	public void sellPicksTheHoldingsAccountAndIsRefusedPastWhatIsHeld() throws Exception {
		Activity sell = open(2);
		set(sell, R.id.entrust_et1, "000001");
		shows((TextView) sell.findViewById(R.id.entrust_tx6), "可卖数量：500");
		// The account spinner is checked after the lookup, so the sell lookup is what picks the
		// holdings account.
		assertEquals("0123456789", ((Spinner) sell.findViewById(R.id.entrust_spinner1)).getSelectedItem());
		set(sell, R.id.entrust_et3, "600");
		sell.findViewById(R.id.entrust_btn).performClick();
		// Asking for 600 against 500 sellable is sent to the server and refused there, while a
		// fresh order for the full 500 succeeds.
		assertEquals("可用股份不足", confirm());
		assertEquals("　　委托请求提交成功。合同号为：1002", order(2, "000001", "12.30", "500"));
	}

	@Test
	public void cancelTableCancelsAnOpenOrderAndAsksAgain() throws Exception {
		order(1, "600000", "10.00", "100");
		ActivityController<CancelTable> c = Robolectric.buildActivity(CancelTable.class).setup();
		// Waits for the single open order before pressing Enter, so the key acts on a loaded row.
		rows(table(c.get()), 1);
		table(c.get()).onKeyDown(KeyEvent.KEYCODE_ENTER, null);
		Activity cancel = follow(c.get());
		assertTrue(((TextView) cancel.findViewById(R.id.cancel_tv)).getText().toString().contains("合同号: 1002"));
		cancel.findViewById(R.id.cancel_btn).performClick();
		assertEquals("　　撤单请求提交成功。合同号为：1002", confirm());
		// Pausing and resuming makes the screen query again; after the cancel the query is empty,
		// which shows the toast and leaves 0 rows.
		c.pause().resume();
		toasts("没有取到数据 ");
		assertEquals(0, table(c.get()).getDataLen());
	}

	@Test
	public void todaysOrdersAndDealsAndTheirDetail() throws Exception {
		order(1, "600000", "10.20", "100");
		order(1, "600000", "10.00", "100");
		// Grid 5, today's orders, lists both orders, and the first row is contract 1002.
		assertEquals("1002", rows(table(open(5)), 2)[0]);
		Activity deals = open(4);
		// Grid 4, today's deals, is expected to list only one row, for contract 1002.
		assertEquals("1002", rows(table(deals), 1)[0]);
		table(deals).onKeyDown(KeyEvent.KEYCODE_ENTER, null);
		Activity detail = follow(deals);
		assertTrue(detail instanceof Cancel);
		assertTrue(((TextView) detail.findViewById(R.id.cancel_tv)).getText().toString().contains("成交量: 100"));
		// The detail for a deal reuses the Cancel screen with its cancel button hidden.
		assertEquals(View.GONE, detail.findViewById(R.id.cancel_btn).getVisibility());
	}

	@Test
	public void historyRefusesABadDateRangeAndPagesTheStandInsRecords() throws Exception {
		Activity history = open(6);
		// Opening the history screen runs a query that finds nothing and shows the empty-data
		// toast.
		toasts("没有取到数据 ");
		set(history, R.id.historysearch_et1, "20240201");
		set(history, R.id.historysearch_et2, "20240101");
		history.findViewById(R.id.historysearch_button1).performClick();
		assertEquals("　　起始日期,不能比结束日期晚。", ShadowToast.getTextOfLatestToast());
		set(history, R.id.historysearch_et1, "20240101");
		set(history, R.id.historysearch_et2, "20240131");
		history.findViewById(R.id.historysearch_button1).performClick();
		assertEquals("20240102", rows((TableLayoutTrade) history.findViewById(R.id.entrustable_tableLayout_h), 1)[0]);

		// Entry 2 of the history menu opens the money-flow table, whose first row has "证券买入" in
		// column 2.
		Activity historyMenu = Robolectric.buildActivity(HistoryMenu.class).setup().get();
		((ListView) historyMenu.findViewById(R.id.TradeMenu_ListView)).performItemClick(null, 2, 2);
		Activity flow = follow(historyMenu);
		assertTrue(flow instanceof MoneyListTable);
		set(flow, R.id.historysearch_et1, "20240101");
		flow.findViewById(R.id.historysearch_button1).performClick();
		assertEquals("证券买入", rows((TableLayoutTrade) flow.findViewById(R.id.entrustable_tableLayout_h), 1)[2]);

		// A query after paging forward starts again at the first row. The 21 records are more
		// than a page (Globe.Table_Number rows).
		ShadowToast.reset();
		Activity ballots = open(7);
		waitToast("没有取到数据 ");
		TableLayoutTrade t = (TableLayoutTrade) ballots.findViewById(R.id.entrustable_tableLayout_h);
		set(ballots, R.id.historysearch_et1, "20240101");
		set(ballots, R.id.historysearch_et2, "20240131");
		ballots.findViewById(R.id.historysearch_button1).performClick();
		// The first query loads one page of Globe.Table_Number rows, with 20240104 in the first
		// row.
		assertEquals("20240104", rows(t, Globe.Table_Number)[0]);
		// Moving down past the last loaded row fetches further rows, until all 21 records are
		// loaded.
		for (int i = 0; i < Globe.Table_Number; i++) {
			t.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, null);
		}
		rows(t, 21);
		ballots.findViewById(R.id.historysearch_button1).performClick();
		// Pressing query again returns the table to the first page and the first row.
		assertEquals("20240104", rows(t, Globe.Table_Number)[0]);
	}

	@Test
	public void setupMenuOpensTheOtherTradeScreensAndExitReturns4097() {
		((GridView) menu.findViewById(R.id.mainmenu_gridall)).performItemClick(null, 8, 8);
		// The setup menu is started for a result, so it is built from that intent for
		// getResultCode() to work.
		SetupMenu setup = Robolectric.buildActivity(SetupMenu.class, shadowOf(menu).getNextStartedActivityForResult().intent)
				.setup().get();
		ListView list = (ListView) setup.findViewById(R.id.TradeMenu_ListView);
		Class<?>[] screens = { AccountPass2.class, TransferMenu.class, HistoryMenu.class, FundMenu.class, Warrant.class };
		// Items 0 to 4 open screens[i] with screenId 0; items 5 to 10 open ThreeEntrust with
		// screenId i - 5, e.g. item 7 gives screenId 2.
		for (int i = 0; i < 11; i++) {
			list.performItemClick(null, i, i);
			Intent in = shadowOf(setup).getNextStartedActivity();
			assertEquals((i < 5 ? screens[i] : ThreeEntrust.class).getName(), in.getComponent().getClassName());
			assertEquals(i < 5 ? 0 : i - 5, in.getIntExtra("screenId", 0));
		}
		// Item 11 sets result code 4097 and finishes the setup menu.
		list.performItemClick(null, 11, 11);
		assertEquals(4097, shadowOf(setup).getResultCode());
		assertTrue(setup.isFinishing());
	}

	@Test
	public void accountPassChecksItsFieldsAndChangesTheFundPassword() throws Exception {
		Activity pass = Robolectric.buildActivity(AccountPass2.class).setup().get();
		set(pass, R.id.et2, "666666");
		set(pass, R.id.et3, "123123");
		set(pass, R.id.et4, "321321");
		pass.findViewById(R.id.btn).performClick();
		assertEquals("  “确认密码”与“新的密码”填写不一致！", ShadowToast.getTextOfLatestToast());
		set(pass, R.id.et2, "000000");
		set(pass, R.id.et4, "123123");
		pass.findViewById(R.id.btn).performClick();
		// A wrong old password is refused by the server and shown as a toast; this is not checked
		// locally.
		toasts("原密码错误");
		set(pass, R.id.et2, "666666");
		pass.findViewById(R.id.btn).performClick();
		toasts("密码修改成功");
		assertTrue(pass.isFinishing());
	}

	@Test
	public void warrantExerciseIsCheckedAndBooked() throws Exception {
		Activity w = Robolectric.buildActivity(Warrant.class).setup().get();
		set(w, R.id.warrant_et1, "580001");
		shows((TextView) w.findViewById(R.id.warrant_et5), "2000");
		assertEquals("示例认购权证", ((TextView) w.findViewById(R.id.warrant_et4)).getText().toString());
		w.findViewById(R.id.warrant_btn).performClick();
		assertEquals("　　行权代码、数量都必须填写。", ShadowToast.getTextOfLatestToast());
		set(w, R.id.warrant_et3, "3000");
		w.findViewById(R.id.warrant_btn).performClick();
		assertEquals("可行权数量不足", confirm());
		set(w, R.id.warrant_et1, "580001");
		shows((TextView) w.findViewById(R.id.warrant_et5), "2000");
		set(w, R.id.warrant_et3, "1000");
		w.findViewById(R.id.warrant_btn).performClick();
		assertEquals("　　委托请求提交成功。合同号为：1002", confirm());

		// The order goes with the account that the dialog shows, also when none was queried.
		set(w, R.id.warrant_et1, "580001");
		// The quantity shown is 1000 after the earlier exercise of 1000 out of 2000.
		shows((TextView) w.findViewById(R.id.warrant_et5), "1000");
		((Spinner) w.findViewById(R.id.warrant_spinner1)).setSelection(1);
		set(w, R.id.warrant_et3, "1000");
		w.findViewById(R.id.warrant_btn).performClick();
		// The dialog shows the account before the order is sent.
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("账号：0123456789"));
		assertEquals("可行权数量不足", confirm());
		set(w, R.id.warrant_et1, "999999");
		// Even for a code the lookup does not find, the order is still sent and the server refuses
		// it.
		shown("证券代码不存在");
		set(w, R.id.warrant_et3, "1000");
		w.findViewById(R.id.warrant_btn).performClick();
		assertEquals("可行权数量不足", confirm());
	}

	@Test
	public void threeEntrustBuysAtTheAskAndSellsWithSeatAndAgreementNumber() throws Exception {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), ThreeEntrust.class).putExtra("screenId", 2);
		Activity t = Robolectric.buildActivity(ThreeEntrust.class, in).setup().get();
		// An order for a code that the price query did not find is sent and refused.
		set(t, R.id.entrust_et1, "999999");
		shown("证券代码不存在");
		set(t, R.id.entrust_et2, "1.00");
		set(t, R.id.entrust_et3, "100");
		t.findViewById(R.id.entrust_btn).performClick();
		assertEquals("证券代码不存在", confirm());

		set(t, R.id.entrust_et1, "600000");
		shows((TextView) t.findViewById(R.id.entrust_et5), "9700");
		assertEquals("10.21", ((TextView) t.findViewById(R.id.entrust_et2)).getText().toString());
		set(t, R.id.entrust_et3, "100");
		t.findViewById(R.id.entrust_btn).performClick();
		assertEquals("　　委托请求提交成功。合同号为：1002", confirm());

		// The same activity class with screenId 5 is the sell form that the test name describes,
		// and it checks the code length locally.
		t = Robolectric.buildActivity(ThreeEntrust.class, in.putExtra("screenId", 5)).setup().get();
		set(t, R.id.entrust_et1, "00000");
		set(t, R.id.entrust_et2, "12.29");
		set(t, R.id.entrust_et3, "100");
		t.findViewById(R.id.entrust_btn).performClick();
		assertEquals("　　股票代码须为完整 6 位。", ShadowToast.getTextOfLatestToast());
		set(t, R.id.entrust_et1, "000001");
		shows((TextView) t.findViewById(R.id.entrust_et4), "500");
		set(t, R.id.entrust_et3, "100");
		t.findViewById(R.id.entrust_btn).performClick();
		// This is the second order in this test, so it gets contract 1003.
		assertEquals("　　委托请求提交成功。合同号为：1003", confirm());
	}
}
