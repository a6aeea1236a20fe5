package com.android.dazhihui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.debangzq.dzh.R;

/**
 * A message page, chosen by the "type" extra: 103 server text ("title", "body"); 21–24 the SMS
 * alert setting's result; 120 the fund risk test's score ("evaluation_grade", "risk_type"), whose
 * confirm or cancel goes back to the caller as RESULT_OK with the boolean "confirm"; 121 the test
 * cancelled ("default_risk_type"); 122 the test saved ("submit_result").
 */
public class WarnActivity extends WindowsManager {
	public static final int ID_RISK_EVALUATION_RESULT = 120;
	public static final int ID_RISK_EVALUATION_CANCEL = 121;
	public static final int ID_RISK_EVALUATION_SUBMIT_OK = 122;
	private static WindowsManager application = null;

	public static void setInstance(WindowsManager wm) {
		application = wm;
	}

	@Override
	public void init() {
		setContentView(R.layout.warn_layout);
		Bundle bd = getIntent().getExtras();
		final int type = bd.getInt("type");
		String title = getString(R.string.warn);
		String body;
		switch (type) {
		case 103:
			title = bd.getString("title");
			body = bd.getString("body");
			break;
		case 21:
			body = "超赢短信预警设置成功。";
			break;
		case 22:
			body = "您还不是注册用户，请先注册并登录后再设置短信预警。";
			break;
		case 23:
			body = "您尚未绑定手机号码，请先绑定手机号码后再设置短信预警。";
			break;
		case 24:
			body = "短信预警设置失败，请重新选择。";
			break;
		case ID_RISK_EVALUATION_RESULT:
			title = "风险测评结果";
			body = "您的风险测评得分为：" + bd.getInt("evaluation_grade") + "\n基金风险承受能力类型为："
					+ bd.getString("risk_type") + "\n是否提交测评结果？";
			break;
		case ID_RISK_EVALUATION_CANCEL:
			body = "您已取消风险测评，您的基金风险承受能力类型默认为：" + bd.getString("default_risk_type");
			break;
		default:
			body = bd.getString("submit_result");
			break;
		}
		((TextView) findViewById(R.id.warn_title)).setText(title);
		((TextView) findViewById(R.id.warn_body)).setText(body);
		View cancel = findViewById(R.id.warn_cancel);
		cancel.setVisibility(type == ID_RISK_EVALUATION_RESULT ? View.VISIBLE : View.GONE);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				close(false);
			}
		});
		findViewById(R.id.warn_confirm).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (type == ID_RISK_EVALUATION_RESULT) {
					close(true);
				} else {
					finish();
				}
			}
		});
	}

	private void close(boolean confirm) {
		setResult(RESULT_OK, new Intent().putExtra("confirm", confirm));
		finish();
	}
}
