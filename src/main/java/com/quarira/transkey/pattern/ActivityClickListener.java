/*
 * Click handler that ends the owning pattern activity by calling its finishAborted method whenever
 * the attached view is clicked.
 */
package com.quarira.transkey.pattern;

import android.view.View;

class ActivityClickListener implements View.OnClickListener {

    final TransKeyPatternActivity activity;

    ActivityClickListener(TransKeyPatternActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finishAborted();
    }

}
