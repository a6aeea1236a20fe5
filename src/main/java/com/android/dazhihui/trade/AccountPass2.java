/*
 * Screen for changing the fund password of the logged-in trade account. init() shows the masked
 * account in a read-only field and wires a button that checks the three password fields before
 * sendAccountPass2() builds and sends the trade packet. httpCompleted() shows the server's reply
 * and closes the screen when the change succeeds.
 */
package com.android.dazhihui.trade;

import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.dazhihui.WindowsManager;
import com.android.dazhihui.http.Request;
import com.android.dazhihui.http.Response;
import com.android.dazhihui.trade.n.DataHolder;
import com.android.dazhihui.trade.n.TradeHelper;
import com.android.dazhihui.trade.n.TradePack;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.widget.CustomTitle;
import com.debangzq.dzh.R;

public class AccountPass2 extends WindowsManager{

	private EditText et1;
	private EditText et2;
	private EditText et3;
	private EditText et4;
	private CustomTitle mCustomTitle;
	int keyCode;
	
	@Override
	public void init() {
		setContentView(R.layout.accountpass_layout);
		mCustomTitle = (CustomTitle) findViewById(R.id.mainmenu_upbar);
		mCustomTitle.setTitle("修改资金密码");
		et1 = (EditText) findViewById(R.id.et1);
		et2 = (EditText) findViewById(R.id.et2);
		et3 = (EditText) findViewById(R.id.et3);
		et4 = (EditText) findViewById(R.id.et4);
		 // The first field only displays the account, masked, and cannot take focus.
		 et1.setText(TradeHelper.maskAccount(TradeLogin1.sAccountID));
		 et1.setFocusable(false);
		 Button btn = (Button) findViewById(R.id.btn);
		 btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Checks run in order and stop at the first problem: empty old password, empty new
				// password, empty confirmation, then new and confirmation differing; only when all
				// pass is the submitting toast shown and the request sent.
				if(et2.getText().toString().length() == 0){
					showToast(0);
				}else if(et3.getText().toString().length() == 0){
					showToast(1);
				}else if(et4.getText().toString().length() == 0){
					showToast(2);
				}else if(!(et3.getText().toString().equals(et4.getText().toString()))){
					showToast(4);
				}else{
					showToast(5);
					 sendAccountPass2();
				}
			}
		});
	}
	
	
	/**
	 * The id selects the message: 0 to 2 an empty field, 3 a wrong old password, 4 a mismatch, any
	 * other id the submitting notice.
	 */
	public void showToast(int id){
		if(id == 0){
			Toast to = Toast.makeText(this, "  没有填写“旧的密码”！", Toast.LENGTH_SHORT);
			to.setGravity(Gravity.CENTER, 0, 0);
			to.show();
		}else if(id == 1){
			Toast to = Toast.makeText(this, "  没有填写“新的密码”！", Toast.LENGTH_SHORT);
			to.setGravity(Gravity.CENTER, 0, 0);
			to.show();
		}else if(id == 2){
			Toast to = Toast.makeText(this, "  没有填写“确认密码”！", Toast.LENGTH_SHORT);
			to.setGravity(Gravity.CENTER, 0, 0);
			to.show();
		}else if(id == 3){
			Toast to = Toast.makeText(this, "  “旧的密码”填写错误！", Toast.LENGTH_SHORT);
			to.setGravity(Gravity.CENTER, 0, 0);
			to.show();
		}else if(id == 4){
			Toast to = Toast.makeText(this, "  “确认密码”与“新的密码”填写不一致！", Toast.LENGTH_SHORT);
			to.setGravity(Gravity.CENTER, 0, 0);
			to.show();
		}else{
			Toast to = Toast.makeText(this, "　　委托请求提交中，请稍候……", Toast.LENGTH_SHORT);
			to.setGravity(Gravity.CENTER, 0, 0);
			to.show();
		}
		
	}

	
	public void sendAccountPass2(){
		String  passnew = et3.getText().toString();
		String passold = et2.getText().toString();
		// The new password, the constant 1 and the old password go into fields 1033, 1349 and 1031
		// of a DataHolder built for 11108.
		DataHolder dh = TradeHelper.getDataHolder("11108").setString("1033",passnew ).setString("1349","1" ).setString("1031", passold);
		TradePack tradePacks[] = {new TradePack(dh.getData())};
		Request request = new Request(tradePacks, 21000,this.screenId);
		// httpCompleted acts only on responses whose trade request id is 2, the same number passed
		// here.
		sendRequest(request,2);
	}

	public void update() {

	}

	@Override
	public void httpCompleted(Response resp) {
		TradePack[] packs = resp.getTradePack();
		// Responses with trade request id -1369 are ignored before anything else is checked.
		if (resp.getTradeRuestId() == -1369) {
			return;
		}
	
		
		// No packs means no usable reply, which is shown as a connection failure.
		if (packs == null) {
			if(resp.getTradeRuestId() == 2){
				Toast to = Toast.makeText(this, "　　连接失败，请重试。", Toast.LENGTH_SHORT);
				to.setGravity(Gravity.CENTER, 0, 0);
				to.show();
			}
		} else {
			DataHolder dh = DataHolder.getFrom(packs[0].getData());
			if(resp.getTradeRuestId() == 2){
				// On success the text in field 1208 of the first row is shown and the screen
				// closes; otherwise the holder's message is shown and the screen stays open for
				// another try.
				if(dh.isOK()){
					 String msg = dh.getString(0, "1208");
					 Toast to = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
					 to.setGravity(Gravity.CENTER, 0, 0);
					 to.show();
					 finish();
				}else{
					Toast to = Toast.makeText(this, dh.getMessage(), Toast.LENGTH_SHORT);
					to.setGravity(Gravity.CENTER, 0, 0);
					to.show();
				}
			}
		}
	
	}

	@Override
	public void httpException(Exception ex) {

	}

	@Override
	public void onCreateOptionMenu(Menu option_menu) {

	}

	@Override
	public void onOptionMenuSelect(int idx) {

	}

	@Override
	public void clean() {

	}

	@Override
	public void destroy() {

	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Functions.Log("keyCode=" + keyCode);
		// The last key code is kept in a field before normal key handling goes on.
		this.keyCode = keyCode;
		return super.onKeyDown(keyCode, event);
	}
	
	
}
