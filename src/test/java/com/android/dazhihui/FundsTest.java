package com.android.dazhihui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.dazhihui.trade.CapitalMerge;
import com.android.dazhihui.trade.FundEntrustTable;
import com.android.dazhihui.trade.FundHoldingTable;
import com.android.dazhihui.trade.FundMenu;
import com.android.dazhihui.trade.FundRiskEvaluation;
import com.android.dazhihui.trade.FundRiskEvaluation2;
import com.android.dazhihui.trade.Storage;
import com.android.dazhihui.trade.TradeLogin1;
import com.android.dazhihui.trade.TradeMenuNew;
import com.android.dazhihui.trade.TransferMenu;
import com.android.dazhihui.widget.TableLayoutTrade;
import com.debangzq.dzh.R;

import server.TradeServer;

/** Bank transfers, allocations, funds and the risk tests, against the trade stand-in. */
public class FundsTest extends AppTestBase {
	/**
	 * Storage from freshTradeServer, kept so that login can overwrite and save the broker account.
	 */
	private Storage store;

	@Before
	public void freshBroker() throws Exception {
		store = freshTradeServer();
	}

	@After
	public void stopBroker() throws Exception {
		TradeServer.stop();
	}

	/** Logs in through TradeLogin1 and waits for the trade menu. */
	private void login(String depart, String account, String password) throws Exception {
		// Replaces the broker account with the one given and saves it before TradeLogin1 is built,
		// so the screen is created with this department and account.
		Storage.ENTRUST_ACCOUNTS = new String[][] { { "示例公司", depart, account, "0", depart, "资金帐户" } };
		Storage.ENTRUST_NAME = "示例公司";
		store.save(39);
		final TradeLogin1 login = Robolectric.buildActivity(TradeLogin1.class).setup().get();
		// Runs what the screen posted during setup before the password is typed.
		idle();
		((EditText) login.findViewById(R.id.accountlogin_password)).setText(password);
		login.findViewById(R.id.accountlogin_button3).performClick();
		assertTrue(until(new Callable<Boolean>() {
			public Boolean call() {
				// peek leaves the started intent queued; the tests never open the menu, they only
				// need the login to reach it.
				Intent in = shadowOf(login).peekNextStartedActivity();
				return in != null && in.getComponent().getClassName().equals(TradeMenuNew.class.getName());
			}
		}));
	}

	/** Lets replies and layout passes in flight arrive. */
	private static void settle() throws Exception {
		// Has no condition to wait on: fifteen rounds give about 300 ms of real time and 1.5 s of
		// looper clock for replies that leave nothing a test could poll.
		for (int i = 0; i < 15; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	private static void confirmDialog() {
		// Presses OK on the newest dialog, the question asked before a request goes out; a dialog
		// must have been shown.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	/** Waits for the screen's table to hold n rows and gives the first. */
	private static String[] rows(Activity a, final int n) throws Exception {
		// Every table screen here uses the id entrustable_tableLayout; n must be at least 1, since
		// row 0 is returned once the count matches exactly.
		final TableLayoutTrade t = (TableLayoutTrade) a.findViewById(R.id.entrustable_tableLayout);
		assertTrue(until(new Callable<Boolean>() {
			public Boolean call() {
				return t.getDataLen() == n;
			}
		}));
		return t.getData().get(0);
	}

	private static void text(final TextView v, final String s) throws Exception {
		assertTrue(s, until(new Callable<Boolean>() {
			public Boolean call() {
				return v.getText().toString().equals(s);
			}
		}));
	}

	/** Waits for the spinner to offer n items. */
	private static void count(final Spinner s, final int n) throws Exception {
		assertTrue(until(new Callable<Boolean>() {
			public Boolean call() {
				return s.getCount() == n;
			}
		}));
	}

	private static Activity open(Activity menu, int list, int position) {
		((ListView) menu.findViewById(list)).performItemClick(null, position, position);
		// follow builds the activity the tap started, so the screen returned has already gone
		// through setup.
		return follow(menu);
	}

	/**
	 * Builds a new TransferMenu on each call; the tests reach the transfer screens and their
	 * record lists by positions 0 to 8.
	 */
	private static Activity transferMenu(int position) {
		return open(Robolectric.buildActivity(TransferMenu.class).setup().get(), R.id.TransferMenu_ListView, position);
	}

	private static void set(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	@Test
	public void bankToSecuritiesIsBookedAndListed() throws Exception {
		login("0101", "10001234", "888888");
		Activity t = transferMenu(0);
		// Waiting for the figures first makes sure the account data is in before the amount is
		// entered.
		text((TextView) t.findViewById(R.id.transfer_info), "资金余额：100000.00\n可用资金：100000.00\n可取资金：80000.00");
		set(t, R.id.transfer_amount, "1000");
		set(t, R.id.transfer_pass, "123456");
		t.findViewById(R.id.transfer_confirm).performClick();
		confirmDialog();
		shown("银行转证券成功，流水号3002");
		// All three figures rise by the 1000 moved in: 100000 to 101000, and 80000 to 81000.
		text((TextView) t.findViewById(R.id.transfer_info), "资金余额：101000.00\n可用资金：101000.00\n可取资金：81000.00");
		// Position 2 lists the transfers: column 2 holds the kind and column 4 the amount.
		String[] row = rows(transferMenu(2), 1);
		assertEquals("银行转证券", row[2]);
		assertEquals("1000.00", row[4]);
	}

	@Test
	public void securitiesToBankOverTheWithdrawableCashIsRefused() throws Exception {
		login("0101", "10001234", "888888");
		Activity t = transferMenu(1);
		text((TextView) t.findViewById(R.id.transfer_info), "资金余额：100000.00\n可用资金：100000.00\n可取资金：80000.00");
		set(t, R.id.transfer_amount, "90000");
		t.findViewById(R.id.transfer_confirm).performClick();
		confirmDialog();
		shown("可取资金不足");
	}

	@Test
	public void bankBalanceIsShown() throws Exception {
		login("0101", "10001234", "888888");
		Activity t = transferMenu(3);
		// The two banks must be loaded before the query; the balance needs no amount or password
		// here.
		count((Spinner) t.findViewById(R.id.transfer_spinner), 2);
		t.findViewById(R.id.transfer_confirm).performClick();
		shown("工商银行余额：50000.00");
	}

	@Test
	public void mergeMovesTheOtherAccountsIntoTheMaster() throws Exception {
		login("0101", "10001234", "888888");
		// Position 4 lists this login's accounts, two of them, with the login's own account first.
		assertEquals("10001234", rows(transferMenu(4), 2)[0]);
		Activity m = transferMenu(5);
		text((TextView) m.findViewById(R.id.et_valid_amount), "2000.0");
		assertEquals("10001234(工商银行)", ((TextView) m.findViewById(R.id.et_account)).getText().toString());
		set(m, R.id.et_valid_pass, "666666");
		m.findViewById(R.id.btn_confirm).performClick();
		confirmDialog();
		shown("资金归集成功：2000.00");
		// Once the reply is in, back leaves the screen again.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		m.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		m.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(m.isFinishing());
		// Position 7 lists merges: column 1 is the account the 2000.00 came from and column 3 the
		// amount.
		String[] row = rows(transferMenu(7), 1);
		assertEquals("10001235", row[1]);
		assertEquals("2000.00", row[3]);
	}

	@Test
	public void mergeWithoutMasterAccountAsksNothing() throws Exception {
		login("0102", "10005678", "111111");
		// Waiting for the three accounts at position 4 lets the login's data arrive before
		// CapitalMerge is built directly.
		rows(transferMenu(4), 3);
		Activity m = Robolectric.buildActivity(CapitalMerge.class).setup().get();
		settle();
		m.findViewById(R.id.btn_confirm).performClick();
		// With no master account, confirm shows no dialog and the account field stays empty.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("", ((TextView) m.findViewById(R.id.et_account)).getText().toString());
	}

	@Test
	public void capitalTransferChecksTheAmountAndMovesIt() throws Exception {
		login("0101", "10001234", "888888");
		Activity c = transferMenu(6);
		// 80000.00 can be moved out of this account.
		text((TextView) c.findViewById(R.id.et_valid_amount), "80000.00");
		settle();
		((Spinner) c.findViewById(R.id.spinner_account_in)).setSelection(1);
		settle();
		set(c, R.id.et_out_amount, "90000");
		c.findViewById(R.id.btn_confirm).performClick();
		// Read right after the click with no wait, so the amount check, 90000 against 80000, runs
		// on the screen before any request.
		assertEquals("可转金额不足", ShadowToast.getTextOfLatestToast());
		set(c, R.id.et_out_amount, ".");
		c.findViewById(R.id.btn_confirm).performClick();
		// A lone dot counts as no amount entered.
		assertEquals("请您先输入转出金额", ShadowToast.getTextOfLatestToast());
		set(c, R.id.et_out_amount, "500");
		set(c, R.id.et_pass, "666666");
		c.findViewById(R.id.btn_confirm).performClick();
		confirmDialog();
		shown("资金调拨成功：500.00");
		// Position 8 lists moves between accounts: column 2 is the account moved out of and column
		// 4 the amount.
		String[] row = rows(transferMenu(8), 1);
		assertEquals("10001234", row[2]);
		assertEquals("500.00", row[4]);
	}

	@Test
	public void capitalTransferInASecondCurrencyKeepsItsAccountsAfterThePick() throws Exception {
		login("0102", "10005678", "111111");
		Activity c = transferMenu(6);
		Spinner currency = (Spinner) c.findViewById(R.id.spinner_money_type);
		count(currency, 2);
		currency.setSelection(1);
		settle();
		Spinner out = (Spinner) c.findViewById(R.id.spinner_account_out);
		out.setSelection(1);
		settle();
		// The out account picked under the second currency must still be selected once the replies
		// settle, with 200.00 movable from it.
		assertEquals("中国银行(10005680)", out.getSelectedItem());
		text((TextView) c.findViewById(R.id.et_valid_amount), "200.00");
		set(c, R.id.et_out_amount, "100");
		c.findViewById(R.id.btn_confirm).performClick();
		confirmDialog();
		shown("资金调拨成功：100.00");
	}

	@Test
	public void fundMenuShowsTheRiskAndOpensTheFundScreens() throws Exception {
		login("0101", "10001234", "888888");
		Activity menu = Robolectric.buildActivity(FundMenu.class).setup().get();
		ListView list = (ListView) menu.findViewById(R.id.TransferMenu_ListView);
		settle();
		// Row 0 is the risk summary, not a screen, so the four screens sit at positions 1 to 4.
		assertEquals("风险类型：稳健型\n风险等级：2\n测评得分：25", ((TextView) list.getChildAt(0)).getText().toString());
		Class<?>[] screens = { FundEntrustTable.class, FundHoldingTable.class, FundRiskEvaluation.class, FundRiskEvaluation2.class };
		for (int i = 0; i < 4; i++) {
			list.performItemClick(null, i + 1, i + 1);
			// getNextStartedActivity takes each intent off the queue, so every pass reads the one
			// its own tap started.
			assertEquals(screens[i].getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void fundBoughtFromTheHoldingsShowsInTheOrders() throws Exception {
		login("0101", "10001234", "888888");
		Activity hold = Robolectric.buildActivity(FundHoldingTable.class).setup().get();
		assertEquals("1250.00", rows(hold, 1)[3]);
		shadowOf(hold).clickMenuItem(R.id.fundhold_oprate);
		Activity atone = follow(hold);
		((Spinner) atone.findViewById(R.id.transfer_spinner)).setSelection(2);
		set(atone, R.id.transfer_amount, "2000");
		atone.findViewById(R.id.transfer_confirm).performClick();
		confirmDialog();
		// Spinner item 2 with 2000 is refused for lack of shares; item 1 with 1000 is then
		// accepted below.
		shown("可用份额不足");
		((Spinner) atone.findViewById(R.id.transfer_spinner)).setSelection(1);
		set(atone, R.id.transfer_amount, "1000");
		atone.findViewById(R.id.transfer_confirm).performClick();
		confirmDialog();
		shown("委托已提交，合同号：2002");
		String[] row = rows(Robolectric.buildActivity(FundEntrustTable.class).setup().get(), 1);
		// The order list shows the purchase as 申购, with 800.00 in column 4.
		assertEquals("申购", row[2]);
		assertEquals("800.00", row[4]);
	}

	@Test
	public void riskTestUnansweredIsNotSubmittedThenTheAnswersAreSubmittedAndKept() throws Exception {
		login("0101", "10001234", "888888");
		final FundRiskEvaluation eval = Robolectric.buildActivity(FundRiskEvaluation.class).setup().get();
		text((TextView) eval.findViewById(R.id.tvQuestion), "您的投资经验有多少年？");
		eval.findViewById(R.id.btnReturn).performClick();
		shown("未做任何题目，无法提交");
		eval.findViewById(R.id.radioAns2).performClick();
		eval.findViewById(R.id.btnNext).performClick();
		eval.findViewById(R.id.radioAns2).performClick();
		eval.findViewById(R.id.btnNext).performClick();
		// Picking the second choice on both questions makes the second Next start WarnActivity for
		// a result, carrying the grade 40.
		Intent warn = shadowOf(eval).getNextStartedActivityForResult().intent;
		assertEquals(WarnActivity.ID_RISK_EVALUATION_RESULT, warn.getIntExtra("type", 0));
		assertEquals(40, warn.getIntExtra("evaluation_grade", 0));
		Activity result = Robolectric.buildActivity(WarnActivity.class, warn).setup().get();
		result.findViewById(R.id.warn_confirm).performClick();
		// Robolectric does not pass the result back by itself, so the test hands WarnActivity's
		// code and intent to the evaluation screen.
		shadowOf(eval).receiveResult(warn, shadowOf(result).getResultCode(), shadowOf(result).getResultIntent());
		assertTrue(until(new Callable<Boolean>() {
			public Boolean call() {
				return eval.isFinishing();
			}
		}));
		// The accepted result is kept in FundMenu's static fields as type, level and score.
		assertEquals("积极型/3/40", FundMenu.sRiskType + "/" + FundMenu.sRiskLevel + "/" + FundMenu.sRiskScore);
	}

	@Test
	public void riskTestTwoCommitsTheAnswers() throws Exception {
		login("0101", "10001234", "888888");
		Activity eval = Robolectric.buildActivity(FundRiskEvaluation2.class).setup().get();
		text((TextView) eval.findViewById(R.id.title_content), "1，您的投资经验有多少年？");
		eval.findViewById(R.id.answer_2).performClick();
		eval.findViewById(R.id.btnNext).performClick();
		eval.findViewById(R.id.btnNext).performClick();
		// After the second Next, the reply names level 2 and type 稳健型, which FundMenu then keeps.
		shown("答题成功！你当前的风险等级为2，风险类型为：稳健型");
		assertEquals("稳健型", FundMenu.sRiskType);
	}
}
