/*
 * Builds the bank-securities transfer menu: a numbered list of nine entries whose taps open
 * transfer, query, capital merge and capital transfer screens. init calls goToList, which sets the
 * layout and title, prefixes each label with its number, and attaches an ArrayAdapter plus a
 * MenuItemClickListener. The listener maps the tapped position to a target screen, passing a
 * "screenId" in a Bundle for Transfer and the history table. The search key opens stock search and
 * then falls through to the default key handling.
 */
package com.android.dazhihui.trade;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.dazhihui.WindowsManager;
import com.android.dazhihui.http.Response;
import com.android.dazhihui.view.SearchStockScreen;
import com.android.dazhihui.widget.CustomTitle;
import com.debangzq.dzh.R;

public class TransferMenu extends WindowsManager {
    public static final int ACTION_GET = 0;
    public static final int ACTION_DO = 1;
    /**
     * Static, so one value is shared by every instance in the process and outlives this screen; it
     * starts as ACTION_DO.
     */
    public static Integer sGetOrDoWithCapital = Integer.valueOf(ACTION_DO);
    public static boolean sIsNeedPass = false;
    private CustomTitle mCustomTitle;
    /**
     * The click switch indexes this array by position 0 to 8, so reordering labels without
     * reordering the switch cases sends taps to the wrong screen.
     */
    private String[] listName = {"银行转证券", "证券转银行", "转账查询", "银行余额查询", "资金账号明细", "资金归集", "资金调拨  ", "当日调拨流水", "历史调拨流水"};

    /**
     * Holds one bank account's values as strings; each numeric string constant shares its name
     * with one of the m-prefixed fields.
     */
    public static class BankAccountInfo {
        static final String ACCOUNT = "1017";
        static final String BALANCE = "1077";
        static final String BANK_CODE = "1186";
        static final String BANK_NAME = "1187";
        static final String BANK_TO_SEC_PASS = "1303";
        static final String CAN_DO_BALANCE = "1078";
        static final String CAN_GET_BALANCE = "1079";
        static final String CURRENCY = "1028";
        static final String LEVEL = "1413";
        static final String MASTER = "1415";
        static final String QUERY_BANK_PASS = "1340";
        static final String SEC_TO_BANK_PASS = "1339";
        String mAccount;
        String mBalance;
        String mBankCode;
        String mBankName;
        String mBankToSecPass;
        String mCanDoBalance;
        String mCanGetBalance;
        String mCurrency;
        String mLevel;
        String mMaster;
        String mQueryBankPass;
        String mSecToBankPass;

        /**
         * Only the exact string "1" counts as master; a null mMaster throws NullPointerException
         * here.
         */
        public boolean isMaster() {
            return this.mMaster.equals("1");
        }

        /**
         * Joins labelled fields with tabs, except "Level:", which is appended with no separator
         * before it.
         */
        public String toString() {
            return "银行名称：" + this.mBankName + "\t银行代码：" + this.mBankCode + "\t可用资金：" + this.mCanDoBalance + "\t可取资金：" + this.mCanGetBalance + "\t银行转证券需要密码：" + this.mBankToSecPass + "\t证券转银行需要密码：" + this.mSecToBankPass + "\t查询银行需要密码：" + this.mQueryBankPass + "\t资金账号：" + this.mAccount + "\t资金余额：" + this.mBalance + "\t币种：" + this.mCurrency + "Level:" + this.mLevel;
        }
    }

    class MenuItemClickListener implements AdapterView.OnItemClickListener {
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            Bundle bd;
            // Positions 0, 1 and 3 all open Transfer and differ only in screenId: for example,
            // tapping "4.银行余额查询" is position 3 and sends screenId 2.
            switch (position) {
                case 0:
                    bd = new Bundle();
                    bd.putInt("screenId", 0);
                    TransferMenu.this.changeTo(Transfer.class, bd);
                    return;
                case 1:
                    bd = new Bundle();
                    bd.putInt("screenId", 1);
                    TransferMenu.this.changeTo(Transfer.class, bd);
                    return;
                case 2:
                    TransferMenu.this.changeTo(TransferTable.class);
                    return;
                case 3:
                    bd = new Bundle();
                    bd.putInt("screenId", 2);
                    TransferMenu.this.changeTo(Transfer.class, bd);
                    return;
                case 4:
                    TransferMenu.this.changeTo(CapitalMergeTable.class);
                    return;
                case 5:
                    TransferMenu.this.changeTo(CapitalMerge.class);
                    return;
                case 6:
                    TransferMenu.this.changeTo(CapitalTransfer.class);
                    return;
                case 7:
                    TransferMenu.this.changeTo(CapitalTransferTable.class);
                    return;
                case 8:
                    // Unlike the other cases, this one builds the Intent itself and calls
                    // startActivity, with screenId 3123 as an extra.
                    Intent intent = new Intent();
                    bd = new Bundle();
                    bd.putInt("screenId", 3123);
                    intent.putExtras(bd);
                    intent.setClass(TransferMenu.this, CapitalTransferTableH.class);
                    TransferMenu.this.startActivity(intent);
                    return;
                default:
                    return;
            }
        }
    }

    public void init() {
        goToList();
    }

    /**
     * Empty: no code in this screen sends a request, so there is no response or exception to
     * handle.
     */
    public void httpCompleted(Response rsp) {
    }

    public void goToList() {
        // Set before the layout is built so the inherited screenId identifies this menu.
        this.screenId = 3053;
        setContentView(R.layout.transfermenu_layout);
        this.mCustomTitle = (CustomTitle) findViewById(R.id.mainmenu_upbar);
        this.mCustomTitle.setTitle("银证转账");
        ListView listView = (ListView) findViewById(R.id.TransferMenu_ListView);
        // Rewrites listName in place, so "银行转证券" becomes "1.银行转证券"; every further call on the same
        // instance adds another prefix.
        for (int i = 0; i < this.listName.length; i++) {
            this.listName[i] = new StringBuilder(String.valueOf(i + 1)).append(".").append(this.listName[i]).toString();
        }
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, this.listName));
        listView.setOnItemClickListener(new MenuItemClickListener());
        super.setTitle("银证转账");
    }

    public void clean() {
    }

    public void destroy() {
    }

    public void onCreateOptionMenu(Menu menu) {
    }

    public void onOptionMenuSelect(int id) {
    }

    public void httpException(Exception e) {
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // search key opens the stock search screen
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            changeTo(SearchStockScreen.class);
        }
        // The result always comes from the superclass, even after a search-key redirect.
        return super.onKeyDown(keyCode, event);
    }

    public void update() {
    }
}
