// Stand-in for the Kakao SDK's (v1) channel service: the channel's friend and chat pages as a
// viewable Uri, opened by whatever app handles it. The Kakao service itself is not reached.
package com.kakao.plusfriend;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.kakao.util.exception.KakaoException;

public class PlusFriendService {
    private static final PlusFriendService INSTANCE = new PlusFriendService();

    public static PlusFriendService getInstance() {
        return INSTANCE;
    }

    public Uri addFriendUrl(Context context, String channelId) {
        return channelUri(channelId, "friend");
    }

    public Uri chatUrl(Context context, String channelId) {
        return channelUri(channelId, "chat");
    }

    public void addFriend(Context context, String channelId) throws KakaoException {
        open(context, addFriendUrl(context, channelId));
    }

    public void chat(Context context, String channelId) throws KakaoException {
        open(context, chatUrl(context, channelId));
    }

    private static Uri channelUri(String channelId, String page) {
        if (channelId == null || channelId.trim().isEmpty()) throw new KakaoException("channel id missing");
        return new Uri.Builder().scheme("kakaochannel").authority(channelId).appendPath(page).build();
    }

    private static void open(Context context, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            throw new KakaoException("no app for " + uri);
        }
    }
}
