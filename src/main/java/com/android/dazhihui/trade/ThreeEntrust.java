/*
 * Drives an order-entry screen for six kinds of share transaction, chosen by the "screenId" extra:
 * types 0, 2 and 4 buy, and types 1, 3 and 5 sell. init builds one of two layouts, and a complete
 * six-character code sends a price query (request id 2). httpCompleted uses that reply to fill the
 * quote fields, choose the account and preset the price, and it sets boolentrust so that update()
 * sends an available-quantity query (id 3). The submit button validates the form and asks for
 * confirmation, then sendEntrust sends the order (id 4) and clears the form. mCurrAction records
 * the pending request so httpException and the back key can pick their messages.
 */
package com.android.dazhihui.trade;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.WindowsManager;
import com.android.dazhihui.http.Request;
import com.android.dazhihui.http.Response;
import com.android.dazhihui.trade.n.DataHolder;
import com.android.dazhihui.trade.n.TradeHelper;
import com.android.dazhihui.trade.n.TradePack;
import com.android.dazhihui.util.BaseFuction;
import com.android.dazhihui.widget.CustomTitle;
import com.debangzq.dzh.R;

/**
 * 委托买入卖出界面。
 */
public class ThreeEntrust extends WindowsManager {
	/** 交易类型，对应 transactionNames 的下标 **/
	private int type;
	/** 股票代码 */
	private String code = "";
	/** 委托价格颜色 */
	private int color = -1;
	/** 委托价格 */
	private String price = "";
	/**
	 * Market code taken from field "1003" of the price reply. It is reset to null whenever the
	 * code is incomplete, and the deal-count queries then send "0".
	 */
	private String market;
	private String scode = null;// 带过来的股票代码
	/**
	 * Matched against column 1 of TradeHelper.STOCK_ACCOUNTS after each price reply, and overrides
	 * any spinner choice made from the reply.
	 */
	private String saccount = null;// 带过来的帐号
	/** 判断价格是否更改过 */
	private boolean priceEdited = false;
	/**
	 * Row of STOCK_ACCOUNTS last read by getStockAccount: column 0 is sent as "1021" and column 1
	 * as "1019".
	 */
	private String[] account;
	/**
	 * Set when a price reply has been applied; update() uses it to send exactly one deal-count
	 * query and then clears it.
	 */
	private boolean boolentrust = false;
	private CustomTitle mCustomTitle;// 顶部导航栏
	private TextView tv_CodeName;
	/**
	 * From the "xiwei" extra; for types 4 and 5 it prefills et5 and is sent as "1059".
	 */
	private String xiwei = null;
	/**
	 * From the "xuhao" extra; for types 4 and 5 it prefills et10 and is sent as "1347".
	 */
	private String yuedingxuhao = null;
	/**
	 * From the "price" extra; when non-null it replaces the quoted price as the order price preset
	 * into et2.
	 */
	private String threePrice = null;
	private Spinner entrust_spinner;
	/** 股票代码 */
	private EditText et1;
	/** 委托价格 */
	private EditText et2;
	/** 委托数量 */
	private EditText et3;
	/**
	 * For types 4 and 5 it shows the available quantity from reply id 3. In the other types it is
	 * hidden and receives the quoted price.
	 */
	private EditText et4;
	/**
	 * Editable seat value for types 4 and 5; in the other types it is read-only and shows the
	 * available quantity.
	 */
	private EditText et5;
	/**
	 * Looked up only in the types 4 and 5 layout, so it stays null for the other types;
	 * clearAllData does not touch it.
	 */
	private EditText et10;

	/**
	 * et6 to et9 are TextViews despite their names. They show reply fields 1172 (red), 1173
	 * (green), 1156 (red) and 1167 (green), or blank when a value does not parse above zero.
	 */
	private TextView et6;
	private TextView et7;
	private TextView et8;
	private TextView et9;
	/**
	 * mCurrAction holds one of these while a request is pending. Three of the values match the
	 * function ids passed to getDataHolder.
	 */
	private static final int ACTION_NONE = -1;// 无动作
	private static final int ACTION_QUERYPRICE = 11102;// 查询价格
	private static final int ACTION_DEALCOUNT = 11110;// 查询可买
	private static final int ACTION__THREE_ENTRUST = 12072;// 交易委托

	private int mCurrAction = ACTION_NONE;
	/**
	 * Set by any change to et2, including the programmatic preset in httpCompleted. That is why
	 * every reply handler clears it after writing et2.
	 */
	boolean flagchanged = false;

	private int spinnerId;
	/**
	 * Indexed by type for the title bar; setLeftTitleByType ignores values outside 0 to 5.
	 */
	private final String[] transactionNames = { "意向买入", "意向卖出", "定价买入",
			"定价卖出", "成交确认买入", "成交确认卖出" };

	@Override
	public void init() {
		// getExtras returns null when the Intent has no extras, so this screen must be started
		// with at least "screenId".
		Intent intent = getIntent();
		Bundle bd = intent.getExtras();
		type = bd.getInt("screenId");
		scode = bd.getString("scode");
		saccount = bd.getString("saccount");
		xiwei = bd.getString("xiwei");
		threePrice = bd.getString("price");
		yuedingxuhao = bd.getString("xuhao");
		// Gives each transaction kind its own screen id, sent with every Request; for example,
		// type 2 gives 3142.
		screenId = type + 3140;
		String add = (type == 0 || type == 2 || type == 4) ? "买入" : "卖出", add1 = (type == 0
				|| type == 2 || type == 4) ? "可买" : "可卖";

		// 成交确认买入/卖出
		if (type == 4 || type == 5) {
			// Types 4 and 5 use a layout with editable seat and agreement-number fields (et5,
			// et10).
			setContentView(R.layout.three_entrust_layout);

			TextView tx1 = (TextView) findViewById(R.id.entrust_tx3), tx2 = (TextView) findViewById(R.id.entrust_tx4), tx3 = (TextView) findViewById(R.id.entrust_tx5);

			tx1.setText(add + "价格");
			tx2.setText(add + "数量");
			tx3.setText(add1 + "数量");

			// 账号下拉列表
			String[] accountTypes = new String[TradeHelper.STOCK_ACCOUNTS.length];
			// The spinner starts at the last account whose first column is "2", or at 0 if none
			// matches.
			int accountIndex = 0;
			for (int i = 0; i < accountTypes.length; ++i) {
				if (TradeHelper.STOCK_ACCOUNTS[i][0].equals("2")) {
					accountIndex = i;
				}
				accountTypes[i] = TradeHelper.STOCK_ACCOUNTS[i][1];
			}
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, accountTypes);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			entrust_spinner = (Spinner) findViewById(R.id.entrust_spinner1);
			entrust_spinner.setAdapter(adapter);
			// When no row has type "2" the spinner starts at row 0. If STOCK_ACCOUNTS is empty the
			// adapter has no items.
			entrust_spinner.setSelection(accountIndex);
			entrust_spinner.setFocusable(false);

			Button btn = (Button) findViewById(R.id.entrust_btn);
			btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Submission requires code, price and quantity to be non-empty and the code to
					// be exactly six characters. Otherwise toast 0 or 1 is shown and no dialog
					// opens.
					boolean _ok = true;
					if (et1.getText().length() == 0
							|| et2.getText().length() == 0
							|| et3.getText().length() == 0) {
						_ok = false;
						showToast(0);
					} else {
						if (et1.getText().length() != 6) {
							_ok = false;
							showToast(1);
						}
					}
					if (_ok) {
						isConfirm();
					}
					_ok = true;
				}
			});

			// The click listener reads et1 to et3 only when clicked, so looking the views up after
			// attaching it is fine.
			et1 = (EditText) findViewById(R.id.entrust_et1);
			et2 = (EditText) findViewById(R.id.entrust_et2);
			et3 = (EditText) findViewById(R.id.entrust_et3);
			et4 = (EditText) findViewById(R.id.entrust_et4);
			et5 = (EditText) findViewById(R.id.entrust_et5);
			et10 = (EditText) findViewById(R.id.entrust_et6);
			et6 = (TextView) findViewById(R.id.entrust_tx12);
			et7 = (TextView) findViewById(R.id.entrust_tx14);
			et8 = (TextView) findViewById(R.id.entrust_tx16);
			et9 = (TextView) findViewById(R.id.entrust_tx18);
			tv_CodeName = (TextView) findViewById(R.id.entrust_tx2);
			// Caps the code at six characters, so the watcher's length check fires exactly when
			// the code becomes complete.
			et1.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });

			et5.setText(xiwei);
			et10.setText(yuedingxuhao);
			et4.setFocusable(false);
			et6.setFocusable(false);
			et7.setFocusable(false);
			// The code is set before the text watcher is attached, so the watcher does not fire
			// here and the price query is sent explicitly.
			if (scode != null) {
				et1.setText(scode);
				code = scode;
				sendQueryPrice();
			}

			et1.addTextChangedListener(new android.text.TextWatcher() {
				public void afterTextChanged(Editable s) {

				}

				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					// A complete code starts a price query. Any shorter text resets the market,
					// the price-edited flag, the name label and the quote fields, so stale quotes
					// never stay beside a partial code.
					if (s.length() == 6) {
						code = s.toString();
						sendQueryPrice();
					} else {
						market = null;
						priceEdited = false;
						tv_CodeName.setText("股票代码");
						et4.setText("");
						et6.setText("");
						et7.setText("");
					}
				}
			});
		} else {
			// The intention and fixed-price types use a layout where et5 shows the available
			// quantity instead of a seat value.
			setContentView(R.layout.entrust_three_layout);

			TextView tx1 = (TextView) findViewById(R.id.entrust_tx3), tx2 = (TextView) findViewById(R.id.entrust_tx4), tx3 = (TextView) findViewById(R.id.entrust_tx6);
			tv_CodeName = (TextView) findViewById(R.id.entrust_tx2);
			tx1.setText(add + "价格");
			tx2.setText(add + "数量");
			tx3.setText(add1 + "数量");

			// 账号下拉列表
			String[] accountTypes = new String[TradeHelper.STOCK_ACCOUNTS.length];
			int accountIndex = 0;
			for (int i = 0; i < accountTypes.length; ++i) {
				if (TradeHelper.STOCK_ACCOUNTS[i][0].equals("2")) {
					accountIndex = i;
				}
				accountTypes[i] = TradeHelper.STOCK_ACCOUNTS[i][1];
			}
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, accountTypes);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			entrust_spinner = (Spinner) findViewById(R.id.entrust_spinner1);
			entrust_spinner.setAdapter(adapter);
			entrust_spinner.setSelection(accountIndex);
			entrust_spinner.setFocusable(false);

			Button btn = (Button) findViewById(R.id.entrust_btn);
			btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					boolean _ok = true;
					if (et1.getText().length() == 0
							|| et2.getText().length() == 0
							|| et3.getText().length() == 0) {
						_ok = false;
						showToast(0);
					} else {
						if (et1.getText().length() != 6) {
							_ok = false;
							showToast(1);
						}
					}
					if (_ok) {
						isConfirm();
					}
					_ok = true;
				}
			});

			et1 = (EditText) findViewById(R.id.entrust_et1);
			et2 = (EditText) findViewById(R.id.entrust_et2);
			et3 = (EditText) findViewById(R.id.entrust_et3);
			et4 = (EditText) findViewById(R.id.entrust_et4);
			et5 = (EditText) findViewById(R.id.entrust_et5);
			et6 = (TextView) findViewById(R.id.entrust_tx12);
			et7 = (TextView) findViewById(R.id.entrust_tx14);
			et8 = (TextView) findViewById(R.id.entrust_tx16);
			et9 = (TextView) findViewById(R.id.entrust_tx18);
			et1.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					6) });

			et4.setFocusable(false);
			et5.setFocusable(false);
			et6.setFocusable(false);
			et7.setFocusable(false);
			// et4 is hidden here, but the price reply still writes the quoted price into it.
			et4.setVisibility(View.GONE);
			if (scode != null) {
				et1.setText(scode);
				code = scode;
				sendQueryPrice();
			}

			et1.addTextChangedListener(new android.text.TextWatcher() {
				public void afterTextChanged(Editable s) {

				}

				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					if (s.length() == 6) {
						code = s.toString();
						sendQueryPrice();
					} else {
						market = null;
						priceEdited = false;
						tv_CodeName.setText("股票名称");
						et4.setText("");
						et5.setText("");
						et6.setText("");
						et7.setText("");
					}
				}
			});
			// Fires both on gaining and on losing focus. A query with the typed price is sent only
			// if et2 changed since the last reply cleared flagchanged.
			et2.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (flagchanged) {
						sendDealCount(et2.getText().toString());
						flagchanged = false;
					}
				}

			});
			et2.addTextChangedListener(new android.text.TextWatcher() {
				public void afterTextChanged(Editable s) {

				}

				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					// Marks the price as changed so the next focus change on et2 re-queries the
					// available quantity.
					flagchanged = true;
				}
			});
		}
		mCustomTitle = (CustomTitle) findViewById(R.id.mainmenu_upbar);
		// Uses the same type read from the extras, so an out-of-range screenId leaves the title
		// unchanged.
		setLeftTitleByType(type);
	}

	private void setLeftTitleByType(int tranID) {
		if (tranID >= 0 && tranID < transactionNames.length) {
			mCustomTitle.setTitle(transactionNames[tranID]);
		}
	}

	private void clearQuantity() {
		et3.setText("");
	}

	/**
	 * Clearing et1 also fires its text watcher with length 0, which resets market and priceEdited.
	 * et10 is not cleared.
	 */
	private void clearAllData() {
		et1.setText("");
		et2.setText("");
		et3.setText("");
		et4.setText("");
		et5.setText("");
		et6.setText("");
		et7.setText("");
		et8.setText("");
		et9.setText("");
	}

	/**
	 * The title follows the buy/sell split of type. Only the positive button shows the
	 * "submitting" toast and sends the order; cancel leaves the form unchanged.
	 */
	private void isConfirm() {
		new AlertDialog.Builder(this)
				.setTitle(
						(type == 0 || type == 2 || type == 4) ? "您确认买入吗？"
								: "您确认卖出吗？")
				.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								showToast(2);
								sendEntrust();
							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).show();
	}

	public void setCode(String code) {
		this.et1.setText(code);
	}

	/**
	 * Id 0 means a missing field and id 1 an incomplete code; any other id shows the submitting
	 * message.
	 */
	public void showToast(int id) {
		Toast to;
		if (id == 0) {
			to = Toast.makeText(this, "　　股票代码、价格、数量都必须填写。", Toast.LENGTH_SHORT);
			to.setGravity(Gravity.CENTER, 0, 0);
			to.show();
		} else if (id == 1) {
			to = Toast.makeText(this, "　　股票代码须为完整 6 位。", Toast.LENGTH_SHORT);
			to.setGravity(Gravity.CENTER, 0, 0);
			to.show();
		} else {
			to = Toast.makeText(this, "　　委托请求提交中，请稍候……", Toast.LENGTH_SHORT);
			to.setGravity(Gravity.CENTER, 0, 0);
			to.show();
		}
	}

	/**
	 * Uses the spinner's selected item id as a row index; ArrayAdapter reports an item's position
	 * as its id. With no accounts it returns two empty strings, so callers can always read columns
	 * 0 and 1.
	 */
	private String[] getStockAccount() {
		int accountId = (int) entrust_spinner.getSelectedItemId();
		return TradeHelper.STOCK_ACCOUNTS.length == 0 ? new String[] { "", "" }
				: TradeHelper.STOCK_ACCOUNTS[accountId];
	}

	/**
	 * Price query by code only, with market "0". The reply comes back to httpCompleted as request
	 * id 2.
	 */
	public void sendQueryPrice() {
		mCurrAction = ACTION_QUERYPRICE;
		DataHolder dh = TradeHelper.getDataHolder("11102").setString(
				"1003", "0").setString("1036", code);
		TradePack[] packs = new TradePack[1];
		packs[0] = new TradePack(dh.getData());

		Request request = new Request(packs, 0x5208, screenId);
		sendRequest(request, 2);
	}

	/**
	 * Available-quantity query using the price typed into et2. Field "1026" is type + 64, so type
	 * 1 sends "65". The reply arrives as request id 3.
	 */
	public void sendDealCount(String price) {
		mCurrAction = ACTION_DEALCOUNT;
		account = getStockAccount();
		DataHolder dh = TradeHelper.getDataHolder("11110")
				.setString("1026", String.valueOf(type + 64))
				.setString("1021", account[0]).setString("1019", account[1])
				.setString("1003", (market == null ? "0" : market))
				.setString("1036", code).setString(

				"1041", price)

				.setString("1078", "0").setString("1247", "0");
		TradePack[] packs = new TradePack[1];
		packs[0] = new TradePack(dh.getData());

		Request request = new Request(packs, 0x5208, screenId);
		sendRequest(request, 3);
	}

	/**
	 * Called from update() after a price reply. Sell types query function 11146 with only the
	 * account number and code. Buy types query 11110 with the formatted preset price held in
	 * this.price.
	 */
	public void sendDealCount() {
		mCurrAction = ACTION_DEALCOUNT;

		account = getStockAccount();
		DataHolder dh = null;
		if (type != 0 && type != 2 && type != 4) {
			dh = TradeHelper.getDataHolder("11146")
					.setString("1026", String.valueOf(type + 64))
					.setString("1019", account[1]).setString("1036", code)
					.setString("1206", "0").setString("1277", "1");
		} else {
			dh = TradeHelper.getDataHolder("11110")
					.setString("1026", String.valueOf(type + 64))
					.setString("1021", account[0]).setString("1019", account[1])
					.setString("1003", (market == null ? "0" : market))
					.setString("1036", code).setString(

					"1041", price)

					.setString("1078", "0").setString("1247", "0");
		}
		TradePack[] packs = new TradePack[1];
		packs[0] = new TradePack(dh.getData());

		Request request = new Request(packs, 0x5208, screenId);
		sendRequest(request, 3);
	}

	/**
	 * The account fields come from the spinner's current selection, which a deal-count reply may
	 * have moved to the holding's account.
	 */
	public void sendEntrust() {
		mCurrAction = ACTION__THREE_ENTRUST;
		account = getStockAccount();
		DataHolder dh;
		// The order is built from the form text, not from the cached code and price, so values the
		// user edited are what is sent.
		String stockCode = et1.getText().toString(), stockPrice = et2
				.getText().toString(), stockNum = et3.getText().toString();
		// 成交确认买入/卖出带席位和约定序号
		if (type == 4 || type == 5) {
			dh = TradeHelper.getDataHolder("12072")

					.setString("1026", String.valueOf(type + 64))
					.setString("1021", account[0]).setString("1019", account[1])
					.setString("1036", stockCode).setString("1041", stockPrice)

					.setString("1040", stockNum)
					.setString("1059", et5.getText().toString())
					.setString("1347", et10.getText().toString());
		} else {
			// The other types send "1059" and "1347" as empty strings.
			dh = TradeHelper.getDataHolder("12072")

					.setString("1026", String.valueOf(type + 64))
					.setString("1021", account[0]).setString("1019", account[1])

					.setString("1036", stockCode).setString("1041", stockPrice)

					.setString("1040", stockNum).setString("1059", "")
					.setString("1347", "");

		}

		TradePack[] packs = new TradePack[1];
		packs[0] = new TradePack(dh.getData());

		Request request = new Request(packs, 0x5208, screenId);
		// The form is cleared right after sending, so the reply handler depends only on the reply
		// data. mCurrAction stays on the order action until a reply or exception arrives, which
		// the back key checks.
		sendRequest(request, 4);
		clearAllData();
	}

	@Override
	public void httpCompleted(Response response) {
		// Cleared first so that later back presses and exceptions no longer treat the request as
		// pending.
		mCurrAction = ACTION_NONE;

		TradePack[] packs = response.getTradePack();
		// A reply without packs warns only for an order, because then the order's outcome is
		// unknown; failed queries are silent.
		if (packs == null) {
			if (response.getTradeRuestId() == 4) {
				promptTrade("　　网络连接异常，请查询今日委托，检查本次委托是否提交成功。");
			}
		} else {
			DataHolder dh = DataHolder.getFrom(packs[0].getData());

			// The two branches differ in four ways: account selection, where the available
			// quantity is written (et5 or et4), whether the quoted price goes to et4, and types 4
			// and 5 preferring a main account.
			if (type != 4 && type != 5) {
				if (response.getTradeRuestId() == 2) { 
					// An error message is shown, but any returned rows are still applied.
					if (!dh.isOK()) {
						promptTrade(dh.getMessage());
					}

					if (dh.getRowCount() != 0) {
						// If the reply's account type differs from column 0 of the selected row,
						// the first row with that type is selected. A passed-in account number
						// then takes priority.
						String accountType = dh.getString(0, "1021");
						// 当前选中的账号类型与返回的不一致时，切换到对应账号
						if (TradeHelper.STOCK_ACCOUNTS.length > 0
								&& !accountType.equals(TradeHelper.STOCK_ACCOUNTS[(int) entrust_spinner
										.getSelectedItemId()][0])) {
							for (int i = 0; i < TradeHelper.STOCK_ACCOUNTS.length; i++) {
								if (accountType
										.equals(TradeHelper.STOCK_ACCOUNTS[i][0])) {
									this.entrust_spinner.setSelection(i);
									break;
								}
							}
						}
						if (saccount != null && !saccount.equals("")) {
							for (int i = 0; i < TradeHelper.STOCK_ACCOUNTS.length; i++) {
								if (saccount
										.equals(TradeHelper.STOCK_ACCOUNTS[i][1])) {
									this.entrust_spinner.setSelection(i);
									break;
								}
							}
						}

						this.market = dh.getString(0, "1003");
						// Each quote field is shown only when it parses above zero; otherwise the
						// field is blanked.
						String st1172 = dh.getString(0, "1172");
						if (st1172 != null
								&& BaseFuction.getTransStrToDouble(st1172) > 0.0) {
							et6.setText(st1172);
						} else {
							et6.setText("");
						}
						et6.setTextColor(Color.RED);

						String st1173 = dh.getString(0, "1173");
						if (st1173 != null
								&& BaseFuction.getTransStrToDouble(st1173) > 0.0) {
							et7.setText(st1173);
						} else {
							et7.setText("");
						}
						et7.setTextColor(Color.GREEN);

						String st1156 = dh.getString(0, "1156");
						if (st1156 != null
								&& BaseFuction.getTransStrToDouble(st1156) > 0.0) {
							et8.setText(st1156);
						} else {
							et8.setText("");
						}
						et8.setTextColor(Color.RED);

						String st1167 = dh.getString(0, "1167");
						if (st1167 != null
								&& BaseFuction.getTransStrToDouble(st1167) > 0.0) {
							et9.setText(st1167);
						} else {
							et9.setText("");
						}
						et9.setTextColor(Color.GREEN);

						// The preset price comes from fields 1181 and 1178 passed through
						// trimPriceJudge and trimnull. It is then replaced by 1167 for buy types
						// or 1156 for sell types when that field is above zero. For example, a buy
						// with 1167 = "10.50" uses "10.50" whatever 1181 holds.
						String price = dh.getString(0, "1181"), pricec = dh
								.getString(0, "1178");
						price = TradeHelper.trimnull(TradeHelper
								.trimPriceJudge(price, pricec));
						pricec = TradeHelper.trimnull(pricec);
						price = TradeHelper.trimPriceJudge(price, pricec);
						if (type == 0 || type == 2 || type == 4) {
							if (st1167 != null
									&& BaseFuction.getTransStrToDouble(st1167) > 0.0) {
								price = st1167;
							}
						} else {
							if (st1156 != null
									&& BaseFuction.getTransStrToDouble(st1156) > 0.0) {
								price = st1156;
							}
						}

						color = Color.BLACK;

						// A price passed in the extras always wins over the quoted one, and either
						// is formatted with the pattern "0.00" before use.
						if (threePrice != null) {
							this.price = threePrice;
						} else {
							this.price = price;
						}
						this.price = BaseFuction.getFormatString(this.price,
								"0.00");
						tv_CodeName.setText(dh.getString(0, "1037"));
						et4.setText(TradeHelper.trimPrice(price, 3));
						et4.setTextColor(color);

						// Lets update() fetch the available quantity once the market and price are
						// known. et2 is preset only if the user has not edited the price.
						boolentrust = true;
						if (!priceEdited) {
							et2.setText(this.price);
						}
						// Writing et2 above fired its watcher, so the flag is cleared to avoid an
						// extra query on the next focus change.
						flagchanged = false;
					}
				} else if (response.getTradeRuestId() == 3) {
					// An empty reply means nothing is available and is shown as "0"; otherwise
					// field 1061 is shown.
					if (dh.getRowCount() == 0) {
						et5.setText("0");
					} else {
						et5.setText(dh.getString(0, "1061"));
					}
					flagchanged = false;
				} else if (response.getTradeRuestId() == 4) {
					// Success shows the contract number from field 1042 and failure shows the
					// server message; the form is cleared in both cases.
					clearAllData();
					if (dh.isOK()) {
						String no = dh.getString(0, "1042");
						promptTrade("　　委托请求提交成功。合同号为：" + no, true);

					} else {
						promptTrade(dh.getMessage());
					}
				}
			} else {
				if (response.getTradeRuestId() == 2) { // 查询当前价格
					if (!dh.isOK()) {
						promptTrade(dh.getMessage());
					}

					if (dh.getRowCount() != 0) {
						// Every row whose type matches is selected in turn, and the loop stops at
						// the first with column 2 equal to "1". For rows typed [A, A main, A],
						// index 1 ends selected; for two non-main A rows, index 1 wins.
						String accountType = dh.getString(0, "1021");
						int len = TradeHelper.STOCK_ACCOUNTS.length;
						for (int i = 0; i < len; ++i) {
							if (TradeHelper.STOCK_ACCOUNTS[i][0]
									.equals(accountType)) {
								String isMainAccount = TradeHelper.STOCK_ACCOUNTS[i][2];
								if (isMainAccount != null
										&& isMainAccount.equals("1")) {// 选中主帐户
									this.entrust_spinner.setSelection(i);
									break;
								} else {// 选中非主帐户
									this.entrust_spinner.setSelection(i);
								}
							}
						}
						if (saccount != null && !saccount.equals("")) {
							for (int i = 0; i < TradeHelper.STOCK_ACCOUNTS.length; i++) {
								if (saccount
										.equals(TradeHelper.STOCK_ACCOUNTS[i][1])) {
									this.entrust_spinner.setSelection(i);
									break;
								}
							}
						}

						this.market = dh.getString(0, "1003");
						String st1172 = dh.getString(0, "1172");
						if (st1172 != null
								&& BaseFuction.getTransStrToDouble(st1172) > 0.0) {
							et6.setText(st1172);
						} else {
							et6.setText("");
						}
						et6.setTextColor(Color.RED);

						String st1173 = dh.getString(0, "1173");
						if (st1173 != null
								&& BaseFuction.getTransStrToDouble(st1173) > 0.0) {
							et7.setText(st1173);
						} else {
							et7.setText("");
						}
						et7.setTextColor(Color.GREEN);

						String st1156 = dh.getString(0, "1156");
						if (st1156 != null
								&& BaseFuction.getTransStrToDouble(st1156) > 0.0) {
							et8.setText(st1156);
						} else {
							et8.setText("");
						}
						et8.setTextColor(Color.RED);

						String st1167 = dh.getString(0, "1167");
						if (st1167 != null
								&& BaseFuction.getTransStrToDouble(st1167) > 0.0) {
							et9.setText(st1167);
						} else {
							et9.setText("");
						}
						et9.setTextColor(Color.GREEN);

						String price = dh.getString(0, "1181"), pricec = dh
								.getString(0, "1178");
						price = TradeHelper.trimnull(TradeHelper
								.trimPriceJudge(price, pricec));
						pricec = TradeHelper.trimnull(pricec);
						price = TradeHelper.trimPriceJudge(price, pricec);
						if (type == 0 || type == 2 || type == 4) {
							if (st1167 != null
									&& BaseFuction.getTransStrToDouble(st1167) > 0.0) {
								price = st1167;
							}
						} else {
							if (st1156 != null
									&& BaseFuction.getTransStrToDouble(st1156) > 0.0) {
								price = st1156;
							}
						}

						color = Color.BLACK;

						if (threePrice != null) {
							this.price = threePrice;
						} else {
							this.price = price;
						}
						this.price = BaseFuction.getFormatString(this.price,
								"0.00");
						// Unlike the other branch, et4 is not written here because in this layout
						// it shows the available quantity.
						tv_CodeName.setText(dh.getString(0, "1037"));

						boolentrust = true;
						if (!priceEdited) {
							et2.setText(this.price);
						}
						flagchanged = false;
					}
				} else if (response.getTradeRuestId() == 3) {
					// The available quantity goes to et4, since et5 holds the seat value in this
					// layout.
					if (dh.getRowCount() == 0) {
						et4.setText("0");
					} else {
						et4.setText(dh.getString(0, "1061"));
					}
					flagchanged = false;
				} else if (response.getTradeRuestId() == 4) { // 委托
					clearAllData();
					if (dh.isOK()) {
						String no = dh.getString(0, "1042");
						promptTrade("　　委托请求提交成功。合同号为：" + no, true);
					} else {
						promptTrade(dh.getMessage());
					}
				}
			}
		}
	}

	@Override
	public void update() {
		// Consumes the flag so that only one deal-count query follows each applied price reply.
		if (this.boolentrust) {
			sendDealCount();
			boolentrust = false;
		}
	}

	@Override
	public void onCreateOptionMenu(Menu menu) {
	}

	@Override
	public void onOptionMenuSelect(int index) {
	}

	@Override
	public void clean() {
	}

	@Override
	public void destroy() {
	}

	@Override
	public void httpException(Exception e) {
		// Queries and the order get different messages; with no pending action nothing is shown.
		switch (mCurrAction) {
		case ACTION_DEALCOUNT:
		case ACTION_QUERYPRICE:
			prmptExecption("网络中断，请设置网络连接");
			break;
		case ACTION__THREE_ENTRUST:
			prmptExecption("请求超时，请查看转账查询，确认是否成功提交 ");
			break;
		}
		mCurrAction = ACTION_NONE;
	}

	private void prmptExecption(final String msg) {
		// Posts the prompt to the UI thread so it works whichever thread reports the exception.
		runOnUiThread(new Runnable() {
			public void run() {
				promptTrade(msg);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 用户按下返回按钮的逻辑
			// While an order is pending the superclass handling is skipped and the user is told to
			// check whether the order went through.
			if (mCurrAction == ACTION__THREE_ENTRUST) {
				promptTrade("委托请求已发送，请查看转账查询，确认是否成功提交 ", true);
				return false;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
