/*
 * Receives ASM requests from a FIDO client, reads the request type from the message, and hands
 * each request to its own Handler. A request ends when a JSON ASMResponse is posted back through
 * the client's Handler. process is the asynchronous entry point: it stores the allowed AAID list,
 * request code and context, makes sure a crypto provider is registered, opens the two stores,
 * installs the authenticator if none exists, and then dispatches. The dispatched handler is kept
 * in m_handler, and three things feed user answers back into it: the dialog listeners,
 * resultReceiver and the helper callbacks. responseToFidoClient releases that handler and clears
 * the client Handler, so setFidoClientResponseHandler must be called before every process call.
 * getInfo and getRegistrations answer synchronously by returning an Intent.
 */
package com.priretec.fido.sw.asm.api;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.ResultReceiver;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.priretec.fido.common.util.MessageStrings;
import com.dalleria.common.context.data.AdditionalInfoContext;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.asm.api.proc_dialog.ASMAuthenticateHandler;
import com.dalleria.oms.asm.api.proc_dialog.ASMDeregisterHandler;
import com.dalleria.oms.asm.api.proc_dialog.ASMGetInfoHandler;
import com.dalleria.oms.asm.api.proc_dialog.ASMGetRegistrationsHandler;
import com.dalleria.oms.asm.api.proc_dialog.ASMOpenSettingsHandler;
import com.dalleria.oms.asm.api.proc_dialog.ASMRegisterHandler;
import com.dalleria.oms.asm.command.ASMRequest;
import com.dalleria.oms.asm.command.ASMResponse;
import com.dalleria.oms.asm.context.FailAuthContext;
import com.dalleria.oms.asm.install.AuthenticatorInstaller;
import com.dalleria.oms.asm.install.KeyStoreInstaller;
import com.dalleria.oms.asm.store.SecureStore;
import com.dalleria.oms.asm.db.LogStrings;
import com.dalleria.oms.auth.util.StringTableA;
import com.dalleria.oms.auth.util.TagStrings;
import com.dalleria.oms.auth.registry.KeyRegistryHelper;

import java.security.Provider;
import java.security.Security;

import org.spongycastle.jce.provider.BouncyCastleProvider;

/**
 * FIDO Client의 ASM 요청을 처리하는 class <br />
 * 
 */
public class ASMProcessorActivity {

	/**
	 * Set by initASM and then shared with every request handler this class creates, so it stays
	 * null until initASM has run.
	 */
	SecureStore																						m_asmDbHelper;
	/**
	 * Set together with m_asmDbHelper in initASM. installAuthenticatorIfNot dereferences it, so it
	 * must not be null before that call.
	 */
	KeyRegistryHelper																			m_authDbHelper;

	/**
	 * For FidoClient
	 */
	public static int																			DIALOG_RESULT							= 100;
	/**
	 * Static, so the list is shared by all instances. process replaces it with whatever the bundle
	 * holds, including null, and getInfo replaces it from the Intent extra or sets it to null.
	 */
	public static String[]																ALLOWED_AAID_LIST						= null;
	/**
	 * Request code from process, sent back unchanged as Message.what on the response, so the
	 * client can match the reply to its request.
	 */
	private int																								m_requestCode							= -1;
	/**
	 * One-shot reply channel: responseToFidoClient sends on it and then sets it to null, so a
	 * second response without a new setFidoClientResponseHandler call throws NullPointerException.
	 */
	private Handler																						m_handlerFidoClientResponse	= null;
	/**
	 * Needed for resource lookups, dialogs and the stores. release sets it to null, so
	 * getResourceId and the dialog methods fail after a response has been sent.
	 */
	private Context																						m_context;


	private TextView 																			m_txt_tc;
	private ImageView 																		m_image_tc;
	/**
	 * Holds the most recently opened confirmation dialog. Both button listeners dismiss whatever
	 * this field points to when they are clicked, so opening a second dialog retargets them.
	 */
	private Dialog 																				m_dlg_confirm_tc;

	/**
	 * Active request handler chosen by dispatchRequest. Its runtime type decides which branch runs
	 * in release and resultReceiver, and the dialog listeners cast it to ASMAuthenticateHandler.
	 */
	Handler																						m_handler;

	/**
	 * Index of the checked item in the user-name dialog. It is written by the list listener and
	 * read when OK is pressed.
	 */
	private int 																					m_selected_UserName = 0; 

	/**
	 * Only logs. A context and stores are attached later by process, getInfo or setContext.
	 */
	public ASMProcessorActivity()
	{
		OnePassLogger.d(CLASS_NAME, "ASMProcessorActivity", FailAuthContext.decode(""));
		OnePassLogger.i(CLASS_NAME, "ASMProcessorActivity", MessageStrings.decode(""));
		OnePassLogger.i(CLASS_NAME, "ASMProcessorActivity", FailAuthContext.decode(""));
		OnePassLogger.d(CLASS_NAME, "ASMProcessorActivity", MessageStrings.decode(""));
	}

	/**
	 * Decodes at full size, since inSampleSize 1 means no downscaling. A null array throws
	 * NullPointerException on .length. Bytes that BitmapFactory cannot decode give a null Bitmap,
	 * and that null is wrapped in the returned drawable.
	 */
	public static BitmapDrawable toBitmapDrawable(Resources resources, byte[] imageByteArray)
	{
		OnePassLogger.d(CLASS_NAME, FailAuthContext.decode(""), MessageStrings.decode(""));
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 1;

		Bitmap bitmap = android.graphics.BitmapFactory.decodeByteArray(imageByteArray, 0, imageByteArray.length, options);
		BitmapDrawable bitmapDrawable = new BitmapDrawable(resources, bitmap);
		
		OnePassLogger.d(CLASS_NAME, FailAuthContext.decode(""), MessageStrings.decode(""));
		return bitmapDrawable;
	}

	/**
	 * Returns the type string reported by the parsed ASMRequest, or null when parsing throws or
	 * yields no object. dispatchRequest treats null as an error.
	 */
	private String getRequestType(String message)
	{
		OnePassLogger.d(CLASS_NAME, FailAuthContext.decode(""), MessageStrings.decode(""));
		OnePassLogger.i(CLASS_NAME, FailAuthContext.decode(""), MessageStrings.decode("") + message);

		ASMRequest reqUAF = null;
		try
		{
			reqUAF = ASMRequest.parse(message);
		}
		catch (Exception e)
		{
			OnePassLogger.e(CLASS_NAME, FailAuthContext.decode(""), MessageStrings.decode("") + e.getMessage());
			OnePassLogger.d(CLASS_NAME, FailAuthContext.decode(""), MessageStrings.decode(""));
			return null;
		}

		// A parse that succeeds can still return null, and that case is handled the same as an
		// exception.
		if (reqUAF == null)
		{
			OnePassLogger.w(CLASS_NAME, FailAuthContext.decode(""), MessageStrings.decode(""));
			OnePassLogger.d(CLASS_NAME, FailAuthContext.decode(""), MessageStrings.decode(""));
			return null;
		}

		String requestType = reqUAF.getRequestType();
		OnePassLogger.d(CLASS_NAME, FailAuthContext.decode(""), MessageStrings.decode(""));
		return requestType;
	}

	/**
	 * ASM DB를 초기화 한다.
	 */
	private boolean initASM()
	{
		OnePassLogger.d(CLASS_NAME, FailAuthContext.decode(""), MessageStrings.decode(""));
		// Both stores are obtained from singletons. The method returns false if either one is
		// null, and process then answers with the DB error status.
		m_asmDbHelper = SecureStore.getInstance(m_context);
		m_authDbHelper = KeyRegistryHelper.getInstance(m_context);

		if (m_asmDbHelper == null || m_authDbHelper == null)
		{
			OnePassLogger.w(CLASS_NAME, FailAuthContext.decode(""), MessageStrings.decode(""));
			OnePassLogger.d(CLASS_NAME, FailAuthContext.decode(""), MessageStrings.decode(""));
			return false;
		}

		OnePassLogger.d(CLASS_NAME, FailAuthContext.decode(""), MessageStrings.decode(""));
		return true;
	}

	/**
	 * Authenticator에 의존적인 인증기 설치를 수행한다.
	 * 
	 * @param context
	 */
	private void installAuthenticatorIfNot(Context context)
	{
		OnePassLogger.d(CLASS_NAME, FailAuthContext.decode(""), MessageStrings.decode(""));

		// An authenticator that is already recorded means installation has happened before, so the
		// method returns without doing anything. This keeps repeated requests from reinstalling.
		if (m_authDbHelper.findAuthenticator() != null)
		{
			OnePassLogger.i(CLASS_NAME, FailAuthContext.decode(""), MessageStrings.decode(""));
			OnePassLogger.d(CLASS_NAME, FailAuthContext.decode(""), MessageStrings.decode(""));
			return;
		}

		/**
		 * 1. KeyStore 설치
		 */
		KeyStoreInstaller.install(context);

		/**
		 * 2. 인증기 설치
		 */
		AuthenticatorInstaller.install(context);

		// Default data is written to both stores only after both installers have run, and only on
		// this first-install path.
		m_asmDbHelper.initDefaultData();
		m_authDbHelper.initDefaultData();

		OnePassLogger.d(CLASS_NAME, FailAuthContext.decode(""), MessageStrings.decode(""));
		return;
	}

	/**
	 * Username 선택 화면 그리기
	 * 
	 * @param usernameList
	 */
	public void openSelectUserNameDialog(StringTableA[] usernameList)
	{
		OnePassLogger.d(CLASS_NAME, MessageStrings.decode(""), FailAuthContext.decode(""));

		// Copies each entry's user name into a plain String array for the single-choice list,
		// keeping the same order, so a chosen index maps back to usernameList.
		String[] userNames = new String[usernameList.length];
		for (int i = 0; i < usernameList.length; i++)
		{
			userNames[i] = new String(usernameList[i].getUserName());
		}
		
		// Reset to 0 to match the item pre-checked by setSingleChoiceItems. Pressing OK without
		// touching the list sends index 0. An empty list shows no items, but OK still sends index
		// 0.
		m_selected_UserName = 0;
		AlertDialog.Builder builder = new AlertDialog.Builder(m_context);

		builder.setIcon(getResourceId(MessageStrings.decode(""), FailAuthContext.decode("")));
		builder.setTitle(MessageStrings.decode(""));
		builder.setCancelable(false);
		
		// The dialog cannot be cancelled, so the positive or negative button is the only way out,
		// and the handler gets a message on either path.
		builder.setSingleChoiceItems(userNames, 0, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which)
			{
				m_selected_UserName = which;
			}
		});
		// OK sends message code 11 with userconfirm=true and the chosen index under usernameindex.
		builder.setPositiveButton(FailAuthContext.decode(""), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which)
			{
				// The cast assumes an Authenticate request is active. With any other handler type
				// in m_handler it throws ClassCastException.
				ASMAuthenticateHandler handler = (ASMAuthenticateHandler) m_handler;
				Message msg = m_handler.obtainMessage();
				msg.what = 11;
				
				Bundle bData = new Bundle();
				bData.putBoolean("userconfirm", true);
				bData.putInt("usernameindex", m_selected_UserName);
				msg.setData(bData);
				
				handler.sendMessage(msg);
			}
		});
		// Cancel sends the same code 11, but with only usercancel=true and no index. The handler
		// has to tell the two replies apart by their bundle keys.
		builder.setNegativeButton(MessageStrings.decode(""), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which)
			{
				ASMAuthenticateHandler handler = (ASMAuthenticateHandler) m_handler;
				Message msg = m_handler.obtainMessage();
				msg.what = 11;
				
				Bundle bData = new Bundle();
				bData.putBoolean("usercancel", true);
				msg.setData(bData);
				
				handler.sendMessage(msg);
			}
		});
		builder.create().show();
		OnePassLogger.d(CLASS_NAME, FailAuthContext.decode(""), MessageStrings.decode(""));
	}

	/**
	 * Dialog 화면에 Transaction Confirm 내용과 이에 대한 사용자 확인/취소 버튼을 표시한다.
	 * 
	 * @param tc
	 */
	public void openTransactionContentConfirmDialog(String tc)
	{
		OnePassLogger.d(CLASS_NAME, FailAuthContext.decode(""), MessageStrings.decode(""));
		OnePassLogger.i(CLASS_NAME, FailAuthContext.decode(""), MessageStrings.decode("") + tc);

		// Theme, title, layout, text view and button ids are all looked up by name at runtime
		// through getResourceId. A name that is not found resolves to 0.
		m_dlg_confirm_tc = new Dialog(m_context, getResourceId(FailAuthContext.decode(""), MessageStrings.decode("")));

		m_dlg_confirm_tc.setTitle(getResourceId(FailAuthContext.decode(""), MessageStrings.decode("")));
		// Not cancellable, so back or an outside touch cannot close it without the handler getting
		// an answer.
		m_dlg_confirm_tc.setCancelable(false);
		m_dlg_confirm_tc.setContentView(getResourceId(FailAuthContext.decode(""), MessageStrings.decode("")));

		m_txt_tc = (TextView) m_dlg_confirm_tc.findViewById(getResourceId(FailAuthContext.decode(""), MessageStrings.decode("")));
		m_txt_tc.setText(tc);

		Button btYes = (Button) m_dlg_confirm_tc.findViewById(getResourceId(FailAuthContext.decode(""), MessageStrings.decode("")));
		// Both buttons send code 6. Only the userconfirm flag differs: true here and false for the
		// No button. Each one then dismisses the dialog.
		btYes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
			
				ASMAuthenticateHandler handler = (ASMAuthenticateHandler)m_handler;
				Message msg = m_handler.obtainMessage();
				msg.what = 6;
				
				Bundle bData = new Bundle();
				bData.putBoolean("userconfirm", true);
				msg.setData(bData);
				
				handler.sendMessage(msg);
				
				// Dismissed after the message is queued. The handler processes the message later
				// on its own looper.
				m_dlg_confirm_tc.dismiss();
			}
		});

		Button btNo = (Button) m_dlg_confirm_tc.findViewById(getResourceId(FailAuthContext.decode(""), MessageStrings.decode("")));
		btNo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				ASMAuthenticateHandler handler = (ASMAuthenticateHandler)m_handler;
				Message msg = m_handler.obtainMessage();
				msg.what = 6;
				
				Bundle bData = new Bundle();
				bData.putBoolean("userconfirm", false);
				msg.setData(bData);
				
				handler.sendMessage(msg);				
				
				m_dlg_confirm_tc.dismiss();
			}
		});
		m_dlg_confirm_tc.show();
		OnePassLogger.d(CLASS_NAME, FailAuthContext.decode(""), MessageStrings.decode(""));
	}

	/**
	 * Transaction Confirm 내용이 Image 형태로 제공된 경우의 구현 구현 패턴은 위와 유사하나 TextView를 ImageView로 변경 하여 구현하면 됨
	 * 
	 * @param tc
	 */
	public void openTransactionImageConfirmDialog(byte[] tc)
	{
		OnePassLogger.d(CLASS_NAME, FailAuthContext.decode(""), MessageStrings.decode(""));

		// Built the same way as the text confirmation dialog, with the same code 6 replies, but it
		// shows the content as an image.
		m_dlg_confirm_tc = new Dialog(m_context, getResourceId(FailAuthContext.decode(""), MessageStrings.decode("")));
		m_dlg_confirm_tc.setTitle(getResourceId(FailAuthContext.decode(""), MessageStrings.decode("")));
		m_dlg_confirm_tc.setCancelable(false);
		m_dlg_confirm_tc.setContentView(getResourceId(FailAuthContext.decode(""), MessageStrings.decode("")));

		m_image_tc = (ImageView) m_dlg_confirm_tc.findViewById(getResourceId(FailAuthContext.decode(""), MessageStrings.decode("")));
		// Decodes the raw image bytes through toBitmapDrawable using this context's resources.
		m_image_tc.setImageDrawable(toBitmapDrawable(m_context.getResources(), tc));
		// Forces the image view visible whatever visibility the layout sets.
		m_image_tc.setVisibility(View.VISIBLE);

		Button btYes = (Button) m_dlg_confirm_tc.findViewById(getResourceId(FailAuthContext.decode(""), MessageStrings.decode("")));
		btYes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				ASMAuthenticateHandler handler = (ASMAuthenticateHandler)m_handler;
				Message msg = m_handler.obtainMessage();
				msg.what = 6;
				
				Bundle bData = new Bundle();
				bData.putBoolean("userconfirm", true);
				msg.setData(bData);
				
				handler.sendMessage(msg);				
				
				m_dlg_confirm_tc.dismiss();
			}
		});

		Button btNo = (Button) m_dlg_confirm_tc.findViewById(getResourceId(FailAuthContext.decode(""), MessageStrings.decode("")));
		btNo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				ASMAuthenticateHandler handler = (ASMAuthenticateHandler)m_handler;
				Message msg = m_handler.obtainMessage();
				msg.what = 6;
				
				Bundle bData = new Bundle();
				bData.putBoolean("userconfirm", false);
				msg.setData(bData);
				
				handler.sendMessage(msg);					
				m_dlg_confirm_tc.dismiss();
			}
		});
		m_dlg_confirm_tc.show();
		OnePassLogger.d(CLASS_NAME, FailAuthContext.decode(""), MessageStrings.decode(""));
	}
	
	/**
	 * Request type이 없거나 error가 발생한 경우, Error Response를 전달한다.
	 */
	private void returnErrorResponse()
	{
		OnePassLogger.d(CLASS_NAME, FailAuthContext.decode(""), MessageStrings.decode(""));

		ASMResponse response = new ASMResponse();
		// Fixed status 1, used when no request type could be read or the type is not recognised.
		response.setStatusCode((short) 1);

		String asmErrorResponse = response.toJSON();
		Intent resultIntent = new Intent();
		resultIntent.putExtra("message", asmErrorResponse);

		Bundle responseData = new Bundle();
		responseData.putString("message", asmErrorResponse);
		// Every error and normal response goes through responseToFidoClient with resultCode -1.
		// The actual outcome is carried only by the status code inside the JSON under "message".
		responseToFidoClient(responseData, -1);
		OnePassLogger.d(CLASS_NAME, FailAuthContext.decode(""), MessageStrings.decode(""));
	}

	/**
	 * Error Response를 전달한다.
	 * 
	 * @param statusCode
	 */
	private void returnErrorResponse(short statusCode)
	{
		OnePassLogger.d(CLASS_NAME, FailAuthContext.decode(""), MessageStrings.decode(""));
		OnePassLogger.i(CLASS_NAME, FailAuthContext.decode(""), MessageStrings.decode("") + statusCode);

		ASMResponse response = new ASMResponse();
		// Same as the no-argument form, except the caller chooses the status code that is written
		// into the JSON.
		response.setStatusCode(statusCode);

		String asmErrorResponse = response.toJSON();
		Intent resultIntent = new Intent();
		resultIntent.putExtra("message", asmErrorResponse);

		Bundle responseData = new Bundle();
		responseData.putString("message", asmErrorResponse);

		responseToFidoClient(responseData, -1);
		OnePassLogger.d(CLASS_NAME, FailAuthContext.decode(""), MessageStrings.decode(""));
	}

	/**
	 * DB Error (0x00FB)
	 */
	private void returnDBErrorResponse()
	{
		OnePassLogger.d(CLASS_NAME, FailAuthContext.decode(""), MessageStrings.decode(""));

		ASMResponse response = new ASMResponse();
		// Sent when initASM fails, before any handler exists.
		response.setStatusCode((short) 251);

		String asmErrorResponse = response.toJSON();
		Intent resultIntent = new Intent();
		resultIntent.putExtra("message", asmErrorResponse);

		Bundle responseData = new Bundle();
		responseData.putString("message", asmErrorResponse);

		responseToFidoClient(responseData, -1);
		OnePassLogger.d(CLASS_NAME, FailAuthContext.decode(""), MessageStrings.decode(""));
	}

	/**
	 * Handler에서 오류 발생시 returnErrorResponse()를 호출하기 위해 interface로 제공
	 */
	public void returnErrorResponseFromHelper()
	{
		returnErrorResponse();
	}

	/**
	 * Lets request handlers end the request with a status code they choose. This releases this
	 * object and the current handler.
	 */
	public void returnErrorResponseFromHelper(short statusCode)
	{
		returnErrorResponse(statusCode);
	}

	/**
	 * Sends status 0 through the same path as the error responses, so it also releases the handler
	 * and clears the client Handler.
	 */
	public void returnNormalResponse()
	{
		OnePassLogger.d(CLASS_NAME, FailAuthContext.decode(""), MessageStrings.decode(""));
		ASMResponse response = new ASMResponse();
		response.setStatusCode((short) 0);

		String asmErrorResponse = response.toJSON();
		Intent resultIntent = new Intent();
		resultIntent.putExtra("message", asmErrorResponse);

		Bundle responseData = new Bundle();
		responseData.putString("message", asmErrorResponse);
		responseToFidoClient(responseData, -1);
		OnePassLogger.d(CLASS_NAME, FailAuthContext.decode(""), MessageStrings.decode(""));
	}

	/**
	 * Resource값을 가져오기 위한 메소드
	 * 
	 * @param strType
	 * @param strName
	 */
	public int getResourceId(String strType, String strName)
	{
		// strType is the resource type and strName the entry name, looked up in the context's own
		// package. Android returns 0 when nothing matches.
		return m_context.getResources().getIdentifier(strName, strType, m_context.getPackageName());
	}

	/**
	 * 객체 생성시 할당된 변수들을 해제 시킨다.
	 */
	private void release()
	{
		OnePassLogger.d(CLASS_NAME, "release", FailAuthContext.decode(""));
		// Only Register, Authenticate, Deregister and GetInfo handlers have their release method
		// called. Any other handler type is simply dropped when the field is cleared below.
		if(m_handler != null)
		{
			if(m_handler instanceof ASMRegisterHandler)
			{
				((ASMRegisterHandler)m_handler).release();
			}
			else if(m_handler instanceof ASMAuthenticateHandler)
			{
				((ASMAuthenticateHandler)m_handler).release();
			}
			else if(m_handler instanceof ASMDeregisterHandler)
			{
				((ASMDeregisterHandler)m_handler).release();
			}
			else if(m_handler instanceof ASMGetInfoHandler)
			{
				((ASMGetInfoHandler)m_handler).release();
			}
		}
		
		// Clearing the handler and context ends the request. A late dialog click or receiver
		// callback after this finds m_handler null.
		m_handler = null;
		m_context = null;
		OnePassLogger.d(CLASS_NAME, "release", MessageStrings.decode(""));
	}

	/**
	 * 단말에서 지원하는 인증 기능정보를 가져온다.
	 */
	public Intent getInfo(Context context, Intent intent)
	{
		OnePassLogger.d(CLASS_NAME, FailAuthContext.decode(""), MessageStrings.decode(""));
		// The key checked and the key read are produced by two different decode calls.
		// ALLOWED_AAID_LIST is set to null whenever the checked extra is absent.
		if (intent.hasExtra(FailAuthContext.decode("")))
		{
			ASMProcessorActivity.ALLOWED_AAID_LIST = intent.getStringArrayExtra(MessageStrings.decode(""));
		}
		else
		{
			ASMProcessorActivity.ALLOWED_AAID_LIST = null;
		}

		m_context = context;
		// Opens the stores so that m_asmDbHelper is set before the handler is built. This path
		// does not install the authenticator and does not check provider registration.
		initASM();

		String message = intent.getStringExtra("message");
		
		/**
		 * 1. GetInfo를 처리하기 위한 Handler를 생성 및 시작한다.
		 */
		ASMGetInfoHandler handler = new ASMGetInfoHandler(context, message, m_asmDbHelper);
		
		OnePassLogger.d(CLASS_NAME, FailAuthContext.decode(""), MessageStrings.decode(""));
		// The handler's Intent is returned straight to the caller. m_handler and
		// responseToFidoClient are not involved, so no release happens on this path.
		return handler.getInfo();
	}

	/**
	 * Does not call initASM. It uses the m_asmDbHelper left by an earlier process or getInfo call,
	 * and passes null if neither has run.
	 */
	public Intent getRegistrations(Context context, Intent intent)
	{
		OnePassLogger.d(CLASS_NAME, FailAuthContext.decode(""), MessageStrings.decode(""));
		String message = intent.getStringExtra("message");

		/**
		 * 1. GetRegistrations를 처리하기 위한 Handler를 생성 및 시작한다.
		 */
		ASMGetRegistrationsHandler handler = new ASMGetRegistrationsHandler(this, message, m_asmDbHelper);

		// The context is set after construction because the handler receives this object rather
		// than a context.
		handler.setContext(context);
		
		OnePassLogger.d(CLASS_NAME, FailAuthContext.decode(""), MessageStrings.decode(""));
		// The original Intent is handed to the handler, which builds the returned Intent itself.
		return handler.getRegistrations(intent);
	}

	/**
	 * client에서 전송된 명령을 처리하기 시작한다.
	 */
	public void process(Bundle bundle, int requestCode, Context context)
	{
		OnePassLogger.d(CLASS_NAME, FailAuthContext.decode(""), MessageStrings.decode(""));
		OnePassLogger.i(CLASS_NAME, FailAuthContext.decode(""), MessageStrings.decode("") + requestCode);
		
		// Replaced on every request, and set to null when the bundle has no array under that key.
		ASMProcessorActivity.ALLOWED_AAID_LIST = bundle.getStringArray(FailAuthContext.decode(""));
		// Stored before any step that can fail, so even a DB error response carries this request
		// code as Message.what.
		this.m_requestCode = requestCode;
		this.m_context = context;
		
		/**
		 * Check BouncyCastle
		 */
		checkBouncyCastleProvider();
		
		/**
		 * 1. ASM DB Open
		 */
		if (initASM() == false)
		{
			/**
			 * DB Error (0x00FB)
			 */
			returnDBErrorResponse();

			// The DB error response has already released this object, so the method returns before
			// installation or dispatch.
			OnePassLogger.d(CLASS_NAME, MessageStrings.decode(""), FailAuthContext.decode(""));
			return;
		}

		/**
		 * 2. 인증기가 설치되어 있지 않으면 설치한다.
		 */
		installAuthenticatorIfNot(m_context);

		// Runs only after the stores are open and an authenticator exists, because the staged
		// handlers receive both stores.
		dispatchRequest(bundle);

		OnePassLogger.d(CLASS_NAME, MessageStrings.decode(""), FailAuthContext.decode(""));
		return;
	}

	/**
	 * request type에 따라 요청을 분배 한다.
	 */
	private void dispatchRequest(Bundle bundle)
	{
		OnePassLogger.d(CLASS_NAME, FailAuthContext.decode(""), MessageStrings.decode(""));

		String message = bundle.getString("message");
		// A null or unparseable message gives a null type. That is handled below, after
		// additionalinfo has been read.
		String requestType = getRequestType(message);
		
		AdditionalInfoContext additionalInfo = null;
		// Additional info is optional. Without it the staged handlers receive null from
		// setAdditionalInfo.
		if(bundle.getString("additionalinfo") != null)
		{
			additionalInfo = AdditionalInfoContext.fromJSON(bundle.getString("additionalinfo"));
		}	

		// A missing type ends the request at once with status 1.
		if (requestType == null)
		{
			OnePassLogger.e(CLASS_NAME, FailAuthContext.decode(""), MessageStrings.decode(""));
			returnErrorResponse();

			OnePassLogger.d(CLASS_NAME, FailAuthContext.decode(""), MessageStrings.decode(""));
			return;
		}
		
		// Matching ignores case, so "getinfo" or "GETINFO" starts the GetInfo handler. GetInfo,
		// GetRegistrations and OpenSettings are started by posting empty message 1, while
		// Register, Authenticate and Deregister are started through startStage with the additional
		// info.
		if (requestType.equalsIgnoreCase("GetInfo"))
		{
			OnePassLogger.i(CLASS_NAME, FailAuthContext.decode(""), MessageStrings.decode("") + message);
			OnePassLogger.i(CLASS_NAME, FailAuthContext.decode(""), MessageStrings.decode(""));
			/**
			 * 1. GetInfo를 처리하기 위한 Handler를 생성 및 시작한다.
			 */
			m_handler = new ASMGetInfoHandler(m_context, message, m_asmDbHelper);
			((ASMGetInfoHandler)m_handler).sendEmptyMessage(1);
		}
		else if (requestType.equalsIgnoreCase("Register"))
		{
			OnePassLogger.i(CLASS_NAME, FailAuthContext.decode(""), MessageStrings.decode("") + message);
			OnePassLogger.i(CLASS_NAME, FailAuthContext.decode(""), MessageStrings.decode(""));
			/**
			 * 1. Register를 처리하기 위한 Handler를 생성 및 시작한다.
			 */
			m_handler = new ASMRegisterHandler(this, message, m_asmDbHelper, m_authDbHelper);
			((ASMRegisterHandler)m_handler).setContext(m_context);
			((ASMRegisterHandler)m_handler).setAdditionalInfo(additionalInfo);
			((ASMRegisterHandler)m_handler).startStage();
		}
		else if (requestType.equalsIgnoreCase("Authenticate"))
		{
			OnePassLogger.i(CLASS_NAME, FailAuthContext.decode(""), MessageStrings.decode("") + message);
			OnePassLogger.i(CLASS_NAME, FailAuthContext.decode(""), MessageStrings.decode(""));
			/**
			 * 1. Authentication를 처리하기 위한 Handler를 생성 및 시작한다.
			 */
			m_handler = new ASMAuthenticateHandler(this, message, m_asmDbHelper, m_authDbHelper);
			((ASMAuthenticateHandler)m_handler).setContext(m_context);
			((ASMAuthenticateHandler)m_handler).setAdditionalInfo(additionalInfo);
			((ASMAuthenticateHandler)m_handler).startStage();
		}
		else if (requestType.equalsIgnoreCase("Deregister"))
		{
			OnePassLogger.i(CLASS_NAME, FailAuthContext.decode(""), MessageStrings.decode("") + message);
			OnePassLogger.i(CLASS_NAME, FailAuthContext.decode(""), MessageStrings.decode(""));
			/**
			 * 1. Deregister를 처리하기 위한 Handler를 생성 및 시작한다.
			 */
			m_handler = new ASMDeregisterHandler(this, message, m_asmDbHelper, m_authDbHelper);
			((ASMDeregisterHandler)m_handler).setContext(m_context);
			((ASMDeregisterHandler)m_handler).setAdditionalInfo(additionalInfo);
			((ASMDeregisterHandler)m_handler).startStage();
		}
		else if (requestType.equalsIgnoreCase("GetRegistrations"))
		{
			OnePassLogger.i(CLASS_NAME, FailAuthContext.decode(""), MessageStrings.decode("") + message);
			OnePassLogger.i(CLASS_NAME, FailAuthContext.decode(""), MessageStrings.decode(""));
			/**
			 * 1. GetRegistrations를 처리하기 위한 Handler를 생성 및 시작한다.
			 */
			m_handler = new ASMGetRegistrationsHandler(this, message, m_asmDbHelper);
			((ASMGetRegistrationsHandler)m_handler).setContext(m_context);
			((ASMGetRegistrationsHandler)m_handler).sendEmptyMessage(1);
			

		}
		else if (requestType.equalsIgnoreCase("OpenSettings"))
		{
			OnePassLogger.i(CLASS_NAME, FailAuthContext.decode(""), MessageStrings.decode("") + message);
			/**
			 * 1. openSettings를 처리하기 위한 Handler를 생성 및 시작한다.
			 */
			m_handler = new ASMOpenSettingsHandler(this, message, m_asmDbHelper);
			((ASMOpenSettingsHandler)m_handler).setContext(m_context);
			((ASMOpenSettingsHandler)m_handler).sendEmptyMessage(1);
		}
		else
		{
			// Any type outside the six names gets the same status 1 response as a missing type.
			returnErrorResponse();
		}
		OnePassLogger.d(CLASS_NAME, FailAuthContext.decode(""), MessageStrings.decode(""));
		return;
	}

	public void setOnePassMainResponseHandler(Handler handler)
	{
		return;
	}

	public void setContext(Context context)
	{
		this.m_context = context;
	}

	/**
	 * Must be called before each process call, because every response path sends on this Handler
	 * and then clears it.
	 */
	public void setFidoClientResponseHandler(Handler handlerFidoClientResponse)
	{
		this.m_handlerFidoClientResponse = handlerFidoClientResponse;
	}
	
	private void checkBouncyCastleProvider()
	{
		OnePassLogger.d(CLASS_NAME, FailAuthContext.decode(""), MessageStrings.decode(""));
		
		// A provider is added only when the lookup returns nothing, so repeated requests do not
		// register it again. Security.addProvider places it at the lowest priority.
		Provider provider = Security.getProvider("");
		if(provider == null)
		{
			OnePassLogger.i(CLASS_NAME, FailAuthContext.decode(""), MessageStrings.decode(""));
			Security.addProvider(new BouncyCastleProvider());
		}
		
		OnePassLogger.i(CLASS_NAME, FailAuthContext.decode(""), MessageStrings.decode(""));
	}

	/**
	 * FidoClient 응답 Handler에 종료를 알린다.
	 */
	public void responseToFidoClient(Bundle data, int statusCode)
	{
		OnePassLogger.d(CLASS_NAME, FailAuthContext.decode(""), MessageStrings.decode(""));
		OnePassLogger.i(CLASS_NAME, FailAuthContext.decode(""), MessageStrings.decode("") + data);
		OnePassLogger.i(CLASS_NAME, FailAuthContext.decode(""), MessageStrings.decode("") + statusCode);
		
		// Released before sending, so the handler and context are already gone when the client
		// gets the message.
		release();
		
		Message responseMsg = new Message();
		// Writes resultCode into the caller's own bundle. For example, with process(bundle, 7,
		// ctx) and a failed initASM, the client receives what=7, "message" holding the JSON with
		// status 251, and resultCode=-1.
		data.putInt("resultCode", statusCode);
		responseMsg.setData(data);
		responseMsg.what = m_requestCode;

		// The Handler must be set at this point. It is cleared right after, so each request gets
		// exactly one reply.
		m_handlerFidoClientResponse.sendMessage(responseMsg);
		m_handlerFidoClientResponse = null;

		OnePassLogger.d(CLASS_NAME, FailAuthContext.decode(""), MessageStrings.decode(""));
		return;
	}

	/**
	 * Built with a null Handler, so onReceiveResult runs on whatever thread delivers the result
	 * and not on a looper this class picks.
	 */
	private ResultReceiver resultReceiver = new ResultReceiver(null)
	{
		protected void onReceiveResult(int resultCode, Bundle resultData)
		{
			super.onReceiveResult(resultCode, resultData);
			OnePassLogger.d(CLASS_NAME, TagStrings.decode(""), LogStrings.decode(""));
			OnePassLogger.i(CLASS_NAME, TagStrings.decode(""), LogStrings.decode("") + resultCode);
			OnePassLogger.i(CLASS_NAME, TagStrings.decode(""), LogStrings.decode("") + resultData);

			// Only DIALOG_RESULT is acted on. Other result codes are logged and ignored.
			if (resultCode == DIALOG_RESULT)
			{
				Message handlerMsg = Message.obtain();
				
				// Message.what is set to the current stage of a Register, Authenticate or
				// Deregister handler, so that handler resumes the stage it was waiting in. For any
				// other handler type, what stays 0.
				if(m_handler instanceof ASMRegisterHandler)
				{
					handlerMsg.what = ((ASMRegisterHandler)m_handler).getCurrentStage();
				}
				else if(m_handler instanceof ASMAuthenticateHandler)
				{
					handlerMsg.what = ((ASMAuthenticateHandler)m_handler).getCurrentStage();
				}
				else if(m_handler instanceof ASMDeregisterHandler)
				{
					handlerMsg.what = ((ASMDeregisterHandler)m_handler).getCurrentStage();
				}
				
				// Only the nested "data" bundle of the result is passed on to the handler.
				handlerMsg.setData(resultData.getBundle("data"));

				// If the request has already been released, the dialog result is dropped.
				if (m_handler != null)
				{
					m_handler.sendMessage(handlerMsg);
				}
				else
				{
					OnePassLogger.d(CLASS_NAME, TagStrings.decode(""), LogStrings.decode(""));
				}
				// One-shot: after one dialog result the field is null, and a later
				// getResultReceiver call throws NullPointerException.
				resultReceiver = null;
			}
			OnePassLogger.d(CLASS_NAME, TagStrings.decode(""), LogStrings.decode(""));
		}
	};

	/**
	 * Writes the receiver to a Parcel and reads it back. This gives a plain ResultReceiver whose
	 * send calls are forwarded to the anonymous receiver above, so it can be put in an Intent
	 * without carrying that subclass.
	 */
	public ResultReceiver getResultReceiver()
	{
		OnePassLogger.d(CLASS_NAME, FailAuthContext.decode(""), MessageStrings.decode(""));

		// The data position is reset to 0 before reading, because reading has to start where
		// writing began.
		Parcel parcel = Parcel.obtain();
		resultReceiver.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		ResultReceiver resultReceiverFromParcel = ResultReceiver.CREATOR.createFromParcel(parcel);
		parcel.recycle();

		OnePassLogger.d(CLASS_NAME, FailAuthContext.decode(""), MessageStrings.decode(""));
		return resultReceiverFromParcel;
	}

	/**
	 * Log tag passed as the first argument to every OnePassLogger call in this class.
	 */
	private final static String																CLASS_NAME							= "ASMProcessorActivity";

}
