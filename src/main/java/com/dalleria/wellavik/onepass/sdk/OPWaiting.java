/*
 * Loading indicator view that inflates a layout found by resource name and plays a frame animation
 * from an image's background. Both constructors go through initView. In the layout editor,
 * initView inflates R.layout.op_waiting directly and stops. Otherwise it finds the image and text
 * views, applies the global font only when XML attributes were given, and starts the animation
 * right away. startAnimation and stopAnimation then control the same AnimationDrawable.
 */
package com.dalleria.wellavik.onepass.sdk;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priretec.fido.uaf.auth.crypto.SignatureVerifier;
import com.priretec.fido.uaf.metadata.VerificationMethodDescriptor;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.wellavik.onepass.sdk.common.RaonUtil;

import java.lang.reflect.Field;

public class OPWaiting extends LinearLayout
{
	private static final String emptyString = "";
	
	private View rootView;
	/**
	 * Set only when the image view is found outside edit mode; the cast requires that its
	 * background is an AnimationDrawable.
	 */
	private AnimationDrawable frameAnimation = null;

	public OPWaiting(Context context) {
		super(context);
		initView(context, null);
	}
	
	public OPWaiting(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
	}
	
	private void initView(Context context, AttributeSet attrs) {
		OnePassLogger.d("", SignatureVerifier.decode(""),
				VerificationMethodDescriptor.decode(""));
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(SignatureVerifier.decode(""));

		// In the editor preview the name-based resource lookup is skipped and the compiled layout
		// is used as is.
		if (this.isInEditMode()) {
			inflater.inflate(R.layout.op_waiting, this, true);
			OnePassLogger.d("", VerificationMethodDescriptor.decode(""),
					SignatureVerifier.decode(""));
			return;
		}
		
		int layoutId = RaonUtil.getResourceID(VerificationMethodDescriptor.decode(""), SignatureVerifier.decode(""), context);
		rootView = inflater.inflate(layoutId, this, true);
		
		ImageView imageView = (ImageView) rootView.findViewById(RaonUtil.getResourceID(VerificationMethodDescriptor.decode(""),
				SignatureVerifier.decode(""), context));
		if (imageView != null) {
			frameAnimation = (AnimationDrawable) imageView.getBackground();
		}
		
		// attrs is null only through the one-argument constructor, so views created in code keep
		// their default font.
		if (attrs != null) {
			TextView textView = (TextView) rootView.findViewById(RaonUtil.getResourceID(VerificationMethodDescriptor.decode(""),
					SignatureVerifier.decode(""), context));
			if (textView != null)
				RaonUtil.setGlobalFont(context, textView, true);
		}
		// Starts at once, so the indicator animates as soon as it is built without a call to
		// startAnimation.
		if (frameAnimation != null)
			frameAnimation.start();
		OnePassLogger.d("", VerificationMethodDescriptor.decode(""),
				SignatureVerifier.decode(""));
	}
	
	/**
	 * Acts on the drawable captured in initView, so it needs the image view to have been found
	 * there.
	 */
	public void startAnimation() {
		frameAnimation.start();
	}
	
	public void stopAnimation() {
		frameAnimation.stop();
	}

	// Finds a styleable int array by field name in the application's resource class via reflection.
	public static final int[] getStyleableArray(Context context, String viewName) {
		try {
			OnePassLogger.i("", VerificationMethodDescriptor.decode(""),
					context.getPackageName() + SignatureVerifier.decode(""));
			// Tries the app package plus a decoded suffix and returns the first public field named
			// viewName; no match or any Throwable gives null.
			Class<?> clazz = Class.forName(context.getPackageName() + VerificationMethodDescriptor.decode(""));

			for (Field field : clazz.getFields()) {
				if (field.getName().equals(viewName)) {
					int[] array = (int[]) field.get(null);
					OnePassLogger.d("", SignatureVerifier.decode(""),
							VerificationMethodDescriptor.decode(""));
					return array;
				}
			}
		} catch (Throwable t) {
			OnePassLogger.e("", SignatureVerifier.decode(""),
					VerificationMethodDescriptor.decode("") + t.getMessage());
		}
		OnePassLogger.d("", SignatureVerifier.decode(""),
				VerificationMethodDescriptor.decode(""));
		return null;
	}
}
