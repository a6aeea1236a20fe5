package com.android.dazhihui.trade;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.dazhihui.Globe;
import com.android.dazhihui.WindowsManager;
import com.android.dazhihui.http.Request;
import com.android.dazhihui.http.Response;
import com.android.dazhihui.rms.RmsAdapter;
import com.android.dazhihui.trade.n.DataHolder;
import com.android.dazhihui.trade.n.TradePack;
import com.android.dazhihui.view.MainMenuScreen;
import com.debangzq.dzh.R;

/**
 * The start's mobile account check (no Storage.MOBILE_ACCOUNT_QUANSHANG yet): the user asks for
 * an SMS password for an 11-digit mobile number and enters it; the pair becomes the mobile
 * account (Storage id 40) and the main menu opens.
 */
public class InitVerifedBySmsPwd extends WindowsManager {
	/** The number and the password that the broker last sent by SMS. */
	private String sentTo;
	private String sentPassword;

	@Override
	public void init() {
		setContentView(R.layout.sms_verify_layout);
		findViewById(R.id.sms_send).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String mobile = mobile();
				if (mobile != null) {
					sendSms(mobile);
				}
			}
		});
		findViewById(R.id.sms_ok).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String mobile = mobile();
				String password = ((EditText) findViewById(R.id.sms_password)).getText().toString().trim();
				if (mobile == null) {
					return;
				}
				if (password.length() == 0) {
					Toast.makeText(InitVerifedBySmsPwd.this, "请输入短信密码", Toast.LENGTH_SHORT).show();
				} else if (!mobile.equals(sentTo) || !password.equals(sentPassword)) {
					Toast.makeText(InitVerifedBySmsPwd.this, "短信密码错误", Toast.LENGTH_SHORT).show();
				} else {
					Storage store = new Storage(InitVerifedBySmsPwd.this);
					Storage.MOBILE_ACCOUNT_QUANSHANG = new String[] { mobile, password };
					store.save(40);
					store.close();
					Globe.phoneNumber = mobile;
					RmsAdapter rms = new RmsAdapter(InitVerifedBySmsPwd.this);
					rms.put("PHONE_NUMBER", mobile);
					rms.close();
					changeTo(MainMenuScreen.class);
					finish();
				}
			}
		});
	}

	/** The entered number, or null (and a hint) when it is not an 11-digit mobile number. */
	private String mobile() {
		String mobile = ((EditText) findViewById(R.id.sms_mobile)).getText().toString().trim();
		if (mobile.matches("1\\d{10}")) {
			return mobile;
		}
		Toast.makeText(this, "请输入11位手机号码", Toast.LENGTH_SHORT).show();
		return null;
	}

	/**
	 * Asks the broker over the trade connection (13008) for a new SMS password for the number; the
	 * broker issues and keeps it. Its SMS can't be had here, so the message shows as a notice on
	 * this screen.
	 */
	private void sendSms(String mobile) {
		sentTo = mobile;
		sentPassword = null;
		DataHolder dh = new DataHolder("13008").setString("2002", mobile);
		// Plain, like the handshake: no trade session needs to be open.
		TradePack[] packs = { new TradePack(0, dh.getData()) };
		sendRequest(new Request(packs, 21000, screenId), 5);
	}

	@Override
	public void httpCompleted(Response resp) {
		TradePack[] packs = resp.getTradePack();
		if (packs == null) {
			Toast.makeText(this, "连接失败，请重试!", Toast.LENGTH_SHORT).show();
			return;
		}
		DataHolder dh = DataHolder.getFrom(packs[0].getData());
		if (!dh.isOK()) {
			Toast.makeText(this, dh.getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}
		sentPassword = dh.getString(0, "2007");
		Toast.makeText(this, "短信（" + sentTo + "）：您的短信密码为" + sentPassword, Toast.LENGTH_LONG).show();
	}
}
