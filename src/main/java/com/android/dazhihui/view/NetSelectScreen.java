/*
 * Fills a single-choice list from the net_kinds resource array and checks the position passed in
 * under "gprs". The confirm button stores the checked list index, not its text, and then closes
 * the screen.
 */
package com.android.dazhihui.view;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.dazhihui.WindowsManager;
import com.android.dazhihui.rms.RmsAdapter;
import com.android.dazhihui.widget.CustomTitle;
import com.debangzq.dzh.R;

/**
 * 网络选择 (settings row 1): the connection kinds, the current one ("gprs") checked; confirm saves
 * the checked one under GPRS_CHOICE.
 */
public class NetSelectScreen extends WindowsManager {
	private ListView list;

	@Override
	public void init() {
		setContentView(R.layout.setting_list_layout);
		((CustomTitle) findViewById(R.id.setting_upbar)).setTitle("网络选择");
		list = (ListView) findViewById(R.id.setting_list);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice,
				getResources().getStringArray(R.array.net_kinds)));
		list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// The opening intent must carry extras, since getExtras() is not checked for null. A
		// missing "gprs" key reads as 0, which checks the first kind.
		list.setItemChecked(getIntent().getExtras().getInt("gprs"), true);
		findViewById(R.id.setting_ok).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				RmsAdapter rms = new RmsAdapter(NetSelectScreen.this);
				// The stored value is an index into net_kinds, so its meaning follows that array's
				// order.
				rms.put("GPRS_CHOICE", list.getCheckedItemPosition());
				rms.close();
				finish();
			}
		});
	}
}
