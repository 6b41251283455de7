/*
 * Shares messages through KakaoLink as feed templates that carry an image, a description and a web
 * link. sendDefault turns a JSON payload into a title, image URL, description and button text.
 * Transfer-type payloads fill string resources with the account name, formatted amount and time,
 * while other payloads take message, image and button fields straight from the payload. send wraps
 * these in a FeedTemplate with one button pointing at the same link, and sendTransferResult sends
 * a buttonless template with an empty link. Both report to an optional callback that may be null.
 */
package kr.co.cu.onbank.plugins.kakao;

import android.content.Context;

import com.kakao.kakaolink.v2.KakaoLinkResponse;
import com.kakao.kakaolink.v2.KakaoLinkService;
import com.kakao.message.template.ButtonObject;
import com.kakao.message.template.ContentObject;
import com.kakao.message.template.FeedTemplate;
import com.kakao.message.template.LinkObject;
import com.kakao.network.ErrorResult;
import com.kakao.network.callback.ResponseCallback;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import kr.co.cu.commonmodule.define.NetworkUrlDefine;
import kr.co.cu.commonmodule.utils.LogUtil;
import kr.co.cu.onbank.R;
import kr.co.cu.onbank.utils.StringUtil;

import org.json.JSONObject;

public class KakaoLinkPlugin {

    private static final String TAG = KakaoLinkPlugin.class.getSimpleName();

    /**
     * Parses KAKAO_LINK_DTIM values in the compact year-to-second pattern; dtimFormat then renders
     * the result as month, day, hour and minute for the transfer description.
     */
    private static SimpleDateFormat getFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.KOREA);
    private static SimpleDateFormat dtimFormat = new SimpleDateFormat("M월 dd일 HH시 mm분", Locale.KOREA);

    /**
     * 카카오 링크 전송
     * @param context
     * @param jsonObject
     */
    public static void sendDefault(Context context, JSONObject jsonObject) {

        KakaoLinkPlugin.sendDefault(context, jsonObject, null);
    }

    /**
     * 카카오 링크 전송
     * @param context
     * @param jsonObject
     * @param onKakaoLinkCallBack
     */
    public static void sendDefault(Context context, JSONObject jsonObject,  OnKakaoLinkCallBack onKakaoLinkCallBack) {

        String title = "";
        String desc = "";

        String imgUrl = "";
        String btnStr = "";
        // KAKAO_LINK_URL takes precedence; url is the fallback, and the result is an empty string
        // if neither is present.
        String linkStr = jsonObject.optString("KAKAO_LINK_URL", jsonObject.optString("url", ""));

        // Base URL to which the fixed image file names are appended.
        imgUrl = NetworkUrlDefine.KAKAOLINK_IMG.getUrl();

        Date date = new Date();
        // The message time defaults to now; an unparsable DTIM is logged and leaves the current
        // time in place.
        String dtim = jsonObject.optString("KAKAO_LINK_DTIM", "");

        if(StringUtil.isNotEmpty(dtim)) {
            try {
                date = getFormat.parse(dtim);
            } catch (ParseException e) {
                LogUtil.e(TAG, e.getMessage(), e);
            }
        }

        // For transfer payloads, if StringUtil.isNotEmpty rejects KAKAO_LINK_PARAM, the title,
        // description and button stay empty and the image is the bare base URL.
        if( "KAKAO_LINK_TYPE_TRN".equals(jsonObject.optString("KAKAO_LINK_TYPE", ""))) {

            JSONObject param = jsonObject.optJSONObject("KAKAO_LINK_PARAM");

            if(StringUtil.isNotEmpty(param)) {

                imgUrl += "small_bg_2.png";
                btnStr = context.getString(R.string.kakao_transfer_button);
                title = context.getString(R.string.kakao_transfer_title);
                // The resource format gets the account name, the amount passed through moneyForm
                // with "0" as default, and the reformatted time.
                desc = String.format(context.getString(R.string.kakao_transfer_content),
                        param.optString("ACT_NAME", ""),
                        StringUtil.moneyForm(param.optString("TRAN_AMT", "0")),
                        dtimFormat.format(date));
            }


        } else {
            String imgFileName = jsonObject.optString("imgUrl", "");

            // An empty imgUrl field selects the default meeting image under the base URL; any
            // other value replaces the URL entirely.
            if(StringUtil.isEmpty(imgFileName)) {
                imgUrl += "meeting_bg_2.png";
            } else {
                imgUrl = imgFileName;
            }

            // buttonTitle falls back to a string resource; the title stays empty and the text
            // comes from msg.
            btnStr = jsonObject.optString("buttonTitle", context.getString(R.string.kakao_onmoim_button));
            title = "";
            desc = jsonObject.optString("msg", "");

        }

        KakaoLinkPlugin.send(context, linkStr, title, imgUrl, desc, btnStr, onKakaoLinkCallBack);
    }


    /**
     * 카카오 링크 보내기
     * @param context
     * @param url
     * @param title
     * @param imgUrl
     * @param desc
     * @param btnText
     * @param onKakaoLinkCallBack
     */
    private static void send(Context context, String url, String title, String imgUrl, String desc, String btnText, final OnKakaoLinkCallBack onKakaoLinkCallBack) {

        // The same link serves as both web and mobile web URL and is reused for the content and
        // the button.
        LinkObject webLink = LinkObject.newBuilder().setWebUrl(url).setMobileWebUrl(url).build();

        FeedTemplate params = FeedTemplate.newBuilder(ContentObject.newBuilder(title, imgUrl, webLink).setDescrption(desc).build()).addButton(new ButtonObject(btnText, webLink)).build();

        // On failure the error's string form goes to fail; on success the argument message is
        // logged and end is called.
        KakaoLinkService.getInstance().sendDefault(context, params, new ResponseCallback<KakaoLinkResponse>() {
            @Override
            public void onFailure(ErrorResult errorResult) {
                LogUtil.e(TAG, errorResult.toString());
                if(onKakaoLinkCallBack != null){
                    onKakaoLinkCallBack.fail(errorResult.toString());
                }
            }

            @Override
            public void onSuccess(KakaoLinkResponse result) {
                LogUtil.d(TAG, result.getArgumentMsg().toString());
                if(onKakaoLinkCallBack != null){
                    onKakaoLinkCallBack.end();
                }
            }
        });
    }

    public static void sendTransferResult(final Context context, JSONObject jsonObject,  OnKakaoLinkCallBack onKakaoLinkCallBack) {

        // The link stays empty, so the content carries no target URL, and no button is added.
        String linkStr = "";

        String imgUrl = jsonObject.optString("sendImgUrl", "");
        String desc = jsonObject.optString("sendTxt", "");

        FeedTemplate params = FeedTemplate.newBuilder(ContentObject.newBuilder("", imgUrl, LinkObject.newBuilder().setWebUrl(linkStr).setMobileWebUrl(linkStr).build())
                .setDescrption(desc)
                .build())
                .build();

        KakaoLinkService.getInstance().sendDefault(context, params, new ResponseCallback<KakaoLinkResponse>() {
            @Override
            public void onFailure(ErrorResult errorResult) {
                LogUtil.e(TAG, errorResult.toString());
                if(onKakaoLinkCallBack != null){
                    onKakaoLinkCallBack.fail(errorResult.toString());
                }
            }

            @Override
            public void onSuccess(KakaoLinkResponse result) {
                LogUtil.d(TAG, result.getArgumentMsg().toString());
                if(onKakaoLinkCallBack != null){
                    onKakaoLinkCallBack.end();
                }
            }
        });
    }

    /**
     * Outcome of a KakaoLink send; it is invoked only when a non-null instance was passed.
     */
    public interface OnKakaoLinkCallBack{
        void end();
        void fail(String error);
    }
}
