/*
 * Remembers recently seen push ids so duplicates can be filtered. The ids are kept in memory and
 * persisted as one comma-joined string in private shared preferences. isReceivedMessage loads the
 * list on its first use by this instance, then checks and appends against the in-memory copy,
 * writing the whole list back after each new id.
 */
package app.agent;

import android.content.Context;
import android.content.SharedPreferences;

import util.Logger;
import util.StringUtils;

import java.util.ArrayList;

public class ReceivedMessageStore {
    private final static String TAG = "a";
    private static class InstanceHolder {
        private static final ReceivedMessageStore instance = new ReceivedMessageStore();
    }
    private final int seedSize = 51;
    /**
     * Size cap: once 101 ids are held, the oldest is dropped before a new one is appended, so the
     * list never grows past 101.
     */
    private final int maxEntries = 101;
    private ArrayList<String> receivedIds = null;
    private ArrayList<String> pendingIds = null;
    private ReceivedMessageStore() {
    }

    public static ReceivedMessageStore getInstance() {
        return InstanceHolder.instance;
    }

    public ArrayList<String> loadIdList(Context context, String sub) {
        SharedPreferences sharedPref = context.getApplicationContext().getSharedPreferences("ZALRIRA_AGENT_EX", Context.MODE_PRIVATE);
        String initStr = "0000000000000";
        // A missing key yields a single placeholder entry. String.split drops the trailing empty
        // element left by saveIdList's trailing comma, so a saved list reloads to the same
        // entries.
        String load = sharedPref.getString(sub, initStr);
        String[] aLoad = load.split(",");
        ArrayList<String> txNoList = new ArrayList<String>();
        for (int i = 0; i < aLoad.length; i++) {
            String v = aLoad[i];
            txNoList.add(v);
        }
        return txNoList;
    }

    public void saveIdList(Context context, String sub, ArrayList<String> txNoList) {
        SharedPreferences sharedPref = context.getApplicationContext().getSharedPreferences("ZALRIRA_AGENT_EX", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        StringBuilder sb = new StringBuilder();
        for(int i=0;i<txNoList.size();i++) {
            sb.append(txNoList.get(i));
            sb.append(",");
        }
        editor.putString(sub, sb.toString());
        editor.apply();
    }

    // Returns true if the id was already received; otherwise records it and returns false.
    public boolean isReceivedMessage(Context context, String txNo) {
        Logger.info(TAG, "isReceivedMessage(context, "+txNo+")");
        boolean ret = false;
        do {
            // A null context or an empty id returns false and records nothing.
            if ( null==context || StringUtils.isEmpty(txNo) ) break;

            if ( null==receivedIds ) {
                receivedIds = loadIdList(context, "_dkfsptmvl_vntldkdlel");
            }

            boolean isDup = false;
            // Scanning from the end finds the most recently added match first; the result is the
            // same as a forward scan.
            for(int i=receivedIds.size()-1;i>=0;i--) {
                String rspId = receivedIds.get(i);
                if ( rspId.equals(txNo) ) {
                    isDup = true;
                    Logger.debug(TAG, "=====> RSP["+i+"] :"+rspId);
                    break;
                }
            }
            if ( isDup ) { ret = true; break; }

            if ( maxEntries<=receivedIds.size() ) {
                receivedIds.remove(0);
            }
            receivedIds.add(txNo);
            saveIdList(context, "_dkfsptmvl_vntldkdlel", receivedIds);
        } while(false);
        return ret;
    }

}
