/*
 * Lists JSON objects of transfer limits in a RecyclerView, with each row showing five amount
 * fields as stored, each followed by "원". Text is enlarged for every row when the adapter is built
 * with VIEW_TYPE_BIG_TRANSFER. Drag moves rebuild the data set as a new JSONArray, while swipe
 * removals shrink the current array in place, and both notify the view afterwards. Row taps report
 * the row index recorded at bind time.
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

public class TransferLimitAdapter extends RecyclerView.Adapter<TransferLimitAdapter.ViewHolder> implements RecyclerItemTouchHelperAdpater, View.OnClickListener {
    private final static String TAG = TransferLimitAdapter.class.getSimpleName();

    public static final int VIEW_TYPE_TRANSFER = 0;
    public static final int VIEW_TYPE_BIG_TRANSFER = 1;

    /**
     * Receives the row index stored in the tapped row's tag.
     */
    public interface OnClickListener {
        public void result(int position);
    }

    private JSONArray mDataSet;
    private int mViewType;
    private OnClickListener mOnClickListener;

    /**
     * Caches the row container and its five amount views.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        private final ViewGroup mainView;

        private final TextView limitMoney1;
        private final TextView limitMoney2;
        private final TextView limitMoney3;
        private final TextView limitMoney4;
        private final TextView limitMoney5;


        ViewHolder(View layout) {
            super(layout);

            mainView = (ViewGroup) layout.findViewById(R.id.limitMainView);

            limitMoney1 = (TextView) layout.findViewById(R.id.limitMoney1);
            limitMoney2 = (TextView) layout.findViewById(R.id.limitMoney2);
            limitMoney3 = (TextView) layout.findViewById(R.id.limitMoney3);
            limitMoney4 = (TextView) layout.findViewById(R.id.limitMoney4);
            limitMoney5 = (TextView) layout.findViewById(R.id.limitMoney5);
        }

        private ViewGroup getMainView() { return mainView; }

        private TextView getLimitMoney1() {
            return limitMoney1;
        }

        private TextView getLimitMoney2() {
            return limitMoney2;
        }

        private TextView getLimitMoney3() {
            return limitMoney3;
        }

        private TextView getLimitMoney4() {
            return limitMoney4;
        }

        private TextView getLimitMoney5() {
            return limitMoney5;
        }
    }
    public TransferLimitAdapter(JSONArray dataSet, int viewType, OnClickListener onClickListener) {
        this.mDataSet = dataSet;
        this.mViewType = viewType;
        this.mOnClickListener = onClickListener;
    }
    @Override
    public TransferLimitAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.limit_item, parent, false);

        // viewtype 따라서 text 크기 키 지공함
        if (mViewType == VIEW_TYPE_BIG_TRANSFER) {
            TextSizeChangeUtil.changeSize((ViewGroup)v, true);
        }

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        final ViewGroup mainView = holder.getMainView();

        final TextView limitMoney1 = holder.getLimitMoney1();
        final TextView limitMoney2 = holder.getLimitMoney2();
        final TextView limitMoney3 = holder.getLimitMoney3();
        final TextView limitMoney4 = holder.getLimitMoney4();
        final TextView limitMoney5 = holder.getLimitMoney5();

        // A missing or non-object entry yields null, which leaves the recycled row as it was.
        final JSONObject data = mDataSet.optJSONObject(position);

        if (data != null) {
            // This boxed position is the value onClick later reports.
            mainView.setTag(position);

            mainView.setOnClickListener(this);
            // Values are shown without money formatting; a missing key gives an empty string, so
            // that field reads just "원".
            limitMoney1.setText(data.optString("oneDayBal") + "원");
            limitMoney2.setText(data.optString("oneTimeLimit") + "원");
            limitMoney3.setText(data.optString("smallDayLimit") + "원");
            limitMoney4.setText(data.optString("smallOneLimit") + "원");
            limitMoney5.setText(data.optString("simpleLimit") + "원");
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
        return mDataSet.length();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row gets the same type, the mode chosen at construction, so only one kind of row
        // is created.
        return mViewType;
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        ArrayList<Object> list = jsonArrayToList(mDataSet);
        // Adjacent swaps walk the item one step at a time. For example, moving [A,B,C] from 0 to 2
        // swaps (0,1) then (1,2), giving [B,C,A].
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(list, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(list, i, i - 1);
            }
        }
        // Assigning a new array detaches the adapter from the array given to the constructor. That
        // array keeps the old order, and later removals no longer reach it.
        mDataSet = listToJsonArray(list);
        notifyItemMoved(fromPosition, toPosition);
    }

    private ArrayList<Object> jsonArrayToList(JSONArray jsonArray) {
        ArrayList<Object> list = new ArrayList<>();

        for (int i = 0; i < jsonArray.length(); i++) {
            // opt keeps non-object entries too, so list indexes equal array indexes.
            list.add(jsonArray.opt(i));
        }

        return list;
    }

    private JSONArray listToJsonArray(ArrayList<Object> dataSet) {
        JSONArray jsonArray = new JSONArray();

        for (int i = 0; i < dataSet.size(); i++) {
            // put without an index appends, so the new array follows the list order.
            jsonArray.put(dataSet.get(i));
        }

        return jsonArray;
    }

    @Override
    public void onItemDismiss(int position) {
        // Removes from whichever array the adapter holds now: the constructor's, or the one built
        // by a move.
        mDataSet.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public void onClick(View view) {
        if (mOnClickListener != null) {
            // String.valueOf then parseInt recovers the Integer tag. A tapped row always has a tag
            // because the click listener is set only together with it.
            mOnClickListener.result(Integer.parseInt(String.valueOf(view.getTag())));
        }
    }
}
