package com.android.dazhihui.trade;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.GameConst;
import com.android.dazhihui.Globe;
import com.android.dazhihui.WindowsManager;
import com.android.dazhihui.adapter.GridViewAdapter;
import com.android.dazhihui.http.Request;
import com.android.dazhihui.http.Response;
import com.android.dazhihui.trade.n.AES;
import com.android.dazhihui.trade.n.DataBuffer;
import com.android.dazhihui.trade.n.DataHolder;
import com.android.dazhihui.trade.n.MD5;
import com.android.dazhihui.trade.n.TradeHelper;
import com.android.dazhihui.trade.n.TradePack;
import com.android.dazhihui.util.BaseFuction;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.view.BondScreen;
import com.android.dazhihui.view.FiveMinuteListScreen;
import com.android.dazhihui.view.FundListScreen;
import com.android.dazhihui.view.FutruesScreen;
import com.android.dazhihui.view.HKMarketScreen;
import com.android.dazhihui.view.SearchStockScreen;
import com.android.dazhihui.view.StockListScreen;
import com.android.dazhihui.view.WorldMarketScreen;
import com.android.dazhihui.widget.BottomButton;
import com.android.dazhihui.widget.CustomTitle;
import com.android.dazhihui.widget.TaskBar;
import com.debangzq.dzh.R;

public class TradeLogin1 extends WindowsManager {
	private static WindowsManager application;
	
	private Storage store;
	private TaskBar mTaskBar;
	private CustomTitle mCustomTitle;
	private BottomButton button;
	
	private String[][] TYPES = { { "0", "资金帐户" }, { "1", "客户号" }, {"3","上海A股"},{"5","上海B股"} ,{"2","深圳A股"},{"4","深圳B股"},{"9","A股特别转让"},{"10","B股特别转让"}};

	private EditText accountlogin_type;		//帐号类型
	private EditText accountlogin_password;	//登录密码
    private Spinner accountlogin_sp1;		//登录帐号
    private EditText accountlogin_depart;	//营业部
    private EditText entrust_name;			//券商名称
    
    private Button btn;//登录  
    
    ScrollView scrollView;
    private Button button_del;//删除
    private Button button_add;//添加
    private EditText accountlogin_yanzhengma;//验证码
    private boolean boolTradeLogin1=false;
    private boolean boolsendlogin=false;
    private boolean booltradedict=false;
    private String qmobile="";
    private String qpass ="";
    private boolean catchException=false;
    private GridViewAdapter adapter = null;
    private boolean sendException = false;
    private int spinnerId;
    private String depart;
    
	private String type = null;
	private String account = null;
	
	/**帐号类型名称或编号转为编号，找不到时返回“无”**/
    public String checkaccountype_id(String type)
    {
		String type_id = "无";
		for (int i = 0; i < TYPES.length; i++) {
			if (TYPES[i][0].equals(type)||TYPES[i][1].equals(type)) {
				type_id = TYPES[i][0];
				break;
			}
		}
		return type_id;
    }

	public static void setInstance(WindowsManager wm) {
		application = wm;
	}
	public void framemaincreate()
	{
		setContentView(R.layout.framemain_layout);
		mCustomTitle = (CustomTitle) findViewById(R.id.mainmenu_upbar);
		mCustomTitle.setTitle("委托登录");
		mTaskBar = (TaskBar) findViewById(R.id.mainmenu_btnbar);
		mTaskBar.setLeftId(-1);
		mTaskBar.setRightId(-1);
		button = (BottomButton) findViewById(R.id.mainmenu_button);
	}
	
	/**该券商是否已经保存**/
	public boolean checquanshang(String quanshang)
	{
		boolean isquan = false;
		for (int i = 0; i <Storage.ENTRUST_ACCOUNTS.length; i++)
		{
			if(Storage.ENTRUST_ACCOUNTS[i][0].equals(quanshang))
			{
				isquan = true;
				break;
			}
		}
		return isquan;
	}

	/**列出当前券商的登录帐号*/
	public void guolvquanshang()
	{
		int count = 0;
		for (int i = 0; i < Storage.ENTRUST_ACCOUNTS.length; i++) {
			if (Storage.ENTRUST_NAME.equals(Storage.ENTRUST_ACCOUNTS[i][0]))
				count++;
		}
		String[] account_ex = new String[count];
		int first = -1; // 该券商的第一个帐号
		if (count > 0) {
			int k = 0;
			for (int i = 0; i < Storage.ENTRUST_ACCOUNTS.length; i++) {
				if (Storage.ENTRUST_NAME.equals(Storage.ENTRUST_ACCOUNTS[i][0])) {
					if (k == 0) first = i;
					account_ex[k] = Storage.ENTRUST_ACCOUNTS[i][2];
					k++;
				}
			}
		}

		accountlogin_depart.setText(first < 0 ? "" : Storage.ENTRUST_ACCOUNTS[first][1]);
		ArrayAdapter<String> accountInAdapter1 = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, account_ex);
		accountInAdapter1
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		accountlogin_sp1.setAdapter(accountInAdapter1);

	}

	@Override
	public void init() {
		store=new Storage(this);
		store.close();
		screenId = 30021;
        if(Storage.MOBILE_ACCOUNT_QUANSHANG==null||Storage.MOBILE_ACCOUNT_QUANSHANG.length==0||(Storage.MOBILE_ACCOUNT_QUANSHANG[0]).equals("")||(Storage.MOBILE_ACCOUNT_QUANSHANG[1]).equals(""))
        {
        	changeTo(MobileLogin.class);
        	finish();
        }
        else
        {
			Intent intent = getIntent();
			intent.getExtras();
			framemaincreate();
			RelativeLayout framecenter1 = (RelativeLayout) findViewById(R.id.table_center);
			RelativeLayout framecenter2 = (RelativeLayout) getLayoutView(R.layout.account_login_layout);
			framecenter1.addView(framecenter2);
			scrollView = (ScrollView) findViewById(R.id.scrollView_table_center);
			setFatherLayout(findViewById(R.id.mainmenu_layout));

			adapter = new GridViewAdapter(this, 2,
					GameConst.popupWin_Market_Ids,
					GameConst.popupWin_Market_Names);
			
			entrust_name = (EditText) findViewById(R.id.entrust_name);
			accountlogin_depart = (EditText)findViewById(R.id.accountlogin_depart);
			accountlogin_type = (EditText)findViewById(R.id.accountlogin_type);
		    accountlogin_sp1 = (Spinner) findViewById(R.id.accountlogin_sp1);    
			accountlogin_password = (EditText)findViewById(R.id.accountlogin_password);
			button_add = (Button) findViewById(R.id.accountlogin_denglu_button);
			button_del = (Button) findViewById(R.id.accountlogin_shanchu_button);		
			accountlogin_yanzhengma = (EditText)findViewById(R.id.accountlogin_yanzhengma);
			
			if (!("").equals(Storage.ENTRUST_NAME) && Storage.ENTRUST_ACCOUNTS != null && Storage.ENTRUST_ACCOUNTS.length != 0) {
				Storage.ENTRUST_NAME="示例公司";
				entrust_name.setText(Storage.ENTRUST_NAME);
				guolvquanshang();
			}
		    
		    accountlogin_sp1.setOnItemSelectedListener(new Spinner.OnItemSelectedListener(){
		    	@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
		    		// 帐号改变，清空密码
		    		accountlogin_password.setText("");
		    		
		    		String entrsutname;
		    		String login_depart;
					String login_depart_hz;
					TextView trader = (TextView) view;
					if (trader != null) {
						account = trader.getText().toString();

						entrsutname = entrust_name.getText().toString();
						login_depart = "";
						login_depart_hz = "";
						for (int i = 0; i < Storage.ENTRUST_ACCOUNTS.length; i++) {
							if (entrsutname
									.equals(Storage.ENTRUST_ACCOUNTS[i][0])
									&& account
											.equals(Storage.ENTRUST_ACCOUNTS[i][2])) {
								login_depart = Storage.ENTRUST_ACCOUNTS[i][1];
								login_depart_hz = Storage.ENTRUST_ACCOUNTS[i][4];
							}
						}
						accountlogin_depart.setText(login_depart_hz);
						depart = login_depart;

						String type_hz = "";
						for (int i = 0; i < Storage.ENTRUST_ACCOUNTS.length; i++) {
							if (entrust_name.getText().toString().equals(
									Storage.ENTRUST_ACCOUNTS[i][0])
									&& account
											.equals(Storage.ENTRUST_ACCOUNTS[i][2])) {
								type = Storage.ENTRUST_ACCOUNTS[i][3];
								type_hz = Storage.ENTRUST_ACCOUNTS[i][5];
								accountlogin_type.setText(type_hz);
							}
						}
						if (type == null || "".equals(type)) {
							type = checkaccountype_id(type_hz);
						}
						for (int i = 0; i < TYPES.length; i++) {
							if (TYPES[i][0].equals(type)) spinnerId = i;
						}
					}
				}
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					
				}});
		    
		  button_add.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				changeTo(RegionTable.class);
				
			}});
		  button_del.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				changeTo(RemoveAccount.class);
				finish();
			}});
			btn = (Button) findViewById(R.id.accountlogin_button3);
			btn.setFocusable(true);
			btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				int position=accountlogin_sp1.getSelectedItemPosition();
	    		if (position<0 || accountlogin_password.getText().toString().length() == 0) {
	    			 showToast(0);
				}else{
			     InputMethodManager imm = (InputMethodManager) getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
			     imm.hideSoftInputFromWindow(accountlogin_password.getWindowToken(), 0);
			     send_D();
				}
			}});
		}
	}
	//握手验证，交换随机数
	private void send()
	{
		TradeHelper.clear();
		random = TradePack.randomBytes(16);

		DataBuffer db = new DataBuffer();
		db.put(TradePack.toBytes("示例公司", 20));
		db.putInt(0);
		db.put(TradePack.toBytes(qmobile, 20));
		db.put(random);
		int i = TradePack.randomInt();
		try
		{
			//各字节不能有0
			byte[] b = intToByte(i);
			for (int n = 0; n < b.length; n++)
			{
				if (b[n] == 0)
					b[n] = 1;
			}
			i = bytesToInt(b);
		}
		catch (Exception e)
		{
			i = 0x7F7F7F7F;
		}
		db.putInt(i);
		TradePack[] packs = { new TradePack(13, db.getData()) };

		Request request = new Request(packs, 20000, 3034);

		sendRequest(request, 6);

		sendException = true;
	}
	//将byte[]转成int（低位在前）
	public static int bytesToInt(byte[] bytes)
	{
		int num = bytes[0] & 0xFF;
		num |= bytes[1] << 8 & 0xFF00;
		num |= bytes[2] << 16 & 0xFF0000;
		num |= bytes[3] << 24 & 0xFF000000;
		return num;
	}
	//将int转成byte[]（低位在前）
	public byte[] intToByte(int i)
	{
		byte[] bt = new byte[4];
		bt[0] = (byte) (0xff & i);
		bt[1] = (byte) ((0xff00 & i) >> 8);
		bt[2] = (byte) ((0xff0000 & i) >> 16);
		bt[3] = (byte) ((0xff000000 & i) >> 24);
		return bt;
	}
	public String checkField(int index, String text)
	{
		if (text.length() > 11)
		{
			return null;
		}
		return text;
	}
	
	 public void send_D()
	    {
	    	qmobile=Storage.MOBILE_ACCOUNT_QUANSHANG[0];
	    	qpass=Storage.MOBILE_ACCOUNT_QUANSHANG[1];
	    	send();
	    }
	    public static int clientRiskGrade;
	    public static String sAuthentication;
	    public static String sAccountID;
		public static String sPassWord;
		
	public void sendTradeAccount()
	{
		String number = qmobile;
		String password = qpass;
		DataHolder dh = new DataHolder("13008")
				.setString("2000", "")
				.setString("2002", number)
				.setString("2007", password)
				.setString("32003", "-1");
		TradePack[] packs = { new TradePack(dh.getData()) };
		Request request = new Request(packs, 21000, 3034);
		Toast to = Toast.makeText(this, "　　请求券商账号中...", Toast.LENGTH_SHORT);
		to.setGravity(Gravity.CENTER, 0, 0);
		to.show();
		sendRequest(request, 5);
	}
	
    // 验证身份
  	private void sendGuestVerify()
  	{
  		String content = accountlogin_sp1.getSelectedItem().toString();	//登录帐号
  		String password = accountlogin_password.getText().toString();
  		
  		System.out.println("TYPES [spinnerId] [0]:" + TYPES [spinnerId] [0]);
  		DataHolder dh = new DataHolder("11100") // 11100
  				 .setString("1205", "13")
  				 .setString("1203", Storage.MOBILE_ACCOUNT_QUANSHANG [0])
  				 .setString("1016", account == null ? content : account)
  				 .setString("1019", account == null ? content : account)
  				 .setString("1005", depart == null ? "" : depart)
  				 .setString("1030", password)
  				 .setString(
  						"1325",
  						"21,11105,11133,11135,11141,11143,11137,11147,11151,11125,11149,11917,11909,11913,11907,11165,12093,12099,12097,11927,12075,12025,")
  				 .setString("1329", Storage.DICT_UP_FLAG)
  				 .setString("1330", "1")
  				 .setString("1021", type);
  		TradePack[] packs = { new TradePack(dh.getData()) };
  		Request request = new Request(packs, 21000, 3002);
  		sendRequest(request, 0);	
  		sendException = true;
  	}
  	
  	
  	
  	
  	public void sendPartnerInquire()
	{
		DataHolder dh = TradeHelper.getDataHolder("11154")
				.setString("1206", "0")
                .setString("1277", "40");
		TradePack[] packs = { new TradePack(dh.getData()) };
		Request request = new Request(packs, 21000, screenId);
		sendRequest(request, 1);
	}
	//登录
	public void sendLogin()
	{
		accountlogin_sp1.getSelectedItem().toString();
		DataHolder dh = new DataHolder("13006")
		.setString("2002", Storage.MOBILE_ACCOUNT_QUANSHANG[0])
		.setString("2007", Storage.MOBILE_ACCOUNT_QUANSHANG[1])
		.setString("1021",TYPES[spinnerId][0])
		.setString("1016", account == null ? sAccountID : account)
  		.setString("1019", account == null ? sAccountID : account)
  		.setString("1005", depart);
		TradePack[] packs = { new TradePack(dh.getData()) };
		Request request = new Request(packs, 21000, screenId);
		sendRequest(request, 2);
	}
	//数据字典
	public void sendDictionaryInquire() {
		clearData();
		DataHolder dh = TradeHelper.getDataHolder("12064").setString("1325",
				"21,11105,11133,11135,11141,11143,11137,11147,11151,11125,11149,11917,11909,11913,11907,11165,12093,12099,12097,11927,12075,12025,");
		TradePack[] packs = { new TradePack(dh.getData()) };
		Request request = new Request(packs, 21000, screenId);
		sendRequest(request, 3);
	}
	  public void clearData()
	    {
	    	Headers11133=null;fields11133=null;
	    
	    	Headers11105=null;fields11105=null;
	    	Headers11147=null;fields11147=null;
	    	Headers11135=null;fields11135=null;
	    	Headers11141=null;fields11141=null;
	    	Headers11143=null;fields11143=null;
	    	Headers11149=null;fields11149=null;
	    	Headers11151=null;fields11151=null;
	    	Headers11165=null;fields11165=null;
	    	Headers11125=null;fields11125=null;
	    	Headers11927=null;fields11927=null;
	    	Headers11917=null;fields11917=null;
	    	Headers11909=null;fields11909=null;
	    	Headers11913=null;fields11913=null;
	    	Headers12093=null;fields12093=null; 
	    	Headers12097=null;fields12097=null; 
	    	Headers12099=null;fields12099=null; 
	    	Headers11907=null;fields11907=null; 
	    	Headers11137=null;fields11137=null; 
	    	Headers12075=null;fields12075=null; 
	    	Headers12025=null;fields12025=null;
	    	
	    }
	    public static String[] Headers11105,Headers11133,Headers11135,Headers11141,Headers11143,Headers11137,Headers11147,Headers11151,Headers11125,Headers11149,
    	Headers11917,Headers11909,Headers11913,Headers11907,Headers11165,Headers12093,Headers12097,Headers12099,Headers11927,Headers12075,Headers12025;
		public static String[] fields11105,fields11133,fields11135,fields11141,fields11143,fields11137,fields11147,fields11151,fields11125,fields11149,
		fields11917,fields11909,fields11913,fields11907,fields11165,fields12093,fields12097,fields12099,fields11927,fields12075,fields12025;
		private void enterTradeScreen()
		{
			changeTo(TradeMenuNew.class);
			save_login_account();
			finish();
			if (application != null) {
				application.finish();
			}
			startTradeProtect();
		}
		
		
		@Override
		public void httpCompleted(Response resp) {
			//接收数据包，解析
			TradePack[] packs = resp.getTradePack();
			if (resp.getTradeRuestId() != -1369)
			{
				if (packs == null)
				{
					if (resp.getTradeRuestId() == 0) // 登录认证
					{
						promptTrade("　　连接失败，请重试!");
						TradeHelper.setDataHolder(null);
					}
					return;
				}
				if (resp.getTradeRuestId() == 6)
				{
					DataBuffer db = new DataBuffer(packs[0].getData());
					boolean succeed = db.getBoolean();
					byte[] sRandom = db.get(16);
					byte[] enc = db.get(16);
					int seqId = db.getInt();

					if (succeed)
					{
						byte[] bp = qpass.getBytes();
						byte[] bs = new byte[sRandom.length + bp.length + random.length];
						System.arraycopy(sRandom, 0, bs, 0, sRandom.length);
						System.arraycopy(bp, 0, bs, sRandom.length, bp.length);
						System.arraycopy(random, 0, bs, sRandom.length + bp.length, random.length);
						byte[] key = MD5.getMD5(bs);

						if (!TradePack.match(sRandom, AES.decrypt(enc, key)))
						{
							promptTrade("　　验证失败。");
						}
						else
						{
							TradePack.setKey(key, seqId);
							sendGuestVerify();
						}
					}
					else
					{
						AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle("验证失败");
						builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int whichButton)
							{
								finish();
							}
						});
						builder.setOnCancelListener(new DialogInterface.OnCancelListener()
						{
							@Override
							public void onCancel(DialogInterface arg0)
							{
								finish();
							}
						});
						builder.show();
					}
					// 握手应答不是数据包，身份验证请求的网络异常仍须提示
					return;
				}
				String strs = DataBuffer.decodeString(packs[0].getData());
				
          
				TradePack pack = packs[0];
				DataHolder dh = DataHolder.getFrom(pack.getData());

				if (resp.getTradeRuestId() == 0)
				{
					if (!dh.isOK())
					{
						promptTrade(dh.getMessage());
						TradeHelper.setDataHolder(null);
						return;
					}

					Globe.newTime = System.currentTimeMillis();
					Globe.tradeoldTime = System.currentTimeMillis();
					TradeHelper.setDataHolder(new DataHolder(null)
					.setString("21010", dh.getString(0, "21010"))
					.setString("1205", "13")
					.setString("1207", dh.getString(0, "1207"))
					.setString("1203", Storage.MOBILE_ACCOUNT_QUANSHANG[0])
					.setString("1005", dh.getString(0, "1005"))
					.setString("1016", dh.getString(0, "1016"))
					.setString("1030", accountlogin_password.getText().toString())
					.setString("1750", "1"));

					TradeHelper.setDateTime(dh.getString(0, "1215"), dh.getString(0, "1216"));
					sAccountID = accountlogin_sp1.getSelectedItem().toString();
					sPassWord = accountlogin_password.getText().toString();
					
					depart= dh.getString(0, "1005");
					dh.getInt(0, "1249");	//用户风险等级
					// 公募基金风险测评字段
					
					FundRiskEvaluation2.sAccountProperty = dh.getInt(0, "1350");	//可否测评
					FundRiskEvaluation2.sEvaluaType = dh.getInt(0, "1671"); 		//评测类型
					FundMenu.sRiskType = dh.getString(0, "1336");					//风险类型
					FundMenu.sRiskLevel = dh.getString(0, "1322");					//风险级别
					FundMenu.sRiskScore = dh.getString(0, "1393");					//风险分数
					
					int isfundpass =dh.getInt(0, "1563");
					if(isfundpass == -1||isfundpass==0)
					{
						TransferMenu.sIsNeedPass = false;
					}
					else if(isfundpass==1)
					{
						TransferMenu.sIsNeedPass = true;  
						/* 1 - 需要 */
					}
					int fundgetorcan = dh.getInt(0, "1562");
					if(fundgetorcan==0)
					{
						TransferMenu.sGetOrDoWithCapital = TransferMenu.ACTION_GET;
					}
					else if(fundgetorcan==1)
					{
						TransferMenu.sGetOrDoWithCapital = TransferMenu.ACTION_DO;
					}
					else
					{
						TransferMenu.sGetOrDoWithCapital = TransferMenu.ACTION_DO;
					}
					
					
					String dict_flag = dh.getString(0, "1329");	//字典标志位（版本号）
					if (dict_flag != null && !Storage.DICT_UP_FLAG.equals(dict_flag))
					{
						Storage store = new Storage(getApplication());
						store.close();
						Storage.DICT_UP_FLAG = dict_flag;
						store.save(29);
						store.close();
					}

					//判断字典完整性
					String flag1331 = dh.getString(0, "1331");	//字典头文件存储标志位
					if(flag1331 == null || flag1331.length() == 0){
						booltradedict=true;
					}else if(!flag1331.substring(1, 2).equals("1")){	//使用本地保存的字典
						for (int i = 0; i < Storage.DICT_NAMES.length; i++)
						{
							String HeadName = Storage.DICT_NAMES[i];
							String[] headers = Storage.DICT_HEADERS[i];
							String[] fields = Storage.DICT_FIELDS[i];
							if (HeadName.equals("11133")) {Headers11133=headers;fields11133=fields;}								//权限
							else if (HeadName.equals("11105")) {Headers11105=headers;fields11105=fields;}							//各种状态综合
							else if (HeadName.equals("11147")) {Headers11147=headers;fields11147=fields;}							//非交易指令
							else if (HeadName.equals("11135")) {Headers11135=headers;fields11135=fields;}							//交易指令
							else if (HeadName.equals("11141")) {Headers11141=headers;fields11141=fields;}							//委托方式
							else if (HeadName.equals("11143")) {Headers11143=headers;fields11143=fields;}							//委托状态
							else if (HeadName.equals("11149")) {Headers11149=headers;fields11149=fields;}							//委托操作列表
							else if (HeadName.equals("11151")) {Headers11151=headers;fields11151=fields;}							//委托变更指令
							else if (HeadName.equals("11165")) {Headers11165=headers;fields11165=fields;}							//预埋单交易方向
							else if (HeadName.equals("11125")) {Headers11125=headers;fields11125=fields;}							//CFD委托交易指令
							else if (HeadName.equals("11927")) {Headers11927=headers;fields11927=fields;}							//CFD持仓操作列表
							else if (HeadName.equals("11917")) {Headers11917=headers;fields11917=fields;}//融资融券合约（成分）证券列表/证券类别
							else if (HeadName.equals("12093")) {Headers12093=headers;fields12093=fields;}//EBS交易方向/付款指令
							else if (HeadName.equals("12097")) {Headers12097=headers;fields12097=fields;}//EBS交易指令/收款指令
							else if (HeadName.equals("12099")) {Headers12099=headers;fields12099=fields;}														
							else if (HeadName.equals("11909")) {Headers11909=headers;fields11909=fields;}//未平仓交易指令/融资余额列表..
							else if (HeadName.equals("11913")) {Headers11913=headers;fields11913=fields;}
							else if (HeadName.equals("11907")) {Headers11907=headers;fields11907=fields;}
							else if (HeadName.equals("11137"))	{Headers11137=headers;fields11137=fields;}
							else if (HeadName.equals("12075"))	{Headers12075=headers;fields12075=fields;}
							else if (HeadName.equals("12025"))	{Headers12025=headers;fields12025=fields;}
						}
						//账号数量
						int my_account_count = 0;
						int start = strs.indexOf("\u000121000=");
						if (start != -1)
						{
							start += 7;
							start = strs.indexOf("\u000121000=", start) + 7;
							int end = strs.indexOf("\u0001", start);
							if (end != -1 && end > start)
							{
								my_account_count = BaseFuction.getTransStrToInt(strs.substring(start, end).trim());
							}
						}

						String[][] accounts = new String[my_account_count][3];
						for (int i = 0; i < my_account_count; i++)
						{
							accounts[i][0] = dh.getString(1 + i, "1021");
							accounts[i][1] = dh.getString(1 + i, "1019");
							accounts[i][2] = dh.getString(1 + i, "1394");
						}
						TradeHelper.STOCK_ACCOUNTS = accounts;

						if (account == null)
						{
							// 保存帐号
							String type = TYPES [spinnerId] [0];
							String account = accountlogin_sp1 .getSelectedItem().toString();
							boolean isadd = false;
							for (int i = 0; i < Storage.TRADE_ACCOUNTS.length; i++)
							{
								if (type.equals(Storage.TRADE_ACCOUNTS[i][0]) && account.equals(Storage.TRADE_ACCOUNTS[i][1]) && depart.equals(Storage.TRADE_ACCOUNTS[i][2]))
								{
									isadd = true;
									break;
								}
							}
							if (!isadd)
							{
								String[][] accounts2 = new String[Storage.TRADE_ACCOUNTS.length + 1][];
								System.arraycopy(Storage.TRADE_ACCOUNTS, 0, accounts2, 0, Storage.TRADE_ACCOUNTS.length);
								accounts2[accounts2.length - 1] = new String[] { type, account, depart };
								Storage.TRADE_ACCOUNTS = accounts2;
								store.save(25);
							}
							boolsendlogin=true;
						}
						else
						{
							// 跳转
							enterTradeScreen();
						}
					}else{
						//保存服务器返回的完整字典
						int my_account_count = 0;
						int start = strs.indexOf("\u000121000=");
						if (start != -1)
    					{
							start += 7;
							start = strs.indexOf("\u000121000=", start) + 7;
    						int end = strs.indexOf("\u0001", start);
    						if (end != -1 && end > start)
    						{
    							my_account_count = BaseFuction.getTransStrToInt(strs.substring(start, end).trim());
    						}
    					}
						
						int dict_count = dh.getRowCount() -  my_account_count - 1;	//去掉首行和帐号行
						Storage.DICT_NAMES = new String[dict_count];
						Storage.DICT_HEADERS = new String[dict_count][];
						Storage.DICT_FIELDS = new String[dict_count][];
						int idx = 0;
						for (int d = 0; d < dict_count; d++)
						{
							String dictRow = dh.getString((my_account_count + 1)+ d, "1326");
							int commaIdx = dictRow.indexOf(","); // 字典表名
							String rest = dictRow;
							String HeadName = dictRow.substring(0, commaIdx);
							rest = dictRow.substring(commaIdx + 1);
							commaIdx = rest.indexOf(","); // 列数
							int icount = Integer.parseInt(rest.substring(0,commaIdx));
							rest = rest.substring(commaIdx + 1);
							String[] headers = new String[icount];
							String[] fields = new String[icount];
							for (idx = 0; idx < icount; idx++)
							{
								int eqIdx = rest.indexOf("=");
								int colonIdx = rest.indexOf(":");
								int nextComma = rest.indexOf(",");
								headers[idx] = "";
								fields[idx] = "";
								String field = rest.substring(0, eqIdx);
								String header = rest.substring(eqIdx + 1,colonIdx);
								headers[idx] = header;
								fields[idx] = field;
								rest = rest.substring(nextComma + 1);
							}
							if (HeadName.equals("11133")) {Headers11133=headers;fields11133=fields;}								//权限
							else if (HeadName.equals("11105")) {Headers11105=headers;fields11105=fields;}							//各种状态综合
							else if (HeadName.equals("11147")) {Headers11147=headers;fields11147=fields;}							//非交易指令
							else if (HeadName.equals("11135")) {Headers11135=headers;fields11135=fields;}							//交易指令
							else if (HeadName.equals("11141")) {Headers11141=headers;fields11141=fields;}							//委托方式
							else if (HeadName.equals("11143")) {Headers11143=headers;fields11143=fields;}							//委托状态
							else if (HeadName.equals("11149")) {Headers11149=headers;fields11149=fields;}							//委托操作列表
							else if (HeadName.equals("11151")) {Headers11151=headers;fields11151=fields;}							//委托变更指令
							else if (HeadName.equals("11165")) {Headers11165=headers;fields11165=fields;}							//预埋单交易方向
							else if (HeadName.equals("11125")) {Headers11125=headers;fields11125=fields;}							//CFD委托交易指令
							else if (HeadName.equals("11927")) {Headers11927=headers;fields11927=fields;}							//CFD持仓操作列表
							else if (HeadName.equals("11917")) {Headers11917=headers;fields11917=fields;}//融资融券合约（成分）证券列表/证券类别
							else if (HeadName.equals("12093")) {Headers12093=headers;fields12093=fields;}//EBS交易方向/付款指令
							else if (HeadName.equals("12097")) {Headers12097=headers;fields12097=fields;}//EBS交易指令/收款指令
							else if (HeadName.equals("12099")) {Headers12099=headers;fields12099=fields;}														
							else if (HeadName.equals("11909")) {Headers11909=headers;fields11909=fields;}//未平仓交易指令/融资余额列表..
							else if (HeadName.equals("11913")) {Headers11913=headers;fields11913=fields;}
							else if (HeadName.equals("11907")) {Headers11907=headers;fields11907=fields;}
							else if (HeadName.equals("11137"))	{Headers11137=headers;fields11137=fields;}
							else if (HeadName.equals("12075"))	{Headers12075=headers;fields12075=fields;}
							else if (HeadName.equals("12025"))	{Headers12025=headers;fields12025=fields;}
							
							Storage.DICT_NAMES[d] = HeadName;
							Storage.DICT_HEADERS[d] = headers;
							Storage.DICT_FIELDS[d] = fields;
						}

						store.save(30);
						store.close();
						store.save(31);
						store.close();
						store.save(32);
						store.close();
						
						String[][] accounts = new String[my_account_count][3];
						for (int i = 0; i < my_account_count; i++)
						{
							accounts[i][0] = dh.getString(1 + i, "1021");
							accounts[i][1] = dh.getString(1 + i, "1019");
							accounts[i][2] = dh.getString(1 + i, "1394");
						}
						TradeHelper.STOCK_ACCOUNTS = accounts;
						TradeHelper.canHeart = true;
						Context.TRADE_MENU_INDEX = 0;
						boolTradeLogin1 = true;
					}
				}
				if (resp.getTradeRuestId() ==2)
				{
					if (!dh.isOK())
					{
						promptTrade(dh.getMessage());
						TradeHelper.setDataHolder(null);
						return;
					}
					enterTradeScreen();
				}
				else if (resp.getTradeRuestId() == 3)
				{
					// 数据字典
					if (!dh.isOK())
					{
						boolTradeLogin1 = true;
						return;
					}

					// 缓存
					int count = dh.getRowCount();
					for (int d = 0; d < count; d++)
					{
						String dictRow = dh.getString(d, "1326");
						int commaIdx = dictRow.indexOf(","); // 字典表名
						String rest = dictRow;
						String HeadName = dictRow.substring(0, commaIdx);
						rest = dictRow.substring(commaIdx + 1);
						commaIdx = rest.indexOf(","); // 列数
						int icount = Integer.parseInt(rest.substring(0, commaIdx));
						rest = rest.substring(commaIdx + 1);
						String[] headers = new String[icount];
						String[] fields = new String[icount];
						for (int i = 0; i < icount; i++)
						{
							int eqIdx = rest.indexOf("=");
							int colonIdx = rest.indexOf(":");
							int nextComma = rest.indexOf(",");
							headers[i] = "";
							fields[i] = "";
							String field = rest.substring(0, eqIdx);
							String header = rest.substring(eqIdx + 1, colonIdx);
							headers[i] = header;
							fields[i] = field;
							rest = rest.substring(nextComma + 1);
						}
						if (HeadName.equals("11133")) {Headers11133=headers;fields11133=fields;}
						else if (HeadName.equals("11105")) {Headers11105=headers;fields11105=fields;}
						else if (HeadName.equals("11147")) {Headers11147=headers;fields11147=fields;}
						else if (HeadName.equals("11135")) {Headers11135=headers;fields11135=fields;}
						else if (HeadName.equals("11141")) {Headers11141=headers;fields11141=fields;}
						else if (HeadName.equals("11143")) {Headers11143=headers;fields11143=fields;}
						else if (HeadName.equals("11149")) {Headers11149=headers;fields11149=fields;}
						else if (HeadName.equals("11151")) {Headers11151=headers;fields11151=fields;}
						else if (HeadName.equals("11165")) {Headers11165=headers;fields11165=fields;}
						else if (HeadName.equals("11125")) {Headers11125=headers;fields11125=fields;}
						else if (HeadName.equals("11927")) {Headers11927=headers;fields11927=fields;}
						else if (HeadName.equals("11917")) {Headers11917=headers;fields11917=fields;}
						else if (HeadName.equals("12093")) {Headers12093=headers;fields12093=fields;}
						else if (HeadName.equals("12097")) {Headers12097=headers;fields12097=fields;}
						else if (HeadName.equals("12099")) {Headers12099=headers;fields12099=fields;}
						else if (HeadName.equals("11909")) {Headers11909=headers;fields11909=fields;}
						else if (HeadName.equals("11913")) {Headers11913=headers;fields11913=fields;}
						else if (HeadName.equals("11907")) {Headers11907=headers;fields11907=fields;}
						else if (HeadName.equals("11137"))	{Headers11137=headers;fields11137=fields;}
						else if (HeadName.equals("12075"))	{Headers12075=headers;fields12075=fields;}
						else if (HeadName.equals("12025"))	{Headers12025=headers;fields12025=fields;}

					}
					boolTradeLogin1 = true;
				}
				
				else if (resp.getTradeRuestId() == 1)
				{ // 查询股东账号
					if (!dh.isOK())
					{
						promptTrade(dh.getMessage());
						return;
					}
					
					String[][] accounts = new String[dh.getRowCount()][3];
					for (int i = 0; i < accounts.length; i++)
					{
						accounts[i][0] = dh.getString(i, "1021");
						accounts[i][1] = dh.getString(i, "1019");
						accounts[i][2] = dh.getString(i, "1394");
					}
					TradeHelper.STOCK_ACCOUNTS = accounts;
					TradeHelper.canHeart = true;
					Context.TRADE_MENU_INDEX = 0;

					save_login_account();// 保存登录账号
					startTradeProtect();
					changeTo(TradeMenuNew.class);
					if (application != null) {
						application.finish();
					}
					finish();
				}
				sendException = false;
			}
		}
	  
	//将登录成功的帐号排到最前面
		public void save_login_account()
		  {
		    Storage store = new Storage(this);
		    store.close();
		    
		    for (int i = 0; i < Storage.ENTRUST_ACCOUNTS.length; i++)
		    {
		    	String entrustname = entrust_name.getText().toString();
		    	String account = accountlogin_sp1.getSelectedItem().toString();
		      if ((account.equals(Storage.ENTRUST_ACCOUNTS[i][2])) && (entrustname.equals(Storage.ENTRUST_ACCOUNTS[i][0])))
		      {
		        top_account(Storage.ENTRUST_ACCOUNTS[i][0],Storage.ENTRUST_ACCOUNTS[i][2]);
		        break;
		      }
		    }
		    
		  }
		
		//排到选中的帐号到最前面
	    public void top_account(String entrust,String account)
		{
	    	Storage store=new Storage(this);
	    	store.close();
	    	String[][] top_accont=new String[Storage.ENTRUST_ACCOUNTS.length][3];
	    	for(int i=0;i<top_accont.length;i++)
	    	{
	    		if((entrust.equals(Storage.ENTRUST_ACCOUNTS[i][0]))&&(account.equals(Storage.ENTRUST_ACCOUNTS[i][2])))
	    		{
	    			   top_accont[0]=Storage.ENTRUST_ACCOUNTS[i];
	    		}
	    	}
	    	int zhihou_account=1;
	    	for(int i=0;i<top_accont.length;i++)
	    	{
	    		if(!(entrust.equals(Storage.ENTRUST_ACCOUNTS[i][0]))||!(account.equals(Storage.ENTRUST_ACCOUNTS[i][2])))
	    		{
	    			   top_accont[zhihou_account]=Storage.ENTRUST_ACCOUNTS[i];
	    			   zhihou_account++;
	    		}
	    	}
	    	Storage.ENTRUST_ACCOUNTS=top_accont;
	    	store.save(39);
	    	store.close();
		}
	    
	    private byte[] random;

	  
	
   //登录相关的提示
		public void showToast(int type) {
			if (type == 1) {
				Toast to = Toast.makeText(this, "  网络连接超时请重试......",
						Toast.LENGTH_SHORT);
				to.setGravity(Gravity.CENTER, 0, 0);
				to.show();
			}
			if (type == 0) {
				Toast to = Toast.makeText(this, "　　账号密码都必须填写。",
						Toast.LENGTH_SHORT);
				to.setGravity(Gravity.CENTER, 0, 0);
				to.show();
			} else if (type == 3) {
				Toast to = Toast.makeText(this, "　　未读取到服务器IP。",
						Toast.LENGTH_SHORT);
				to.setGravity(Gravity.CENTER, 0, 0);
				to.show();
			} else if (type == 6) {
				Toast to = Toast.makeText(this, "　　正在登录，请稍候……",
						Toast.LENGTH_SHORT);
				to.setGravity(Gravity.CENTER, 0, 0);
				to.show();
			}
		}

		@Override
		public boolean onKeyDown(int keyCode, final KeyEvent event) {
			boolean result = true;
			if (keyCode == KeyEvent.KEYCODE_MENU) {
				openPopupwin();
				result = false;
			} else {
				if (keyCode == KeyEvent.KEYCODE_SEARCH) {
					changeTo(SearchStockScreen.class);
				}
				result = super.onKeyDown(keyCode, event);
			}

			return result;
		}

		@Override
		public void onCreateOptionMenu(Menu menu) {
		}

		@Override
		public void onOptionMenuSelect(int id) {
		}

	@Override
	public void update() {
		if (catchException) {
			showToast(1);
			catchException =false;
		}
		//查询股东账号
		if(boolTradeLogin1)
		{
			sendPartnerInquire();
			boolTradeLogin1=false;
		}
		//发送登录请求
		if(boolsendlogin)
		{
			sendLogin();
			boolsendlogin=false;
		}
		//请求数据字典
		if(booltradedict)
		{
			sendDictionaryInquire();
			booltradedict=false;
		}
	}

	@Override
	public void clean()
	{}

	@Override
	public void destroy()
	{}

	@Override
	public void httpException(Exception e)
	{
		if (sendException)
		{
			catchException = true;
			sendException = false;
		}
	}
	@Override
	public void openPopupwin() {
		int width = Globe.fullScreenWidth;
		int row = 2;
		int height = row * 79;

		layoutPopupwin(width, height, adapter);
		super.openPopupwin();
	}

	@Override
	public void popWinItemSelected(int id) {

		switch (id) {
		case 0:
			// 1110:分价表屏
			Bundle bd = new Bundle();
			bd.putInt("screenId", 1110);
			changeTo(StockListScreen.class, bd);
			break;

		case 1:
			// 4052:5分钟走势列表屏
			bd = new Bundle();
			bd.putInt("screenId", 4052);
			changeTo(FiveMinuteListScreen.class, bd);
			break;
		case 2:
			// 4100:期货
			bd = new Bundle();
			bd.putInt("screenId", 4100);
			changeTo(FutruesScreen.class, bd);
			break;

		case 3:
			// 2601:基金列表屏
			bd = new Bundle();
			bd.putInt("screenId", 2601);
			bd.putBoolean("isStock", true);
			changeTo(FundListScreen.class, bd);
			break;

		case 4:
			if (Functions.LimitCheck(1, this)) {
				// 5002:世界市场屏
				bd = new Bundle();
				bd.putInt("screenId", 5002);
				changeTo(WorldMarketScreen.class, bd);
			}
			break;

		case 5:// 港市行情
			changeTo(HKMarketScreen.class);
			break;

		case 6:// 债券市场
			bd = new Bundle();
			bd.putInt("screenId", 4007);
			changeTo(BondScreen.class, bd);
			break;

		}
	}

}
