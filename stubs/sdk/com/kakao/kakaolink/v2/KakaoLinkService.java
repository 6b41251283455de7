// Stand-in for the Kakao SDK's (v1) link service. The messaging service is not reached: the feed
// is shared as text through the system's share sheet, and a failure comes back as ErrorResult.
package com.kakao.kakaolink.v2;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.kakao.message.template.FeedTemplate;
import com.kakao.network.ErrorResult;
import com.kakao.network.callback.ResponseCallback;

import java.util.Collections;

public class KakaoLinkService {
    private static final KakaoLinkService INSTANCE = new KakaoLinkService();

    public static KakaoLinkService getInstance() {
        return INSTANCE;
    }

    public void sendDefault(Context context, FeedTemplate template, ResponseCallback<KakaoLinkResponse> callback) {
        String text = template.toText();
        if (text.isEmpty()) {
            callback.onFailure(new ErrorResult("empty message"));
            return;
        }
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        try {
            context.startActivity(Intent.createChooser(send, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            callback.onSuccess(new KakaoLinkResponse(Collections.singletonMap("text", text)));
        } catch (ActivityNotFoundException e) {
            callback.onFailure(new ErrorResult(e.getMessage()));
        }
    }
}
