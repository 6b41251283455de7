/*
 * Opens the Kakao channel through PlusFriendService, either to add it as a friend or to start a
 * chat, and can also build both URLs into a JSON object. Each method uses its own local copy of
 * the same channel ID.
 */
package kr.co.cu.onbank.plugins.kakao;

import android.content.Context;

import com.kakao.plusfriend.PlusFriendService;
import com.kakao.util.exception.KakaoException;

import kr.co.cu.commonmodule.utils.LogUtil;

import org.json.JSONObject;

public class KakaoPlusPlugin {


    private static final String TAG = KakaoPlusPlugin.class.getSimpleName();

    /**
     * 플러스친구 추가
     * @param context
     * @throws KakaoException
     */
    public static void addFriend(Context context) throws KakaoException {

        /**
         * 채널 ID
         */
        final String KAKAO_CHANNEL_URL = "KAKAO_CHANNEL_ID_PLACEHOLDER";

        // A KakaoException from the service is passed up to the caller, not caught here.
        PlusFriendService.getInstance().addFriend(context, KAKAO_CHANNEL_URL);
    }

    /**
     * 플러스친구 채팅하기 (채널채팅)
     * @param context
     * @throws KakaoException
     */
    public static void chat(Context context) throws KakaoException {

        /**
         * 채널 ID
         */
        final String KAKAO_CHANNEL_URL = "KAKAO_CHANNEL_ID_PLACEHOLDER";

        PlusFriendService.getInstance().chat(context, KAKAO_CHANNEL_URL);

    }

    /**
     * 카카오 Url 생성
     * @param context
     * @return
     */
    public static JSONObject url(Context context) {

        /**
         * 채널 ID
         */
        final String KAKAO_CHANNEL_URL = "KAKAO_CHANNEL_ID_PLACEHOLDER";

        // Any exception while building the URLs is logged, and the object is returned holding only
        // the keys put before it, or null if it failed before being created.
        JSONObject object = null;

        try {
            object = new JSONObject();
            object.put("KAKAO_ADD_FRIEND_URL", PlusFriendService.getInstance().addFriendUrl(context, KAKAO_CHANNEL_URL).toString());
            object.put("KAKAO_CHAT_URL", PlusFriendService.getInstance().chatUrl(context, KAKAO_CHANNEL_URL).toString());

        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage());
        }

        return object;
    }
}
