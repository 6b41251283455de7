/*
 * Runs a popover secure keypad that stands in for a plain EditText. The init methods bind the
 * host's input views and read configuration from an Intent's extras into a KeypadSettings and a
 * TransKeyCipher. showKeypad checks the license, builds a KeypadViewDialog for the requested
 * keypad mode and shows it inside a QuickAction. Each key press arrives at onKey, which switches
 * layouts, deletes, finishes, or encrypts a 16-byte block describing the key, appends it to
 * settings.cipherData and adds a placeholder view to inputLayout. On done or cancel,
 * fillResultIntent packs hex ciphertext, HMAC-prefixed variants and the secure key into an Intent
 * for the ITransKeyActionListener. An init method must run before anything else, and
 * settings.inputLength, the 16-bytes-per-character cipherData and dummyData must change together.
 */
package com.quarira.transkey;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quarira.transkey.crypto.RsaSecureKeyBuilder;
import com.quarira.transkey.pbkdf.PBKDF;
import com.quarira.transkey.sha.Base64TextLookup;
import com.quarira.transkey.sha.HashUtil;
import com.quarira.transkey.util.DebugLogger;
import com.quarira.transkey.util.LicenseChecker;
import com.quarira.transkey.util.SecureRandomSource;

import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * This class encapsulates TransKey secure input control and provides abstraction to produce secure keypad input.
 */
public class TransKeyPopOver implements View.OnClickListener, IKeypadActionListener {
	
	/**
	 * Drawable resource name of the masked-character image. fillImageViews, updateLastMask,
	 * addSeparator and addKeyImageView look it up by name through getIdentifier.
	 */
	static String passwordImageName = "transkey_input_password"; 
	private final String placeholder = "";
	/**
	 * Prefixes that fillImageViews joins with an index to build drawable names: [0] for lower-case
	 * letters, [1] for upper-case letters, [2] for digits and indices 10 to 20, and [3] for the
	 * remaining symbols.
	 */
	static String[] identifierPrefixes = {Base64TextLookup.decode(""), PopupWindows.decode(""), Base64TextLookup.decode(""), PopupWindows.decode(""), Base64TextLookup.decode("")};
	
	
	/**
	 * Set from the "mTK_use_dummy_string" extra in loadSettings and copied into
	 * TransKeyDialog.dummyString at the same moment.
	 */
	protected static String dummyString = "";
	private static final String logTag = "TransKeyCtrl";
	
	/**
	 * Created only when loadSettings sees playButtonSound. A soundId of 0 means no clip was
	 * loaded, and playKeySound then stays silent.
	 */
	private SoundPool soundPool;
	private int soundId;

	private Context context;

	/**
	 * Replaced by a new instance on every layout switch in createKeypadView, so any reference held
	 * elsewhere can point at a keypad that is no longer shown.
	 */
	private KeypadViewDialog keypadView;
	private Handler handler = new Handler();
	/**
	 * Posted hideDelay seconds after a character view is added. It is removed before every
	 * deletion, finish, cancel and clear, so at most the latest character's timer is pending.
	 */
	private Runnable hideRunnable = new HideRunnable(this);
	/**
	 * Pixel text size of the EditText, captured in loadSettings before the hint size override.
	 * addMaskView and fillMaskViews scale their views from it.
	 */
	private float textSize;
	/**
	 * Converts the margin extras and the mask-view side margins from density-independent values to
	 * pixels.
	 */
	private float scaledDensity;
	private QuickAction quickAction;
	private KeypadSettings settings = null;
	private Resources resources;
	private LinearLayout inputLayout;
	private HorizontalScrollView scrollView;

	ITransKeyActionListener actionListener;
	ITransKeyActionListenerEx actionListenerEx;
	ITransKeyCallbackListener callbackListener;
	
	private int keypadWidth = 0;
	private int animStyle;
	private boolean shiftOn = false;
	/**
	 * Keypad mode last requested through showKeypad. changeOrientation rebuilds this mode, not the
	 * one the user may have switched to since.
	 */
	private int keypadMode;
	private TransKeyCipher cipher;
	private EditText editText;
	private Toast toast = null;
	private ImageButton clearButton = null;
	private boolean useClearButton = true;
	
	private boolean preventCapture = false;
	/**
	 * Seconds before a freshly shown character is masked. Read from "mTK_Hide_Timer_Delay", with a
	 * default of 2.
	 */
	private int hideDelay = 2;
	
	private boolean reArrange = true;
	/**
	 * Set to true by the done, cancel and finishTransKey paths before the popover is dismissed.
	 * showKeypad resets it. cancelInput clears the input only while it is true.
	 */
	boolean finished = false;
	private int keypadHeight = 0;
	
	/**
	 * When true, bytes 2 to 15 of every key block are random, so pressing the same key twice
	 * yields different ciphertext. When false, those bytes stay zero.
	 */
	private boolean sameKeyEncrypt = true;

	private boolean hideInputLabel = false;
	
	/**
	 * When non-null and the crypt type is 1, loadSettings derives the cipher key from these bytes
	 * with generateKey instead of using the key from the extras.
	 */
	private byte[] rawKey = null;
	
	private String alertTitle = "";
	
	private String rsaPublicKey = "";
	
	/**
	 * Caps, in dp, for the automatic keypad height. Mode 4 uses keypadMinWidth (200) and every
	 * other mode uses keypadMaxWidth (700).
	 */
	private final int keypadMaxWidth = 700;
	private final int keypadMinWidth = 200;
	/**
	 * Class constructor specifying parent activity.
	 *
	 * @param context  a parent activity for controller
	 */
	public TransKeyPopOver(Context context) {
		// Only the context, resources and QuickAction are prepared here. editText, inputLayout,
		// settings and cipher stay null until an init method calls loadSettings, so no other
		// public method may run before init.
		this.context = context;

		resources = context.getResources();
		scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;

		quickAction = new QuickAction(context);
		// DismissListener receives the QuickAction's dismiss events for this controller.
		quickAction.setOnDismissListener(new DismissListener(this));
	}
	
	
	/**
	 * Turns the Intent extras into settings and the cipher key, normalises out-of-range values,
	 * resets the input views and prepares the clear button and the optional key sound. It needs
	 * editText, inputLayout and scrollView to be assigned first, which both init methods do before
	 * calling it.
	 */
	private void loadSettings(Intent in) {
		settings = new KeypadSettings(in.getExtras());
		
		// Crypt type 0 always generates a fresh key. Type 1 takes the key from rawKey or the
		// extras. Any other value is treated as 0.
		int _type = in.getIntExtra("mTK_cryptType", 0);
		if(_type != 0 && _type != 1){
			_type = 0;
		}
		
		String _algo = in.getStringExtra("mTK_cryptAlgorithm");
		if(_algo == null){
			_algo = "SEED";
		}
		
		cipher = new TransKeyCipher(_algo);
		
		if(_type == 0){
			cipher.generateSecureKey();
		}else{
			// With no rawKey, the key comes from "mTK_secureKey". If that extra is missing, a new
			// key is generated, as for type 0.
			if(rawKey == null){
				byte[] key = in.getByteArrayExtra("mTK_secureKey");
						
				if(key == null){
					cipher.generateSecureKey();
				}else{
					
					cipher.setSecureKey(key);
				}
				
			}else{
				// Derives a 16-byte key from rawKey with PBKDF2. If derivation throws, key stays
				// null and the extra "mTK_secureKey" is used instead.
				byte[] key = null;
				try {
					key = generateKey( rawKey );
				} catch (Exception e) {
					DebugLogger.debug(PopupWindows.decode(""), e.getStackTrace().toString());
				}
				
				if(key != null){
					cipher.setSecureKey(key);
				}else{
					key = in.getByteArrayExtra("mTK_secureKey");
					cipher.setSecureKey(key);
				}
			}
			
		}
		
		
		int _keypadType  = in.getIntExtra("mTK_keypadType", 5);
		int _inputType  = in.getIntExtra("mTK_inputType", 0);
		int maxLength = in.getIntExtra("mTK_maxLength", 16);
		int mMinLength = in.getIntExtra("mTK_minLength", 0);
		String _inputBoxLabel = in.getStringExtra("mTK_label");

		
		boolean bDisableSymbol = in.getBooleanExtra("mTK_disableSymbol", false);
		String strShowDisableSymbol = in.getStringExtra("mTK_disableSymbolMessage") ;
		boolean bDisableSpace = in.getBooleanExtra("mTK_disableSpace",false);
		
		boolean bSequencial = in.getBooleanExtra("mTK_sequencialkey", false);
		boolean bShowCursor = in.getBooleanExtra("mTK_showCursor", false);
		
		// A non-positive maximum length falls back to 16. A negative minimum length becomes 0.
		if(maxLength <= 0){
			maxLength = 16;
		}
		
		if(mMinLength < 0){
			mMinLength = 0;
		}
	
		// Only input types 0 to 4 are known; anything else becomes 0. Later code draws key images
		// for types 0, 2, 3 and 4 and mask text views for type 1.
		if(_inputType != 0
				&& _inputType != 1
				&& _inputType != 2
				&& _inputType != 3
				&& _inputType != 4){
			_inputType = 0;
		}
		
		
		if(_inputBoxLabel == null){
			_inputBoxLabel = "";
		}
		
		// Only a value of exactly 1 turns on the checksum extras in fillResultIntent. Every other
		// value is stored as 0.
		int _mChecksum = in.getIntExtra("", 0);
		if(_mChecksum != 1){
			_mChecksum=0;
		}
		
		
		String strSetHint = in.getStringExtra("mTK_setHint");
		int mSetHintTextSize = in.getIntExtra("mTK_setHintTextSize", 0);
		String strMaxLengthText = in.getStringExtra( "mTK_maxLengthMessage" );
		String strMinLengthText = in.getStringExtra( "mTK_minLengthMessage" );
		
		// Without a hint extra, a fixed Korean default hint is shown in the empty EditText.
		if(strSetHint == null){
			strSetHint = "보안입력필드입니다.";
		}
		
		
		int _mSetKeypadMargin = in.getIntExtra( "mTK_SetKeypadMargin", 0);
		int _mSetKeypadTopMargin = in.getIntExtra( "mTK_SetKeypadTopMargin", 0);
		int _mSetKeypadHighestTopMargin = in.getIntExtra( "mTK_SetKeypadHighestTopMargin", 0);

		
		// The margin extras are scaled to pixels. For example, 10 with a scaledDensity of 2.0
		// becomes 20 px, with the fraction truncated.
		_mSetKeypadMargin = (int)(_mSetKeypadMargin * scaledDensity);
		_mSetKeypadTopMargin = (int)(_mSetKeypadTopMargin * scaledDensity);
		_mSetKeypadHighestTopMargin = (int)(_mSetKeypadHighestTopMargin * scaledDensity);
		
		int _mSetEditCharReduceRate = in.getIntExtra( "mTK_SetEditCharReduceRate", 40);
		// The reduce rate is the percentage by which input glyphs shrink. A value outside 30 to
		// 100 is replaced by 30, not by the default 40. So 20 becomes 30 and 40 stays 40, and a
		// rate of 40 draws glyphs at 60% of their size.
		if(_mSetEditCharReduceRate < 30 || _mSetEditCharReduceRate > 100){
			_mSetEditCharReduceRate = 30; 
		}
		
		boolean _mPlayResButtonSound = in.getBooleanExtra( "mTK_PlayResButtonSound", false );
		int _mButtonEventListenerType = in.getIntExtra( "mTK_ButtonEventListenerType", 0);
		boolean _mUseTalkBack = in.getBooleanExtra( "mTK_UseTalkBack", false);
		boolean _mSupportSpeakPassword = in.getBooleanExtra( "mTK_SupportSpeakPassword", false );

		boolean _mUseShiftOption =  in.getBooleanExtra( "mTK_UseShiftOption", false ); // 시프트 옵션
		int _mLangaugeType = in.getIntExtra( "mTK_Language", 0 );

		useClearButton = in.getBooleanExtra( "mTK_Use_ClearButton", true );	
		hideInputLabel = in.getBooleanExtra( "mTK_popover_inputLabel_hide", false );
		preventCapture = in.getBooleanExtra( "mTK_Prevent_Capture", false );
		hideDelay = in.getIntExtra("mTK_Hide_Timer_Delay", 2);
		sameKeyEncrypt = in.getBooleanExtra("mTK_SameKeyEncrypt", true);
		alertTitle = in.getStringExtra( "mTK_alertdialog_title" );
		
		TransKeyDialog.dummyString = dummyString = in.getStringExtra( "mTK_use_dummy_string" );
		
		// RSA 지원
		rsaPublicKey = in.getStringExtra( "mTK_rsa_public_key" );
		
		settings.keypadType = _keypadType;
		settings.inputType = _inputType;
		settings.label = _inputBoxLabel;
		settings.currentKeypadType = _keypadType;
		settings.maxLength = maxLength;	
		settings.minLength = mMinLength;
		settings.extraDataMode =_mChecksum;
		settings.disableSymbol =bDisableSymbol;
		settings.disableSpace =bDisableSpace;
		settings.sequentialKey =bSequencial;
		settings.hint = strSetHint;
		settings.hintTextSize = mSetHintTextSize;
		settings.maxLengthMessage = strMaxLengthText;
		settings.minLengthMessage = strMinLengthText;
		settings.keypadMargin = _mSetKeypadMargin;
		settings.keypadTopMargin = _mSetKeypadTopMargin;
		settings.keypadHighestTopMargin = _mSetKeypadHighestTopMargin;
		settings.editCharReduceRate = _mSetEditCharReduceRate;
		settings.showCursor = bShowCursor;
		settings.disableSymbolMessage = strShowDisableSymbol;
		settings.playButtonSound = _mPlayResButtonSound;
		settings.buttonEventListenerType = _mButtonEventListenerType;
		settings.useTalkBack = _mUseTalkBack;
		settings.supportSpeakPassword = _mSupportSpeakPassword;
		settings.useShiftOption = _mUseShiftOption;
		settings.alertTitle = alertTitle;
		settings.language = _mLangaugeType;
		settings.useClearButton = useClearButton;
		
		int keypadMargin = settings.keypadMargin;
		
		// Wipes the views and data of any earlier session, so a repeated init starts at zero
		// characters. It then refreshes the hint and the clear button.
		clearAllData();
		
		// Reads the text size before the optional hint size is applied, so mask views keep the
		// EditText's own size.
		textSize = editText.getTextSize();
		if(settings.hintTextSize > 0){
			editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, settings.hintTextSize);
		}
		
		if(settings.dummyData.length() > 0){
			
			if(settings.inputType == 0
					|| settings.inputType == 2
					|| settings.inputType == 3
					|| settings.inputType == 4){
				
				fillImageViews();	
			}else{
				fillMaskViews();
			}
			
			
		}
		
		if(clearButton != null && useClearButton){
			clearButton.setOnClickListener(this);	
		}
		
		// Without a clear button, the scroll view gets 8 dp margins on both sides to fill the
		// space the button would have taken.
		if(!useClearButton){
			if(clearButton != null){
				clearButton.setVisibility(View.GONE);
			}
			
			ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) scrollView.getLayoutParams();
			int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources().getDisplayMetrics());
			
			params.setMargins(margin, 0, margin, 0);
		}
		
		// The old keypad, if any, stays hidden until showKeypad makes it visible again.
		if(keypadView != null){
			keypadView.setVisibility(View.INVISIBLE);	
		}
		
		// 사운드
		if(settings.playButtonSound){
			loadKeySound(context);
		}
		
	}
	
	/**
	 * Initializes TransKey keypad controller with specified initial settings.
	 * @param in The resulting Intent object of previous activity.
	 * @param edittext_id A EditText Id which will be replaced.
	 * @param scroll_id A ScrollView Id which will be replaced.
	 * @param inputlayout_id A Layout Id which will be replaced.
	 * @param clear_id An Id of the button which will be used to delete current input.
	 * @param label_id A Label TextView Id (not used)
	 */
	public void init(Intent in, int edittext_id , int scroll_id, int inputlayout_id , int clear_id, int label_id){

		// The context must be an Activity, because the views are found in its layout and
		// FLAG_SECURE is set on its window.
		editText = (EditText) ((Activity)context).findViewById( edittext_id );
		inputLayout = (LinearLayout) ((Activity)context).findViewById( inputlayout_id );
		scrollView = (HorizontalScrollView) ((Activity)context).findViewById( scroll_id );
		clearButton = (ImageButton) ((Activity)context).findViewById( clear_id );
		
		loadSettings(in);
		
		// FLAG_SECURE blocks screenshots and screen recording of the whole host window. It is
		// applied after loadSettings because preventCapture is read from the extras there.
		if(preventCapture){
            if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ){
            	((Activity)context).getWindow().setFlags(
            			android.view.WindowManager.LayoutParams.FLAG_SECURE,
            			android.view.WindowManager.LayoutParams.FLAG_SECURE);
            }
		}
	}
	
	/**
	 * Initializes TransKey keypad controller with specified initial settings.
	 * @param in The resulting Intent object of previous activity.
	 * @param edittext A EditText which will be replaced.
	 * @param scroll A ScrollView which will be replaced.
	 * @param inputlayout A Layout which will be replaced.
	 * @param clear The button which will be used to delete current input.
	 */
	public void init(Intent in, EditText edittext , HorizontalScrollView scroll , LinearLayout inputlayout , ImageButton clear ){

		// Same as the id-based init, except the caller passes the views directly.
		editText = (EditText) edittext;
		inputLayout = (LinearLayout) inputlayout;
		scrollView = scroll;
		clearButton = clear;
		
		loadSettings(in);		

		if(preventCapture){
            if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ){
            	((Activity)context).getWindow().setFlags(
            			android.view.WindowManager.LayoutParams.FLAG_SECURE,
            			android.view.WindowManager.LayoutParams.FLAG_SECURE);
            }
		}		
		
	}	
	
	/**
	 * Suspend cursor animation.
	 */
	public void pauseCursor(){
		
		// removeSeparator removes the cursor and its sizing view together. resumeCursor adds the
		// pair back at the end of the input.
		if(settings.showCursor) {
			removeSeparator(inputLayout);
		}
	}


	/**
	 * Shows TransKey keypad with specified keypad type and position.
	 *
	 * @param keypad_type Specifies the type of the keypad.
	 * @param popover_height The height of the keypad. If 0, the height will be determined smartly.
	 * @param location_view An anchor view of the control where the keypad will be placed.
	 * @param yPos The vertical position of the keypad.
	 * @param animStyle The animation style for the keypad.
	 * @param clearData Specify whether to clear current input or not when keypad is displayed.
	 */
	public void showKeypad(int keypad_type , int popover_height , View location_view , int yPos , int animStyle , boolean clearData){

		
		// 계속 매번 체크.
		LicenseChecker lc = new LicenseChecker(context , settings.licenseKey);
		// The license is checked on every show. A negative status cancels through actionListener
		// with the status in the error message, shows a toast and never opens the keypad, so
		// setTransKeyListener must have been called first.
		int licenseStatus = lc.getLicenseStatus();

		if(licenseStatus < 0){
			Intent in = new Intent();
			in.putExtra("mTK_errorMessage", Base64TextLookup.decode("")+licenseStatus);
			actionListener.cancel(in);
			
			Toast.makeText(context,PopupWindows.decode("")+licenseStatus , Toast.LENGTH_LONG).show();
			return;
		}
		
		// An empty or missing key is replaced by a fresh one, so encryption never starts without a
		// key.
		byte[] key = cipher.getSecureKey(); 
		if(key == null || key.length == 0){
			// 만약 시드키가 없으면 새로 만들어 준다.
			cipher.generateSecureKey();
		}

		if(keypadView != null){
			keypadView.setVisibility(View.VISIBLE);	
		}

		// With clearData false, the input from an earlier show is kept and the keypad continues
		// after it.
		if(clearData){
			clearAllData();
		}		
		
		keypadMode = keypad_type;
		this.animStyle = animStyle;

		Display display = ((WindowManager) context.getSystemService( Base64TextLookup.decode("") )).getDefaultDisplay();

		int maxWidth = keypadMaxWidth;
		// Mode 4 caps the automatic height at 200 dp. Every other mode caps it at 700 dp.
		if(keypad_type == 4){
			maxWidth = keypadMinWidth;
		}

		// The automatic height is 90% of the display width in dp, capped, then converted back to
		// pixels. For example, a width of 360 dp gives 324 dp, under the cap. For mode 4, 400 dp
		// gives 360 dp, which is capped to 200 dp.
		if(popover_height == 0){
			// 높이를 스마트하게 구한다. 
			int smartHeight = (int) (Utils.convertPixelsToDp(display.getWidth() , context) * 0.9f);
			if(smartHeight > maxWidth){
				smartHeight = maxWidth;
			}

			smartHeight = (int) Utils.convertDpToPixel(smartHeight, context);
			popover_height = smartHeight;
		}

		// Stored so that layout switches through showKeypadType rebuild the keypad at the same
		// height.
		keypadHeight = popover_height;
		createKeypadView( keypad_type , popover_height );

		resumeCursor();
		updateInputState();

		// Only styles 1 to 5 are passed on; other values leave the QuickAction's current style in
		// place.
		if(animStyle >= 1 && animStyle <= 5)
			quickAction.setAnimStyle(animStyle);

		// When the keypad reports it is not valid, the popover is not shown and all input is
		// cleared.
		if(keypadView.isValid()){

			int resourceId = resources.getIdentifier( PopupWindows.decode("") , Base64TextLookup.decode(""), context.getPackageName());

			TextView titleTextView = (TextView) quickAction.getRootView().findViewById(resourceId);
	
			// The label text is set in both branches. hideInputLabel additionally hides the title
			// view.
			if(hideInputLabel){
				if (titleTextView != null) {
					titleTextView.setText(settings.label);
					titleTextView.setVisibility(View.GONE);
				}
			}else{
				if (titleTextView != null) {
					titleTextView.setText(settings.label);
				}
			}

			
			quickAction.show(location_view, yPos, popover_height );
			finished = false;
		}else{
			clearAllData();
		}
	}

	/**
	 * Builds a fresh KeypadViewDialog for the given mode, hides the previous one and makes the new
	 * one the QuickAction's only item. Mode 4 uses a shorter constructor (second argument 2, no
	 * width, symbol or shift options). Modes 5 to 9 share one argument list with 5. Only modes 4
	 * and 5 store their key characters in settings.keyLayouts[0].
	 */
	private void createKeypadView( int keypad , int popover_height ){
		// The rearrange flag is pushed to the factory before the keypad is constructed, so the new
		// layout follows it.
		KeypadFactory.setReArrange(context, reArrange);

		if(keypadView != null){
			keypadView.setVisibility(View.INVISIBLE);	
		}

		if(keypad == 4){

			keypadView = new KeypadViewDialog( context , 4 , 2
					, settings.inputLength
					, settings.sequentialKey
					, popover_height
					, settings.playButtonSound
					, settings.buttonEventListenerType
					, settings.keypadTopMargin
					, settings.keypadHighestTopMargin
					, settings.useTalkBack
					, settings.supportSpeakPassword
					, settings.language
					);
			keypadView.setKeypadActionListener(this);
			// 이벤트 핸들러 등록
			settings.keyLayouts[0] = keypadView.keyChars;
		}else{

			if(keypad == 5){

				keypadView = new KeypadViewDialog( context , 5, 5
						, settings.inputLength
						, settings.sequentialKey
						, keypadWidth
						, settings.keypadTopMargin
						, settings.keypadHighestTopMargin
						, settings.disableSymbol
						, popover_height
						, settings.playButtonSound
						, settings.buttonEventListenerType
						, settings.useTalkBack
						, settings.supportSpeakPassword
						, shiftOn
						, settings.language
						, settings.keypadOption
						);
				
				keypadView.setKeypadActionListener(this);

				// 이벤트 핸들러 등록
				settings.keyLayouts[0] = keypadView.keyChars;
				
			}else if(keypad == 6){

				keypadView = new KeypadViewDialog( context, 6, 5
						, settings.inputLength
						, settings.sequentialKey
						, keypadWidth
						, settings.keypadTopMargin
						, settings.keypadHighestTopMargin
						, settings.disableSymbol
						, popover_height
						, settings.playButtonSound
						, settings.buttonEventListenerType
						, settings.useTalkBack
						, settings.supportSpeakPassword
						, shiftOn
						, settings.language
						, settings.keypadOption
						);
				
				keypadView.setKeypadActionListener(this);					
			}else if(keypad == 7){
				keypadView = new KeypadViewDialog( context , 7 , 5
						, settings.inputLength
						, settings.sequentialKey
						, keypadWidth
						, settings.keypadTopMargin
						, settings.keypadHighestTopMargin
						, settings.disableSymbol
						, popover_height
						, settings.playButtonSound
						, settings.buttonEventListenerType
						, settings.useTalkBack
						, settings.supportSpeakPassword
						, shiftOn
						, settings.language
						, settings.keypadOption
						);
				
				keypadView.setKeypadActionListener(this);					
			}else if(keypad == 8){
				keypadView = new KeypadViewDialog( context , 8 , 5
						, settings.inputLength
						, settings.sequentialKey
						, keypadWidth
						, settings.keypadTopMargin
						, settings.keypadHighestTopMargin
						, settings.disableSymbol
						, popover_height
						, settings.playButtonSound
						, settings.buttonEventListenerType
						, settings.useTalkBack
						, settings.supportSpeakPassword
						, shiftOn
						, settings.language
						, settings.keypadOption
						);
				
				keypadView.setKeypadActionListener(this);					
			}else if(keypad == 9){
				keypadView = new KeypadViewDialog( context , 9 , 5
						, settings.inputLength
						, settings.sequentialKey
						, keypadWidth
						, settings.keypadTopMargin
						, settings.keypadHighestTopMargin
						, settings.disableSymbol
						, popover_height
						, settings.playButtonSound
						, settings.buttonEventListenerType
						, settings.useTalkBack
						, settings.supportSpeakPassword
						, shiftOn
						, settings.language
						, settings.keypadOption
						);

				keypadView.setKeypadActionListener(this);					
			}
			

			keypadView.setVisibility(View.VISIBLE);	

			// For modes 5 to 9, settings records the mode the new keypad actually reports. Mode 4
			// leaves currentKeypadType unchanged.
			settings.currentKeypadType = keypadView.keypadMode;				
		}
		
		quickAction.removeAllActionItem();
		quickAction.addActionItem(keypadView);
	}
	
	/**
	 * Handles each key by its code: -8 deletes, -6 toggles shift, -5 finishes, -10 cancels, -1
	 * switches layout, -2 opens symbols, -3 returns from symbols, -4 is space, and 0 or above is a
	 * character. Finish, cancel and a blocked space return early. Every other path falls through
	 * to sound, vibration and the input-state refresh.
	 */
	@Override
	public void onKey(KeyButton k) {
		if(k.keyCode == -8){
			deleteLastChar();
			
			if(actionListenerEx!=null) {
				// Listener codes seen here: 0 after a character is appended, 1 after a delete, and
				// 2 after a clear (in onClick).
				actionListenerEx.input(1);
			}
		}else if(k.keyCode == -6){
		
			toggleShift();
		}else if(k.keyCode == -5){
			// Done below the minimum only shows the alert and keeps the keypad open. For example,
			// minLength 4 with 3 characters typed.
			if(settings.minLength > 0 && settings.inputLength < settings.minLength){
				showLengthAlert();
				return;
			}

			// 마지막에서 커서를 제거하도록 함.
			if(settings.showCursor) {
				removeSeparator(inputLayout);
			}
			
			// finished is set before dismiss because code reacting to the dismissal reads it. On
			// the cancel path below, cancelInput also relies on it to clear the data.
			finished = true;
			quickAction.dismiss();
			finishWithDone(null);
			playKeySound(k);
			return;
		}else if(k.keyCode == -10){
			// 마지막에서 커서를 제거하도록 함.
			if(settings.showCursor) {
				removeSeparator(inputLayout);
			}
			
			finished = true;
			quickAction.dismiss();
			cancelInput(null);
			return;
		}else if(k.keyCode == -1){
			// 자판 배열 변경 부분
			if(!settings.sequentialKey){
				showKeypadType(keypadView.keypadMode);
			}else{
				if( keypadView.keypadMode == 5 
						|| keypadView.keypadMode == 6 ){
					showKeypadType( 7 );
				}else if( keypadView.keypadMode == 7 
						|| keypadView.keypadMode == 8 ){
					showKeypadType( 5 );
				}
			}
		}else if(k.keyCode == -2){

			if(!settings.disableSymbol){
				// 키패드가 전환될 수 있는 경우
				if(keypadView.keypadMode != 9){ 
					settings.previousKeypadType = keypadView.keypadMode;
					showKeypadType( 9 );
				}
			}else{
				// 키패드가 전환될 수 없는 경우 (알림)

				String buttonText = Base64TextLookup.decode("");
				switch(settings.language){
				case 0:
					buttonText = Base64TextLookup.decode("");
					break;
				case 2:
					buttonText = PopupWindows.decode("");
					break;
				}

				String message = PopupWindows.decode("");
				if(settings.disableSymbolMessage != null){
					if(settings.disableSymbolMessage.length() > 0){
						message = settings.disableSymbolMessage;
					}
				}

				if(alertTitle != null && alertTitle.length() > 0){
					AlertDialog dialog = new AlertDialog.Builder( context )
					.setTitle( alertTitle )
					.setMessage( message )
					.setPositiveButton( buttonText , new ConfirmListener(this) ).create();
					dialog.show();
				}else{
					AlertDialog dialog = new AlertDialog.Builder( context )
					.setTitle( message )
					.setPositiveButton( buttonText , new UntitledConfirmListener(this) ).create();
					dialog.show();
				}
			}
		}else if(k.keyCode == -3){
			// 이전 알파벳 키패드 타입으로 돌아간다.
			if(settings.previousKeypadType == 0)
				settings.previousKeypadType = 5;

			showKeypadType( settings.previousKeypadType );
		}else if(settings.disableSpace && k.keyCode == -4){
			return;
		}else{
			// appendKey returns false only when the maximum length is reached or encryption fails.
			// Only a true result notifies the extended listener.
			if(appendKey(k)){
				if(actionListenerEx != null){
					actionListenerEx.input(0);
				}
			}
			
		}

		// Sound, vibration, then a refresh of the hint, the clear button and the done key, in that
		// order.
		playKeySound(k);
		vibrateIfNeeded();
		updateInputState();
	}

	
	public void setTransKeyListenerEx(ITransKeyActionListenerEx listener){
		this.actionListenerEx = listener;
	}
	
	/**
	 * finish safe keypad.
	 * @param confirm whether or not confirm.
	 */
	public void finishTransKey(boolean confirm){
		// Lets the host end input without a key press. confirm true reports through done and keeps
		// the data. confirm false reports through cancel, and because finished is true it also
		// clears the data.
		updateInputState();
		finished = true;
		quickAction.dismiss();
		
		if(confirm){
			finishWithDone(null);
		}else{
			cancelInput(null);
		}
	}
	
	/**
	 * set secure key
	 * @param data secure key
	 */
	public void setSecureKey(byte[] data){
		// Only later key presses use the new key. Blocks already in settings.cipherData stay
		// encrypted under the previous key, so this must be called before input starts.
		cipher.setSecureKey(data);
	}
	
	
	/**
	 * restart animations.
	 */
	public void resumeCursor() {
		if(settings.showCursor) {
			addSeparator(inputLayout, context);
		}
	}
	
	public void setTransKeyListenerCallback(ITransKeyCallbackListener listener){
		this.callbackListener = listener;
	}
	
	/**
	 * Sets the listener to receive callback notifications from control. 
	 * 
	 * @param listener The listener to process action events generated
	 * 			       by keypad interaction.
	 */
	public void setTransKeyListener(ITransKeyActionListener listener) {
		this.actionListener = listener;
	}
	
	/**
	 * Returns secure key for current input.
	 * 
	 * @return The secure key for current input as an array of bytes. 
	 */
	public byte[] getSecureKey(){
		return cipher.getSecureKey();
	}

	/**
	 * Switches the layout at the height stored by the last showKeypad or changeOrientation.
	 */
	private void showKeypadType(int keypad_type){
		createKeypadView( keypad_type , keypadHeight );
	}
	
	/**
	 * Returns boolean value indicating whether the keypad is currently shown or not.
	 * 
	 * @return boolean value indicating whether the keypad is currently shown or not.
	 */
	public boolean isShowKeypad(){
		return quickAction.isShowing();
	}

	/**
	 * The cursor pair is removed first so that removeViewAt drops the last character view and not
	 * the cursor. The pair is re-added afterwards. Then the cipher data loses its last 16-byte
	 * block and dummyData loses its last character. Both input-type branches run the same steps.
	 */
	private void deleteLastChar(){


		if(settings.inputType == 0
				|| settings.inputType == 2
				|| settings.inputType == 3
				|| settings.inputType == 4){

			handler.removeCallbacks(hideRunnable);

			// 커서를 비활성화  
			if(settings.showCursor){
				removeSeparator(inputLayout);
			}

			int nSize = inputLayout.getChildCount();
			if( nSize > 0 )
			{

				inputLayout.removeViewAt( nSize - 1 );

				// 커서를 활성화
				if(settings.showCursor){
					addSeparator(inputLayout , context);
				}
				scrollToEnd();
			}else if(nSize == 0){
				// 커서를 활성화
				if(settings.showCursor){
					addSeparator(inputLayout , context);
				}
			}

		}else{
			handler.removeCallbacks(hideRunnable);

			// 커서를 비활성화  
			if(settings.showCursor){
				removeSeparator(inputLayout);
			}

			int nSize = inputLayout.getChildCount();
			if( nSize > 0 )
			{
				inputLayout.removeViewAt( nSize - 1 );

				// 커서를 활성화
				if(settings.showCursor){
					addSeparator(inputLayout , context);
				}
				scrollToEnd();
			}else if(nSize == 0){
				// 커서를 활성화
				if(settings.showCursor){
					addSeparator(inputLayout , context);
				}
			}
		}

		// Data is trimmed only while dummyData is non-empty, so a delete on empty input leaves
		// settings untouched.
		if(settings.dummyData.length() > 0 ){
			try {
				if(settings.inputLength > 1){

					// dummy 제거
					byte[] tmp = new byte[(settings.inputLength - 1) * 16];
					System.arraycopy(settings.cipherData, 0, tmp, 0, (settings.inputLength - 1) * 16);
					settings.cipherData = tmp;
					settings.inputLength = settings.inputLength - 1;
				}else{
					settings.cipherData = null;
					settings.inputLength = 0;
				}
			} catch (Exception e) {
				// A failed copy is reported through done with the exception message as the error.
				finishWithDone(e.getMessage());
				DebugLogger.debug(PopupWindows.decode(""), e.getStackTrace().toString());
				return;
			}

			// 현재 스트링도 지운다.	
			settings.dummyData = settings.dummyData.substring( 0 ,  settings.dummyData.length() - 1 );  

		}
	}

	/**
	 * Stops the cursor and the pending mask timer, and reports cancel with the same result extras
	 * as done. The error extras are added only for a non-empty message. The clear button is then
	 * hidden, and input is cleared only when finished is true.
	 */
	private void cancelInput(String message){

		// 애니메이션 중지  
		if(settings.showCursor) {
			removeSeparator(inputLayout);
		}
		
		handler.removeCallbacks(hideRunnable);

		if(actionListener != null){
			Intent in = new Intent();
			// Cancel에 에러메세지 넣기
			if(message != null && message.length() > 0){
				in.putExtra("mTK_error", 0);
				in.putExtra("mTK_errorMessage", message);
			}
			fillResultIntent(in);
			actionListener.cancel(in);
		}

		if(clearButton != null && useClearButton){
			clearButton.setVisibility(View.INVISIBLE);	
		}

		if(finished){
			clearAllData();
		}
	}


	/**
	 * updateLastMask runs before the result is built, so the last visible character is masked.
	 * Input is not cleared here, so the typed characters stay displayed after done.
	 */
	private void finishWithDone(String message){
		// 애니메이션 중지  
		if(settings.showCursor){
			removeSeparator(inputLayout);
		}

		updateLastMask();
		handler.removeCallbacks(hideRunnable);

		if(clearButton != null && useClearButton){
			clearButton.setVisibility(View.INVISIBLE);	
		}

		if(actionListener != null){
			Intent in = new Intent();
			// done에 에러메세지 넣기			
			if(message != null && message.length() > 0){
				in.putExtra("mTK_error", 0);
				in.putExtra("mTK_errorMessage", message);
			}

			fillResultIntent(in);
			actionListener.done(in);
		}

	}

	/**
	 * Only character codes (0 or above) and space (-4) add input. Other codes reach only the shift
	 * fallback at the end. At the maximum length the key is dropped, with a toast only if a
	 * non-empty maxLengthMessage is set.
	 */
	private boolean appendKey(KeyButton k) {

		if (k.keyCode >= 0 || k.keyCode == -4) {

			if (settings.maxLength <= settings.inputLength) {
				if (settings.maxLengthMessage == null) {
					return false;
				}
				if (settings.maxLengthMessage.length() == 0) {
					return false;
				}

				if (toast != null) {
					toast.setText(settings.maxLengthMessage);
				} else {
					toast = Toast.makeText(context, settings.maxLengthMessage, Toast.LENGTH_LONG);
				}

				// The toast's vertical offset is minus one tenth of the screen height, for example
				// -192 for a height of 1920.
				int toastBottomYPosition = 0;
				int padding = keypadView.screenInfo.getScreenHeight();
				toastBottomYPosition -= (padding / 10);
				toast.setGravity(Gravity.CENTER_HORIZONTAL, 0,
						toastBottomYPosition);
				toast.show();

				return false;
			}

			// 보안 가상차폐를 위해 16바이트 더미 데이터를 합친다.
			// 결과는 16바이트 사이즈가 된다.
			byte[] prefix = new byte[16];
			prefix[0] = (byte) (keypadView.keypadMode + 1);
			prefix[1] = (byte) (k.keyCode + 1);

			// 동일한 키를 누를 경우 6이 되면 안되기 때문에 난수를 생성
			// 시큐어 랜더 함수를 먼저 건다.
			if (sameKeyEncrypt) {

				SecureRandomSource random = SecureRandomSource.getInstance();
				byte[] randomBytes = new byte[14];
				random.nextBytes(randomBytes);
				System.arraycopy(randomBytes, 0, prefix, 2, randomBytes.length);

			}

			// Space always encodes as 6, 37 whatever keypad is showing, and replaces the mode and
			// key bytes set above.
			if (k.keyCode == -4) {

				prefix[0] = 6;
				prefix[1] = 37;
			}

			try {
				// The ciphertext block is appended. Deletion and redraw both assume every
				// character adds exactly 16 bytes.
				byte[] output = cipher.encryptData(prefix, 16);

				if (settings.inputLength > 0) {
					// Grows the buffer by one block. For example, 2 characters (32 bytes) become
					// 48 bytes.
					byte[] tmp = new byte[(settings.inputLength + 1) * 16];
					System.arraycopy(settings.cipherData, 0, tmp, 0, settings.cipherData.length);
					System.arraycopy(output, 0, tmp, settings.cipherData.length,
							output.length);

					settings.cipherData = tmp;
				} else {
					settings.cipherData = output;
				}

				settings.inputLength++;
			} catch (Exception e) {
				// An encryption failure ends input through done with the exception message, and
				// the key is not counted.
				finishWithDone(e.getMessage());
				DebugLogger.debug(Base64TextLookup.decode(""), e.getStackTrace().toString());
				return false;
			}

			onKeyPressed(k);

			// dummyData grows by one random printable character per key, so its length tracks
			// inputLength. It stands in for the real text in checks and results.
			char rnd = randomChar(k.keyCode);
			settings.dummyData = settings.dummyData.concat(String.valueOf(rnd));

			if (settings.inputType == 0
					|| settings.inputType == 2
					|| settings.inputType == 3
					|| settings.inputType == 4) {
				addKeyImageView(k);
			} else {

				addMaskView(k);
			}
		}

		// With the shift option and shift not locked, modes 6 and 8 drop back to 5 and 7 after one
		// press.
		if(settings.useShiftOption){
			if(!shiftOn){
				if(keypadView.keypadMode == 6){
					showKeypadType( 5 );
				}else if(keypadView.keypadMode == 8){
					showKeypadType( 7 );
				}
			}
		}

		return true;
	}
	
	/**
	 * Empty input shows the grey hint and hides the clear button. Non-empty input removes the hint
	 * and shows the button. At or above the maximum length it returns before
	 * updateKeypadClickable, so the done key keeps its previous state.
	 */
	private void updateInputState(){
		if(settings.inputLength == 0){
			if(editText != null){
				editText.setHint(settings.hint);
				editText.setVisibility(View.VISIBLE);	
				editText.setHintTextColor( Color.GRAY );
			}
			
			if(clearButton != null && useClearButton){
				clearButton.setVisibility(View.INVISIBLE);
			}
		}else{
			if(editText != null){
				editText.setHint("");
			}
			
			if(clearButton != null && useClearButton){
				clearButton.setVisibility(View.VISIBLE);	
			}
			
		}
	
		if(settings.maxLength <= settings.inputLength){

			return;
		}

		updateKeypadClickable();
	}

	final void scrollToEnd() {
		scrollView.fullScroll( HorizontalScrollView.FOCUS_RIGHT );
	}

	/**
	 * Rebuilds the input images from settings.cipherData by decrypting each 16-byte block. For
	 * types 2 and 3, every character except the last is drawn as the masked image. This is reached
	 * from loadSettings when dummyData is non-empty.
	 */
	private void fillImageViews() {
		byte[] buffer = new byte[16];
		if( settings.inputLength > 0 )
		{	
			for(int i = 0; i < settings.inputLength; i++){
				Drawable result = null;

				if((settings.inputType != 2 && settings.inputType != 3)
						|| i == (settings.inputLength-1)){

					// 보안 가상차폐를 위해 16바이트 더미 데이터를 합친다.
					// 결과는 16바이트 사이즈가 된다.
					System.arraycopy( settings.cipherData , i * 16 , buffer , 0 , buffer.length );

					byte[] dec = cipher.decryptData(buffer , 16);

					int nID = 0;

					// Named nKeyCode, but this is the keypad mode stored in byte 0 by appendKey.
					// nChar is the key index from byte 1.
					int nKeyCode = dec[0] - 1;
					int nChar = dec[1] - 1;

					switch(nKeyCode){
					case 4:
						nID = TransKeyActivity.keyTableType4[ nChar ];
						break;
					case 5:
						nID = TransKeyActivity.keyTableType5[ nChar ];
						break;
					case 6:
						nID = TransKeyActivity.keyTableType6[ nChar ];
						break;
					case 7:
						nID = TransKeyActivity.keyTableType7[ nChar ];
						break;
					case 8:
						nID = TransKeyActivity.keyTableType8[ nChar ];
						break;
					case 9:
						nID = TransKeyActivity.keyTableType9[ nChar ];
						break;
					}

					// The key table entry is turned into a character code with DEC_WORD. That
					// character's class then picks the resource name prefix.
					nID = TransKeyCipher.DEC_WORD( nID );

					char c = (char) nID;
					String strName = placeholder;
					if( Character.isLowerCase(c) ){
						// Letters use their offset from 'a' or 'A'; for example, 'c' gives index
						// 2. Digits and indices 10 to 20 use the key index itself.
						strName = identifierPrefixes[0] + ( (int) c - 0x61 );
					}else if( Character.isUpperCase(c) ){
						strName = identifierPrefixes[1] + ( (int) c - 0x41 );
					}else if( Character.isDigit( c ) ){
						strName = identifierPrefixes[2] + nChar;
					}else if( Character.isSpace( c ) ){
						strName = PopupWindows.decode("");
					}else if(nChar >= 10 && nChar < 21){ // 제로 커스토마이징을 위한 조건 
						strName = identifierPrefixes[2] + nChar;
					}else{
						// Indices of 21 and above are shifted down by 11 before being used as the
						// symbol index; for example, 25 becomes 14.
						if(nChar >= 21){ // 1칸 솟음
							nChar -= 11;
						}

						strName = identifierPrefixes[3] + nChar;
					}		
					nID = context.getResources().getIdentifier(strName, Base64TextLookup.decode(""), context.getPackageName());
					result = context.getResources().getDrawable(nID);
				}else{
					int nID = context.getResources().getIdentifier(passwordImageName,
							Base64TextLookup.decode(""), context.getPackageName());

					result = context.getResources().getDrawable(nID);
				}

				ImageView newImageView = new FillImageView(this, context);
				// The 7 px top margin applies only on very old API levels. After loadSettings the
				// reduce rate is at least 30, so the branch below replaces these params.
				if(Build.VERSION.SDK_INT <= 3){
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT
							);

					lp.topMargin = 7;	
					newImageView.setLayoutParams(lp);
				}


				// input 길이 정하기
				if( settings.editCharReduceRate > 0){
					// Scaled size is the intrinsic size times (100 - rate) / 100 times the
					// keypad's key scale. For example, 40 px, rate 40 and scale 1.5 give 36 px.
					int newWidth = (int) (result.getIntrinsicWidth() * (100 - settings.editCharReduceRate) / 100f * keypadView.getKeyScale());
					int newHeight = (int) (result.getIntrinsicHeight() * (100 - settings.editCharReduceRate) / 100f * keypadView.getKeyScale());

					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(newWidth, newHeight);
					newImageView.setLayoutParams(params);
				}

				newImageView.setImageDrawable(result);

				inputLayout.addView(newImageView);
			}
		}
	}

	/**
	 * Appends one mask text view for input type 1, keeping the cursor pair at the end. Its text
	 * size is textSize times (100 - rate) / 100 times the keypad's screen ratio. Unless
	 * hideImmediately is set, the hide timer restarts; input type 4 never starts it.
	 */
	private void addMaskView(KeyButton k) {

		// 커서 제거
		if(settings.showCursor){
			removeSeparator(inputLayout);
		}

		TextView newTextView = new MaskTextView(this, context);
		newTextView.setText("");
		newTextView.setTextColor(Color.BLACK);

		float newSize = textSize;
		// input 길이 정하기
		// 사이즈 줄임 처리
		if( settings.editCharReduceRate > 0){
			newTextView.setTextSize( newSize * (100 - settings.editCharReduceRate) / 100f * keypadView.getScreenRatio() );
		}else{
			newTextView.setTextSize( newSize );	
		}

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT
				);

		params.rightMargin = (int)(scaledDensity * 2);
		params.leftMargin = (int)(scaledDensity * 2);

		params.gravity = Gravity.CENTER;
		newTextView.setLayoutParams(params);

		inputLayout.addView(newTextView);

		// 커서 표시
		if(settings.showCursor){
			addSeparator( inputLayout , context );
		}


		// settings.hideImmediately 인 경우는 전환시키지 않는다.
		if(!settings.hideImmediately ){

			handler.removeCallbacks(hideRunnable);
			if(settings.inputType != 4) {
				handler.postDelayed( hideRunnable, hideDelay * 1000 );
			}
		}
	}

	/**
	 * Builds a new SecureRandom each call. nextInt(93) gives 0 to 92, so the result lies between
	 * 33 and 125. If the algorithm is missing, char 0 is returned.
	 */
	private char randomChar(int keyCode){

		SecureRandom number = null;
		try {
			number = SecureRandom.getInstance(Base64TextLookup.decode(""));
		} catch (NoSuchAlgorithmException e) { // 여기서 에러가 나서 동일값이 올 수도 있다.
			DebugLogger.debug(PopupWindows.decode(""), e.getStackTrace().toString());
			return (char) 0;
		}

		return (char) (33 + number.nextInt(93));
	}

	/**
	 * For input types 2, 3 and 4, replaces the last character view with the masked image. The
	 * cursor pair is removed first so it is not the view replaced. It is re-added only if it was
	 * present, which onCursor records.
	 */
	final void updateLastMask() {
		if(settings.inputType != 2
				&& settings.inputType != 3
				&& settings.inputType != 4){
			return;
		}

		boolean onCursor = false;


		// 커서를 비활성화  
		if(settings.showCursor){
			onCursor = removeSeparator(inputLayout);
		}

		int nSize = inputLayout.getChildCount();

		if( nSize > 0 )
		{
			if(settings.inputType == 4) {
				if(nSize>=1) {
					inputLayout.removeViewAt( nSize-1 );
				}
			}else{
				inputLayout.removeViewAt( nSize - 1 );	
			}

			int nID = context.getResources().getIdentifier(passwordImageName, PopupWindows.decode(""), context.getPackageName());
			Drawable result = context.getResources().getDrawable(nID);		
			ImageView imageView = new MaskImageView(this, context);


			if( settings.editCharReduceRate > 0 ){
				int newWidth = (int) (result.getIntrinsicWidth() * (100 - settings.editCharReduceRate) / 100f * keypadView.getKeyScale());
				int newHeight = (int) (result.getIntrinsicHeight() * (100 - settings.editCharReduceRate) / 100f * keypadView.getKeyScale());

				// If the scaled image is taller than the EditText, both sides shrink to fit 75% of
				// that height. For example, 36x60 in a 40 px field scales by 30/60 to 18x30.
				int height = editText.getHeight();
				float percentage = 0.75f;

				if (newHeight > height) {
					float fAdjustScale = (float) ((double) (height * percentage) / (double) newHeight);
					newWidth = (int) (newWidth * fAdjustScale);
					newHeight = (int) (newHeight * fAdjustScale);
				}


				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( newWidth , newHeight);
				imageView.setLayoutParams(params); 
			}

			if(Build.VERSION.SDK_INT <= 3){
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT
						);

				lp.topMargin = 7;	
				imageView.setLayoutParams(lp);
			}

			imageView.setImageDrawable(result);

			if(settings.inputType == 4) {
				if(nSize>=1) {
					// After the removal the layout holds nSize - 1 children, so inserting at nSize
					// - 1 places the image at the end, the same spot as the removed view.
					inputLayout.addView(imageView,nSize-1);
				}
			}else{
				inputLayout.addView(imageView);
			}

			
			// 커서를 활성화
			if(settings.showCursor && onCursor){
				addSeparator(inputLayout , context);
			}
		}
	}

	/**
	 * Recreates one dot view per dummyData character, then appends the cursor pair once at the
	 * end.
	 */
	private void fillMaskViews() {		

		if( settings.dummyData.length() > 0 )
		{
			for(int i = 0; i < settings.dummyData.length(); i++){
				TextView view = new DotTextView(this, context);
				view.setText("");
				view.setTextColor(Color.BLACK);

				float newSize = textSize;

				// input 길이 정하기
				if( settings.editCharReduceRate > 0){
					view.setTextSize( newSize * (100 - settings.editCharReduceRate) / 100f * keypadView.getScreenRatio());
				}else{
					view.setTextSize( newSize );

				}

				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT
						);

				params.rightMargin = (int)(scaledDensity * 2);
				params.leftMargin = (int)(scaledDensity * 2);

				params.gravity = Gravity.CENTER;
				view.setLayoutParams(params);

				inputLayout.addView(view);				
			}

			if(settings.showCursor){
				addSeparator( inputLayout , context );
			}
		}
	}


	// 마지막에만 붙이도록함. / 클리어시 한번만 추가되도록 해야함.
	private void addSeparator( LinearLayout layout , Context context ){

		// Cursor
		CursorView view = new CursorView(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( 2 , LinearLayout.LayoutParams.FILL_PARENT);

		view.setLayoutParams( params );
		layout.addView(view);

		// 커서의 높이
		int iid = context.getResources().getIdentifier(passwordImageName, Base64TextLookup.decode(""), context.getPackageName());
		Drawable iResult = context.getResources().getDrawable( iid );
		ImageView imageView = new ImageView(context);
		imageView.setImageDrawable(iResult);

		if( settings.editCharReduceRate > 0 ){
			int nWidth = (int) (iResult.getIntrinsicWidth() * (100 - settings.editCharReduceRate) / 100f * keypadView.getKeyScale());
			int nHeight = (int) (iResult.getIntrinsicHeight() * (100 - settings.editCharReduceRate) / 100f * keypadView.getKeyScale());


			int height = editText.getHeight();
			float percentage = 0.75f;

			if (nHeight > height) {
				float fAdjustScale = (float) ((double) (height * percentage) / (double) nHeight);
				nWidth = (int) (nWidth * fAdjustScale);
				nHeight = (int) (nHeight * fAdjustScale);
			}


			LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams( nWidth , nHeight);
			imageView.setLayoutParams(params2);



		}

		imageView.setVisibility(View.INVISIBLE);

		layout.addView(imageView);

	}

	/**
	 * Masks the previous character first (types 2 to 4), so at most the newest glyph is readable.
	 * Type 3 shows the masked image even for the newest key. hideImmediately masks it at once;
	 * otherwise the hide timer restarts, except for type 4. The cursor pair is then re-added at
	 * the end.
	 */
	private void addKeyImageView(KeyButton k){
		updateLastMask();
		int nKeyCode = k.keyCode;

		String strName = ITranskeyCommon.getKeyName( keypadView.keypadMode , nKeyCode );
		int nID = context.getResources().getIdentifier(strName, Base64TextLookup.decode(""), context.getPackageName());
		Drawable result = context.getResources().getDrawable(nID);

		if(settings.inputType == 3){

			result = context.getResources().getDrawable( context.getResources().getIdentifier(passwordImageName, PopupWindows.decode(""), context.getPackageName()) ); 
		}

		// 커서를 비활성화  
		if(settings.showCursor){
			removeSeparator(inputLayout);
		}

		ImageView  imageView = new KeyImageView(this, context);

		if(Build.VERSION.SDK_INT <= 3){
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT
					);

			lp.topMargin = 7;	
			imageView.setLayoutParams(lp);
		}

		// input 길이 정하기
		// 사이즈 줄임 처리
		if( settings.editCharReduceRate > 0 ){
			int nWidth = (int) (result.getIntrinsicWidth() * (100 - settings.editCharReduceRate) / 100f * keypadView.getKeyScale());
			int nHeight = (int) (result.getIntrinsicHeight() * (100 - settings.editCharReduceRate) / 100f * keypadView.getKeyScale());

			int height = editText.getHeight();
			float percentage = 0.75f;

			if (nHeight > height) {
				float fAdjustScale = (float) ((double) (height * percentage) / (double) nHeight);
				nWidth = (int) (nWidth * fAdjustScale);
				nHeight = (int) (nHeight * fAdjustScale);
			}

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( nWidth , nHeight);
			imageView.setLayoutParams(params);
		}

		imageView.setImageDrawable(result);

		inputLayout.addView( imageView );

		if(settings.hideImmediately ){
			updateLastMask();
		}else{
			handler.removeCallbacks( hideRunnable );
			if(settings.inputType != 4) {
				handler.postDelayed( hideRunnable, hideDelay * 1000 );
			}
		}

		// 커서를 활성화
		if(settings.showCursor){
			addSeparator(inputLayout , context);
		}

	}



	/**
	 * Modes 5 and 7 switch to 6 and 8. From 6 or 8 with the shift option, the first press locks
	 * shift and stays, and the second unlocks it and returns to 5 or 7. Without the option they
	 * always return. Other modes ignore shift.
	 */
	private void toggleShift() {
		switch (keypadView.keypadMode) {

		case 5:
			showKeypadType( 6 );

			break;
		case 6:

			if(settings.useShiftOption){
				if(!shiftOn){
					shiftOn = settings.shiftOn = true;
					showKeypadType( 6 );	
				}else{
					shiftOn = settings.shiftOn = false;
					showKeypadType( 5 );
				}
			}else{
				showKeypadType( 5 );
			}

			break;
		case 7:
			showKeypadType( 8 );

			break;
		case 8:
			if(settings.useShiftOption){
				if(!shiftOn){
					shiftOn = settings.shiftOn = true;
					showKeypadType( 8 );
				}else{
					shiftOn = settings.shiftOn = false;
					showKeypadType( 7 );
				}
			}else{
				showKeypadType( 7 );

			}
			break;

		}

	}

	/**
	 * Removes the first CursorView and the view right after it, returning true if one was found.
	 * getChildAt returns null past the last child, so a cursor at the very end removes only
	 * itself.
	 */
	private boolean removeSeparator(LinearLayout layout){

		int nSize = layout.getChildCount();

		for (int i = 0; i < nSize; i++) {

			View frontControl = layout.getChildAt(i);
			View nextControl = layout.getChildAt(i + 1);

			if(frontControl instanceof CursorView){

				layout.removeView( frontControl );
				if(nextControl != null)
					layout.removeView( nextControl );

				return true;
			}
		}

		return false;
	}


	// 최종 데이터 추출
	private void fillResultIntent(Intent in) {

		if(settings.dummyData.length() > 0 ){

			String cipherData = TransKeyCipher.asHexString(settings.cipherData);
			in.putExtra("mTK_cipherData", cipherData);
			byte[] key = cipher.getSecureKey();

			String HMAC = TransKeyCipher.asHexString(HashUtil.hmac(cipherData.toLowerCase(), key, 16));
			String OTKCipherData = HMAC +cipherData;

			in.putExtra("mTK_cipherDataEx", OTKCipherData);

			// RSA 지원 시, RSA 방식으로 인코딩된 데이터 생성
			if(rsaPublicKey != null && !rsaPublicKey.equals(placeholder)) {
				// The RSA form wraps the unpadded HMAC-prefixed data and the key. It is built only
				// when rsaPublicKey is set and differs from placeholder.
				String rsadataformat = RsaSecureKeyBuilder.buildSecureKey(rsaPublicKey, OTKCipherData, key);
				in.putExtra( "mTK_rsa_data_format", rsadataformat);
			}


			// 자리수 채우기 블럭
			if(settings.inputLength > 0 && settings.inputLength < settings.maxLength){

				int nCount = settings.maxLength - settings.inputLength;

				for(int i = 0; i < nCount; i++){
					// 보안 가상차폐를 위해 16바이트 더미 데이터를 합친다.
					// 결과는 16바이트 사이즈가 된다.
					byte[] tmp = new byte[16];
					tmp[0] = 0;
					tmp[1] = 0;	  

					SecureRandomSource random = SecureRandomSource.getInstance();
					byte[] randomBytes = new byte[14];
					random.nextBytes(randomBytes);
					System.arraycopy(randomBytes, 0, tmp, 2, randomBytes.length);

					String paddingHex = Utils.byteArrayToHex(cipher.encryptData(tmp,16));

					cipherData = cipherData + paddingHex;

				}

			}

			HMAC = TransKeyCipher.asHexString(HashUtil.hmac(cipherData.toLowerCase(), key, 16));
			OTKCipherData = HMAC + cipherData;
			in.putExtra("mTK_cipherDataExPadding", OTKCipherData);

			// 더미 일치 검증용
			in.putExtra("mTK_dummyData", settings.dummyData);

			in.putExtra("mTK_secureKey", cipher.getSecureKey());
			in.putExtra("mTK_dataLength", settings.inputLength);

			// The secure data is a fixed prefix, the hex key and the unpadded hex ciphertext. The
			// timestamped variant adds the cipher's hex timestamp in front.
			String epData = PopupWindows.decode("") + TransKeyCipher.asHexString(cipher.getSecureKey()) + TransKeyCipher.asHexString(settings.cipherData);
			in.putExtra("mTK_secureData", epData);
			in.putExtra("mTK_secureDataWithTimestamp", cipher.getEncHexTimestamp() + epData);

			// 체크섬
			if(settings.extraDataMode == 1){
				// 체크섬을 하는 데이터는 역시 라벨임.
				String checksumBasedata = this.getKeyboardLabel();

				byte[] seedKey = cipher.getSecureKey();

				String checksum = TransKeyCipher.asHexString(HashUtil.hmac(checksumBasedata.toLowerCase(), seedKey, 16));

				String checksumData = checksum + checksumBasedata;

				in.putExtra("", checksumBasedata);
				in.putExtra("", checksumData);
			}

		}else{
			in.putExtra("mTK_cipherData", "");		
			in.putExtra("mTK_secureKey", cipher.getSecureKey());
			in.putExtra("mTK_dummyData", "");
			in.putExtra("mTK_dataLength", 0);
			in.putExtra("mTK_secureData", "");
			in.putExtra("mTK_secureDataWithTimestamp", "");
			in.putExtra("mTK_cipherDataEx", "");

			// 체크섬
			if(settings.extraDataMode == 1){
				byte[] seedKey = cipher.getSecureKey();
				String checksumBasedata = this.getKeyboardLabel(); // checksum의 기본 데이터는 value hint가 아니라 레이블 데이터임.

				String checksum = TransKeyCipher.asHexString(HashUtil.hmac(checksumBasedata.toLowerCase(), seedKey, 16));

				String checksumData = checksum + checksumBasedata;

				in.putExtra("", checksumBasedata);
				in.putExtra("", checksumData);
			}
		}
	}

	@Override
	public void onClick(View v) {
		if(actionListener == null || clearButton == null){	

		}else if(v.getId() == clearButton.getId()){

			if(toast != null){
				toast.cancel();
			}

			handler.removeCallbacks(hideRunnable);
			clearAllData();
			resumeCursor();
			updateInputState();

			if(actionListenerEx != null){
				actionListenerEx.input(2);
			}
		}
	}	

	/**
	 * Clears all the current input and resets the state of the control.
	 * 
	 */
	public void clearAllData(){
		if( inputLayout.getChildCount() > 0){
			inputLayout.removeAllViews();
		}

		settings.cipherData = null;
		settings.inputLength = 0;
		settings.dummyData = "";

		updateInputState();
	}


	@Override
	public void onDrawPopup(KeyButton k) {
		DebugLogger.debug(logTag , PopupWindows.decode(""));
	}

	private String getKeyboardLabel() {
		return ITranskeyCommon.getCommonKey(context);
	}	

	/**
	 * Rebuilds and re-shows the keypad after a rotation, using the stored keypadMode and
	 * animStyle. Unlike showKeypad, it skips the license check and the clearData option, and
	 * always shows the label.
	 */
	public void changeOrientation(View location_view , int yPos , int popover_height){
			
		WindowManager wm = (WindowManager) context.getSystemService( Base64TextLookup.decode("") );
		int windowWidth = wm.getDefaultDisplay().getWidth();
		int windowHeight = wm.getDefaultDisplay().getHeight();

		DebugLogger.debug(PopupWindows.decode("") , Base64TextLookup.decode("") + windowWidth + PopupWindows.decode("") + windowHeight );

		byte[] key = cipher.getSecureKey(); 
		if(key == null || key.length == 0){
			// 만약 시드키가 없으면 새로 만들어 준다.
			cipher.generateSecureKey();
		}

		if(keypadView != null){
			keypadView.setVisibility(View.VISIBLE);	
		}

		Display display = ((WindowManager) context.getSystemService( Base64TextLookup.decode("") )).getDefaultDisplay();

		int maxWidth = keypadMaxWidth;
		if(keypadMode == 4){
			maxWidth = keypadMinWidth;
		}

		if(popover_height == 0){
			// 높이를 스마트하게 구한다. 
			int smartHeight = (int) (Utils.convertPixelsToDp(display.getWidth() , context) * 0.9f);
			if(smartHeight > maxWidth){
				smartHeight = maxWidth;
			}

			smartHeight = (int) Utils.convertDpToPixel(smartHeight, context);
			popover_height = smartHeight;
		}

		createKeypadView( keypadMode , popover_height );

		keypadHeight = popover_height;

		resumeCursor();
		updateInputState();

		if(animStyle >= 1 && animStyle <= 5)
			quickAction.setAnimStyle(animStyle);

		if(keypadView.isValid()){

			int resourceId = resources.getIdentifier( PopupWindows.decode("") , Base64TextLookup.decode(""), context.getPackageName());

			TextView titleTextView = (TextView) quickAction.getRootView().findViewById(resourceId);
			titleTextView.setText(settings.label);

			quickAction.show(location_view, yPos, popover_height );
			finished = false;
		}else{
			clearAllData();
		}

	}		
	
	/**
	 * The default message joins minLength with a fixed suffix. A non-empty minLengthMessage
	 * replaces it. The title and body are placed the same way as in the symbol alert.
	 */
	private void showLengthAlert(){
		
		String buttonText = Base64TextLookup.decode("");
		switch(settings.language){
		case 0:
			buttonText = Base64TextLookup.decode("");
			break;
		case 2:
			buttonText = PopupWindows.decode("");
			break;
		}
		
		String message = settings.minLength + PopupWindows.decode("");
		if(settings.minLengthMessage != null){
			if(settings.minLengthMessage.length() > 0){
				message = settings.minLengthMessage;
			}
		}
		
		
		if(alertTitle != null && alertTitle.length() > 0){		
			AlertDialog dialog = new AlertDialog.Builder( context )
			.setTitle( alertTitle )
			.setMessage( message )
			.setPositiveButton( buttonText , new MinLengthListener(this) ).create();
			dialog.show();		
		}else{
			AlertDialog dialog = new AlertDialog.Builder( context )
			.setTitle( message )
			.setPositiveButton( buttonText , new UntitledMinLengthListener(this) ).create();
			dialog.show();
		}
	}
	
    /**
     * Converts a hex string to a byte array.
     * @param str A String representing the hexadecimal values.
     * @return An byte array as the integer value from the specified hexadecimal String.
     */
	public byte[] toByteArray(String str) {
		int len = str.length();
		byte[] data = new byte[len / 2];
		for (int i = 0; i < len; i += 2) {
			data[i / 2] = (byte) ((Character.digit(str.charAt(i), 16) << 4) + Character
					.digit(str.charAt(i + 1), 16));
		}
		return data;
	}
	
	/**
	 * The done key stays clickable unless the input length equals maxLength. Mode 4 is clickable
	 * at any length.
	 */
	private void updateKeypadClickable(){
		if(keypadView == null || settings == null){
			return;
		}
		
		if( keypadView.keypadMode == 4 
				|| settings.maxLength != settings.inputLength ){
			
			KeyButton key = keypadView.findDoneKey();
			
			if(key != null){
				key.setClickable(true);
			}
		}else{
			KeyButton key = keypadView.findDoneKey();
			
			if(key != null){
				key.setClickable(false);
			}
		}
	}	
	
	/**
	 * Derive key for encrypt.
	 * @param password
	 * @return
	 * @throws GeneralSecurityException
	 */
	public byte[] generateKey(byte[] password) throws GeneralSecurityException {

		return PBKDF.pbkdf2(HashUtil.getPrf(), password, new byte[] {}, 1024, 16);
	}	
         
    /**
     * Get length of input
     * @return the length of input
     */
	public int getInputLength(){
		return settings.inputLength;
	}
	
	/**
	 * Uses a pool of 5 streams on the music stream. If the sound resource is not found, soundId
	 * stays 0 and playKeySound plays nothing.
	 */
	private void loadKeySound(Context context){
		soundPool = new SoundPool(5 , AudioManager.STREAM_MUSIC , 0);    //MAX_SIMULTANEOUS_STREAMS,streamType,srcQuality
        int id = context.getResources().getIdentifier(
	    	Base64TextLookup.decode("") , 
	    	PopupWindows.decode(""), 
	    	context.getPackageName());
        
        if(id != 0)
        	soundId = soundPool.load(context , id , 1); 
	}
	
	/**
	 * Plays only in normal ringer mode, so silent and vibrate modes mute key clicks even when
	 * playButtonSound is set.
	 */
	private void playKeySound(KeyButton k) {
		AudioManager am = (AudioManager) context  
                .getSystemService(PopupWindows.decode(""));  
        int currentVolume = am.getRingerMode();    
        
       if(currentVolume == AudioManager.RINGER_MODE_NORMAL
    		   && settings.playButtonSound){  
            if (soundId != 0)
               soundPool.play(soundId, 1, 1, 0, 0, 1);   //play(int soundID,leftVolume,rightVolume, priority,loop,rate)
        }
	}
	
	/**
	 * Gets whether the keypad view is shown.
	 * @return the shown state.
	 */
	public boolean isShown(){
		// Reports false before the first keypad has been built.
		if(keypadView!=null) {
			return keypadView.isShown();
		}
		return false;
	}
	
	private void vibrateIfNeeded(){
		if(settings.vibrateEnabled){
			Utils.vibrate(context, settings.vibrateStrength, settings.vibrateDuration);
		}
	}	
	
	
	/**
	 * Rearrange keypad.
	 * 
	 * @param reArrange re arrange keypad.
	 */
	public void setReArrangeKeapad(boolean reArrange){
		this.reArrange = reArrange;
		KeypadFactory.setReArrange(context, reArrange);
	}	
	
    private void onKeyPressed(KeyButton k)
    {
            final boolean enableCallback = settings.playButtonSound;
    }	
}
