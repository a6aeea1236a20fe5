package com.android.dazhihui;

import android.view.Menu;

import com.android.dazhihui.http.Response;

/** Screen not built yet: it opens empty. */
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
	}

	@Override
	public void update() {
	}

	@Override
	public void clean() {
	}

	@Override
	public void destroy() {
	}

	@Override
	public void httpCompleted(Response resp) {
	}

	@Override
	public void httpException(Exception e) {
	}

	@Override
	public void onCreateOptionMenu(Menu menu) {
	}

	@Override
	public void onOptionMenuSelect(int id) {
	}
}
