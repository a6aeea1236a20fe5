package com.android.dazhihui.trade;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.dazhihui.WindowsManager;
import com.android.dazhihui.widget.CustomTitle;
import com.debangzq.dzh.R;

/**
 * The mobile account and its password, which the trade handshake uses (TradeLogin1 opens this
 * screen while none is stored). It stores them (Storage 40) and goes back to the login.
 */
public class MobileLogin extends WindowsManager {
	private EditText mobile;
	private EditText password;

	@Override
	public void init() {
		setContentView(R.layout.mobile_login);
		((CustomTitle) findViewById(R.id.mainmenu_upbar)).setTitle("手机号登录");
		mobile = (EditText) findViewById(R.id.mobile_account);
		password = (EditText) findViewById(R.id.mobile_password);
		findViewById(R.id.btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String m = mobile.getText().toString().trim();
				String p = password.getText().toString();
				if (m.length() == 0 || p.length() == 0) {
					Toast.makeText(MobileLogin.this, "　　手机号和密码都必须填写。", Toast.LENGTH_SHORT).show();
					return;
				}
				Storage store = new Storage(MobileLogin.this);
				Storage.MOBILE_ACCOUNT_QUANSHANG = new String[] { m, p };
				store.save(40);
				store.close();
				changeTo(TradeLogin1.class);
				finish();
			}
		});
	}
}
