/*
 * Exercises trade login against TradeServer loaded with trade stubs: adding, filtering and
 * removing accounts, the mobile account, the data dictionary across logins, ending the session,
 * and the messages for bad input, bad credentials and an unreachable server. Before each test
 * freshTradeServer() supplies a Storage and the static login headers are cleared; after each the
 * server is stopped. Screens are built with Robolectric and followed through their started
 * intents, and outcomes that depend on a server reply are waited for through until(...) or
 * shown(...) instead of being read at once.
 */
package com.android.dazhihui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.android.dazhihui.trade.MobileLogin;
import com.android.dazhihui.trade.RegionTable;
import com.android.dazhihui.trade.RemoveAccount;
import com.android.dazhihui.trade.SetupMenu;
import com.android.dazhihui.trade.Storage;
import com.android.dazhihui.trade.TradeLogin1;
import com.android.dazhihui.trade.TradeMenuNew;
import com.android.dazhihui.trade.n.TradeHelper;
import com.android.dazhihui.view.InitScreen;
import com.android.dazhihui.view.MainMenuScreen;
import com.debangzq.dzh.R;

import server.QuoteServer;
import server.TradeServer;

/** Trade login and its accounts, against the trade stand-in (stubs/server/TradeServer.java). */
public class TradeLoginTest extends AppTestBase {
	/**
	 * Lets tests reset or resave what the next screen loads.
	 */
	private Storage store;

	@Before
	public void freshBrokerAndDevice() throws Exception {
		store = freshTradeServer();
		// Cleared so the dictionary tests see headers set by this run's login only.
		TradeLogin1.Headers11135 = TradeLogin1.Headers12093 = null;
	}

	@After
	public void stopBroker() throws Exception {
		TradeServer.stop();
	}

	private static boolean started(final Activity a, final Class<?> c) throws Exception {
		return until(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				// Peeks rather than takes the intent, so follow() can still use it after the wait.
				Intent in = shadowOf(a).peekNextStartedActivity();
				return in != null && in.getComponent().getClassName().equals(c.getName());
			}
		});
	}

	private static TradeLogin1 login(String password) {
		TradeLogin1 login = Robolectric.buildActivity(TradeLogin1.class).setup().get();
		// Lets work posted during setup finish before the password is typed.
		idle();
		((EditText) login.findViewById(R.id.accountlogin_password)).setText(password);
		login.findViewById(R.id.accountlogin_button3).performClick();
		return login;
	}

	/** Logs in and returns the trade menu it opens. */
	private static TradeMenuNew menu() throws Exception {
		// The password the server accepts; "000000" gets a refusal in
		// wrongTradePasswordShowsTheServersMessage.
		TradeLogin1 login = login("888888");
		assertTrue(started(login, TradeMenuNew.class));
		return (TradeMenuNew) follow(login);
	}

	private static void confirm(AlertDialog d) {
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static MainMenuScreen mainMenu() {
		return Robolectric.buildActivity(MainMenuScreen.class).setup().get();
	}

	@Test
	public void mobileLoginStoresTheMobileAccountAndReturnsToTheLogin() {
		// After reset the login's first hop is MobileLogin.
		store.reset();
		Activity mobile = follow(Robolectric.buildActivity(TradeLogin1.class).setup().get());
		assertTrue(mobile instanceof MobileLogin);
		((EditText) mobile.findViewById(R.id.mobile_account)).setText("13800000000");
		((EditText) mobile.findViewById(R.id.mobile_password)).setText("123456");
		mobile.findViewById(R.id.btn).performClick();
		// Nulling the static and rebuilding Storage proves the account was written to storage.
		Storage.MOBILE_ACCOUNT_QUANSHANG = null;
		new Storage(mobile);
		assertArrayEquals(new String[] { "13800000000", "123456" }, Storage.MOBILE_ACCOUNT_QUANSHANG);
		assertTrue(follow(mobile) instanceof TradeLogin1);
	}

	@Test
	public void firstStartsSmsCheckGivesAMobileAccountThatTrades() throws Exception {
		store.reset();
		Storage.MOBILE_ACCOUNT_QUANSHANG = null;
		// Starts with no accounts at all, so the whole path from first start to a trade login is
		// covered.
		Storage.ENTRUST_ACCOUNTS = new String[0][];
		QuoteServer.start(9101, "stubs/quote-data.txt");
		try {
			Activity bullet = follow(Robolectric.buildActivity(InitScreen.class).setup().get());
			confirm(ShadowAlertDialog.getLatestAlertDialog());
			Activity sms = follow(bullet);
			((EditText) sms.findViewById(R.id.sms_mobile)).setText("13912345678");
			sms.findViewById(R.id.sms_send).performClick();
			((EditText) sms.findViewById(R.id.sms_password)).setText(smsPassword());
			sms.findViewById(R.id.sms_ok).performClick();
			Activity menu = follow(sms);
			((GridView) menu.findViewById(R.id.mainmenu_gridall)).performItemClick(null, 2, 2);
			Activity login = follow(menu);
			login.findViewById(R.id.accountlogin_denglu_button).performClick();
			Activity add = follow(login);
			((EditText) add.findViewById(R.id.region_depart)).setText("0101");
			((EditText) add.findViewById(R.id.region_account)).setText("10001234");
			add.findViewById(R.id.btn).performClick();
			login = follow(add);
			((EditText) login.findViewById(R.id.accountlogin_password)).setText("888888");
			login.findViewById(R.id.accountlogin_button3).performClick();
			assertTrue(started(login, TradeMenuNew.class));
		} finally {
			QuoteServer.stop();
		}
	}

	@Test
	public void addedAccountIsOfferedByTheLogin() {
		TradeLogin1 login = Robolectric.buildActivity(TradeLogin1.class).setup().get();
		login.findViewById(R.id.accountlogin_denglu_button).performClick();
		RegionTable add = (RegionTable) follow(login);
		((EditText) add.findViewById(R.id.region_depart)).setText("0102");
		((EditText) add.findViewById(R.id.region_account)).setText("10005678");
		add.findViewById(R.id.btn).performClick();
		// The login finishes on leaving for the form; a new login started from the form offers
		// both accounts, the added one at position 1.
		assertTrue(login.isFinishing());
		Spinner accounts = (Spinner) follow(add).findViewById(R.id.accountlogin_sp1);
		assertEquals(2, accounts.getCount());
		assertEquals("10005678", accounts.getItemAtPosition(1));
		assertEquals("资金帐户", Storage.ENTRUST_ACCOUNTS[1][5]);
	}

	@Test
	public void loginOffersOnlyTheBrokersOwnAccounts() {
		Storage.ENTRUST_ACCOUNTS = new String[][] { { "其他公司", "0201", "20001234", "0", "0201", "资金帐户" },
				{ "示例公司", "0102", "10005678", "0", "0102", "资金帐户" } };
		// Persists the two rows; only the second is offered, and its department fills the
		// department field.
		store.save(39);
		TradeLogin1 login = Robolectric.buildActivity(TradeLogin1.class).setup().get();
		Spinner accounts = (Spinner) login.findViewById(R.id.accountlogin_sp1);
		assertEquals(1, accounts.getCount());
		assertEquals("10005678", accounts.getItemAtPosition(0));
		assertEquals("0102", ((EditText) login.findViewById(R.id.accountlogin_depart)).getText().toString());

		// With only the other company's row stored, nothing is offered and the department field
		// stays empty.
		Storage.ENTRUST_ACCOUNTS = new String[][] { Storage.ENTRUST_ACCOUNTS[0] };
		store.save(39);
		login = Robolectric.buildActivity(TradeLogin1.class).setup().get();
		assertEquals(0, ((Spinner) login.findViewById(R.id.accountlogin_sp1)).getCount());
		assertEquals("", ((EditText) login.findViewById(R.id.accountlogin_depart)).getText().toString());
	}

	@Test
	public void removeAccountDropsTheTappedOne() {
		TradeLogin1 login = Robolectric.buildActivity(TradeLogin1.class).setup().get();
		login.findViewById(R.id.accountlogin_shanchu_button).performClick();
		RemoveAccount remove = (RemoveAccount) follow(login);
		ListView list = (ListView) remove.findViewById(R.id.TradeMenu_ListView);
		list.performItemClick(null, 0, 0);
		// Rebuilding Storage proves the removal was saved; zero left means the stored list held
		// one account.
		new Storage(remove);
		assertEquals(0, Storage.ENTRUST_ACCOUNTS.length);
		assertTrue(follow(remove) instanceof TradeLogin1);
	}

	@Test
	public void firstLoginSavesTheDictionaryAndLaterLoginsUseIt() throws Exception {
		menu();
		// A first login fills two stock accounts and enables the heartbeat flag.
		assertEquals(2, TradeHelper.STOCK_ACCOUNTS.length);
		assertTrue(TradeHelper.canHeart);
		// a restart: the statics come back from storage only
		TradeHelper.clear();
		TradeLogin1.Headers11135 = null;
		Storage.DICT_NAMES = new String[0];
		new Storage(RuntimeEnvironment.getApplication());
		// The reloaded dictionary has 21 names, so it was saved by the first login.
		assertEquals(21, Storage.DICT_NAMES.length);
		menu();
		assertNotNull(TradeLogin1.Headers11135);
	}

	@Test
	public void outdatedDictionaryIsFetchedWith12064() throws Exception {
		// With this flag, login sets Headers12093 and leaves DICT_NAMES empty.
		Storage.DICT_UP_FLAG = "old";
		menu();
		assertNotNull(TradeLogin1.Headers12093);
		assertEquals(0, Storage.DICT_NAMES.length);
	}

	@Test
	public void exitAndSetupResult4097EndTheSession() throws Exception {
		TradeMenuNew menu = menu();
		((GridView) menu.findViewById(R.id.mainmenu_gridall)).performItemClick(null, 9, 9);
		confirm(ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(TradeHelper.hasLogined() || TradeHelper.canHeart);
		assertTrue(menu.isFinishing());

		menu = menu();
		((GridView) menu.findViewById(R.id.mainmenu_gridall)).performItemClick(null, 8, 8);
		Intent setup = shadowOf(menu).getNextStartedActivityForResult().intent;
		assertEquals(SetupMenu.class.getName(), setup.getComponent().getClassName());
		// Handing back result 4097 from SetupMenu ends the session the same way.
		shadowOf(menu).receiveResult(setup, 4097, null);
		assertFalse(TradeHelper.hasLogined() || TradeHelper.canHeart);
	}

	@Test
	public void tradeButtonOpensTheMenuWhileLoggedIn() throws Exception {
		menu();
		MainMenuScreen main = mainMenu();
		// While logged in the main menu's trade button opens the trade menu directly.
		main.findViewById(R.id.btnele_btn4).performClick();
		assertEquals(TradeMenuNew.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void clearDataEmptiesAccountsAndDictionary() throws Exception {
		menu();
		MainMenuScreen main = mainMenu();
		((GridView) main.findViewById(R.id.mainmenu_gridall)).performItemClick(null, 11, 11);
		((ListView) main.findViewById(R.id.mainmenu_list)).performItemClick(null, 10, 10);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((RadioButton) d.findViewById(2)).performClick();
		confirm(d);
		confirm(ShadowAlertDialog.getLatestAlertDialog());
		new Storage(main);
		// A zero sum means all three are empty at once.
		assertEquals(0, Storage.ENTRUST_ACCOUNTS.length + Storage.DICT_NAMES.length + Storage.DICT_UP_FLAG.length());
		assertFalse(TradeHelper.hasLogined());
	}

	@Test
	public void emptyPasswordIsRefused() {
		login("");
		// The expected text includes its leading full-width spaces and must match exactly.
		assertEquals("　　账号密码都必须填写。", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void wrongTradePasswordShowsTheServersMessage() throws Exception {
		login("000000");
		shown("交易密码错误");
		assertFalse(TradeHelper.hasLogined());
	}

	@Test
	public void wrongMobilePasswordFailsTheHandshake() throws Exception {
		// Saving a wrong mobile password makes the handshake fail before the trade password is
		// checked.
		Storage.MOBILE_ACCOUNT_QUANSHANG[1] = "bad";
		store.save(40);
		login("888888");
		shown("　　验证失败。");
	}

	@Test
	public void serverDownIsReported() throws Exception {
		TradeServer.stop();
		Thread.sleep(300);
		login("888888");
		// The timeout toast shows only after the connection attempt fails, so it is polled; note
		// its two leading ASCII spaces.
		assertTrue(until(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				return "  网络连接超时请重试......".equals(ShadowToast.getTextOfLatestToast());
			}
		}));
	}
}
