/*
 * Gives NetworkListener implementations a shared onError that shows a server-error alert on a
 * BaseActivity context when the request's handle type is COMMON, then passes the data on to the
 * subclass's onErrorHandled.
 */
package kr.co.cu.onbank.network.listener;

import kr.co.cu.commonmodule.utils.LogUtil;
import kr.co.cu.onbank.R;
import kr.co.cu.onbank.common.BaseActivity;
import kr.co.cu.onbank.network.NetworkData;
import kr.co.cu.onbank.network.NetworkStatics;

public abstract  class NetworkWithHandleErrorListener implements NetworkListener {

    private static final String TAG = NetworkWithHandleErrorListener.class.getName();
    private NetworkData mReLoadNetworkData;

    public NetworkWithHandleErrorListener() {
    }

    @Override
    public void onError(NetworkData data) {

        // Alerts need a BaseActivity, so any other context goes straight to onErrorHandled.
        if(data.getContext() != null && data.getContext() instanceof BaseActivity){

            String errorCode = data.getErrorCode();
            String errorMsg = data.getErrorMessage();

            LogUtil.d(TAG, "onError errorCode : " + errorCode);
            LogUtil.d(TAG, "onError errorMsg : " + errorMsg);

            // Both branches show the same server-error text, once as a resolved string and once by
            // resource id; handle types other than COMMON get no alert.
            if(errorCode.equals(NetworkStatics.RESPONSE_CODE_ERROR[0]) &&
                    data.getErrorHandleType() == NetworkData.ErrorHandleType.COMMON){

                data.getResult().optString("status");

                ((BaseActivity)data.getContext()).showAlertDialog(data.getContext().getString(R.string.error_server));

            }else if(data.getErrorHandleType() == NetworkData.ErrorHandleType.COMMON){
                ((BaseActivity)data.getContext()).showAlertDialog(R.string.error_server);
            }

        }
        // Runs whether or not an alert was shown, so subclasses see every error.
        onErrorHandled(data);
    }

    @Override
    public abstract void doInBackground(NetworkData data);

    @Override
    public abstract void onSuccess(NetworkData data);

    @Override
    public abstract void preStart(NetworkData data);

    public abstract void onErrorHandled(NetworkData data);
}
