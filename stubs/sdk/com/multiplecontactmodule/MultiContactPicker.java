// Stand-in for the contact picker library's builder: starts MultiContactPickerActivity for a
// result and reads the picked contacts back. The look options (scrollbar, colours, track,
// loading type) are accepted and not used by this plain picker.
package com.multiplecontactmodule;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;

public class MultiContactPicker {
    static final String EXTRA_RESULT = "extra_result_selection", EXTRA_CHOICE_MODE = "choice_mode",
            EXTRA_TITLE = "title", EXTRA_LIMIT = "limit_column";
    public static final int CHOICE_MODE_MULTIPLE = 0, CHOICE_MODE_SINGLE = 1;

    @SuppressWarnings("unchecked")
    public static ArrayList<ContactResult> obtainResult(Intent data) {
        Object r = data == null ? null : data.getSerializableExtra(EXTRA_RESULT);
        return r == null ? new ArrayList<>() : (ArrayList<ContactResult>) r;
    }

    public static class Builder {
        private final Activity activity;
        private int choiceMode = CHOICE_MODE_MULTIPLE;
        private String title;
        private LimitColumn limit = LimitColumn.NONE;
        private int[] animations;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder hideScrollbar(boolean hide) { return this; }
        public Builder showTrack(boolean show) { return this; }
        public Builder searchIconColor(int color) { return this; }
        public Builder handleColor(int color) { return this; }
        public Builder bubbleColor(int color) { return this; }
        public Builder bubbleTextColor(int color) { return this; }
        public Builder setLoadingType(int type) { return this; }
        public Builder setChoiceMode(int mode) { choiceMode = mode; return this; }
        public Builder setTitleText(String text) { title = text; return this; }
        public Builder limitToColumn(LimitColumn column) { limit = column; return this; }

        /**
         * Only enterIn and exitOut are kept, for opening the picker. enterOut and exitIn are
         * ignored, so closing uses the default transition, whereas the library plays them when the
         * picker closes.
         */
        public Builder setActivityAnimations(int enterIn, int exitOut, int enterOut, int exitIn) {
            animations = new int[] { enterIn, exitOut };
            return this;
        }

        public void showPickerForResult(int requestCode) {
            Intent intent = new Intent(activity, MultiContactPickerActivity.class)
                    .putExtra(EXTRA_CHOICE_MODE, choiceMode).putExtra(EXTRA_TITLE, title).putExtra(EXTRA_LIMIT, limit.name());
            activity.startActivityForResult(intent, requestCode);
            if (animations != null) activity.overridePendingTransition(animations[0], animations[1]);
        }
    }
}
