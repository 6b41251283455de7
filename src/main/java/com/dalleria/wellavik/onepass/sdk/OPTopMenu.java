/*
 * Custom header bar that inflates a layout found by resource name, reads a selected-tab number
 * from its XML attributes and marks one of two tab buttons as selected. The two-argument
 * constructor does all the setup through initViews. initViews resolves the styleable array by
 * reflection with getStyleableArray, connects up to three ImageButtons to onClick and then calls
 * updateSelection. onClick compares the clicked id with looked-up ids; for one of them it starts
 * OnePassController and finishes the hosting activity. The one-argument constructor inflates
 * nothing and leaves context null.
 */
package com.dalleria.wellavik.onepass.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.priretec.fido.uaf.application.StatusCode;
import com.priretec.fido.uaf.metadata.MetadataTOCJwt;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.wellavik.onepass.sdk.common.RaonUtil;

import java.lang.reflect.Field;

public class OPTopMenu extends RelativeLayout implements View.OnClickListener
{
	private static final String emptyString = "";
	
	private View rootView;
	private ImageButton firstTab = null;
	private ImageButton secondTab = null;
	private ImageButton thirdTab = null;
	
	/**
	 * Set to -1 by the attribute constructor and overwritten on every click.
	 */
	private int lastClickedId;
	/**
	 * Index 0 of the styled attributes, or 0 when unset; updateSelection and onClick give 4 and 5
	 * their own behaviour.
	 */
	private int selectedTab;
	
	private final int tabIdOne = 1;
	private final int tabIdFour = 4;
	private final int tabIdFive = 5;
	private final int tabIdSix = 6;
	private final int tabIdNine = 9;
	
	private Context context = null;
	
	/**
	 * Calls only the superclass, so no layout, buttons or listeners are set up and the context
	 * field stays null.
	 */
	public OPTopMenu(Context context)
	{
		super(context);
	}
	
	public OPTopMenu(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		OnePassLogger.d("", "", MetadataTOCJwt.decode(""));
		this.context = context;
		
		lastClickedId = -1;
		
		initViews(context, attrs);
	}

	private void initViews(Context context, AttributeSet attrs)
	{
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(StatusCode.decode(""));

		int layoutId = RaonUtil.getResourceID(MetadataTOCJwt.decode(""), StatusCode.decode(""), this.context);
		rootView = inflater.inflate(layoutId, this, true);
		
		TypedArray ta = context.obtainStyledAttributes(attrs, getStyleableArray(context, MetadataTOCJwt.decode("")));
		// When no styled attributes are obtained, setup stops here: no tab buttons are found, no
		// listeners are set and selectedTab stays 0.
		if (ta == null ) {
			OnePassLogger.w("", StatusCode.decode(""),
					MetadataTOCJwt.decode(""));
			OnePassLogger.d("", StatusCode.decode(""), MetadataTOCJwt.decode(""));
			return;
		}
		selectedTab = ta.getInteger(0, 0);

		layoutId = RaonUtil.getResourceID(StatusCode.decode(""), MetadataTOCJwt.decode(""), this.context);
		firstTab = (ImageButton) rootView.findViewById(layoutId);
		// Each button is optional in the layout; a missing one stays null and is skipped here and
		// in updateSelection.
		if (firstTab != null) {
			firstTab.setOnClickListener(this);
		}
		
		layoutId = RaonUtil.getResourceID(StatusCode.decode(""), MetadataTOCJwt.decode(""), this.context);
		secondTab = (ImageButton) rootView.findViewById(layoutId);
		if (secondTab != null) {
			secondTab.setOnClickListener(this);
		}
		
		layoutId = RaonUtil.getResourceID(StatusCode.decode(""), MetadataTOCJwt.decode(""), this.context);
		thirdTab = (ImageButton) rootView.findViewById(layoutId);
		if (thirdTab != null)
			thirdTab.setOnClickListener(this);
		
		updateSelection();
	}
	
	/**
	 * 5 selects the second tab and clears the first, 4 does the reverse, and any other value
	 * clears both; the third tab is never changed here.
	 */
	private void updateSelection()
	{
		if (selectedTab == tabIdFive) {
			if (secondTab != null)
				secondTab.setSelected(true);
			if (firstTab != null)
				firstTab.setSelected(false);
		} else if (selectedTab == tabIdFour) {
			if (secondTab != null)
				secondTab.setSelected(false);
			if (firstTab != null)
				firstTab.setSelected(true);
		} else {
			if (secondTab != null)
				secondTab.setSelected(false);
			if (firstTab != null)
				firstTab.setSelected(false);
		}
	}
	
	@Override
	public void onClick(View v)
	{
		lastClickedId = v.getId();

		// A click on the view with the first looked-up id always returns without doing anything.
		if (lastClickedId == RaonUtil.getResourceID(StatusCode.decode(""), MetadataTOCJwt.decode(""), context)) {
			return;
		}
		// For this id the method returns unless selectedTab is 4; with 4 it goes on to the next
		// check.
		if (lastClickedId == RaonUtil.getResourceID(StatusCode.decode(""), MetadataTOCJwt.decode(""), context) && selectedTab != tabIdFour) {
			return;
		}
		// Example: with selectedTab 4, a click on this id starts OnePassController with an int
		// extra of 2 and finishes the host; with 5 nothing happens. The cast requires that the
		// constructor's context is an Activity.
		if (lastClickedId == RaonUtil.getResourceID(StatusCode.decode(""), MetadataTOCJwt.decode(""), context) && selectedTab != tabIdFive) {
			Intent intent = new Intent(this.getContext(), OnePassController.class);
			intent.putExtra(StatusCode.decode(""), 2);
			context.startActivity(intent);
			((Activity) context).finish();
		}
	}
	
	// Finds a styleable int array by field name in the application's resource class via reflection.
	public static final int[] getStyleableArray(Context context, String viewName)
	{
		OnePassLogger.d("", MetadataTOCJwt.decode(""), StatusCode.decode(""));
		try {
			// The class name is the app package plus a decoded suffix. The first public field
			// named viewName is returned as int[]; no match, a missing class or a bad cast is
			// logged and gives null.
			Class<?> clazz = Class.forName(context.getPackageName() + MetadataTOCJwt.decode(""));

			for (Field field : clazz.getFields()) {
				if (field.getName().equals(viewName)) {
					return (int[]) field.get(null);
				}
			}
		} catch (Throwable t) {
			OnePassLogger.e("", StatusCode.decode(""),
					MetadataTOCJwt.decode("") + t.getMessage());
		}
		OnePassLogger.d("", StatusCode.decode(""), MetadataTOCJwt.decode(""));
		return null;
	}
}
