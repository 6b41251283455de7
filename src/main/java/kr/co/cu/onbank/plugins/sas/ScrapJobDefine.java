/*
 * Maps a scraping request key and authentication type to an ordered list of job names, then builds
 * each job's script text from an Android string resource filled with request parameters.
 * getScrapJob picks one of three tables: certificate login, the first step of a
 * financial-certificate pre-login, or the full financial-certificate flow. getScrapJobInString
 * formats one named job. It encrypts passwords, names and extra info through the given SASCrypto
 * and sends resident numbers through sasEncJuminNo, which first decrypts them with a key taken
 * from the session cookie.
 */
package kr.co.cu.onbank.plugins.sas;

import android.content.Context;

import com.nortevia.xecure.XApplication;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import kr.co.cu.commonmodule.utils.LogUtil;
import kr.co.cu.onbank.plugins.sas.crypto.SASCrypto;
import kr.co.cu.onbank.utils.AES256Util;
import kr.co.cu.onbank.utils.StringUtil;

import org.json.JSONObject;

public class ScrapJobDefine {
    private static final String TAG = ScrapJobDefine.class.getSimpleName();
	
	/**
	 * Job lists are comma-separated strings whose first entry is the login step; entries after a
	 * comma keep a leading space, so callers trim each name.
	 */
	private static HashMap<String,String> getScrapJobs(){
		HashMap<String,String> scrapJobs = new HashMap<String,String>();
		scrapJobs.put("NHIS", "nhis_login, nhis_check, nhis_pay_check");
		scrapJobs.put("HOMETAX2", "hometax_login, hometax_pay_check");
		scrapJobs.put("HOMETAX2_N", "hometax_login, hometax_pay_check");
		scrapJobs.put("HOMETAX", "hometax_login, hometax_pay_check, hometax_business_status, hometax_business_check");
		scrapJobs.put("SCOURT", "scourt_check");
		return scrapJobs;
	}
	
	/**
	 * Holds only the first login step, so a pre-login request runs a single job.
	 */
	private static HashMap<String,String> getScrapJobsFinPreLogin(){
		HashMap<String,String> scrapJobs = new HashMap<String,String>();
		scrapJobs.put("NHIS", "nhis_login_fin1");
		scrapJobs.put("HOMETAX", "hometax_login_fin1");
		return scrapJobs;
	}
	
	private static HashMap<String,String> getScrapJobsFin(){
		HashMap<String,String> scrapJobs = new HashMap<String,String>();
		scrapJobs.put("NHIS", "nhis_login_fin2, nhis_check, nhis_pay_check");
		scrapJobs.put("HOMETAX", "hometax_login_fin2, hometax_pay_check, hometax_business_status, hometax_business_check");
		return scrapJobs;
	}

	
	/**
	 * Any authType other than "cert", including null, selects a financial-certificate table, and
	 * preLogin "Y" narrows it to the first login step. A key missing from the chosen table, such
	 * as HOMETAX2 with a financial certificate, leaves strJobs null, so split throws
	 * NullPointerException.
	 */
	public static String[] getScrapJob(String jobKey, String authType, String preLogin){
		HashMap<String,String> scrapJobs;
		//1. 국민건강보험공단 로그인 -> 국민건강징수내역
		//2. 홈택스 로그인 -> 세금납부내역조회, 사업자등록신청조회, 사업자정보조회
	
		if("cert".equals(authType)){
			scrapJobs = getScrapJobs();
		}else{
			if("Y".equals(preLogin)){
				scrapJobs = getScrapJobsFinPreLogin();
			}else{
				scrapJobs = getScrapJobsFin();
			}
		}
		
		String strJobs = scrapJobs.get(jobKey);
		// Example: "nhis_login, nhis_check, nhis_pay_check" splits into "nhis_login", "
		// nhis_check" and " nhis_pay_check".
		String[] arrJobs = strJobs.split(",");
		return arrJobs;
	}
	
	/**
	 * The job name is also the name of a string resource whose format placeholders must match the
	 * argument order passed below. getIdentifier returns 0 for an unknown name, and getString then
	 * throws Resources.NotFoundException. Missing parameters become empty strings through
	 * optString.
	 */
	public static String getScrapJobInString(Context context, SASCrypto sasCrypto, String argJob, JSONObject param){
		int intStringID = context.getResources().getIdentifier(argJob, "string", context.getPackageName());
		String scrapJob = "";
		// Any name containing "login" enters this branch, so certificate fields are read and the
		// password encrypted before the specific login kind is chosen.
		if(argJob.trim().contains("login")){
			String certNm = param.optString("certNm");
			String certExpire = param.optString("certExpire");
			String certPw = param.optString("certPw");
			certPw = sasCrypto.enc(certPw);
			
			if(argJob.trim().equals("nhis_login")){
				String juminNo = param.optString("juminNo");
				juminNo = sasEncJuminNo(sasCrypto, juminNo);
				scrapJob = context.getResources().getString(intStringID, juminNo, certNm, certExpire, certPw);
			}else if(argJob.trim().equals("nhis_login_fin1")) {
				LogUtil.i(TAG,"NHIS 금융인증서 로그인 1차");
				String juminNo = param.optString("juminNo");
				juminNo = sasEncJuminNo(sasCrypto, juminNo);
				scrapJob = context.getResources().getString(intStringID, juminNo, "");
			}else if(argJob.trim().equals("nhis_login_fin2")) {
				LogUtil.i(TAG,"NHIS 금융인증서 로그인 2차 : "+argJob);
				String signedVals = param.optString("signedVals");
				String certSeqNum = param.optString("certSeqNum");
				String juminNo = param.optString("juminNo");
				juminNo = sasEncJuminNo(sasCrypto, juminNo);
				scrapJob = context.getResources().getString(intStringID, signedVals, certSeqNum, juminNo, "");
			}else if(argJob.trim().equals("hometax_login_fin2")) {
				LogUtil.i(TAG,"HomeTax 금융인증서 로그인 2차 : "+argJob);
				String apiSeq = param.optString("apiSeq");
				String signedVals = param.optString("signedVals");
				String certSeqNum = param.optString("certSeqNum");
				String rValue = param.optString("rValue");
				String certificate = param.optString("certificate");
				scrapJob = context.getResources().getString(intStringID, apiSeq,signedVals, certSeqNum, rValue,certificate);
			}else{
				scrapJob = context.getResources().getString(intStringID, certNm, certExpire, certPw);
			}
		}else if(argJob.trim().equals("nhis_pay_check")){
			String startYearMonth = param.optString("startYearMonth");
			String endYearMonth = param.optString("endYearMonth");
			scrapJob = context.getResources().getString(intStringID, startYearMonth, endYearMonth);
		}else if(argJob.trim().equals("hometax_pay_check")){
			String checkType = param.optString("checkType");
			String startYear = param.optString("startYear");
			String endYear = param.optString("endYear");
			scrapJob = context.getResources().getString(intStringID, checkType, startYear, endYear);
		}else if(argJob.trim().equals("scourt_check")){
			String userName = param.optString("userName");
			String juminNo = param.optString("juminNo");
			String addInfoType = param.optString("addInfoType");
			String addInfo = param.optString("addInfo");
			String checkType = param.optString("checkType");
			String juminOpen = param.optString("juminOpen");
			String certNm = param.optString("certNm");
			String certExpire = param.optString("certExpire");
			String certPw = param.optString("certPw");

			userName = sasCrypto.enc(userName);
			addInfo = sasCrypto.enc(addInfo);
			certPw = sasCrypto.enc(certPw);
			juminNo = sasEncJuminNo(sasCrypto, juminNo);
			scrapJob = context.getResources().getString(intStringID, userName, juminNo, addInfoType, addInfo, checkType, juminOpen, certNm, certExpire, certPw);
		}else{
			if(param.has("businessNo")) {
				String businessNo = param.optString("businessNo");
				scrapJob = context.getResources().getString(intStringID, businessNo);
			} else{
				scrapJob = context.getResources().getString(intStringID);
			}
		}

		return scrapJob;
	}
	
	/**
	 * When a session cookie exists, the resident number is first decrypted with AES256 using the
	 * session id, then encrypted with SASCrypto for the scraping engine. If decryption fails, the
	 * exception is logged and the input is encrypted as it was.
	 */
	private static String sasEncJuminNo(SASCrypto sasCrypto, String juminNo){
		//주민번호 암호화
		String cookie = (String)XApplication.getGlobalData("CookieSessionID");
		
		if (!StringUtil.isEmptyString(cookie)){
			// Takes the text after the first "=", so "JSESSIONID=abc" gives "abc"; a cookie
			// without "=" makes index 1 throw ArrayIndexOutOfBoundsException.
			String ssid = cookie.trim().split("=")[1]; // jsessionid 값(AES256Util Key값)추출
			try {
				juminNo = AES256Util.decodeAES256(ssid.trim(), juminNo.trim());
			} catch (UnsupportedEncodingException | NoSuchAlgorithmException | NoSuchPaddingException
					| InvalidKeyException | InvalidAlgorithmParameterException | IllegalBlockSizeException
					| BadPaddingException e) {
				LogUtil.e(TAG, "Exception ", e);
			}
		}
		juminNo = sasCrypto.enc(juminNo.trim());
		return juminNo;
	}
}
