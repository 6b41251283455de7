/*
 * Builds the rows of one account-picker tab from a JSONArray. Each row shows a name, a formatted
 * account or phone number and a bank name, and its taps go out as callbacks carrying that row's
 * JSONObject. mTabPosition changes both layout and binding: tab 2 uses the my-account layout with
 * the fixed bank code "48", tab 3 hides the bookmark and delete buttons and fills BANK_NAME
 * through the hosting TransferActivity, and tab 0 appends the memo to the name. mViewType 1
 * enlarges text when a row is created. Rows with RECV_MOBIL_NO are shown as phone transfers, and
 * all others as bank accounts.
 */
package kr.co.cu.onbank.view.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import kr.co.cu.commonmodule.utils.LogUtil;
import kr.co.cu.commonmodule.utils.TextSizeChangeUtil;
import kr.co.cu.onbank.R;
import kr.co.cu.onbank.utils.StringUtil;
import kr.co.cu.onbank.view.transfer.TransferActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransferTabInsideListAdapter extends RecyclerView.Adapter<TransferTabInsideListAdapter.ViewHolder> {
    private static final String TAG = TransferTabInsideListAdapter.class.getSimpleName();

    /**
     * Row JSONObjects. Binding may write BANK_NAME back into them on tab 3.
     */
    private JSONArray mDataSet;
    private OnAccountSelectListener mOnSelectListener;
    private OnRecentDeleteListener mOnRecentDeleteListener;
    private OnBookmarkChangeListener mOnBookmarkChangeListener;
    private int mTabPosition;
    /**
     * Set by the constructor and used instead of the viewType argument of onCreateViewHolder.
     */
    private int mViewType;

    TransferTabInsideListAdapter(JSONArray dataSet, int tabPosition, int viewType, OnAccountSelectListener onSelectListener, OnBookmarkChangeListener onBookmarkChangeListener, OnRecentDeleteListener onRecentDeleteListener) {
        this.mDataSet = dataSet;
        this.mTabPosition = tabPosition;
        this.mViewType = viewType;
        mOnSelectListener = onSelectListener;
        mOnBookmarkChangeListener = onBookmarkChangeListener;
        mOnRecentDeleteListener = onRecentDeleteListener;

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Tab 2 inflates pager_my_account_list_item, and every other tab inflates
        // pager_account_list_item.
        int layoutId = mTabPosition == 2 ? R.layout.pager_my_account_list_item : R.layout.pager_account_list_item;
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(layoutId, viewGroup, false);

        // Text resizing is applied once at inflation, so a recycled row keeps its size across
        // binds.
        if (mViewType == 1)
            TextSizeChangeUtil.changeSize((ViewGroup) v, true);
        return new ViewHolder(v);
    }

    @Override public void onBindViewHolder(ViewHolder holder, int position) {
        ViewGroup mainView = holder.getMainView();
        TextView accountName = holder.getAccountName();
        TextView accountNo = holder.getAccountNo();
        TextView bankName = holder.getBankName();
        ImageButton btnBookmark = holder.getBtnBookmark();
        ImageButton btnDeleteRecent = holder.getBtnDeleteRecent();

        if (mTabPosition == 3) {
            btnBookmark.setVisibility(View.GONE);
            btnDeleteRecent.setVisibility(View.GONE);
        }

        // A position holding something other than a JSONObject gives null, and the row is then
        // left as last bound.
        final JSONObject item = mDataSet.optJSONObject(position);
        if (item != null) {
            LogUtil.d(TAG, item.toString());

            if (btnBookmark != null) {
                // The selected state mirrors BOOKMARK, defaulting to false. A tap reports the
                // negated state as the requested new value and does not toggle the button itself.
                btnBookmark.setSelected(item.optBoolean("BOOKMARK", false));
                btnBookmark.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnBookmarkChangeListener != null)
                            mOnBookmarkChangeListener.onChange(!v.isSelected(), item);
                    }
                });
            }
            if (btnDeleteRecent != null) {
                btnDeleteRecent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnRecentDeleteListener != null)
                            mOnRecentDeleteListener.onClick(item);
                    }
                });
            }

            String sendDigest = "";
            String sendAccount = "";
            String bankNameString = "";

            // The presence of the RECV_MOBIL_NO key, even with an empty value, selects the
            // phone-number layout of the row.
            if (item.has("RECV_MOBIL_NO")) {
                // 송금
                accountName.setText(item.optString("RECV_MAN_NM", item.optString("RECV_MAN_NAME")));
                accountNo.setText(StringUtil.phoneNumberForm(item.optString("RECV_MOBIL_NO", "")));

                sendDigest = item.optString("RECV_MAN_NM", item.optString("RECV_MAN_NAME"));
                sendAccount = StringUtil.phoneNumberForm(item.optString("RECV_MOBIL_NO", ""));

                if(bankName != null) bankName.setVisibility(View.GONE);
            } else {
                if(bankName != null) bankName.setVisibility(View.VISIBLE);
                // A stock name gets the nickname in parentheses. For example, STOCK_NM "S" with
                // ACT_NIC "N" gives "S(N)".
                String stockNm = item.optString("STOCK_NM", "");
                if (StringUtil.isNotEmpty(stockNm)) {
                    String actNic = item.optString("ACT_NIC");
                    if (StringUtil.isNotEmpty(actNic))
                        stockNm += "(" + actNic + ")";
                }
                // 자금이체
                String bankCode = item.optString("BANK_CODE", item.optString("IAMT_BANK_CODE", ""));
                if (mTabPosition == 2) {
                    bankCode = "48";
                } else {
                    // Drops one leading zero only from codes longer than two characters. For
                    // example, "011" becomes "11", while "03" stays as it is.
                    if (bankCode.startsWith("0") && bankCode.length() > 2)
                        bankCode = bankCode.substring(1);

                    if (mTabPosition == 3) {
                        try {
                            // Needs the view's context to be TransferActivity. The looked-up name
                            // is stored in the item before the BANK_NAME read below, so it is what
                            // gets shown.
                            item.put("BANK_NAME", ((TransferActivity) bankName.getContext()).findBankName(bankCode));
                        } catch (JSONException e) {
                            LogUtil.e(TAG, e.getMessage(), e);
                        }
                    }
                }

                // The name falls back from ACT_DESC to IAMT_ACT_NAME to the stock name built
                // above.
                accountName.setText(item.optString("ACT_DESC", item.optString("IAMT_ACT_NAME", stockNm)));

                sendDigest = item.optString("ACT_DESC", item.optString("IAMT_ACT_NAME", stockNm));

                // 입금계좌 메모 표시
                if (mTabPosition == 0) {
                    String act_desc = item.optString("ACT_DESC", "");
                    String memo_cntn = item.optString("MEMO_CNTN", "");
                    // On tab 0 a non-empty memo overrides the name. For example, ACT_DESC "A" with
                    // MEMO_CNTN "B" shows "A(B)". If ACT_DESC is missing the name shows "(B)",
                    // because act_desc then starts empty.
                    if (StringUtil.isNotEmpty(memo_cntn)) {
                        act_desc += "(" + item.optString("MEMO_CNTN") + ")";
                        accountName.setText(act_desc);
                        sendDigest = act_desc;
                    }
                }
                accountNo.setText(StringUtil.accountForm(bankCode, item.optString("ACTNO", item.optString("IAMT_ACTNO"))));
                sendAccount = StringUtil.accountForm(bankCode, item.optString("ACTNO", item.optString("IAMT_ACTNO")));
            }

            // Runs for phone rows too, so they get BANK_NAME text even though the view was hidden
            // above.
            if (bankName != null) {
                bankName.setText(item.optString("BANK_NAME", ""));
                bankNameString = item.optString("BANK_NAME", "");
            }

            // The accessibility description joins name, bank name and account with spaces and ends
            // with the fixed word "버튼". Empty parts leave doubled spaces.
            mainView.setContentDescription(sendDigest + " " + bankNameString + " " + sendAccount + " " + "버튼");
            // Each bind replaces the listeners, so the callbacks always receive the JSONObject of
            // the current binding.
            mainView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnSelectListener != null)
                        mOnSelectListener.result(item);
                }
            });
        }
    }

    /**
     * Returns the raw element, or null after logging when the index is out of range.
     */
    private Object getItem(int position) {
        try {
            return mDataSet.get(position);
        } catch (JSONException e) {
            LogUtil.e(TAG, e.getMessage());
            return null;
        }
    }

    /**
     * Parses obj.toString() as the index. A NumberFormatException is not caught.
     */
    private JSONObject getItem(Object obj) {
        try {
            return mDataSet.getJSONObject(Integer.parseInt(obj.toString()));
        } catch (JSONException e) {
            LogUtil.e(TAG, e.getMessage());
            return null;
        }
    }

    @Override public int getItemCount() {
        return mDataSet.length();
    }

    /**
     * Looks up the row views once per inflation. Views absent from the chosen layout stay null.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        private final ViewGroup mainView;
        private final TextView accountName;
        private final TextView accountNo;
        private final TextView bankName;
        private final ImageButton btnBookmark;
        private final ImageButton btnDeleteRecent;

        ViewHolder(View v) {
            super(v);
            mainView = v.findViewById(R.id.mainView);
            accountName = v.findViewById(R.id.accountName);
            bankName = v.findViewById(R.id.bankName);
            accountNo = v.findViewById(R.id.accountNo);
            btnBookmark = v.findViewById(R.id.btnBookmark);
            btnDeleteRecent = v.findViewById(R.id.btnDeleteRecent);
        }

        private ViewGroup getMainView() {
            return mainView;
        }

        private TextView getAccountName() {
            return accountName;
        }

        private TextView getBankName() {
            return bankName;
        }

        private TextView getAccountNo() {
            return accountNo;
        }

        private ImageButton getBtnBookmark() {
            return btnBookmark;
        }

        private ImageButton getBtnDeleteRecent() {
            return btnDeleteRecent;
        }
    }

    /**
     * Copies the array elements in order into a list, with null for missing slots.
     */
    private ArrayList<Object> jsonArrayToList(JSONArray transferList) {
        ArrayList<Object> ecoResult = new ArrayList<Object>();
        for (int i = 0; i < transferList.length(); i++)
            ecoResult.add(transferList.opt(i));

        return ecoResult;
    }

    /**
     * Rebuilds a JSONArray from the list in the same order.
     */
    private JSONArray listToJsonArray(ArrayList<Object> transfers) {
        JSONArray ecoResult = new JSONArray();
        for (int i = 0; i < transfers.size(); i++)
            ecoResult.put(transfers.get(i));

        return ecoResult;
    }

    public interface OnAccountSelectListener {
        void result(JSONObject item);
    }

    public interface OnBookmarkChangeListener {
        /**
         * isBookmark is the requested new state, the opposite of the button's current selection.
         */
        void onChange(boolean isBookmark, JSONObject item);
    }

    public interface OnRecentDeleteListener {
        void onClick(JSONObject item);
    }
}
