/*
 * Runs a fund risk questionnaire screen. It downloads the questions, then the table of risk
 * levels, and shows one question per page with up to ten radio options. It adds up the grades of
 * the chosen options, maps the total to the level whose score-range midpoint is nearest, and opens
 * WarnActivity so the user can confirm before the formatted answers are submitted. All three
 * requests return through httpCompleted and are told apart by request ids 2 (questions), 1
 * (levels) and 9 (submission). The page handlers share currPage, clientGrade, currPageGrade,
 * currOptionIndex, selectedOptionResult, riskId and evaluationCancelled. Cancelling, whether by
 * the return button or by declining on the result page, submits the answers made so far with the
 * smallest risk capability code.
 */
package com.android.dazhihui.trade;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.Globe;
import com.android.dazhihui.WarnActivity;
import com.android.dazhihui.WindowsManager;
import com.android.dazhihui.http.Request;
import com.android.dazhihui.http.Response;
import com.android.dazhihui.trade.n.DataHolder;
import com.android.dazhihui.trade.n.TradeHelper;
import com.android.dazhihui.trade.n.TradePack;
import com.debangzq.dzh.R;

import java.util.Vector;

/**
 * 基金风险测评，用于提交用户选择的选项，生成测试结果
 */
public class FundRiskEvaluation extends WindowsManager
{
	
	// 数据包内容
	protected DataHolder mDataHolder;

	// 向服务器请求的题目开始索引
	private int questionStartId = 0;
	// 向服务器请求的题目数目
	private int questionReqNum = 30;

	// 题目相关
	private TextView mQuestion; // 题面
	/**
	 * Runs one past the last question when the results page is reached. On a cancel,
	 * fmtEvaluationResult reuses it as the count of answered questions.
	 */
	private int currPage = 0; // 当前页索引，从0开始
	private int totalPage; // 总页数
	private RadioGroup group;
	private Vector<RadioButton> mRadioBtns = new Vector<RadioButton>(); // 选项
	/**
	 * Sent as field 1322 on submission. It holds the nearest level after the last page, or the
	 * smallest capability code after a cancel.
	 */
	private int riskId = 0;
	private String mRiskType;

	// 按钮
	private Button gotoNextBtn; // 下一步
	private Button returnBtn; // 返回主页

	// 通讯类
	Request request;

	// 题目数据是否被接收完毕
	private Boolean dataRecvFlag = false;

	// 评测状态，用户是否中途取消评测
	private Boolean evaluationCancelled = false;
	// 取消评测且未作答时提交的参数
	private String cancelledParamToSubmit;
	// 题面数据域
	String[] questionFields = new String[] { "1360", "1381" };
	// 风险等级数据域
	String[] evaluationFields = new String[] { "1322", "1336", "1354", "1355" };

	// 选项分值
	private int[] optionGrades = new int[10];
	
	// 用户作答的分数，依次累加
	private int clientGrade = 0;
	// 当前页作答选项的分值
	private int currPageGrade = 0;
	// 当前选项在选项数组中的索引
	private int currOptionIndex = 0;

	// 用户选择的选项，格式为：
	// A(选项分值);B(选项分值);C(选项分值);...X(选项分值)
	private StringBuilder selectedOptionResult = new StringBuilder();
	
	// 选项分值是否读取成功
	private Boolean gradesUpdated = false;

	// 服务器返回的风险承受能力等级及分数区间
	private Vector<EvaluationItem> evaluationContent = new Vector<EvaluationItem>();

	// 存储服务器返回的题目内容
	private Vector<QuestionContent> quizContent = new Vector<QuestionContent>();

	/**
	 * 设置向服务器请求的起始题目id
	 * 
	 * @param start
	 *            题目起始索引
	 */
	private void setQuestionId(int start)
	{
		this.questionStartId = start;
	}

	@Override
	public void init()
	{
		// Screen id passed into every Request built by this activity.
		screenId = 3201;
		setContentView(R.layout.fund_risk_evaluation);
		
		mQuestion = (TextView) findViewById(R.id.tvQuestion);

		// getTextSize returns pixels while setTextSize(float) reads its argument as sp, so the
		// resulting size depends on screen density.
		float defTextSize = mQuestion.getTextSize();
		mQuestion.setTextSize(defTextSize + 2.0F);
		
		group = (RadioGroup) findViewById(R.id.ansRadioGroup);
		// The buttons are kept in order so that index i matches option letter 'A'+i and
		// optionGrades[i], which caps a question at ten options.
		mRadioBtns.add((RadioButton) findViewById(R.id.radioAns0));
		mRadioBtns.add((RadioButton) findViewById(R.id.radioAns1));
		mRadioBtns.add((RadioButton) findViewById(R.id.radioAns2));
		mRadioBtns.add((RadioButton) findViewById(R.id.radioAns3));
		mRadioBtns.add((RadioButton) findViewById(R.id.radioAns4));
		mRadioBtns.add((RadioButton) findViewById(R.id.radioAns5));
		mRadioBtns.add((RadioButton) findViewById(R.id.radioAns6));
		mRadioBtns.add((RadioButton) findViewById(R.id.radioAns7));
		mRadioBtns.add((RadioButton) findViewById(R.id.radioAns8));
		mRadioBtns.add((RadioButton) findViewById(R.id.radioAns9));

		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				// Checks are ignored until a question has been rendered, and each branch requires
				// the button to be visible. Example: checking radioAns2 on a question graded
				// 0,5,10 sets currPageGrade to 10 and currOptionIndex to 2.
				if (gradesUpdated) {
					if (mRadioBtns.get(0).getVisibility() == View.VISIBLE
							&& checkedId == R.id.radioAns0) {
						currPageGrade = optionGrades[0];
						currOptionIndex = 0;
					} else if (mRadioBtns.get(1).getVisibility() == View.VISIBLE
							&& checkedId == R.id.radioAns1) {
						currPageGrade = optionGrades[1];
						currOptionIndex = 1;
					} else if (mRadioBtns.get(2).getVisibility() == View.VISIBLE
							&& checkedId == R.id.radioAns2) {
						currPageGrade = optionGrades[2];
						currOptionIndex = 2;
					} else if (mRadioBtns.get(3).getVisibility() == View.VISIBLE
							&& checkedId == R.id.radioAns3) {
						currPageGrade = optionGrades[3];
						currOptionIndex = 3;
					} else if (mRadioBtns.get(4).getVisibility() == View.VISIBLE
							&& checkedId == R.id.radioAns4) {
						currPageGrade = optionGrades[4];
						currOptionIndex = 4;
					} else if (mRadioBtns.get(5).getVisibility() == View.VISIBLE
							&& checkedId == R.id.radioAns5) {
						currPageGrade = optionGrades[5];
						currOptionIndex = 5;
					} else if (mRadioBtns.get(6).getVisibility() == View.VISIBLE
							&& checkedId == R.id.radioAns6) {
						currPageGrade = optionGrades[6];
						currOptionIndex = 6;
					} else if (mRadioBtns.get(7).getVisibility() == View.VISIBLE
							&& checkedId == R.id.radioAns7) {
						currPageGrade = optionGrades[7];
						currOptionIndex = 7;
					} else if (mRadioBtns.get(8).getVisibility() == View.VISIBLE
							&& checkedId == R.id.radioAns8) {
						currPageGrade = optionGrades[8];
						currOptionIndex = 8;
					} else if (mRadioBtns.get(9).getVisibility() == View.VISIBLE
							&& checkedId == R.id.radioAns9) {
						currPageGrade = optionGrades[9];
						currOptionIndex = 9;
					}
				}
			}

		});

		// 下一步
		gotoNextBtn = (Button) findViewById(R.id.btnNext);
		gotoNextBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Advancing first and then rendering lets setCurrentPageContent bank the answer of
				// the page just left before it draws the next one.
				currPage++;
				setCurrentPageContent();
			}
		});

		// 返回主页
		returnBtn = (Button) findViewById(R.id.btnReturn);
		returnBtn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Returning counts as a cancel: what was answered so far is submitted with the
				// smallest level, or nothing is sent if the total is still 0.
				cancelEvaluation();
			}
		});
		// 开始从服务器获取题目内容
		fetchQuizContent();
	}

	/**
	 * 从服务器获取题目
	 */
	private void fetchQuizContent()
	{
		// Asks for questionReqNum questions starting at questionStartId; the reply comes back to
		// httpCompleted under request id 2.
		DataHolder dh = TradeHelper.getDataHolder("12076").
				setInt("1352", questionStartId).
				setInt("1353", questionReqNum);
		
		TradePack[] arrays = new TradePack[] { new TradePack(dh.getData()) };
		request = new Request(arrays, 21000, screenId);
		sendRequest(request,2);
	}

	/**
	 * 格式化评测答案，格式如下： 题目数 | 题目选项及对应分值 | 评测分数 | 本地标记（默认值为'A'）<br/>
	 * 取消评测时的标记位为 |<br/>
	 * <br/>
	 * 示例为：2,A(10);B(15);,25,A <br/>
	 * <br/>
	 * 对应的值为
	 * <ul>
	 * <li>题目数：2 题</li>
	 * <li>题目选项：A,评分（10);B,评分（15）;</li>
	 * <li>总评分：25</li>
	 * <li>转流：A</li>
	 * </ul>
	 * <br/>
	 * <br/>
	 * 取消评测示例为：0,,0,, <br/>
	 * <br/>
	 * 对应的值为
	 * <ul>
	 * <li>题目数：0 题</li>
	 * <li>题目选项：空（无）</li>
	 * <li>总评分：0</li>
	 * <li>转流：标志位为 ' '空字符</li>
	 * </ul>
	 * 
	 * @return 格式化后的评测答案
	 */
	private String fmtEvaluationResult()
	{
		StringBuilder evaluationResult = new StringBuilder();
		
		// On a cancel the question count is currPage rather than the quiz size and the local
		// marker is a space; with a total of 0, a fixed string is used instead.
		if (evaluationCancelled) {
			if (clientGrade == 0) {
				cancelledParamToSubmit = "0,,0,, ";
				evaluationResult.append(cancelledParamToSubmit);
			} else {
				// 题目数
				evaluationResult.append(currPage + ",");
				// 题目选项及对应分值
				evaluationResult.append(selectedOptionResult.toString() + ",");
				// 评测分数
				evaluationResult.append(clientGrade + ",");
				// 本地标记
				evaluationResult.append(" ,");
			}
			// 如果评测被取消，则评测结果使用最低的风险承受能力等级
			int levels = evaluationContent.size();
			// Keeps the smallest riskCapability among all levels; with an empty level table,
			// riskId keeps its previous value.
			for (int i = 0; i < levels; i++) {
				if (i == 0) {
					riskId = evaluationContent.get(i).riskCapability;
				} else {
					riskId = Math.min(evaluationContent.get(i).riskCapability,
							riskId);
				}
			}
		} else {
			// 题目数
			evaluationResult.append(quizContent.size() + ",");
			// 题目选项及对应分值
			evaluationResult.append(selectedOptionResult.toString() + ",");
			// 评测分数
			evaluationResult.append(clientGrade + ",");
			// 本地标记
			evaluationResult.append("A,");
		}
		// Example: two questions answered A(10) then B(15) give "2,A(10);B(15);,25,A,", because
		// each option entry already ends with ';' before the separating comma.
		return evaluationResult.toString();
	}

	/**
	 * 提交服务器评测结果
	 */
	private void submitResultToSrv()
	{
		// 先判断评级总分是否为0，如果为0，则直接提示无法提交
		if(clientGrade == 0){
			// A zero total means no answer was banked, so the server is not contacted.
			promptTrade("未做任何题目，无法提交");
			// Nothing was sent, so a cancel ends here and a later submit is not taken as cancelled.
			evaluationCancelled = false;
		}else
		{
			// Java evaluates the chain left to right, so fmtEvaluationResult runs, and on a cancel
			// lowers riskId, before riskId is read for field 1322.
			DataHolder dh = TradeHelper.getDataHolder("12068").
					setInt("1334", 0).
					setString("1333", fmtEvaluationResult()).
					setInt("1322", riskId);

			TradePack[] arrays = new TradePack[] { new TradePack(dh.getData()) };
			request = new Request(arrays, 21000, screenId);
			// The reply is handled in httpCompleted under request id 9, which closes this screen.
			sendRequest(request,9);
		}
	}
	
	/**
	 * 取消评测
	 */
	private void cancelEvaluation() 
	{
		// Must be set before submitting, since both fmtEvaluationResult and the id 9 reply handler
		// branch on it.
		evaluationCancelled = true;
		submitResultToSrv();
	}

	/*
	 * 从服务器获取风险等级标准
	 */
	private void fetchEvaluationBaseInfo()
	{
		// Asks for the table of levels and score ranges; the reply arrives as request id 1 and
		// fills evaluationContent.
		DataHolder dh = TradeHelper.getDataHolder("12078");
		TradePack[] arrays = new TradePack[] { new TradePack(dh.getData()) };
		request = new Request(arrays, 21000, screenId);
		sendRequest(request,1);
	}

	/**
	 * 更新界面元素
	 */

	private void setCurrentPageContent()
	{

		// 累加上一页所选选项的分数并记录对应的选项
		// 第一种情况是当currPage > 0 && currPage <= quizContent.size()
		// 当前题号大于0且不超过题目总数时，取上一页的选项
		if (currPage > 0 && currPage <= quizContent.size()) {
			// currPageGrade and currOptionIndex still hold the choice made on the page just left;
			// this runs once per question, for pages 1 up to the quiz size. Example: leaving a
			// page on option C worth 8 adds 8 and appends "C(8);".
			clientGrade += currPageGrade;
			selectedOptionResult.append((char) ('A' + currOptionIndex));
			selectedOptionResult.append("(");
			selectedOptionResult.append(currPageGrade);
			selectedOptionResult.append(");");
		}
		
		// 第二种情况是当 currPage >= quizContent.size() 
		// 题目作答结束，显示风险评级结果
		if (quizContent.size() <= currPage) {
			// Picks the level whose integer midpoint of minGrade and maxGrade is closest to the
			// total, and the strict comparison keeps the earlier row on a tie. Example: ranges
			// 0-20 (midpoint 10) and 21-40 (midpoint 30) with a total of 25 give distances 15 and
			// 5, so the second level wins.
			int minRgInterval = 0;
			String riskType = "";
			for (int i = 0; i < evaluationContent.size(); i++) {
				EvaluationItem evaluationParapm = evaluationContent.get(i);
				if (evaluationParapm != null) {
					if (i == 0) {
						minRgInterval = Math.abs(clientGrade
								- (evaluationParapm.minGrade + evaluationParapm.maxGrade)
								/ 2);
						riskId = evaluationParapm.riskCapability;
						riskType = evaluationParapm.riskName;
					} else {
						if (minRgInterval	> Math.abs(clientGrade	- (evaluationParapm.minGrade + evaluationParapm.maxGrade)/ 2)) {
							minRgInterval = Math.abs(clientGrade
									- (evaluationParapm.minGrade + evaluationParapm.maxGrade)
									/ 2);
							riskId = evaluationParapm.riskCapability;
							riskType = evaluationParapm.riskName;
						}
					}
				}
			}
			//前往提示界面
			mRiskType = riskType;
			Bundle tData = new Bundle();
			Intent intent = new Intent();
			tData.putInt("type", WarnActivity.ID_RISK_EVALUATION_RESULT);
			tData.putInt("evaluation_grade", clientGrade);
			// The code is placed in parentheses ahead of the name; with no levels loaded, the name
			// is empty and riskId keeps its earlier value.
			tData.putString("risk_type", "(" + riskId + ")" + riskType);
			intent.putExtras(tData);
			// The result page is then started with request code 110, which onActivityResult
			// matches to either submit or cancel.
			intent.setClass(FundRiskEvaluation.this, WarnActivity.class);
			
			// 以能从弹框中获取结果的方式启动activity
			startActivityForResult(intent, 110);
			
			
			// Debug builds also show the total and the chosen level as a toast.
			if (Globe.getDebugStatue()) {
				Toast.makeText(FundRiskEvaluation.this,
						"您的风险测评得分为：" + clientGrade + "\n基金风险承受能力类型为： (" + riskId + ")" + riskType,
						Toast.LENGTH_SHORT).show();
			}
		}else {
			// 如果当前还有未完成的测评，则获取该题的选项及分数
			QuestionContent content = quizContent.get(currPage);

			// 题面
			if (content != null) {
				mQuestion.setText(content.questionText);
				int i = 0;
				// Options fill buttons from index 0 in the order received, with each grade parsed
				// into optionGrades at the same index. A non-numeric grade throws
				// NumberFormatException, and an eleventh option would index past the ten buttons
				// and grades.
				for (int j = 0; j < content.options.size(); j++)
				{
					// Set before the default button is checked, so the listener already accepts
					// that selection.
					if (!gradesUpdated) {
						gradesUpdated = true;
					}
					
					String option = content.options.get(j);
					String grade = content.grades.get(j);
					
					optionGrades[i] = Integer.parseInt(grade);
					// radio是从0--9这样下去的。那就得把多出来的当成invisible的处理。
					mRadioBtns.get(i).setVisibility(View.VISIBLE);
					mRadioBtns.get(i).setText(option);
					i++; // 每添加一个，累加索引
				}
	
				// Hides buttons left over from a longer earlier question so that only this
				// question's options can be chosen.
				for (; i < mRadioBtns.size(); i++) {
					RadioButton rdBtn = mRadioBtns.get(i);
					if (rdBtn != null) {
						rdBtn.setVisibility(View.GONE);
					}
				}
	
				// 默认选择第一个按钮
				mRadioBtns.get(0).setChecked(true);
				// select the first item default.
				currPageGrade = optionGrades[ 0 ];
			}
		}
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only the result page started with code 110 is handled; any other result, including
		// RESULT_CANCELED from a back press, leaves the quiz state unchanged.
		if (requestCode == 110 && resultCode == Activity.RESULT_OK)
		{
			Bundle bundle = data.getExtras();
			// A missing "confirm" extra reads as false and is therefore treated as a cancel.
			Boolean confirmed = bundle.getBoolean("confirm");
			if (confirmed) {
				// 确认提交评测
				submitResultToSrv();
			} else {
				//取消评测
				cancelEvaluation();
			}
		}
	}

	/**
	 * 获取数据域
	 * 
	 * @return 下一个Key
	 */
	private String getNextFieldKey(String currKey, Boolean isGradeKey)
	{
		// Field keys are numeric strings: an option text key is the previous key plus 1, and its
		// grade key is that option key plus 10. Example: starting from "1360", option 0 uses
		// "1361" with grade "1371" and option 1 uses "1362" with grade "1372".
		int key = Integer.parseInt(currKey);
		
		// 返回回答选项对应的选项分值
		if (isGradeKey) {
			return String.valueOf(key + 10);
		}
		
		// 返回问题选项答案
		return String.valueOf(++key);
	}

	/**
	 * 获取风险等级的名称
	 * @param riskCapacity -- 评测分数
	 * @return 风险等级名称
	 */
	private String getRiskLevelName(int riskCapacity)
	{
		// Uses the same nearest-midpoint rule as setCurrentPageContent but returns only the name.
		// Called with 0, it gives the level nearest zero, and "" when no levels are loaded.
		String riskName = "";
		int variance = 0;

		for (int i = 0; i < evaluationContent.size(); i++)
		{
			EvaluationItem evaluationParapm = evaluationContent.get(i);
			if (evaluationParapm != null)
			{
				if (i == 0)
				{
					variance = Math.abs(riskCapacity
							- (evaluationParapm.minGrade + evaluationParapm.maxGrade) / 2);
					riskName = evaluationParapm.riskName;
				} else
				{
					if (variance > Math.abs(riskCapacity	- (evaluationParapm.minGrade + evaluationParapm.maxGrade)/ 2))
					{
						variance = Math.abs(riskCapacity
								- (evaluationParapm.minGrade + evaluationParapm.maxGrade) / 2);
						riskName = evaluationParapm.riskName;
					}
				}
			}
		}

		return riskName;
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.android.dazhihui.WindowsManager#httpCompleted(com.android.dazhihui.http.Response)
	 */
	@Override
	public void httpCompleted(Response response)
	{
		TradePack[] arrays = response.getTradePack();
		// A null pack array is reported as a connection failure and the reply is dropped without
		// touching any state.
		if (arrays == null)
		{
			Toast toast = Toast.makeText(FundRiskEvaluation.this, "\u3000\u3000连接失败，请重试!",
					Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			return;
		}
		TradePack pack = arrays[0];
		DataHolder dh = DataHolder.getFrom(pack.getData());
		// A server-side error shows the server's own message and changes nothing.
		if (!dh.isOK())
		{
			Toast toast = Toast.makeText(FundRiskEvaluation.this, dh.getMessage(),
					Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			return;
		}
		if (response.getTradeRuestId() == 2) // 如果是请求题目
		{
			int n = dh.getRowCount();
			// 添加题目与客户作答选项
			for (int i = 0; i < n; i++)
			{
				QuestionContent content = new QuestionContent();
				// 题目
				content.questionText = dh.getString(i, questionFields[0]);
				// 选项数目
				content.optionCount = Integer.parseInt(dh.getString(i, questionFields[1]));

				// optionCount, parsed from questionFields[1], decides how many option and grade
				// pairs are read for this row; a non-numeric value throws NumberFormatException.
				int numberOfOptions = content.optionCount;
				String optionKey = questionFields[0];
				// 循环，设置题目选项
				for (int j = 0; j < numberOfOptions; j++)
				{
					String keyAnswer = getNextFieldKey(optionKey, false);
					String keyGrades = getNextFieldKey(keyAnswer, true);

					content.options.add(dh.getString(i, keyAnswer));
					content.grades.add(dh.getString(i, keyGrades));
					optionKey = keyAnswer; // 获取下一个
				}
				quizContent.add(content);
			}
			// The first question is drawn only if at least one arrived, but dataRecvFlag is set
			// either way, so update still requests the level table.
			if (n > 0) {
				setCurrentPageContent();
			}
			dataRecvFlag = true;
			return;
		} else if (response.getTradeRuestId() == 1) // 如果请求风险评级参数
		{
			int rowCount = dh.getRowCount();
			// 添加风险等级信息
			if(rowCount == 0){
				// With no level rows, the only button offered closes the screen.
				new AlertDialog.Builder(this)
				.setTitle("提示")
				.setMessage("未取到风险等级标准")
				.setPositiveButton("退出评测", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						finish();
					}
				}).show();
			}
			
			// Each row becomes one level with its code, name and score range; rows keep the
			// server's order, which decides ties in the midpoint search.
			for (int i = 0; i < rowCount; i++)
			{
				EvaluationItem evaluationParapm = new EvaluationItem();
				// 风险承受能力代码
				evaluationParapm.riskCapability = dh.getInt(i, evaluationFields[0]);
				// 风险承受能力名称
				evaluationParapm.riskName = dh.getString(i, evaluationFields[1]);
				// 分数区间
				evaluationParapm.minGrade = dh.getInt(i, evaluationFields[2]);
				evaluationParapm.maxGrade = dh.getInt(i, evaluationFields[3]);
				
				//添加到评估参数向量中
				evaluationContent.add(evaluationParapm);
			}
			
		} else if (response.getTradeRuestId() == 9) // 如果是上传客户选择
		{
			int nRowCount = dh.getRowCount();
			String result = null;
			String riskLevel = null;
			String riskName = null;
			
			// Only the first row is read because the loop breaks after one pass; with no rows, all
			// three values stay null.
			for (int i = 0; i < nRowCount; i++)
			{
				result = dh.getString(i, "1208");
				riskLevel = dh.getString(i, "1322");
				riskName = dh.getString(i, "1336");
				break;
			}
			
			// A null result, whether from no rows or a missing field 1208, is shown as a failure,
			// and the screen still finishes below.
			if (result == null)
			{
				result = "未能成功设置评级结果，请重试。";
				Toast.makeText(FundRiskEvaluation.this, result, Toast.LENGTH_SHORT).show();
			} else
			{
				// 提交成功后记录风险等级
				FundMenu.sRiskScore = String.valueOf(clientGrade);
				// The score is the local total, while the level code and name come from the server
				// reply; all three go into static FundMenu fields shared beyond this activity.
				FundMenu.sRiskLevel = riskLevel;
				FundMenu.sRiskType = riskName;
				Bundle tData = new Bundle();
				Intent intent = new Intent();
				// The cancelled branch shows the name of the level nearest score 0 as the default,
				// instead of the server's result text.
				if (evaluationCancelled) // 测评被取消
				{
					tData.putInt("type", WarnActivity.ID_RISK_EVALUATION_CANCEL);
					tData.putString("default_risk_type", getRiskLevelName(0));
				} else // 测评提交成功
				{
					tData.putInt("type", WarnActivity.ID_RISK_EVALUATION_SUBMIT_OK);
					tData.putString("submit_result", result);
				}
				intent.putExtras(tData);
				intent.setClass(FundRiskEvaluation.this, WarnActivity.class);
				startActivity(intent);
			}
			// Runs after both success and failure, so a failed submission also closes the quiz.
			finish();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.android.dazhihui.WindowsManager#httpException(java.lang.Exception)
	 */
	@Override
	public void httpException(Exception e)
	{
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.android.dazhihui.WindowsManager#update()
	 */
	@Override
	public void update()
	{

		// The level table is requested only after the questions have arrived, and the flag is then
		// cleared so a later update does not fetch it again.
		if (dataRecvFlag)
		{
			fetchEvaluationBaseInfo();
			dataRecvFlag = false;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		return super.onKeyDown(keyCode, event);
	}

	/*
	 * 评级配置
	 */
	class EvaluationItem
	{
		/* 风险承受能力 */
		public int riskCapability;
		/* 风险承受能力等级 */
		public String riskName; 
		/* 分数区间 最小 */
		public int minGrade;
		/* 分数区间 最大 */
		public int maxGrade;
		/* 提示信息 */
		public String noteMsg;

		/**
		 * Builds one debug line with every field of the level, separated by '|'.
		 */
		@Override
		public String toString()
		{
			StringBuilder buff = new StringBuilder();
			buff.append("riskCapability: " + riskCapability + " | ");
			buff.append("riskName: " + riskName + "|");
			buff.append("minGrade: " + minGrade + "|");
			buff.append("maxGrade: " + maxGrade + "|");
			buff.append("noteMsg:  " + noteMsg + "\n");
			return buff.toString();
		}

	}

	/*
	 * 题目内容
	 */
	class QuestionContent
	{
		/* 题面 */
		public String questionText;
		/* 答案 */
		public Vector<String> options;
		/* 选项分数 */
		public Vector<String> grades;

		/* 选项数目 */
		public int optionCount;

		/**
		 * Both vectors start empty and httpCompleted fills them in pairs, so index j of options
		 * and index j of grades belong to the same choice.
		 */
		public QuestionContent()
		{
			options = new Vector<String>();
			grades = new Vector<String>();
		}

		@Override
		public String toString()
		{
			StringBuilder buff = new StringBuilder();
			buff.append("questionText: " + questionText + " | ");
			buff.append("optionCount: " + optionCount + " | ");
			buff.append("{");
			// Relies on grades being at least as long as options, which the paired filling in
			// httpCompleted keeps.
			for (int i = 0; i < options.size(); i++)
			{
				String optionContext = options.get(i);
				String optionGrade = grades.get(i);
				buff.append(" <" + optionContext + ", " + optionGrade + "> ");
			}
			buff.append("}\n");
			return buff.toString();
		}

	}

	@Override
	public void onCreateOptionMenu(Menu menu)
	{
	}
	
	@Override
	public void onOptionMenuSelect(int index)
	{
	}

	@Override
	public void clean() {
	}
	
	@Override
	public void destroy()
	{
	}

}
