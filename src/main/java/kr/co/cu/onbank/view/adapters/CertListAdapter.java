/*
 * Lists certificates from a JSONArray and asks for the certificate password when one is tapped.
 * Rows whose object has an isFooter key use a footer layout; its link closes the current
 * BaseActivity and opens the certificate center page. Other rows show the user name, issuer and
 * expiry taken from the object. A card tap opens the mTransKeyPlugin keypad, and when input is
 * done CertPlugin.verifyPassword checks the entry against the card's SUBJECT_RDN. Success or
 * failure is reported through CertVerificationCallbackListener. The Context captured in
 * onCreateViewHolder is reused by binding and by the footer link.
 */
package kr.co.cu.onbank.view.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.quarira.transkey.ITransKeyActionListener;

import java.util.ArrayList;
import java.util.Collections;

import kr.co.cu.commonmodule.define.DefineType;
import kr.co.cu.commonmodule.interfaces.CertVerificationCallbackListener;
import kr.co.cu.commonmodule.utils.LogUtil;
import kr.co.cu.onbank.R;
import kr.co.cu.onbank.common.BaseActivity;
import kr.co.cu.onbank.plugins.certification.CertPlugin;
import kr.co.cu.onbank.plugins.mtranskey.mTransKeyPlugin;
import kr.co.cu.onbank.utils.StringUtil;
import kr.co.cu.onbank.view.interfaces.RecyclerItemTouchHelperAdpater;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 인증서 리스트 어댑터
 */
public class CertListAdapter extends RecyclerView.Adapter<CertListAdapter.ViewHolder> implements RecyclerItemTouchHelperAdpater, View.OnClickListener {
    private static final String TAG = CertListAdapter.class.getSimpleName();

    // 인증서 콜백 리스너
    private CertVerificationCallbackListener mCallbackListener;
    // 뷰타입
    private static final int VIEW_NORMAL = 0;
    /**
     * getItemViewType returns VIEW_FOOTER for rows marked isFooter, and onCreateViewHolder uses it
     * to choose a footer layout.
     */
    private static final int VIEW_FOOTER = 1;
    // 어댑터 데이터
    private JSONArray mDataSet;

    /**
     * Only the value "export" matters here: it switches the footer to cert_export_footer_item.
     */
    private String mCertType = "";

    /**
     * Set from the parent in onCreateViewHolder, so it is null until the first holder is created.
     * Binding reads strings from it, and the footer link casts it to BaseActivity.
     */
    private Context mContext;

    /**
     * One holder type serves both layouts. A getter returns null when the inflated layout has no
     * view with that id, which is why binding checks each view before use.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        private final CardView cardView;
        private final TextView textCertUserName;
        private final TextView textCertIssuer;
        private final TextView textCertToDate;
        private final TextView moveCenter;

        ViewHolder(View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.cardView);
            textCertUserName = itemView.findViewById(R.id.textCertUserName);
            textCertIssuer = itemView.findViewById(R.id.textCertIssuer);
            textCertToDate = itemView.findViewById(R.id.textCertToDate);
            moveCenter = itemView.findViewById(R.id.moveCenter);
        }

        private CardView getCardView() {
            return cardView;
        }

        private TextView getTextCertUserName() {
            return textCertUserName;
        }

        private TextView getTextCertIssuer() {
            return textCertIssuer;
        }

        private TextView getTextCertToDate() {
            return textCertToDate;
        }

        private TextView getMoveCenter() {
            return moveCenter;
        }
    }

    /**
     * The array is kept by reference until the first move, which replaces it with the adapter's
     * own copy.
     */
    public CertListAdapter(String type, JSONArray dataSet, CertVerificationCallbackListener callbackListener) {
        mCertType = type;
        mDataSet = dataSet;
        mCallbackListener = callbackListener;
    }

    @NonNull
    @Override
    public CertListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        mContext = parent.getContext();

        int layoutId = R.layout.cert_item;
        // A footer row inflates cert_export_footer_item when the type is "export" and
        // cert_footer_item for any other type. Non-footer rows always use cert_item.
        if (viewType == VIEW_FOOTER) {
            layoutId = R.layout.cert_footer_item;
            if("export".equals(mCertType)) {
                layoutId = R.layout.cert_export_footer_item;
            }
        }

        View view = LayoutInflater.from(mContext).inflate(layoutId, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CertListAdapter.ViewHolder holder, int position) {
        if (!isFooter(position)) {
            TextView textCertUserName = holder.getTextCertUserName();
            TextView textCertIssuer = holder.getTextCertIssuer();
            TextView textCertToDate = holder.getTextCertToDate();

            JSONObject model = mDataSet.optJSONObject(position);

            String userName = "";
            if (textCertUserName != null) {
                userName = model.optString("USER_NAME");
                // indexOf must be greater than 0. "Kim(123)" becomes "Kim", while a name starting
                // with "(" is kept whole.
                if (!StringUtil.isEmpty(userName) && userName.indexOf("(") > 0) {
                    userName = userName.substring(0, userName.indexOf("("));
                }

                textCertUserName.setText(userName);
            }

            String issuerRdn = "";
            if (textCertIssuer != null) {
                issuerRdn = model.optString("ISSUER_RDN");
                if (!StringUtil.isEmpty(issuerRdn)) {
                    // Takes the text after the first "cn=" up to the first comma in the string.
                    // For example, "cn=SampleCA,o=Org" gives "SampleCA".
                    issuerRdn = issuerRdn.substring(issuerRdn.indexOf("cn=") + 3, issuerRdn.indexOf(","));
                }
                textCertIssuer.setText(String.format(mContext.getString(R.string.auth_cert_issuer), issuerRdn));
            }

            String certTo = "";
            if (textCertToDate != null) {
                textCertToDate.setText(String.format(mContext.getString(R.string.auth_cert_to), model.optString("TO")));
                // certTo keeps the formatted expiry so the spoken description matches the shown
                // text.
                certTo = String.format(mContext.getString(R.string.auth_cert_to), model.optString("TO"));
            }

            CardView cardView = holder.getCardView();
            if (cardView != null) {
                // The whole certificate object is stored as the tag. onClick reads it back only
                // after the password has been entered.
                cardView.setTag(model);
                // The description joins the values computed above, so a field whose view is
                // missing adds an empty string.
                cardView.setContentDescription(userName + ", " + issuerRdn + ", " + certTo + ", 버튼");
                cardView.setOnClickListener(this);
            }

        } else {//isFooter
            TextView moveCenter = holder.getMoveCenter();
            moveCenter.setContentDescription("인증센터로 이동하기, 버튼");
            moveCenter.setOnClickListener(new View.OnClickListener() {
                // setResult and finish run before goWebView, so the activity that started this one
                // receives RESULT_OK. goWebView is then called on the finishing activity.
                @Override
                public void onClick(View v) {
                    ((BaseActivity) mContext).setResult(Activity.RESULT_OK);
                    ((BaseActivity) mContext).finish();
                    ((BaseActivity) mContext).goWebView(DefineType.MovePage.CERT_CENTER.getPage());
                }
            });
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

    @Override
    public int getItemCount() {
        return mDataSet.length();
    }

    @Override
    public int getItemViewType(int position) {
        // A row is a footer only because it has an isFooter key, whatever that key's value.
        if (isFooter(position)) {
            return VIEW_FOOTER;
        } else {
            return VIEW_NORMAL;
        }
    }

    private boolean isFooter(int position) {
        return mDataSet.optJSONObject(position).has("isFooter");
    }

    public void addItemAt(int position) {
        notifyItemInserted(position);
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Same one-slot swapping as in the other list adapters: [A,B,C] from 2 to 0 swaps (2,1)
        // then (1,0), giving [C,A,B]. The reordered list then becomes a new JSONArray.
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

        mDataSet = listToJsonArray(list);

        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onItemDismiss(int position) {
        // Removes from whichever array is held now, which after a move is the adapter's own copy.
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
        // Only the card gets this listener in binding, and the id check keeps any other view from
        // opening the keypad.
        if (v.getId() == R.id.cardView) {
            try {
                JSONObject keyboardOption = new JSONObject();
                // These options are handed to mTransKeyPlugin as JSON: a hint text, an entry
                // length from 8 to 32 and a dimmed background, alongside keyType and
                // pressCallbackMethod as given.
                keyboardOption.put("keyType", 3);
                keyboardOption.put("hint", v.getContext().getString(R.string.hint_input_cert_pw));
                keyboardOption.put("minLength", 8);
                keyboardOption.put("maxLength", 32);
                keyboardOption.put("pressCallbackMethod", "");
                keyboardOption.put("bgDimm", true);

                // The listener runs later, when the user finishes or cancels. Both outcomes hide
                // the keypad through the BaseActivity cast from the view's context, so this
                // handler needs that context to be a BaseActivity.
                mTransKeyPlugin.showCtrlKeyPad(v.getContext(), keyboardOption, new ITransKeyActionListener() {
                    @Override
                    public void done(Intent ret) {
                        LogUtil.i(TAG, "Done : " + mTransKeyPlugin.mTransKeyCtrl.getCipherData());

                        ((BaseActivity) v.getContext()).hideTransKeyPad();

                        // The certificate is read from the tag only when input is done.
                        JSONObject model = (JSONObject) v.getTag();

                        // Only a result of 0 counts as success. Success passes back the
                        // certificate object and the keypad Intent, and any other value calls
                        // fail() with no arguments.
                        int result = CertPlugin.verifyPassword(model.optString("SUBJECT_RDN"), ret);
                        LogUtil.d(TAG, "result : " + result);

                        if(mCallbackListener != null) {
                            if (result == 0) {
                                mCallbackListener.success(model, ret);
                            } else {
                                mCallbackListener.fail();
                            }
                        }
                    }

                    @Override
                    public void cancel(Intent ret) {
                        ((BaseActivity) v.getContext()).hideTransKeyPad();
                    }
                }, null, null);
            } catch (JSONException e) {
                // A JSON error while building the options is only logged, and no keypad opens.
                LogUtil.e(TAG, e.getMessage());
            }
        }
    }
}
