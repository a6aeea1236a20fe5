/*
 * Places a buy or sell order for one stock code over the trade connection in three requests, each
 * tagged with its own request id. A full 6-digit code sends the price query (id 2). Its reply
 * fills the name, price and account and sets boolentrust, so the next update() sends the quantity
 * query (id 3). The confirmed order goes out as id 4 and clears the inputs. mCurrAction remembers
 * the last request sent, so httpException can tell a lost order from a lost query, and
 * httpCompleted branches on the echoed id.
 */
package com.android.dazhihui.trade;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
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
import com.android.dazhihui.util.Drawer;
import com.android.dazhihui.widget.CustomTitle;
import com.debangzq.dzh.R;

/**
 * 委托买入 (screenId 0) and 委托卖出 (1): a 6-digit code asks the price (11102), then the quantity
 * that can be bought (11110) or sold (11146); the confirmed order is 11116, with 1026 "0" buy or
 * "1" sell, and its reply carries the contract number.
 */
public class EntrustNew extends WindowsManager {
	/**
	 * ACTION_DEALCOUNT marks both the buy query 11110 and the sell query 11146; send() only stores
	 * these for httpException.
	 */
	private static final int ACTION_NONE = -1;
	private static final int ACTION_QUERYPRICE = 11102;
	private static final int ACTION_DEALCOUNT = 11110;
	private static final int ACTION_ENTRUST = 11116;

	/**
	 * 0 is buy and 1 is sell, taken from the extra screenId; it sets screenId 3040 or 3041, the
	 * wording and field 1026.
	 */
	private int type;
	private int mCurrAction = ACTION_NONE;
	private String code = "";
	private String market;
	private String add;
	private boolean boolentrust = false;
	private Spinner entrust_spinner;
	private EditText et1, et2, et3;
	private TextView tv_CodeName, tv_Can;

	@Override
	public void init() {
		type = getIntent().getExtras().getInt("screenId");
		screenId = 3040 + type;
		add = type == 0 ? "买入" : "卖出";
		setContentView(R.layout.entrust_new);
		((CustomTitle) findViewById(R.id.mainmenu_upbar)).setTitle("委托" + add);
		// The spinner shows column 1 of each account row in order, so a spinner position indexes
		// STOCK_ACCOUNTS directly.
		String[] accountTypes = new String[TradeHelper.STOCK_ACCOUNTS.length];
		for (int i = 0; i < accountTypes.length; i++) {
			accountTypes[i] = TradeHelper.STOCK_ACCOUNTS[i][1];
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
				accountTypes);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		entrust_spinner = (Spinner) findViewById(R.id.entrust_spinner1);
		entrust_spinner.setAdapter(adapter);
		et1 = (EditText) findViewById(R.id.entrust_et1);
		et2 = (EditText) findViewById(R.id.entrust_et2);
		et3 = (EditText) findViewById(R.id.entrust_et3);
		tv_CodeName = (TextView) findViewById(R.id.entrust_tx2);
		tv_Can = (TextView) findViewById(R.id.entrust_tx6);
		et2.setHint(add + "价格");
		et3.setHint(add + "数量");
		et1.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
		et1.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Only a whole code is asked; a shorter one clears what the last code fetched.
				code = s.length() == 6 ? s.toString() : "";
				market = null;
				tv_CodeName.setText("");
				tv_Can.setText("");
				// Runs on every edit; sendQueryPrice does nothing unless the code is 6 digits.
				sendQueryPrice();
			}
		});
		findViewById(R.id.entrust_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Emptiness is checked first, so an empty code shows message 0, not 1.
				if (et1.length() == 0 || et2.length() == 0 || et3.length() == 0) {
					showToast(0);
				} else if (et1.length() != 6) {
					showToast(1);
				} else {
					isConfirm();
				}
			}
		});
	}

	public void showToast(int id) {
		Toast to = Toast.makeText(this, id == 0 ? "　　股票代码、价格、数量都必须填写。" : id == 1 ? "　　股票代码须为完整 6 位。"
				: "　　委托请求提交中，请稍候……", Toast.LENGTH_SHORT);
		to.setGravity(Gravity.CENTER, 0, 0);
		to.show();
	}

	private void isConfirm() {
		new AlertDialog.Builder(this).setTitle("您确认" + add + "吗？")
				.setMessage("账号：" + entrust_spinner.getSelectedItem() + "\n代码：" + et1.getText() + "\n名称："
						+ tv_CodeName.getText() + "\n价格：" + et2.getText() + "\n数量：" + et3.getText())
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						showToast(2);
						sendEntrust();
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}

	private String[] getStockAccount() {
		// With no accounts, 1021 and 1019 go out empty; otherwise the selected item id, which for
		// this adapter is the position, picks the row.
		return TradeHelper.STOCK_ACCOUNTS.length == 0 ? new String[] { "", "" }
				: TradeHelper.STOCK_ACCOUNTS[(int) entrust_spinner.getSelectedItemId()];
	}

	private void send(int action, DataHolder dh, int id) {
		mCurrAction = action;
		// The id comes back as the reply's request id and picks the branch in httpCompleted.
		sendRequest(new Request(new TradePack[] { new TradePack(dh.getData()) }, 21000, screenId), id);
	}

	/** Asks the price of the code again; also the title's refresh button. */
	public void sendQueryPrice() {
		if (code.length() == 6) {
			send(ACTION_QUERYPRICE, TradeHelper.getDataHolder("11102").setString("1003", "0").setString("1036", code), 2);
		}
	}

	public void sendDealCount() {
		String[] account = getStockAccount();
		// Buy sends 11110 with account, market, code and the entered price; sell sends 11146 for
		// the code with 1206 "0" and 1277 "1".
		send(ACTION_DEALCOUNT, type == 0 ? TradeHelper.getDataHolder("11110").setString("1026", "0")
				.setString("1021", account[0]).setString("1019", account[1])
				.setString("1003", market == null ? "0" : market).setString("1036", code)
				.setString("1041", et2.getText().toString()) : TradeHelper.getDataHolder("11146")
				.setString("1019", account[1]).setString("1036", code).setString("1206", "0").setString("1277", "1"), 3);
	}

	public void sendEntrust() {
		String[] account = getStockAccount();
		// 1026 becomes "0" for buy and "1" for sell; the code is taken from et1, which the button
		// already checked is 6 characters.
		send(ACTION_ENTRUST, TradeHelper.getDataHolder("11116").setString("1026", String.valueOf(type))
				.setString("1021", account[0]).setString("1019", account[1])
				.setString("1003", market == null ? "0" : market).setString("1036", et1.getText().toString())
				.setString("1041", et2.getText().toString()).setString("1040", et3.getText().toString()), 4);
		// Clearing et1 fires its watcher, which empties code, market and the labels and sends no
		// query.
		et1.setText("");
		et2.setText("");
		et3.setText("");
	}

	@Override
	public void httpCompleted(Response resp) {
		int id = resp.getTradeRuestId();
		// Replies tagged -1369 are skipped and leave mCurrAction unchanged.
		if (id == -1369) {
			return;
		}
		mCurrAction = ACTION_NONE;
		TradePack[] packs = resp.getTradePack();
		// Without packs only a lost order is reported, since it may still have been placed; lost
		// queries stay silent.
		if (packs == null) {
			if (id == 4) {
				promptTrade("　　网络连接异常，请查询今日委托，检查本次委托是否提交成功。");
			}
			return;
		}
		DataHolder dh = DataHolder.getFrom(packs[0].getData());
		if (id == 2) {
			// An error message is shown, yet any rows that came are still used.
			if (!dh.isOK()) {
				promptTrade(dh.getMessage());
			}
			if (dh.getRowCount() == 0) {
				return;
			}
			// The account of the code's market, its main account if it has one.
			String accountType = dh.getString(0, "1021");
			// Each account whose column 0 equals 1021 is selected in turn; a match whose column 2
			// is "1" stops the loop, otherwise the last match stays selected.
			for (int i = 0; i < TradeHelper.STOCK_ACCOUNTS.length; i++) {
				if (TradeHelper.STOCK_ACCOUNTS[i][0].equals(accountType)) {
					entrust_spinner.setSelection(i);
					if ("1".equals(TradeHelper.STOCK_ACCOUNTS[i][2])) {
						break;
					}
				}
			}
			market = dh.getString(0, "1003");
			String pricec = TradeHelper.trimnull(dh.getString(0, "1178"));
			// Field 1181 is passed with 1178 as the second argument, and the same pair also
			// colours the name.
			String price = TradeHelper.trimPriceJudge(TradeHelper.trimnull(dh.getString(0, "1181")), pricec);
			tv_CodeName.setText(dh.getString(0, "1037"));
			tv_CodeName.setTextColor(Drawer.getColor(price, pricec));
			et2.setText(TradeHelper.trimPrice(price));
			// Picked up by the next update() call.
			boolentrust = true;
		} else if (id == 3) {
			// A reply without rows shows 0.
			tv_Can.setText((type == 0 ? "可买" : "可卖") + "数量：" + (dh.getRowCount() == 0 ? "0" : dh.getString(0, "1061")));
		} else if (id == 4) {
			if (dh.isOK()) {
				promptTrade("　　委托请求提交成功。合同号为：" + dh.getString(0, "1042"), true);
			} else {
				promptTrade(dh.getMessage());
			}
		}
	}

	@Override
	public void update() {
		// After a price reply, one quantity query for the code and price just shown.
		if (boolentrust) {
			boolentrust = false;
			sendDealCount();
		}
	}

	@Override
	public void httpException(Exception e) {
		// httpCompleted resets mCurrAction, so here it still names the request left without a
		// reply; with none pending, no prompt appears.
		if (mCurrAction == ACTION_ENTRUST) {
			promptTrade("请求超时，请查询当日委托，确认是否成功提交 ");
		} else if (mCurrAction != ACTION_NONE) {
			promptTrade("网络中断，请设置网络连接");
		}
		mCurrAction = ACTION_NONE;
	}
}
