/*
 * Shows a web page inside an app screen. init reads the "nexturl" extra, sizes the WebView to
 * Globe.rec_browserview (set by RectangleInit), loads the page and attaches clients that keep
 * infourl on the latest link, route links through Functions.goNextUrl and drive a thin
 * ProgressCtrl strip. Register-page URLs hide the title, task bar and bottom button and let the
 * WebView fill its parent; onConfigurationChanged recomputes the rectangle and makes the same
 * layout choice again. Back walks web history before leaving, and the menu key opens a popup grid
 * whose items switch to market screens.
 */
package com.android.dazhihui.view;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.dazhihui.GameConst;
import com.android.dazhihui.Globe;
import com.android.dazhihui.Rectangle;
import com.android.dazhihui.WindowsManager;
import com.android.dazhihui.adapter.GridViewAdapter;
import com.android.dazhihui.ctrl.ProgressCtrl;
import com.android.dazhihui.http.Response;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.widget.BottomButton;
import com.android.dazhihui.widget.CustomTitle;
import com.android.dazhihui.widget.TaskBar;
import com.android.dazhihui.wml.Tools;
import com.debangzq.dzh.R;

/**
 * 浏览器调用
 */
public class BrowserScreen extends WindowsManager {
	private FrameLayout mFrameLayout = null;
	private WebView myWebView = null;
	private ProgressCtrl progressCtrl = null;
	/**
	 * Holds the start URL, then each link the page asks to open. refreshBrowserWithSUrl and the
	 * register-page checks read it.
	 */
	private String infourl="";
	/**
	 * Built once in init and reused by every openPopupwin call.
	 */
	private GridViewAdapter adapter = null;
	@Override
	public void BitmapInit() {
		
	}

	@Override
	public void RectangleInit() {
		
		// The task bar height is computed only while it is still zero, e.g. a button height of 33
		// at scale 2.0 gives 66 + 4 = 70.
		if (Globe.mTaskHeight == 0) {
			Globe.mTaskHeight = (int) (Globe.rec_btn2.getHeight()* Globe.scale_icon) + 4;
		}
		// The web area starts below the title and takes what is left of the screen, e.g. height
		// 800, title 50, bottom button 60, task bar 70 gives y = 50 and height 800 - 60 - 70 - 50
		// = 620.
		Globe.rec_browserview = new Rectangle(0,Globe.Title_H,Globe.fullScreenWidth,
				Globe.fullScreenHeight - Globe.BottomButton_H- Globe.mTaskHeight - Globe.Title_H);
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
	public void init() {
		setContentView(R.layout.browser_layout);
		screenId = 6000;
		adapter = new GridViewAdapter(this, 2, GameConst.popupWin_Market_Ids, GameConst.popupWin_Market_Names);
		
		// Reads the extras without a null check, so the launching Intent is expected to carry
		// "nexturl".
		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		infourl = bundle.getString("nexturl");
		setFatherLayout(findViewById(R.id.browserview_relativelayout));
		CustomTitle upbar = (CustomTitle) findViewById(R.id.browser_upbar);
		mFrameLayout = (FrameLayout) findViewById(R.id.browser_progress);
		
		progressCtrl = new ProgressCtrl(this);
		mFrameLayout.addView(progressCtrl);
		myWebView = (WebView) findViewById(R.id.browser_webview);
		
		// Globe.rec_browserview must already have been set by RectangleInit, because its height
		// and top become the WebView's height and top margin.
		int h = Globe.rec_browserview.getHeight();
		int y = Globe.rec_browserview.getY();
		RelativeLayout.LayoutParams m_LayoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, 
				h);
		m_LayoutParams.setMargins(0, y, 0, 0);
		myWebView.setLayoutParams(m_LayoutParams);

		myWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		myWebView.loadUrl(infourl);
		// Colour 0 is fully transparent ARGB, so the layout behind shows through.
		myWebView.setBackgroundColor(0);

		// Javascript enabled on webview
		myWebView.getSettings().setJavaScriptEnabled(true);
		myWebView.getSettings().setBuiltInZoomControls(true);
		myWebView.getSettings().setSupportZoom(true);
		myWebView.setWebViewClient(new WebViewClient() {
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Records every requested link, including tel: links that end up ignored.
				infourl = url;
				// Only one exact tel: URI opens the dialer with the number filled in. Other tel:
				// links are dropped, because returning true stops the WebView from loading them.
				if(url.startsWith("tel:")) {
					// 只允许拨打客服电话
					if(url.equals("tel:01234567890")) {
						Uri telUri = Uri.parse(url);
						Intent returnIt = new Intent(Intent.ACTION_DIAL,telUri);
						startActivity(returnIt);
					}
				} else {
					// The base of the page's original URL is passed along with the link to
					// goNextUrl.
					String base = view.getOriginalUrl();
					base = Tools.GetURLBase(base);
					Functions.goNextUrl(BrowserScreen.this, myWebView, url, base);
				}
				// Returning true means the WebView never loads the link itself, so each navigation
				// goes through the branches above.
				return true;
			}

			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				Functions.Log("start ");
				// The same strip that init started is restarted for each page and stopped when the
				// page finishes.
				progressCtrl.start();

			}

			public void onPageFinished(WebView view, String url) {
				Functions.Log("end ");
				progressCtrl.end();
			}
		});
		myWebView.setWebChromeClient(new WebChromeClient() {

			public void onProgressChanged(WebView view, int progress) {
				Functions.Log("progress= " + progress);
				progressCtrl.setProgress(progress);
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				// Page alerts appear as a toast. The alert is confirmed so the page's script goes
				// on, and returning true marks it as handled.
				Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
				result.confirm();
				return true;
			}

		});

		BottomButton button = (BottomButton) findViewById(R.id.browser_button);
		TaskBar mTaskBar = (TaskBar) findViewById(R.id.browser_btnbar);
		mTaskBar.setLeftId(-1);
		mTaskBar.setRightId(5);
		Globe.counter = 0;
		// On the register page the title, task bar and bottom button are hidden and the WebView
		// fills its parent.
		if(infourl.startsWith("http://portal.example/market/register")) {
			mTaskBar.setVisibility(View.GONE);
			upbar.setVisibility(View.GONE);
			button.setVisibility(View.GONE);
			ViewGroup.LayoutParams wvParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT);
			myWebView.setLayoutParams(wvParams);
			// The title is hidden, so the 6-pixel progress strip moves up by Title_H to the top of
			// the screen.
			progressCtrl.setRect(new Rectangle(Globe.rec_browserview.x,Globe.rec_browserview.y - Globe.Title_H,Globe.rec_browserview.width,6));
		} else {
			progressCtrl.setRect(new Rectangle(Globe.rec_browserview.x,Globe.rec_browserview.y,Globe.rec_browserview.width,6));
		}
		// Starts the strip before the first onPageStarted arrives.
		progressCtrl.start();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		
		super.onConfigurationChanged(newConfig);
		// Maps Configuration's portrait (1) and landscape (2) to 0 and 1.
		orientation = newConfig.orientation - 1;
		
		Functions.Log("orientation = " + orientation);

		// RectangleInit must run before the reads below so that rec_browserview matches the new
		// screen size.
		this.windowInit();
		BitmapInit();
		RectangleInit();
		closePopupwin();
		
		
		int h = Globe.rec_browserview.getHeight();
		int y = Globe.rec_browserview.getY();
		RelativeLayout.LayoutParams m_LayoutParams;
		// infourl follows navigation, so this choice depends on the page opened last, not the one
		// the screen started with.
		if(infourl.startsWith("http://portal.example/market/register")) {
			m_LayoutParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, 
					ViewGroup.LayoutParams.FILL_PARENT);
			m_LayoutParams.setMargins(0, 0, 0, 0);
		} else {
			m_LayoutParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, 
					h);
			m_LayoutParams.setMargins(0, y, 0, 0);
		}
		myWebView.setLayoutParams(m_LayoutParams);
	}
	public void refreshBrowser(){
		myWebView.reload();
	}
	/***
	* 用登录用户的url重新加载当前页面
	*/
	public void refreshBrowserWithSUrl(){
		String url;
		if(infourl!=null){
			// Reloads the current link after Functions.getLoginUserUrl has turned it into the
			// logged-in user's form.
			url = Functions.getLoginUserUrl(infourl);
			myWebView.loadUrl(url);
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			//处理web
			if(myWebView.canGoBack()){
				myWebView.goBack();
				return true;
			}
			// When this is the only screen in Globe.ViewContainer, dialog 0 is shown instead of
			// closing it.
			if(Globe.ViewContainer.size() <= 1){
				showDialog(0);
			}else{
				finish();
	        }
		}else if (keyCode == KeyEvent.KEYCODE_MENU) {
			openPopupwin();
		}else if(keyCode == KeyEvent.KEYCODE_SEARCH) {
			changeTo(SearchStockScreen.class);
		}
		// The goBack branch is the only one that returns true.
		return false;
	}
	
	@Override
	public void LongPressControl(MotionEvent event) {
		
		
	}
	
	@Override
	public void onCreateOptionMenu(Menu menu) {
		
		
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onOptionMenuSelect(int id) {
		
		
	}

	@Override
	public void openPopupwin() {
		
		int width = Globe.fullScreenWidth;
		int row = 2;
		// Two rows of 79 pixels make a 158-pixel tall popup across the full screen width.
		int height = row * 79;
		layoutPopupwin(width,height,adapter);
		super.openPopupwin();
	}

	@Override
	public void popWinItemSelected(int id) {
		
		switch(id) {
		case 0:
			// Each item drops the other screens except id 1000 before switching, and passes the
			// target screen id in a Bundle where one is needed.
			removeScreenWithoutId(1000);
			Bundle bd = new Bundle();
			bd.putInt("screenId", 1110);
			changeTo(StockListScreen.class, bd);
			break;
		case 1:
			removeScreenWithoutId(1000);
			bd = new Bundle();
			bd.putInt("screenId", 4052);
			changeTo(FiveMinuteListScreen.class, bd);
			break;
		case 2:
			removeScreenWithoutId(1000);
			bd = new Bundle();
			bd.putInt("screenId", 4100);
			changeTo(FutruesScreen.class, bd);
			break;
		case 3:
			removeScreenWithoutId(1000);
			bd = new Bundle();
			bd.putInt("screenId", 2601);
			bd.putBoolean("isStock", true);
			changeTo(FundListScreen.class, bd);
			break;
		case 4:
			// Item 4 does nothing unless Functions.LimitCheck(1, this) passes.
			if(!Functions.LimitCheck(1,this)) {
				return;
			}
			removeScreenWithoutId(1000);
			bd = new Bundle();
			bd.putInt("screenId", 5002);
			changeTo(WorldMarketScreen.class, bd);
			break;
		case 5:
			removeScreenWithoutId(1000);
			changeTo(HKMarketScreen.class);
			break;
		case 6:
			removeScreenWithoutId(1000);
			bd = new Bundle();
			bd.putInt("screenId", 4007);
			changeTo(BondScreen.class, bd);
			break;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Consumes every touch event that reaches the activity itself.
		return true;
	}

	@Override
	public void update() {
		// Skips until init has created the progress strip. postInvalidate queues a redraw, so it
		// may be called off the UI thread.
		if(progressCtrl != null) {
			progressCtrl.postInvalidate();
		}
	}

}
