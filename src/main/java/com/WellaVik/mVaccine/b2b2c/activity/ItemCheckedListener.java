/*
 * Stores a result-log row's checkbox state in that row's map in the adapter. The button's tag must
 * hold the Integer row position, otherwise the cast or unboxing throws.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.widget.CompoundButton;

import com.WellaVik.mVaccine.b2b2c.util.CommonStrings;
import com.WellaVik.mVaccine.b2b2c.util.EmptyStringProvider;

import java.util.Map;

final class ItemCheckedListener implements CompoundButton.OnCheckedChangeListener {

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		int position = (Integer) buttonView.getTag();
		Map<String, String> item = adapter.getItem(position);
		// Both states use the same key: checked stores an empty string and unchecked stores the
		// provider's value.
		item.put(CommonStrings.decode((Object)""), isChecked ? ""
				: EmptyStringProvider.decode((Object)""));
	}

	final ResultLogAdapter adapter;

	ItemCheckedListener(ResultLogAdapter resultlogadapter) {
		adapter = resultlogadapter;

	}
}
