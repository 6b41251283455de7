/*
 * Shows withdrawal accounts from a JSONArray of account objects as list rows and reports the
 * tapped row's position to OnAccountClickListener. onBindViewHolder fills each row from the
 * object's keys: nickname, formatted account number, union name and available amount. It then
 * builds one spoken description from the same values. The adapter works on the caller's own array.
 * Move and dismiss callbacks change that array and then send the matching notify call, so
 * RecyclerView animates from data that already holds the change.
 */
package kr.co.cu.onbank.view.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;

import kr.co.cu.commonmodule.utils.LogUtil;
import kr.co.cu.commonmodule.utils.TextSizeChangeUtil;
import kr.co.cu.onbank.R;
import kr.co.cu.onbank.utils.StringUtil;
import kr.co.cu.onbank.view.interfaces.RecyclerItemTouchHelperAdpater;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 계좌 리스트 어댑터
 */
public class AccountListAdapter extends RecyclerView.Adapter<AccountListAdapter.ViewHolder> implements RecyclerItemTouchHelperAdpater, View.OnClickListener {
    private static final String TAG = AccountListAdapter.class.getSimpleName();

    // 계좌 선택 리스너
    private OnAccountClickListener mOnAccountClickListener;
    // 리스트 아이템 타입
    public static final int VIEW_TYPE_TRANSFER = 0;
    /**
     * Only VIEW_TYPE_BIG_TRANSFER changes anything: onCreateViewHolder then passes the inflated
     * row to TextSizeChangeUtil.changeSize. Any other value, including VIEW_TYPE_TRANSFER, keeps
     * the layout as inflated.
     */
    public static final int VIEW_TYPE_BIG_TRANSFER = 1;
    // 어댑터 데이터
    private JSONArray mDataSet;
    // 뷰홀더 타입(layout)
    private int mViewType;

    /**
     * Holds the five views of account_item, looked up once per inflated row so that binding only
     * reads fields.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        private final ViewGroup mainView;
        private final TextView nickName;
        private final TextView actno;
        private final TextView cuname;
        private final TextView last_bal_amt;

        ViewHolder(View itemView) {
            super(itemView);
            mainView = itemView.findViewById(R.id.mainView);
            nickName = itemView.findViewById(R.id.nickName);
            actno = itemView.findViewById(R.id.actno);
            cuname = itemView.findViewById(R.id.cuname);
            last_bal_amt = itemView.findViewById(R.id.last_bal_amt);
        }

        private ViewGroup getMainView() {
            return mainView;
        }

        private TextView getNickName() {
            return nickName;
        }

        private TextView getActno() {
            return actno;
        }

        private TextView getCuname() {
            return cuname;
        }

        private TextView getLast_bal_amt() {
            return last_bal_amt;
        }

    }

    /**
     * The array is kept by reference. onItemDismiss removes from it in place, and onItemMove writes
     * the new order back into it, so the caller's array follows this adapter.
     */
    public AccountListAdapter(JSONArray dataSet, int viewType, OnAccountClickListener listener) {
        // addItemAt relies on this shared reference: it inserts nothing and only notifies, so the
        // caller must already have put the new object into this array at that index.
        mDataSet = dataSet;
        mViewType = viewType;
        mOnAccountClickListener = listener;
    }

    @NonNull
    @Override
    public AccountListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.account_item, parent, false);
        // Every row in one list shares the same layout, and the size change is applied once at
        // inflation, so rebinding a recycled row does not apply it a second time.
        if (mViewType == VIEW_TYPE_BIG_TRANSFER) {
            TextSizeChangeUtil.changeSize((ViewGroup) view, true);
        }
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AccountListAdapter.ViewHolder holder, int position) {
        ViewGroup mainView = holder.getMainView();
        TextView nickName = holder.getNickName();
        TextView actno = holder.getActno();
        TextView cuname = holder.getCuname();
        TextView last_bal_amt = holder.getLast_bal_amt();

        // optJSONObject gives null for a missing index or a non-object element, and such a row is
        // not bound at all.
        JSONObject account = mDataSet.optJSONObject(position);

        if (account != null) {
            LogUtil.d(TAG, "Account Info : " + account.toString());

            // The view holder is stored as the tag so the one shared onClick can report which row
            // was tapped. Its current adapter position is read at click time.
            mainView.setTag(holder);
            mainView.setOnClickListener(this);

            // ACT_NIC is appended to the stock name through the transfer_cu_name format only when
            // it is non-empty. For example, STOCK_NM "Savings" with ACT_NIC "Mine" shows "Savings"
            // followed by that format filled with "Mine". A missing STOCK_NM becomes "", so concat
            // never receives null.
            String ACT_NIC = account.optString("ACT_NIC");
            String STOCK_NM = account.optString("STOCK_NM", "");

            if (StringUtil.isNotEmpty(ACT_NIC)) {
                STOCK_NM = STOCK_NM.concat(String.format(mainView.getContext().getString(R.string.transfer_cu_name), ACT_NIC));
            }

            nickName.setText(STOCK_NM);
            actno.setText(StringUtil.accountForm("48", account.optString("ACTNO")));
            cuname.setText(String.format(mainView.getContext().getString(R.string.transfer_cu_name), account.optString("CU_NAME")));
            // A missing PAY_POSS_AMT is formatted as "0" rather than left blank.
            last_bal_amt.setText(StringUtil.moneyForm(account.optString("PAY_POSS_AMT", "0")));

            // The description repeats the same formatted values in display order, then adds the
            // won unit and the word for button, so the whole row is announced as one control.
            mainView.setContentDescription(STOCK_NM + " "
                    + StringUtil.accountForm("48", account.optString("ACTNO"))
                    + " " + String.format(mainView.getContext().getString(R.string.transfer_cu_name), account.optString("CU_NAME"))
                    + " 출금가능금액 " + StringUtil.moneyForm(account.optString("PAY_POSS_AMT", "0")) + "원"
                    + " 버튼");
        }
    }

    private Object getItem(int position) {
        try {
            return mDataSet.get(position);
        } catch (JSONException e) {
            LogUtil.e(TAG, e.getMessage());
            return null;
        }
    }

    private JSONObject getItem(Object object) {
        try {
            return mDataSet.getJSONObject(Integer.parseInt(object.toString()));
        } catch (JSONException e) {
            LogUtil.e(TAG, e.getMessage());
            return null;
        }
    }

    @Override
    public int getItemCount() {
        return mDataSet.length();
    }

    @Override
    public int getItemViewType(int position) {
        return mViewType;
    }

    public void addItemAt(int position) {
        notifyItemInserted(position);
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // JSONArray has no move operation, so the elements are copied to a list and the moved item
        // is swapped one slot at a time. [A,B,C,D] from 1 to 3 swaps (1,2) then (2,3), giving
        // [A,C,D,B]. From 3 to 1 it swaps (3,2) then (2,1), giving [A,D,B,C].
        ArrayList<Object> list = jsonArrayToList(mDataSet);
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(list, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(list, i, i - 1);
            }
        }

        // Writing back slot by slot with put keeps the same JSONArray object, so the caller's
        // reference sees the new order. The length is unchanged, so every index written already
        // exists.
        for (int i = 0; i < list.size(); i++) {
            try {
                mDataSet.put(i, list.get(i));
            } catch (JSONException e) {
                LogUtil.e(TAG, e.getMessage());
            }
        }

        // The notify call comes after the data change so that rebound rows read the reordered
        // array.
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onItemDismiss(int position) {
        // JSONArray.remove shifts later elements down by one, which is the same shift
        // notifyItemRemoved reports to RecyclerView.
        mDataSet.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Only references are copied, so the list holds the same objects as the array and writing them
     * back keeps their identity.
     */
    private ArrayList<Object> jsonArrayToList(JSONArray jsonArray) {
        ArrayList<Object> list = new ArrayList<Object>();
        for (int i = 0; i < jsonArray.length(); i++) {
            list.add(jsonArray.opt(i));
        }
        return list;
    }

    @Override
    public void onClick(View v) {
        // Without a listener, taps are ignored.
        if (mOnAccountClickListener != null) {
            // The tag is the ViewHolder set in onBindViewHolder. Its current adapter position is
            // reported.
            int position = ((ViewHolder) v.getTag()).getAdapterPosition();
            // getAdapterPosition gives NO_POSITION when the row has been removed or the whole data
            // set changed since the last layout, so such taps are dropped.
            if (position != RecyclerView.NO_POSITION) {
                mOnAccountClickListener.result(position);
            }
        }
    }

    /**
     * 계좌 선택 리스너
     */
    public interface OnAccountClickListener {
        /**
         * Receives the adapter position at click time, so it already reflects earlier moves and
         * dismissals.
         */
        void result(int position);
    }
}
