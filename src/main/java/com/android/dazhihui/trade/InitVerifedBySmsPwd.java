package com.android.dazhihui.trade;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.dazhihui.Globe;
import com.android.dazhihui.WindowsManager;
import com.android.dazhihui.rms.RmsAdapter;
import com.android.dazhihui.view.MainMenuScreen;
import com.debangzq.dzh.R;

import java.util.Random;

/**
 * The start's mobile account check (no Storage.MOBILE_ACCOUNT_QUANSHANG yet): the user asks for
 * an SMS password for an 11-digit mobile number and enters it; the pair becomes the mobile
 * account (Storage id 40) and the main menu opens.
 */
public class InitVerifedBySmsPwd extends WindowsManager {
	/** The number and the password the SMS stand-in last sent. */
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
	 * Stand-in for the broker's SMS service, which can't be had: it makes a new six-digit password
	 * for the number and delivers the message as a notice on this screen.
	 */
	private void sendSms(String mobile) {
		sentTo = mobile;
		sentPassword = String.valueOf(100000 + new Random().nextInt(900000));
		Toast.makeText(this, "短信（" + mobile + "）：您的短信密码为" + sentPassword, Toast.LENGTH_LONG).show();
	}
}
