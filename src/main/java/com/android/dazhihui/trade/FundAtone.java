/*
 * Sends one fund order for the code passed in the intent, reusing the transfer layout with its
 * password field hidden. The spinner picks subscribe, buy or redeem and sets the amount hint.
 * confirm() checks the code and a non-empty amount, and only the dialog's confirm button sends the
 * request, tagged id 1. httpCompleted acts only on replies tagged 1, and every exception gets the
 * same check-your-orders prompt.
 */
package com.android.dazhihui.trade;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.dazhihui.WindowsManager;
import com.android.dazhihui.http.Request;
import com.android.dazhihui.http.Response;
import com.android.dazhihui.trade.n.DataHolder;
import com.android.dazhihui.trade.n.TradeHelper;
import com.android.dazhihui.trade.n.TradePack;
import com.android.dazhihui.widget.CustomTitle;
import com.debangzq.dzh.R;

/**
 * 基金委托 for the fund given by the extra "codes": subscribe (认购) or buy (申购) an amount of
 * money, or redeem (赎回) shares. Function 11904 with 1090 code, 1026 kind (0, 1, 2) and the
 * amount as 1093 (money) or 1111 (shares); the reply's 1042 is the contract number.
 */
public class FundAtone extends WindowsManager {
	/**
	 * A kind's index is both its spinner position and the 1026 value sent, so this order matters.
	 */
	private static final String[] KINDS = { "认购", "申购", "赎回" };
	private String mCode;
	private Spinner mKind;
	private EditText mAmount;

	@Override
	public void init() {
		screenId = 3057;
		mCode = getIntent().getStringExtra("codes");
		setContentView(R.layout.transfer_layout);
		((CustomTitle) findViewById(R.id.mainmenu_upbar)).setTitle("基金委托");
		((TextView) findViewById(R.id.transfer_info)).setText("基金代码：" + mCode);
		findViewById(R.id.transfer_pass).setVisibility(View.GONE);
		mAmount = (EditText) findViewById(R.id.transfer_amount);
		mKind = (Spinner) findViewById(R.id.transfer_spinner);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, KINDS);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mKind.setAdapter(adapter);
		mKind.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Only redeem, position 2, is an amount of shares; the other two kinds are money.
				mAmount.setHint(position == 2 ? "赎回份额" : KINDS[position] + "金额");
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		findViewById(R.id.transfer_confirm).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				confirm();
			}
		});
	}

	private void confirm() {
		// The dialog sends these values as read here, even if the fields change while it is open.
		final int kind = mKind.getSelectedItemPosition();
		final String amount = mAmount.getText().toString().trim();
		if (mCode == null || mCode.length() == 0) {
			toast("没有基金代码");
		} else if (amount.length() == 0) {
			// The amount is only checked to be non-empty; it is sent trimmed but otherwise as
			// typed.
			toast(kind == 2 ? "请输入赎回份额" : "请输入" + KINDS[kind] + "金额");
		} else {
			new AlertDialog.Builder(this).setTitle("基金" + KINDS[kind])
					.setMessage("基金代码:\t" + mCode + "\n" + (kind == 2 ? "份额" : "金额") + ":\t" + amount)
					.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// For example, 申购 of 1000 sends 1090 as the code, 1026 as 1 and 1093
							// as "1000"; redeem would use 1111 instead of 1093.
							DataHolder dh = TradeHelper.getDataHolder("11904").setString("1090", mCode)
									.setInt("1026", kind).setString(kind == 2 ? "1111" : "1093", amount);
							sendRequest(new Request(new TradePack[] { new TradePack(dh.getData()) }, 21000, screenId), 1);
						}
					}).setNegativeButton(R.string.cancel, null).show();
		}
	}

	@Override
	public void httpCompleted(Response resp) {
		TradePack[] packs = resp.getTradePack();
		// Replies with other request ids are ignored.
		if (resp.getTradeRuestId() != 1) {
			return;
		}
		if (packs == null) {
			// No packs leaves the screen open with a retry toast.
			toast("　　连接失败，请重试!");
			return;
		}
		DataHolder dh = DataHolder.getFrom(packs[0].getData());
		if (dh.isOK()) {
			promptTrade("委托已提交，合同号：" + dh.getString(0, "1042"), true);
		} else {
			promptTrade(dh.getMessage());
		}
	}

	@Override
	public void httpException(Exception e) {
		promptTrade("请求超时，请查看委托查询，确认是否成功提交");
	}
}
