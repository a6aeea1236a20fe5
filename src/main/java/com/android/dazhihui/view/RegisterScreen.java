package com.android.dazhihui.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.Globe;
import com.android.dazhihui.WindowsManager;
import com.android.dazhihui.rms.RmsAdapter;
import com.android.dazhihui.widget.CustomTitle;
import com.debangzq.dzh.R;

import java.util.Vector;

/**
 * The title bar's user screens: "screenId" 502 (登录 button) signs in with a name and a password,
 * 504 (the name button) shows the stored user details.
 */
public class RegisterScreen extends WindowsManager {
	@Override
	public void init() {
		screenId = getIntent().getExtras().getInt("screenId");
		setContentView(R.layout.register_layout);
		if (screenId == 504) {
			((CustomTitle) findViewById(R.id.register_upbar)).setTitle("账户信息");
			findViewById(R.id.register_form).setVisibility(View.GONE);
			((TextView) findViewById(R.id.register_info)).setText("用户名：" + Globe.userName + "\n用户ID："
					+ Globe.userId + "\n手机号码：" + Globe.phoneNumber);
			return;
		}
		findViewById(R.id.register_ok).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String name = ((EditText) findViewById(R.id.register_name)).getText().toString().trim();
				String password = ((EditText) findViewById(R.id.register_password)).getText().toString();
				if (name.length() == 0 || password.length() == 0) {
					Toast.makeText(RegisterScreen.this, name.length() == 0 ? "请输入用户名" : "请输入密码",
							Toast.LENGTH_SHORT).show();
					return;
				}
				signIn(name, password);
				// Open pages load again as the signed-in user.
				for (WindowsManager wm : new Vector<WindowsManager>(Globe.ViewContainer)) {
					if (wm instanceof BrowserScreen) {
						((BrowserScreen) wm).refreshBrowserWithSUrl();
					}
				}
				Toast.makeText(RegisterScreen.this, "登录成功", Toast.LENGTH_SHORT).show();
				finish();
			}
		});
	}

	/**
	 * Stand-in for the sign-in service, which can't be had: it takes the name and the password,
	 * keeps them on this machine (USER_NAME, USER_PASSWORD, USER_ID: the name) and signs in.
	 */
	private void signIn(String name, String password) {
		Globe.userName = name;
		Globe.userPassWord = password;
		Globe.userId = name;
		RmsAdapter rms = new RmsAdapter(this);
		rms.put("USER_NAME", name);
		rms.put("USER_PASSWORD", password);
		rms.put("USER_ID", name);
		rms.close();
	}

	/** Shows the signed-in name in each title bar under v that has the login or the name button. */
	public static void showLoginName(View v) {
		if (v instanceof CustomTitle) {
			if (((CustomTitle) v).getType() < 2) {
				((CustomTitle) v).setLoginName(Globe.userName);
			}
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				showLoginName(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
