/*
 * Shows one bulletin dialog picked by the "screenId" extra (kept in type) and, when the user
 * answers, moves on and closes itself. init opens the dialog whose id equals type. onCreateDialog
 * chooses the buttons: ids 1 and 2 get upgrade and cancel; id 10 gets a single confirm, or skips
 * straight to confirm_back(0) when Globe.bulletinWords is null or empty; other ids get a confirm
 * that also handles cancel. confirm_back routes by type. Confirm on types 0, 10 and 5 opens the
 * start screen picked by Globe.firstView, and confirm on types 1 and 2 opens Globe.updateUrl.
 */
package com.android.dazhihui.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;

import com.android.dazhihui.Globe;
import com.android.dazhihui.WindowsManager;
import com.android.dazhihui.http.Response;
import com.android.dazhihui.rms.RmsAdapter;
import com.android.dazhihui.trade.InitVerifedBySmsPwd;
import com.android.dazhihui.trade.Storage;
import com.android.dazhihui.util.Functions;
import com.debangzq.dzh.R;

public class BulletScreen extends WindowsManager {
	int type;
	String title ;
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
		screenId = 101;
		setContentView(R.layout.bullet_layout);
		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		type = bundle.getInt("screenId");
		// Default title. Ids 1 and 2 replace it with the gonggao string.
		title = "\u793a\u4f8b\u8bc1\u5238\u516c\u544a";
		// The dialog is shown only on a fresh start, because a recreated activity gets its managed
		// dialog back from the framework.
		if(savedInstanceState == null) {
			this.showDialog(type);
		}
	}
	@Override
	protected void onSaveInstanceState(Bundle saveInstanceState) {
		super.onSaveInstanceState(saveInstanceState);
		
	}

	protected Dialog onCreateDialog(int id) {
		String confirm = null;
		String cancel = null;
		switch(id) {
			case 0:
			case 3:
			case 10: {
				confirm = getString(R.string.confirm);
				cancel = getString(R.string.quit);
				break;
			}
			case 1:
			case 2:{
				title = getString(R.string.gonggao);
				confirm = "升级";
				cancel = getString(R.string.cancel);
				break;
			}
			case 4: {
				break;
			}
		}
		// Ids 1 and 2 build a two-button dialog, id 10 builds a one-button dialog or none, and
		// every other id gets a single confirm.
		Dialog dialog = null;
		if(id == 1 || id == 2) {
			dialog = new AlertDialog.Builder(this)
			.setTitle(title)
			.setMessage(Globe.bulletinWords)
			.setPositiveButton(confirm, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialoginterface, int i) {
					if(type == 10){
						RmsAdapter rms = new RmsAdapter(BulletScreen.this);
						// Confirming a type 10 bulletin stores FIRST_WARN = 1 and closes the
						// store.
						rms.put("FIRST_WARN", 1);
						rms.close();
					}
					confirm_back(0);
				}
			})
			.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialoginterface, int i) {
					confirm_back(1);
				}
			})
			.setOnCancelListener(new DialogInterface.OnCancelListener(){
				@Override
				public void onCancel(DialogInterface dialog) {
					confirm_back(1);
					
				}
			}).create();
		} else if (id == 10){
			// With no bulletin text, id 10 moves on at once and returns no dialog.
			if(Globe.bulletinWords == null){
				confirm_back(0);
			}else if(Globe.bulletinWords.equals("")) {
				confirm_back(0);
			}else{
				dialog = new AlertDialog.Builder(this)
				.setTitle(title)
				.setMessage(Globe.bulletinWords)
				.setPositiveButton(confirm, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialoginterface, int i) {
						if(type == 10){
							RmsAdapter rms = new RmsAdapter(BulletScreen.this);
							rms.put("FIRST_WARN", 1);
							rms.close();
						}
						confirm_back(0);
					}
				}).create();
			}
		} else {
			confirm = getString(R.string.confirm);
			dialog = new AlertDialog.Builder(this)
			.setTitle(title)
			.setMessage(Globe.bulletinWords)
			.setPositiveButton(confirm, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialoginterface, int i) {
					confirm_back(0);
				}
			})
			.setOnCancelListener(new DialogInterface.OnCancelListener(){
				@Override
				public void onCancel(DialogInterface dialog) {
					// Here cancelling counts as confirming, unlike ids 1 and 2, where cancel
					// passes 1.
					confirm_back(0);
					
				}
			}).create();
		}
		return dialog;
	}

	// which: 0 为确认, 其他为取消
	public void confirm_back(int which) {
		if(which == 0) {
			if(type == 0 || type == 10 || type == 5) {
				// Globe.firstView picks the screen opened after the bulletin. A value not listed
				// opens nothing, but the screen still closes.
				if(Globe.firstView == 0) {
					// When no broker mobile account is stored, SMS password verification opens
					// before the main menu.
					if(Storage.MOBILE_ACCOUNT_QUANSHANG == null || Storage.MOBILE_ACCOUNT_QUANSHANG.length == 0) {
						changeTo(InitVerifedBySmsPwd.class);
					} else {
						changeTo(MainMenuScreen.class);
					}
				}else if(Globe.firstView == 8) {
					RmsAdapter rms = new RmsAdapter(this);
					// Loads the stored TABLE_F10 flag into Globe before opening the news URL
					// without a WebView.
					Globe.isTableF10 = rms.getInt("TABLE_F10");
					rms.close();
					String url = "http://news.example/wap/news/news/qs/index.html";
					Functions.goNextUrl(this, null, url, null);
				}else if(Globe.firstView == 2) {
					Bundle bd = new Bundle();
					bd.putInt("screenId", 4002);
					changeTo(CashRankingScreen.class, bd);
				}else if(Globe.firstView == 3) {
					Bundle bd = new Bundle();
					bd.putInt("screenId", 1110);
					changeTo(StockListScreen.class, bd);
				}else if(Globe.firstView == 4) {
					Bundle bd = new Bundle();
					bd.putInt("screenId", 1200);
					changeTo(StockListScreen.class, bd);
				}else if(Globe.firstView == 1) {
					changeTo(StockMineListScreen.class);
				}else if(Globe.firstView == 5) {
					Bundle bd = new Bundle();
					bd.putInt("screenId", 5001);
					changeTo(WorldMarketScreen.class, bd);
				}
				finish();
				// Removing this screen from Globe.ViewContainer keeps it out of the screen count
				// that BrowserScreen's back handling checks.
				Globe.ViewContainer.remove(this);
			} else if(type == 1 || type == 2) {//升级
				// The upgrade link opens in whatever app handles ACTION_VIEW for Globe.updateUrl.
				Uri uri = Uri.parse(Globe.updateUrl);  
				Intent intent = new Intent(Intent.ACTION_VIEW,uri);  
				startActivity(intent);
				finish();
				Globe.ViewContainer.remove(this);
			}  else if(type == 3 || type == 4) {
				finish();
				Globe.ViewContainer.remove(this);
			}
		} else {
			// Cancelling a type 1 bulletin still opens the main menu; cancelling type 2 only
			// closes the screen.
			if(type == 1){
				changeTo(MainMenuScreen.class);
			}
			finish();
			Globe.ViewContainer.remove(this);
		}
	}
	
	@Override
	public void onCreateOptionMenu(Menu menu) {
		
		
	}

	@Override
	public void onOptionMenuSelect(int id) {
		
		
	}

	@Override
	public void update() {
		
		
	}
}
