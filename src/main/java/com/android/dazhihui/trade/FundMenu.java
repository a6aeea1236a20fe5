package com.android.dazhihui.trade;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.WindowsManager;
import com.android.dazhihui.widget.CustomTitle;
import com.debangzq.dzh.R;

/**
 * 基金: the client's risk type, level and score (as the login and the risk tests left them) above
 * the fund screens.
 */
public class FundMenu extends WindowsManager {
	public static String sRiskType = null;
	public static String sRiskLevel = null;
	public static String sRiskScore = null;
	private static final Class<?>[] SCREENS = { FundEntrustTable.class, FundHoldingTable.class,
			FundRiskEvaluation.class, FundRiskEvaluation2.class };
	private TextView mRisk;

	@Override
	public void init() {
		screenId = 3058;
		setContentView(R.layout.transfermenu_layout);
		((CustomTitle) findViewById(R.id.mainmenu_upbar)).setTitle("基金");
		ListView list = (ListView) findViewById(R.id.TransferMenu_ListView);
		mRisk = new TextView(this);
		list.addHeaderView(mRisk, null, false);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				new String[] { "1.委托查询", "2.份额明细", "3.风险测评", "4.风险测评二" }));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				changeTo(SCREENS[position - 1]);
			}
		});
	}

	/** Shown again each time the menu comes back, so a finished risk test shows at once. */
	@Override
	public void showNotify() {
		mRisk.setText("风险类型：" + show(sRiskType) + "\n风险等级：" + show(sRiskLevel) + "\n测评得分：" + show(sRiskScore));
	}

	private static String show(String s) {
		return s == null || s.length() == 0 ? "-" : s;
	}
}
