package com.android.dazhihui.view;

import android.view.Menu;

import com.android.dazhihui.WindowsManager;
import com.android.dazhihui.http.Response;

/** Screen not built yet: it opens empty. */
public class HKMarketScreen extends WindowsManager {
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
