/*
 * List adapter that turns each map in the result log into one row: app icon, numbered title, a
 * status image and text, a package line and an optional detail line. getView reads the row's map
 * and looks up every view and string by name through the owning activity's getResourceId. It then
 * wires the row's check control, an ImageButton or a CheckBox, with the position as its tag, so
 * the click listeners can find the same map through getItem.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.WellaVik.mVaccine.b2b2c.util.CommonUtil;
import com.WellaVik.mVaccine.b2b2c.util.EmptyStringProvider;
import com.WellaVik.mVaccine.b2b2c.util.Global;
import com.WellaVik.mVaccine.b2b2c.util.LabeledEntry;

import java.util.List;
import java.util.Map;

/**
 * The base ArrayAdapter is given no list, so the data lives only in the items field and the
 * overrides below must serve it.
 */
final class ResultLogAdapter extends ArrayAdapter {
    final ResultLogActivity activity;
    Context context;
    LayoutInflater inflater;
    /**
     * Row maps, passed in by the caller and not copied here, so changes made by the listeners land
     * in the caller's list.
     */
    List items;
    int layoutResId;

    /**
     * Returns the map at the position directly, so an out-of-range position throws from the list.
     */
    @Override
    public Map getItem(int i) {
        return (Map) items.get(i);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * The position itself serves as the id, so ids are not stable if the list is reordered.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        String packageText;
        String detailText;
        // Reuses a recycled row when the list supplies one, and inflates a fresh row without
        // attaching it to the parent only when it does not.
        View inflate = view == null ? inflater.inflate(layoutResId, viewGroup, false) : view;
        Map item = getItem(i);
        try {
            ImageView iconView = (ImageView) inflate.findViewById(activity.getResourceId(LabeledEntry.resolve(""), EmptyStringProvider.resolve("")));
            String packageName = (String) item.get(LabeledEntry.resolve(""));
            String detail = (String) item.get(EmptyStringProvider.resolve(""));
            // Normalizes the stored value before it is shown
            if (detail.equals(LabeledEntry.resolve(""))) {
                detail = EmptyStringProvider.resolve("");
            } else if (detail.equals(LabeledEntry.resolve(""))) {
                detail = EmptyStringProvider.resolve("");
            }
            try {
                // Loads the icon of the installed package named in the row, going through the
                // application context's package manager.
                iconView.setImageDrawable(activity.getApplicationContext().getPackageManager().getPackageInfo(packageName, 0).applicationInfo.loadIcon(activity.getApplicationContext().getPackageManager()));
            } catch (PackageManager.NameNotFoundException e) {
                // an app logged and since uninstalled: the generic icon, and the row's texts below
                iconView.setImageDrawable(activity.getApplicationContext().getPackageManager().getDefaultActivityIcon());
            }
            TextView textView = (TextView) inflate.findViewById(activity.getResourceId(LabeledEntry.resolve(""), EmptyStringProvider.resolve("")));
            // Rows are numbered from one, so position 0 shows as "1" followed by a separator and
            // the row's stored text.
            textView.setText(i + 1 + LabeledEntry.resolve("") + (String) item.get(EmptyStringProvider.resolve("")));
            String str = (String) item.get(LabeledEntry.resolve(""));
            if (Global.debug) {
                Log.d(ResultLogActivity.LOG_TAG, new StringBuilder().insert(0, EmptyStringProvider.resolve("")).append(str).toString());
            }
            ImageView imageView = (ImageView) inflate.findViewById(activity.getResourceId(LabeledEntry.resolve(""), EmptyStringProvider.resolve("")));
            // The row's stored result chooses the status image and status text, with one layout
            // for a match and another for anything else.
            if ("".equals(str)) {
                imageView.setBackgroundResource(activity.getResourceId(LabeledEntry.resolve(""), EmptyStringProvider.resolve("")));
                TextView textView2 = (TextView) inflate.findViewById(activity.getResourceId(LabeledEntry.resolve(""), EmptyStringProvider.resolve("")));
                String str2 = (String) item.get(LabeledEntry.resolve(""));
                // The name text is set only for a non-empty stored name, which is first run
                // through convertVirusName and then prefixed with a string resource.
                if (!str2.equals("")) {
                    if (Global.debug) {
                        Log.d(ResultLogActivity.LOG_TAG, new StringBuilder().insert(0, EmptyStringProvider.resolve("")).append(str2).toString());
                    }
                    String virusName = CommonUtil.convertVirusName(str2);
                    textView2.setText(new StringBuilder().insert(0, activity.getString(activity.getResourceId(LabeledEntry.resolve(""), EmptyStringProvider.resolve("")))).append(virusName).toString());
                }
            } else {
                imageView.setBackgroundResource(activity.getResourceId(LabeledEntry.resolve(""), EmptyStringProvider.resolve("")));
                ((TextView) inflate.findViewById(activity.getResourceId(LabeledEntry.resolve(""), EmptyStringProvider.resolve("")))).setText(activity.getString(activity.getResourceId(LabeledEntry.resolve(""), EmptyStringProvider.resolve(""))));
            }
            TextView textView3 = (TextView) inflate.findViewById(activity.getResourceId(LabeledEntry.resolve(""), EmptyStringProvider.resolve("")));
            String replace = packageName.replace(LabeledEntry.resolve(""), EmptyStringProvider.resolve(""));
            int resourceId = activity.getResourceId(LabeledEntry.resolve(""), EmptyStringProvider.resolve(""));
            // A zero id from the lookup means no string resource was found, so a resolved literal
            // prefix is used instead.
            if (resourceId != 0) {
                packageText = new StringBuilder().insert(0, activity.getString(resourceId)).append(replace).toString();
            } else {
                packageText = new StringBuilder().insert(0, LabeledEntry.resolve("")).append(replace).toString();
            }
            textView3.setText(packageText);
            TextView textView4 = (TextView) inflate.findViewById(activity.getResourceId(EmptyStringProvider.resolve(""), LabeledEntry.resolve("")));
            // The detail view is optional in the row layout, and when it is absent the detail line
            // is skipped.
            if (textView4 != null) {
                String replace2 = detail.replace(EmptyStringProvider.resolve(""), LabeledEntry.resolve(""));
                int resourceId2 = activity.getResourceId(EmptyStringProvider.resolve(""), LabeledEntry.resolve(""));
                if (resourceId2 != 0) {
                    detailText = new StringBuilder().insert(0, activity.getString(resourceId2)).append(replace2).toString();
                } else {
                    detailText = new StringBuilder().insert(0, EmptyStringProvider.resolve("")).append(replace2).toString();
                }
                textView4.setText(detailText);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        View findViewById = inflate.findViewById(activity.getResourceId(LabeledEntry.resolve(""), EmptyStringProvider.resolve("")));
        // An ImageButton layout gets a click toggle whose state is kept in the row map, and the
        // method returns early so the CheckBox wiring is skipped.
        if (findViewById instanceof ImageButton) {
            ImageButton imageButton = (ImageButton) findViewById;
            // The position tag is how ItemCheckClickListener finds this row's map again.
            imageButton.setTag(new Integer(i));
            imageButton.setOnClickListener(new ItemCheckClickListener(this));
            // When the entry is missing, a default value is stored first so the string comparison
            // on the next line does not hit null.
            if (item.get(LabeledEntry.resolve("")) == null) {
                item.put(EmptyStringProvider.resolve(""), LabeledEntry.resolve(""));
            }
            imageButton.setSelected(((String) item.get(EmptyStringProvider.resolve(""))).equals(""));
            return inflate;
        }
        // A CheckBox layout gets a checked-change listener and the same position tag, and a layout
        // with neither control gets no wiring.
        if (findViewById instanceof CheckBox) {
            CheckBox checkBox = (CheckBox) findViewById;
            checkBox.setTag(new Integer(i));
            checkBox.setOnCheckedChangeListener(new ItemCheckedListener(this));
        }
        return inflate;
    }

    /**
     * resource serves both as the base adapter's layout and as the row layout inflated in getView,
     * while the inflater comes from the context's system service.
     */
    public ResultLogAdapter(ResultLogActivity resultLogActivity, Context context, int resource, List list) {
        super(context, resource);
        this.activity = resultLogActivity;
        this.context = context;
        inflater = (LayoutInflater) this.context.getSystemService(EmptyStringProvider.resolve(""));
        items = list;
        layoutResId = resource;
    }
}
