/*
 * Shows the fund holdings table: request 11906 carries a begin row and a page size but no date
 * filter, and the response fills string and color grids that go to the trade table widget.
 * sendTable moves new_beginID to page, httpCompleted compares it with old_beginID to scroll one
 * item, and sendException, catchException and update turn network failures into a toast. From the
 * options menu, the selected row can be shown in full or its fund code passed to the operate
 * screen.
 */
package com.android.dazhihui.trade;

import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.widget.Toast;

import com.android.dazhihui.Globe;
import com.android.dazhihui.WindowsManager;
import com.android.dazhihui.http.Request;
import com.android.dazhihui.http.Response;
import com.android.dazhihui.trade.n.DataHolder;
import com.android.dazhihui.trade.n.TradeHelper;
import com.android.dazhihui.trade.n.TradePack;
import com.android.dazhihui.view.SearchStockScreen;
import com.android.dazhihui.widget.CustomTitle;
import com.android.dazhihui.widget.TableLayoutTrade;
import com.debangzq.dzh.R;

import java.util.Vector;

public class FundHoldingTable extends WindowsManager{
	
	int keyCode;

	private CustomTitle mCustomTitle;

	private TableLayoutTrade mTableLayout; // 表格封装

	/**
	 * Rows requested per page; it starts at Globe.Table_Number and becomes 10 once sendTable
	 * pages.
	 */
	private int number = Globe.Table_Number;

	/**
	 * Begin row of the page to request next, sent under key 1206.
	 */
	private int new_beginID = 0;

	/**
	 * Begin row of the page last shown, used to pick the scroll direction after a new page
	 * arrives.
	 */
	private int old_beginID = 0;

	private byte turn = 1;

	private int curPage;

	private int totalPage;

	private int totalNumber;
	
	/**
	 * Column titles from the login data when present, otherwise the defaults; each title pairs by
	 * index with an entry in fields.
	 */
	String[] headers = TradeLogin1.Headers11907 == null ? new String[] {
			"基金名称", "实际份额", "可用份额", "基金市值", "基金状态","基金代码" }
			: TradeLogin1.Headers11907;

	/**
	 * goToOperate looks up the code column as the entry 1090 here, so its position may differ from
	 * the default last slot.
	 */
	String[] fields = TradeLogin1.fields11907 == null ? new String[] {
			"1091", "1092", "1098", "1065", "1123","1090" }
			: TradeLogin1.fields11907;
	
	protected boolean showHeader = true;

	protected int count = 0; // 数据的条数
	
	protected int startIndex = 0; // 当前屏幕的开始位置

	protected int totalCount = 0; // 数据的总条数

	public String[][] data = null; // 表格单元格的String数组

	public int[][] colors = null;

	@Override
	public void init() {
		screenId = 3056;
		setContentView(R.layout.entrustable_taday);
		mCustomTitle = (CustomTitle) this.findViewById(R.id.mainmenu_upbar);
		mCustomTitle.setTitle("份额明细");
		mTableLayout = (TableLayoutTrade)findViewById(R.id.entrustable_tableLayout);
		mTableLayout.setHeaders(headers);
		mTableLayout.setCanClick(null);
		mTableLayout.setStockName(headers[0]);
		mTableLayout.setHasTwoRow(false);
		sendBargainTable(true);
	}

	/**
	 * Raised by httpException for an outstanding request and cleared by update after the timeout
	 * toast.
	 */
	private boolean catchException = false;

	/**
	 * Set on each send and cleared when a response is handled.
	 */
	private boolean sendException = false;

	@Override
	public void clean() {

	}

	@Override
	public void destroy() {

	}

	@Override
	public void update() {
		if (catchException) {
			showToast(1);
			catchException = false;
		}
		if (mTableLayout != null) {
			mTableLayout.postInvalidate();
		}
	}

	/**
	 * 发送份额查询请求
	 */
	public void sendBargainTable(boolean f) {
		// Only the begin row and page size are sent; sendRequest gets 2 as its last argument, the
		// trade request id httpCompleted parses.
		DataHolder dh = TradeHelper.getDataHolder("11906").setInt("1206", new_beginID).setInt("1277", number);
		TradePack[] packs = new TradePack[] { new TradePack(dh.getData()) };
		Request request = new Request(packs, 21000, screenId);
		sendRequest(f, request, 2);
		sendException = true;
	}

	public void setBeginID(int _beginID) {
		this.new_beginID = _beginID;
	}

	public void httpCompleted(Response res) {
		mTableLayout.setMoreInfo(false);
		TradePack[] packs = res.getTradePack();
		// A trade request id of -1369 skips all handling, and sendException stays set.
		if (res.getTradeRuestId() != -1369) {
			if (packs == null) {
				Toast toast = Toast.makeText(this, "\u3000\u3000连接失败，请重试!",
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			} else {
				if (res.getTradeRuestId() == 2) {
					if (packs == null) {
						Toast toast = Toast.makeText(this, "\u3000\u3000连接失败，请重试!",
								Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						return;
					}
					TradePack pack = packs[0];
					DataHolder dh = DataHolder.getFrom(pack.getData());
					if (!dh.isOK()) {
						Toast toast = Toast.makeText(this, dh.getMessage(),
								Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						return;
					}
					// Zero rows shows the no-data toast and keeps the current table and begin ids.
					count = dh.getRowCount();
					if (count == 0) {
						showToast(2);
						return;
					}
					data = new String[count][headers.length];
					colors = new int[count][headers.length];
					if (count > 0) {
						// Total holdings for the query, from field 1289, used as the table's full
						// length.
						totalCount = dh.getInt("1289");
						// 填充字符串数组
						data = new String[count][headers.length];
						for (int i = 0; i < count; i++) {
							for (int j = 0; j < headers.length; j++) {
								try {
									// A cell that cannot be read, such as a missing field, is
									// written as -.
									data[i][j] = dh.getString(i, fields[j]).trim();
								} catch (Exception e) {
									// 没有值用-占位
									data[i][j] = "-";
								}
							}
						}
						holder = dh;
						setValue(dh);
						mTableLayout.setAllLength(totalCount);
						mTableLayout.setSendId(new_beginID);
						mTableLayout.setFields(fields);
						mTableLayout.setData(turn, data, colors);
						mTableLayout.forceSend(false);
						// Scrolls one item after a page change: forward only with 50 or more rows
						// loaded, back whenever the begin id dropped.
						if (new_beginID != old_beginID) {
							if (new_beginID > old_beginID) {
								if (mTableLayout.getDataLen() >= 50) {
									mTableLayout.moveUpOneItem();
								}
							} else {
								mTableLayout.moveDownOneItem();
							}
						}
						old_beginID = new_beginID;

					}
				}
				sendException = false;
			}
		}
	}

	protected DataHolder holder;

	/**
	 * Colors come from TradeHelper.getCellColor by row and column and fill each of the count rows.
	 */
	protected void setValue(DataHolder dh) {
		// 设置下面 colors 颜色数组数据
		for (int i = 0; i < count; i++) {
			colors[i][0] = TradeHelper.getCellColor(i, 0);

			for (int j = 1; j < headers.length; j++) {
				colors[i][j] = TradeHelper.getCellColor(i, j);
			}
		}
	}

	@Override
	public void httpException(Exception e) {
		// Only a failure during an outstanding request is turned into the timeout toast flag.
		if (sendException) {
			catchException = true;
			sendException = false;
		}
	}

	@Override
	public boolean clickSpecItem() {
		return false;
	}

	/**
	 * 发送数据时使用
	 */
	@Override
	public void sendTable(int lineId) {
		// Pages back by 10 rows, floored at 0: a begin id of 25 gives 15 and 8 gives 0; nothing is
		// sent at row 0.
		if (lineId == 2) {
			if (new_beginID != 0) {
				delAutoRequest(autoRequest);
				// 翻页
				number = 10;
				new_beginID = mTableLayout.getBeginId() - number > 0 ? mTableLayout
						.getBeginId() - number
						: 0;
				sendBargainTable(false);
			}
		} else if (lineId == 3) {
			// Pages forward from the row after the table's last one, only while the table reports
			// more rows.
			Vector<String[]> data = mTableLayout.getData();
			if (data != null) {
				if (mTableLayout.hasMoreInfo()) {
					delAutoRequest(autoRequest);
					new_beginID = mTableLayout.getEndId() + 1;
					// 翻页
					number = 10;

					sendBargainTable(false);
				}
			}

		}
		// Set even when no request was sent, so a later exception can still show the timeout
		// toast.
		sendException = true;
	}

	@Override
	public void LongPressControl(MotionEvent e) {

	}

	@Override
	public void goToMinute() {
		// Builds header: value lines for the selected row and opens the Cancel screen with them
		// under key str.
		if (count != 0) {
			int index = mTableLayout.getSelection();// 获得选中数据的下标
			int len = mTableLayout.getDataLen();
			if (index < 0 || index >= len) {
				return;
			}
			
			Vector<String[]> codes = mTableLayout.getData();// 数据对象
			String[] row = codes.get(index);// 选中索引处的数据
			StringBuffer info = new StringBuffer();
			for (int i = 0; i < row.length; i++) {
				String str = row[i];
				if (str == null) {
					str = "-";
				}
				info.append("\n").append(headers[i]).append(": ").append(str);
			}
			Bundle bundle = new Bundle();
			bundle.putString("str", info.toString());
			this.changeTo(Cancel.class, bundle);
		}
	}
	
	/**
	 * 带选中基金代码跳转到基金操作界面
	 */
	private void goToOperate() {
		if (count != 0) {
			int index = mTableLayout.getSelection();// 获得选中数据的下标
			int len = mTableLayout.getDataLen();
			if (index < 0 || index >= len) {
				return;
			}

			Vector<String[]> codes = mTableLayout.getData();// 数据对象
			String[] row = codes.get(index);// 选中索引处的数据

			//获取1090字段所在的列
			int codePos = -1;
			int fieldlen = fields.length;
			int i = 0;
			// Scans every field for 1090; if it appears more than once, the last column wins. With
			// no such column, or a row shorter than it, nothing opens.
			for (i = 0; i < fieldlen; i++) {
				if (fields[i].equals("1090")) {
					codePos = i;
				}
			}
			if (codePos == -1 || codePos >= row.length) {
				return;
			}
			// The code cell goes to FundAtone under key codes.
			String code = row[codePos];
			Bundle bundle = new Bundle();
			bundle.putString("codes", code);
			this.changeTo(FundAtone.class, bundle);
		}
	}
	

	
	/** 提示信息显示函数 **/
	public void showToast(int type) {
		if (type == 0) {
			Toast toast = Toast.makeText(this, "正在查询请等待......",
					Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
		if (type == 1) {

			Toast toast = Toast.makeText(this, "  网络连接超时请重试......",
					Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
		if (type == 2) {

			Toast toast = Toast.makeText(this, "没有取到数据 ",
					Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			changeTo(SearchStockScreen.class);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return super.onKeyUp(keyCode, event);
	}
	
	/** 设置菜单按钮 **/
	@Override
	public void onCreateOptionMenu(Menu menu) {
		// 初始化自定义按钮
        super.createMenu(R.menu.fundhold_menu, menu);
	}
	
	@Override
	public void onOptionMenuSelect(int menuId) {
		// fundhold_info shows the selected row in full, and fundhold_oprate opens the operate
		// screen for its fund code.
		switch (menuId) {
		case R.id.fundhold_info:
			goToMinute();
			break;
		case R.id.fundhold_oprate:
			goToOperate();
			break;
		}
	}
}
