/*
 * Runs a fund risk questionnaire: init wires ten option buttons plus Next and Return, then sends
 * request 0 for up to 30 questions. httpCompleted turns the reply rows into RiskTitle objects and
 * shows the first one. Each Next press appends the current choice to mAnswerStr and shows the
 * following question; once the index reaches the total, the collected string goes out as request
 * 1. That reply stores the risk type and level in FundMenu's static fields. Both requests read the
 * static sAccountProperty, and each sets sEvaluaType to the fund value before sending.
 */
package com.android.dazhihui.trade;

import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.dazhihui.WindowsManager;
import com.android.dazhihui.http.Request;
import com.android.dazhihui.http.Response;
import com.android.dazhihui.trade.n.DataHolder;
import com.android.dazhihui.trade.n.TradeHelper;
import com.android.dazhihui.trade.n.TradePack;
import com.debangzq.dzh.R;

import java.util.ArrayList;
import java.util.Arrays;

public class FundRiskEvaluation2 extends WindowsManager 
{
	private static final String TAG = "FundRiskEvaluation2";
	/**
	 * Caps how many questions one fetch asks for; mStartIndex is never changed, so a single page
	 * of at most 30 is requested.
	 */
	private static final int TITLE_NUM = 30;
	private int mStartIndex = 0;
	private int mCurrTitle;
	private int mTitleTotal;
	
	private ArrayList<RiskTitle> mTitleList = new ArrayList<RiskTitle>();
	private ArrayList<RadioButton> mAnswerRedio = new ArrayList<RadioButton>(); 
	/**
	 * Grows by one "n,;" entry per answered question, in question order.
	 */
	private StringBuffer mAnswerStr = new StringBuffer();
	/**
	 * Choice for the question on screen as a 1-based option number plus comma; starts at "1,".
	 */
	private String mAnswerSingeStr = "1,";
	private Button mNextBtn, mReturnBtn;
	private TextView mTitleContentTxt;
	
	public static final int ACCOUNT_PROPERTY_SINGLE = 0; // 个人
	public static final int ACCOUNT_PROPERTY_ORIGANIZS = 1;// 机构
	public static final int EVAL_TYPE_MANAGE = 1; //摩羯
	public static final int EVAL_TYPE_FUND = 2; //基金
	public static int sAccountProperty; //客户属性：1机构，0个人
	public static int sEvaluaType; //评价体系类型：1：摩羯  2-基金
	
	private RadioGroup mAnswerGroup; //选择题选项RadioGroup
	
	/** 选择题radio按钮选择事件 */
	private RadioGroup.OnCheckedChangeListener mAnsCbsxlistner = new RadioGroup.OnCheckedChangeListener() {
		// Maps the checked button to its option number, e.g. answer_2 gives "3,".
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Reset first so an unrecognised id leaves option 1 rather than the previous choice.
			mAnswerSingeStr = "1,";
			switch (checkedId) {
			case R.id.answer_0:
				mAnswerSingeStr = "1,";
				break;
			case R.id.answer_1:
				mAnswerSingeStr = "2,";
				break;
			case R.id.answer_2:
				mAnswerSingeStr = "3,";
				break;
			case R.id.answer_3:
				mAnswerSingeStr = "4,";
				break;
			case R.id.answer_4:
				mAnswerSingeStr = "5,";
				break;
			case R.id.answer_5:
				mAnswerSingeStr = "6,";
				break;
			case R.id.answer_6:
				mAnswerSingeStr = "7,";
				break;
			case R.id.answer_7:
				mAnswerSingeStr = "8,";
				break;
			case R.id.answer_8:
				mAnswerSingeStr = "9,";
				break;
			case R.id.answer_9:
				mAnswerSingeStr = "10,";
				break;
			default:
				break;
			}
		}
	};
	

	@Override
	public void init() {
		screenId = 3201;
		setContentView(R.layout.fundrisk_evaluation2);
		
		mTitleContentTxt = (TextView)findViewById(R.id.title_content);
		mAnswerGroup = (RadioGroup)findViewById(R.id.ansRadioGroup);
		mAnswerGroup.setOnCheckedChangeListener(mAnsCbsxlistner);

		// Order matters: position i shows title.answers[i] and the listener reports it as option
		// i+1.
		mAnswerRedio.add((RadioButton)findViewById(R.id.answer_0));
		mAnswerRedio.add((RadioButton)findViewById(R.id.answer_1));
		mAnswerRedio.add((RadioButton)findViewById(R.id.answer_2));
		mAnswerRedio.add((RadioButton)findViewById(R.id.answer_3));
		mAnswerRedio.add((RadioButton)findViewById(R.id.answer_4));
		mAnswerRedio.add((RadioButton)findViewById(R.id.answer_5));
		mAnswerRedio.add((RadioButton)findViewById(R.id.answer_6));
		mAnswerRedio.add((RadioButton)findViewById(R.id.answer_7));
		mAnswerRedio.add((RadioButton)findViewById(R.id.answer_8));
		mAnswerRedio.add((RadioButton)findViewById(R.id.answer_9));
		
        mNextBtn = (Button)findViewById(R.id.btnNext);
        mNextBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				nextAnswer();
			}
		});
        mReturnBtn = (Button)findViewById(R.id.btnReturn);
        mReturnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				promptTrade("是否中断基金风险评测测试？", true);
			}
		});
		sendObtainTitle();
	}
	
	@Override
	public void httpCompleted(Response response) {
		// Request ids match sendRequest: 0 fetches questions, 1 commits answers; only the first
		// pack is read.
		TradePack[] tradePacks = response.getTradePack();		
		if (response.getTradeRuestId() == -1369)
			return;
		if (tradePacks == null) {
			if (response.getTradeRuestId() == 4) {
				promptTrade("\u3000\u3000网络连接异常。");
			}
			return;
		}
		DataHolder dh = DataHolder.getFrom(tradePacks[0].getData());
		if (response.getTradeRuestId() == 0) {			
			if (!dh.isOK()) {
				promptTrade(dh.getMessage());
			} else if (dh.getRowCount() != 0) {
				// A reply with no rows leaves mTitleTotal at 0 and shows no question.
				mTitleTotal = dh.getRowCount();
				for (int i = 0; i < mTitleTotal; i++) {
					RiskTitle riskTitle = new RiskTitle();
					riskTitle.id = dh.getInt(i, RiskTitle.ID);
					riskTitle.content = dh.getString(i, RiskTitle.CONTENT);
					riskTitle.answerNum = dh.getInt(i, RiskTitle.ANSWER_NUM);
					int num = riskTitle.answerNum;
					riskTitle.answers = new String[num];
					for (int j = 0; j < num; j++) {
						// Option j is read under ANSWERS[j]; both that key array and the button
						// list hold ten entries, so answerNum must not exceed ten.
						riskTitle.answers[j] = dh.getString(i, riskTitle.ANSWERS[j]);
					}
					
					mTitleList.add(riskTitle);
				}
				Log.e(TAG, mTitleList.toString());
				fristAnswer();
			}
		} else if (response.getTradeRuestId() == 1) {
			if (!dh.isOK()) {
				promptTrade(dh.getMessage(), true);
			} else {
				// Keys 1336 and 1322 carry the risk type and risk level named in the prompt below.
				FundMenu.sRiskType = dh.getString(0, "1336");
				FundMenu.sRiskLevel = dh.getString(0, "1322");
				
				promptTrade("答题成功！你当前的风险等级为" + FundMenu.sRiskLevel + "，风险类型为：" + FundMenu.sRiskType, true);
			}
		}
	}

	/**
	 * Exceptions are ignored, so the screen keeps its current question and state.
	 */
	@Override
	public void httpException(Exception exception) {
	}
	
	/**
	 * Unlike nextAnswer, this checks no button and leaves mAnswerSingeStr as it is, so the first
	 * answer starts from the field's initial "1,".
	 */
	private void fristAnswer() {
		goneAllRedio();
		mCurrTitle = 0;
		RiskTitle title = mTitleList.get(mCurrTitle);
		mTitleContentTxt.setText(new StringBuilder().append(title.id).append("，").append(title.content).toString());
		for (int i = 0; i < title.answerNum; i++) {
			RadioButton anRadio = mAnswerRedio.get(i);
			anRadio.setVisibility(View.VISIBLE);
			anRadio.setText(title.answers[i]);
		}
	}
	
	/**
	 * Hides all ten buttons so options from a longer previous question do not remain.
	 */
	private void goneAllRedio() {
		int size = mAnswerRedio.size();
		for (int i = 0; i < size; i++) {
			RadioButton anRadio = mAnswerRedio.get(i);
			anRadio.setVisibility(View.GONE);
		}
	}
	
	private void nextAnswer() {
		// Trace with 3 questions: press 1 gives index 1, records question 0 and shows question 1;
		// press 2 gives index 2, relabels the button to submit and records question 1; press 3
		// gives index 3, records question 2 and commits, e.g. "1,;3,;2,;".
		if (++mCurrTitle >= mTitleTotal) {
			// The last title's answer is appended and the answers committed only when the index
			// first reaches the total; a later press, or one before any title came, sends nothing.
			if (mCurrTitle == mTitleTotal) {
				mAnswerStr.append(mAnswerSingeStr + ";");
				sendCommitAnswers();
			}
		} else {
			if (mCurrTitle == mTitleTotal - 1) {
				mNextBtn.setText("提交");
			}
			if (mCurrTitle <= mTitleTotal - 1) {
				goneAllRedio();
				// Appended before the new question is shown, because mAnswerSingeStr still holds
				// the previous question's choice.
				mAnswerStr.append(mAnswerSingeStr + ";");
				
				RiskTitle title = mTitleList.get(mCurrTitle);
				mTitleContentTxt.setText(new StringBuilder().append(title.id).append("，").append(title.content).toString());
					
				for (int i = 0; i < title.answerNum; i++) {
					RadioButton anRadio = mAnswerRedio.get(i);
					anRadio.setVisibility(View.VISIBLE);
					anRadio.setText(title.answers[i]);
					if (i == 0) {
						anRadio.setChecked(true);
						// Set directly because checking an already checked button fires no change
						// event, so the listener would not reset the default.
						mAnswerSingeStr = "1,"; 
					}
				}
			}
		}
	}
	
	/**
	 * One question; the constants are DataHolder column keys for the reply rows.
	 */
	public class RiskTitle{
		public static final String CONTENT = "1360";//体检评价题目内容
		public static final String ID = "1673";//体检评价题目编号
		public static final String ANSWER_NUM = "1381";//体检评价选项备选答案个数
		int id;
		String content;
		int answerNum;
		/**
		 * Column keys for option contents, indexed by option position.
		 */
		public final String[] ANSWERS = new String[]{
				  "1361", "1362", "1363", "1364", "1365"
				, "1366", "1367", "1368", "1369", "1370"	
		};//体检评价选项备选答案内容
		String[] answers;
		
		@Override
		public String toString() {
			return "id=" + id + ", content" + content + ", answerNum=" + this.answerNum
					+ "anwsers={" + Arrays.toString(this.answers) + "}";
		}
	}
	
	/**
	 * 1. 查询基金风险评测题目信息
	 */
	private void sendObtainTitle() {
		// Sent as request 0 with start index 0, a maximum of TITLE_NUM rows and the account
		// property.
		sEvaluaType = EVAL_TYPE_FUND;
		DataHolder dh = TradeHelper.getDataHolder("12184")
				.setInt("1352", mStartIndex) //开始记录的索引(0开始)
				.setInt("1353", TITLE_NUM) //该次获取要求的最大记录数
				.setInt("1350", sAccountProperty)//客户属性：1机构，0个人
				.setInt("1671", sEvaluaType);//评价体系类型：1：摩羯  2-基金
		
		TradePack[] packs = new TradePack[] { new TradePack(dh.getData())};  //封装成trade数据包
		Request request = new Request(packs, 21000, screenId);  //传递给Request并处理
		sendRequest(request, 0);
	}
	
	/**
	 * 2. 基金风险评测答题录入
	 */
	private void sendCommitAnswers() {
		Log.e(TAG, "评测结果为：" + mAnswerStr.toString());
		sEvaluaType = EVAL_TYPE_FUND;
		// The answer string goes under key 1333, sent as request 1, whose reply carries the
		// resulting risk level.
		DataHolder dh = TradeHelper.getDataHolder("12186")
				.setInt("1350", sAccountProperty)//客户属性：1机构，0个人
				.setInt("1671", sEvaluaType)//评价体系类型：1：摩羯  2-基金
				.setString("1333", mAnswerStr.toString());
				
		TradePack[] packs = new TradePack[] {new TradePack(dh.getData())};
		Request request = new Request(packs, 21000, screenId);
		sendRequest(request, 1);
	}
	
	
	@Override
	public void update() {
	}

	@Override
	public void onOptionMenuSelect(int menuId) {
	}

	@Override
	public void clean() {
	}

	@Override
	public void destroy() {
	}

	@Override
	public void onCreateOptionMenu(Menu menu) {
	}
}
