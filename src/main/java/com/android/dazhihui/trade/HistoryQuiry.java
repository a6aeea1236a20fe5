/*
 * Queries one kind of trading history for a date range and shows the rows in a paged
 * TableLayoutTrade. init calls config first, which reads "screenId" from the intent and picks
 * headers, fields and title, then builds the table, sets up the date fields in datedisplay and
 * sends the first request through sendconfig and sendFunc. Each request carries the start and end
 * dates, the first row index new_beginID and the row count number. httpCompleted turns a
 * successful response into data and colors and hands them to the table, and sendTable pages 10
 * rows back or forward. sendException, httpException and update work together so that a timeout
 * toast follows only failed paging requests.
 */
package com.android.dazhihui.trade;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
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

import java.util.Calendar;
import java.util.Vector;

public class HistoryQuiry extends WindowsManager {

	private String mTitle;
	private CustomTitle mCustomTitle;
	private EditText mStartDateEdt, mEndDateEdt;
	private TextView mStartDateTxt, mEndDateTxt;
	private Button mQuiryBtn;

	protected DataHolder holder;

	LinearLayout historysearch_layout01;

	int keyCode;

	private TableLayoutTrade mTableLayout;

	/**
	 * Dialog IDs passed to showDialog and matched again in onCreateDialog.
	 */
	static final int S_DATE_DIALOG_ID = 0;
	static final int E_DATE_DIALOG_ID = 1;
	/**
	 * new_beginID is the first row index of the next request; old_beginID is the index of the page
	 * last shown, and comparing the two decides which way the table scrolls.
	 */
	private int new_beginID = 0;
	private int old_beginID = 0;
	private byte turn = 1;
	/**
	 * Defaults that stay in use when config does not match the screen ID.
	 */
	private String[] headers = TradeLogin1.Headers12025;// 初始化股票表格表头
	private String[] fields = TradeLogin1.fields12025;

	/**
	 * data and colors are indexed [row][column] and sized count by headers.length once a response
	 * arrives.
	 */
	protected boolean showHeader = true;
	protected int count = 0;
	protected int startIndex = 0;
	protected int totalCount = 0;
	public String[][] data = null;
	public int[][] colors = null;

	/**
	 * Dates as 8-character yyyyMMdd text, sent with every request.
	 */
	private String sdate, edate;
	/**
	 * Start (mYear..mDay) and end (mYear2..mDay2) values seed the date pickers; months are 0-based
	 * as in Calendar and DatePicker.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	private int mYear2;
	private int mMonth2;
	private int mDay2;
	/**
	 * Number of queries accepted by the query button; datedisplay uses 0 to decide whether to fill
	 * in the default dates.
	 */
	private int hitcount = 0;

	@Override
	public void init() {
		// Must run before the layout is built, because the title and table headers set below come
		// from config.
		config();

		setContentView(R.layout.entrustable_history);
		mCustomTitle = (CustomTitle) findViewById(R.id.mainmenu_upbar);
		mCustomTitle.setTitle(mTitle);
		historysearch_layout01 = (LinearLayout) findViewById(R.id.historysearch_layout01);

		mTableLayout = (TableLayoutTrade) findViewById(R.id.entrustable_tableLayout_h);
		mTableLayout.removeData();
		mTableLayout.setHeaders(headers);
		mTableLayout.setCanClick(null);
		mTableLayout.setStockName("股票名称");
		mTableLayout.setHasTwoRow(false);

		datedisplay();
		sendconfig();
	}

	public void datedisplay() {

		mStartDateTxt = (TextView) findViewById(R.id.sd_btn);
		mEndDateTxt = (TextView) findViewById(R.id.ed_btn);
		mStartDateEdt = (EditText) findViewById(R.id.historysearch_et1);
		mEndDateEdt = (EditText) findViewById(R.id.historysearch_et2);
		mQuiryBtn = (Button) findViewById(R.id.historysearch_button1);

		// On the first pass the fields get TradeHelper's default range; after that the typed text
		// is kept and read back.
		if (hitcount == 0) {
			sdate = TradeHelper.getBeginDate();
			edate = TradeHelper.getEndDate();

			mStartDateEdt.setText(sdate);
			mEndDateEdt.setText(edate);
		} else {
			sdate = mStartDateEdt.getText().toString();
			edate = mEndDateEdt.getText().toString();
		}

		mStartDateEdt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDialog(S_DATE_DIALOG_ID);
			}
		});

		mEndDateEdt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDialog(E_DATE_DIALOG_ID);
			}
		});

		
		
		
		
		mQuiryBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Checks in order: an empty field gives toast 0, a field that is not exactly 8
				// characters gives toast 1, and a start later than the end gives toast 2.
				// Comparing the strings works because equal-length yyyyMMdd digits sort in date
				// order.
				if (mStartDateEdt.getText().toString().length() == 0
						|| mEndDateEdt.getText().toString().length() == 0) {
					showToast(0);
				} else {
					if (mStartDateEdt.getText().toString().length() == 8
							&& mEndDateEdt.getText().toString().length() == 8) {
						if(mStartDateEdt.getText().toString().compareTo(mEndDateEdt.getText().toString())>0){
							showToast(2);
						}else{
							// The request goes out before the "querying" toast is shown, and only
							// accepted queries are counted.
							successhit();
							showToast1(0);	
							hitcount=hitcount+1;
						}
						
						
					} else {
						showToast(1);
					}
				}

			}
		});

		// 从起始日期文本（yyyyMMdd）解析年月日
		mYear = Integer.valueOf(mStartDateEdt.getText().toString().substring(0,
				4));
		// The text month is 1 to 12 and DatePicker wants 0 to 11, hence the minus 1. This parsing
		// needs at least 8 digits in the start field, or substring or valueOf throws.
		mMonth = Integer.valueOf(mStartDateEdt.getText().toString()
				.substring(4, 6)) - 1;
		mDay = Integer.valueOf(mStartDateEdt.getText().toString().substring(6,
				8));
		// The end picker starts at today's date, not at the end field's text.
		Calendar ca = Calendar.getInstance();
		mYear2 = ca.get(Calendar.YEAR);
		mMonth2 = ca.get(Calendar.MONTH);
		mDay2 = ca.get(Calendar.DAY_OF_MONTH);

	}

	public void successhit() {// 查询

		// The old rows are cleared so a new range never mixes with the previous results.
		mTableLayout.removeData();
		// A new query starts again at the first row, with the first page's size.
		new_beginID = 0;
		number = Globe.Table_Number;
		// The dates are read again from the fields so that edits made since init are sent.
		sdate = mStartDateEdt.getText().toString();
		edate = mEndDateEdt.getText().toString();
		sendconfig();
	}

	/**
	 * Rows asked for per request; sendTable sets it to 10 and successhit resets it.
	 */
	private int number = Globe.Table_Number;// 返回表格的行数

	private void config() {
		Intent intent = getIntent();
		Bundle bd = intent.getExtras();
		screenId = bd.getInt("screenId");
		// Each case sets a header array and a field array that are used index by index: fields[c]
		// is the response key read for column c.
		switch (screenId) {
		case HistoryMenu.ID_ENTRUST:
			headers = TradeLogin1.Headers11137;
			fields = TradeLogin1.fields11137;
			mTitle = "历史委托";
			break;
		case HistoryMenu.ID_CLINCH:
			headers = TradeLogin1.Headers11143;
			fields = TradeLogin1.fields11143;
			mTitle = "历史成交";
			break;
		case HistoryMenu.ID_CASH_FLOW:
			headers = TradeLogin1.Headers11151;
			fields = TradeLogin1.fields11151;
			mTitle = "资金流水";
			break;
		case HistoryMenu.ID_NEW_STOCK_WITH_NO:
			headers = TradeLogin1.Headers11149;
			fields = TradeLogin1.fields11149;
			mTitle = "新股配号";
			break;
		case HistoryMenu.ID_NEW_STOCK_SUCCESSFUL:
			headers = TradeLogin1.Headers12025;
			fields = TradeLogin1.fields12025;
			mTitle = "新股中签";
			break;
		}
	}

	private void sendconfig() {

		// Only these five IDs send a request; the function number is the screen ID in decimal,
		// e.g. ID_CASH_FLOW 11150 becomes "11150".
		switch (screenId) {
		case HistoryMenu.ID_ENTRUST:
		case HistoryMenu.ID_CLINCH:
		case HistoryMenu.ID_NEW_STOCK_WITH_NO:
		case HistoryMenu.ID_CASH_FLOW:
		case HistoryMenu.ID_NEW_STOCK_SUCCESSFUL:
			String func = String.valueOf(screenId);
			sendFunc(func);
			break;
		}
	}

	
	
	
	
	
	
	
	
	
	
	/**
	 * 根据函数编号发送请求
	 * 
	 * @param func
	 *            函数编号
	 */

	private void sendFunc(String func) {
		// The start date, end date, first row and row count go under the keys "1022", "1023",
		// "1206" and "1277".
		DataHolder dh = TradeHelper.getDataHolder(func)
				.setString("1022", sdate).setString("1023", edate)
				.setInt("1206", new_beginID).setInt("1277", number);
		TradePack[] packs = { new TradePack(dh.getData()) };
		// httpCompleted parses only responses whose getTradeRuestId equals 2, the value passed to
		// sendRequest here.
		Request request = new Request(packs, 21000,
				screenId);
		sendRequest(false, request, 2);
	}

	/**
	 * 0 means a date is missing, 1 means a date is not 8 characters, and any other value means the
	 * start is after the end.
	 */
	public void showToast(int i) {
		if (i == 0) {
			Toast to = Toast.makeText(HistoryQuiry.this, "　　起始日期和结束日期都必须填写。",
					Toast.LENGTH_SHORT);
			to.setGravity(Gravity.CENTER, 0, 0);
			to.show();

		} else {
			if (i == 1) {
				Toast to2 = Toast.makeText(HistoryQuiry.this,
						"　　起始日期、结束日期未填写完整。", Toast.LENGTH_SHORT);
				to2.setGravity(Gravity.CENTER, 0, 0);
				to2.show();
			} else {
				Toast to3 = Toast.makeText(HistoryQuiry.this,
						"　　起始日期,不能比结束日期晚。", Toast.LENGTH_SHORT);
				to3.setGravity(Gravity.CENTER, 0, 0);
				to3.show();
			}
		}

	}

	/**
	 * Pads to two digits, e.g. 3 gives "03" and 12 gives "12"; a 4-digit year passes through
	 * unchanged.
	 */
	private static String pad(int c) {
		if (c >= 10)
			return String.valueOf(c);
		else
			return "0" + String.valueOf(c);
	}

	/**
	 * Writes the picked start date back as yyyyMMdd, the form the query button checks and sends.
	 */
	private void updateDisplay() {
		mStartDateEdt.setText(new StringBuilder()
				// Month is 0 based so add 1
				.append(pad(mYear)).append(pad(mMonth + 1)).append(pad(mDay)));

	}

	private void updateDisplay2() {
		mEndDateEdt.setText(new StringBuilder()
				// Month is 0 based so add 1
				.append(pad(mYear2)).append(pad(mMonth2 + 1))
				.append(pad(mDay2)));
	}

	/**
	 * The picked values are kept so they can be written to the field and used to seed the dialog.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			updateDisplay();
		}
	};

	private DatePickerDialog.OnDateSetListener mDateSetListener2 = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mYear2 = year;
			mMonth2 = monthOfYear;
			mDay2 = dayOfMonth;
			updateDisplay2();
		}
	};

	/**
	 * Android's showDialog calls this only the first time for each ID and reuses the dialog after
	 * that, so these start values matter only on first open. An unknown ID returns null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		DatePickerDialog dateDialog = null;
		switch (id) {
		case S_DATE_DIALOG_ID:
			dateDialog = new DatePickerDialog(this, mDateSetListener, mYear,
					mMonth, mDay);
			dateDialog.setTitle("请选择开始日期");
			break;
		case E_DATE_DIALOG_ID:
			dateDialog = new DatePickerDialog(this, mDateSetListener2, mYear2,
					mMonth2, mDay2);
			dateDialog.setTitle("请选择结束日期");
			break;
		}
		return dateDialog;

	}

	/**
	 * sendException marks a paging request in flight; catchException records that one failed, for
	 * update to report.
	 */
	private boolean catchException = false;
	private boolean sendException = false;

	@Override
	public void sendTable(int op) {
		// Op 2 pages back by 10, clamped at 0, e.g. begin id 25 gives 15 and 7 gives 0. No
		// request is sent once at 0.
		if (op == 2) {
			if (new_beginID != 0) {
				// The pending autoRequest is passed to delAutoRequest before the new page request
				// goes out.
				delAutoRequest(autoRequest);
				number = 10;
				new_beginID = mTableLayout.getBeginId() - number > 0 ? mTableLayout
						.getBeginId() - number
						: 0;
				sendconfig();
				// Marks the request so that a following httpException leads to the timeout toast.
				sendException = true;
			}
		} else if (op == 3) {
			// Paging forward starts at the row after the last one shown, e.g. end ID 49 gives
			// begin 50. This happens only when the table has data and reports more rows.
			Vector<String[]> vtr = mTableLayout.getData();
			if (vtr != null && mTableLayout.hasMoreInfo()) {
				delAutoRequest(autoRequest);
				new_beginID = mTableLayout.getEndId() + 1;
				number = 10;
				sendconfig();
				sendException = true;
			}
		}
	}

	/**
	 * Sets the start row for the next sendconfig without sending anything.
	 */
	public void setBeginID(int _beginID) {
		new_beginID = _beginID;
	}

	@Override
	public void httpCompleted(Response resp) {
		// Cleared first, on every response, including error and ignored ones.
		mTableLayout.setMoreInfo(false);
		TradePack[] packs = resp.getTradePack();
		// Apart from the setMoreInfo above, responses with this id are ignored.
		if (resp.getTradeRuestId() == -1369) {
		} else {
			// A null pack array is reported as a connection failure, and the table is left as it
			// is.
			if (packs == null) {
				Toast to = Toast.makeText(HistoryQuiry.this, "　　连接失败，请重试!", Toast.LENGTH_SHORT);
				to.setGravity(Gravity.CENTER, 0, 0);
				to.show();

			} else {
				if (resp.getTradeRuestId() == 2) {
					if (packs == null) {
						Toast to = Toast.makeText(HistoryQuiry.this,
								"　　连接失败，请重试!", Toast.LENGTH_SHORT);
						to.setGravity(Gravity.CENTER, 0, 0);
						to.show();

						return;
					}

					// Only the first pack is parsed.
					DataHolder dh = DataHolder.getFrom(packs[0].getData());

					// The server's own message is shown and the table is left unchanged.
					if (!dh.isOK()) {
						Toast to = Toast.makeText(HistoryQuiry.this, dh
								.getMessage(), Toast.LENGTH_SHORT);
						to.setGravity(Gravity.CENTER, 0, 0);
						to.show();
						return;
					}

					count = dh.getRowCount();

					// An empty result shows the no-data toast and skips every table update below,
					// including old_beginID.
					if (count == 0) {
						showToast1(2);
						return;
					}
					
					data = new String[count][headers.length];
					colors = new int[count][headers.length];
					if (count > 0) {
						// The "1289" value is passed to setAllLength as the table's total length.
						totalCount = dh.getInt("1289");
						data = new String[count][headers.length];
						for (int i = 0; i < count; i++) {
							for (int c = 0; c < headers.length; c++) {
								String value = "";
								try {
									// A field that cannot be read shows as "-"; values that are
									// read are trimmed.
									value = dh.getString(i, fields[c]).trim();
								} catch (Exception e) {
									value = "-";
								}
								data[i][c] = value;
							}
						}

						holder = dh;
						setValue(dh);
						mTableLayout.setAllLength(totalCount);
						mTableLayout.setSendId(new_beginID);
						mTableLayout.setFields(fields);
						mTableLayout.setData(1, data, colors);
						mTableLayout.forceSend(false);

						// 只有在view调用才会确定，所以为立即刷新页面，需要调用forceSend
						if (new_beginID != old_beginID) {
							// A later page scrolls the table up one item, but only once it holds
							// at least 50 rows; an earlier page always scrolls it down one. E.g.
							// old 0 and new 50 moves up if the data length is 50 or more.
							if (new_beginID > old_beginID) {
								if (mTableLayout.getDataLen() >= 50) {
									mTableLayout.moveUpOneItem();
								}
							} else {
								mTableLayout.moveDownOneItem();
							}
						}
						// Remembers which page is shown, so the next response can tell the scroll
						// direction.
						old_beginID = new_beginID;

					}
				}
				// Any non-null response clears the paging mark, so a later httpException shows no
				// timeout toast.
				sendException = false;
			}
		}
	}

	/**
	 * 对显示的颜色值进行设置
	 * 
	 * @param dh
	 *            DataHolder
	 */
	protected void setValue(DataHolder dh) {
		// Each cell's color comes from TradeHelper.getCellColor, by row and column index.
		for (int i = 0; i < count; i++) {
			colors[i][0] = TradeHelper.getCellColor(i, 0);
			for (int j = 1; j < headers.length; j++) {
				colors[i][j] = TradeHelper.getCellColor(i, j);
			}
		}
	}

	@Override
	public boolean clickSpecItem() {
		return false;
	}

	/**
	 * Builds one "header: value" line per column of the selected row, with "-" for null cells, and
	 * opens Cancel with that text under "str". It does nothing when there are no rows or the
	 * selection is outside 0 to len-1.
	 */
	@Override
	public void goToMinute() {
		if (count == 0)
			return;
		int index = mTableLayout.getSelection();
		int len = mTableLayout.getDataLen();
		if (index < 0 || index >= len)
			return;
		Vector<String[]> codes = mTableLayout.getData();
		String[] row = codes.get(index);
		StringBuffer info = new StringBuffer();

		for (int i = 0; i < row.length; i++) {

			String str = row[i];
			if (str == null)
				str = "-";
			info.append("\n").append(headers[i]).append(": ").append(str);
		}
		Bundle bd = new Bundle();
		bd.putString("str", info.toString());
		changeTo(Cancel.class, bd);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The search key opens stock search, and the key is still passed on to super.
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			changeTo(SearchStockScreen.class);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}

	@Override
	public void LongPressControl(MotionEvent e) {

	}

	@Override
	public void onCreateOptionMenu(Menu menu) {

	}

	@Override
	public void onOptionMenuSelect(int id) {
		switch (id) {
		// This menu item shows the details of the selected row.
		case R.id.bargaintableh_menuitem1:
			goToMinute();
			break;

		default:
			break;
		}

	}

	@Override
	public void update() {
		// The timeout toast is shown once for each failed paging request, then the flag is
		// cleared.
		if (catchException) {
			showToast1(1);
			catchException = false;
		}
		if (mTableLayout != null) {
			// postInvalidate asks for a redraw and may be called off the UI thread.
			mTableLayout.postInvalidate();
		}
	}

	public void showToast1(int i) {

		// 0 is "querying", 1 is "network timeout" and 2 is "no data"; any other value shows
		// nothing.
		if (i == 0) {
			Toast to1 = Toast.makeText(HistoryQuiry.this, "正在查询请等待......",
					Toast.LENGTH_SHORT);
			to1.setGravity(Gravity.CENTER, 0, 0);
			to1.show();
		}
		if (i == 1) {
			Toast to1 = Toast.makeText(HistoryQuiry.this, "  网络连接超时请重试......",
					Toast.LENGTH_SHORT);
			to1.setGravity(Gravity.CENTER, 0, 0);
			to1.show();
		}
		if (i == 2) {
			Toast to1 = Toast.makeText(HistoryQuiry.this, "没有取到数据 ", Toast.LENGTH_SHORT);
			to1.setGravity(Gravity.CENTER, 0, 0);
			to1.show();
		}

	}

	@Override
	public void clean() {

	}

	@Override
	public void destroy() {

	}

	@Override
	public void httpException(Exception e) {
		// Only requests marked by sendTable are reported; the toast itself comes on the next
		// update.
		if (sendException) {
			catchException = true;
			sendException = false;
		}
	}

}
