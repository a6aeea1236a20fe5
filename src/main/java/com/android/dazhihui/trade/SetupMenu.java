/*
 * Shows a list of trade entries: the first five open their own screens, the next six open
 * ThreeEntrust with a kind index, and the last returns result 4097 and closes.
 */
package com.android.dazhihui.trade;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.dazhihui.WindowsManager;
import com.android.dazhihui.widget.CustomTitle;
import com.debangzq.dzh.R;

/**
 * 委托设置: the trade screens that the menu grid does not show, the six ThreeEntrust kinds and
 * 退出委托, which returns 4097 to TradeMenuNew.
 */
public class SetupMenu extends WindowsManager {
	private final String[] names = { "修改资金密码", "银证转账", "历史查询", "基金", "权证行权", "意向买入", "意向卖出",
			"定价买入", "定价卖出", "成交确认买入", "成交确认卖出", "退出委托" };
	private final Class<?>[] screens = { AccountPass2.class, TransferMenu.class, HistoryMenu.class, FundMenu.class,
			Warrant.class };

	@Override
	public void init() {
		screenId = 3121;
		setContentView(R.layout.trademenu_layout);
		((CustomTitle) findViewById(R.id.mainmenu_upbar)).setTitle("委托设置");
		ListView listView = (ListView) findViewById(R.id.TradeMenu_ListView);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions map by index: 0 to 4 into screens, 5 to 10 to ThreeEntrust kinds 0 to
				// 5 (e.g. position 7, 定价买入, gives kind 2), and 11, the last name, ends the menu.
				if (position < screens.length) {
					changeTo(screens[position]);
				} else if (position < names.length - 1) {
					Bundle bd = new Bundle();
					bd.putInt("screenId", position - screens.length);
					changeTo(ThreeEntrust.class, bd);
				} else {
					setResult(4097);
					finish();
				}
			}
		});
	}
}
