/*
 * Shows a JSONArray of JSON objects as a RecyclerView list, with one row per object showing its
 * CNTN text and a marker that appears when OWN_YN is "Y". The adapter keeps working on the array
 * it was given. Drag moves and swipe removals from the RecyclerItemTouchHelperAdpater callbacks
 * rewrite or shrink that same array and then notify the view. Every row tap goes through the
 * single onClick, which reports the tab index given at construction together with the tapped row's
 * current position.
 */
package kr.co.cu.onbank.view.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;

import kr.co.cu.commonmodule.utils.LogUtil;
import kr.co.cu.commonmodule.utils.TextSizeChangeUtil;
import kr.co.cu.onbank.R;
import kr.co.cu.onbank.view.interfaces.RecyclerItemTouchHelperAdpater;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemkListAdapter extends RecyclerView.Adapter<RemkListAdapter.ViewHolder> implements RecyclerItemTouchHelperAdpater, View.OnClickListener {
    private final static String TAG = RemkListAdapter.class.getSimpleName();

    /**
     * Callback for row taps: tabPosition is the value passed to the constructor, and position is
     * the row's adapter position at tap time.
     */
    public interface OnClickListener {
        public void result(int tabPosition, int position);
    }

    private JSONArray mDataSet;
    /**
     * Index of the page this list belongs to, handed back unchanged in every click result.
     */
    private int mTabPosition;
    /**
     * Only the value 1 has an effect: it enlarges the text of each inflated row.
     */
    private int mViewType;
    private OnClickListener mOnClickListener;

    /**
     * Caches the row container and its two text views, so binding does no view lookups.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        private final ViewGroup mainView;

        private final TextView remkRep;
        private final TextView remkName;

        ViewHolder(View layout) {
            super(layout);

            mainView = (ViewGroup) layout.findViewById(R.id.remkMainView);

            remkRep = (TextView) layout.findViewById(R.id.remkRep);
            remkName = (TextView) layout.findViewById(R.id.remkName);
        }

        private ViewGroup getMainView() { return mainView; }

        private TextView getRemkName() {
            return remkName;
        }
        private TextView getRemkRep() {
            return remkRep;
        }

    }

    public RemkListAdapter(JSONArray dataSet, int tabPosition, int viewType, OnClickListener onClickListener) {
        this.mDataSet = dataSet;
        this.mViewType = viewType;
        this.mTabPosition = tabPosition;
        this.mOnClickListener = onClickListener;
    }

    @Override
    public RemkListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.remk_item, parent, false);

        // Checks the adapter-wide mViewType, not the viewType argument, so all rows of one adapter
        // share the same text size.
        if (mViewType == 1) {
            TextSizeChangeUtil.changeSize((ViewGroup)v, true);
        }

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final ViewGroup mainView = holder.getMainView();

        final TextView remkName = holder.getRemkName();
        final TextView remkRep = holder.getRemkRep();

        // optJSONObject yields null for a missing index or a non-object entry, and such a row
        // keeps whatever its recycled holder last showed.
        final JSONObject data = mDataSet.optJSONObject(position);

        if (data != null) {
            String own_yn = data.optString("OWN_YN","");

            // The holder is stored as the tag for onClick, which reads its current adapter position
            // to report which row was tapped.
            mainView.setTag(holder);

            mainView.setOnClickListener(this);
            remkName.setText(data.optString("CNTN", ""));
            // Both branches set visibility because holders are reused; without the else, a
            // recycled row could keep the marker of an earlier row.
            if ("Y".equals(own_yn)) {
                remkRep.setVisibility(View.VISIBLE);
            } else {
                remkRep.setVisibility(View.GONE);
            }
        }
    }

    private Object getItem(int position) {
        try {
            return mDataSet.get(position);
        } catch (JSONException e) {
            LogUtil.e(TAG, e.getMessage());
        }
        return null;
    }

    private JSONObject getItem(Object item) {
        try {
            return mDataSet.getJSONObject(Integer.parseInt(item.toString()));
        } catch (JSONException e) {
            LogUtil.e(TAG, e.getMessage());
        }
        return null;
    }

    @Override
    public int getItemCount() {
        // A null array is treated as an empty list.
        if (mDataSet == null) return 0;
        return mDataSet.length();
    }

    /**
     * Only notifies the view, so the caller must already have inserted the element into the shared
     * array at this index.
     */
    public void addItemAt(int position) {
        notifyItemInserted(position);
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        ArrayList<Object> list = jsonArrayToList(mDataSet);
        // Adjacent swaps carry the dragged item one step at a time to its target and shift the
        // items in between by one. For example, moving [A,B,C,D] from 1 to 3 swaps (1,2) then
        // (2,3), giving [A,C,D,B].
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(list, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(list, i, i - 1);
            }
        }
        // The new order is written back into the same JSONArray, so the array passed to the
        // constructor follows the order shown.
        for (int i = 0; i < list.size(); i++) {
            try {
                mDataSet.put(i, list.get(i));
            } catch (JSONException e) {
                LogUtil.e(TAG, e.getMessage());
            }
        }
        notifyItemMoved(fromPosition, toPosition);
    }

    private ArrayList<Object> jsonArrayToList(JSONArray jsonArray) {
        ArrayList<Object> list = new ArrayList<>();

        for (int i = 0; i < jsonArray.length(); i++) {
            // opt keeps every entry, including non-objects, so list indexes match array indexes.
            list.add(jsonArray.opt(i));
        }

        return list;
    }

    @Override
    public void onItemDismiss(int position) {
        // The entry is removed from the shared array before notifying, so getItemCount already
        // returns the new length when the view asks.
        mDataSet.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public void onClick(View view) {
        if (mOnClickListener != null) {
            // The tag set in onBindViewHolder is the holder, whose adapter position follows moves
            // and removals.
            int position = ((ViewHolder) view.getTag()).getAdapterPosition();
            // The holder reports NO_POSITION when it is no longer bound, for example during a
            // removal, and such taps are ignored.
            if (position != RecyclerView.NO_POSITION) {
                mOnClickListener.result(mTabPosition, position);
            }
        }
    }
}
