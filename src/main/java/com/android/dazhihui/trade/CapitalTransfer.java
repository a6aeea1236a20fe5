/*
 * Runs a screen that moves money between the user's bank accounts of one currency. On start it
 * builds the spinners over shared lists and sends a bank-account query. Each query reply rebuilds
 * the per-currency account lists, copies the accounts of the selected currency into the lists
 * behind both account spinners, and shows the transferable balance of the chosen source account.
 * Confirm checks the amount against that balance, shows a summary dialog, then sends the transfer
 * with both accounts, the currency code, the amount and the password. Replies are told apart by
 * request id, 9 for the query and 1 for the transfer, while mCurrAction keeps the pending request
 * for timeout messages and the back key.
 */
package com.android.dazhihui.trade;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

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
import java.util.HashSet;

/** 资金调拨 */
public class CapitalTransfer extends WindowsManager {

    /**
     * mCurrAction records the request in flight. The exception message and back-key handling use
     * it, and it returns to ACTION_NONE on any response or exception. A pending transfer keeps it
     * through a bank query and its response, until the transfer's own response.
     */
    private static final int ACTION_NONE = -1;
    private static final int ACTION_QUIRYBANK = 12092; // 12092 查询银行帐号信息
    private static final int ACTION_TRANSFERCAP = 12094; // 12094 资金归集

    private Spinner mSpinnerAccountIn, mSpinnerAccountOut, mSpinnerMoneyType;
    /**
     * The adapters are built over the list fields themselves, so every list change is made in
     * place and followed by notifyDataSetChanged; assigning a new list to a field would leave its
     * spinner showing the old one. Both account adapters share mOperateSprinnerStrs, so one index
     * space serves mOutIndex and mInIndex.
     */
    private ArrayAdapter<String> accountInAdapter, accountOutAdapter, moneyTypeAdapter;
    private EditText mCanOperate, mAmountOut;
    private Button mBtnConfirm, mBtnBack;
    /**
     * mOperateAccounts and mOperateSprinnerStrs run in parallel: display string i names account i,
     * and both hold only the accounts of the currency in use.
     */
    private ArrayList<BankAccountInfo> mOperateAccounts;
    private ArrayList<String> mOperateSprinnerStrs;
    private ArrayList<BankAccountInfo> mBankActList;
    /**
     * Currency codes seen in the last query reply, without duplicates. mHoldCurrencyList and
     * mHoldCurrenStrList are built from it as parallel lists of code and display name, in the
     * order of the currency spinner.
     */
    private HashSet<String> mHoldCurrencySet;
    private ArrayList<String> mHoldCurrencyList;
    private ArrayList<String> mHoldCurrenStrList;

    /**
     * The accounts of each query reply split by currency code 0, 1 and 2, each with its display
     * strings in the same order. Accounts with any other code appear only in mBankActList.
     */
    private ArrayList<BankAccountInfo> mCNAccounts;
    private ArrayList<String> mCNSprinnerStrs;
    private ArrayList<BankAccountInfo> mUSAccounts;
    private ArrayList<String> mUSSprinnerStrs;
    private ArrayList<BankAccountInfo> mHKAccounts;
    private ArrayList<String> mHKSprinnerStrs;

    private EditText mEdPass;
    private TextView mTvPass;
    private int mCurrAction = ACTION_NONE;

    /**
     * Positions in the operate lists picked by the out and in spinners. They are not reset when
     * those lists are refilled, so each use checks them against the list size first.
     */
    private int mOutIndex; // 转出帐号
    private int mInIndex;   // 转入帐号
    /**
     * mCurrCurrencyIndex is a code string such as "1", not a list position. It stays null until
     * the currency spinner reports a selection, and the query reply then treats it as RMB.
     */
    private String mCurrCurrencyIndex, mCurrCurrencyStr; // 0.人民币,1.美元，2.港元

    protected DataHolder holder;
    private CustomTitle mCustomTitle;

    String[] headerDetails = TradeLogin1.Headers12093;
    String[] fieldDetails = TradeLogin1.fields12093;

    @Override
    public void init() {
        screenId = 3125;
        setContentView(R.layout.capital_transfer);
        mCustomTitle = (CustomTitle) findViewById(R.id.mainmenu_upbar);
        mCustomTitle.setTitle("资金调拨");
        mSpinnerAccountIn = (Spinner) findViewById(R.id.spinner_account_in);
        mSpinnerAccountOut = (Spinner) findViewById(R.id.spinner_account_out);
        mSpinnerMoneyType = (Spinner) findViewById(R.id.spinner_money_type);

        mCanOperate = (EditText) findViewById(R.id.et_valid_amount);
        mAmountOut = (EditText) findViewById(R.id.et_out_amount);

        mBtnConfirm = (Button) findViewById(R.id.btn_confirm);
        mBtnBack = (Button) findViewById(R.id.btn_back);

        CustomClickListener ccl = new CustomClickListener();
        mBtnConfirm.setOnClickListener(ccl);
        mBtnBack.setOnClickListener(ccl);

        mTvPass = (TextView) findViewById(R.id.tv_pass);
        mEdPass = (EditText) findViewById(R.id.et_pass);
        mTvPass.setVisibility(View.VISIBLE);
        mEdPass.setVisibility(View.VISIBLE);

        // Without a required password the field cannot take focus, so the user cannot type into
        // it.
        if(!TransferMenu.sIsNeedPass) {
            mEdPass.setFocusable(false);
            mEdPass.setHint("无需填写");
        }
        // setup must run before the query, so that the lists and adapters exist when the reply
        // arrives and fills them.
        setup();
        sendQuiryBankInfo();
    }

    /**
     * Sent under request id 9. The guard leaves ACTION_TRANSFERCAP in place, so a query made while
     * a transfer waits does not hide that transfer from onKeyDown and httpException.
     */
    private void sendQuiryBankInfo() {
        if (mCurrAction != ACTION_TRANSFERCAP) mCurrAction = ACTION_QUIRYBANK;
        DataHolder dh = TradeHelper.getDataHolder(Integer.toString(ACTION_QUIRYBANK));
        TradePack[] packs = {new TradePack(dh.getData())};
        Request request = new Request(packs, 21000, screenId);
        sendRequest(request, 9);
    }

    /**
     * Validates the amount before the confirmation dialog. Example: an available balance of "100"
     * and an amount of "100.5" parse to 100.0 and 100.5, so the last check shows the shortage
     * toast; an amount of "100", equal to the balance, passes.
     */
    private void btnConfirm() {
        String canoperate = mCanOperate.getText().toString();
        String outnum = mAmountOut.getText().toString();
        if (outnum == null || outnum.length() == 0) {
            Toast to = Toast.makeText(this, "请您先输入转出金额", Toast.LENGTH_SHORT);
            to.setGravity(Gravity.CENTER, 0, 0);
            to.show();
            return;
        }
        if (canoperate == null || canoperate.length() == 0) {
            Toast to = Toast.makeText(this, "可转金额不足", Toast.LENGTH_SHORT);
            to.setGravity(Gravity.CENTER, 0, 0);
            to.show();
            return;
        }
        // Both fields were checked non-empty first, because Double.valueOf("") throws. An amount
        // that is still no plain number, such as ".", is refused like an empty one; one that is
        // parses again in sendTransferCap.
        Double outnumValue, canOperateVlue;
        try {
            outnumValue = new java.math.BigDecimal(outnum).doubleValue();
            canOperateVlue = Double.valueOf(canoperate);
        } catch (NumberFormatException e) {
            Toast to = Toast.makeText(this, "请您先输入转出金额", Toast.LENGTH_SHORT);
            to.setGravity(Gravity.CENTER, 0, 0);
            to.show();
            return;
        }
        if (outnumValue > canOperateVlue) {
            Toast to = Toast.makeText(this, "可转金额不足", Toast.LENGTH_SHORT);
            to.setGravity(Gravity.CENTER, 0, 0);
            to.show();
        } else isConfirm();
    }

    /**
     * Sends only from the positive button; dismissing the dialog changes nothing. Nothing happens
     * either if an index lies beyond the display list.
     */
    private void isConfirm() {
        int size = mOperateSprinnerStrs.size();
        if (mOutIndex < size && mInIndex < size) {
            // The currency spinner position indexes the parallel name list; sendTransferCap reads
            // the code from mHoldCurrencyList at the same position.
            mCurrCurrencyStr = mHoldCurrenStrList.get(mSpinnerMoneyType.getSelectedItemPosition());
            String msg = "币种:\t" + mCurrCurrencyStr + "\n转出账号:\t" +
                    mOperateSprinnerStrs.get(mOutIndex) + "\n转入账号:\t" +
                    mOperateSprinnerStrs.get(mInIndex) + "\n转出金额:\t" +
                    mAmountOut.getText().toString();
            new AlertDialog.Builder(this).setTitle("资金归集").setMessage(msg).setPositiveButton("确定",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            sendTransferCap();
                        }
                    }).show();

        }
    }

    /**
     * Builds the 12094 request from the same indexes, checked again here against mOperateAccounts,
     * which a query reply may have refilled while the dialog was open.
     */
    private void sendTransferCap() {
        int size = mOperateAccounts.size();
        if (mOutIndex < size && mInIndex < size) {
            mCurrCurrencyIndex = mHoldCurrencyList.get(mSpinnerMoneyType.getSelectedItemPosition());
            String outaccount = mOperateAccounts.get(mOutIndex).mAccount;
            String inaccount = mOperateAccounts.get(mInIndex).mAccount;

            // Set before sending, so a back press or a timeout during the wait is handled as a
            // transfer.
            mCurrAction = ACTION_TRANSFERCAP;
            // Field 1192 gets the amount in plain notation, so an entry of "1e2" is sent as "100".
            // The amount is read again from the text field, which clearQuantity empties only after
            // the request is sent.
            DataHolder dh = TradeHelper.getDataHolder(Integer.toString(mCurrAction)).setString(
                    "1405", outaccount).setString("1406", inaccount).setString("1028",
                    mCurrCurrencyIndex).setString("1192",
                    new java.math.BigDecimal(mAmountOut.getText().toString()).toPlainString()).setString("1031",
                    mEdPass.getText().toString());

            TradePack[] packs = {new TradePack(dh.getData())};
            Request request = new Request(packs, 21000, screenId);
            sendRequest(request, 1);

            // Amount and password are cleared once the request is sent, so another confirm needs
            // both typed again.
            clearQuantity();
        }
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
    public void httpCompleted(Response resp) {
        // A transfer reply (id 1) always clears the pending action; a query reply clears it only
        // when no transfer is pending. Example: a transfer is sent, then the out spinner triggers
        // a query; that query's reply leaves ACTION_TRANSFERCAP until the id 1 reply arrives.
        if (resp.getTradeRuestId() == 1 || mCurrAction != ACTION_TRANSFERCAP) mCurrAction = ACTION_NONE;
        TradePack[] packs = resp.getTradePack();
        // Responses are dispatched by request id, not by mCurrAction, which may already be reset
        // above.
        if (resp.getTradeRuestId() == 9) {
            // Only the first pack is read, and each of its rows is one bank account.
            TradePack pack = packs[0];
            DataHolder dh = DataHolder.getFrom(pack.getData());
            if (dh.isOK()) {
                // Everything from the previous reply is dropped first, so repeated queries do not
                // duplicate accounts.
                clearAllData();
                int count = dh.getRowCount();
                for(int i = 0; i < count; i++) {
                    BankAccountInfo bankact = new BankAccountInfo();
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

                    if(bankact.mCurrency.equals("0")) { // 0.人民币
                        mCNAccounts.add(bankact);
                        mCNSprinnerStrs.add(bankact.mBankName + "(" + bankact.mAccount + ")");

                        mHoldCurrencySet.add(bankact.mCurrency);
                    }
                    else if(bankact.mCurrency.equals("1")) { // 1.美元
                        mUSAccounts.add(bankact);
                        mUSSprinnerStrs.add(bankact.mBankName + "(" + bankact.mAccount + ")");

                        mHoldCurrencySet.add(bankact.mCurrency);
                    }
                    else if(bankact.mCurrency.equals("2")) { // 2.港元
                        mHKAccounts.add(bankact);
                        mHKSprinnerStrs.add(bankact.mBankName + "(" + bankact.mAccount + ")");

                        mHoldCurrencySet.add(bankact.mCurrency);
                    }
                }

                // HashSet order is not defined, so RMB is put at index 0 explicitly while the
                // other codes follow in iteration order. Example: rows with codes 1, 0, 1 give the
                // set {0, 1}, and either iteration order yields the lists [0, 1] and their names.
                for(String index : mHoldCurrencySet) {
                    if(index.equals("0")) { // 保证人民币一直在前
                        mHoldCurrencyList.add(0, "0");
                        mHoldCurrenStrList.add(0, TradeHelper.getCurrencyName("0"));
                    }
                    else {
                        mHoldCurrencyList.add(index);
                        mHoldCurrenStrList.add(TradeHelper.getCurrencyName(index));
                    }
                }
                // The operate lists hold the accounts of the selected currency, the RMB ones
                // while none is selected yet.
                if ("1".equals(mCurrCurrencyIndex)) {
                    holdUSA();
                } else if ("2".equals(mCurrCurrencyIndex)) {
                    holdHK();
                } else {
                    holdCN();
                }
                // The adapters share these lists, so they are told of the change before the
                // balance of the account at mOutIndex is shown.
                notifyChangeCurrency();
                obationCanBalance();
            } else promptTrade(dh.getMessage());
        } else if (resp.getTradeRuestId() == 1) {
            TradePack pack = packs[0];
            DataHolder dh = DataHolder.getFrom(pack.getData());
            if (dh.isOK()) {
                // On success, field 1208 of the first row is the text shown.
                promptTrade(dh.getString(0, "1208"), true);
            } else promptTrade(dh.getMessage());
        }
    }

    /**
     * All three adapters are notified because the account spinners share the operate list and the
     * currency spinner shares mHoldCurrenStrList.
     */
    private void notifyChangeCurrency() {
        accountInAdapter.notifyDataSetChanged();
        accountOutAdapter.notifyDataSetChanged();
        moneyTypeAdapter.notifyDataSetChanged();
    }

    /**
     * removeAll with the list itself empties it in place, keeping the object the adapters hold.
     */
    private void clearOperate() {
        mOperateAccounts.removeAll(mOperateAccounts);
        mOperateSprinnerStrs.removeAll(mOperateSprinnerStrs);
    }

    /**
     * Empties every list in place, so the adapters keep valid references until they are notified.
     */
    private void clearAllData() {
        mBankActList.removeAll(mBankActList);

        mCNAccounts.removeAll(mCNAccounts);
        mCNSprinnerStrs.removeAll(mCNSprinnerStrs);
        mUSAccounts.removeAll(mUSAccounts);
        mUSSprinnerStrs.removeAll(mUSSprinnerStrs);
        mHKAccounts.removeAll(mHKAccounts);
        mHKSprinnerStrs.removeAll(mHKSprinnerStrs);

        mHoldCurrencySet.removeAll(mHoldCurrencySet);
        mHoldCurrencyList.removeAll(mHoldCurrencyList);
        mHoldCurrenStrList.removeAll(mHoldCurrenStrList);

        mOperateAccounts.removeAll(mOperateAccounts);
        mOperateSprinnerStrs.removeAll(mOperateSprinnerStrs);
    }

    /**
     * Copies the RMB accounts into the operate lists; holdUSA and holdHK do the same for codes 1
     * and 2.
     */
    private void holdCN() {
        clearOperate();
        mOperateAccounts.addAll(mCNAccounts);
        mOperateSprinnerStrs.addAll(mCNSprinnerStrs);
    }

    private void holdUSA() {
        clearOperate();
        mOperateAccounts.addAll(mUSAccounts);
        mOperateSprinnerStrs.addAll(mUSSprinnerStrs);
    }

    private void holdHK() {
        clearOperate();
        mOperateAccounts.addAll(mHKAccounts);
        mOperateSprinnerStrs.addAll(mHKSprinnerStrs);
    }

    /**
     * Clears the typed amount and password after each send and each currency change.
     */
    private void clearQuantity() {
        mAmountOut.setText("");
        mEdPass.setText("");
    }

    /**
     * Shows the source account's withdrawable or usable balance, depending on
     * TransferMenu.sGetOrDoWithCapital; btnConfirm compares the amount with this field. Any other
     * mode value, or an index past the list, leaves the field as it was.
     */
    private void obationCanBalance() {
        int size = mOperateAccounts.size();
        if (mOutIndex < size) {

            BankAccountInfo bankact = mOperateAccounts.get(mOutIndex);
            if (TransferMenu.sGetOrDoWithCapital == TransferMenu.ACTION_GET) {
                mCanOperate.setText(bankact.mCanGetBalance);
            } else if (TransferMenu.sGetOrDoWithCapital == TransferMenu.ACTION_DO) {
                mCanOperate.setText(bankact.mCanDoBalance);
            }
        }
    }

    private BankAccountInfo getOutBankAccount() {
        int size = mBankActList.size();
        if (mOutIndex >= size) return null;
        return mBankActList.get(mOutIndex);
    }

    /**
     * The lists are created before the adapters, since each adapter is built over one of them and
     * keeps using that same object.
     */
    private void setup() {
        mOperateAccounts = new ArrayList<BankAccountInfo>();
        mOperateSprinnerStrs = new ArrayList<String>();

        mBankActList = new ArrayList<TransferMenu.BankAccountInfo>();
        mHoldCurrencySet = new HashSet<String>();
        mHoldCurrencyList = new ArrayList<String>();
        mHoldCurrenStrList  = new ArrayList<String>();

        mCNAccounts = new ArrayList<TransferMenu.BankAccountInfo>();
        mCNSprinnerStrs = new ArrayList<String>();
        mUSAccounts = new ArrayList<TransferMenu.BankAccountInfo>();
        mUSSprinnerStrs = new ArrayList<String>();
        mHKAccounts = new ArrayList<TransferMenu.BankAccountInfo>();
        mHKSprinnerStrs = new ArrayList<String>();

        moneyTypeAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, mHoldCurrenStrList);
        moneyTypeAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinnerMoneyType.setPrompt("币种类别");
        mSpinnerMoneyType.setAdapter(moneyTypeAdapter);
        // Maps the picked name back to its code and refills the operate lists. A name matching
        // none of the three codes leaves the account lists as they were, though the balance is
        // still refreshed and the inputs cleared.
        mSpinnerMoneyType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                int size = mHoldCurrenStrList.size();
                if (i < size) {
                    // 改变币种后处理
                    mCurrCurrencyIndex = mHoldCurrencyList.get(i);
                    String currcy = mHoldCurrenStrList.get(i);
                    if (currcy.equals(TradeHelper.getCurrencyName("0"))) {
                        holdCN();
                        notifyChangeCurrency();
                    } else if (currcy.equals(TradeHelper.getCurrencyName("1"))) {
                        holdUSA();
                        notifyChangeCurrency();
                    } else if (currcy.equals(TradeHelper.getCurrencyName("2"))) {
                        holdHK();
                        notifyChangeCurrency();
                    }
                    obationCanBalance();
                    clearQuantity();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        accountOutAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item,
                mOperateSprinnerStrs);
        accountOutAdapter.setDropDownViewResource(android.R.layout
                .simple_spinner_dropdown_item);
        mSpinnerAccountOut.setPrompt("转出账户");
        mSpinnerAccountOut.setAdapter(accountOutAdapter);
        // Each source pick sends a new query, whose reply rebuilds the lists; until it arrives
        // obationCanBalance shows the value from the current list.
        mSpinnerAccountOut.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                mOutIndex = i;
                sendQuiryBankInfo();
                obationCanBalance();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        accountInAdapter = new ArrayAdapter<String>(this, android.R.
                layout.simple_spinner_item, mOperateSprinnerStrs);
        accountInAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinnerAccountIn.setAdapter(accountInAdapter);
        mSpinnerAccountIn.setPrompt("转入账户");
        // Only records the position; the destination account has no balance to show.
        mSpinnerAccountIn.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                mInIndex = i;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    @Override
    public void httpException(Exception e) {
        switch (mCurrAction) {
            case ACTION_QUIRYBANK:
                prmptExecption("网络中断，请设置网络连接");
                break;
            case ACTION_TRANSFERCAP:
                prmptExecption("请求超时，请查看转账查询，确认是否成功提交 ");
                break;
        }
        mCurrAction = ACTION_NONE;
    }

    /**
     * runOnUiThread runs the prompt at once when called on the UI thread, and otherwise posts it
     * there.
     */
    private void prmptExecption(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                promptTrade(msg);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        final String alertMsg = "委托请求已发送，请查看转账查询，确认是否成功提交";
        boolean flag = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mCurrAction == ACTION_TRANSFERCAP) {
                promptTrade(alertMsg, true);
                flag = false;
            } else {
                flag = super.onKeyDown(keyCode, event);
            }
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    /**
     * One listener serves both buttons, which it tells apart by comparing the clicked view with
     * the fields.
     */
    class CustomClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (v == mBtnConfirm) {
                btnConfirm();
            } else if (v == mBtnBack) {
                // 返回
                finish();
            }
        }
    }
}
