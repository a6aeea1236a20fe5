package com.android.dazhihui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.android.dazhihui.ctrl.ProgressCtrl;
import com.android.dazhihui.http.Request;
import com.android.dazhihui.http.Response;
import com.android.dazhihui.socket.SocketHandler;
import com.android.dazhihui.socket.SocketListener;
import com.android.dazhihui.trade.n.Protector;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.widget.TaskBar;
import com.debangzq.dzh.R;

import java.util.Vector;

/**
 * Base of every screen. onCreate puts the screen on Globe.ViewContainer, works out the sizes and
 * calls init(); update() runs every second while the screen is in front; onDestroy takes it off
 * again and calls destroy().
 */
public abstract class WindowsManager extends Activity {
	public Bundle savedInstanceState;
	public int screenId;
	public int orientation;
	public boolean isQuit;
	public Request autoRequest;
	public Dialog menuDialog;
	public Menu mMenu;
	public GestureDetector mGestureDetector;

	private View fatherLayout;
	private PopupWindow popupWin;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable ticker = new Runnable() {
		public void run() {
			update();
			// The auto request goes again once the list refresh time (seconds) has passed.
			if (autoRequest != null && SystemClock.uptimeMillis() - autoTime >= Globe.TIME_RANK * 1000L) {
				setAutoRequest(autoRequest);
				sendRequest(autoRequest, autoRequest.getTradeRuestId());
			}
			handler.postDelayed(this, 1000);
		}
	};

	/** Builds the screen; the other hooks below do nothing unless a screen overrides them. */
	public abstract void init();

	public void update() {
	}

	public void clean() {
	}

	public void destroy() {
	}

	public void httpCompleted(Response resp) {
	}

	public void httpException(Exception e) {
	}

	public void onCreateOptionMenu(Menu menu) {
	}

	public void onOptionMenuSelect(int id) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.savedInstanceState = savedInstanceState;
		Globe.ViewContainer.add(this);
		if (Globe.progressCtrl == null) {
			Globe.progressCtrl = new ProgressCtrl(getApplicationContext());
		}
		orientation = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 1 : 0;
		mGestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public void onLongPress(MotionEvent e) {
				LongPressControl(e);
			}
		});
		windowInit();
		BitmapInit();
		RectangleInit();
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The signed-in user's name shows in the title bar (RegisterScreen 502 signs in).
		if (Globe.userName.length() > 0) {
			com.android.dazhihui.view.RegisterScreen.showLoginName(getWindow().getDecorView());
		}
		showNotify();
		handler.post(ticker);
	}

	@Override
	protected void onPause() {
		handler.removeCallbacks(ticker);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacks(ticker);
		closePopupwin();
		Globe.ViewContainer.remove(this);
		clean();
		destroy();
		super.onDestroy();
	}

	public void windowInit() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		Globe.setDisplay(dm.widthPixels, dm.heightPixels);
	}

	public void BitmapInit() {
	}

	public void RectangleInit() {
	}

	public void showNotify() {
	}

	public void sendTable(int type) {
	}

	public void goToMinute() {
	}

	public boolean clickSpecItem() {
		return false;
	}

	public void LongPressControl(MotionEvent e) {
	}

	/** A short message in the middle of the screen, as the trade screens show theirs. */
	protected void toast(String msg) {
		Toast to = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
		to.setGravity(Gravity.CENTER, 0, 0);
		to.show();
	}

		public View getLayoutView(int layoutId) {
		return getLayoutInflater().inflate(layoutId, null);
	}

	// ---- 切换界面
	public static void changeTo(Context context, Class<?> cls) {
		changeTo(context, cls, null);
	}

	public static void changeTo(Context context, Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(context, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public void changeTo(Class<?> cls) {
		changeTo(this, cls, null);
	}

	public void changeTo(Class<?> cls, Bundle bundle) {
		changeTo(this, cls, bundle);
	}

	/**
	 * Closes every open screen whose screenId is not id.
	 */
	public void removeScreenWithoutId(int id) {
		for (WindowsManager wm : new Vector<WindowsManager>(Globe.ViewContainer)) {
			if (wm.screenId != id) {
				wm.finish();
				Globe.ViewContainer.remove(wm);
			}
		}
	}

	// ---- 菜单
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		mMenu = menu;
		onCreateOptionMenu(menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		onOptionMenuSelect(item.getItemId());
		return true;
	}

	public void createMenu(int menuId, Menu menu) {
		getMenuInflater().inflate(menuId, menu);
		mMenu = menu;
	}

	// ---- 弹出菜单
	public void setFatherLayout(View view) {
		fatherLayout = view;
	}

	/**
	 * Builds the popup grid (four columns) that openPopupwin shows above the bottom buttons; a
	 * tapped item closes it and goes to popWinItemSelected.
	 */
	public void layoutPopupwin(int width, int height, ListAdapter adapter) {
		closePopupwin();
		GridView grid = new GridView(this);
		grid.setNumColumns(4);
		grid.setBackgroundColor(0xF0303030);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				closePopupwin();
				popWinItemSelected(position);
			}
		});
		popupWin = new PopupWindow(grid, width, height, true);
	}

	public void openPopupwin() {
		if (popupWin != null && fatherLayout != null && !popupWin.isShowing()) {
			popupWin.showAtLocation(fatherLayout, Gravity.BOTTOM, 0, Globe.BottomButton_H);
		}
	}

	public void openPopupwinWithType(int type) {
		openPopupwin();
	}

	public void closePopupwin() {
		if (popupWin != null && popupWin.isShowing()) {
			popupWin.dismiss();
		}
	}

	public void popWinItemSelected(int id) {
	}

	// ---- 对话框
	/**
	 * Dialog 0 asks whether to leave the program; confirming closes every screen.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		if (id != 0) {
			return super.onCreateDialog(id);
		}
		return new AlertDialog.Builder(this).setTitle(R.string.warn).setMessage("确定退出程序吗？")
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Functions.removeAllScreen();
					}
				}).setNegativeButton(R.string.cancel, null).create();
	}

	public void promptTrade(String msg) {
		promptTrade(getString(R.string.warn), msg);
	}

	public void promptTrade(String title, String content) {
		new AlertDialog.Builder(this).setTitle(title).setMessage(content)
				.setPositiveButton(R.string.confirm, null).show();
	}

	/**
	 * With exit true, confirming closes this screen; cancel keeps it.
	 */
	public void promptTrade(String msg, final boolean exit) {
		new AlertDialog.Builder(this).setTitle(R.string.warn).setMessage(msg)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (exit) {
							finish();
						}
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}

	// ---- 网络
	/** One quote and one trade connection for all screens; they outlive a screen. */
	private static SocketHandler quoteHandler;
	private static SocketHandler tradeHandler;
	/** Requests sent while their connection was down; they go once it is up. */
	private static final Vector<Request> waiting = new Vector<Request>();
	/** The last quote [0] and trade [1] request sent and not yet answered. */
	private static final Request[] unanswered = new Request[2];
	private static final Handler main = new Handler(Looper.getMainLooper());
	private long autoTime;

	private static final SocketListener listener = new SocketListener() {
		public void completed(Response resp) {
			unanswered[resp.getTradePack() != null ? 1 : 0] = null;
			TaskBar.feed(resp);
			WindowsManager wm = screen(resp.getScreenId());
			if (wm != null) {
				wm.httpCompleted(resp);
			}
		}

		public void connectSuccess(final SocketHandler h) {
			main.post(new Runnable() {
				public void run() {
					for (Request r : take(h.isTradeHandler())) {
						send(h, r);
					}
				}
			});
		}

		public void exception(Exception ex, SocketHandler h) {
			failed(h, ex);
		}

		public void timeout(SocketHandler h) {
			failed(h, new Exception("SOCKET_TIMEOUT"));
		}
	};

	/** The screen with this id, else the one in front. */
	private static WindowsManager screen(int id) {
		Vector<WindowsManager> v = new Vector<WindowsManager>(Globe.ViewContainer);
		for (int i = v.size() - 1; i >= 0; i--) {
			if (v.get(i).screenId == id) {
				return v.get(i);
			}
		}
		return v.isEmpty() ? null : v.lastElement();
	}

	private static Vector<Request> take(boolean trade) {
		Vector<Request> v = new Vector<Request>();
		synchronized (waiting) {
			for (Request r : new Vector<Request>(waiting)) {
				if (r.isTrade() == trade) {
					waiting.remove(r);
					v.add(r);
				}
			}
		}
		return v;
	}

	/**
	 * Drops the connection; the waiting requests and the unanswered one fail at their screens:
	 * httpException, and for a trade request a reply with its id and no trade pack.
	 */
	private static void failed(SocketHandler h, final Exception e) {
		h.cleanup();
		int kind = h.isTradeHandler() ? 1 : 0;
		final Vector<Request> lost = take(kind == 1);
		if (unanswered[kind] != null) {
			lost.add(unanswered[kind]);
			unanswered[kind] = null;
		}
		main.post(new Runnable() {
			public void run() {
				for (Request r : lost) {
					WindowsManager wm = screen(r.getScreenId());
					if (wm == null) {
						continue;
					}
					wm.httpException(e);
					if (r.isTrade()) {
						Response resp = new Response();
						resp.setCommId(r.getCommId());
						resp.setScreenId(r.getScreenId());
						resp.setTradeRuestId(r.getTradeRuestId());
						wm.httpCompleted(resp);
					}
				}
			}
		});
	}

	private static SocketHandler handler(boolean trade) {
		if (trade && tradeHandler == null) {
			tradeHandler = new SocketHandler(listener, 1);
		} else if (!trade && quoteHandler == null) {
			quoteHandler = new SocketHandler(listener);
		}
		return trade ? tradeHandler : quoteHandler;
	}

	/**
	 * Sends on the quote or trade connection (request.isTrade()), connecting first when it is
	 * down. The reply comes to httpCompleted with this id as getTradeRuestId().
	 */
	public void sendRequest(Request request, int tradeRequestId) {
		request.setTradeRuestId(tradeRequestId);
		SocketHandler h = handler(request.isTrade());
		if (h.isSocketAvailable()) {
			send(h, request);
			return;
		}
		boolean first = true;
		synchronized (waiting) {
			for (Request r : waiting) {
				first &= r.isTrade() != request.isTrade();
			}
			waiting.add(request);
		}
		if (first) {
			h.connect();
		}
	}

	private static void send(SocketHandler h, Request r) {
		unanswered[r.isTrade() ? 1 : 0] = r;
		h.sendTradeRequest(r);
	}

	public void sendRequest(Request request, boolean showProgress) {
		sendRequest(request, 0);
	}

	/** With auto, the request also becomes the auto request, sent again at the refresh rate. */
	public void sendRequest(boolean auto, Request request, int tradeRequestId) {
		sendRequest(request, tradeRequestId);
		if (auto) {
			autoRequest = request;
			setAutoRequest(request);
		}
	}

	public void setAutoRequest(Request request) {
		autoRequest = request;
		autoTime = SystemClock.uptimeMillis();
	}

	public void delAutoRequest(Request request) {
		if (request == autoRequest) {
			autoRequest = null;
		}
	}

	public void startTradeProtect() {
		Protector.getInstance().start(handler(true));
	}

	/** Drops the quote connection and connects again, to the host now in Globe.serHangIP2/serHangPort. */
	public static void reconnectQuote() {
		if (quoteHandler != null) {
			quoteHandler.cleanup();
			quoteHandler.connect();
		}
	}
}
