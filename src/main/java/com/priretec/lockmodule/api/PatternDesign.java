package com.priretec.lockmodule.api;

import android.content.Context;
import android.graphics.Typeface;

import com.priretec.lockmodule.core.PatternFinishListener;
import com.priretec.lockmodule.core.PatternProcessor;
import com.priretec.lockmodule.patternlock.ResourceNameDecoder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PatternDesign {

	public static int MODE_DB = 1;
	public static int MODE_FILE = 2;
	public static final int TYPE_DEFAULT 	= 0;	// 기본 레이아웃 사용 타입
	public static final int TYPE_SHINHAN 	= 1;	// 전용 레이아웃 사용 타입
	public static final int TYPE_GETLAYOUT 	= -1;	// 별도 레이아웃 사용 타입

	/**
	 * 애니메이션 타입
	 */
	public static final int BOTTOM 	= 0;
	public static final int TOP 	= 1;
	public static final int LEFT 	= 2;
	public static final int RIGHT 	= 3;
	public static final int NONE 	= 4;
	public static final int WHITE 	= 0;
	public static final int BLACK 	= 1;

	private PatternFinishListener iAuthenPatternFinish = null;

	private int regLayoutResId = 0;					// 등록화면 레이아웃 리소스 ID
	private int authLayoutResId = 0;				// 인증화면 레이아웃 리소스 ID
	private int patternType = TYPE_DEFAULT;			// 레이아웃 사용 타입
	private String bgColor = "";	        		// 화면의 배경 색상
	private String bgTitleColor = "";				// 타이틀바 색상
	private String bgPatternColor = "";				// 패턴 View의 배경색
	private String pointColor = "";					// 패턴의 Point 색상
	private String selectedColor = "";				// 선택된 패턴의 Point 색상
	private String lineColor = "";					// 패턴의 LineView 색상
	private String errorColor = "";					// 패턴의 오류 색상
	private String titleColor = "";					// 타이틀의 텍스트 색상
	private String contentColor = "";				// 내용 텍스트 색상
	private String descColor = "";					// 설명 텍스트 색상
	private float titleSize = 15f;					// 타이틀의 텍스트 크기
	private float contentSize = 18f;				// 패턴 뷰 내용 텍스트 크기
	private float descSize = 15f;					// 설명 텍스트 크기
	private float contentAuthSize = 18f;			// 인증 패턴 뷰 내용 텍스트 크기
	private float contentRegistSize = 18f; 			// 등록 패턴 뷰 내용 텍스트 크기
	private Typeface titleStyle = Typeface.DEFAULT_BOLD; 	// Title Font
	private Typeface contentStyle = Typeface.DEFAULT; 		// Content Font
	private Typeface descStyle = Typeface.DEFAULT; 			// Desc Font
	private boolean bHideRegistTitle = false;		// 등록 화면에서의 Title 숨김 여부
	private boolean bHideAuthTitle = false;			// 입력 화면에서의 Title 숨김 여부
	private boolean bHideContent = false;			// Content 숨김 여부
	private boolean bHideDesc = false;				// Desc 숨김 여부
	private boolean bHideRegistLogo = false;		// 등록 화면에서의 Logo 숨김 여부
	private boolean bHideAuthLogo = false;			// 입력 화면에서의 Logo 숨김 여부
	private boolean bHideClose = false;			    // 닫기 버튼 숨김 여부
	private int registLayoutSize = 100;				// 등록 화면 크기
	private int authLayoutSize = 100;				// 입력 화면 크기
	private int shinhanLogoRes = this.getResourceId(PatternProcessor.unscramble(""), ResourceNameDecoder.decodeName(""));		// 전용 로고 리소스
	private int defaultLogoRes = this.getResourceId(PatternProcessor.unscramble(""), ResourceNameDecoder.decodeName(""));	// 기본 로고 리소스
	private int imageLogoRes = defaultLogoRes;					// 로고 이미지
	private String imageLogoFile = "";				// 로고 파일명
	private int shinhanImgClose = this.getResourceId(PatternProcessor.unscramble(""), ResourceNameDecoder.decodeName(""));		// 전용 닫기 리소스
	private int defaultImgClose = this.getResourceId(PatternProcessor.unscramble(""), ResourceNameDecoder.decodeName(""));	// 기본 닫기 리소스
	private int imageClose = defaultImgClose; // 닫기 이미지
	private int shinhanRegLayout = this.getResourceId(PatternProcessor.unscramble(""), ResourceNameDecoder.decodeName(""));	// 전용 등록화면 레이아웃 리소스
	private int defaultRegLayout = this.getResourceId(PatternProcessor.unscramble(""), ResourceNameDecoder.decodeName(""));		// 기본 등록화면 레이아웃 리소스
	private int regLayout = defaultRegLayout; // 등록화면 리소스 지정
	private int shinhanAuthLayout = this.getResourceId(PatternProcessor.unscramble(""), ResourceNameDecoder.decodeName(""));	// 전용 인증화면 레이아웃 리소스
	private int defaultAuthLayout = this.getResourceId(PatternProcessor.unscramble(""), ResourceNameDecoder.decodeName(""));
	private int authLayout = defaultAuthLayout;			// 인증화면 리소스 지정
	private int nMaxWrongCnt = 5; 						// 최대 패턴 잘못 입력 회수 (default 5)
	private int nMinPatternLength = 3; 					// 패턴 최소 길이
	private List<String> patternList = new ArrayList<String>();	// 금지패턴 String Array
	private int dialogAnimationStyle = NONE;				// 열기/닫기 애니메이션 타입 (default NONE)
	private String fileDir = "";						// 파일 Path
	private boolean bHideDialog = true;				// 패턴 등록/인증 성공 시 Dialog 숨김 여부
	private int dataMode = MODE_DB;					// 패턴 등록 시 데이터 저장방법
	private int standbyTimer = 0;				    // 패턴 인증 UI (화면잠금) Timer
	private String bgTopBlankColor = "";			// 상단 배경 투명 색상
	private float bgTopBlankAlpha = 0;				// 상단 배경 투명 알파값
	private String titleRegist = "";	            // 등록 시 Title
	private String titleReregist = ""; 	            // 재등록 시 Title
	private String titleAuth = ""; 	                // 인증 시 Title
	private String titleChange = "";                // 패턴변경 시 Title
	private String titleReChange = "";              // 변경 시 재입력 Title

	private String contentRegist = ""; 	            // 등록 시 Content
	private String contentReregist = ""; 	        // 재등록 시 Content
	private String contentAuth = ""; 	            // 인증 시 Content
	private String contentChange = "";              // 패턴변경 시 Content
	private String contentReChange = "";            // 변경 시 재입력 Content

	private String descFailRegist = "";				// 등록 시 잘못 입력 시 Desc
	private String descFailAuth = "";	            // 인증 시 잘못 입력 시 Desc
	private String descRegistIncorrect = ""; 	    // 재등록 시 잘못 입력 시 Desc
	private String descFailLack = "";				// 패턴 최소 길이 입력 시 Desc
	private String descAuthIncorrect = "";			// 패턴 잘못 입력 시 Desc
	private String descFailMax = "";				// 최대 입력 회수 초과 시 Desc
	private String descNotRegist = "";				// 패턴이 등록되지 않았을 때의 Desc
	private String descSimple = "";				    // 간단 패턴 등록 시 Desc
	private String descSameNewPattern = "";		    // 이전 패턴과 동일할 시 Desc
	private int statusbarTextColor = WHITE;            // Default = 흰색, 검정(BLACK, 1)

	private boolean bLightStatusBar = false;

	private String mResId = null;                       // close icon
	private String textFont = "";                       // Font Path
	private boolean bHidePattern = false;               // 패턴 등록화면에서 패턴 View 숨기기
	private boolean isAllowSameNewPattern = true;              // 패턴변경 시 이전 패턴과 동일할 시 허용여부

	private static PatternDesign mInstance = null;
	private static Context mContext = null;

	private PatternDesign(Context context) {
		// 금지패턴 추가
		Collections.addAll(patternList, PatternProcessor.unscramble(""), ResourceNameDecoder.decodeName(""), PatternProcessor.unscramble(""), ResourceNameDecoder.decodeName(""), PatternProcessor.unscramble(""), ResourceNameDecoder.decodeName(""),
				PatternProcessor.unscramble(""), ResourceNameDecoder.decodeName(""), PatternProcessor.unscramble(""), ResourceNameDecoder.decodeName(""), PatternProcessor.unscramble(""), ResourceNameDecoder.decodeName(""),
				PatternProcessor.unscramble(""), ResourceNameDecoder.decodeName(""), PatternProcessor.unscramble(""), ResourceNameDecoder.decodeName(""), PatternProcessor.unscramble(""), ResourceNameDecoder.decodeName(""),
				PatternProcessor.unscramble(""), ResourceNameDecoder.decodeName(""), PatternProcessor.unscramble(""), ResourceNameDecoder.decodeName(""), PatternProcessor.unscramble(""), ResourceNameDecoder.decodeName(""));

		setFileDir(context.getFilesDir().getParent());
	}

	// Design 클래스의 인스턴스 생성
	public static PatternDesign getInstance(Context context) {
		mContext = context;
		synchronized (PatternDesign.class) {
			if(mInstance == null) {
				mInstance = new PatternDesign(mContext);
			}
		}
		return mInstance;
	}

	public int getRegLayout() {
		return regLayout;
	}

	public int getAuthLayout() {
		return authLayout;
	}

    public int getRegLayoutResId() {
        return regLayoutResId;
    }

    public void setRegLayoutResId(int regLayoutResId) {
        this.regLayoutResId = regLayoutResId;
    }

    public int getAuthLayoutResId() {
        return authLayoutResId;
    }

    public void setAuthLayoutResId(int authLayoutResId) {
        this.authLayoutResId = authLayoutResId;
    }

	public String getPointColor() {
		return pointColor;
	}

	public void setPointColor(String pointColor) {
		this.pointColor = pointColor;
	}

	public String getSelPointColor() {
		return selectedColor;
	}

	public void setSelPointColor(String selectedColor) {
		this.selectedColor = selectedColor;
	}

    public String getLineColor() {
        return lineColor;
    }

    public void setLineColor(String lineColor) {
        this.lineColor = lineColor;
    }

	public String getBgColor() {
		return bgColor;
	}

	public void setBgColor(String bgColor) {
		this.bgColor = bgColor;
	}

    public String getBgTitleColor() {
        return bgTitleColor;
    }

    public void setBgTitleColor(String bgTitleColor) {
        this.bgTitleColor = bgTitleColor;
    }

    public String getErrorColor() {
        return errorColor;
    }

    public void setErrorColor(String errorColor) {
        this.errorColor = errorColor;
    }

	public String getTitleColor() {
		return titleColor;
	}

	public void setTitleColor(String titleColor) {
		this.titleColor = titleColor;
	}

	public String getContentColor() {
		return contentColor;
	}

	public void setContentColor(String contentColor) {
		this.contentColor = contentColor;
	}

	public String getDescColor() {
		return descColor;
	}

	public void setDescColor(String descColor) {
		this.descColor = descColor;
	}

	public int getRegistLayoutSize() {
		return registLayoutSize;
	}

	public void setRegistLayoutSize(int registLayoutSize) {
		this.registLayoutSize = registLayoutSize;
	}

	public int getAuthLayoutSize() {
		return authLayoutSize;
	}

	public void setAuthLayoutSize(int authLayoutSize) {
		this.authLayoutSize = authLayoutSize;
	}

	public float getTitleSize() {
		return titleSize;
	}

	public void setTitleSize(float titleSize) {
		this.titleSize = titleSize;
	}

	public float getDescSize() {
		return descSize;
	}

	public void setDescSize(float descSize) {
		this.descSize = descSize;
	}

	public Typeface getTitleStyle() {
		return titleStyle;
	}

	public void setTitleStyle(Typeface titleStyle) {
		this.titleStyle = titleStyle;
	}

	public Typeface getContentStyle() {
		return contentStyle;
	}

	public void setContentStyle(Typeface contentStyle) {
		this.contentStyle = contentStyle;
	}

	public float getContentAuthSize() {
		return contentAuthSize;
	}

	public void setContentAuthSize(float contentAuthSize) {
		this.contentAuthSize = contentAuthSize;
	}

	public float getContentRegistSize() {
		return contentRegistSize;
	}

	public void setContentRegistSize(float contentRegistSize) {
		this.contentRegistSize = contentRegistSize;
	}

	public Typeface getDescStyle() {
		return descStyle;
	}

	public void setDescStyle(Typeface descStyle) {
		this.descStyle = descStyle;
	}

	public boolean isHideRegistTitle() {
		return bHideRegistTitle;
	}

	public void setHideRegistTitle(boolean bHideRegistTitle) {
		this.bHideRegistTitle = bHideRegistTitle;
	}

	public boolean isHideAuthTitle() {
		return bHideAuthTitle;
	}

	public void setHideAuthTitle(boolean bHideAuthTitle) {
		this.bHideAuthTitle = bHideAuthTitle;
	}

	public boolean isHideContent() {
		return bHideContent;
	}

	public void setHideContent(boolean bHideContent) {
		this.bHideContent = bHideContent;
	}

	public boolean isHideDesc() {
		return bHideDesc;
	}

	public void setHideDesc(boolean bHideDesc) {
		this.bHideDesc = bHideDesc;
	}

	public int getImageLogoRes() {
		return imageLogoRes;
	}

	public void setImageLogoRes(int imageLogoRes) {
		this.imageLogoRes = imageLogoRes;
	}

	public String getImageLogoFile() {
		return imageLogoFile;
	}

	public void setImageLogoFile(String imageLogoFile) {
		this.imageLogoFile = imageLogoFile;
	}

	public int getImageClose() {
		return imageClose;
	}

	public void setImageClose(int imageClose) {
		this.imageClose = imageClose;
	}

	public boolean isHideRegistLogo() {
		return bHideRegistLogo;
	}

	public void setHideRegistLogo(boolean bHideRegistLogo) {
		this.bHideRegistLogo = bHideRegistLogo;
	}

	public boolean isHideAuthLogo() {
		return bHideAuthLogo;
	}

	public void setHideAuthLogo(boolean bHideAuthLogo) {
		this.bHideAuthLogo = bHideAuthLogo;
	}

	public boolean isHideClose() {
		return bHideClose;
	}

	public void setHideClose(boolean bHideClose) {
		this.bHideClose = bHideClose;
	}

	public String getTitleRegist() {
		return titleRegist;
	}

	public void setTitleRegist(String titleRegist) {
		this.titleRegist = titleRegist;
	}

	public String getTitleReregist() {
		return titleReregist;
	}

	public void setTitleReregist(String titleReregist) {
		this.titleReregist = titleReregist;
	}

	public String getTitleAuth() {
		return titleAuth;
	}

	public void setTitleAuth(String titleAuth) {
		this.titleAuth = titleAuth;
	}

	public String getTitleChange() {
		return titleChange;
	}

	public void setTitleChange(String titleChange) {
		this.titleChange = titleChange;
	}

	public String getTitleReChange() {
		return titleReChange;
	}

	public void setTitleReChange(String titleReChange) {
		this.titleReChange = titleReChange;
	}

	public String getContentRegist() {
		return contentRegist;
	}

	public void setContentRegist(String contentRegist) {
		this.contentRegist = contentRegist;
	}

	public String getContentReregist() {
		return contentReregist;
	}

	public void setContentReregist(String contentReregist) {
		this.contentReregist = contentReregist;
	}

	public String getContentAuth() {
		return contentAuth;
	}

	public void setContentAuth(String contentAuth) {
		this.contentAuth = contentAuth;
	}

	public String getContentChange() {
		return contentChange;
	}

	public void setContentChange(String contentChange) {
		this.contentChange = contentChange;
	}

	public String getContentReChange() {
		return contentReChange;
	}

	public void setContentReChange(String contentReChange) {
		this.contentReChange = contentReChange;
	}

	public String getDescFailRegist() {
		return descFailRegist;
	}

	public void setDescFailRegist(String descFailRegist) {
		this.descFailRegist = descFailRegist;
	}

	public String getDescFailAuth() {
		return descFailAuth;
	}

	public void setDescFailAuth(String descFailAuth) {
		this.descFailAuth = descFailAuth;
	}

	public String getDescRegistIncorrect() {
		return descRegistIncorrect;
	}

	public void setDescRegistIncorrect(String descRegistIncorrect) {
		this.descRegistIncorrect = descRegistIncorrect;
	}

	public String getDescFailLack() {
		return descFailLack;
	}

	public void setDescFailLack(String descFailLack) {
		this.descFailLack = descFailLack;
	}

	public String getDescAuthIncorrect() {
		return descAuthIncorrect;
	}

	public void setDescAuthIncorrect(String descAuthIncorrect) {
		this.descAuthIncorrect = descAuthIncorrect;
	}

	public String getDescFailMax() {
		return descFailMax;
	}

	public void setDescFailMax(String descFailMax) {
		this.descFailMax = descFailMax;
	}

	public String getDescNotRegist() {
		return descNotRegist;
	}

	public void setDescNotRegist(String descNotRegist) {
		this.descNotRegist = descNotRegist;
	}

	public String getDescSimple() {
		return descSimple;
	}

	public void setDescSimple(String descSimple) {
		this.descSimple = descSimple;
	}

	public String getDescSameNewPattern() {
		return descSameNewPattern;
	}

	public void setDescSameNewPattern(String descSameNewPattern) {
		this.descSameNewPattern = descSameNewPattern;
	}

	public int getMaxWrongCnt() {
		return nMaxWrongCnt;
	}

	public void setMaxWrongCnt(int maxCnt) {
		this.nMaxWrongCnt = maxCnt;
	}

	public int getMinPatternLength() {
		return nMinPatternLength;
	}

	// 패턴 최소 길이 설정
	public void setMinPatternLength(int len) {
		this.nMinPatternLength = len;
	}

	// 금지패턴 String 추가
	public void addPatternListString(String pattern) {
		this.patternList.add(pattern);
	}
	
	// 금지패턴 String Array 추가
	public void addPatternListArray(List<String> patterns) {
		this.patternList.addAll(patterns);
	}
	
	// 금지패턴 List 설정
	public void setPatternList(List<String> patterns) {
		this.patternList = patterns;
	}
	
	// 금지패턴 List 반환
	public List<String> getPatternList() {
		return this.patternList;
	}

	public void clearPatternList() {
		this.patternList.clear();
	}

	public int getDialogAnimationStyle() {
		return dialogAnimationStyle;
	}

	public void setDialogAnimationStyle(int dialogAnimationStyle) {
		this.dialogAnimationStyle = dialogAnimationStyle;
	}

	public String getFileDir() {
		return fileDir;
	}

	private void setFileDir(String fileDir) {
		this.fileDir = fileDir;
	}

	// 패턴 등록/인증 성공 시 Dialog 숨김 여부 설정
	public boolean isHideDialog() {
		return bHideDialog;
	}

	public void setHideDialog(boolean bHideDialog) {
		this.bHideDialog = bHideDialog;
	}

	// 패턴 등록 시 데이터 저장방법 설정 (MODE_DB, MODE_FILE)
	public int getDataMode() {
		return dataMode;
	}

	public void setDataMode(int dataMode) {
		this.dataMode = dataMode;
	}

	// statusbar text 색 설정
	public int getStatusbarTextColor() {
		return statusbarTextColor;
	}

	public void setStatusbarTextColor(int statusbarTextColor) {
		this.statusbarTextColor = statusbarTextColor;
	}

	// statusbar text 설정
	public void setLightStatusBar(boolean bLightStatusBar) {
		this.bLightStatusBar = bLightStatusBar;
	}

	// 닫기 아이콘 리소스
	public void setCloseResId(String mResId) { this.mResId = mResId;}

	public String getCloseResId(){ return mResId; }

	public boolean getLightStatusBar() {
		return bLightStatusBar;
	}

	public PatternFinishListener getiAuthenPatternFinish() {
		return iAuthenPatternFinish;
	}

	public void setiAuthenPatternFinish(PatternFinishListener iAuthenPatternFinish) {
		this.iAuthenPatternFinish = iAuthenPatternFinish;
	}

	public void patternFinish() {
		if(getiAuthenPatternFinish() != null)
			getiAuthenPatternFinish().patternFinish();
	}

	public int getStandbyTimer() { return standbyTimer; }

	public void setStandbyTimer(int nSecond) { this.standbyTimer = nSecond; }

	public String getBgPatternColor() {
		return bgPatternColor;
	}

	public void setBgPatternColor(String bgPatternColor) { this.bgPatternColor = bgPatternColor; }

	// 최상단 공백부분에 대치할 색상 설정
	public void setBgTopBlankColor(String bgTopBlankColor, float bgTopBlankAlpha) {
		this.bgTopBlankColor = bgTopBlankColor;
		this.bgTopBlankAlpha = bgTopBlankAlpha;
	}

	public String getBgTopBlankColor() {
		return bgTopBlankColor;
	}

	public float getBgTopBlankAlpha() {
		return bgTopBlankAlpha;
	}

	public String getTextFont() {
		return textFont;
	}

	public void setTextFont(String textFont) {
		this.textFont = textFont;
	}

	// 레이아웃의 Pattern Type 설정
	public void setPatternType(int patternType) {
		this.patternType = patternType;

		if(patternType == this.TYPE_SHINHAN) {
			this.bHideRegistLogo 	= false;								// 전용화면은 등록 시 로고 보여줌
			this.bHideAuthLogo		= false;								// 전용화면은 입력 시 로고 보여줌
			this.imageClose			= this.shinhanImgClose;					// 전용화면은 전용 Close 아이콘 사용
			this.imageLogoRes		= this.shinhanLogoRes;					// 전용화면은 전용 로고 사용
			this.bHideRegistTitle	= true;									// 전용화면은 등록 시 title 보여주지 않음
			this.bHideAuthTitle		= true;									// 전용화면은 입력 시 title 보여주지 않음
			this.contentAuthSize	= 18;									// 전용화면은 인증 시 content text 사이즈
			this.contentRegistSize	= 21;									// 전용화면은 등록 시 content text 사이즈
			this.registLayoutSize	= 100;									// 전용화면은 등록 layout 크기
			this.authLayoutSize		= 62;        	    						// 전용화면은 인증 layout 크기
			this.regLayout			= this.shinhanRegLayout;				// 등록시 사용되는 레이아웃을 전용으로 맞춤
			this.authLayout			= this.shinhanAuthLayout;				// 인증시 사용되는 레이아웃을 전용으로 맞춤

			this.bgColor			= "";				// 전용화면은 배경 색상 없음
			this.selectedColor		= "";				// 전용화면은 선택된 패턴 원 색상 없음
			this.lineColor			= "";				// 전용화면은 패턴 view 라인뷰 색상 없음
			this.errorColor			= "";				// 전용화면은 오류 색상 없음

			this.statusbarTextColor	= BLACK;								// 전용화면은 Statusbar text 흑색 사용
			this.dialogAnimationStyle = BOTTOM;
		}
	}

	public int getPatternType() {
		return patternType;
	}

	public void setHidePattern(boolean bHide) {
		this.bHidePattern = bHide;
	}

	public boolean isHidePattern() {
		return this.bHidePattern;
	}

	public void setAllowSameNewPattern(boolean isAllow) {
		this.isAllowSameNewPattern = isAllow;
	}

	public boolean getAllowSameNewPattern() {
		return isAllowSameNewPattern;
	}

	private int getResourceId(String defType, String resourceName) {
		return mContext.getResources().getIdentifier(resourceName, defType, mContext.getPackageName());
	}
}
