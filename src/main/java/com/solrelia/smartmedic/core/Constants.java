/*
 * Holds app-wide settings and result codes as static fields. Most String and boolean fields are
 * mutable statics that start empty or false and are set at run time. The final ints are message
 * and status codes. The three update base URLs are resolved once at class load through
 * localServer.
 */
package com.solrelia.smartmedic.core;

public final class Constants {
      //property
	  public static final String APP_TAG =  "SmartMedic";
	  /**
	   * Checked by AutoConnections before its debug logging.
	   */
	  public static boolean debug =false;
      public static String site_id = "";
	  public static String license_key = "";   // 사용자 인증 코드
	  public static String product_version=""; //제품 버전
	  public static String appName = "";
	  public static String realtimeCheckYN = "";
	  public static String UPDATE_SERVER="tag";
	  public static String UPDATE_PATH="tag";
	  public static String dual_license = "";
      public static String dual_cloud_license = "";
      public static int readTimeoutSec;
      public static boolean DUALdebug=false;
      public static boolean IS_PRELOAD = false;
      static String emptyKey = "";
      public static boolean flagL = false;
      public static boolean flagM = false;
	  public static boolean flagC = false;
	  public static boolean flagD = false;
	  public static boolean flagE = false;
	  public static boolean flagJ = false;
	  public static boolean flagI = false;
	  public static int testDNS_join_time = 15000;
	  /**
	   * Computed when the class loads, so the system property must be set before Constants is
	   * first used.
	   */
	  static String engUrl = localServer("https://download.vendor.example/VACCINE/ENG/");
	  static String patUrl = localServer("https://download.vendor.example/VACCINE/PAT/");
	  static String comUrl = localServer("https://download.vendor.example/VACCINE/COM/");

	  // A run on this machine sets onbank.vaccine.port: the update servers are then the loopback stand-in.
	  static String localServer(String url) {
		  // With the property unset, the URL is returned unchanged. When it is set, the scheme and
		  // host are replaced by plain HTTP on the loopback host with that port, and the path is
		  // kept: a value of 8080 turns the ENG URL into loopback port 8080 followed by
		  // /VACCINE/ENG/.
		  String port = System.getProperty("onbank.vaccine.port");
		  return port == null ? url : url.replaceFirst("^https?://[^/]+", "http://127.0.0.1:" + port);
	  }
	  

	  //마켓 버전에서는 DNS 주소...
	  public String softEngUrl =  "http://dn.partner.example/VACCINE/ENG/";
	  /**
	   * These three are instance fields, unlike the static URLs above, so they are read through a
	   * Constants object.
	   */
	  public String softPatUrl = "http://dn.partner.example/VACCINE/PAT/";
	  public String softComUrl= "http://dn.partner.example/VACCINE/COM/";
	  public static final String LOG_TAG = "mvaccine";  // 로그 tag

	  public static final int VERSION_MVC_CORE = 2312;

	  public static final int EMPTY_VIRUS = 1000;// 바이러스 정보 없음
	  /**
	   * 1010 and 1100, as offsets from EMPTY_VIRUS.
	   */
	  public static final int EXIST_VIRUS_CASE1 = EMPTY_VIRUS + 10;
	  public static final int EXIST_VIRUS_CASE2 = EMPTY_VIRUS  + 100;

	  public static final int ROOTING_EXIT_APP = 1200;  //앱 종료 ( 시스템 위변조 확인)
	  public static final int ROOTING_YES = 1220; // 네
	  public static final int ROOTING_YES_OR_NO = 1210; // 네 , 아니요 버튼생성
	  /**
	   * The RT_ codes reuse the ROOTING_ values 1200, 1220 and 1210, so the two sets can't be told
	   * apart by value.
	   */
	  public static final int RT_EXIT_APP = 1200;  //앱 종료 ( 시스템 위변조 확인)
	  public static final int RT_YES = 1220; // 네
	  public static final int RT_YES_OR_NO = 1210; // 네 , 아니요 버튼생성
	  public static final int RT_INTERNAL_FILE=1;
	  public static final int RT_INTERNAL_MNT=2;
	  public static final int RT_INTERNAL_ALL=3;
	  
	  public static final int SCAN_STOP = 1230; // 스캔중지
	  
	  public static final int V_DB_FAIL = 1240;	 // 내부 DB 생성 실패
	  public static final int POST_NOTI_NO = 1300; // 노티피케이션 취소

	  public static final long ONE_SECOND = 1000; //1 second
	  /**
	   * 86,400,000 ms; the product is computed in int and fits. ONE_WEEK is 604,800,000.
	   */
	  public static final long ONE_DAY = 1000*60*60*24;
	  public static final long ONE_WEEK = ONE_DAY*7;
	  public static final int CK_REMOTE = 1250;
	  
	  public static final int CK_SP_RM_FLAG_NAME=1;
	  public static final int CK_SP_RM_PACKAGES=2;
	  
      /**
       * CK_SP_RM_OP and CK_RM share 0, while CK_RM_FLAG_ONLY shares 1 with CK_SP_RM_FLAG_NAME.
       */
      public static final int CK_SP_RM_OP=0;
      public static final int CK_RM=0;
      public static final int CK_RM_FLAG_ONLY=1;
}
