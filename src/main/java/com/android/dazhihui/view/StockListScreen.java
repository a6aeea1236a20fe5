package com.android.dazhihui.view;

import android.os.Bundle;
import android.view.KeyEvent;

import com.android.dazhihui.GameConst;
import com.android.dazhihui.Globe;
import com.android.dazhihui.WindowsManager;
import com.android.dazhihui.adapter.GridViewAdapter;
import com.android.dazhihui.http.Request;
import com.android.dazhihui.http.Response;
import com.android.dazhihui.http.StructRequest;
import com.android.dazhihui.http.StructResponse;
import com.android.dazhihui.util.Drawer;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.widget.CustomTitle;
import com.android.dazhihui.widget.TableLayout;
import com.debangzq.dzh.R;

import java.util.Vector;

/**
 * 行情列表：a table of quote rows under CustomTitle, with BottomButton and its "more" popup. The
 * screenId chooses the list: 1100 the watchlist and 1110 the recently viewed stocks are quoted by
 * code (0x0b8b); every other id names a list that the quote server makes (0x0b8c: list name,
 * argument, first row, row count; the reply in the 0x0b8b layout, its third short the list's
 * length). The market screens are this screen under their own ids. Rows page, and the request of
 * the page shown refreshes at the list rate.
 */
public class StockListScreen extends WindowsManager {
	private static final int[] IDS = { 1100, 1110, 1200, 4002, 4500, 4601, 4052, 4100, 4300, 4007, 5001, 5002, 2601, 1300 };
	private static final String[] LISTS = { null, null, "index", "rank", "sector", "period", "five", "FU", "HK", "BD", "WI", "WI", "fund", "search" };
	private static final String[] TITLES = { "我的自选", "最新浏览", "大盘指数", "涨跌排行", "板块监测", "阶段统计", "五分钟涨速", "期货",
			"港股", "债券", "全球指数", "全球指数", "基金", "搜索" };
	private static final Class<?>[] POPUP = { StockListScreen.class, SubMenuScreen.class, FiveMinuteListScreen.class,
			FutruesScreen.class, FundListScreen.class, WorldMarketScreen.class, HKMarketScreen.class, BondScreen.class };
	private static final int[] POPUP_IDS = { 1110, 1003, 4052, 4100, 2601, 5002, 4300, 4007 };
	private String[] headers = { "名称", "最新", "涨幅%", "涨跌", "代码" };
	protected TableLayout table;
	protected String list;
	protected String key = "";
	private int start;
	private GridViewAdapter adapter;

	@Override
	public void init() {
		screenId = getIntent().getIntExtra("screenId", screenId);
		int i = IDS.length - 1;
		while (i > 0 && IDS[i] != screenId) {
			i--;
		}
		list = LISTS[i];
		setContentView(R.layout.stocklist_layout);
		setFatherLayout(findViewById(R.id.mainmenu_layout));
		((CustomTitle) findViewById(R.id.mainmenu_upbar)).setTitle(TITLES[i]);
		table = (TableLayout) findViewById(R.id.stocklist_table);
		table.setHeaders(headers);
		table.setStockName(headers[0]);
		adapter = new GridViewAdapter(this, 2, GameConst.popupWin_Table_Ids, GameConst.popupWin_Table_Names);
		if (screenId != 1300) {
			send(0, Globe.Table_Number);
		}
	}

	/** Asks for count rows from row begin on; the request refreshes until the next one. */
	protected void send(int begin, int count) {
		start = begin;
		StructRequest output = new StructRequest(list == null ? 0x0b8b : 0x0b8c);
		if (list == null) {
			output.writeShort(107);
			output.writeShort(0x1f9);
			output.writeVector(codes(), begin, count);
		} else {
			output.writeString(list);
			output.writeString(key);
			output.writeShort(begin);
			output.writeShort(count);
		}
		Request request = new Request(output, screenId);
		autoRequest = request;
		sendRequest(request, false);
		setAutoRequest(request);
	}

	private Vector<String> codes() {
		return screenId == 1110 ? Globe.vecLaterStock : Globe.vecFreeStock;
	}

	@Override
	public void sendTable(int type) {
		if (type == 2) {
			send(Math.max(table.getBeginId() - 10, 0), 10);
		} else {
			send(table.getEndId() + 1, 10);
		}
	}

	@Override
	public void httpCompleted(Response resp) {
		byte[] tmp = resp.getData(list == null ? 0x0b8b : 0x0b8c);
		if (tmp == null) {
			return;
		}
		StructResponse in = new StructResponse(tmp);
		in.readShort();
		in.readShort();
		int total = in.readShort();
		int count = in.readShort();
		String[][] data = new String[count][];
		int[][] colors = new int[count][];
		String[] codes = new String[count];
		for (int i = 0; i < count; i++) {
			codes[i] = in.readString();
			String name = in.readString();
			int[] row = readRow(in);
			int decLen = row[0], cp = row[1], lp = row[2];
			int c = Drawer.getColor(lp, cp);
			data[i] = new String[] { name, Drawer.formatPrice(lp, decLen), Drawer.formatRate4(lp, cp),
					Drawer.formatDelta2(lp, cp, decLen), codes[i] };
			colors[i] = new int[] { 0xffff9c00, c, c, c, 0xffffff00 };
		}
		table.setMoreInfo(false);
		table.setAllLength(list == null ? codes().size() : total);
		table.setSendId(start);
		table.setData(0, data, colors, codes);
	}

	/** Reads a 0x0b8b row after its code and name: {decLen, prevClose, latest, amount}. */
	public static int[] readRow(StructResponse in) {
		int decLen = in.readByte();
		in.readByte();
		int cp = in.readInt();
		in.readInt();
		int lp = in.readInt();
		// new_sell, bp, sp, totalHand
		in.readInt();
		in.readInt();
		in.readInt();
		in.readShort();
		int amount = in.readInt();
		// v1 and v5, buypan and 委比 (two shorts each), tag, 堆买, 堆卖
		in.readInt();
		in.readInt();
		in.readByte();
		in.readInt();
		in.readInt();
		return new int[] { decLen, cp, lp, amount };
	}

	@Override
	public void openPopupwin() {
		layoutPopupwin(Globe.fullScreenWidth, 2 * 79, adapter);
		super.openPopupwin();
	}

	@Override
	public void popWinItemSelected(int id) {
		open(this, POPUP[id], POPUP_IDS[id]);
	}

	/** Opens a market screen; the paid ones (world bit 1, 阶段统计 bit 4) only past their check. */
	public static void open(WindowsManager wm, Class<?> cls, int id) {
		if ((cls == WorldMarketScreen.class && !Functions.LimitCheck(1, wm))
				|| (cls == PartstaticScreen.class && !Functions.LimitCheck(4, wm))) {
			return;
		}
		Bundle bd = new Bundle();
		bd.putInt("screenId", id);
		wm.changeTo(cls, bd);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			changeTo(SearchStockScreen.class);
		}
		return super.onKeyDown(keyCode, event);
	}
}
