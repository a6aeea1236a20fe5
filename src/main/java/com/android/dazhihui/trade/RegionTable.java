package com.android.dazhihui.trade;

import java.util.Vector;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.dazhihui.Globe;
import com.android.dazhihui.WindowsManager;
import com.android.dazhihui.widget.CustomTitle;
import com.debangzq.dzh.R;

/**
 * 添加帐号: adds a login account to Storage.ENTRUST_ACCOUNTS as TradeLogin1 reads it (broker, branch,
 * account, type id, branch name, type name; an empty type id is found from the type name), then
 * opens the login again.
 */
public class RegionTable extends WindowsManager {
	private final String[] types = { "资金帐户", "客户号", "上海A股", "上海B股", "深圳A股", "深圳B股", "A股特别转让", "B股特别转让" };
	private EditText depart;
	private EditText account;
	private Spinner type;

	@Override
	public void init() {
		setContentView(R.layout.region_table);
		((CustomTitle) findViewById(R.id.mainmenu_upbar)).setTitle("添加帐号");
		depart = (EditText) findViewById(R.id.region_depart);
		account = (EditText) findViewById(R.id.region_account);
		type = (Spinner) findViewById(R.id.region_type);
		type.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, types));
		findViewById(R.id.btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				add(depart.getText().toString().trim(), account.getText().toString().trim());
			}
		});
	}

	private void add(String dep, String acc) {
		if (dep.length() == 0 || acc.length() == 0) {
			Toast.makeText(this, "　　营业部和帐号都必须填写。", Toast.LENGTH_SHORT).show();
			return;
		}
		Storage store = new Storage(this);
		for (String[] row : Storage.ENTRUST_ACCOUNTS) {
			if (row[0].equals("示例公司") && row[2].equals(acc)) {
				Toast.makeText(this, "　　该帐号已经添加。", Toast.LENGTH_SHORT).show();
				return;
			}
		}
		String[][] rows = new String[Storage.ENTRUST_ACCOUNTS.length + 1][];
		System.arraycopy(Storage.ENTRUST_ACCOUNTS, 0, rows, 0, rows.length - 1);
		rows[rows.length - 1] = new String[] { "示例公司", dep, acc, "", dep, types[type.getSelectedItemPosition()] };
		Storage.ENTRUST_ACCOUNTS = rows;
		Storage.ENTRUST_NAME = "示例公司";
		store.save(39);
		store.close();
		// The login under this screen shows the accounts it read at start: open it again.
		for (WindowsManager wm : new Vector<WindowsManager>(Globe.ViewContainer)) {
			if (wm instanceof TradeLogin1) {
				wm.finish();
			}
		}
		changeTo(TradeLogin1.class);
		finish();
	}
}
