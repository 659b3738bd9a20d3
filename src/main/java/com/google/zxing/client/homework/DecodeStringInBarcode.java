/*
 * Turns a scanned homework or exam code into a HomeworkInfo page layout, either by parsing a code
 * string locally or by first fetching that string from a server. The constructor picks the path:
 * an empty input decodes the built-in testStr, "test" loads fixed sample data, and any other input
 * is sent as a QR ID to getHomeworkInfoByID, whose response text goes to DecodeString.
 * DecodeString maps each character to its position in Digs. A type of 3 or more means the rest is
 * Base64 JSON for setExamInfo; otherwise the values fill resultVec, and setInfo reads them as a
 * fixed header followed by per-question records. Both outcomes reach the activity as a
 * get_homework_from_server message: an empty string after a decode, or error text with homework
 * set to null.
 */
package com.google.zxing.client.homework;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.client.android.CaptureActivity;
import com.google.zxing.client.android.R;
import com.google.zxing.client.homework.utils.GetQrcodeClientRequestVo;
import com.google.zxing.client.homework.utils.GetQrcodeClientResultVo;
import com.google.zxing.client.homework.utils.NetHttpClient;
import com.google.zxing.client.homework.utils.ZxingUMengUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class DecodeStringInBarcode implements Serializable {

	private static final String TAG = "DecodeStringInBarcode";
	private static final String testStr = "GzzzjAzzzewzzjktzmzjZfp7ZzPjOdzszjZep7lsw_vVLhO8qfxh7eS8qfxeZfj8zcXCBoZTKrTKfTKJTKBzc6YzoZTizTiqTivTiezZYq1Q=8";
	/**
	 * Millimetres-to-pixels factor used by every pixel-valued field; the constructor multiplies it
	 * by rate before any decoding, so with rate 2 it becomes 11.92.
	 */
	private float PixelsInMM = 5.96f;
	/**
	 * Holds one integer per kept code character, its index in Digs; getNumber and setInfo read it
	 * as a position-addressed digit stream, and DecodeString clears it first.
	 */
	private Vector<Integer> resultVec = new Vector<Integer>();
	/**
	 * Created in the constructor and filled by setTestInfo, setExamInfo or setInfo;
	 * dismissProgressDialogAndToast sets it to null, so getHomework can return null after a
	 * failure.
	 */
	private HomeworkInfo homework = null;
	private CaptureActivity mContext;
	private String QrID = "";// 二维码的内容，用户向服务器传递参数的值
	/**
	 * Lookup alphabet: a character's value is its position in this string, so its order must match
	 * whatever produced the code.
	 */
	private static final String Digs = "zjpcZPqldmGv4nbTheRrH1AafsQNu5JCoV0BOL9I6X2gE_kyW8xUtw=F3KiD7YMS?!-";
	/**
	 * Radix for multi-character numbers in getNumber; setInfo's range check allows values up to
	 * MaxNumInChar + 2.
	 */
	private static final int MaxNumInChar = 64;
	// 用于结束后获取homework
	private int type = 0;
	/**
	 * The no-argument Handler binds to the looper of the thread that creates this object; any
	 * message it gets re-requests the server with the current QrID and type, which DecodeString
	 * uses for short codes.
	 */
	final Handler m_handler = new Handler() {
		public void handleMessage(Message msg) {
			getHomeworkInfoByID(QrID, type);
		}
	};

	/**
	 * rate scales PixelsInMM and is passed to HomeworkInfo; type is stored for the deferred
	 * request in m_handler and also sent with the server request.
	 */
	public DecodeStringInBarcode(CaptureActivity context, String str,
			float rate, int type) throws NullPointerException {
		mContext = context;
		this.type = type;
		if (rate != 1.0f)
			PixelsInMM = PixelsInMM * rate;
		homework = new HomeworkInfo(rate);
		if (null == str || str.length() == 0) {
			// With nothing to look up, the built-in testStr is decoded locally instead.
			DecodeString();
		} else {
			String test = "test";
			// The literal "test" skips decoding; setTestInfo fills fixed sample values.
			if (str.compareTo(test) == 0) {
				setTestInfo();
			} else {
				// QrID is set before the request so the deferred request and both layout parsers
				// copy the same ID into homework.
				QrID = str;
				getHomeworkInfoByID(str, type);
				Log.d("DecodeStringInBarcode", "homework QRID : " + this.QrID);
			}
		}
	}

	private void DecodeString() {
		String str = testStr;
		DecodeString(str);
	}

	/**
	 * -1 is what getNumber returns when the vector is too short, so printInfo skips any field that
	 * equals it.
	 */
	private boolean checkInfo(long data) {
		if (data == -1) {
			android.util.Log.e(TAG, "checkInfo data error : equal -1");
			return false;
		}
		return true;
	}

	/**
	 * Example: with 40 entries, pos 38 and len 2 pass, while pos 39 and len 2 fail because 41
	 * entries would be needed.
	 */
	private boolean checkVector(int pos, int len) {
		if (resultVec.size() < pos + len) {
			android.util.Log.e(TAG, "DecodeStringInBarcode data error");
			return false;
		}
		return true;
	}

	/**
	 * Works on the activity's shared request object, so the ID and type set here stay on that
	 * object after the call.
	 */
	private void getHomeworkInfoByID(String id, int type) {
		GetQrcodeClientRequestVo qrcodeRequst = mContext.getQrcodeRequst();
		String url = mContext.getBaseUrl() + "/common/get_qrcode_client_nocheck";
		// When the request has no header ID yet (-1), a fixed header is filled in and the
		// get_qrcode endpoint replaces the nocheck one.
		if (qrcodeRequst.getHeaderID() == -1) {
			qrcodeRequst.setHeader(1141,"3.1.3","AndroidStudent","YOUR_APP_KEY","SWPZSSNNFQ8SZD9T;6.0;x600");
			url = mContext.getBaseUrl() + "/common/get_qrcode";
		}	
		
		qrcodeRequst.setQrID(id);
		qrcodeRequst.setType(type);
		// json转换
		String json = JSON.toJSONString(qrcodeRequst);
		// show request json log
		Log.d("login", "用户名密码登录json request=======" + json);
		// The JSON body is sent as UTF-8; the response arrives on callbacks, so this method
		// returns before any decoding happens.
		StringEntity entity = new StringEntity(json, "UTF-8");
		NetHttpClient.post(mContext, url, entity,
				new AsyncHttpResponseHandler() {
					// 成功
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// new String(byte[]) decodes with the platform default charset.
						String result = new String(responseBody);
						Log.d("login", "用户名密码登录json result=======" + result);
						// An empty body counts as a server error: the dialog closes, homework
						// becomes null, and the failure is reported through ZxingUMengUtils.
						if (TextUtils.isEmpty(result)) {
							dismissProgressDialogAndToast(R.string.request_server_error);
							ZxingUMengUtils.onOnePageFaildWrongbook(mContext,mContext.getText(R.string.request_server_error).toString());
							
						} else {
							GetQrcodeClientResultVo clientResultVo = JSON
									.parseObject(
											result,
											GetQrcodeClientResultVo.class);
							Log.e("DBC", "getqrcode--" + result);
							// Only a successful response header leads to decoding; its info string
							// is the encoded code and goes through the same DecodeString path as
							// local input.
							if (clientResultVo.getResponseHeader()
									.getSuccessful()) {
								String homeworkString = clientResultVo
										.getInfo();
								Log.d("DecodeStringInBarcode",
										"homework String : " + homeworkString);
								DecodeString(homeworkString);
							} else {
								// The server's own message is shown to the user and passed to the
								// failure report.
								dismissProgressDialogAndToast(clientResultVo
										.getResponseHeader().getMsg());
								ZxingUMengUtils.onOnePageFaildWrongbook(mContext,clientResultVo
										.getResponseHeader().getMsg());
							}

						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// Network failures show the generic server-error text but report the
						// exception's message.
						dismissProgressDialogAndToast(R.string.request_server_error);
						ZxingUMengUtils.onOnePageFaildWrongbook(mContext,error.getMessage());
						error.printStackTrace();
					}

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onFinish() {
						super.onFinish();
					}
				});
	}

	/**
	 * Reads len entries from pos as a base-MaxNumInChar number, most significant first, and can
	 * convert it from millimetres to pixels. Example: entries 2 and 5 give 2*64+5 = 133, and with
	 * PixelsInMM 5.96 the pixel form is 792. Returns -1 when the vector is too short.
	 */
	private long getNumber(int pos, int len, boolean pixels) {
		if (false == checkVector(pos, len)) {
			return -1;
		}
		long value = 0;
		for (int i = 0; i < len; ++i) {
			value = value * MaxNumInChar + resultVec.get(pos + i);
		}
		if (pixels) {
			// The cast truncates toward zero, so 792.68 becomes 792.
			return ((long) (value * PixelsInMM));
		} else {
			return value;
		}
	}

	/**
	 * Debug dump only; each field holding -1 is skipped, and a rectangle is logged only when all
	 * four edges are valid.
	 */
	private void printInfo() {
		int i;
		if (true == checkInfo(homework.getVersion()))
			android.util.Log.d(TAG,
					"homework Version : " + homework.getVersion());
		if (true == checkInfo(homework.getType()))
			android.util.Log.d(TAG, "homework Type : " + homework.getType());
		android.util.Log.d(TAG, "homework QRID : " + homework.getQRID());
		if (true == checkInfo(homework.getHomeworkOrWrongBookID()))
			android.util.Log.d(TAG, "homework HomeworkOrWrongBookID : "
					+ homework.getHomeworkOrWrongBookID());
		if (true == checkInfo(homework.getStudentID()))
			android.util.Log.d(TAG,
					"homework StudentID : " + homework.getStudentID());
		if (true == checkInfo(homework.getClassID()))
			android.util.Log.d(TAG,
					"homework classID : " + homework.getClassID());

		if (true == checkInfo(homework.getOutter_t())
				&& true == checkInfo(homework.getOutter_l())
				&& true == checkInfo(homework.getOutter_b())
				&& true == checkInfo(homework.getOutter_r())) {
			android.util.Log.d(TAG,
					"homework Outter : " + homework.getOutter_t() + " "
							+ homework.getOutter_l() + " "
							+ homework.getOutter_b() + " "
							+ homework.getOutter_r());
		}

		if (true == checkInfo(homework.getInner_t())
				&& true == checkInfo(homework.getInner_l())
				&& true == checkInfo(homework.getInner_b())
				&& true == checkInfo(homework.getInner_r())) {
			android.util.Log.d(TAG,
					"homework Inner : " + homework.getInner_t() + " "
							+ homework.getInner_l() + " "
							+ homework.getInner_b() + " "
							+ homework.getInner_r());
		}

		if (true == checkInfo(homework.getPN()))
			android.util.Log.d(TAG, "homework PN : " + homework.getPN());
		if (true == checkInfo(homework.getW1()))
			android.util.Log.d(TAG, "homework W1 : " + homework.getW1());
		if (true == checkInfo(homework.getW2()))
			android.util.Log.d(TAG, "homework W2 : " + homework.getW2());
		if (true == checkInfo(homework.getLeft1()))
			android.util.Log.d(TAG, "homework Left1 : " + homework.getLeft1());
		if (true == checkInfo(homework.getLeft2()))
			android.util.Log.d(TAG, "homework Left2 : " + homework.getLeft2());
		if (true == checkInfo(homework.getOptionWidth()))
			android.util.Log.d(TAG, "homework optionWidth : "
					+ homework.getOptionWidth());
		if (true == checkInfo(homework.getNotOptionWidth()))
			android.util.Log.d(TAG, "homework notOptionWidth : "
					+ homework.getNotOptionWidth());

		for (i = 0; i < homework.getQuestionList().size(); ++i)// 题目
		{
			QuestionInfo qInfo = homework.getQuestionList().get(i);
			if (true == checkInfo(qInfo.getQI()))
				android.util.Log.d(TAG, "homework question serial:" + i
						+ " qInfo.getQI() : " + qInfo.getQI());
			if (true == checkInfo(qInfo.getQT()))
				android.util.Log.d(TAG, "homework question serial:" + i
						+ " qInfo.getQT() : " + qInfo.getQT());
			if (true == checkInfo(qInfo.getTop()))
				android.util.Log.d(TAG, "homework question serial:" + i
						+ " qInfo.getTop() : " + qInfo.getTop());
			if (true == checkInfo(qInfo.getColumn()))
				android.util.Log.d(TAG, "homework question serial:" + i
						+ " qInfo.getColumn() : " + qInfo.getColumn());

			ArrayList<Integer> centerXVec = qInfo.getCenterXVec();
			ArrayList<Integer> centerYVec = qInfo.getCenterYVec();
			// Stops at the shorter list so a mismatched X and Y count cannot index past either.
			for (int j = 0; j < centerXVec.size() && j < centerYVec.size(); ++j) {
				if (true == checkInfo(centerXVec.get(j))
						&& true == checkInfo(centerYVec.get(j))) {
					android.util.Log.d(TAG, "homework question serial:" + i
							+ " center:" + j + " X:" + centerXVec.get(j)
							+ " Y:" + centerYVec.get(j));
				}
			}

			Vector<Integer> heightVec = qInfo.getHeightVec();
			for (int j = 0; j < heightVec.size(); ++j) {
				if (true == checkInfo(heightVec.get(j)))
					android.util.Log.d(TAG, "homework question serial:" + i
							+ " heightVec serial:" + j + " H:"
							+ heightVec.get(j));
			}
		}
	}

	/**
	 * @Description:解析外勤二维码数据
	 * @param iVersion
	 * @param iType
	 * @param scanResult
	 */
	private void setExamInfo(int iVersion, int iType, JSONObject scanResult) {
		Log.e("DBC", "scanResult:" + JSON.toJSONString(scanResult));
		homework.setVersion(iVersion);
		homework.setType(iType);
		// All lengths in the JSON are millimetres; each is multiplied by PixelsInMM, and the outer
		// frame, W1 and W2 are truncated to int.
		homework.setQrmodulecount(scanResult.getIntValue("modulecount"));
		homework.setQRID(QrID);
		homework.setPageNumber(scanResult.getIntValue("pageNumber"));
		homework.setHomeworkOrWrongBookID(scanResult.getJSONObject("info")
				.getLongValue("examID"));
		homework.setUnitID(scanResult.getJSONObject("info").getLongValue(
				"unitID"));
		homework.setTeachingAssistsID(scanResult.getJSONObject("info")
				.getLongValue("teachingAssistsID"));
		homework.setStudentID(scanResult.getJSONObject("info").getLongValue(
				"studentID"));
		homework.setClassID(scanResult.getJSONObject("info").getLongValue(
				"classID"));
		homework.setOutter_t((int) (scanResult.getJSONObject("outter")
				.getFloatValue("t") * PixelsInMM));
		homework.setOutter_l((int) (scanResult.getJSONObject("outter")
				.getFloatValue("l") * PixelsInMM));
		homework.setOutter_b((int) (scanResult.getJSONObject("outter")
				.getFloatValue("b") * PixelsInMM));
		homework.setOutter_r((int) (scanResult.getJSONObject("outter")
				.getFloatValue("r") * PixelsInMM));

		homework.setPN(scanResult.getIntValue("pageNumber"));
		homework.setW1((int) (scanResult.getFloatValue("qrcodeSize") * PixelsInMM));
		homework.setW2((int) (scanResult.getFloatValue("identificationPointSize") * PixelsInMM));
		
		// 学号
		List<StudentXuehaoInfo> studentXuehaoList = new ArrayList<StudentXuehaoInfo>();
		JSONArray studentXuehaoArr = scanResult.getJSONArray("studentXuehao");
		// studentXuehao is optional; when absent, an empty list is stored rather than null.
		if (studentXuehaoArr != null) {
			for (int i = 0; i < studentXuehaoArr.size(); i++) {
				StudentXuehaoInfo studentXuehaoInfo = new StudentXuehaoInfo();
				JSONObject studentXuehao = studentXuehaoArr.getJSONObject(i);
				studentXuehaoInfo.setL(studentXuehao.getFloatValue("l")* PixelsInMM);
				studentXuehaoInfo.setR(studentXuehao.getFloatValue("r")* PixelsInMM);
				studentXuehaoInfo.setT(studentXuehao.getFloatValue("t") * PixelsInMM);
				studentXuehaoInfo.setB(studentXuehao.getFloatValue("b")* PixelsInMM);
				studentXuehaoList.add(studentXuehaoInfo);
			}		
		}
		homework.setStudentXuehaoList(studentXuehaoList);

		// Cleared first so a repeated decode does not append to questions from an earlier one.
		homework.getQuestionList().clear();
		JSONArray questionList = scanResult.getJSONArray("questionList");
		for (int i = 0; i < questionList.size(); i++) {
			QuestionInfo questionInfo = new QuestionInfo();
			JSONObject question = questionList.getJSONObject(i);
			// Added before it is filled; the list holds this same object, so the setters below
			// still update the stored question.
			homework.addQuestion(questionInfo);
			questionInfo.getHeightVec().clear();
			questionInfo.setQI(question.getLongValue("questionID"));
			int qt = question.getIntValue("questionType");
			questionInfo.setQT(qt);

			// Types 3 and above, except 7, carry one answer rectangle; types 1, 2 and 7 carry a
			// list of option rectangles; any other type, such as 0, gets neither.
			if (qt >= 3 && qt != 7) {
				JSONObject position = question.getJSONObject("position");
				questionInfo.getPosition().setBottom(
						position.getFloatValue("b") * PixelsInMM);
				questionInfo.getPosition().setTop(position.getFloatValue("t") * PixelsInMM);
				questionInfo.getPosition().setLeft(position.getFloatValue("l") * PixelsInMM);
				questionInfo.getPosition().setRight(position.getFloatValue("r") * PixelsInMM);
			} else if (qt == 1 || qt == 2 || qt == 7) {
				JSONArray optionList = question.getJSONArray("optionList");
				for (int j = 0; j < optionList.size(); j++) {
					TLBR tlbr = new TLBR();
					tlbr.setBottom(optionList.getJSONObject(j).getFloatValue(
							"b") * PixelsInMM);
					tlbr.setTop(optionList.getJSONObject(j).getFloatValue("t") * PixelsInMM);
					tlbr.setLeft(optionList.getJSONObject(j).getFloatValue("l") * PixelsInMM);
					tlbr.setRight(optionList.getJSONObject(j).getFloatValue("r") * PixelsInMM);

					questionInfo.getOptionList().add(tlbr);
				}
			}

		}

		printInfo();
		Handler handler = mContext.getHandler();
		// An empty string as obj marks a finished decode; dismissProgressDialogAndToast sends the
		// same id with error text instead.
		Message msg = Message.obtain(handler, R.id.get_homework_from_server,
				"");
		handler.sendMessage(msg);
	}

	/**
	 * Reads a fixed 40-entry header, then question records until the data runs out; returns -1
	 * without touching homework when there are fewer than 40 entries or any value lies outside
	 * 0..66, else 0 after posting the result message.
	 */
	private int setInfo() {
		int pos = 0;
		int num = resultVec.size();
		// The header below consumes exactly 40 entries (1+5+5+5+8+1+2+2+1+8+2), so anything
		// shorter cannot hold it.
		if (resultVec.size() < 40) {
			return -1; // error
		}
		for (int i = 0; i < num; ++i)// 判断所有二维码内容是否均在范围内
		{
			// DecodeString stores -1 for an unknown character, so this check is where such a code
			// is rejected.
			if (resultVec.get(i) < 0 || resultVec.get(i) >= MaxNumInChar + 3) {
				return -1;
			}
		}
		pos = 0;
		// The first entry packs version*8+type; for example, 10 gives version 1 and type 2.
		homework.setVersion(resultVec.get(pos) / 8);
		homework.setType(resultVec.get(pos) % 8);
		++pos;// 版本号和类型号

		homework.setQRID(QrID);

		homework.setHomeworkOrWrongBookID(getNumber(pos, 5, false));
		pos += 5;// 作业单ID

		homework.setStudentID(getNumber(pos, 5, false));
		pos += 5;// 学生ID

		homework.setClassID(getNumber(pos, 5, false));
		pos += 5; // 班级ID

		homework.setOutter_t((int) getNumber(pos, 2, true));
		pos += 2; // outter.t —— 2
		homework.setOutter_l((int) getNumber(pos, 2, true));
		pos += 2; // outter.l —— 2
		homework.setOutter_b((int) getNumber(pos, 2, true));
		pos += 2; // outter.b —— 2
		homework.setOutter_r((int) getNumber(pos, 2, true));
		pos += 2; // outter.r —— 2

		homework.setPN((int) getNumber(pos, 1, false));
		pos += 1;// PN
		homework.setLeft1((int) getNumber(pos, 2, true));
		pos += 2;// left1
		homework.setLeft2((int) getNumber(pos, 2, true));
		pos += 2;// left2
		homework.setOptionWidth((int) getNumber(pos, 1, true));
		pos += 1;// optionWidth
		homework.setInner_t((int) getNumber(pos, 2, true));
		pos += 2; // inner.t —— 2
		homework.setInner_l((int) getNumber(pos, 2, true));
		pos += 2; // inner.l —— 2
		homework.setInner_b((int) getNumber(pos, 2, true));
		pos += 2; // inner.b —— 2
		homework.setInner_r((int) getNumber(pos, 2, true));
		pos += 2; // inner.r —— 2
		// Half the inner frame's width, taken from the pixel values just set, so inner l and r
		// must be read first.
		homework.setNotOptionWidth((homework.getInner_r() - homework
				.getInner_l()) / 2); // notOptionWidth
		// W1 and W2 share two chars as w1*64 + w2. The split is done first, and each part is
		// then scaled by PixelsInMM.
		int w12 = (int) getNumber(pos, 2, false);
		// Example: w12 = 650 gives 10 and 10, each scaled to 59 pixels at PixelsInMM 5.96.
		homework.setW1((int) ((w12 / 64) * PixelsInMM));
		homework.setW2((int) ((w12 % 64) * PixelsInMM));
		pos += 2;

		homework.getQuestionList().clear();

		// Heights are compared after conversion to pixels, so the escape markers are the pixel
		// forms of raw values 65 and 64.
		int mark65to2 = (int) (65 * PixelsInMM);
		int mark64to3 = (int) (64 * PixelsInMM);
		// State for the record loop: -2 reads a question ID, -1 reads type/column/top, and any
		// other value reads the question body and then returns to -2.
		int infoType = -2;
		int questionNum = -1;
		while (pos < num) {
			if (infoType == -2) {
				homework.addQuestion(new QuestionInfo());
				questionNum++;
				homework.getQuestionList().get(questionNum).getHeightVec()
						.clear();
				homework.getQuestionList().get(questionNum)
						.setQI(getNumber(pos, 5, false));
				pos += 5;
				infoType++;
			} else if (infoType == -1) {
				// Example: 2597 = 2*1024 + 1*512 + 37 gives qt 2, column 1 and top 37.
				int Column_QT_Top = (int) getNumber(pos, 2, false);// qt*1024+column*512+top
				pos += 2;
				int qt = 0;
				int column = 0;
				int top = 0;
				qt = Column_QT_Top / 1024;
				column = (Column_QT_Top % 1024) / 512;
				top = (Column_QT_Top % 512);
				homework.getQuestionList().get(questionNum).setQT(qt);
				homework.getQuestionList().get(questionNum).setColumn(column);
				homework.getQuestionList()
						.get(questionNum)
						.setTop(
								qt % 2 == 0 ? top
										: ((int) (top * PixelsInMM)));

				++infoType;
			} else {
				int qt = homework.getQuestionList().get(questionNum).getQT();
				int labelNum = homework.getQuestionList().get(questionNum)
						.getTop();
				// Each centre takes three entries: Y is the low 9 bits scaled to pixels, and X is
				// the whole value scaled then divided by 512. Example: 512100 gives Y 596 and X
				// 5961 at PixelsInMM 5.96.
				if (qt == 0 || qt == 2) {
					for (int i = 0; i < labelNum; ++i) {
						int centerNum = (int) getNumber(pos, 3, false);
						int centerY = (int) (centerNum % 512 * PixelsInMM);
						int centerX = (int) ((centerNum * PixelsInMM) / 512.0f);
						homework.getQuestionList().get(questionNum)
								.addCenter(centerX, centerY);

						pos += 3;
						// Leaves the centre loop once at most one entry remains after this centre.
						if (pos >= num - 1) {
							break;
						}
					}
				} else {
					// Other types store one height: a plain single entry; after the pixel form of
					// 65, the next single entry; after the pixel form of 64, the next two entries.
					// A value read after 65 that equals the 64 marker is replaced by the following
					// two entries.
					int height = (int) getNumber(pos, 1, true);
					pos += 1;

					if (height == mark65to2) {
						height = (int) getNumber(pos, 1, true);
						pos += 1;

					}
					if (height == mark64to3) {
						height = (int) getNumber(pos, 2, true);
						pos += 2;
					}
					// Zero or negative heights, including -1 from a short vector, are not stored.
					if (height > 0) {
						homework.getQuestionList().get(questionNum)
								.addHeight(height);
					}

					homework.getQuestionList().get(questionNum)
							.setPicPath("testPic.jpg");
				}
				// With at most one entry left, no five-entry question ID can follow, so the loop
				// ends instead of starting a new record.
				if (pos >= num - 1) {
					break;
				}
				infoType = -2;
			}
		}
		printInfo();

		Handler handler = mContext.getHandler();
		Message msg = Message.obtain(handler, R.id.get_homework_from_server,
				"");
		handler.sendMessage(msg);
		return 0;
	}

	/**
	 * Hard-coded sample layout for the "test" input; unlike the decode paths, it posts no message
	 * to the activity handler.
	 */
	private void setTestInfo() {
		homework.setVersion(1);
		homework.setType(1);
		homework.setHomeworkOrWrongBookID((long) 1);
		homework.setStudentID((long) 1);
		homework.setOutter_t(98);
		homework.setOutter_l(8);
		homework.setOutter_b(783);
		homework.setOutter_r(556);
		homework.setPN(1);
		homework.setCH(766);
		QuestionInfo qInfo = new QuestionInfo();
		qInfo.setQI((long) 1);
		qInfo.setQT(1);
		qInfo.setColumn(1);
		qInfo.setTop(157);
		qInfo.addHeight(39);
		qInfo.addHeight(19);
		qInfo.addHeight(23);
		qInfo.addHeight(19);

		homework.addQuestion(qInfo);

		qInfo = new QuestionInfo();
		qInfo.setQI((long) 2);
		qInfo.setQT(2);
		qInfo.setColumn(1);
		qInfo.setTop(274);
		qInfo.addHeight(126);

		homework.addQuestion(qInfo);

		qInfo = new QuestionInfo();
		qInfo.setQI((long) 3);
		qInfo.setQT(3);
		qInfo.setColumn(1);
		qInfo.setTop(502);
		qInfo.addHeight(236);

		homework.addQuestion(qInfo);

		qInfo = new QuestionInfo();
		qInfo.setQI((long) 4);
		qInfo.setQT(3);
		qInfo.setColumn(2);
		qInfo.setTop(184);
		qInfo.addHeight(214);

		homework.addQuestion(qInfo);

		qInfo = new QuestionInfo();
		qInfo.setQI((long) 5);
		qInfo.setQT(3);
		qInfo.setColumn(2);
		qInfo.setTop(502);
		qInfo.addHeight(236);

		homework.addQuestion(qInfo);
	}

	/**
	 * Resolves the string resource and hands it to the String overload.
	 */
	public void dismissProgressDialogAndToast(int resId) {
		String str = mContext.getResources().getText(resId).toString();
		dismissProgressDialogAndToast(str);
	}

	// getter setter
	public HomeworkInfo getHomework() {
		return homework;
	}

	/**
	 * Returns the field itself, so changes made through it affect later getNumber calls.
	 */
	public Vector<Integer> getResultVec() {
		return resultVec;
	}

	public void setResultVec(Vector<Integer> resultVec) {
		this.resultVec = resultVec;
	}

	/**
	 * @Description:解码二维码
	 * @param str
	 */
	private void DecodeString(String str) {
		// Cleared so entries from an earlier decode are not mixed in.
		resultVec.clear();
		Log.e("DBC", "before decode-->" + str);
		// The first character's Digs index packs version*8 + type, the same packing setInfo reads
		// from entry 0.
		int txDigs = Digs.indexOf(str.charAt(0));
		int iVersion = txDigs / 8;
		int iType = txDigs % 8;
		// Types 3 and above hold Base64-encoded JSON after the first character, which is left out
		// of the decoded text.
		if (iType >= 3) {// 外勤考试
			String info = str.substring(1);
			JSONObject textInfo = JSON.parseObject(new String(Base64.decode(info, Base64.DEFAULT)));
			Log.e("DBC", "decode-->" + textInfo);
			setExamInfo(iVersion, iType, textInfo);

		} else {

			for (int i = 0; i < str.length(); ++i) {
				// Unknown characters give -1 and are logged but still stored, which makes
				// setInfo's range check reject the code.
				int num = Digs.indexOf(str.charAt(i));
				if (num == -1) {
					android.util.Log.d(TAG,
							"Found error char in barcode string " + i + " "
									+ str.charAt(i));
				}
				// Characters whose Digs index is 66 are left out of the vector.
				if (num != 66) {
					resultVec.add(new Integer(num));
				}
			}

			// Five or fewer entries are read whole as one ID number, including the leading
			// version/type entry, and the server is queried again through m_handler instead of
			// decoding a layout.
			if (resultVec.size() <= 5) {
				homework.setHomeworkOrWrongBookID(getNumber(0,
						resultVec.size(), false));
				m_handler.sendMessage(new android.os.Message());
			} else {
				setInfo();
			}

		}
	}

	/**
	 * Used for every failure: closes the dialog, clears homework and passes tipStr as the message
	 * object so the activity can show it.
	 */
	public void dismissProgressDialogAndToast(String tipStr) {
		mContext.dismissProgressDialog();
		homework = null;
		Handler handler = mContext.getHandler();
		Message msg = Message.obtain(handler, R.id.get_homework_from_server,
				tipStr);
		handler.sendMessage(msg);
	}

	public static String getDigs() {
		return Digs;
	}

	public static int getMaxNumInChar() {
		return MaxNumInChar;
	}

	public static String getTAG() {
		return TAG;
	}

	public static String getTestStr() {
		return testStr;
	}

}
