/*
 * Shows the fund order query screen: the user picks a start and end date, a request is built from
 * those dates plus a begin row and page size, and the response rows are copied into string and
 * color grids for the trade table widget. Each date is held twice: as yyyyMMdd text in its edit
 * field and as year, month and day ints for its date picker. reQuery reads the text back before it
 * sends. sendTable moves new_beginID to page, and httpCompleted compares it with old_beginID to
 * scroll one item. Network failures are flagged through sendException and shown later by update.
 */
package com.android.dazhihui.trade;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TableLayout;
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

public class FundEntrustTable extends WindowsManager {

	int keyCode;

	// 具体显示的项目
	private CustomTitle mCustomTitle;

	private TableLayoutTrade mTableLayout; // 表格封装
	
	// 开始日期
	private EditText mStartDateExt;

	/**
	 * Start date text sent with the query; reQuery reloads it from the edit field before each
	 * manual search.
	 */
	private String mStartDateStr;
	
	/**
	 * Start date as picker values; mMonth is zero-based, as DatePickerDialog expects, so it is one
	 * less than the month digits shown.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	
	// 结束日期
	private EditText mEndDateExt;

	private String mEndDateStr;
	
	private int mYear2;
	private int mMonth2;
	private int mDay2;
	
	// 查询按钮
	private Button mQueryBtn;
	
	/**
	 * Rows requested per page; it begins at Globe.Table_Number and becomes 10 once sendTable pages
	 * up or down.
	 */
	private int number = Globe.Table_Number;
	
	/**
	 * First row index of the page to request next, sent under key 1206.
	 */
	private int new_beginID = 0;
	
	/**
	 * Begin row of the page last put in the table; httpCompleted compares it with new_beginID to
	 * pick the scroll direction.
	 */
	private int old_beginID = 0;
	
	private byte turn = 1;

	// 列标签
	String[] headers = TradeLogin1.Headers11909 == null ? new String[] { "基金名称",
			"委托状态", "委托份额", "委托金额", "委托类别", "申报时间", "合同号","基金代码"}
			: TradeLogin1.Headers11909;

	// 列字段
	String[] fields = TradeLogin1.fields11909 == null ? new String[] { "1091",
			"1043", "1111", "1093", "1283", "1038", "1042","1090"}
			: TradeLogin1.fields11909;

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
		// Makes the layout's date selector row visible for this screen.
		TableLayout historySeleter = (TableLayout)findViewById(R.id.history_select);
		historySeleter.setVisibility(View.VISIBLE);
		
		mCustomTitle = (CustomTitle) this.findViewById(R.id.mainmenu_upbar);
		mCustomTitle.setTitle("委托查询");
		mTableLayout = (TableLayoutTrade) findViewById(R.id.entrustable_tableLayout);
		mTableLayout.setHeaders(headers);
		mTableLayout.setCanClick(null);
		mTableLayout.setStockName(headers[0]);
		mTableLayout.setHasTwoRow(false);
		
		mStartDateExt = (EditText)findViewById(R.id.startdate_et);
		mEndDateExt = (EditText)findViewById(R.id.enddate_et);
		mQueryBtn = (Button)findViewById(R.id.query_btn);

		// Both dates start from the same TradeHelper.getEndDate() value, so start and end are
		// equal on the first query.
		mStartDateStr = TradeHelper.getEndDate();
		mEndDateStr = TradeHelper.getEndDate();
		
		mStartDateExt.setText(mStartDateStr);
		mEndDateExt.setText(mEndDateStr);
		
		mStartDateExt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(S_DATE_DIALOG_ID);
			}
		}
		);
		
		mEndDateExt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(E_DATE_DIALOG_ID);
			}
		}
		);
		
		mQueryBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				reQuery();
			}
		});
		
		// Reads the field text as yyyyMMdd: characters 0-4 give the year, 4-6 the month, 6-8 the
		// day, and the month is lowered by one for the picker. The text needs at least eight
		// leading digits, or parsing throws.
		mYear = Integer.valueOf(mStartDateExt.getText().toString().substring(0,
				4));
		mMonth = Integer.valueOf(mStartDateExt.getText().toString()
				.substring(4, 6)) - 1;
		mDay = Integer.valueOf(mStartDateExt.getText().toString().substring(6,
				8));

		mYear2 = Integer.valueOf(mEndDateExt.getText().toString()
				.substring(0, 4));
		mMonth2 = Integer.valueOf(mEndDateExt.getText().toString()
				.substring(4, 6)) - 1;
		mDay2 = Integer.valueOf(mEndDateExt.getText().toString().substring(6,
				8));
		
		// The first load passes true; the paging sends in sendTable pass false.
		sendBargainTable(true);
	}
	
	/** 更新开始日期显示 **/
	private void updateStartDateShow() {
		// Rebuilds the yyyyMMdd text and adds one back to the zero-based month, so month index 2
		// and day 5 end in 0305.
		mStartDateExt.setText(new StringBuffer().append(pad(mYear)).append(
				pad(mMonth + 1)).append(pad(mDay)));
	}

	/** 更新结束日期显示 **/
	private void updateEndDateShow() {
		mEndDateExt.setText(new StringBuffer().append(pad(mYear2)).append(
				pad(mMonth2 + 1)).append(pad(mDay2)));
	}

	/** 弹出日期选择框 **/
	static final int S_DATE_DIALOG_ID = 0;

	static final int E_DATE_DIALOG_ID = 1;

	@Override
	protected Dialog onCreateDialog(int id) {
		DatePickerDialog dateDialog = null;
		switch (id) {
		case S_DATE_DIALOG_ID:
			// Each picker opens on the values last stored for its date, so reopening it shows the
			// previous choice.
			dateDialog = new DatePickerDialog(this, mStartDateLinstener, mYear,
					mMonth, mDay);
			dateDialog.setTitle("请选择开始日期");
			break;
		case E_DATE_DIALOG_ID:
			dateDialog = new DatePickerDialog(this, mEndDateLinstener, mYear2,
					mMonth2, mDay2);
			dateDialog.setTitle("请选择结束日期");
			break;
		}
		// Any other id falls through the switch and returns null.
		return dateDialog;
	}

	// 定义开始时间设置事件
	private DatePickerDialog.OnDateSetListener mStartDateLinstener = new DatePickerDialog.OnDateSetListener() {
		// Stores the picked values and redraws the field only; nothing is sent until the query
		// button is pressed.
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// 设置开始日期
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			updateStartDateShow();
		}
	};

	// 定义结束时间设置事件
	private DatePickerDialog.OnDateSetListener mEndDateLinstener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// 设置结束日期
			mYear2 = year;
			mMonth2 = monthOfYear;
			mDay2 = dayOfMonth;
			updateEndDateShow();
		}
	};
	
	/**
	 * Left-pads to two digits: 7 becomes 07 and 12 stays 12; a four-digit year passes through
	 * unchanged.
	 */
	private String pad(int num) {
		if (num >= 10)
			return String.valueOf(num);
		else
			return "0" + String.valueOf(num);
	}
	
	/** 重新查询 **/
	private void reQuery() {
		// Takes the dates from the field text, not the int fields, so the text the field shows is
		// what gets sent.
		mStartDateStr = mStartDateExt.getText().toString();
		mEndDateStr = mEndDateExt.getText().toString();
		// Empty text cancels the query and leaves the table as it is.
		if (mStartDateStr == null || mEndDateStr == null
				|| mStartDateStr.length() == 0
				|| mEndDateStr.length() == 0) {
			return;
		}

		// 重新查表
		mTableLayout.removeData();
		// After the old rows are cleared, both begin ids are reset to 0, so the request starts at
		// row 0 and httpCompleted sees no page move and does not scroll.
		old_beginID = 0;
		new_beginID = 0;
		sendBargainTable(true);
	}
	
	/**
	 * Set by httpException when a failure hits an outstanding request; update shows the timeout
	 * toast once and clears it.
	 */
	private boolean catchException = false;

	/**
	 * True while a request is outstanding; each send sets it and a handled response clears it.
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
	 * 发送委托查询请求
	 */
	public void sendBargainTable(boolean f) {
		// Builds request 11908 with the dates under keys 1022 and 1023, the begin row under 1206
		// and the page size under 1277, then wraps it in one TradePack. sendRequest gets 2 as its
		// last argument, and httpCompleted parses responses whose trade request id is 2.
		DataHolder dh = TradeHelper.getDataHolder("11908")
				.setString("1022", mStartDateStr)
				.setString("1023", mEndDateStr).setInt("1206", new_beginID).setInt("1277", number);
		TradePack[] packs = new TradePack[] { new TradePack(dh.getData()) };
		Request request = new Request(packs, 21000, screenId);
		sendRequest(f, request, 2);
		sendException = true;

	}

	public void setBeginID(int _beginID) {
		this.new_beginID = _beginID;
	}

	public void httpCompleted(Response res) {
		// Clears the more-rows flag first; the lineId 3 branch of sendTable asks for the next page
		// only while hasMoreInfo is true.
		mTableLayout.setMoreInfo(false);
		TradePack[] packs = res.getTradePack();
		// A response with trade request id -1369 is skipped entirely and sendException stays set.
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
					// A server-side error shows the message carried in the holder and keeps the
					// table as it was.
					if (!dh.isOK()) {
						Toast toast = Toast.makeText(this, dh.getMessage(),
								Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						return;
					}
					count = dh.getRowCount();
					// An empty page shows the no-data toast and leaves the table and both begin
					// ids unchanged.
					if (count == 0) {
						showToast(2);
						return;
					}
					data = new String[count][headers.length];
					colors = new int[count][headers.length];
					if (count > 0) {
						// Total rows for the whole query, read from field 1289; the table uses it
						// as its full length.
						totalCount = dh.getInt("1289");
						// 填充字符串数组
						data = new String[count][headers.length];
						for (int i = 0; i < count; i++) {
							for (int j = 0; j < headers.length; j++) {
								try {
									// Column j reads field fields[j], so headers and fields pair
									// by index; any failure reading a cell, such as a missing
									// field, writes - instead.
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
						// After a page change the table scrolls one item: forward only when it
						// already holds 50 or more rows, back whenever the begin id dropped.
						// old_beginID then records this page for the next comparison.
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
	 * Fills colors for every row from TradeHelper.getCellColor by row and column; colors must
	 * already be sized to count rows.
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
		// Only an exception during an outstanding request is flagged; the toast appears later from
		// update.
		if (sendException) {
			catchException = true;
			sendException = false;
		}
	}

	@Override
	public boolean clickSpecItem() {
		return false;
	}

	@Override
	public void LongPressControl(MotionEvent e) {

	}

	/**
	 * 发送数据时使用
	 */
	@Override
	public void sendTable(int lineId) {
		// lineId 2 loads the earlier page: the new begin row is the table's begin id minus 10,
		// floored at 0, so 25 gives 15 and 8 gives 0. Nothing is sent when the current page
		// already begins at row 0.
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
			// lineId 3 asks for the rows after the table's last one, and only while the table
			// reports more rows.
			Vector<String[]> data = mTableLayout.getData();
			if (data != null) {
				if (mTableLayout.hasMoreInfo())
				{
					delAutoRequest(autoRequest);
					new_beginID = mTableLayout.getEndId() + 1;
					// 翻页
					number = 10;
					sendBargainTable(false);
				}
			}

		}
		// Set even when no request went out, so a later exception still raises the timeout toast.
		sendException = true;
	}

	/** 了解 **/
	@Override
	public void goToMinute() {
		// Shows the selected row as header: value lines on the Cancel screen, passed under key
		// str; a null cell shows as -.
		if (count != 0) {
			int index = mTableLayout.getSelection();// 获得选中数据的下标
			int len = mTableLayout.getDataLen();
			// A selection out of range, including -1, does nothing.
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
			// The search key opens the stock search screen, and the key still goes on to the
			// parent handler.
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

	@Override
	public void onCreateOptionMenu(Menu menu) {
	}

	@Override
	public void onOptionMenuSelect(int menuId) {
		// Only the details menu item is handled; it opens the selected row view.
		switch (menuId) {
		case R.id.bargaintableh_menuitem1:
			goToMinute();
			break;
		}
	}

}
