/*
 * Holds one list row's title, subtitle and checkbox views, together with a reference back to the
 * result adapter that owns it.
 */
package com.WellaVik.mVaccine.b2b2c.fragment;

import android.widget.CheckBox;
import android.widget.TextView;

final class ItemViewHolder {
	public TextView titleView;
	public TextView subtitleView;
    public CheckBox checkBox;

	final ResultAdapter adapter;
	ItemViewHolder(ResultAdapter adapter) {
		this.adapter = adapter;
	}
}
