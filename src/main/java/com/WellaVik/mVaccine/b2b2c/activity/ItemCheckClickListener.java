/*
 * Click handler for a row's toggle button in the result log list: it finds the row's map by the
 * position tag and flips one stored value between two alternatives. It then sets the button's
 * selected state from the new value, so the view and the backing map stay in step.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.view.View;
import android.widget.ImageButton;

import com.WellaVik.mVaccine.b2b2c.util.LabeledEntry;

import java.util.Map;

final class ItemCheckClickListener implements View.OnClickListener {
    final ResultLogAdapter adapter;

    ItemCheckClickListener(ResultLogAdapter resultLogAdapter) {
        this.adapter = resultLogAdapter;
    }

    @Override
    public void onClick(View view) {
        // The tag is the Integer position that the adapter's getView attached to this button, so a
        // recycled button always resolves to the row it currently shows.
        int intValue = ((Integer) view.getTag()).intValue();
        Map item = this.adapter.getItem(intValue);
        boolean equals = ((String) item.get(LabeledEntry.resolve(""))).equals("");
        // When the stored value matched the comparison the entry is set to the other alternative,
        // and otherwise back to the compared value, so repeated clicks alternate between the two.
        item.put(LabeledEntry.resolve(""), !equals ? "" : LabeledEntry.resolve(""));
        ((ImageButton) view).setSelected(((String) item.get(LabeledEntry.resolve(""))).equals(""));
    }
}
