/*
 * Loads the bank accounts with request id 0 (function 12092), fills the spinner and shows the
 * chosen account's balances, then sends the chosen job with request id 1 after checks and, for
 * transfers, a confirm dialog. mBanks and mNames are filled in the same order, so one spinner
 * position indexes both. Each successful job reply reloads the account list so the balances shown
 * are current.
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
import com.android.dazhihui.trade.TransferMenu.BankAccountInfo;
import com.android.dazhihui.trade.n.DataHolder;
import com.android.dazhihui.trade.n.TradeHelper;
import com.android.dazhihui.trade.n.TradePack;
import com.android.dazhihui.widget.CustomTitle;
import com.debangzq.dzh.R;

import java.util.ArrayList;

/**
 * 银证转账 on one bank account of the 12092 list. The extra "screenId" picks the job: 0 bank to
 * securities (function 12080), 1 securities to bank (12082), 2 the bank balance (12084). A
 * password is asked when the account's flag for that job (1303, 1339, 1340) is "1".
 */
public class Transfer extends WindowsManager {
	private static final String[] TITLES = { "银行转证券", "证券转银行", "银行余额查询" };
	private static final String[] FUNCS = { "12080", "12082", "12084" };
	private int mType;
	private Spinner mSpinner;
	private TextView mInfo;
	private EditText mAmount, mPass;
	private ArrayList<BankAccountInfo> mBanks = new ArrayList<BankAccountInfo>();
	private ArrayList<String> mNames = new ArrayList<String>();
	private ArrayAdapter<String> mAdapter;

	@Override
	public void init() {
		mType = getIntent().getIntExtra("screenId", 0);
		// Gives screen ids 3060, 3061 and 3062 for the three jobs; mType also indexes TITLES and
		// FUNCS, so the extra must be 0, 1 or 2.
		screenId = 3060 + mType;
		setContentView(R.layout.transfer_layout);
		((CustomTitle) findViewById(R.id.mainmenu_upbar)).setTitle(TITLES[mType]);
		mInfo = (TextView) findViewById(R.id.transfer_info);
		mAmount = (EditText) findViewById(R.id.transfer_amount);
		mPass = (EditText) findViewById(R.id.transfer_pass);
		// The balance query sends no amount, so its field is hidden and confirm skips the amount
		// check.
		if (mType == 2) {
			mAmount.setVisibility(View.GONE);
		}
		mSpinner = (Spinner) findViewById(R.id.transfer_spinner);
		// The adapter shows mNames itself; httpCompleted refills that list and then calls
		// notifyDataSetChanged.
		mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, mNames);
		mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinner.setAdapter(mAdapter);
		mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				showAccount();
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		findViewById(R.id.transfer_confirm).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				confirm();
			}
		});
		sendQuiryBankInfo();
	}

	private void sendQuiryBankInfo() {
		DataHolder dh = TradeHelper.getDataHolder("12092");
		sendRequest(new Request(new TradePack[] { new TradePack(dh.getData()) }, 21000, screenId), 0);
	}

	private BankAccountInfo selected() {
		int i = mSpinner.getSelectedItemPosition();
		// Null when the spinner has no selection or the list has since shrunk below it.
		return i >= 0 && i < mBanks.size() ? mBanks.get(i) : null;
	}

	private boolean needPass(BankAccountInfo b) {
		// Picks the flag for the current job; only the exact text "1" asks for a password, so a
		// missing flag means none.
		return "1".equals(mType == 0 ? b.mBankToSecPass : mType == 1 ? b.mSecToBankPass : b.mQueryBankPass);
	}

	private void showAccount() {
		BankAccountInfo b = selected();
		if (b == null) {
			return;
		}
		mInfo.setText("资金余额：" + b.mBalance + "\n可用资金：" + b.mCanDoBalance + "\n可取资金：" + b.mCanGetBalance);
		mPass.setText("");
		// Clears any typed password on each change of account, and disables the field when that
		// account needs none.
		mPass.setEnabled(needPass(b));
		mPass.setHint(needPass(b) ? "银行密码" : "无需填写");
	}

	private void confirm() {
		final BankAccountInfo b = selected();
		final String amount = mAmount.getText().toString().trim();
		// Checks run in order: an account, an amount for transfers, then a password where the flag
		// asks for one; the first failure toasts and stops.
		if (b == null) {
			toast("没有银行账号");
		} else if (mType != 2 && amount.length() == 0) {
			toast("请您先输入转账金额");
		} else if (needPass(b) && mPass.getText().length() == 0) {
			toast("请输入银行密码");
		} else if (mType == 2) {
			send(b, amount);
		} else {
			new AlertDialog.Builder(this).setTitle(TITLES[mType])
					.setMessage("银行:\t" + b.mBankName + "\n币种:\t" + TradeHelper.getCurrencyName(b.mCurrency) + "\n金额:\t" + amount)
					.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							send(b, amount);
						}
					}).setNegativeButton(R.string.cancel, null).show();
		}
	}

	private void send(BankAccountInfo b, String amount) {
		// The amount is empty for the balance query; the password field is sent as it stands,
		// empty when not needed.
		DataHolder dh = TradeHelper.getDataHolder(FUNCS[mType]).setString("1017", b.mAccount)
				.setString("1186", b.mBankCode).setString("1028", b.mCurrency).setString("1192", amount)
				.setString("1031", mPass.getText().toString());
		sendRequest(new Request(new TradePack[] { new TradePack(dh.getData()) }, 21000, screenId), 1);
		// Clearing right after the request means a second attempt must enter the amount and
		// password again.
		mAmount.setText("");
		mPass.setText("");
	}

	@Override
	public void httpCompleted(Response resp) {
		TradePack[] packs = resp.getTradePack();
		int id = resp.getTradeRuestId();
		// Only replies to the list (0) and to the job (1) are handled.
		if (packs == null || (id != 0 && id != 1)) {
			return;
		}
		DataHolder dh = DataHolder.getFrom(packs[0].getData());
		if (!dh.isOK()) {
			promptTrade(dh.getMessage());
		} else if (id == 1) {
			// Shows 1208 from the first reply row and asks for the list again, so the balances
			// reflect the job.
			promptTrade(dh.getString(0, "1208"));
			sendQuiryBankInfo();
		} else {
			int pos = mSpinner.getSelectedItemPosition();
			mBanks.clear();
			mNames.clear();
			for (int i = 0; i < dh.getRowCount(); i++) {
				BankAccountInfo b = new BankAccountInfo();
				b.mAccount = dh.getString(i, BankAccountInfo.ACCOUNT);
				b.mBalance = dh.getString(i, BankAccountInfo.BALANCE);
				b.mBankCode = dh.getString(i, BankAccountInfo.BANK_CODE);
				b.mBankName = dh.getString(i, BankAccountInfo.BANK_NAME);
				b.mBankToSecPass = dh.getString(i, BankAccountInfo.BANK_TO_SEC_PASS);
				b.mCanDoBalance = dh.getString(i, BankAccountInfo.CAN_DO_BALANCE);
				b.mCanGetBalance = dh.getString(i, BankAccountInfo.CAN_GET_BALANCE);
				b.mCurrency = dh.getString(i, BankAccountInfo.CURRENCY);
				b.mQueryBankPass = dh.getString(i, BankAccountInfo.QUERY_BANK_PASS);
				b.mSecToBankPass = dh.getString(i, BankAccountInfo.SEC_TO_BANK_PASS);
				mBanks.add(b);
				mNames.add(b.mBankName + "(" + b.mAccount + ")" + TradeHelper.getCurrencyName(b.mCurrency));
			}
			mAdapter.notifyDataSetChanged();
			// Keeps the earlier choice while it still exists in the new list; e.g. position 2 is
			// restored for a list of three but not for a list of two.
			if (pos > 0 && pos < mBanks.size()) {
				mSpinner.setSelection(pos);
			}
			showAccount();
		}
	}

	@Override
	public void httpException(Exception e) {
		// Every failure, the list request included, gets this same prompt.
		promptTrade("网络中断，请查看转账查询，确认是否成功提交");
	}
}
