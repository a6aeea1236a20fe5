/*
 * Shows the detail text of a table row and, when the intent carries a contract number under 1042,
 * lets the user cancel that order. The button asks for confirmation, then sendCancel sends one
 * 11114 trade pack with request id 2. httpCompleted ignores replies with any other id and reports
 * a lost reply, success with the number, or the server's message.
 */
package com.android.dazhihui.trade;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.dazhihui.WindowsManager;
import com.android.dazhihui.http.Request;
import com.android.dazhihui.http.Response;
import com.android.dazhihui.trade.n.DataHolder;
import com.android.dazhihui.trade.n.TradeHelper;
import com.android.dazhihui.trade.n.TradePack;
import com.android.dazhihui.widget.CustomTitle;
import com.debangzq.dzh.R;

/**
 * The detail "str" of a table row. An order from CancelTable (its contract number under "1042")
 * can be cancelled here (11114).
 */
public class Cancel extends WindowsManager {
	private String no;

	@Override
	public void init() {
		screenId = 3053;
		setContentView(R.layout.cancel_layout);
		Bundle bd = getIntent().getExtras();
		// Without 1042 the screen only shows details: the title says so and the button below is
		// hidden.
		no = bd.getString("1042");
		((CustomTitle) findViewById(R.id.mainmenu_upbar)).setTitle(no == null ? "详细信息" : "委托撤单");
		((TextView) findViewById(R.id.cancel_tv)).setText(bd.getString("str"));
		Button btn = (Button) findViewById(R.id.cancel_btn);
		btn.setVisibility(no == null ? View.GONE : View.VISIBLE);
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new AlertDialog.Builder(Cancel.this).setTitle("您确认撤单吗？")
						.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								sendCancel();
							}
						}).setNegativeButton(R.string.cancel, null).show();
			}
		});
	}

	private void sendCancel() {
		DataHolder dh = TradeHelper.getDataHolder("11114").setString("1042", no);
		sendRequest(new Request(new TradePack[] { new TradePack(dh.getData()) }, 21000, screenId), 2);
	}

	@Override
	public void httpCompleted(Response resp) {
		if (resp.getTradeRuestId() != 2) {
			return;
		}
		TradePack[] packs = resp.getTradePack();
		// No packs means the outcome is unknown, so the user is told to check today's orders.
		if (packs == null) {
			promptTrade("　　网络连接异常，请查询今日委托，检查本次撤单是否提交成功。");
			return;
		}
		// Only the first pack is read.
		DataHolder dh = DataHolder.getFrom(packs[0].getData());
		if (dh.isOK()) {
			promptTrade("　　撤单请求提交成功。合同号为：" + no, true);
		} else {
			promptTrade(dh.getMessage());
		}
	}
}
