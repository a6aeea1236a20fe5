/*
 * Lists each stored login account as branch name, account and type name; a tap saves the account
 * list without that row, reopens the login screen and closes this one.
 */
package com.android.dazhihui.trade;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.dazhihui.WindowsManager;
import com.android.dazhihui.widget.CustomTitle;
import com.debangzq.dzh.R;

/**
 * 删除帐号: lists the login accounts (Storage.ENTRUST_ACCOUNTS); a tap removes that one and opens
 * the login again.
 */
public class RemoveAccount extends WindowsManager {
	@Override
	public void init() {
		setContentView(R.layout.trademenu_layout);
		((CustomTitle) findViewById(R.id.mainmenu_upbar)).setTitle("删除帐号");
		// Building a Storage reloads the saved records into its statics, so the list below shows
		// what is stored and not an older copy.
		new Storage(this).close();
		String[] names = new String[Storage.ENTRUST_ACCOUNTS.length];
		for (int i = 0; i < names.length; i++) {
			String[] row = Storage.ENTRUST_ACCOUNTS[i];
			names[i] = row[4] + "  " + row[2] + "  " + row[5];
		}
		ListView list = (ListView) findViewById(R.id.TradeMenu_ListView);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Storage store = new Storage(RemoveAccount.this);
				String[][] rows = new String[Storage.ENTRUST_ACCOUNTS.length - 1][];
				System.arraycopy(Storage.ENTRUST_ACCOUNTS, 0, rows, 0, position);
				// Copies the rows after the tapped one down by one place; e.g. with 4 rows and
				// position 1, row 0 and then rows 2 and 3 fill the 3 new slots.
				System.arraycopy(Storage.ENTRUST_ACCOUNTS, position + 1, rows, position, rows.length - position);
				Storage.ENTRUST_ACCOUNTS = rows;
				store.save(39);
				store.close();
				changeTo(TradeLogin1.class);
				finish();
			}
		});
	}
}
