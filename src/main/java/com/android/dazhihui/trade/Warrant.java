/*
 * A trading screen for exercising a warrant: the user picks a shareholder account in a spinner,
 * types a six-digit code and a quantity, and confirms in a dialog before the order is sent. A
 * complete code sends a quote query (request id 2). Its reply fills in the name and price, selects
 * the matching account and raises a flag, so the next update() sends one query for the exercisable
 * quantity (id 3). Confirming sends the order (id 4) and clears the form. mCurrAction records the
 * request in flight so that httpException and the back key can choose their message, and
 * httpCompleted resets it.
 */
package com.android.dazhihui.trade;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.dazhihui.WindowsManager;
import com.android.dazhihui.http.Request;
import com.android.dazhihui.http.Response;
import com.android.dazhihui.trade.n.DataHolder;
import com.android.dazhihui.trade.n.TradeHelper;
import com.android.dazhihui.trade.n.TradePack;
import com.android.dazhihui.util.Drawer;
import com.android.dazhihui.view.SearchStockScreen;
import com.android.dazhihui.widget.CustomTitle;
import com.debangzq.dzh.R;

public class Warrant extends WindowsManager {
	
	
	/**
	 * Values for mCurrAction only; they are compared in httpException and onKeyDown, while each
	 * request carries its own function id and request id.
	 */
	private static final int ACTION_NONE = -1;
	private static final int ACTION_QUERYPRICE = 11102;
	private static final int ACTION_DEALCOUNT = 11110;
	private static final int ACTION_WARRANT = 12020;
	
	private EditText mStockCode;
	private EditText mStockPrice;
	private EditText mStockNum;
	private EditText mStockName;
	private EditText mCanNum;
	private Spinner warrant_spinner;
	private CustomTitle mCustomTitle;
	/**
	 * Last complete six-digit code, sent as field 1036 by the quote and quantity queries.
	 */
	private String code = "";
	/**
	 * Market from the quote reply (field 1003); null until a quote arrives or after the code is
	 * shortened, in which case sendWarrant sends "0".
	 */
	private String market;
	private int color = -1;
	private String price = "";
	private String scode = null;
	/**
	 * Row of TradeHelper.STOCK_ACCOUNTS used by the last query or order: index 0 goes out as field
	 * 1021 and index 1 as field 1019.
	 */
	private String[] account;
	private int spinnerId;
	/**
	 * While false, a quote reply overwrites mStockPrice; the code watcher sets it back to false
	 * whenever the code is incomplete.
	 */
	private boolean priceEdited = false;
	/**
	 * Set by the quote reply and consumed once by update(), which turns it into a single quantity
	 * query.
	 */
	private boolean booleanwarrant = false;
	
	private int mCurrAction = ACTION_NONE;

	@Override
	public void init() {
		// Passed into every Request built on this screen.
		screenId = 3089;
		
		setContentView(R.layout.warrant_layout);
		mCustomTitle = (CustomTitle) findViewById(R.id.mainmenu_upbar);
		mCustomTitle.setTitle("权证行权");
		// 加载股东名称下拉框........................................................
		String[] accountTypes = new String[TradeHelper.STOCK_ACCOUNTS.length];
		for (int i = 0; i < accountTypes.length; i++)
			accountTypes[i] = TradeHelper.STOCK_ACCOUNTS[i][1];
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, accountTypes); // 对应的布局
		adapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		warrant_spinner = (Spinner) findViewById(R.id.warrant_spinner1);
		warrant_spinner.setVisibility(Spinner.VISIBLE);
		warrant_spinner.setAdapter(adapter);
		warrant_spinner
				.setOnItemSelectedListener(new OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						spinnerId = position;
					}
					public void onNothingSelected(AdapterView<?> parent) {
					}

				});
		Button btn = (Button) findViewById(R.id.warrant_btn);
		btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Empty code or quantity gives toast 0, a code that is not six characters gives
				// toast 1, and only a full entry opens the confirm dialog. mStockCode is assigned
				// further down, which is fine because this runs only on a click after init has
				// finished.
				if (mStockCode.getText().length() == 0
						|| mStockNum.getText().length() == 0)
					showToast(0);
				else {
					if (mStockCode.getText().length() != 6)
						showToast(1);
					else
						isConfirm();
				}
			}
		});
		mStockCode = (EditText) findViewById(R.id.warrant_et1);
		mStockPrice = (EditText) findViewById(R.id.warrant_et2);
		mStockNum = (EditText) findViewById(R.id.warrant_et3);
		mStockName = (EditText) findViewById(R.id.warrant_et4);
		mCanNum = (EditText) findViewById(R.id.warrant_et5);
		// The length cap means the watcher's length-6 branch is the only way a complete code is
		// seen.
		mStockCode.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				6) });
		// Price, name and available quantity are read-only and are filled only from server
		// replies.
		mStockPrice.setFocusable(false);
		mStockName.setFocusable(false);
		mCanNum.setFocusable(false);
		// The preset code is written before the watcher is attached, so this setText sends no
		// query of its own; hence the explicit sendQueryPrice.
		if (scode != null) {
			mStockCode.setText(scode);
			code = scode;
			sendQueryPrice();
		}
		mStockCode.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// Each edit that reaches six characters sends a fresh quote. Any shorter value
				// wipes the derived fields and market so that a stale market is not sent with a
				// new code.
				if (s.length() == 6) {
					code = s.toString();
					sendQueryPrice();
				} else {
					market = null;
					priceEdited = false;
					mStockPrice.setText("");
					mStockName.setText("");
					mCanNum.setText("");
				}
			}
		});
	}
	
	/**
	 * Goes through the text watcher, so a six-digit code also sends a quote query.
	 */
	public void setCode(String code) {
		mStockCode.setText(code);
	}
	/**
	 * Ids 0 and 1 are the validation messages; any other id shows the "submitting" notice.
	 */
	public void showToast(int id) {
		Toast to;
		if (id == 0) {
			to = Toast.makeText(this, "　　行权代码、数量都必须填写。",
					Toast.LENGTH_SHORT);
			to.setGravity(Gravity.CENTER, 0, 0);
			to.show();
		} else if (id == 1) {
			to = Toast.makeText(this, "　　行权代码须为完整 6 位。",
					Toast.LENGTH_SHORT);
			to.setGravity(Gravity.CENTER, 0, 0);
			to.show();
		} else {
			to = Toast.makeText(this, "　　委托请求提交中，请稍候……",
					Toast.LENGTH_SHORT);
			to.setGravity(Gravity.CENTER, 0, 0);
			to.show();
		}
	}
	
	
	/**
	 * The positive button sends the order; the negative button clears only the quantity and keeps
	 * the code and quote.
	 */
	private void isConfirm() {
		String tempmsg;
		tempmsg = "账号：" + warrant_spinner.getSelectedItem() + "\n" + "代码："
						+ mStockCode.getText().toString() + "\n" + "名称："
						+ mStockName.getText().toString() + "\n" + "价格："
						+ mStockPrice.getText().toString() + "\n" + "数量："
						+ mStockNum.getText().toString();
		new AlertDialog.Builder(this)
				.setTitle("是否行权?")
				.setMessage(tempmsg)
				.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								sendWarrant();
							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								clearQuantity();
							}
						}).show();
	}
	
	private void clearQuantity() {
		mStockNum.setText("");
	}
	
	/**
	 * Clearing mStockCode fires the watcher's short-length branch, which also resets market and
	 * priceEdited.
	 */
	private void clearAllData() {
		mStockCode.setText("");
		mStockPrice.setText("");
		mStockNum.setText("");
		mStockName.setText("");
		mCanNum.setText("");
	}
	
	/**
	 * Uses the selected item id as a row index; ArrayAdapter ids equal positions. With no accounts
	 * it returns two empty strings, so callers can still read index 0 and 1.
	 */
	private String[] getStockAccount() {
		int accountid = (int) warrant_spinner.getSelectedItemId();
		return TradeHelper.STOCK_ACCOUNTS.length == 0 ? new String[] { "", "" }
				: TradeHelper.STOCK_ACCOUNTS[accountid];
	}
	
	/**
	 * Quote query with function 11102, market "0" and the code; request id 2 routes the reply in
	 * httpCompleted.
	 */
	public void sendQueryPrice() {
		mCurrAction = ACTION_QUERYPRICE;
		DataHolder dh = TradeHelper.getDataHolder("11102")
		.setString("1003", "0").setString("1036", code);
		TradePack[] packs = new TradePack[] { new TradePack(dh.getData()) };
		Request request = new Request(packs, 21000,
				screenId);
		sendRequest(request, 2);
	}
	
	/**
	 * Available-quantity query with function 11146 for the selected account's shareholder code;
	 * reply routed as id 3.
	 */
	public void sendDealCount() {
		mCurrAction = ACTION_DEALCOUNT;
		account = getStockAccount();
		DataHolder dh = TradeHelper.getDataHolder("11146")
		.setString("1019",account[1])
		.setString("1036", code)
		.setString("1206", "0")
		.setString("1277", "1");
		TradePack[] packs = new TradePack[] { new TradePack(dh.getData()) };
		Request request = new Request(packs, 21000,
				screenId);
		sendRequest(request, 3);
	}
	
	public void sendWarrant() {
		mCurrAction = ACTION_WARRANT;
		// The order goes with the account that the confirm dialog showed.
		account = getStockAccount();
		String stockCode = mStockCode.getText().toString();
		String stockPrice = mStockPrice.getText().toString();
		String stockNum = mStockNum.getText().toString();
		// Order fields: 1021 account type, 1019 shareholder code, 1003 market, 1036 code, 1041
		// price, 1040 quantity.
		DataHolder dh = TradeHelper.getDataHolder("12020")
				.setString("1021", account[0])
				.setString("1019", account[1])
				.setString("1003", market == null ? "0" : market)
				.setString("1036", stockCode).setString("1041", stockPrice)
				.setString("1040", stockNum);
		TradePack[] packs = new TradePack[] { new TradePack(dh.getData()) };
		Request request = new Request(packs, 21000,
				screenId);
		sendRequest(request, 4);
		// 填完之后清除股票信息
		clearAllData();
	}
	
	// ---------------------------------------------Here Receive
	// Message------------------------------------------//
	
	@Override
	public void httpCompleted(Response resp) {
		// Reset before routing, so once any reply arrives the back key is no longer held for an
		// order.
		mCurrAction = ACTION_NONE;
		TradePack[] packs = resp.getTradePack();
		// Replies with this request id are ignored entirely.
		if (resp.getTradeRuestId() == -1369) {

		} else if (packs == null) {
			if (resp.getTradeRuestId() == 4) {
				Toast to = Toast
				.makeText(
						this,
						"　　网络连接异常，请查询今日委托，检查本次委托是否提交成功。",
				Toast.LENGTH_SHORT);
				to.setGravity(Gravity.CENTER, 0, 0);
				to.show();		
			}
			
			
			return;
		} else {
			DataHolder dh = DataHolder.getFrom(packs[0].getData());
			if (resp.getTradeRuestId() == 2) {
				// The error is shown, but processing still goes on if the reply has rows.
				if (!dh.isOK())
					promptTrade(dh.getMessage());
				if (dh.getRowCount() == 0)
					return;
				String accounttype = dh.getString(0, "1021");
				int len = TradeHelper.STOCK_ACCOUNTS.length;
				// Picks among account rows whose column 0 equals reply field 1021: a row marked
				// "1" in column 2 wins and ends the loop, otherwise the last match stays selected.
				// Example: rows 1 and 3 match and only row 3 is marked, giving 3; neither is
				// marked, giving 3; row 1 is marked, giving 1.
				for (int i = 0; i < len; i++) {
					if (TradeHelper.STOCK_ACCOUNTS[i][0].equals(accounttype)) {
						String isMainAccount = TradeHelper.STOCK_ACCOUNTS[i][2];
						if (isMainAccount != null
								&& isMainAccount.equals("1")) {
							warrant_spinner.setSelection(i);
							break;
						} else
							warrant_spinner.setSelection(i);
					}
				}
				market = dh.getString(0, "1003");
				String price = dh.getString(0, "1181"); // 取成交价
				String pricec = dh.getString(0, "1178"); // 取昨收价，用于判断颜色.
				// The price goes through trimPriceJudge twice, once against the raw previous close
				// and again after that close has been trimmed.
				price = TradeHelper.trimnull(TradeHelper
						.trimPriceJudge(price, pricec));
				pricec = TradeHelper.trimnull(pricec);
				price = TradeHelper.trimPriceJudge(price, pricec);
				color = Drawer.getColor(price, pricec);
				this.price = price;
				mStockName.setText(dh.getString(0, "1037"));
				booleanwarrant = true;
				if (!priceEdited)
					mStockPrice.setText(TradeHelper.trimPrice(this.price));
				
			} else if (resp.getTradeRuestId() == 3){
				// No rows means nothing can be exercised, so the field shows 0.
				if (dh.getRowCount() == 0) {
					mCanNum.setText("0");
					return ;
				}	
				mCanNum.setText(dh.getString(0, "1061"));
				// 判断股票代码对应的股东代码是否与当前股东名相同,不同则跳转
				String accountToSell = dh.getString(0, "1019");
				// If the reply's shareholder code differs from the selected row's, the first row
				// with that code is selected; if no row has it, the selection stays.
				if (accountToSell != null && TradeHelper.STOCK_ACCOUNTS.length > 0
						&& !accountToSell.equals(TradeHelper.STOCK_ACCOUNTS
						[(int)warrant_spinner.getSelectedItemId()][1])) {
					for (int i = 0; i < TradeHelper.STOCK_ACCOUNTS.length; ++i) {
						if (accountToSell.equals(TradeHelper.STOCK_ACCOUNTS[i][1])) {
							warrant_spinner.setSelection(i);
							break;
						}
					}
				}			
			} else if (resp.getTradeRuestId() == 4) {
				// The form was already cleared when the order was sent; it is cleared again when
				// the result arrives.
				clearAllData();
				if (dh.isOK()) {
					String no = dh.getString(0, "1042");
					promptTrade("　　委托请求提交成功。合同号为：" + no, true);
				}else{
					promptTrade(dh.getMessage());
				}
			}
		}
	}
	
	// ------------------------------------------Time Update------------------------------------------//
	@Override
	public void update() {
		// One-shot: a quote reply yields at most one quantity query on the next update.
		if(booleanwarrant){
			sendDealCount();
			booleanwarrant = false;
		}
	}
	//-----------------------------------------Menu Control----------------------------------------------//

	@Override
	public void onCreateOptionMenu(Menu menu) {
		
	}
	
	@Override
	public void onOptionMenuSelect(int id) {
		
	}
	
	// //------------------------------------------Free Memory------------------------------------------//
	@Override
	public void clean() {
		
	}
	
	@Override
	public void destroy() {
		
	}
	
	//-----------------------------------Handle Exception--------------------------------------//
	@Override
	public void httpException(Exception e) {
		// Only an in-flight action gets a message; with ACTION_NONE the exception passes silently.
		switch (mCurrAction) {
		case ACTION_QUERYPRICE:
		case ACTION_DEALCOUNT:
			prmptExecption("网络中断，请设置网络连接");
			break;
		case ACTION_WARRANT:
			prmptExecption("请求超时，请查看转账查询，确认是否成功提交 ");
			break;
		}
		mCurrAction = ACTION_NONE;
	}
	
	private void prmptExecption(final String msg) {
		// Posted with runOnUiThread so that the prompt is shown on the UI thread whichever thread
		// reports the exception.
		this.runOnUiThread(new Runnable() {
			public void run() {
				promptTrade(msg);
			}
		});
	}
	// //------------------------------------------Back Key------------------------------------------//
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The search key switches screens but does not return, so the checks below still run.
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			changeTo(SearchStockScreen.class);
		}
		// While an order is in flight, back shows a warning and returns without calling super, so
		// the default back handling is skipped.
		if (keyCode == KeyEvent.KEYCODE_BACK && mCurrAction == ACTION_WARRANT) {
			promptTrade("委托请求已发送，请查询当日委托，确认是否成功提交", true);
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
