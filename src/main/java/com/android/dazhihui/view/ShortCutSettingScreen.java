/*
 * Shows the shortcut names as a multi-choice list, with each position held in Globe.ShortCutChoice
 * checked. Confirm accepts only exactly four checked rows. It collects their positions in list
 * order and keeps them both in memory as ints and in storage as bytes, which InitScreen copies
 * back at start.
 */
package com.android.dazhihui.view;

import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.android.dazhihui.Globe;
import com.android.dazhihui.WindowsManager;
import com.android.dazhihui.rms.RmsAdapter;
import com.android.dazhihui.widget.CustomTitle;
import com.debangzq.dzh.R;

/**
 * 快捷设置 (the main menu popup): the grid entries, those in Globe.ShortCutChoice checked. Confirm
 * takes exactly four (MainMenuScreen reads four) into Globe.ShortCutChoice and saves them under
 * SHORTCUT_CHOICE.
 */
public class ShortCutSettingScreen extends WindowsManager {
	private ListView list;

	@Override
	public void init() {
		setContentView(R.layout.setting_list_layout);
		((CustomTitle) findViewById(R.id.setting_upbar)).setTitle("快捷设置");
		list = (ListView) findViewById(R.id.setting_list);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice,
				getResources().getStringArray(R.array.shortcut_names)));
		list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		for (int i = 0; i < Globe.ShortCutChoice.length; i++) {
			// Each held value is used as a list position, so it must lie within the shortcut_names
			// array.
			list.setItemChecked(Globe.ShortCutChoice[i], true);
		}
		findViewById(R.id.setting_ok).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Requiring exactly four here means the loop below fills choice and saved
				// completely and n never passes 3.
				if (list.getCheckedItemCount() != 4) {
					Toast.makeText(ShortCutSettingScreen.this, "请选择4项快捷方式", Toast.LENGTH_SHORT).show();
					return;
				}
				SparseBooleanArray checked = list.getCheckedItemPositions();
				int[] choice = new int[4];
				byte[] saved = new byte[4];
				// Scanning positions upward stores the picks in list order, not the order they
				// were tapped: checking 5, 1, 7 and 2 gives {1, 2, 5, 7}.
				for (int i = 0, n = 0; i < list.getCount(); i++) {
					if (checked.get(i)) {
						choice[n] = i;
						saved[n++] = (byte) i;
					}
				}
				Globe.ShortCutChoice = choice;
				RmsAdapter rms = new RmsAdapter(ShortCutSettingScreen.this);
				// Stored as one byte per shortcut, under the key InitScreen reads.
				rms.put("SHORTCUT_CHOICE", saved);
				rms.close();
				finish();
			}
		});
	}
}
