/*
 * init splits each R.array.hosts entry once into hosts, and the list rows are built from it in the
 * same order. The confirm listener reads the checked position back into that same array, so a
 * row's index is always its host's index.
 */
package com.android.dazhihui;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.dazhihui.rms.RmsAdapter;
import com.android.dazhihui.widget.CustomTitle;
import com.debangzq.dzh.R;

/**
 * 主站选择 (settings row 2): the quote hosts of R.array.hosts ("名称,地址,端口"), the one in use
 * checked. Confirm makes the checked host Globe.serHangIP2/serHangPort, saves it (HOST_IP,
 * HOST_PORT) and connects the quote connection to it again.
 */
public class SelectHostActivity extends WindowsManager {
	private ListView list;
	private String[][] hosts;

	@Override
	public void init() {
		setContentView(R.layout.setting_list_layout);
		((CustomTitle) findViewById(R.id.setting_upbar)).setTitle("主站选择");
		String[] items = getResources().getStringArray(R.array.hosts);
		hosts = new String[items.length][];
		String[] names = new String[items.length];
		list = (ListView) findViewById(R.id.setting_list);
		list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		for (int i = 0; i < items.length; i++) {
			// Each entry needs at least three comma-separated fields with a numeric third one, or
			// the reads and parseInt calls here and below throw.
			hosts[i] = items[i].split(",");
			names[i] = hosts[i][0] + "  " + hosts[i][1] + ":" + hosts[i][2];
		}
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, names));
		for (int i = 0; i < items.length; i++) {
			// Checks each row whose host and port match the ones in use; single-choice mode leaves
			// only the last match checked, and no match leaves none checked.
			if (hosts[i][1].equals(Globe.serHangIP2) && Integer.parseInt(hosts[i][2]) == Globe.serHangPort) {
				list.setItemChecked(i, true);
			}
		}
		findViewById(R.id.setting_ok).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int i = list.getCheckedItemPosition();
				if (i != ListView.INVALID_POSITION) {
					Globe.serHangIP2 = hosts[i][1];
					Globe.serHangPort = Integer.parseInt(hosts[i][2]);
					RmsAdapter rms = new RmsAdapter(SelectHostActivity.this);
					rms.put("HOST_IP", Globe.serHangIP2);
					rms.put("HOST_PORT", Globe.serHangPort);
					rms.close();
					reconnectQuote();
				}
				// The screen closes whether or not a row was checked; with none checked, nothing
				// is saved or reconnected.
				finish();
			}
		});
	}
}
