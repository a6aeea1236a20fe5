package com.android.dazhihui.view;

import android.widget.TextView;

import com.android.dazhihui.Globe;
import com.android.dazhihui.http.Request;
import com.android.dazhihui.http.Response;
import com.android.dazhihui.http.StructRequest;
import com.android.dazhihui.http.StructResponse;
import com.android.dazhihui.util.Functions;
import com.debangzq.dzh.R;

/**
 * 基金持仓 (2613); FundShare (2614, 份额) and FundStruct (2615, 结构) are this screen under their
 * ids. The quote server's text for the fund (2316: code and screenId) shows as FundTextScreen
 * shows its own, with the same menu.
 */
public class FundHold extends FundTextScreen {
	@Override
	public void init() {
		super.init();
		StructRequest output = new StructRequest(2316);
		output.writeString(Globe.stockCode);
		output.writeShort(screenId);
		sendRequest(new Request(output, screenId), true);
	}

	@Override
	public void httpCompleted(Response resp) {
		byte[] tmp = resp.getData(2316);
		String text = tmp == null ? "" : new StructResponse(tmp).readString();
		if (text.length() > 0) {
			((TextView) findViewById(R.id.fund_TextView)).setText(Functions.formatSpecString(text));
		}
	}
}
