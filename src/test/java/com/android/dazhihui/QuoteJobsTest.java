/*
 * Checks the app's quote connection jobs against an in-process QuoteServer on port 9101, with
 * trade port 9102 and a saved mobile account. Screens are started with Robolectric, and the tests
 * then wait for replies that arrive on SocketHandler threads, sleeping and idling the main looper.
 * Where a result has no view, private fields are read by reflection. The server's clock is moved
 * to check refreshes and the closing-time stop, and the server is stopped or replaced by a raw
 * ServerSocket to check retries. After each test the server is stopped and a pause follows.
 */
package com.android.dazhihui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.time.Duration;
import java.time.LocalTime;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.ctrl.FundLineCtrl;
import com.android.dazhihui.http.Response;
import com.android.dazhihui.rms.RmsAdapter;
import com.android.dazhihui.socket.SocketHandler;
import com.android.dazhihui.socket.SocketListener;
import com.android.dazhihui.trade.FundHoldingTable;
import com.android.dazhihui.trade.Storage;
import com.android.dazhihui.view.FundTextScreen;
import com.android.dazhihui.view.FundTrend;
import com.android.dazhihui.view.InitScreen;
import com.android.dazhihui.view.MainMenuScreen;
import com.android.dazhihui.widget.DzhTextView;
import com.debangzq.dzh.R;

import server.QuoteServer;

/** The quote connection's jobs, against the quote stand-in started in-process. */
public class QuoteJobsTest extends AppTestBase {
	/**
	 * Seven codes across the server's markets; the watchlist test repeats them to 60 rows, so row
	 * 59 holds CODES[59 % 7], index 3.
	 */
	private static final String[] CODES = { "SH600000", "SH600036", "SZ000001", "HK00700", "FUAU2412", "BD019547", "WIDJI" };

	@Before
	public void standIn() throws Exception {
		QuoteServer.start(9101, "stubs/quote-data.txt");
		QuoteServer.clock = LocalTime.of(10, 0);
		Globe.serHangPort = 9101;
		Globe.serTradePort = 9102;
		Globe.ViewContainer.clear();
		Globe.vecFreeStock = new Vector<String>();
		Globe.TIME_RANK = 5;
		// Starts at 0 so the alert tests can see it become 5 or stay 0.
		Globe.SMSMessageBoxChoice = 0;
		Storage.MOBILE_ACCOUNT_QUANSHANG = new String[] { "13800000000", "123456" };
		new Storage(RuntimeEnvironment.getApplication()).save(40);
		ShadowToast.reset();
	}

	@After
	public void down() {
		QuoteServer.stop();
		sleep(200);
	}

	private static MainMenuScreen menu() {
		// Builds the menu directly, skipping InitScreen and the bulletin.
		return Robolectric.buildActivity(MainMenuScreen.class).setup().get();
	}

	/** The start with a stored user: InitScreen, the bulletin's confirm, the main menu. */
	private static MainMenuScreen start(String user, String phone) {
		// Stores user, phone and LIMITS 0x10 before launch; startTakesTheServerInfo shows limits
		// reading 0 afterwards, so the server's reply replaces the stored value.
		RmsAdapter rms = new RmsAdapter(RuntimeEnvironment.getApplication());
		rms.put("USER_NAME", user);
		rms.put("PHONE_NUMBER", phone);
		rms.put("LIMITS", 0x10L);
		Activity bullet = follow(Robolectric.buildActivity(InitScreen.class).setup().get());
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The bulletin dialog must carry the server's message; confirming it leads on to the main
		// menu.
		assertEquals("欢迎使用证券行情。行情数据仅供参考，据此操作风险自负。", shadowOf(d).getMessage());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		return (MainMenuScreen) follow(bullet);
	}

	private static void click(MainMenuScreen menu, int row) {
		ListView list = (ListView) menu.findViewById(R.id.mainmenu_list);
		// Unlike a null view, passes a row view built by the adapter to the list's click listener.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
	}

	private static Object field(Object o, String name) throws Exception {
		// getDeclaredField finds only fields of o's own class, not of its superclasses.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	@Test
	public void startTakesTheServerInfo() {
		start("", "");
		assertEquals("5.90", Globe.newVision);
		assertEquals("http://127.0.0.1/update.apk", Globe.updateUrl);
		// Limits were stored as 0x10 in start(), so this 0 comes from the server's reply.
		assertEquals(0, Globe.limits);
	}

	@Test
	public void upgradeOpensTheUpdateUrl() {
		MainMenuScreen menu = start("", "");
		// Row 9 opens a bulletin whose text names the new version; confirming it must start an
		// ACTION_VIEW intent for updateUrl.
		click(menu, 9);
		Activity bullet = follow(menu);
		assertTrue(Globe.bulletinWords.contains("5.90"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent view = shadowOf(bullet).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Globe.updateUrl, view.getDataString());
	}

	@Test
	public void watchlistPagesRefreshesAndStopsAfterTheClose() throws Exception {
		// 60 codes with MineStockSum 60 take two pages: rows 0 to 49, then a follow-up page for
		// rows 50 to 59.
		for (int i = 0; i < 60; i++) {
			Globe.vecFreeStock.add(CODES[i % CODES.length]);
		}
		Globe.MineStockSum = 60;
		MainMenuScreen menu = menu();
		String[][] data = null;
		// The menu asks twice (showNotify, update), so a second first page may empty rows 50-59
		// until its own follow-up page comes. A reply that a newer one replaced before the
		// looper ran is asked again at the refresh rate, so the clock moves on while waiting.
		for (int i = 0; i < 200 && (data == null || !"7.62".equals(data[0][1]) || !CODES[59 % CODES.length].equals(data[59][4])); i++) {
			sleep(50);
			// Each round lets 100 ms of looper time pass, running posted replies and delayed
			// re-asks.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			data = (String[][]) field(menu, "data");
		}
		assertEquals("7.62", data[0][1]);
		assertEquals(CODES[59 % CODES.length], data[59][4]);
		// The hour comes from the server's reply, whose clock reads 10:00.
		assertEquals(10, Globe.hour);
		tick(1); // the menu's update() asks once more when the task bar has its height
		sleep(300);

		// At 10:01 a refresh tick makes the menu ask again; Globe.minute turning 1 shows the new
		// reply was read.
		QuoteServer.clock = LocalTime.of(10, 1);
		tick(5);
		for (int i = 0; i < 100 && Globe.minute != 1; i++) {
			sleep(50);
		}
		assertEquals(1, Globe.minute);
		// The repeated first page is written from row 0 again, and its follow-up from row 50.
		for (int i = 0; i < 100 && !CODES[59 % CODES.length].equals(((String[][]) field(menu, "data"))[59][4]); i++) {
			sleep(50);
		}
		data = (String[][]) field(menu, "data");
		assertEquals(CODES[0], data[0][4]);
		assertEquals(CODES[59 % CODES.length], data[59][4]);

		// The 15:30 reply ends the automatic refresh, leaving autoRequest null.
		QuoteServer.clock = LocalTime.of(15, 30);
		tick(5);
		for (int i = 0; i < 100 && Globe.minute != 30; i++) {
			sleep(50);
		}
		assertNull(menu.autoRequest);
		// A tick at 15:31 asks nothing more, so minute stays 30.
		QuoteServer.clock = LocalTime.of(15, 31);
		tick(5);
		sleep(500);
		assertEquals(30, Globe.minute);
	}

	@Test
	public void syncRowsMergeUploadAndDownload() {
		Globe.vecFreeStock.addAll(Arrays.asList("SH600000", "SH600036"));
		MainMenuScreen menu = menu();
		// Row 3 merges the server's list with the local one, adding a third code after the two
		// local codes.
		click(menu, 3);
		waitToast("\u3000\u3000同步成功。");
		assertEquals(Arrays.asList("SH600000", "SH600036", "SZ000858"), Globe.vecFreeStock);

		Globe.vecFreeStock.remove("SZ000858");
		// Row 4 uploads the list without that code; row 5 then downloads it into the emptied list,
		// restoring both codes and saving them under FREE_STOCK joined by a comma.
		click(menu, 4);
		waitToast("\u3000\u3000同步成功。");
		Globe.vecFreeStock.clear();
		click(menu, 5);
		waitToast("\u3000\u3000同步成功。");
		assertEquals(Arrays.asList("SH600000", "SH600036"), Globe.vecFreeStock);
		assertEquals("SH600000,SH600036", new RmsAdapter(menu).getString("FREE_STOCK"));

		// A wrong stored password makes the same download end with the failure toast.
		Storage.MOBILE_ACCOUNT_QUANSHANG[1] = "wrong";
		click(menu, 5);
		waitToast("\u3000\u3000同步失败，请重试。");
	}

	@Test
	public void riskTextShowsInWarnActivity() throws Exception {
		MainMenuScreen menu = menu();
		// Asks the server for the risk text and starts WarnActivity with it.
		menu.sendWarnText();
		Activity warn = follow(menu);
		assertEquals("风险提示", ((TextView) warn.findViewById(R.id.warn_title)).getText().toString());
		DzhTextView body = (DzhTextView) warn.findViewById(R.id.warn_body);
		assertEquals("股市有风险，投资需谨慎。\n本软件所载行情及资讯仅供参考，不构成投资建议。\n请妥善保管您的账户和密码，交易完毕请及时退出。",
				body.getText().toString());
		// The body draws with its own paint, which takes a later colour and size.
		body.setTextColor(Color.YELLOW);
		body.setTextSize(20);
		// mPaint is declared on DzhTextView itself, so field() can reach it.
		Paint paint = (Paint) field(body, "mPaint");
		assertEquals(Color.YELLOW, paint.getColor());
		assertEquals(20, paint.getTextSize(), 0);
		// Null text reads back as an empty string.
		body.setText(null);
		assertEquals("", body.getText().toString());
	}

	@Test
	public void smsAlertsAreSavedForTheUser() {
		MainMenuScreen menu = start("tester", "13912345678");
		// Checking boxes 1 and 3 is saved as choice 5, both in Globe and in storage, and the reply
		// opens a warning screen of type 21.
		menu.showSettingDialog(4, "超赢短信预警设置");
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((CheckBox) d.findViewById(1)).setChecked(true);
		((CheckBox) d.findViewById(3)).setChecked(true);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent warn = follow(menu).getIntent();
		assertEquals(21, warn.getIntExtra("type", 0));
		assertEquals(5, Globe.SMSMessageBoxChoice);
		assertEquals(5, new RmsAdapter(menu).getInt("SMSMESSAGEBOX_CHOICE"));
	}

	@Test
	public void smsAlertsOfAnUnknownUserAreRefusedAndPopupsSaved() {
		MainMenuScreen menu = menu();
		menu.showSettingDialog(4, "超赢短信预警设置");
		// With no stored user the reply opens type 22 and the choice stays 0.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(22, follow(menu).getIntent().getIntExtra("type", 0));
		assertEquals(0, Globe.SMSMessageBoxChoice);

		// Three bytes for the pool popup dialog; after box 2 is unchecked, storage must hold 0, 1,
		// 0.
		Globe.MessageBoxChoice = new byte[3];
		menu.showSettingDialog(5, "超赢股票池弹出设置");
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((CheckBox) d.findViewById(2)).setChecked(false);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertArrayEquals(new byte[] { 0, 1, 0 }, new RmsAdapter(menu).getBytes("MESSAGEBOX_CHOICE"));
	}

	@Test
	public void fundScreensShowTheFundsTextAndNetValues() throws Exception {
		Globe.stockCode = "161005";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FundTextScreen.class).putExtra("screenId", 2612);
		TextView text = (TextView) Robolectric.buildActivity(FundTextScreen.class, intent).setup().get()
				.findViewById(R.id.fund_TextView);
		// The screen shows 暂无内容 until its reply is in.
		for (int i = 0; i < 200 && !text.getText().toString().startsWith("富国天惠"); i++) {
			sleep(50);
		}
		FundTrend trend = Robolectric.buildActivity(FundTrend.class).setup().get();
		FundLineCtrl line = (FundLineCtrl) field(trend, "fundLineCtrl");
		// FundTrend's chart control fills its values array once the net values arrive; the loop
		// waits while it is empty.
		for (int i = 0; i < 200 && ((int[]) field(line, "values")).length == 0; i++) {
			sleep(50);
		}
		assertTrue(text.getText().toString().startsWith("富国天惠成长混合(161005)\n基金类型：混合型\n"));
		int[] values = (int[]) field(line, "values");
		// Eight net values, kept as ints, with the last one 24530 and decLen 4.
		assertEquals(8, values.length);
		assertEquals(24530, values[7]);
		assertEquals(4, field(line, "decLen"));
	}

	@Test
	public void aLateServerIsReachedOnRetry() {
		// The server is down when the menu sends its request and comes up 300 ms later, so
		// WarnActivity can only start if the request is retried.
		QuoteServer.stop();
		MainMenuScreen menu = menu();
		menu.sendWarnText();
		sleep(300);
		try {
			QuoteServer.start(9101, "stubs/quote-data.txt");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		assertTrue(follow(menu) instanceof WarnActivity);
	}

	/** The threads now in a SocketHandler's read loop. */
	private static Set<Thread> readers() {
		// Collects the threads whose stacks contain SocketHandler.run, matched by class and method
		// name, so read loops can be counted before and after connects.
		Set<Thread> s = new HashSet<Thread>();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			for (StackTraceElement f : t.getStackTrace()) {
				if (f.getClassName().equals(SocketHandler.class.getName()) && f.getMethodName().equals("run")) {
					s.add(t);
				}
			}
		}
		return s;
	}

	@Test
	public void aBusyServerIsReachedAfterATimedOutAttemptAndConnectingAgainKeepsOneReader() throws Exception {
		// A backlog of 1 on a free port, so the queue fills after very few unaccepted connects.
		ServerSocket busy = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		int queued = 0;
		try {
			// Fills the server's queue, so a connect waits until the server accepts.
			for (; ; queued++) {
				// Connects that complete stay queued and unaccepted; the first one that times out
				// after 300 ms ends the loop, and queued counts those before it.
				new Socket().connect(busy.getLocalSocketAddress(), 300);
			}
		} catch (SocketTimeoutException e) {
		}
		final int[] up = new int[1];
		// Counts connectSuccess calls in up[0], an array so the anonymous listener can change it.
		SocketHandler h = new SocketHandler(1, 3, new SocketListener() {
			public void completed(Response response) {
			}

			public void connectSuccess(SocketHandler handler) {
				up[0]++;
			}

			public void exception(Exception ex, SocketHandler handler) {
			}

			public void timeout(SocketHandler handler) {
			}
		});
		// Reader threads already running for other handlers are recorded so that only this
		// handler's are counted.
		Set<Thread> others = readers();
		Globe.serHangPort = busy.getLocalPort();
		h.connect();
		Thread.sleep(1500); // the first attempt's 1 s timeout passes
		// Accepting and closing the queued connections frees the backlog, so the retry after the
		// timed-out attempt gets through.
		for (int i = 0; i < queued; i++) {
			busy.accept().close();
		}
		for (int i = 0; i < 100 && up[0] < 1; i++) {
			sleep(50);
		}
		assertEquals(1, up[0]);
		// A second connect on the same handler must succeed again and leave a single reader
		// thread, not one per connect.
		h.connect();
		for (int i = 0; i < 100 && up[0] < 2; i++) {
			sleep(50);
		}
		sleep(300);
		Set<Thread> mine = readers();
		mine.removeAll(others);
		// Cleaned up and closed before the asserts, so a failing assert does not leave them open.
		h.cleanup();
		busy.close();
		assertEquals(2, up[0]);
		assertEquals(1, mine.size());
	}

	@Test
	public void aDownServerFailsTheRequestAtItsScreen() {
		// The screen must first show the connection-failure toast, and after one tick the
		// network-timeout toast.
		Robolectric.buildActivity(FundHoldingTable.class).setup();
		waitToast("\u3000\u3000连接失败，请重试!");
		tick(1);
		waitToast("  网络连接超时请重试......");
	}
}
