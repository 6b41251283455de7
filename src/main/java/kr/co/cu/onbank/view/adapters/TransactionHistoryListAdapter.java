/*
 * Binds a JSONArray of transaction records to RecyclerView rows. Each row shows a date, the time
 * with a channel type, a display name, a signed amount, the balance after the transaction and an
 * optional memo. onBindViewHolder parses the combined date and time fields into the adapter-level
 * getDate and then formats that value twice, once for the date label and once for the time label.
 * The data set can be replaced whole with refresh or grown at the end with addItem. Row taps pass
 * the bound position to OnHistoryClickListener.
 */
package kr.co.cu.onbank.view.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import kr.co.cu.commonmodule.utils.LogUtil;
import kr.co.cu.onbank.R;
import kr.co.cu.onbank.utils.StringUtil;
import kr.co.cu.onbank.view.AccountDTLActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransactionHistoryListAdapter extends RecyclerView.Adapter<TransactionHistoryListAdapter.ViewHolder> implements  View.OnClickListener {
    private final static String TAG = TransactionHistoryListAdapter.class.getSimpleName();

    /**
     * Receives the index of the tapped row in the current data set.
     */
    public interface OnHistoryClickListener {
        public void result(int position);
    }

    private JSONArray mDataSet;

    AccountDTLActivity accountDTLActivity;

    /**
     * Expects TR_DATE followed by TR_TIME to form a yyyyMMddHHmmss string; the two formats below
     * render the parsed value as MM.dd and HH:mm:ss.
     */
    private SimpleDateFormat getFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.KOREA);
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MM.dd", Locale.KOREA);
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.KOREA);
    /**
     * Shared across binds: each bind overwrites it with the parsed transaction time before
     * formatting.
     */
    private Date getDate = new Date();

    private OnHistoryClickListener mOnHistoryClickListener;

    TextView textView;

    public static View textMemoTitle;

    /**
     * Caches the views of one transaction row, so binding does no view lookups.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        private final ViewGroup mAccountHistoryLayout;
        private final ViewGroup mainView;


        private final TextView textDate; // 거래기록-날짜
        private final TextView textName; // 거래기록-이름
        private final TextView textTimeAndType; // 거래기록-시간
        private final TextView textMoney; // 거래기록-거래금액 n원
        private final TextView textAmt; // 거래기록-잔액 n원
        private final TextView textMemoCn; // 메모
        private final TextView textMemoTitle;


        ViewHolder(View layout) {
            super(layout);

            mAccountHistoryLayout = layout.findViewById(R.id.accountHistoryLayout);
            mainView = (ViewGroup) layout.findViewById(R.id.mainView);

            textDate = (TextView)layout.findViewById(R.id.textDate);
            textName = (TextView)layout.findViewById(R.id.textName);
            textTimeAndType = (TextView)layout.findViewById(R.id.textTimeAndType);
            textMoney = (TextView)layout.findViewById(R.id.textMoney);
            textAmt = (TextView)layout.findViewById(R.id.textAmt);
            textMemoCn = (TextView)layout.findViewById(R.id.textMemoCn);

            textMemoTitle = layout.findViewById(R.id.textMemoTitle);


        }

        private ViewGroup getAccountHistoryLayout() {
            return mAccountHistoryLayout;
        }

        private ViewGroup getMainView() { return mainView; }


        private TextView getTextDate() {
            return textDate;
        }

        private TextView getTextName() { return textName; }

        private TextView getTextTimeAndType() {
            return textTimeAndType;
        }

        private TextView getTextMoney() {
            return textMoney;
        }

        private TextView getTextAmt() {
            return textAmt;
        }

        private TextView getTextMemoCn() {
            return textMemoCn;
        }

        private TextView getTextMemoTitle() { return textMemoTitle; }

    }

    public TransactionHistoryListAdapter(JSONArray dataSet, OnHistoryClickListener onHistoryClickListener) {
        this.mDataSet = dataSet;
        this.mOnHistoryClickListener = onHistoryClickListener;
    }

    @Override
    public TransactionHistoryListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.transaction_history_item, parent, false);
        return new TransactionHistoryListAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        final ViewGroup mAccountHistoryLayout = holder.getAccountHistoryLayout();
        final ViewGroup mainView = holder.getMainView();

        final TextView textDate = holder.getTextDate();
        final TextView textName = holder.getTextName();
        final TextView textTimeAndType = holder.getTextTimeAndType();
        final TextView textMoney = holder.getTextMoney();
        final TextView textAmt = holder.getTextAmt();
        final TextView textMemoCn = holder.getTextMemoCn();

        holder.getTextMemoTitle();

        final Context context = mainView.getContext();
        final JSONObject data = mDataSet.optJSONObject(position);

        if (data != null) {
            LogUtil.d(TAG, "Transaction Info : " + data.toString());
            // A missing TR_TY counts as "1", the first case in the amount branch below.
            String tr_ty = data.optString("TR_TY", "1");
            String tr_date = data.optString("TR_DATE") + data.optString("TR_TIME");

            try {
                getDate = getFormat.parse(tr_date);
            } catch (ParseException e) {
                LogUtil.e(TAG, e.getMessage(), e);
            }

            // optLong yields 0 for a missing or non-numeric amount, so both strings always hold a
            // number.
            String oamt = String.valueOf(data.optLong("OAMT_TR_AMT", 0));
            String iamt = String.valueOf(data.optLong("IAMT_TR_AMT", 0));

            // The boxed position is parsed back in onClick and is the position at the time of this
            // bind.
            mainView.setTag(position);

            mainView.setOnClickListener(this);

            // Type "1" marks the amount as selected and shows IAMT_TR_AMT unchanged. Any other
            // type shows OAMT_TR_AMT with a minus sign, so TR_TY "2" with OAMT_TR_AMT 5000 gives
            // "-5000" before money formatting.
            if ("1".equals(tr_ty)) {
                textMoney.setSelected(true);
            } else {
                textMoney.setSelected(false);
                iamt = "-" + oamt;
            }

            // moneyForm receives the possibly signed string, and the R.string.won text is appended
            // after the formatted amount.
            String transaction_amt = StringUtil.moneyForm(iamt)+context.getString(R.string.won);
            String balance_amt = StringUtil.moneyForm(data.optLong("TR_AF_BAL", 0)) +context.getString(R.string.won);

            // The USE_PLAC fallback applies only when the MEMO key is absent. A present but empty
            // MEMO falls through to TR_KIND_NM below, and so does an empty result from both keys.
            String name = data.optString("MEMO", data.optString("USE_PLAC", ""));
            if (StringUtil.isEmpty(name)) {
                name = data.optString("TR_KIND_NM","");
            }

            textDate.setText(dateFormat.format(getDate));

            StringBuilder transaction_type = new StringBuilder();
            transaction_type.append(timeFormat.format(getDate));

            String Chl_tr_kind_nm = data.optString("CHL_TR_KIND_NM", "");
            // The channel type follows the time, separated by a space, only when it is non-empty;
            // otherwise the line holds just the time.
            if (StringUtil.isNotEmpty(Chl_tr_kind_nm)) {
                transaction_type.append(" ").append(Chl_tr_kind_nm);
            }



            String memo_cn = data.optString("MEMO_CNTN", "");
            String tr_seq = data.optString("TR_SEQ", "");

            textTimeAndType.setText(transaction_type.toString());
            textName.setText(name);
            textMoney.setText(transaction_amt);
            textAmt.setText(balance_amt);

            // Gives screen readers the row as one comma-separated phrase, ending with a fixed
            // label that marks it as a link.
            mainView.setContentDescription(transaction_type.toString()
                    +", "
                    +name
                    +", "
                    +transaction_amt
                    +", "
                    +balance_amt
                    + ", 링크");

            // Visibility is set in both branches because holders are recycled; a missing or empty
            // MEMO_CNTN hides the memo view.
            if (memo_cn.equals("")) {
                textMemoCn.setVisibility(View.GONE);
            } else {
                textMemoCn.setVisibility(View.VISIBLE);
                textMemoCn.setText(memo_cn);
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

    /**
     * Replaces the array and redraws every row, for changes other than appending.
     */
    public void refresh(JSONArray dataSet) {
        mDataSet = dataSet;
        notifyDataSetChanged();
    }

    /**
     * dataSet must be the full list with the old rows first, because only the tail beyond the
     * previous length is announced. The old length is read before the swap since the range starts
     * there. For example, 20 old rows and a new array of 30 notify 10 insertions starting at index
     * 20.
     */
    public void addItem(JSONArray dataSet) {
        int curSize = mDataSet.length();
        mDataSet = dataSet;

        notifyItemRangeInserted(curSize, mDataSet.length() - curSize);
    }

    @Override
    public int getItemCount() { return mDataSet.length(); }

    /**
     * Only notifies the view, so the element must already be present at this index in mDataSet.
     */
    public void addItemAt(int position) {
        notifyItemInserted(position);
    }

    @Override
    public void onClick(View v) {
        if(mOnHistoryClickListener != null) {
            // The tag is the Integer set during binding, converted back through its string form.
            mOnHistoryClickListener.result(Integer.parseInt(v.getTag().toString()));
        }
    }

}
