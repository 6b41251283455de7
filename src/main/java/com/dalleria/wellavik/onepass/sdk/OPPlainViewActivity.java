/*
 * Shows a text payload carried by the launching Intent in a scrollable view, then reports the
 * user's choice back through a ResultReceiver taken from the same Intent. onCreate reads the
 * request code and the receiver, and points both buttons at onClick. It then gets the text from
 * readIntentPayload, which Base64URL-decodes either one string extra or a string-array extra and
 * runs the result through decodeUrlPayload. If no text comes out, the screen finishes at once with
 * code 6069; otherwise a button press picks the code and message. Every exit goes through
 * finishWithResult, which sends a bundle to the receiver and then finishes.
 */
package com.dalleria.wellavik.onepass.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.ResultReceiver;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.priretec.fido.uaf.metadata.MetadataTOCJwt;
import com.priretec.fido.uaf.util.Base64URLHelper;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.wellavik.onepass.sdk.common.RaonResultCode;
import com.dalleria.wellavik.onepass.sdk.common.RaonUtil;
import com.dalleria.wellavik.onepass.sdk.tokenmanager.LogTags;

import java.net.URLDecoder;

public class OPPlainViewActivity extends Activity implements View.OnClickListener
{
	
	private static final String emptyString = "";
	/**
	 * Comes from the launching Intent, and finishWithResult sends every outcome through it, so the
	 * launcher has to supply it.
	 */
	private ResultReceiver resultReceiver = null;	
	private int requestCode = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		OnePassLogger.d("", LogTags.decode(""), MetadataTOCJwt.decode(""));
		
		setContentView(RaonUtil.getResourceID(LogTags.decode(""), MetadataTOCJwt.decode(""), this));
		// Is 0 when the extra is absent; only finishWithResult reads it afterwards.
		requestCode = getIntent().getIntExtra(LogTags.decode(""), 0);

		resultReceiver = getIntent().getParcelableExtra(MetadataTOCJwt.decode(""));
		String authRequest = null;

		TextView textView = (TextView) findViewById(RaonUtil.getResourceID(LogTags.decode(""), MetadataTOCJwt.decode(""), this));
		// The payload can be longer than the view, so the text scrolls instead of being cut off.
		textView.setMovementMethod(new ScrollingMovementMethod());
		
		Button	mCancelButton = (Button) findViewById(RaonUtil.getResourceID(LogTags.decode(""), MetadataTOCJwt.decode(""), this));
		mCancelButton.setOnClickListener(this);
		Button	mOkButton = (Button) findViewById(RaonUtil.getResourceID(LogTags.decode(""), MetadataTOCJwt.decode(""), this));
		mOkButton.setOnClickListener(this);
		
		// A null or an empty result both end the screen, so a payload that URL-decodes to nothing,
		// or whose URL decoding fails and leaves "", is treated like a missing one.
		authRequest = readIntentPayload();		
		if( null != authRequest && !authRequest.isEmpty() ) {
			textView.setText(authRequest);
			OnePassLogger.d("", MetadataTOCJwt.decode(""), LogTags.decode(""));
		} else {
			finishWithResult( 6069, LogTags.decode("") );
			// finish() does not leave onCreate, so this log still runs after the result has been
			// sent.
			OnePassLogger.d("", MetadataTOCJwt.decode(""), LogTags.decode(""));
		}
	}

	/**
	 * Back presses are consumed without calling super, so the screen closes only through a button
	 * or the empty-payload path.
	 */
	@Override
	public void onBackPressed() {
	}
	
	@Override
	public void onClick(View view)
	{
		int viewId = view.getId();
		OnePassLogger.i("", MetadataTOCJwt.decode(""),
				LogTags.decode("") + viewId);

		
		int cancel_id = RaonUtil.getResourceID(MetadataTOCJwt.decode(""), LogTags.decode(""), this);
		int resCode = 0;
		String resMessage = null;
		
		// Only the view matching this looked-up id counts as cancel and gives 1200; the other
		// button, or any other view, reports 3 with the message RaonResultCode gives for 3.
		if ( viewId == cancel_id ) {
			resCode = 1200;
			resMessage = MetadataTOCJwt.decode("");
		} else {
			resCode = 3;
			resMessage = RaonResultCode.getErrorMessage(3, this);
		}
		
		finishWithResult( resCode, resMessage );
	}
	
	private String readIntentPayload() {
		OnePassLogger.d("", LogTags.decode(""), MetadataTOCJwt.decode(""));
		Intent intent = this.getIntent();
		String encPayload = intent.getStringExtra("");
		String encPayloads[] = intent.getStringArrayExtra("");
		String encoding = intent.getStringExtra(LogTags.decode(""));
		// The single string extra wins, and the array extra is read only when it is absent; with
		// neither, this returns null and onCreate finishes with 6069.
		if(null != encPayload) {
			byte[] arrPayload = Base64URLHelper.decode(encPayload);
			String strPayload = null;
			try {
				// Any exception while converting the bytes or URL-decoding is caught here and
				// becomes null.
				strPayload = decodeUrlPayload(new String(arrPayload, ""),encoding);
			} catch (Exception e) {
				OnePassLogger.e("", MetadataTOCJwt.decode(""),	
						LogTags.decode("") + e.getMessage());
				OnePassLogger.d("", MetadataTOCJwt.decode(""), LogTags.decode(""));
				return null;
			}
			
			OnePassLogger.d("", LogTags.decode(""), MetadataTOCJwt.decode(""));
			return strPayload;
		} else if ( encPayloads != null ) {
			String payloads = "";
			try {
				// Each element is decoded on its own and followed by a decoded separator, so
				// elements A and B become A, separator, B, separator before one URL-decoding pass
				// over the whole text.
				for ( int index = 0 ; index < encPayloads.length ; index++ ) {
					byte[] arrPayloads = Base64URLHelper.decode(encPayloads[index]);
					payloads += new String(arrPayloads, "");
					payloads += MetadataTOCJwt.decode("");
				}
				String strPayloads = decodeUrlPayload(payloads,encoding);
				OnePassLogger.d("", LogTags.decode(""), MetadataTOCJwt.decode(""));
				return strPayloads;
			} catch(Exception e) {
				OnePassLogger.e("", LogTags.decode(""),	
						MetadataTOCJwt.decode("") + e.getMessage());
				OnePassLogger.d("", LogTags.decode(""), MetadataTOCJwt.decode(""));
				return null;
			}
		} else {
			OnePassLogger.w("", LogTags.decode(""),
					MetadataTOCJwt.decode(""));
			OnePassLogger.d("", LogTags.decode(""), MetadataTOCJwt.decode(""));
			return null;
		}
	}
	
	/**
	 * URL-decodes with the encoding name taken from an Intent extra, splits the text on a decoded
	 * delimiter and rebuilds it with a decoded suffix after every piece.
	 */
	private String decodeUrlPayload(String urlencodedPayload, String encoding){
		OnePassLogger.d("", LogTags.decode(""), MetadataTOCJwt.decode(""));
		String strDecodedPayload = "";
		try {
			// If this line throws, nothing has been appended yet, so the catch path returns "".
			String[] decodeArrPayload = URLDecoder.decode(urlencodedPayload,encoding).split(LogTags.decode(""));
			for ( String substr : decodeArrPayload ) {
				strDecodedPayload += substr;
				strDecodedPayload += MetadataTOCJwt.decode("");
			}
			OnePassLogger.d("", LogTags.decode(""),
					MetadataTOCJwt.decode(""));
			return strDecodedPayload;
		} catch (Exception e) {
			OnePassLogger.e("", LogTags.decode(""),	
					MetadataTOCJwt.decode("") + e.getMessage());
			OnePassLogger.e("", LogTags.decode(""),
					MetadataTOCJwt.decode("") + encoding);
			OnePassLogger.e("", LogTags.decode(""),
					MetadataTOCJwt.decode("") + urlencodedPayload);
			OnePassLogger.d("", LogTags.decode(""),
					MetadataTOCJwt.decode(""));
		}
		return strDecodedPayload;
	}
	
	/**
	 * The bundle holds the real code, the message and a fixed -1, while the receiver gets -1 as
	 * its own result code, so the outcome can only be read from the bundle.
	 */
	private void finishWithResult( int resultCode, String resultString ) {
		OnePassLogger.d("", LogTags.decode(""), MetadataTOCJwt.decode(""));
		OnePassLogger.i("", LogTags.decode(""),
				MetadataTOCJwt.decode("") + resultCode);
		OnePassLogger.i("", LogTags.decode(""),
				MetadataTOCJwt.decode("") + resultString);

		Bundle bundle = new Bundle();
		bundle.putInt("", resultCode);
		bundle.putString("", resultString);
		bundle.putInt("", -1);
		
		Message msg = new Message();
		msg.setData(bundle);
		msg.what = requestCode;  
		// The result is sent before finish() so that the receiver gets it even though the activity
		// goes away.
		resultReceiver.send(-1, bundle);

		OPPlainViewActivity.this.finish();
		OnePassLogger.d("", LogTags.decode(""), MetadataTOCJwt.decode(""));
	}
}
