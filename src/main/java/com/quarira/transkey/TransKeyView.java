/*
 * Hosts an on-screen secure keypad: it receives key events from KeypadView objects through
 * IKeypadActionListener, encrypts every key press into a 16-byte block with TransKeyCipher, and
 * shows only images, masks or blank text views for the typed characters. The KeypadSettings object
 * is the shared state, and three of its fields must stay in step: cipherData holds inputLength
 * blocks of 16 bytes, and dummyData holds one random placeholder character per entry. The
 * constructor runs init, which inflates the layout, builds the first keypad, wires the buttons and
 * redraws any input already stored in the settings. When the user finishes or cancels,
 * setIntentData packs the hex ciphertext, a keyed digest, padding blocks and optional wrapped keys
 * into an Intent for ITransKeyActionListener. setWindow must be called before key popups are
 * drawn, because the status-bar and soft-bar measurements read that window.
 */
package com.quarira.transkey;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quarira.transkey.crypto.EccEncryptor;
import com.quarira.transkey.crypto.RsaSecureKeyBuilder;
import com.quarira.transkey.pattern.zhanghai.CipherStrings;
import com.quarira.transkey.sha.HashUtil;
import com.quarira.transkey.util.DebugLogger;
import com.quarira.transkey.util.SecureRandomSource;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * 보안 키패드 모듈을 위한 메인 뷰 클래스
 * <p />
 * 보안 키패드 모듈에 사용되는 각종 리소스를 option tag에 따라 View에 설정해 준다<br />
 * 각종 키이벤트에 대한 리스너 등록 및 콜백함수 등록 <br />
 * 입력 데이터에 대한 암호화
 * <p />
 */
public class TransKeyView extends LinearLayout implements View.OnClickListener, IKeypadActionListener {

	private static final String TAG = "";
	private static final String LOG_TAG = "";
	/** 이미지용 Prefix String */
	static String KEY_PRE_STRING_INPUT[] = {PopupWindows.decode(""),
		CipherStrings.decode(""), PopupWindows.decode(""), CipherStrings.decode(""), PopupWindows.decode("")};
	/**
	 * Resource name of the mask image used for hidden characters; it is also the image measured
	 * and drawn by the default, non-custom cursor placeholder.
	 */
	static String KEY_PRE_STRING_INPUT_PASSWORD = "";
	/** 입력창에 표시되는 디폴트 커서 prefix string */
	static String COMMON_INPUT_CURSOR = "";
	/**
	 * Cached in init and used for every resource lookup by name in this class; getIdentifier
	 * returns 0 when a name does not resolve.
	 */
	Resources resources;
	Context context;
	/** Key 입력을 핸들링해 주기 위한 KeypadView */
	private KeypadView curKeyPad;

	/** 사용자 클리어 버튼 이벤트 핸들러 */
	private ImageButton m_btnClearAll = null;

	/** 사용자 종료 이벤트 핸들러 */
	ImageButton m_buttonDone = null;
	/**
	 * Looked up in init only when its layout id resolves; onClick tells done and cancel apart by
	 * comparing view ids.
	 */
	ImageButton m_buttonCancel = null;

	/** 창 정보를 얻어오기 위한 window 객체 */
	Window kWindow = null;

	/** StatusBar의 높이 정보 */
	int m_iStatusBarHeight = 0;
	/** StatusBar의 사이즈를 정확히 가져왔는지에 대한 여부 */
	boolean m_isGetStatusBar = false;

	/** Custom Navi Last Input Image 접두사 */
	String m_CustomNaviLastInputImage_Prefix = "";

	/** 대문자 고정 모드 */
	public boolean m_isUpperFixMode = false;
	/**
	 * Copied from the settings in init; when false the clear button is hidden and the scroll view
	 * gets 8dp side margins instead.
	 */
	boolean m_useClearButton = true;
	/** View와 KeypadView간의 데이터 공유를 위한 객체 */
	KeypadSettings transKeyViewData;

	/** 보안 데이터 처리 클래스 */
	TransKeyCipher transKeyCipher;

	/**
	 * Name of the last key image resource drawn, set by DisplayImage, addImage and reloadLastInput
	 * so the last-input view can be rebuilt.
	 */
	protected String lastImageStr = null;
	/** 이미지 키 입력 후 마스킹 처리를 위한 Delay 시간(초) */
	protected int m_hideTimerDelay = 2;

	/**
	 * 동일한 입력값을 매번 다르게 암호화 여부<br />
	 * true = 매번 다르게 false = 항상 동일
	 **/
	boolean m_SameKeyEncryptEnable = true;

	/**
	 * 숫자패드의 취소버튼 사용여부<br />
	 * true = 사용 false = 사용하지 않음(default)
	 */
	boolean m_UseNumpadCancelBtn = false;

	/** Popup 제목 메시지 */
	String popupTitleMsg = "";

	/** 버튼 Effect 사용 여부 */
	boolean bDisableButtonEffect = false;
	/**
	 * When true, addCursorView draws a CursorView with a background image; when false it draws a
	 * 2-pixel CursorView plus an invisible placeholder image.
	 */
	private boolean m_useCustomCursor = false;

	private String cipherPadding = "";

	/** 최초의 Custom 커서를 로딩할 순간에 대한 Flag - true : 최초,  false : 그 이외 */
	private boolean bFirstCursor = true;

	/** PKI 모듈용 공개키 */
	private String rsaPubKey = "";
	/**
	 * When non-empty, setIntentData adds a secure key built by EccEncryptor from this key and the
	 * digest-prefixed ciphertext.
	 */
	private String eccPubKey = "";

	/** Popup Padding 용 변수 */
	private int m_line3Padding = 0;
	/** 처음 시작 입력창 Top Padding 용 변수 */
	int m_topPadding = 0;
	/**
	 * Like m_topPadding, converted in init from the settings value by multiplying by
	 * scaledDensity, e.g. 10 × 2.0 gives 20 px.
	 */
	int m_highestTopPadding = 0;


	/** min Length toast */
	Toast m_toast = null;
	/**
	 * Created on the thread that builds the view; it runs threadTask after a delay so the most
	 * recent character is masked later.
	 */
	private Handler handler = new Handler();

	/** 확대 팝업 컨테이너 및 팝업 이미지 */
	private RelativeLayout m_containerZoom;
	/**
	 * The four popup bubbles are loaded by getPopupRes or getPopupRes_land; TouchZoomDown uses the
	 * number popup on keypad type 4, the left or right popup for columns 0 and 10, and the middle
	 * popup for every other column.
	 */
	private Drawable m_dNumberPopup;
	private Drawable m_dLeftQuertyPopup;
	private Drawable m_dMidQuertyPopup;
	private Drawable m_dRightQuertyPopup;

	/** Input Font Size, 기본값은 현재 EditText에 설정된 textSize를 사용한다. */
	private EditText editText;
	/**
	 * Taken from the EditText before the hint size is applied, so typed text views keep the
	 * layout's original size while the hint can use its own size.
	 */
	private float inputTextSize;

	/** 키음용 사운드풀 */
	private SoundPool sound_pool;
	/** 키음용 리소스 ID */
	private int soundid;

	/** 가로 모드에서의 키패드 배율 */
	private float landKeypadScale = 1.0f;

	/**
	 * Optional view showing an enlarged image of the last key; every caller except reloadLastInput
	 * checks it for null.
	 */
	private ImageView m_lastInputView;
	/** 전체 키패드 객체 */
	private KeypadView[] normalKeypad;

	/** 키패드를 담고 있는 뷰 객체 */
	private FrameLayout keypadContainer;
	/** 입력된 문자를 표시하는 뷰 객체 */
	private LinearLayout imageKeyContainer;
	/** 입력 표시 영역의 스크롤 객체 */
	private HorizontalScrollView keyscrollView;

	/** 결과 데이터를 전달받는 콜백 */
	ITransKeyActionListener listener;

	private final String passwordChar = "";


	/** 일정시간 후 마스킹 처리를 수행하는 작업 */
	private Runnable threadTask = new HideInputTask(this);

	/**
	 * Copies keypadType into currentKeypadType before init, because init hands currentKeypadType
	 * to showKeypad to open the first layout; no key map is passed.
	 */
	TransKeyView(Context context, TransKeyCipher transKeyCipher, KeypadSettings keypadSettings) {
		super(context);

		keypadSettings.currentKeypadType = keypadSettings.keypadType;
		this.init(transKeyCipher, keypadSettings, null);
	}


	/**
	 * Order matters here: the layout must be inflated before any findViewById, the keypad must
	 * exist before the popups, cursor and scale rate are used, and stored input is redrawn only
	 * after the container views are found.
	 */
	private void init(TransKeyCipher transKeyCipher, KeypadSettings initData, StringBuffer keyMap) {

		this.transKeyViewData = initData;
		this.transKeyCipher = transKeyCipher;

		m_isUpperFixMode = transKeyViewData.shiftOn;
		m_hideTimerDelay = transKeyViewData.autoHideSeconds;

		context = this.getContext();
		resources = getResources();

		String packageName = context.getPackageName();

		// The background resource is optional; a missing name yields 0 and the background is left
		// unchanged.
		int layoutId = resources.getIdentifier(CipherStrings.decode(""), PopupWindows.decode(""), packageName);
		if (layoutId > 0)
			this.setBackgroundResource(layoutId);

		LayoutInflater infalter = (LayoutInflater) context.getSystemService(CipherStrings
			.decode(""));
		
		// Large devices get a different root layout; both candidates are resolved by name in the
		// application package.
		DeviceChecker deviceChecker = new DeviceChecker();
		deviceChecker.init(context);
		boolean bLDevice = deviceChecker.isLargeDevice();
		
		int transkey_layout =   bLDevice ? resources.getIdentifier(PopupWindows.decode(""), 
					CipherStrings.decode(""), packageName) :
					resources.getIdentifier(PopupWindows.decode(""), 
						CipherStrings.decode(""), packageName);

		this.addView(infalter.inflate(transkey_layout, null));

		m_useClearButton = this.transKeyViewData.useClearButton;
		// scaledDensity converts the settings margins to pixels below and also sizes the 2× side
		// margins of text entries.
		m_iScale = getContext().getResources().getDisplayMetrics().scaledDensity;

		m_line3Padding = (int) (this.transKeyViewData.keypadMargin * m_iScale);
		m_topPadding = (int) (this.transKeyViewData.keypadTopMargin * m_iScale);
		m_highestTopPadding = (int) (this.transKeyViewData.keypadHighestTopMargin * m_iScale);

		m_UseNumpadCancelBtn = initData.numpadUseCancelBtn;
		m_SameKeyEncryptEnable = initData.sameKeyEncrypt;

		keypadContainer = (FrameLayout) this.findViewById(resources.getIdentifier(PopupWindows.decode(""), CipherStrings.decode(""), packageName));

		// showKeypad indexes this array with type − 5 for types 5 to 9, so the factory must supply
		// at least five slots; entries start null and are filled lazily.
		normalKeypad = KeypadFactory.createKeypadArray(transKeyViewData.keypadStyle);

		// popup 제목 적용
		popupTitleMsg = initData.alertTitle;

		// 버튼 Effect 사용 여부
		bDisableButtonEffect = initData.disableButtonEffect;

		// 키패드 상단 커스텀 커서 사용 플래그
		m_useCustomCursor = initData.useCustomCursor;

		rsaPubKey = initData.rsaPublicKey;
		eccPubKey = initData.eccPubKey;

		// 풀스크린 테마 여부 확인
		int theme = getThemeId();

		// When the host context uses one of the platform full-screen themes, the shared settings
		// are marked full screen so other code reading them can lay out without a status bar.
		if (theme == android.R.style.Theme_Black_NoTitleBar_Fullscreen || theme == android.R.style.Theme_NoTitleBar_Fullscreen
			|| theme == android.R.style.Theme_Translucent_NoTitleBar_Fullscreen
			|| theme == android.R.style.Theme_Wallpaper_NoTitleBar_Fullscreen
			|| theme == android.R.style.Theme_Light_NoTitleBar_Fullscreen) {

			initData.fullscreen = true;
		}

		// Keypad type 4 is built once here and placed straight into the container without using
		// normalKeypad; every other type goes through showKeypad, which creates or reuses the
		// pooled pads.
		if (this.transKeyViewData.keypadType == 4) {
			getPopupRes();
			curKeyPad = KeypadFactory.createKeypad(transKeyViewData.keypadStyle, this.context, transKeyViewData, false, keyMap);
			if (this.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				// In portrait the pad is stretched horizontally by the configured keypadScaleX
				// factor.
				curKeyPad.setScaleX(transKeyViewData.keypadScaleX);
			}

			curKeyPad.setKeypadActionListener(this);
			// The character layout of the created pad is stored in the shared settings so it can
			// travel with them.
			this.transKeyViewData.keyLayouts[0] = curKeyPad.keyChars;
			keypadContainer.addView(curKeyPad);
		}
		else
			showKeypad(this.transKeyViewData.currentKeypadType);

		// The pad can ask for the landscape popup set, which replaces the drawables getPopupRes
		// just loaded.
		if (curKeyPad.needsLandscapePopup())
			getPopupRes_land();

		TextView infoView = (TextView) this.findViewById(resources.getIdentifier(PopupWindows.decode(""), CipherStrings.decode(""), packageName));

		infoView.setText(this.transKeyViewData.label);

		int imageIdDone = resources.getIdentifier(PopupWindows.decode(""), CipherStrings.decode(""), packageName);

		if (imageIdDone != 0) {
			m_buttonDone = (ImageButton) this.findViewById(imageIdDone);
			String normal = PopupWindows.decode("");

			// keypadColor 1 to 14 each append a color suffix to the base done-button name; 0 and
			// any other value keep the base name.
			switch (this.transKeyViewData.keypadColor) {
			case 1 :
				normal += CipherStrings.decode("");
				break;
			case 2 :
				normal += PopupWindows.decode("");
				break;
			case 3 :
				normal += CipherStrings.decode("");
				break;
			case 4 :
				normal += CipherStrings.decode("");
				break;
			case 5 :
				normal += PopupWindows.decode("");
				break;
			case 6 : {
				normal += CipherStrings.decode("");
			}
				break;
			case 7 : {
				normal += PopupWindows.decode("");
			}
				break;
			case 8 : {
				normal += PopupWindows.decode("");
			}
				break;
			case 9 : {
				normal += CipherStrings.decode("");
			}
				break;
			case 10 : {
				normal += PopupWindows.decode("");
			}
				break;
			case 11 : {
				normal += CipherStrings.decode("");
			}
				break;
			case 12 : {
				normal += PopupWindows.decode("");
			}
				break;
			case 13 : {
				normal += CipherStrings.decode("");
			}
				break;
			case 14 : {
				normal += PopupWindows.decode("");
			}
				break;
			default : {
				break;
			}
			}

			// If the colored variant has no drawable, the lookup yields 0 and the line below falls
			// back to a default done image.
			int doneId = resources.getIdentifier(normal, CipherStrings.decode(""), packageName);

			if (doneId == 0)
				doneId = resources.getIdentifier(PopupWindows.decode(""), CipherStrings.decode(""), packageName);

			if (m_buttonDone != null) {
				m_buttonDone.setBackgroundResource(doneId);
				m_buttonDone.setOnClickListener(this);
			}
		}
		// 종료
		int imageIdCancel = resources.getIdentifier(PopupWindows.decode(""), CipherStrings.decode(""), packageName);

		if (imageIdCancel != 0) {
			m_buttonCancel = (ImageButton) this.findViewById(imageIdCancel);

			String cancel = PopupWindows.decode("");

			// Same color-suffix selection as the done button, applied to the cancel button image.
			switch (this.transKeyViewData.keypadColor) {
			case 1 : {
				cancel += CipherStrings.decode("");
			}
				break;
			case 2 : {
				cancel += PopupWindows.decode("");
			}
				break;
			case 3 : {
				cancel += CipherStrings.decode("");
			}
				break;
			case 4 : {
				cancel += CipherStrings.decode("");
			}
				break;
			case 5 : {
				cancel += PopupWindows.decode("");
			}
				break;
			case 6 : {
				cancel += CipherStrings.decode("");
			}
				break;
			case 7 : {
				cancel += PopupWindows.decode("");
			}
				break;
			case 8 : {
				cancel += PopupWindows.decode("");
			}
				break;
			case 9 : {
				cancel += CipherStrings.decode("");
			}
				break;
			case 10 : {
				cancel += PopupWindows.decode("");
			}
				break;
			case 11 : {
				cancel += CipherStrings.decode("");
			}
				break;
			case 12 : {
				cancel += PopupWindows.decode("");
			}
				break;
			case 13 : {
				cancel += CipherStrings.decode("");
			}
				break;
			case 14 : {
				cancel += PopupWindows.decode("");
			}
				break;
			default : {
				break;
			}
			}

			// A missing colored cancel image falls back to a default one, as with the done button.
			int cancelId = resources.getIdentifier(cancel, CipherStrings.decode(""), packageName);

			if (cancelId == 0)
				cancelId = resources.getIdentifier(PopupWindows.decode(""),
					CipherStrings.decode(""), packageName);

			if (m_buttonCancel != null) {
				m_buttonCancel.setBackgroundResource(cancelId);
				m_buttonCancel.setOnClickListener(this);
			}
		}
		// A non-empty centerText is shown as text; otherwise a center image is used, and any
		// non-zero keypadColor selects its colored variant.
		if ((this.transKeyViewData.centerText != null) && !this.transKeyViewData.centerText.equals("")) {
			TextView ctView = (TextView) this.findViewById(resources.getIdentifier(
				PopupWindows.decode(""), CipherStrings.decode(""), packageName));
			ctView.setText(this.transKeyViewData.centerText);
		} else {
			int centerTextId = resources.getIdentifier(PopupWindows.decode(""), CipherStrings.decode(""), packageName);
			String ctext = PopupWindows.decode("");

			if (this.transKeyViewData.keypadColor != 0)
				ctext += CipherStrings.decode("");

			int ownerLayoutId = resources.getIdentifier(ctext, PopupWindows.decode(""), packageName);

			ImageView ctView = (ImageView) this.findViewById(centerTextId);

			if (ctView != null) {
				ctView.setBackgroundResource(ownerLayoutId);
				WindowManager wm = (WindowManager) context
					.getSystemService(CipherStrings.decode(""));
				int width = wm.getDefaultDisplay().getWidth();
				// Height is a share of the screen width after integer division: 7% in landscape,
				// 12% otherwise; e.g. width 1085 gives 1085 / 100 = 10, then 10 × 12 = 120 px.
				int height = (this.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) ? (width / 100) * 7
					: (width / 100) * 12;

				FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(width, height);

				ctView.setLayoutParams(param);
			}

		}

		int clearViewID = resources.getIdentifier(PopupWindows.decode(""), CipherStrings.decode(""), packageName);
		// The clear button is configured only when its id resolves; it then either gets the click
		// listener or is removed from layout with GONE.
		m_btnClearAll = (ImageButton) findViewById(clearViewID);

		if (clearViewID != 0) {
			if (m_useClearButton) {
				m_btnClearAll.setOnClickListener(this);
			} else {
				m_btnClearAll.setVisibility(GONE);
			}
		}

		// Custom Font Size 사용시 처리
		editText = (EditText) findViewById(resources.getIdentifier(PopupWindows.decode(""), CipherStrings.decode(""), packageName));
		// The raw text size is kept before any hint-size override so later character views do not
		// inherit the hint size.
		inputTextSize = editText.getTextSize();

		if (this.transKeyViewData.hintTextSize > 0) {
			editText.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				this.transKeyViewData.hintTextSize);
		}
		editText.setHintTextColor(Color.GRAY);

		int lastinputId = resources.getIdentifier(PopupWindows.decode(""), CipherStrings.decode(""), packageName);

		m_lastInputView = (ImageView) this.findViewById(lastinputId);

		int imageKeyContainerId = resources.getIdentifier(PopupWindows.decode(""), CipherStrings.decode(""), packageName);

		imageKeyContainer = (LinearLayout) this.findViewById(imageKeyContainerId);

		int imageKeyScrollId = resources.getIdentifier(PopupWindows.decode(""), CipherStrings.decode(""), packageName);

		keyscrollView = (HorizontalScrollView) this.findViewById(imageKeyScrollId);

		// Without a clear button the scroll area would touch the edges, so 8dp margins (e.g. 16 px
		// at density 2.0) are set on both sides.
		if (m_useClearButton == false) {

			// 클리어 버튼을 쓰지 않으면 keyscrollView에 margin주기
			ViewGroup.MarginLayoutParams scrollparams = (ViewGroup.MarginLayoutParams) keyscrollView.getLayoutParams();
			int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
				getResources().getDisplayMetrics());
			scrollparams.setMargins(margin, 0, margin, 0);
		}

		DebugLogger.debug(LOG_TAG, PopupWindows.decode("")
			+ this.transKeyViewData.inputType);

		// Non-empty dummyData means the shared settings already hold input from an earlier
		// instance, such as after the activity was recreated.
		if (this.transKeyViewData.dummyData.length() > 0) {
			// If the night-mode bits changed since that input was stored, the input is discarded:
			// cipherData, inputLength and dummyData are reset together and the new mode is
			// recorded.
			if (this.transKeyViewData.uiMode != TransKeyView.getUIMode(context)) {
				if (this.transKeyViewData.uiMode == 0)
					DebugLogger.debug(LOG_TAG, CipherStrings.decode(""));
				DebugLogger.debug(LOG_TAG,
					PopupWindows.decode("")
						+ this.transKeyViewData.uiMode + CipherStrings.decode("")
						+ TransKeyView.getUIMode(context));
				this.transKeyViewData.uiMode = TransKeyView.getUIMode(context);
				transKeyViewData.cipherData = null;
				transKeyViewData.inputLength = 0;
				transKeyViewData.dummyData = "";
			} else {
				// Input types 0, 2, 3 and 4 are redrawn as images from the stored ciphertext;
				// other types are redrawn as blank text views.
				if ((this.transKeyViewData.inputType == 0) || (this.transKeyViewData.inputType == 2)
					|| (this.transKeyViewData.inputType == 3)
					|| (this.transKeyViewData.inputType == 4))
					DisplayImage();
				else
					displayText();

			}
		}

		// Any cursor left over from the redraw is removed first so resumeCursor leaves exactly one
		// cursor at the end.
		removeCursorView(imageKeyContainer);

		resumeCursor();
		// Brings the hint, clear button and space-key state into line with the current input
		// length.
		FetchComplete();

		// 사용자 설정에 따라 효과음 제어
		if (transKeyViewData.playButtonSound) {
			// The sound is loaded only when enabled; playBtnEffectOnlyResSound checks the flag
			// again and skips playback while soundid is 0.
			loadSound(context);
		}
	}

	/**
	 * Rebuilds a view from saved settings; the Serializable must be a KeypadSettings or the cast
	 * throws ClassCastException, and any stored input is redrawn by init.
	 */
	public static TransKeyView copyFromData(Context context, TransKeyCipher transKeyCipher, Serializable range) {
		return new TransKeyView(context, transKeyCipher, (KeypadSettings) range);
	}

	@Override
	public void onKey(KeyButton key) {
		// Key code −9 returns before sound and vibration, so that key gives no feedback at all.
		if (key.keyCode == -9) {
			return;
		}
		// Dispatch by key code: −8 backspace, −6 shift, −5 complete, −10 cancel, −1 previous, −2
		// next, −3 last page, −4 space, and anything else is a character.
		final int keyCode = key.keyCode;

		playBtnEffectOnlyResSound();
		vibrate();

		if (keyCode == -8) { // BACKSPACE
			handleBackspace();
		}

		else if (keyCode == -6) { // Shift
			handleShift();
		} else if (keyCode == -5) { // complete

			// With autoComplete on, the complete key clears all input instead of finishing, since
			// finishing happens automatically at maxLength further down.
			if (this.transKeyViewData.autoComplete == true) {
				if (m_lastInputView != null) {
					m_lastInputView.setImageDrawable(null);
				}

				transKeyViewData.cipherData = null;
				transKeyViewData.inputLength = 0;
				transKeyViewData.dummyData = "";

				imageKeyContainer.removeAllViews();

				if (m_toast != null) {
					m_toast.cancel();
				}

				handler.removeCallbacks(threadTask);

				this.resumeCursor();
				this.FetchComplete();
				return;
			} else {

				// Finishing below minLength shows the minimum-length message instead; a minLength
				// of 0 disables the check.
				if ((this.transKeyViewData.minLength > 0) && (this.transKeyViewData.inputLength < this.transKeyViewData.minLength)) {
					showMinMessageDialog();
				} else
					handleClose(null);

				DebugLogger.debug(LOG_TAG, CipherStrings.decode(""));
				return;
			}

		} else if (keyCode == -10) { // cancel
			handleCancel(null);
			return;
		} else if (keyCode == -1) { // previous
			// Without prevKeySwitch the current type is shown again through showKeypad; with it,
			// letter pads 5 and 6 switch to 7, and pads 7 and 8 switch to 5.
			if (!this.transKeyViewData.prevKeySwitch) {
				showKeypad(this.curKeyPad.keyPadType);
			}

			else {

				if ((curKeyPad.keyPadType == 5)
					|| (curKeyPad.keyPadType == 6)) {
					showKeypad(7);

				} else if ((curKeyPad.keyPadType == 7)
					|| (curKeyPad.keyPadType == 8)) {
					showKeypad(5);

				}
			}
		}

		else if (keyCode == -2) { // next

			// When symbols are disabled, the next key only shows a dialog whose OK label depends
			// on keypadColor 0 or 2; with a title set, the message goes in the body, otherwise it
			// becomes the title.
			if (this.transKeyViewData.disableSymbol) {

				String okStr = CipherStrings.decode("");
				switch (this.transKeyViewData.keypadColor) {
				case 0 :
					okStr = CipherStrings.decode("");
					break;
				case 2 :
					okStr = PopupWindows.decode("");
					break;
				default :
					break;
				}// end switch
				String infoStr = PopupWindows.decode("");

				if ((this.transKeyViewData.disableSymbolMessage != null) && (this.transKeyViewData.disableSymbolMessage.length() > 0)) {

					infoStr = this.transKeyViewData.disableSymbolMessage;
				}

				AlertDialog.Builder builder;

				if ((popupTitleMsg != null) && (popupTitleMsg.length() > 0)) {
					builder = new AlertDialog.Builder(context).setTitle(popupTitleMsg).setMessage(infoStr).setPositiveButton(okStr, new NextKeyTitleDialogListener(this));
				}else {

				builder = new AlertDialog.Builder(context).setTitle(infoStr).setPositiveButton(okStr, new NextKeyDialogListener(this));

				}

				builder.show();

			} else {
				DebugLogger.debug(LOG_TAG,
					PopupWindows.decode("")
						+ this.transKeyViewData.disableSymbol);

				// The current type is saved before switching to pad 9 so the last-page key can
				// return to it; pressing next while already on 9 does nothing.
				if (curKeyPad.keyPadType != 9) {
					this.transKeyViewData.previousKeypadType = curKeyPad.keyPadType;
					showKeypad(9);
				}
			}

		} else if (keyCode == -3) { // lastpage

			if (!this.transKeyViewData.disableSymbol) {

				// previousKeypadType 0 means no pad was saved, so the last-page key falls back to
				// pad 5.
				if (this.transKeyViewData.previousKeypadType == 0)
					this.transKeyViewData.previousKeypadType = 5;

				showKeypad(this.transKeyViewData.previousKeypadType);
			}
		} else if (this.transKeyViewData.disableSpace && keyCode == -4) { // space
			return;
		} else { // normal
			handleCharacter(key);
		}

		DebugLogger.debug(LOG_TAG, CipherStrings.decode(""));
		// Every handled key except the early returns above refreshes the hint, clear button and
		// space-key state.
		this.FetchComplete();

		// Auto-finish triggers on the key that makes inputLength equal maxLength; e.g. max 6 and
		// min 4 finish on the sixth key, while min 8 and max 6 would show the minimum message
		// instead.
		if ((this.transKeyViewData.autoComplete == true) && (this.transKeyViewData.maxLength == this.transKeyViewData.inputLength)) {

			if ((this.transKeyViewData.minLength > 0) && (this.transKeyViewData.inputLength < this.transKeyViewData.minLength)) {
				showMinMessageDialog();
			} else {
				handleClose(null);
			}
			DebugLogger.debug(LOG_TAG, PopupWindows.decode(""));
		}
	}

	// 가로 모드에서 키패드 크기 조절
	private void setKeypadScale() {
		// Measures the unscaled height, then scales the pad; scaling shrinks it around its center,
		// so it is moved down by half the lost height to keep its bottom in place, e.g. height 400
		// at 0.7 loses 120 px and moves by 60.
		curKeyPad.measure(LayoutParams.WRAP_CONTENT,
			LayoutParams.WRAP_CONTENT);
		float keypadHeight = curKeyPad.getMeasuredHeight();

		curKeyPad.setScaleX(landKeypadScale);
		curKeyPad.setScaleY(landKeypadScale);

		// 위치 보정은 처음 한 번만 수행
		if (curKeyPad.getY() == 0) {
			// The shift is applied only while Y is still 0, so repeated pad switches do not keep
			// pushing the pad down.
			curKeyPad.setY(curKeyPad.getY()
				+ (keypadHeight - landKeypadScale * keypadHeight) / 2);

			if (transKeyViewData.scaleTitleLayout) {

				View normalTitleLayoutId = findViewById(getResources().getIdentifier(
					PopupWindows.decode(""), CipherStrings.decode(""),
					context.getPackageName()));

				normalTitleLayoutId.setScaleX(landKeypadScale);
				normalTitleLayoutId.setScaleY(landKeypadScale);
				// The title layout moves by the whole lost height (120 px in the example above) so
				// it stays on top of the scaled pad, and it is aligned to the pad's X.
				normalTitleLayoutId.setY(normalTitleLayoutId.getY()
					+ (keypadHeight - landKeypadScale * keypadHeight));

				normalTitleLayoutId.setX(curKeyPad.getX());
			}
		}
	}

	/**
	 * Returns one random character from code 33 to 125 inclusive (nextInt(93) gives 0 to 92, plus
	 * 33); it returns '\0' when the named SecureRandom algorithm is unavailable.
	 */
	private char createDummy() {

		SecureRandom rand;
		try {
			rand = SecureRandom.getInstance(CipherStrings.decode(""));

			int arr = rand.nextInt(93) + 33; // 33부터 125까지의 문자

			char ch = (char) arr;
			return ch;
		} catch (NoSuchAlgorithmException e) {
			DebugLogger.debug(PopupWindows.decode(""), e.getStackTrace().toString());
		}

		return '\0';
	}

	/**
	 * 지정한 타입에 맞는 키패드 객체를 할당해 준다.<br />
	 * 객체의 재사용, 업데이트를 수행해 준다.
	 */
	private void showKeypad(int type) {

		// Types 5 to 9 map to normalKeypad[type − 5]; a pad is created on first use and reused
		// with reArrangeKey later, then it becomes the only child of the container; any other type
		// returns without changing curKeyPad.
		DebugLogger.debug(LOG_TAG, PopupWindows.decode("")
			+ type);
		getPopupRes();
		int keypadStyle = transKeyViewData.keypadStyle;
		transKeyViewData.keypadType = type;

		if (type == 5) {
			if (normalKeypad[0] == null) {
				normalKeypad[0] = KeypadFactory.createKeypad(
					transKeyViewData.keypadStyle, context, transKeyViewData, false, null);
				normalKeypad[0].setKeypadActionListener(this);
				// Only pad 5 records its key characters into keyLayouts[0], the same slot the
				// number pad uses in init.
				this.transKeyViewData.keyLayouts[0] = normalKeypad[0].keyChars;
			} else {
				normalKeypad[0].reArrangeKey();
			}
			keypadContainer.removeAllViews();
			keypadContainer.addView(normalKeypad[0]);
		} else if (type == 6) {
			if (normalKeypad[1] == null) {
				normalKeypad[1] = KeypadFactory.createKeypad(
					transKeyViewData.keypadStyle, context, transKeyViewData, false, null);
				normalKeypad[1].setKeypadActionListener(this);

			} else
				normalKeypad[1].reArrangeKey();

			keypadContainer.removeAllViews();
			keypadContainer.addView(normalKeypad[1]);
		} else if (type == 7) {
			if (normalKeypad[2] == null) {
				normalKeypad[2] = KeypadFactory.createKeypad(
					transKeyViewData.keypadStyle, context, transKeyViewData, false, null);
				normalKeypad[2].setKeypadActionListener(this);
			} else {
				normalKeypad[2].reArrangeKey();
			}
			keypadContainer.removeAllViews();
			keypadContainer.addView(normalKeypad[2]);
		} else if (type == 8) {
			if (normalKeypad[3] == null) {
				normalKeypad[3] = KeypadFactory.createKeypad(
					transKeyViewData.keypadStyle, context, transKeyViewData, false, null);
				normalKeypad[3].setKeypadActionListener(this);
			} else {
				normalKeypad[3].reArrangeKey();
			}

			keypadContainer.removeAllViews();
			keypadContainer.addView(normalKeypad[3]);
		} else if (type == 9) {

			if (normalKeypad[4] == null) {
				normalKeypad[4] = KeypadFactory.createKeypad(
					transKeyViewData.keypadStyle, context, transKeyViewData, false, null);

				normalKeypad[4].setKeypadActionListener(this);
			} else {
				normalKeypad[4].reArrangeKey();
			}
			// Key 33 is the same key handleShift treats as shift; on pad 9 its content description
			// is reset for accessibility each time the pad is shown.
			normalKeypad[4].keyViews[33].setContentDescription(CipherStrings.decode(""));

			keypadContainer.removeAllViews();
			keypadContainer.addView(normalKeypad[4]);

		} else {
			// 지정된 타입 없음
			return;
		}

		// 키패드가 변경시 Visible, Invisible 처리
		if (curKeyPad != null)
			curKeyPad.setVisibility(View.INVISIBLE);

		// For example, type 7 selects normalKeypad[2]; the previous pad is made invisible first.
		curKeyPad = normalKeypad[type - 5];
		curKeyPad.setVisibility(View.VISIBLE);

		/* 키패드 가로 표시부분 */
		if (transKeyViewData.landscapeScale && (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)) {
			landKeypadScale = 0.7f;
			setKeypadScale();
		}

		if (this.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			curKeyPad.setScaleX(transKeyViewData.keypadScaleX);

			if (transKeyViewData.scaleTitleLayout) {

				View normalTitleLayoutId = findViewById(getResources().getIdentifier(
					PopupWindows.decode(""), CipherStrings.decode(""),
					context.getPackageName()));

				normalTitleLayoutId.setScaleX(transKeyViewData.keypadScaleX);

				normalTitleLayoutId.setX(curKeyPad.getX());
			}
		}

		// The type is read back from the pad rather than taken from the argument, so the stored
		// current type matches what is displayed.
		this.transKeyViewData.currentKeypadType = curKeyPad.keyPadType;

		FetchComplete();
	}

	/** 결과 데이터를 전달해 주기 위한 콜백함수 설정 */
	public void setTransKeyListener(ITransKeyActionListener listener) {
		this.listener = listener;
	}

	/**
	 * The view is trimmed first, then the data; the cursor is removed before the last child is
	 * removed so that child is a character and not the cursor.
	 */
	private void handleBackspace() {

		if ((this.transKeyViewData.inputType == 0)
			|| (this.transKeyViewData.inputType == 2)
			|| (this.transKeyViewData.inputType == 3)
			|| (this.transKeyViewData.inputType == 4)) {
			// A pending masking task is cancelled so it cannot act on a character that is about to
			// disappear.
			handler.removeCallbacks(threadTask);

			if (transKeyViewData.showCursor)
				removeCursorView(imageKeyContainer);

			// removeCursorView has already taken out the cursor and its placeholder, so the last
			// remaining child is the newest character.
			int iCurLen = imageKeyContainer.getChildCount();
			if (iCurLen > 0) {

				imageKeyContainer.removeViewAt(iCurLen - 1);

				resumeCursor();

				this.setScroll();

			}
			else if (iCurLen == 0)
				resumeCursor();

		} else {
			handler.removeCallbacks(threadTask);

			if (transKeyViewData.showCursor)
				this.removeCursorView(imageKeyContainer);

			int curLen = this.imageKeyContainer.getChildCount();
			if (curLen > 0) {
				this.imageKeyContainer.removeViewAt(curLen - 1);
				if (transKeyViewData.showCursor)
					addCursorView(imageKeyContainer);
				this.setScroll();
			} else if (curLen == 0)
				resumeCursor();
		}

		// 입력된 데이터가 있을 때만 지우기 동작
		if (transKeyViewData.dummyData.length() > 0) {
			try {
				if (transKeyViewData.inputLength > 1) {
					// Each entry is 16 bytes, so the first inputLength − 1 blocks are kept; e.g.
					// inputLength 3 keeps the first 32 bytes and sets the length to 2.
					byte[] arrDelCp = new byte[(transKeyViewData.inputLength - 1) * 16];
					System.arraycopy(transKeyViewData.cipherData, 0, arrDelCp,
						0,
						(transKeyViewData.inputLength - 1) * 16);

					transKeyViewData.cipherData = arrDelCp;
					transKeyViewData.inputLength -= 1;
				} else {
					// Deleting the only entry resets cipherData to null, matching the state before
					// the first key.
					transKeyViewData.cipherData = null;
					transKeyViewData.inputLength = 0;
				}
			} catch (Exception ex) {
				// Any failure ends the session through handleClose with the exception message,
				// before dummyData is trimmed.
				handleClose(ex.getMessage());

				DebugLogger.debug(CipherStrings.decode(""),
					ex.getStackTrace().toString());
				return;
			}
			// dummyData loses one character so its length keeps matching inputLength.
			transKeyViewData.dummyData = transKeyViewData.dummyData.substring( 0,
				transKeyViewData.dummyData.length() - 1 );
		}

		if (m_lastInputView != null) {
			m_lastInputView.setImageDrawable(null);
		}
	}

	/**
	 * Shift works as a one-shot key: pad 5 goes to 6 and pad 7 goes to 8, and handleCharacter
	 * switches back after one character unless upper-fix mode is on.
	 */
	private void handleShift() {
		DebugLogger.debug(LOG_TAG, CipherStrings.decode(""));

		switch (curKeyPad.keyPadType) {
		case 5 :
			showKeypad(6);

			break;
		case 6 :

			// With useShiftOption, pressing shift on pad 6 first locks it (pad 6 is shown again
			// with the locked image on key 33), and a second press unlocks it and returns to pad
			// 5.
			if (transKeyViewData.useShiftOption) {
				if (m_isUpperFixMode == false) {
					transKeyViewData.shiftOn = m_isUpperFixMode = true;

					String nor = PopupWindows.decode("");
					curKeyPad.keyViews[33].setContentDescription(CipherStrings.decode(""));

					DebugLogger.debug(LOG_TAG, PopupWindows.decode(""));
					curKeyPad.setKeyImage(curKeyPad.keyViews[33], nor, nor + CipherStrings.decode(""));

					showKeypad(6);

					return;
				} else {

					transKeyViewData.shiftOn = m_isUpperFixMode = false;
					String nor = PopupWindows.decode("");
					curKeyPad.keyViews[33].setContentDescription(CipherStrings.decode(""));

					DebugLogger.debug(LOG_TAG, PopupWindows.decode(""));
					curKeyPad.setKeyImage(curKeyPad.keyViews[33], nor, nor + CipherStrings.decode(""));

					showKeypad(5);
					return;
				}
			}
			// Without the shift option, shift on pad 6 simply returns to pad 5.
			curKeyPad.keyViews[33].setContentDescription(PopupWindows.decode(""));

			showKeypad(5);
			break;
		case 7 : {
			showKeypad(8);
		}
			break;
		case 8 : {
			// Pads 7 and 8 follow the same lock and unlock cycle as 5 and 6, using a different
			// image on key 33.
			if (transKeyViewData.useShiftOption) {
				if (m_isUpperFixMode == false) {
					transKeyViewData.shiftOn = m_isUpperFixMode = true;

					String symstring = CipherStrings.decode("");
					curKeyPad.keyViews[33].setContentDescription(PopupWindows.decode(""));

					DebugLogger.debug(LOG_TAG, CipherStrings.decode(""));
					curKeyPad.setKeyImage(curKeyPad.keyViews[33], symstring, symstring
						+ PopupWindows.decode(""));

					showKeypad(8);

					return;
				} else {
					transKeyViewData.shiftOn = m_isUpperFixMode = false;
					String symstring = CipherStrings.decode("");
					curKeyPad.keyViews[33].setContentDescription(PopupWindows.decode(""));

					DebugLogger.debug(LOG_TAG, CipherStrings.decode(""));
					curKeyPad.setKeyImage(curKeyPad.keyViews[33], symstring, symstring
						+ PopupWindows.decode(""));

					showKeypad(7);
					return;
				}
			}

			curKeyPad.keyViews[33].setContentDescription(CipherStrings.decode(""));
			showKeypad(7);
		}
			break;
		default : {
			break;
		}
		}
	}

	/**
	 * 마지막 입력 이미지 리소스 이름에 붙일 Prefix String을 설정한다.
	 *
	 * @param fabricString
	 *               Prefix String, null 또는 빈 문자열이면 Prefix를 사용하지 않음
	 */
	public void setCustomNaviImagePrefix(String fabricString) {
		// A null or empty argument clears the prefix; otherwise the prefix plus a fixed separator
		// is put in front of last-input image names.
		if (fabricString == null || fabricString.length() == 0)
			this.m_CustomNaviLastInputImage_Prefix = "";
		else
			this.m_CustomNaviLastInputImage_Prefix = fabricString
				+ CipherStrings.decode("");
	}

	/**
	 * setCustomNaviImagePrefix 와 동일하다.
	 */
	public void setCustumNaviImagePrefix(String fabricString) {
		// Alternate spelling that forwards to setCustomNaviImagePrefix.
		this.setCustomNaviImagePrefix(fabricString);
	}

	/**
	 * Rebuilds the input images from stored ciphertext; each 16-byte block is decrypted
	 * independently, using the byte layout handleCharacter wrote.
	 */
	private void DisplayImage() {
		byte[] buffer = new byte[16];
		if (transKeyViewData.inputLength > 0) {
			String naviFullString = null;
			for (int i = 0; i < transKeyViewData.inputLength; i++) {
				Drawable charImage;
				// Input types 2 and 3 show every restored entry as the mask image; type 4 masks
				// all but the last entry; other types decrypt each entry to show its key image.
				if (((this.transKeyViewData.inputType != 2) && (this.transKeyViewData.inputType != 3))
					|| i == transKeyViewData.inputLength) {
					if (this.transKeyViewData.inputType == 4 && i != transKeyViewData.inputLength - 1) {
						int char_img = resources.getIdentifier(KEY_PRE_STRING_INPUT_PASSWORD, PopupWindows.decode(""), getContext().getPackageName());
						charImage = resources.getDrawable(char_img);
					} else {
						// i 번째 데이터를 buffer에 복사한 후 복호화한다.
						System.arraycopy(transKeyViewData.cipherData, i * 16, buffer, 0, 16);
						byte[] tempData = transKeyCipher.decryptData(buffer, 16);

						// handleCharacter stored keypad type + 1 and key position + 1, so both are
						// reduced by 1; a space block written as 6 and 37 reads back as keyType 5
						// and krot 36.
						int keyType = tempData[0] - 1;
						int krot = tempData[1] - 1;
						int ko;
						// Each keypad type has its own table of encoded characters indexed by key
						// position; unknown types give 0.
						switch (keyType) {
						case 4 :
							ko = TransKeyActivity.encodedKeysType4[krot];
							break;
						case 5 :
							ko = TransKeyActivity.encodedKeysType5[krot];
							break;
						case 6 :
							ko = TransKeyActivity.encodedKeysType6[krot];
							break;
						case 7 :
							ko = TransKeyActivity.encodedKeysType7[krot];
							break;
						case 8 :
							ko = TransKeyActivity.encodedKeysType8[krot];
							break;
						case 9 :
							ko = TransKeyActivity.encodedKeysType9[krot];
							break;
						default :
							ko = 0;
							break;
						}
						// 인코딩 된 값을 복호화한다
						int rot = (char) TransKeyCipher.DEC_WORD(ko);

						// Letters choose an image by alphabet offset, e.g. 'c' gives prefix 0 plus
						// 2 and 'C' gives prefix 1 plus 2; digits and positions 10 to 20 use
						// prefix 2 plus the position.
						if (Character.isLowerCase((char) rot)) {
							rot -= 97;
							naviFullString = KEY_PRE_STRING_INPUT[0] + rot;
						} else if (Character.isUpperCase((char) rot)) {
							rot -= 65;
							naviFullString = KEY_PRE_STRING_INPUT[1] + rot;
						}

						else if (Character.isDigit((char) rot))
							naviFullString = KEY_PRE_STRING_INPUT[2] + krot;

						else if (Character.isWhitespace((char) rot))
							naviFullString = CipherStrings.decode("");

						else if ((krot >= 10) && (krot < 21))
							naviFullString = KEY_PRE_STRING_INPUT[2] + krot;
						else {
							// Remaining symbols use prefix 3, with positions from 21 up moved down
							// by 11, e.g. position 25 becomes 14.
							if (krot >= 21)
								krot -= 11;
							naviFullString = KEY_PRE_STRING_INPUT[3] + krot;
						}

						int imageID = resources.getIdentifier(naviFullString, PopupWindows.decode(""), context.getPackageName());
						charImage = resources.getDrawable(imageID);
					}
				} else {
					int char_img = resources.getIdentifier(KEY_PRE_STRING_INPUT_PASSWORD, CipherStrings.decode(""), getContext().getPackageName());
					charImage = resources.getDrawable(char_img);
				}

				// naviFullString is declared outside the loop, so a masked entry keeps the name of
				// the most recent decrypted entry, or null if there is none yet.
				lastImageStr = naviFullString;

				ImageView image = new InputImageView(this, getContext());
				// On SDK 3 and older each image gets wrap-content size and a 7 px top margin.
				if (Build.VERSION.SDK_INT <= 3) {
					LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
					param.topMargin = 7;
					image.setLayoutParams(param);
				}

				// imageScale is a percentage reduction applied before the pad scale rate; e.g.
				// width 40, scale 25, rate 1.5 gives 40 × 75 / 100 × 1.5 = 45 px.
				if (this.transKeyViewData.imageScale > 0) {

					int raw_px_w = charImage.getIntrinsicWidth();
					int px_width = (int) (raw_px_w
						* (100 - this.transKeyViewData.imageScale) / 100f * curKeyPad.getScaleRate());

					int raw_px_h = charImage.getIntrinsicHeight();
					int px_height = (int) (raw_px_h
						* (100 - this.transKeyViewData.imageScale) / 100f * curKeyPad.getScaleRate());
					LinearLayout.LayoutParams drawableParam = new LinearLayout.LayoutParams(px_width, px_height);

					image.setLayoutParams(drawableParam);
				}

				image.setImageDrawable(charImage);
				imageKeyContainer.addView(image);

				if (m_lastInputView != null) {

					// The drawable is fetched only when a name exists, so entries restored as
					// masks leave the last-input view as it was.
					int imageIdLast = resources.getIdentifier(m_CustomNaviLastInputImage_Prefix + naviFullString, CipherStrings.decode(""),
						context.getPackageName());

					if (naviFullString != null) {
						Drawable former_image = resources
							.getDrawable(imageIdLast);

						m_lastInputView.setImageDrawable(former_image);

					}

				}
			}

			// A single cursor is added after all entries so it ends up last in the row.
			resumeCursor();
		}
	}

	/**
	 * Scrolls the input row fully right so the newest character stays visible.
	 */
	final void setScroll() {
		keyscrollView.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
	}

	/**
	 * Masks only input types 2, 3 and 4; it is called by addImage before a new key is added, so
	 * the previous character is masked first, and again right after when maskImmediately is set.
	 */
	final void ReplaceLastCharToAsterisk() {
		int char_img = 0;
		// 이미지 입력이라면 마지막 문자를 *로 바꾼다.
		if ((this.transKeyViewData.inputType == 2) || (this.transKeyViewData.inputType == 3)
			|| (this.transKeyViewData.inputType == 4)) {

			// The cursor is removed first so the last child is the character, not the cursor.
			if (this.transKeyViewData.showCursor)
				removeCursorView(imageKeyContainer);

			int childCnt = imageKeyContainer.getChildCount();
			if (childCnt > 0) {

				if (this.transKeyViewData.inputType == 4) {

					if (childCnt >= 1)
						imageKeyContainer.removeViewAt(childCnt - 1);
				} else
					imageKeyContainer.removeViewAt(childCnt - 1);

				// For type 4 the mask is put back at the same index it was removed from; the other
				// types append it, which puts it in the same place because it was the last child.
				char_img = resources.getIdentifier(KEY_PRE_STRING_INPUT_PASSWORD, PopupWindows.decode(""), getContext().getPackageName());

				Drawable new_char_img = resources.getDrawable(char_img);

				ImageView image = new AsteriskImageView(this, getContext());
				if (Build.VERSION.SDK_INT <= 3) {
					LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
					param.topMargin = 7;
					image.setLayoutParams(param);
				}

				// *의 크기에 imageScale을 적용시켜준다.
				DebugLogger.debug(LOG_TAG, CipherStrings.decode("")
					+ this.transKeyViewData.imageScale);
				if (this.transKeyViewData.imageScale > 0) {
					int raw_px_w = new_char_img.getIntrinsicWidth();
					int px_width = (int) (raw_px_w
						* (100 - this.transKeyViewData.imageScale) / 100f * curKeyPad.getScaleRate());

					int raw_px_h = new_char_img.getIntrinsicHeight();
					int px_height = (int) (raw_px_h
						* (100 - this.transKeyViewData.imageScale) / 100f * curKeyPad.getScaleRate());
					LinearLayout.LayoutParams drawableParam = new LinearLayout.LayoutParams(px_width, px_height);

					image.setLayoutParams(drawableParam);

				}

				image.setImageDrawable(new_char_img);

				if (this.transKeyViewData.inputType == 4) {

					if (childCnt >= 1)
						imageKeyContainer.addView(image, childCnt - 1);
				} else
					imageKeyContainer.addView(image);

				resumeCursor();
			}
		}
		// Hides any key popup, including for input types that do no masking here.
		TouchZoomUp();

		DebugLogger.debug(LOG_TAG, PopupWindows.decode(""));
	}

	/**
	 * Restores text-mode input after recreation: one InputTextView per entry in dummyData, so the
	 * row length matches the stored input.
	 */
	private void displayText() {

		if (this.transKeyViewData.dummyData.length() > 0) {

			TextView text;
			for (int i = 0; i < transKeyViewData.dummyData.length(); i++) {
				text = new InputTextView(this, getContext());
				text.setText("");
				text.setTextColor(Color.BLACK);

				float size = inputTextSize;
				if (this.transKeyViewData.imageScale > 0) {
					// The size is reduced by imageScale and the pad scale, then by a further 0.75;
					// e.g. size 40, scale 20, rate 1 gives 40 × 0.8 × 0.75 = 24.
					text.setTextSize((float) (size * (100 - transKeyViewData.imageScale) / 100f * curKeyPad.getScaleRate() * 0.75));
				} else {
					text.setTextSize(size);
				}

				LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				// Each entry gets 2 × scaledDensity pixels on both sides, e.g. 4 px at density
				// 2.0.
				layoutParams.rightMargin = (int) (m_iScale * 2);
				layoutParams.leftMargin = (int) (m_iScale * 2);
				text.setLayoutParams(layoutParams);

				imageKeyContainer.addView(text);

				int prev = context.getResources().getIdentifier("", PopupWindows.decode(""), context.getPackageName());

				Drawable presentResource = context.getResources().getDrawable(
					prev);
				if (m_lastInputView != null) {
					m_lastInputView.setImageDrawable(presentResource);
				}
			}
			resumeCursor();
		}
	}

	/**
	 * In default mode the cursor is two children, a CursorView followed by an invisible image of
	 * the mask character, which removeCursorView depends on when it deletes the cursor and its
	 * next sibling.
	 */
	private void addCursorView(LinearLayout parent) {
		CursorView customCursor = new CursorView(context);

		ImageView defaultCursor = new ImageView(context);

		// The first custom cursor uses wrap-content width; later custom cursors keep default
		// params unless imageScale resizes them below.
		if (bFirstCursor && m_useCustomCursor) {
			LayoutParams param = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			customCursor.setLayoutParams(param);
		} else if (!m_useCustomCursor) {
			LayoutParams param = new LayoutParams(2,
				LayoutParams.MATCH_PARENT);
			customCursor.setLayoutParams(param);
		}

		// The custom cursor shows the cursor image as its background.
		if (m_useCustomCursor) {

			customCursor.backgroundMode = true;

			int defaultCharId = context.getResources().getIdentifier(
				COMMON_INPUT_CURSOR, PopupWindows.decode(""),
				context.getPackageName());

			Drawable defaultImage = context.getResources().getDrawable(defaultCharId);

			customCursor.setBackgroundDrawable(defaultImage);

			if (this.transKeyViewData.imageScale > 0) {

				int px_w = (int) (defaultImage.getIntrinsicWidth()
					* (100 - this.transKeyViewData.imageScale) / 100f * curKeyPad
					.getScaleRate());
				int px_h = (int) (defaultImage.getIntrinsicHeight()
					* (100 - this.transKeyViewData.imageScale) / 100f * curKeyPad
					.getScaleRate());

				// The height is clamped to 75% of the EditText height when it would be taller,
				// e.g. 80 px in a 60 px field gives a ratio of 0.5625, so 45 px, with the width
				// scaled the same way.
				float tempHeight = (float) editText.getHeight();

				// A field height of 0, as before the first layout, skips the clamp.
				if (px_h > tempHeight && tempHeight != 0) {
					float ratio = (float) (tempHeight * 0.75 / px_h);

					px_w = (int) (px_w * ratio);
					px_h = (int) (px_h * ratio);
				}

				LayoutParams param = new LayoutParams(px_w, px_h);
				customCursor.setLayoutParams(param);
			}

		} else {
			// In default mode the cursor is a 2-pixel strip, and the invisible mask image holds
			// the row height so the cursor matches character height.
			customCursor.backgroundMode = false;

			int defaultCharId = context.getResources().getIdentifier(
				KEY_PRE_STRING_INPUT_PASSWORD, CipherStrings.decode(""),
				context.getPackageName());
			Drawable charImage = context.getResources().getDrawable(defaultCharId);

			defaultCursor.setImageDrawable(charImage);

			if (this.transKeyViewData.imageScale > 0) {

				int px_h = (int) (charImage.getIntrinsicHeight()
					* (100 - this.transKeyViewData.imageScale) / 100f * curKeyPad
					.getScaleRate());

				float tempHeight = (float) editText.getHeight();

				if (px_h > tempHeight && tempHeight != 0) {
					float ratio = (float) (tempHeight * 0.75 / px_h);

					px_h = (int) (px_h * ratio);
				}

				LayoutParams param = new LayoutParams(
					2, px_h);
				customCursor.setLayoutParams(param);
				defaultCursor.setLayoutParams(param);
			}
			defaultCursor.setVisibility(View.INVISIBLE);
		}

		parent.addView(customCursor);

		if (!m_useCustomCursor)
			parent.addView(defaultCursor);

		// Only the very first custom cursor uses the wrap-content branch.
		bFirstCursor = false;
	}

	/**
	 * 커서를 출력하는 함수.
	 */
	public void resumeCursor() {
		// Adds a cursor only when the settings ask for one; callers remove any old cursor first so
		// there is never more than one.
		if (this.transKeyViewData.showCursor)
			addCursorView(imageKeyContainer);
	}

	/**
	 * The previous character is masked first, then the new key's image is resolved by keypad type
	 * and key code through ITranskeyCommon.getKeyName.
	 */
	private void addImage(KeyButton btn) {
		ReplaceLastCharToAsterisk();

		int kind = btn.keyCode;
		String imageFile = ITranskeyCommon.getKeyName( curKeyPad.keyPadType, kind );

		int imageId = resources.getIdentifier(imageFile, PopupWindows.decode(""),
			getContext().getPackageName());

		Drawable image = resources.getDrawable(imageId);

		// Input type 3 never shows real key images, so the mask replaces the key image right away.
		if (this.transKeyViewData.inputType == 3) {
			imageId = resources.getIdentifier(KEY_PRE_STRING_INPUT_PASSWORD,
				CipherStrings.decode(""), getContext().getPackageName());
			image = resources.getDrawable(imageId);
		}

		if (this.transKeyViewData.showCursor)
			removeCursorView(imageKeyContainer);

		ImageView imageview = new TransKeyViewKeyImageView(this, this.getContext());

		if (Build.VERSION.SDK_INT <= 3) {
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
			param.topMargin = 7;
			imageview.setLayoutParams(param);
		}

		if (this.transKeyViewData.imageScale > 0) {

			int px_w = (int) (image.getIntrinsicWidth()
				* (100 - this.transKeyViewData.imageScale) / 100f * curKeyPad
				.getScaleRate());
			int px_h = (int) (image.getIntrinsicHeight()
				* (100 - this.transKeyViewData.imageScale) / 100f * curKeyPad
				.getScaleRate());

			LayoutParams param = new LayoutParams(px_w, px_h);

			imageview.setLayoutParams(param);
		}

		imageview.setImageDrawable(image);

		imageKeyContainer.addView(imageview);

		lastImageStr = imageFile;

		// The last-input view is updated only when the prefixed image exists, so a missing variant
		// keeps the old image.
		if (m_lastInputView != null) {
			Drawable former_image = null;

			int imageIdLast = resources.getIdentifier(m_CustomNaviLastInputImage_Prefix + imageFile, PopupWindows.decode(""),
				getContext().getPackageName());
			if (imageIdLast != 0)
				former_image = resources.getDrawable(imageIdLast);
			if (former_image != null)
				m_lastInputView.setImageDrawable(former_image);
		}

		// With maskImmediately the new character is masked at once; otherwise any pending task is
		// replaced by a new one, after m_hideTimerDelay seconds (e.g. 2 gives 2000 ms).
		if (this.transKeyViewData.maskImmediately) {
			ReplaceLastCharToAsterisk();
		} else {
			handler.removeCallbacks(threadTask);
			// Type 4 posts no timer, so its newest character stays visible until the next key
			// masks it.
			if (this.transKeyViewData.inputType != 4)
				handler.postDelayed(threadTask, m_hideTimerDelay * 1000);
		}

		// The cursor removed during the update is put back at the end of the row.
		resumeCursor();
	}

	/**
	 * Only character keys (code 0 or more) and space (−4) are stored; each becomes one encrypted
	 * 16-byte block appended to cipherData.
	 */
	private void handleCharacter(KeyButton key) {

		DebugLogger.debug(LOG_TAG, CipherStrings.decode(""));

		// 1 byte kind
		// 1 byte position
		// 14 byte Random Data.

		if ((key.keyCode >= 0) || (key.keyCode == -4)) {

			// 최대 입력길이에 도달했다.
			if (this.transKeyViewData.maxLength <= this.transKeyViewData.inputLength) {

				// At maxLength the key is ignored silently unless maxLengthMessage is non-empty,
				// in which case that message is shown and the popup is hidden.
				if (this.transKeyViewData.maxLengthMessage == null)
					return;
				else if (this.transKeyViewData.maxLengthMessage.length() == 0)
					return;
				else {
					showMaxMessage();
					TouchZoomUp();
					return;
				}
			}

			byte[] buffer = new byte[16];
			byte[] encipher = null;
			/** Key Type - Required */
			buffer[0] = (byte) (curKeyPad.keyPadType + 1);
			/** Key Position - Required */
			buffer[1] = (byte) (key.keyCode + 1);
			// With m_SameKeyEncryptEnable, bytes 2 to 15 are random, so the same key encrypts
			// differently each time; without it those bytes stay zero.
			if (this.m_SameKeyEncryptEnable) {
				SecureRandomSource rand = SecureRandomSource.getInstance();

				byte[] dummydata = new byte[14];

				rand.nextBytes(dummydata);

				System.arraycopy(dummydata, 0, buffer, 2, dummydata.length);
			}

			// space 입력관련
			if (key.keyCode == -4) {
				// Space is stored with fixed type and position bytes, which DisplayImage reads
				// back as type 5, position 36.
				buffer[0] = (byte) 6;
				buffer[1] = (byte) 37;
			}

			try {
				encipher = transKeyCipher.encryptData(buffer, 16);

				if (this.transKeyViewData.inputLength > 0) {
					// Appends the new block; e.g. with inputLength 2 the 32 existing bytes are
					// copied into a new 48-byte array followed by the block.
					byte[] arrNewCp = new byte[((this.transKeyViewData.inputLength + 1) * 16)];
					System.arraycopy(this.transKeyViewData.cipherData, 0, arrNewCp, 0,
						this.transKeyViewData.cipherData.length);
					System.arraycopy(encipher, 0, arrNewCp, this.transKeyViewData.cipherData.length,
						encipher.length);
					this.transKeyViewData.cipherData = arrNewCp;
				} else { // 첫 입력
					this.transKeyViewData.cipherData = encipher;
				}
				// The count grows only after encryption succeeds, so cipherData and inputLength
				// stay in step; backspace and DisplayImage both assume every block is exactly 16
				// bytes.
				this.transKeyViewData.inputLength++; // 입력 길이를 카운트 합니다.

			} catch (Exception ex) {
				// An encryption failure ends the session through handleClose, carrying the
				// exception message.
				handleClose(ex.getMessage());
				DebugLogger.debug(PopupWindows.decode(""),
					ex.getStackTrace().toString());
				return;
			}
			DebugLogger.debug(LOG_TAG, CipherStrings.decode(""));
			if (key.keyCode != -4)
				playBtnEffectOnlyInternalSound(key);

			// One random placeholder is added per stored key; only the length of dummyData is used
			// to restore, clear and report input.
			char r_ch = createDummy();
			this.transKeyViewData.dummyData = this.transKeyViewData.dummyData + r_ch;
			if ((this.transKeyViewData.inputType == 0) || (this.transKeyViewData.inputType == 2)
				|| (this.transKeyViewData.inputType == 3)
				|| (this.transKeyViewData.inputType == 4)) {
				addImage(key);
			} else {
				addText();
			}
		}

		// 대문자 고정 모드가 아니면 입력 후 소문자(기본) 자판으로 되돌린다.
		if (this.transKeyViewData.useShiftOption) {
			if (m_isUpperFixMode == false) {
				if (curKeyPad.keyPadType == 6)
					showKeypad(5);
				else if (curKeyPad.keyPadType == 8)
					showKeypad(7);
			}
		}
	}

	/**
	 * Text-mode counterpart of addImage: adds one character view, updates the last-input view, and
	 * schedules masking unless maskImmediately is set.
	 */
	private void addText() {

		DebugLogger.debug(LOG_TAG, CipherStrings.decode(""));

		if (this.transKeyViewData.showCursor)
			removeCursorView(imageKeyContainer);

		TextView text = new CharTextView(this, this.getContext());
		text.setText("");

		text.setTextColor(Color.BLACK);

		float size = inputTextSize;

		if (this.transKeyViewData.imageScale > 0) {
			// Same size formula as displayText so new and restored entries match.
			text.setTextSize((float) (size * (100 - transKeyViewData.imageScale) / 100f * curKeyPad.getScaleRate() * 0.75));
		} else {
			text.setTextSize(size);
		}

		LayoutParams layoutParams = new LinearLayout.LayoutParams(
			LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.rightMargin = (int) (m_iScale * 2);
		layoutParams.leftMargin = (int) (m_iScale * 2);

		text.setLayoutParams(layoutParams);

		imageKeyContainer.addView(text);

		int prev = context.getResources().getIdentifier("", PopupWindows.decode(""), context.getPackageName());

		Drawable former_image = context.getResources().getDrawable(prev);
		if (m_lastInputView != null) {
			m_lastInputView.setImageDrawable(former_image);
		}

		resumeCursor();

		TouchZoomUp();

		if (this.transKeyViewData.maskImmediately == false) {
			handler.removeCallbacks(threadTask);

			if (this.transKeyViewData.inputType != 4)
				handler.postDelayed(threadTask, m_hideTimerDelay * 1000);
		}
	}

	/**
	 * True when any child of the given layout is a CursorView; a null layout counts as having
	 * none.
	 */
	private boolean existCursorView(LinearLayout child) {
		if (child == null)
			return false;

		int count = child.getChildCount();

		for (int i = 0; i < count; i++) {
			if (child.getChildAt(i) instanceof CursorView)
				return true;
		}

		return false;
	}

	// 현재 자리의 커서뷰와 그 다음 뷰를 제거한다.
	private boolean removeCursorView(LinearLayout child) {
		int count = child.getChildCount();

		int i = 0;
		while (i < count) {
			View v = child.getChildAt(i);
			i += 1;
			View v1 = child.getChildAt(i);

			if (v instanceof CursorView) {
				child.removeView(v);
				if (v1 != null)
					child.removeView(v1);

				return true;
			}

		}

		return false;
	}

	// 클리어, 완료, 취소 버튼 처리
	@Override
	public void onClick(View v) {
		// Without a listener every button, including clear, does nothing.
		if (listener == null)
			return;

		// 클리어 버튼을 눌렀을 경우
		if ((m_btnClearAll != null)
			&& (v.getId() == m_btnClearAll.getId())) {

			if (m_lastInputView != null) {
				m_lastInputView.setImageDrawable(null);
			}

			// Clearing resets the ciphertext, count and placeholders together, empties the row,
			// and cancels the toast and the pending masking task.
			transKeyViewData.cipherData = null;
			transKeyViewData.inputLength = 0;
			transKeyViewData.dummyData = "";
			imageKeyContainer.removeAllViews();

			if (m_toast != null) {
				m_toast.cancel();
			}

			handler.removeCallbacks(threadTask);

			/** Clear후 커서 재시작 */
			resumeCursor();
			FetchComplete();

		} else if (v.getId() == m_buttonDone.getId()) {

			// Done is refused below minLength, as with the complete key.
			if ((this.transKeyViewData.minLength > 0) && (this.transKeyViewData.inputLength < this.transKeyViewData.minLength)) {
				showMinMessageDialog();
				return;
			}

			if (m_lastInputView != null) {
				m_lastInputView.setImageDrawable(null);
			}

			// Done and cancel both send the full result through setIntentData; only the listener
			// method differs.
			Intent intent = new Intent();
			setIntentData(intent);

			this.listener.done(intent);

		} else if (v.getId() == m_buttonCancel.getId()) {
			if (m_lastInputView != null) {
				m_lastInputView.setImageDrawable(null);
			}

			Intent intent = new Intent();
			setIntentData(intent);

			this.listener.cancel(intent);
		}
	}

	/**
	 * With input, it fills the Intent from cipherData, the cipher's secure key and the settings;
	 * without input it writes placeholder values with length 0. The toast is cancelled first in
	 * both cases.
	 */
	public void setIntentData(Intent intent) {

		if (m_toast != null)
			m_toast.cancel();

		if (transKeyViewData.dummyData.length() > 0) {

			// The ciphertext is sent as hex; the digest is computed over its lowercase form and
			// keyed with the cipher's secure key.
			String encHexdata = TransKeyCipher.asHexString(transKeyViewData.cipherData);

			intent.putExtra("", encHexdata);

			byte[] hashkey = transKeyCipher.getSecureKey();
			byte[] mDigest = HashUtil.hmac(
				encHexdata.toLowerCase(), hashkey, 16);

			String encHexHashdata = TransKeyCipher.asHexString(mDigest);

			// This value is the hex digest followed by the hex ciphertext; the RSA and ECC secure
			// keys below are built from this exact string.
			encHexHashdata += encHexdata;
			intent.putExtra("", encHexHashdata);

			// PKI 모듈용 값 추가
			if ((rsaPubKey != null) && !rsaPubKey.equals("")) {
				String secureKey = RsaSecureKeyBuilder.buildSecureKey(
					rsaPubKey, encHexHashdata, hashkey);

				intent.putExtra("", secureKey);
			}

			if ((eccPubKey != null) && !eccPubKey.equals("")) {

				String secureKeyEC = EccEncryptor.encryptSecureKey(
					eccPubKey, encHexHashdata, hashkey);

				intent.putExtra("", secureKeyEC);
			}

			// 입력한 길이보다 max값이 더 클때 리턴데이터 길이를 max길이만큼 더미 데이터로 채운다.
			if ((transKeyViewData.inputLength > 0) && (transKeyViewData.inputLength < transKeyViewData.maxLength)) {

				int scrambleCount = this.transKeyViewData.maxLength
					- this.transKeyViewData.inputLength;

				for (int i = 0; i < scrambleCount; i++) {
					byte[] buffer = new byte[16];
					byte[] encipher;
					buffer[0] = (byte) 0;

					// Key Position
					buffer[1] = (byte) 0;

					if (this.m_SameKeyEncryptEnable) {
						SecureRandomSource rand = SecureRandomSource.getInstance();

						byte[] dummydata = new byte[14];

						rand.nextBytes(dummydata);

						System.arraycopy(dummydata, 0, buffer, 2,
							dummydata.length);
					} else {
						// With random data disabled the filler blocks keep zero bytes after their
						// first two.
						byte[] dummydata = {};
						System.arraycopy(dummydata, 0, buffer, 2,
							dummydata.length);
					}

					encipher = transKeyCipher.encryptData(buffer, 16);
					encHexdata += Utils.byteArrayToHex(encipher);
				}
			}

			// The digest is recomputed over the padded hex, so this value pairs the padded data
			// with its own digest, while the earlier extra covers only the typed blocks.
			byte[] mDigestLat = HashUtil.hmac(encHexdata
				.toLowerCase(), hashkey, 16);

			String encHexHashdataLat = TransKeyCipher.asHexString(mDigestLat);

			encHexHashdataLat += encHexdata;

			intent.putExtra("", encHexHashdataLat);

			StringBuffer convertData = new StringBuffer();

			// The display string holds one fixed character per typed entry, so its length equals
			// the input length.
			for (int i = 0; i < transKeyViewData.dummyData.length(); i++)
				convertData.append(CipherStrings.decode(""));

			intent.putExtra("", (convertData.length() != 0) ? convertData.toString()
				: "");

			intent.putExtra("", transKeyCipher.getSecureKey());
			intent.putExtra("", transKeyViewData.inputLength);
			// Combines a fixed prefix, the secure key in hex and the unpadded ciphertext in hex;
			// the next extra puts the cipher's encrypted timestamp in front of it.
			String transche = PopupWindows.decode("")
				+ TransKeyCipher.asHexString( transKeyCipher.getSecureKey())
					+ TransKeyCipher.asHexString( transKeyViewData.cipherData);

			intent.putExtra("", transche);

			String encTransche = transKeyCipher.getEncHexTimestamp() + transche;
			intent.putExtra("", encTransche);

			// 단말기 정보 전달
			if (transKeyViewData.uniqueIdMode == 1) {
				String uniqueId = getUniqueID();
				byte[] uMdigest = HashUtil.hmac(uniqueId.toLowerCase(), hashkey, 16);
				String uHexdata = TransKeyCipher.asHexString(uMdigest);
				uHexdata += uniqueId;

				intent.putExtra("", uniqueId);
				intent.putExtra("", uHexdata);
			}
			return;
		}
		// With no input the secure key and a length of 0 are still sent, so the receiver gets the
		// same set of keys as with input.
		intent.putExtra("", "");
		intent.putExtra("", transKeyCipher.getSecureKey());
		intent.putExtra("", "");
		intent.putExtra("", 0);

		intent.putExtra("", "");
		intent.putExtra("", "");
		intent.putExtra("", "");

		if (transKeyViewData.uniqueIdMode == 1) {
			byte[] secureKey = transKeyCipher.getSecureKey();
			String uniqueId = getUniqueID();
			byte[] uMdigest = HashUtil.hmac(uniqueId.toLowerCase(), secureKey, 16);
			String uHexdata = TransKeyCipher.asHexString(uMdigest);
			uHexdata += uniqueId;

			intent.putExtra("", uniqueId);
			intent.putExtra("", uHexdata);
		}

	}

	/** 리턴 객체에 입력이 잘못 됐을 경우 에러메시지를 담아서 보내기 위한 처리 */
	private void handleClose(String message) {
		// Sends a done result when a listener exists; a non-empty message adds two extras, one of
		// them set to 0, before the normal result data.
		if (this.listener != null) {
			Intent intent = new Intent();

			if ((message != null) && (message.length() > 0)) {

				intent.putExtra("", 0);
				intent.putExtra("", message);
			}

			setIntentData(intent);

			this.listener.done(intent);
		}
	}

	/** 리턴 객체에 입력이 잘못 됐을 경우 에러메시지를 담아서 보내기 위한 처리 */
	private void handleCancel(String message) {
		// Same as handleClose but reports through the listener's cancel method.
		if (this.listener != null) {
			Intent intent = new Intent();

			if ((message != null) && (message.length() > 0)) {

				intent.putExtra("", 0);
				intent.putExtra("", message);
			}

			setIntentData(intent);

			this.listener.cancel(intent);
		}
	}

	/** 완료 API 에서 처리 직접 수행 함수 */
	public void finishTransKey(boolean isFinish) {

		// Finishing is refused below minLength; cancelling needs no minimum length, as with the
		// cancel key.
		if (isFinish) {

			if ((transKeyViewData.minLength > 0) && (transKeyViewData.inputLength < transKeyViewData.minLength)) {
				showMinMessageDialog();

			} else
				handleClose(null);
		}else {
			// a cancel needs no minimum length, as the cancel key shows
			handleCancel(null);
		}

		// Refreshes the input-field state after the result has been handed to the listener.
		FetchComplete();
	}

	/**
	 * Loads the portrait popup bubbles and clears the zoom container background; keypadStyle 0, 1
	 * and 2 each choose their own number popup.
	 */
	private void getPopupRes() {
		int id = 0;
		String packageName = context.getPackageName();

		id = resources.getIdentifier(CipherStrings.decode(""), PopupWindows.decode(""), packageName);

		m_containerZoom = (RelativeLayout) findViewById(id);

		if (m_containerZoom != null)
			m_containerZoom.setBackground(null);

		switch (transKeyViewData.keypadStyle) {
		case 0 :
			id = resources.getIdentifier(CipherStrings.decode(""), PopupWindows.decode(""),
				packageName);
			break;
		case 1 :
			id = resources.getIdentifier(CipherStrings.decode(""), PopupWindows.decode(""),
				packageName);
			break;
		case 2 :
			id = resources.getIdentifier(CipherStrings.decode(""), PopupWindows.decode(""),
				packageName);
			break;
		}

		m_dNumberPopup = resources.getDrawable(id);

		// 세로 모드에서 비율이 설정되어 있으면 팝업 이미지의 높이를 조절한다.
		if (resources.getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
			// Outside landscape, a non-zero resizeProportion rescales the number popup's height
			// through resize.
			if (transKeyViewData.resizeProportion != 0f) {
				m_dNumberPopup = resize(m_dNumberPopup);
			}
		}

		id = resources.getIdentifier(CipherStrings.decode(""), PopupWindows.decode(""), packageName);

		m_dLeftQuertyPopup = resources.getDrawable(id);

		id = resources.getIdentifier(CipherStrings.decode(""), PopupWindows.decode(""), packageName);

		// The middle popup falls back to a second name when the first is missing.
		if (id == 0)
			id = resources.getIdentifier(CipherStrings.decode(""), PopupWindows.decode(""), packageName);

		m_dMidQuertyPopup = resources.getDrawable(id);

		id = resources.getIdentifier(CipherStrings.decode(""), PopupWindows.decode(""), packageName);
		m_dRightQuertyPopup = resources.getDrawable(id);
	}

	/** 화면에 확대 효과를 위해 필요한 Popup Resource 정리 */
	private void getPopupRes_land() {
		int id = 0;
		String packageName = context.getPackageName();

		id = resources.getIdentifier(CipherStrings.decode(""), PopupWindows.decode(""), packageName);

		m_containerZoom = (RelativeLayout) findViewById(id);

		if (m_containerZoom != null)
			m_containerZoom.setBackground(null);

		switch (transKeyViewData.keypadStyle) {
		case 0 :
			id = resources.getIdentifier(CipherStrings.decode(""), PopupWindows.decode(""),
				packageName);
			break;
		case 1 :
			id = resources.getIdentifier(CipherStrings.decode(""), PopupWindows.decode(""),
				packageName);
			break;
		case 2 :
			id = resources.getIdentifier(CipherStrings.decode(""), PopupWindows.decode(""),
				packageName);
			break;
		}

		m_dNumberPopup = resources.getDrawable(id);

		// 세로 모드에서 비율이 설정되어 있으면 팝업 이미지의 높이를 조절한다.
		if (resources.getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
			if (transKeyViewData.resizeProportion != 0f) {
				m_dNumberPopup = resize(m_dNumberPopup);
			}
		}

		id = resources.getIdentifier(CipherStrings.decode(""), PopupWindows.decode(""), packageName);

		m_dLeftQuertyPopup = resources.getDrawable(id);

		id = resources.getIdentifier(CipherStrings.decode(""), PopupWindows.decode(""),
			packageName);

		if (id == 0)
			id = resources.getIdentifier(CipherStrings.decode(""), PopupWindows.decode(""), packageName);

		m_dMidQuertyPopup = resources.getDrawable(id);

		id = resources.getIdentifier(CipherStrings.decode(""), PopupWindows.decode(""),
			packageName);
		m_dRightQuertyPopup = resources.getDrawable(id);
	}

	/** 키입력이 한 후 입력창에 대한 처리 함수 */
	public void FetchComplete() {

		if (this.transKeyViewData.inputLength == 0) {
			if (editText != null) {
				if (this.transKeyViewData.hintTextSize > 0) {
					editText.setTextSize(TypedValue.COMPLEX_UNIT_SP,
						this.transKeyViewData.hintTextSize);
				}
				editText.setHintTextColor(Color.GRAY);
				editText.setHint(this.transKeyViewData.hint);
			}

			if ((m_btnClearAll != null) && m_useClearButton)
				m_btnClearAll.setVisibility(View.INVISIBLE);

		} else {

			if (editText != null)
				editText.setHint("");

			if ((m_btnClearAll != null) && m_useClearButton)
				m_btnClearAll.setVisibility(View.VISIBLE);
		}

		// 최대 입력길이에 도달하면 종료
		if (this.transKeyViewData.maxLength <= this.transKeyViewData.inputLength) {
			return;
		}
		setSpaceKeyClickable();
	}

	/**
	 * Returns the left edge of the visible window frame, or 0 when the platform dimension does not
	 * resolve; it reads kWindow, so setWindow must have been called.
	 */
	private int getLeftSoftBarSize() {

		Rect rect = new Rect();
		kWindow.getDecorView().getWindowVisibleDisplayFrame(rect);

		Resources resources = context.getResources();
		int resourceId = resources.getIdentifier(
			PopupWindows.decode(""), CipherStrings.decode(""),
			PopupWindows.decode(""));
		DebugLogger.debug(LOG_TAG,
			CipherStrings.decode("") + resources.getDimensionPixelSize(resourceId)
				+ PopupWindows.decode("") + rect.left);
		if (resourceId > 0) {
			return rect.left;
		}

		return 0;
	}

	/**
	 * Redraws the last-input view from an image name; null is ignored, and the last-input view
	 * must exist here because it is used without a check.
	 */
	public void reloadLastInput(String lastInput) {

		if (lastInput == null)
			return;
		lastImageStr = lastInput;

		int imageIdLast = resources.getIdentifier(m_CustomNaviLastInputImage_Prefix + lastImageStr, PopupWindows.decode(""),
			context.getPackageName());

		if (lastImageStr != null) {
			Drawable former_image = resources
				.getDrawable(imageIdLast);
			m_lastInputView.setImageDrawable(former_image);
		}
	}

	/** 보안 키패드 Popup 을 위해 전체 화면의 StatusBar 높이를 가져오는 함수 */
	public void getStatusBarHeight() {

		Rect rect = new Rect();
		kWindow.getDecorView().getWindowVisibleDisplayFrame(rect);

		m_iStatusBarHeight = rect.top;
	}

	/**
	 * resize method
	 *
	 * @param image
	 *               resize 시켜야 할 Drawable 객체
	 * @return 높이 * transKeyViewData.resizeProportion 만큼 Bitmap Scaling
	 */
	private Drawable resize(Drawable image) {
		Bitmap d = ((BitmapDrawable) image).getBitmap();

		Bitmap bitmapOrig = Bitmap.createScaledBitmap(d, d.getWidth(),
			Math.round(d.getHeight() * transKeyViewData.resizeProportion),
			false);

		BitmapDrawable result = new BitmapDrawable(this.getResources(), bitmapOrig);

		return result;
	}

	/**
	 * 단말기의 UniqueID 값을 리턴한다.
	 *
	 * @return 단말기 UniqueID
	 */
	public String getUniqueID() {
		// The device id is read through ITranskeyCommon.getCommonKey with this view's context.
		return ITranskeyCommon.getCommonKey( context );
	}

	/**
	 * 보안 키패드 창에 대한 Activity 창의 Window 객체를 설정해 준다<br />
	 * Window객체는 StatusBar 의 높이와 같은 Activity 창의 정보를 얻어오는데 사용
	 */
	public void setWindow(Window window) {
		// Must be called before any popup is drawn, because onDrawPopup and TouchZoomDown measure
		// this window.
		this.kWindow = window;
	}

	/**
	 * 보안 키패드 창의 상단 영역의 정보 제목을 가진 메시지를 설정해 준다.
	 *
	 * @param info
	 *               제목 메시지
	 */
	public void setInfoMessage(String info) {
		// Sets the title text after construction; nothing happens when the view is not in the
		// layout.
		String packageName = context.getPackageName();
		TextView infoView = (TextView) this.findViewById(resources.getIdentifier(PopupWindows.decode(""), CipherStrings.decode(""), packageName));
		if (infoView != null) {
			infoView.setText(info);
		}
	}

	/**
	 * 최대 입력 길이에 도달했을 때 표시되는 메시지 (Toast 또는 Dialog)
	 */
	private void showMaxMessage() {
		// handleCharacter calls this only when maxLengthMessage is non-empty, so that message
		// replaces the default text in both the toast and dialog branches.
		if (this.transKeyViewData.maxLengthToast) {
			String mMessage = transKeyViewData.minLength
				+ CipherStrings.decode("");

			if ((transKeyViewData.maxLengthMessage != null)
				&& (transKeyViewData.maxLengthMessage.length() > 0))
				mMessage = transKeyViewData.maxLengthMessage;

			// A single toast is reused so repeated messages replace each other instead of
			// stacking.
			if (m_toast != null)
				m_toast.setText(mMessage);
			else
				m_toast = Toast.makeText(context, mMessage,
					Toast.LENGTH_LONG);

			// Used as the Y offset to lift the toast above center by a tenth of the pad metrics
			// height, e.g. 800 gives −80.
			int x = 0 - curKeyPad.metrics.height / 10;

			m_toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, x);
			m_toast.show();

		} else {
			String mMessage = transKeyViewData.minLength
				+ PopupWindows.decode("");

			if (transKeyViewData.maxLengthMessage != null)
				mMessage = transKeyViewData.maxLengthMessage;

			String okStr = CipherStrings.decode("");
			switch (this.transKeyViewData.keypadColor) {
			case 0 :
				okStr = CipherStrings.decode("");
				break;
			case 2 :
				okStr = PopupWindows.decode("");
				break;
			default :
				break;
			}// end switch

			if ((popupTitleMsg != null) && (popupTitleMsg.length() > 0)) {

				new AlertDialog.Builder(context).setTitle(popupTitleMsg).setMessage(mMessage).setPositiveButton(okStr, new MaxLengthTitleDialogListener(this)).show();

			} else {

				new AlertDialog.Builder(context).setTitle(mMessage).setPositiveButton(okStr, new MaxLengthDialogListener(this)).show();

			}

		}

	}

	/**
	 * 눌린 키의 확대 팝업을 표시한다.
	 *
	 * @param naviId
	 *               확대 이미지 리소스 id
	 * @param btn
	 *               keypad 의 key button 객체
	 */
	public void TouchZoomDown(int naviId, KeyButton btn) {
		// Builds a two-layer popup in the zoom container: a bubble tagged 0 and the enlarged key
		// image tagged 1, reusing children found by tag and otherwise creating and adding them.
		int[] keyLocation = new int[ 2 ];

		btn.getLocationOnScreen(keyLocation);

		int page_x = keyLocation[ 0 ];

		final Rect outRect = new Rect( );
		btn.getGlobalVisibleRect(outRect);

		// 화면안의 좌표
		int page_y = outRect.top;

		int column = btn.column;

		Drawable final_popup = null;

		// The number pad (type 4) always uses the number bubble; other pads pick it by column.
		if (curKeyPad.keyPadType == 4)
			final_popup = m_dNumberPopup;

		else {

			switch (column) {

			case 0 :
				final_popup = m_dLeftQuertyPopup;
				break;
			case 10 :
				final_popup = m_dRightQuertyPopup;
				break;
			default :
				final_popup = m_dMidQuertyPopup;
				break;

			}
		}

		// Without a zoom container in the layout no popup is shown.
		if (m_containerZoom == null)
			return;

		int numChildren = m_containerZoom.getChildCount();
		Button noteView = null;
		if (numChildren > 0) {

			int currentKeyIdentifier = 0;
			for (int i = 0; i < numChildren; i++) {

				View childView = m_containerZoom.getChildAt(i);
				Object childTag = childView.getTag();
				if (childTag != null) {

					int childKeyIdentifier = (Integer) childTag;

					if (childKeyIdentifier == currentKeyIdentifier) {
						noteView = (Button) childView;
						noteView.setVisibility(View.VISIBLE);
					}

				}

			}

		}

		if (noteView == null) {

			noteView = new Button(context);
			noteView.setTag(0);
		}

		if (final_popup == null) {
			return;
		}

		noteView.setBackgroundDrawable(final_popup);

		RelativeLayout.LayoutParams layoutparam = new RelativeLayout.LayoutParams(
			LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		int keyWidth = final_popup.getIntrinsicWidth();
		int keyHeight = final_popup.getIntrinsicHeight();

		// scale 처리
		keyWidth *= curKeyPad.getScaleRate();
		keyHeight *= curKeyPad.getScaleRate();

		// On the number pad only the bubble is shown, placed at the key's posX and its screen Y
		// minus the status bar height.
		if (curKeyPad.keyPadType == 4) {

			int keyKase = btn.posX;
			int keyKasi = page_y - m_iStatusBarHeight;
			layoutparam.width = keyWidth;
			layoutparam.height = keyHeight;
			layoutparam.setMargins(keyKase, keyKasi, 0, 0);

			if (numChildren == 0)
				m_containerZoom.addView(noteView, layoutparam);
			else {
				noteView.setLayoutParams(layoutparam);
			}
			return;
		}

		keyWidth *= landKeypadScale;
		keyHeight *= landKeypadScale;

		// The bubble rises above the key by 70% of its own height; subtracting the status bar
		// height converts from screen to container coordinates.
		int keyKasi = (int) (page_y - (keyHeight * 0.7 + m_iStatusBarHeight));

		// 키 너비와 팝업 너비의 차이만큼 팝업을 옆으로 이동시킨다.
		int nOffSetX = keyWidth - (int) (btn.keyWidth * landKeypadScale);

		int keyKase;

		switch (column) {
		case 0 : {
			keyKase = page_x;
		}
			break;
		case 10 : {
			keyKase = page_x - nOffSetX;
		}
			break;
		default : {
			keyKase = page_x - (nOffSetX / 2);
		}
		}// end switch

		DebugLogger.debug(LOG_TAG, PopupWindows.decode("") + getLeftSoftBarSize());

		// The left soft bar width is subtracted so popups stay aligned when the display frame
		// starts to the right of 0.
		keyKase -= getLeftSoftBarSize();

		layoutparam.width = keyWidth;
		layoutparam.height = keyHeight;

		layoutparam.setMargins(keyKase, keyKasi, 0, 0);

		// The bubble is added only while the container is empty; later calls just move the
		// existing child.
		if (numChildren == 0)
			m_containerZoom.addView(noteView, layoutparam);
		else {
			noteView.setLayoutParams(layoutparam);
		}

		/* 확대된 키 이미지 객체 추가 */

		numChildren = m_containerZoom.getChildCount();
		noteView = null;
		if (numChildren > 0) {

			int currentKeyIdentifier = 1;
			for (int i = 0; i < numChildren; i++) {

				View childView = m_containerZoom.getChildAt(i);
				Object childTag = childView.getTag();

				if (childTag != null) {

					int childKeyIdentifier = (Integer) childTag;

					if (childKeyIdentifier == currentKeyIdentifier) {

						noteView = (Button) childView;
						noteView.setVisibility(View.VISIBLE);
					}

				}

			}

		}

		if (noteView == null) {

			noteView = new Button(context);
			noteView.setTag(1);
		}

		layoutparam = new RelativeLayout.LayoutParams(
			LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		Drawable nedrawable = resources.getDrawable(naviId);
		noteView.setBackgroundDrawable(nedrawable);

		// The key image is scaled by the pad rate and centered horizontally in the bubble.
		int naviKeyWidth = (int) (nedrawable.getIntrinsicWidth() * 1.0);
		int naviKeyHeight = (int) (nedrawable.getIntrinsicHeight() * 1.0);

		naviKeyWidth = (int) (naviKeyWidth * curKeyPad.getScaleRate());
		naviKeyHeight = (int) (naviKeyHeight * curKeyPad.getScaleRate());

		layoutparam.width = naviKeyWidth;
		layoutparam.height = naviKeyHeight;

		double naviKeyMargin = 1.5;

		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			naviKeyMargin = 1.1;

		int horizonMargin = 0;
		if ((final_popup == m_dLeftQuertyPopup) || (final_popup == m_dRightQuertyPopup)) {

			horizonMargin = (int) ((keyWidth * 1.0) - naviKeyWidth);
			horizonMargin /= 2;
		}

		else {

			horizonMargin = (keyWidth - naviKeyWidth);
			horizonMargin /= 2;
		}

		// The vertical offset is half the width gap times 1.5 in portrait or 1.1 in landscape,
		// e.g. a gap of 60 gives 30 × 1.5 = 45 px.
		int finalPageY = keyKasi + (int) ((keyWidth - naviKeyWidth) / 2 * naviKeyMargin);
		layoutparam.setMargins(keyKase + horizonMargin, finalPageY, 0, 0);

		// A container holding only the bubble needs the image child added; otherwise the existing
		// one is moved.
		if (numChildren == 1)
			m_containerZoom.addView(noteView, layoutparam);
		else {
			noteView.setLayoutParams(layoutparam);
		}

	}

	/** 효과음 발생 부분 관련 사운드풀 */
	public void playBtnEffectOnlyResSound() {
		// Plays the key sound only when sound is enabled, the ringer is in normal mode and a sound
		// was loaded, at full volume on both channels with no loop.
		if (this.transKeyViewData.playButtonSound == false)
			return;

		AudioManager mAudioManager = (AudioManager) context
			.getSystemService(PopupWindows.decode(""));
		int ringMode = mAudioManager.getRingerMode();

		// 벨소리 모드일 때만 keySound 발생시켜줌
		if (ringMode == AudioManager.RINGER_MODE_NORMAL) {

			DebugLogger.debug(LOG_TAG, CipherStrings.decode(""));

			if (soundid != 0)
				sound_pool.play(soundid, 1, 1, 0, 0, 1f);

		}

	}

	/**
	 * 최소 입력 길이에 미달했을 때 표시되는 메시지 (Toast 또는 Dialog)
	 */
	private void showMinMessageDialog() {
		// A non-empty minLengthMessage replaces the default text, which starts with the minLength
		// number, e.g. 6.
		String mMessage;

		if (this.transKeyViewData.minLengthToast) {
			mMessage = transKeyViewData.minLength
				+ PopupWindows.decode("");

			if ((transKeyViewData.minLengthMessage != null)
				&& (transKeyViewData.minLengthMessage.length() > 0))
				mMessage = transKeyViewData.minLengthMessage;

			if (m_toast != null)
				m_toast.setText(mMessage);
			else
				m_toast = Toast.makeText(context, mMessage,
					Toast.LENGTH_LONG);

			// Same offset as the max-length toast: a tenth of the pad metrics height above center.
			int x = 0 - curKeyPad.metrics.height / 10;

			m_toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, x);
			m_toast.show();

		} else {
			mMessage = transKeyViewData.minLength
				+ CipherStrings.decode("");

			if ((transKeyViewData.minLengthMessage != null)
				&& (transKeyViewData.minLengthMessage.length() > 0))
				mMessage = transKeyViewData.minLengthMessage;

			// The OK label varies only for keypadColor 0 and 2; with a title set, the message is
			// shown in the body.
			String okStr = PopupWindows.decode("");
			switch (this.transKeyViewData.keypadColor) {
			case 0 :
				okStr = PopupWindows.decode("");
				break;
			case 2 :
				okStr = CipherStrings.decode("");
				break;
			default :
				break;
			}// end switch

			if ((popupTitleMsg != null) && (popupTitleMsg.length() > 0)) {

				new AlertDialog.Builder(context).setTitle(popupTitleMsg).setMessage(mMessage).setPositiveButton(okStr, new MinLengthTitleDialogListener(this)).show();
			} else {

				new AlertDialog.Builder(context).setTitle(mMessage).setPositiveButton(okStr, new MinLengthDialogListener(this)).show();

			}
		}
	}

	@Override
	public void onDrawPopup(KeyButton key) {

		// The status bar is measured on every popup so the offset follows window changes; the
		// previous popup is hidden before a new one is drawn.
		getStatusBarHeight();

		DebugLogger.debug(LOG_TAG, PopupWindows.decode("") + m_iStatusBarHeight);

		TouchZoomUp();

		if (key == null)
			return;

		// 최대 길이를 넘어섰다.
		if (this.transKeyViewData.maxLength <= this.transKeyViewData.inputLength)
			return;

		int kind = key.keyCode;
		String imageFile = ITranskeyCommon.getKeyName( curKeyPad.keyPadType, kind );

		TouchZoomDown(resources.getIdentifier(imageFile, CipherStrings.decode(""), getContext().getPackageName()), key);
	}

	/**
	 * 보안 키패드의 noticeView에 정보를 표시한다.
	 *
	 * @param info
	 *               표시할 메시지
	 */
	public void setNoticeMessage(String info) {
		// Sets the notice text; nothing happens when the notice view is not in the layout.
		String packageName = context.getPackageName();
		TextView noticeView = (TextView) this.findViewById(resources.getIdentifier(
			CipherStrings.decode(""), PopupWindows.decode(""), packageName));
		if (noticeView != null) {
			noticeView.setText(info);
		}
	}

	/**
	 * Reads the context's theme resource id through reflection; any failure returns 0, which
	 * matches none of the full-screen themes.
	 */
	private int getThemeId() {
		try {
			Method method = Context.class.getMethod(CipherStrings.decode(""));
			method.setAccessible(true);
			return (Integer) method.invoke(context);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return 0;
	}

	/**
	 * 확대 팝업을 모두 숨긴다.
	 */
	public void TouchZoomUp() {
		// Hides every popup child without removing it, so TouchZoomDown can reuse them by tag.
		if (m_containerZoom == null)
			return;

		int numChildren = m_containerZoom.getChildCount();

		View childView = null;

		for (int i = 0; i < numChildren; i++) {
			childView = m_containerZoom.getChildAt(i);

			childView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Keypad 스페이스키를 막아주는 메소드
	 */
	private void setSpaceKeyClickable() {
		// On pads other than the number pad, the limited key is disabled when input exactly equals
		// maxLength and enabled otherwise; on the number pad it is always enabled.
		if ((curKeyPad == null) || (transKeyViewData == null))
			return;
		// 숫자 키패드가 아니고 최대길이와 입력된 길이가 일치하는 경우에는 스페이스키 클릭 막기
		if ((curKeyPad.keyPadType != 4)
			&& (transKeyViewData.maxLength == transKeyViewData.inputLength)) {
			KeyButton spaceBtn = curKeyPad.getLimitedKey();
			if (spaceBtn != null) {
				spaceBtn.setClickable(false);
			}

		} // end if
		else {
			KeyButton spaceBtn = curKeyPad.getLimitedKey();
			if (spaceBtn != null) {
				spaceBtn.setClickable(true);
			}
		}
	}

	private void playBtnEffectOnlyInternalSound(KeyButton btn) {

		// Only logs when sound is disabled; it does not play anything itself.
		if (!this.transKeyViewData.playButtonSound) {
			DebugLogger.debug(LOG_TAG, PopupWindows.decode(""));
		}

	}

	private void vibrate() {
		// Vibrates with the configured strength and duration only when vibration is enabled.
		if (transKeyViewData.vibrateEnabled)
			Utils.vibrate(context,
				transKeyViewData.vibrateStrength, transKeyViewData.vibrateDuration);
	}

	public int getInputLength(){
		// Reads the shared count, which equals the number of encrypted 16-byte blocks.
		return transKeyViewData.inputLength;
	}

	/**
	 * scaledDensity, assigned early in init before any margin or text-entry sizing uses it.
	 */
	private float m_iScale;

	private void loadSound(Context context) {
		// The pool allows up to 5 streams on the music stream; soundid stays 0 when the sound
		// resource is missing.
		sound_pool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);

		int resourceId = resources.getIdentifier(CipherStrings.decode(""), PopupWindows.decode(""), context.getPackageName());

		if (resourceId != 0)
			soundid = sound_pool.load(context, resourceId, 1);

	}

	public static int getUIMode(Context context){
		// Returns only the night-mode bits of the configuration, which init compares with the
		// stored value to discard input entered under a different mode.
		return context.getResources().getConfiguration().uiMode
				& Configuration.UI_MODE_NIGHT_MASK;
	}

}
