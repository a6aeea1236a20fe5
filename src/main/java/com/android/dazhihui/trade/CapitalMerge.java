/*
 * Queries the user's linked bank accounts, shows the master account and the summed balance of the
 * other accounts, and on confirmation sends a request to gather those funds into the master
 * account. init sends the account query as request 0, and httpCompleted fills the screen from that
 * reply. The confirm dialog then sends the merge as request 1, built from the master-account
 * fields that the query reply stored. mCurrAction records which request is in flight, so
 * httpException can pick a message and onKeyDown can hold the screen open during a merge.
 */
package com.android.dazhihui.trade;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.android.dazhihui.WindowsManager;
import com.android.dazhihui.http.Request;
import com.android.dazhihui.http.Response;
import com.android.dazhihui.trade.n.DataHolder;
import com.android.dazhihui.trade.n.TradeHelper;
import com.android.dazhihui.trade.n.TradePack;
import com.android.dazhihui.widget.CustomTitle;
import com.debangzq.dzh.R;

import java.util.ArrayList;

public class CapitalMerge extends WindowsManager {

	public static final String TAG = "CapitalMerge";

	Spinner mSpinnerMoneyType;
	Button mBtnConfirm;
	Button mBtnShowDetail;
	EditText mMergePass;
	EditText mAccount;
	EditText mValidAmount;
	private CustomTitle mCustomTitle;
	/**
	 * Set only when a master row arrives. It gates both the confirm button and the on-screen fill.
	 */
	private boolean mIsHasMaterAccount = false;
	private String mMasterAccount;
	private String mMasterBank;
	private String mMasterCurrencyStr;
	/**
	 * Raw currency code from field "1028" of the master row, which is sent back in the merge
	 * request; mMasterCurrencyStr is its display name.
	 */
	private String mMasterCurrencyStrIndex;
	/**
	 * Sum over non-master rows of the balance chosen by TransferMenu.sGetOrDoWithCapital; for
	 * example, rows of 100.5 and 200 give 300.5.
	 */
	private double mTotalMoney;
	private ArrayList<TransferMenu.BankAccountInfo> mBankActList;

	private static final int ACTION_QUIRYBANK = 12092;
	private static final int ACTION_MERGECAPITAL = 12100;

	private static final int ACTION_NONE = -1;
	/**
	 * Which request is in flight; it is reset to ACTION_NONE on every reply and every exception.
	 */
	private int mCurrAction = ACTION_NONE;

	@Override
	public void init() {

		setContentView(R.layout.capital_merge);

		mCustomTitle = (CustomTitle) findViewById(R.id.mainmenu_upbar);
		mCustomTitle.setTitle("资金归集");

		mAccount = (EditText) findViewById(R.id.et_account);
		mValidAmount = (EditText) findViewById(R.id.et_valid_amount);
		mBtnConfirm = (Button) findViewById(R.id.btn_confirm);
		mBtnShowDetail = (Button) findViewById(R.id.btn_detail);
		mSpinnerMoneyType = (Spinner) findViewById(R.id.spinner_money_type);
		mMergePass = (EditText) findViewById(R.id.et_valid_pass);

		mBtnConfirm.setOnClickListener(new CustomClickListener());

		mBtnShowDetail.setOnClickListener(new CustomClickListener());

		// When no password is needed, the field only shows a hint and cannot take focus, so the
		// user cannot type a password.
		if (!TransferMenu.sIsNeedPass) {
			mMergePass.setHint("无需填写");
			mMergePass.setFocusable(false);
		}

		mBankActList = new ArrayList<TransferMenu.BankAccountInfo>();
		sendQuiryBankInfo();
	}

	private void sendQuiryBankInfo() {
		// Set before sending, so an exception on this request maps to the network-interrupted
		// message.
		mCurrAction = ACTION_QUIRYBANK;
		DataHolder dh = TradeHelper.getDataHolder(ACTION_QUIRYBANK + "");
		TradePack[] packs = new TradePack[] { new TradePack(dh.getData()) };
		Request request = new Request(packs, 0x5208, screenId);
		// The 0 here matches the request id that httpCompleted tests for the account-list reply.
		sendRequest(request, 0);
	}

	// 发送资金归集请求
	private void sendMergeCapital() {
		mCurrAction = ACTION_MERGECAPITAL;
		// Needs mMasterAccount and mMasterCurrencyStrIndex, which only the query reply sets;
		// confirm is blocked until then.
		DataHolder dh = TradeHelper.getDataHolder(ACTION_MERGECAPITAL + "").setString("1406", mMasterAccount)
				.setString("1028", mMasterCurrencyStrIndex).setString("1031", mMergePass.getText().toString());
		TradePack[] packs = new TradePack[] { new TradePack(dh.getData()) };
		Request request = new Request(packs, 0x5208, screenId);
		// Id 1 routes the reply to the merge branch of httpCompleted.
		sendRequest(request, 1);
	}

	// 资金明细
	public void goToCapital() {
		changeTo(CapitalMergeTable.class);
	}

	// 点击确定，弹出确认窗口
	private void isConfirm() {
		// The summary is read back from the on-screen fields rather than recomputed.
		StringBuilder str = new StringBuilder();
		str.append("归集账号:\t" + mAccount.getText().toString() + "\n");
		str.append("币种:\t" + mMasterCurrencyStr + "\n");
		str.append("可转资金:\t" + mValidAmount.getText().toString());

		// Only the positive button sends; dismissing the dialog sends nothing.
		new AlertDialog.Builder(CapitalMerge.this).setTitle("资金归集").setMessage(str.toString())
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						sendMergeCapital();
					}
				}).show();

	}

	@Override
	public void update() {
	}

	@Override
	public void clean() {
	}

	@Override
	public void destroy() {
	}

	@Override
	public void onCreateOptionMenu(Menu menu) {
	}

	@Override
	public void onOptionMenuSelect(int id) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void httpCompleted(Response resp) {
		// Any reply ends the request in flight, so the back key works again.
		mCurrAction = ACTION_NONE;
		TradePack[] packs = resp.getTradePack();

		if (packs == null)
			return;

		TradePack pack = packs[0];

		if (resp.getTradeRuestId() == 0) {

			DataHolder dh = DataHolder.getFrom(pack.getData());

			if (dh.isOK()) {
				// Each row is appended to mBankActList; the list is not cleared here.
				int count = dh.getRowCount();
				for (int i = 0; i < count; i++) {
					TransferMenu.BankAccountInfo bankact = new TransferMenu.BankAccountInfo();

					bankact.mAccount = dh.getString(i, "1017");
					bankact.mBalance = dh.getString(i, "1077");
					bankact.mBankCode = dh.getString(i, "1186");
					bankact.mBankName = dh.getString(i, "1187");
					bankact.mBankToSecPass = dh.getString(i, "1303");
					bankact.mCanGetBalance = dh.getString(i, "1079");
					bankact.mCanDoBalance = dh.getString(i, "1078");
					bankact.mCurrency = dh.getString(i, "1028");

					bankact.mLevel = dh.getString(i, "1413");
					bankact.mMaster = dh.getString(i, "1415");
					bankact.mQueryBankPass = dh.getString(i, "1340");
					bankact.mSecToBankPass = dh.getString(i, "1339");

					mBankActList.add(bankact);

					// If several rows are master rows, the last one's values are the ones shown.
					if (!bankact.isMaster()) { // 非主账户统计资金累加数目
						// A row adds nothing when sGetOrDoWithCapital is neither ACTION_GET nor
						// ACTION_DO.
						if (TransferMenu.sGetOrDoWithCapital == TransferMenu.ACTION_GET) {
							double money = Double.parseDouble(bankact.mCanGetBalance);
							mTotalMoney += money;
						} else if (TransferMenu.sGetOrDoWithCapital == TransferMenu.ACTION_DO) {
							double money = Double.parseDouble(bankact.mCanDoBalance);
							mTotalMoney += money;
						}
					} else { // 主账号信息显示出来
						mIsHasMaterAccount = true;
						mMasterAccount = bankact.mAccount;
						mMasterBank = bankact.mBankName;
						mMasterCurrencyStrIndex = bankact.mCurrency;
						mMasterCurrencyStr = TradeHelper.getCurrencyName(bankact.mCurrency);
					}
				}

				// 将信息显示在界面上
				if (mIsHasMaterAccount) {
					// Without a master row the fields stay empty and the confirm button does
					// nothing.
					mAccount.setText(mMasterAccount + "(" + mMasterBank + ")");
					mValidAmount.setText(String.valueOf(mTotalMoney));
					ArrayAdapter<String> moneyTypeAdapter = new ArrayAdapter<String>(this,
							android.R.layout.simple_spinner_item, new String[] { mMasterCurrencyStr });
					moneyTypeAdapter
							.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					mSpinnerMoneyType.setAdapter(moneyTypeAdapter);
					mSpinnerMoneyType.setClickable(false);
				}

			} else {
				promptTrade(dh.getMessage());
			}

		} else if (resp.getTradeRuestId() == 1) { // 资金归集

			DataHolder dh = DataHolder.getFrom(pack.getData());

			if (dh.isOK()) {

				// The result text is field "1208" of the first reply row.
				String msg = dh.getString(0, "1208");

				promptTrade(msg, true);

			} else {
				promptTrade(dh.getMessage());
			}
		}
	}

	@Override
	public void httpException(Exception e) {
		// A merge timeout tells the user to check the transfer query, because the merge may
		// already have gone through.
		switch (mCurrAction) {
		case ACTION_QUIRYBANK:
			prmptExecption("网络中断，请设置网络连接");
			break;
		case ACTION_MERGECAPITAL:
			prmptExecption("请求超时，请查看转账查询，确认是否成功提交 ");
			break;
		default:
			break;
		}
		mCurrAction = ACTION_NONE;
	}

	// 提示错误信息
	private void prmptExecption(final String msg) {
		// runOnUiThread posts the prompt to the UI thread, so this can be called from any thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				promptTrade(msg);
			}
		});
	}

	// 拦截退出
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// While a merge is in flight, super is not called, so the back key only shows a notice and
		// the screen stays open.
		if (keyCode == KeyEvent.KEYCODE_BACK && mCurrAction == ACTION_MERGECAPITAL) {
			promptTrade("委托请求已发送，请查看转账查询，确认是否成功提交", true);
			result = false;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	class CustomClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {

			// Both buttons share this handler and are told apart by view identity.
			if (v == mBtnShowDetail) {

				goToCapital();

			} else if (v == mBtnConfirm) {
				if (mIsHasMaterAccount)
					isConfirm();
			}
		}
	}
}
