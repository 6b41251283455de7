/*
 * Shows one tab's banks from a JSONArray of bank objects. Each logo loads with Picasso from the
 * BANK_IMG URL pattern filled with COMON_DTL_CODE, and each name comes from COMON_DTL_CODE_NM. A
 * tap reports the tab index given at construction, together with the row position stored as the
 * view's tag at bind time, to OnClickListener. A move replaces the held array with a newly built
 * one, while a dismissal removes from the held array in place; both notify RecyclerView
 * afterwards.
 */
package kr.co.cu.onbank.view.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;

import kr.co.cu.commonmodule.define.NetworkUrlDefine;
import kr.co.cu.commonmodule.utils.LogUtil;
import kr.co.cu.commonmodule.utils.TextSizeChangeUtil;
import kr.co.cu.onbank.R;
import kr.co.cu.onbank.view.interfaces.RecyclerItemTouchHelperAdpater;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 은행 리스트 어댑터
 */
public class BankListAdapter extends RecyclerView.Adapter<BankListAdapter.ViewHolder> implements RecyclerItemTouchHelperAdpater, View.OnClickListener {
    private static final String TAG = BankListAdapter.class.getSimpleName();

    // 은행 선택 리스너
    private OnClickListener mOnClickListener;
    // 탭 위치
    private int mTabPosition;
    // 어댑터 데이터
    private JSONArray mDataSet;
    // 뷰홀더 타입(layout)
    private int mViewType;

    /**
     * Caches the row container, logo and name views of bank_item once per inflated row.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        private final ViewGroup mainView;
        private final ImageView bankImg;
        private final TextView bankName;

        ViewHolder(View itemView) {
            super(itemView);
            mainView = itemView.findViewById(R.id.mainView);
            bankImg = itemView.findViewById(R.id.bankImg);
            bankName = itemView.findViewById(R.id.bankName);
        }

        private ViewGroup getMainView() {
            return mainView;
        }

        private ImageView getBankImg() {
            return bankImg;
        }

        private TextView getBankName() {
            return bankName;
        }
    }

    /**
     * tab is stored only to be passed back in every click result, so one listener can serve every
     * tab's list. BankTabPagerAdapter passes the page index here.
     */
    public BankListAdapter(JSONArray dataSet, int tab, int viewType, OnClickListener listener) {
        mDataSet = dataSet;
        mViewType = viewType;
        mTabPosition = tab;
        mOnClickListener = listener;
    }

    @NonNull
    @Override
    public BankListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.bank_item, parent, false);
        // Only a constructor viewType of 1 applies TextSizeChangeUtil.changeSize to the inflated
        // row. The viewType parameter of this method is not consulted, so every row of one list
        // shares the same layout.
        if (mViewType == 1) {
            TextSizeChangeUtil.changeSize((ViewGroup) view, true);
        }
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BankListAdapter.ViewHolder holder, int position) {
        ViewGroup mainView = holder.getMainView();
        ImageView bankImg = holder.getBankImg();
        TextView bankName = holder.getBankName();

        JSONObject bank = mDataSet.optJSONObject(position);

        if (bank != null) {
            LogUtil.d(TAG, "Bank Info : " + bank.toString());

            // onClick parses this boxed position back into an int. It is the position at this bind
            // and changes only when the row is bound again.
            mainView.setTag(position);
            mainView.setOnClickListener(this);

            String imgUrl = String.format(NetworkUrlDefine.BANK_IMG.getUrl(), bank.optString("COMON_DTL_CODE"));
            // fit() scales the logo to the ImageView's measured size. into() on a recycled
            // ImageView replaces any request still pending for it.
            Picasso.get().load(imgUrl).fit().into(bankImg);

            bankName.setText(bank.optString("COMON_DTL_CODE_NM", ""));

            // A missing name yields an empty name, leaving only the button word in the
            // description.
            mainView.setContentDescription(bank.optString("COMON_DTL_CODE_NM", "") + " " + "버튼");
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

    /**
     * Only notifies. The element must already sit at that index in the array currently held, which
     * after a move is no longer the caller's array.
     */
    public void addItemAt(int position) {
        notifyItemInserted(position);
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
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

        // Unlike removal, this swaps in a new JSONArray built from the reordered list, so after
        // the first move the caller's original array no longer follows this adapter. [A,B,C] from
        // 0 to 2 swaps (0,1) then (1,2), giving [B,C,A].
        mDataSet = listToJsonArray(list);

        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onItemDismiss(int position) {
        // Removes from whichever array is held now: the caller's array until the first move, and
        // the adapter's own copy after it.
        mDataSet.remove(position);
        notifyItemRemoved(position);
    }

    private ArrayList<Object> jsonArrayToList(JSONArray jsonArray) {
        ArrayList<Object> list = new ArrayList<Object>();
        for (int i = 0; i < jsonArray.length(); i++) {
            list.add(jsonArray.opt(i));
        }
        return list;
    }

    private JSONArray listToJsonArray(ArrayList<Object> list) {
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < list.size(); i++) {
            jsonArray.put(list.get(i));
        }
        return jsonArray;
    }

    @Override
    public void onClick(View v) {
        if (mOnClickListener != null) {
            // The Integer tag is turned back into an int through its string form. The tab index
            // tells the listener which tab's list the position belongs to.
            mOnClickListener.result(mTabPosition, Integer.parseInt(String.valueOf(v.getTag())));
        }
    }

    /**
     * 은행 선택 리스너
     */
    public interface OnClickListener {
        void result(int tab, int position);
    }
}
