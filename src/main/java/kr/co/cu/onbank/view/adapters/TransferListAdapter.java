/*
 * Shows a list of transfer or bill-payment results, one row per JSONObject in a JSONArray, and
 * forwards row button taps to a listener as row positions. The constructor used fixes the row
 * layout: the OnAdditionalClickListener constructor sets isComplete and inflates
 * transfer_complete_item, while the OnDeleteClickListener constructor inflates transfer_item.
 * onBindViewHolder picks which JSON keys fill each row, and it shows either the error texts or the
 * button row. The RecyclerItemTouchHelperAdpater callbacks reorder or remove entries in mDataSet
 * and notify RecyclerView, so the array and the displayed rows stay in step.
 */
package kr.co.cu.onbank.view.adapters;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;

import kr.co.cu.commonmodule.utils.LogUtil;
import kr.co.cu.onbank.R;
import kr.co.cu.onbank.utils.StringUtil;
import kr.co.cu.onbank.view.interfaces.RecyclerItemTouchHelperAdpater;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransferListAdapter extends RecyclerView.Adapter<TransferListAdapter.ViewHolder> implements RecyclerItemTouchHelperAdpater, View.OnClickListener{
    private static final String TAG = TransferListAdapter.class.getSimpleName();
    /**
     * Row data, read by position. It starts as the caller's own array, but onItemMove replaces it
     * with a new array.
     */
    private JSONArray mDataSet;
    /**
     * Reservation flag. When it equals "Y", the send-SMS button is hidden while binding.
     */
    private String mResvYn;
    private OnAdditionalClickListener additionalClickListener;
    private OnDeleteClickListener deleteClickListener;
    /**
     * Chooses the inflated layout. Only the OnAdditionalClickListener constructor sets it to true.
     */
    private boolean isComplete = false;

    public TransferListAdapter(JSONArray dataSet, String resvYn, OnAdditionalClickListener additionalClickListener) {
        this.mDataSet = dataSet;
        this.mResvYn = resvYn;
        this.additionalClickListener = additionalClickListener;
        isComplete = true;
    }

    public TransferListAdapter(JSONArray dataSet, String resvYn, OnDeleteClickListener deleteClickListener) {
        this.mDataSet = dataSet;
        this.mResvYn = resvYn;
        this.deleteClickListener = deleteClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // The two layouts need not hold the same views, so findViewById in ViewHolder can return
        // null. That is why onBindViewHolder checks each button and the fail views for null.
        int layoutId = !isComplete ? R.layout.transfer_item : R.layout.transfer_complete_item;

        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(layoutId, viewGroup, false);

        return new ViewHolder(v);
    }

    @Override public void onBindViewHolder(final ViewHolder holder, int position) {
        ViewGroup mainView = holder.getMainView();
        TextView name = holder.getName();
        TextView receiveTypeNm = holder.getReceiveTypeNm();
        TextView bankName = holder.getBankName();
        TextView receiveAccount = holder.getReceiveAccount();
        TextView sendAccount = holder.getSendAccount();
        TextView money = holder.getMoney();
        TextView commission = holder.getCommission();
        ViewGroup btnLayout = holder.getBtnLayout();
        TextView fail = holder.getFail();
        TextView textFail = holder.getTextFail();
        Button btnDelete = holder.getBtnDelete();
        Button btnBookmark = holder.getBtnBookmark();
        Button btnDeleteRecent = holder.getBtnDeleteRecent();
        Button btnAutoReg = holder.getBtnAutoReg();
        Button btnSendSms = holder.getBtnSendSms();

        // Tags hold the adapter position at bind time. onClick parses them back into the row index
        // it reports.
        mainView.setTag(holder.getAdapterPosition());
        if (btnDelete != null) {
            btnDelete.setTag(holder.getAdapterPosition());
            btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the position when the tap happens rather than from the tag, so the
                    // index it reports is current even if rows moved after binding.
                    if (deleteClickListener != null)
                        deleteClickListener.onClick(holder.getAdapterPosition());
                }
            });
        }
        if (btnBookmark != null) {
            btnBookmark.setTag(holder.getAdapterPosition());
            // The remaining buttons share this adapter's onClick, which tells them apart by view
            // id.
            btnBookmark.setOnClickListener(this);
        }
        if (btnDeleteRecent != null) {
            btnDeleteRecent.setTag(holder.getAdapterPosition());
            btnDeleteRecent.setOnClickListener(this);
        }
        if (btnAutoReg != null) {
            btnAutoReg.setTag(holder.getAdapterPosition());
            btnAutoReg.setOnClickListener(this);
        }
        if (btnSendSms != null) {
            btnSendSms.setTag(holder.getAdapterPosition());
            btnSendSms.setOnClickListener(this);
        }

        // Non-empty ELT_PAYM_NO selects the bill-payment branch. Otherwise the fund-transfer
        // branch reads the IAMT_/OAMT_/TR_ keys instead.
        JSONObject data = mDataSet.optJSONObject(holder.getAdapterPosition());
        String receiveAct = data.optString("ELT_PAYM_NO");

        receiveTypeNm.setText(R.string.transfer_receive_account);
        if (StringUtil.isNotEmpty(receiveAct)) {
            // 공과금
            name.setText(data.optString("PAYM_MAN_NM"));
            receiveAccount.setText(data.optString("ELT_PAYM_NO"));
            // The paying account is always formatted with the fixed code "48", whatever the row's
            // BANK_CODE.
            sendAccount.setText(StringUtil.accountForm("48", data.optString("PAY_ACCT_NO")));
            money.setText(StringUtil.moneyForm(data.optString("PAYM_AMT")));
            commission.setText(StringUtil.moneyForm(data.optString("FEE")));
            // BANK_CODE "01" or "99" only changes the label to transfer_receive_tax. The other
            // fields receive the same values as just above.
            if ("01".equals(data.optString("BANK_CODE")) || "99".equals(data.optString("BANK_CODE"))) {
                // 납세
                receiveTypeNm.setText(R.string.transfer_receive_tax);
                receiveAccount.setText(data.optString("ELT_PAYM_NO"));
                sendAccount.setText(StringUtil.accountForm("48", data.optString("PAY_ACCT_NO")));
                money.setText(StringUtil.moneyForm(data.optString("PAYM_AMT")));
                commission.setText(StringUtil.moneyForm(data.optString("FEE")));
                name.setText(data.optString("PAYM_MAN_NM"));
                receiveAccount.setText(data.optString("ELT_PAYM_NO"));
            }
        } else {
            //자금이체
            name.setText(data.optString("IAMT_ACT_NAME"));
            bankName.setText(data.optString("BANK_NAME"));
            // BANK_NM is written last, so it is the text that stays. If the key is missing,
            // optString yields "".
            bankName.setText(data.optString("BANK_NM"));
            // The bank code falls back from BANK_CODE to IAMT_BANK_CODE to "". For example, a row
            // with only IAMT_BANK_CODE "020" formats IAMT_ACTNO with "020".
            receiveAccount.setText(StringUtil.accountForm(data.optString("BANK_CODE", data.optString("IAMT_BANK_CODE", "")), data.optString("IAMT_ACTNO")));
            sendAccount.setText(StringUtil.accountForm("48", data.optString("OAMT_ACTNO")));
            money.setText(StringUtil.moneyForm(data.optString("TR_AMT")));
            // The fee uses FEE if present, else FEE_AMT.
            commission.setText(StringUtil.moneyForm(data.optString("FEE", data.optString("FEE_AMT"))));
        }

        // A missing ERR_YN defaults to "2" before StringUtil.checkYn decides whether the row
        // failed.
        String errYn = data.optString("ERR_YN", "2");
        // This whole block runs only when the layout has all three views.
        if (fail != null && btnLayout != null && textFail != null) {
            if (StringUtil.checkYn(errYn)) {
                // transfer_fail_msg is a format string taking ERR_MSG, rendered as HTML.
                textFail.setText(Html.fromHtml(String.format(mainView.getContext().getString(R.string.transfer_fail_msg), data.optString("ERR_MSG"))));
                fail.setVisibility(View.VISIBLE);
                textFail.setVisibility(View.VISIBLE);
                btnLayout.setVisibility(View.GONE);
            } else {
                // A row without an error shows the button row only in the last branch: BANK_CODE
                // is not "00", "01" or "99" and ELT_PAYM_NO is empty.
                if("00".equals(data.optString("BANK_CODE"))) {
                    btnLayout.setVisibility(View.GONE);
                    fail.setVisibility(View.GONE);
                    textFail.setVisibility(View.GONE);
                }else if("01".equals(data.optString("BANK_CODE"))) {
                    // 납세
                    btnLayout.setVisibility(View.GONE);
                    fail.setVisibility(View.GONE);
                    textFail.setVisibility(View.GONE);
                }else if("99".equals(data.optString("BANK_CODE"))) {
                    // 공과금
                    btnLayout.setVisibility(View.GONE);
                    fail.setVisibility(View.GONE);
                    textFail.setVisibility(View.GONE);
                }else if (StringUtil.isNotEmpty(receiveAct)) {
                    btnLayout.setVisibility(View.GONE);
                    fail.setVisibility(View.GONE);
                    textFail.setVisibility(View.GONE);
                }else {
                    // 자금이체
                    fail.setVisibility(View.GONE);
                    textFail.setVisibility(View.GONE);
                    btnLayout.setVisibility(View.VISIBLE);
                }
            }

            //예약은 전화번호 등록하기 버튼 비노출
            if(mResvYn.equals("Y")){
                btnSendSms.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns the raw element at position, or null after logging when JSONArray.get throws, such
     * as for an out-of-range index.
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
     * Takes an index in any form whose toString() parses as an int, such as a view tag. A
     * NumberFormatException from parsing is not caught here.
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
     * Only notifies RecyclerView. The caller must already have inserted the entry into the array
     * at position.
     */
    public void addItemAt(int position) {
        notifyItemInserted(position);
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // JSONArray has no swap, so the array is copied to a list, reordered, and rebuilt.
        ArrayList<Object> objectArrayList = jsonArrayToList(mDataSet);

        // Adjacent swaps carry the item step by step. For example, moving from 1 to 3 swaps (1,2)
        // then (2,3): the item ends at 3 and the old items 2 and 3 move up to 1 and 2.
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(objectArrayList, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(objectArrayList, i, i - 1);
            }
        }
        // A new array replaces the field, so any array the caller still holds no longer reflects
        // this or later changes.
        mDataSet = listToJsonArray(objectArrayList);
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onItemDismiss(int position) {
        // Removes from whatever array mDataSet currently refers to, which is the caller's array
        // until a move has happened.
        mDataSet.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Copies the elements in order with opt, which gives null for a missing slot.
     */
    private ArrayList<Object> jsonArrayToList(JSONArray transferList) {
        ArrayList<Object> ecoResult = new ArrayList<Object>();
        for (int i = 0; i < transferList.length(); i++)
            ecoResult.add(transferList.opt(i));

        return ecoResult;
    }

    private JSONArray listToJsonArray(ArrayList<Object> transfers) {
        JSONArray ecoResult = new JSONArray();
        for (int i = 0; i < transfers.size(); i++)
            ecoResult.put(transfers.get(i));

        return ecoResult;
    }

    @Override
    public void onClick(View v) {
        // The tag was set by onBindViewHolder, so the position reported is the one at that bind.
        int position = Integer.parseInt(v.getTag().toString());

        switch (v.getId()) {
            case R.id.btnBookmark:
                if (additionalClickListener != null)
                    additionalClickListener.bookmark(position);
                break;
            case R.id.btnDeleteRecent:
                if (additionalClickListener != null)
                    additionalClickListener.deleteRecent(position);
                break;
            case R.id.btnAutoReg:
                if (additionalClickListener != null)
                    additionalClickListener.autoReg(position);
                break;
            case R.id.btnSendSms:
                if (additionalClickListener != null)
                    additionalClickListener.sendSms(position);
                break;
        }
    }

    /**
     * Caches the row's views once per inflated layout. Any view absent from the layout stays null.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        private final ViewGroup mainView;
        private final ViewGroup btnLayout;
        private final TextView name;
        private final TextView receiveTypeNm;
        private final TextView bankName;
        private final TextView receiveAccount;
        private final TextView sendAccount;
        private final TextView money;
        private final TextView commission;
        private final TextView fail;
        private final TextView textFail;

        private final Button btnDelete;
        private final Button btnBookmark;
        private final Button btnAutoReg;
        private final Button btnSendSms;
        private final Button btnDeleteRecent;

        ViewHolder(View v) {
            super(v);
            mainView = v.findViewById(R.id.mainView);
            btnLayout = v.findViewById(R.id.btnLayout);
            name = v.findViewById(R.id.name);
            receiveTypeNm = v.findViewById(R.id.receiveTypeNm);
            bankName = v.findViewById(R.id.bankName);
            receiveAccount = v.findViewById(R.id.receiveAccount);
            sendAccount = v.findViewById(R.id.sendAccount);
            money = v.findViewById(R.id.money);
            commission = v.findViewById(R.id.commission);
            fail = v.findViewById(R.id.fail);
            textFail = v.findViewById(R.id.textFail);

            btnDelete = v.findViewById(R.id.btnDelete);
            btnBookmark = v.findViewById(R.id.btnBookmark);
            btnAutoReg = v.findViewById(R.id.btnAutoReg);
            btnSendSms = v.findViewById(R.id.btnSendSms);
            btnDeleteRecent = v.findViewById(R.id.btnDeleteRecent);
        }

        private ViewGroup getMainView() {
            return mainView;
        }

        private ViewGroup getBtnLayout() {
            return btnLayout;
        }

        private TextView getName() {
            return name;
        }

        private TextView getReceiveTypeNm() {
            return receiveTypeNm;
        }

        private TextView getBankName() {
            return bankName;
        }

        private TextView getReceiveAccount() {
            return receiveAccount;
        }

        private TextView getSendAccount() {
            return sendAccount;
        }

        private TextView getMoney() {
            return money;
        }

        private TextView getCommission() {
            return commission;
        }

        private TextView getFail() {
            return fail;
        }

        private TextView getTextFail() {
            return textFail;
        }

        private Button getBtnDelete() {
            return btnDelete;
        }

        private Button getBtnBookmark() {
            return btnBookmark;
        }

        private Button getBtnAutoReg() {
            return btnAutoReg;
        }

        private Button getBtnSendSms() {
            return btnSendSms;
        }

        private Button getBtnDeleteRecent() {
            return btnDeleteRecent;
        }
    }

    /**
     * Receives the adapter position current at the moment of the tap.
     */
    public interface OnDeleteClickListener {
        void onClick(int position);
    }

    /**
     * Each method receives the row position read from the tapped button's tag.
     */
    public interface OnAdditionalClickListener {
        void bookmark(int position);

        void deleteRecent(int position);

        void autoReg(int position);

        void sendSms(int position);
    }

}
