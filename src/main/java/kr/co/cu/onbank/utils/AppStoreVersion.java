/*
 * Loads this package's Play Store page with Jsoup on a background thread and scrapes the text
 * beside the "Current Version" label. The String parameters are ignored, and the result reaches
 * onPostExecute or get().
 */
package kr.co.cu.onbank.utils;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class AppStoreVersion extends AsyncTask<String, String, String>{

    @Override
    protected String doInBackground(String[] params) {
        String newVersion = "";
        try {
            String foundVersion = null;
            Document doc = Jsoup.connect("https://play.google.com/store/apps/details?id=kr.co.cu.onbank")
                    .timeout(30000)
                    .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                    .referrer("http://www.google.com").get();

            if (doc != null) {
                // Every sibling's text overwrites foundVersion, so the last sibling of the last
                // matching element wins. If nothing matches, the result is null rather than empty.
                Elements element = doc.getElementsContainingOwnText("Current Version");
                for (Element ele : element) {
                    if (ele.siblingElements() != null) {
                        Elements sibElemets = ele.siblingElements();
                        for (Element sibElemet : sibElemets) {
                            foundVersion = sibElemet.text();
                        }
                    }
                }
                newVersion = foundVersion;
            }

        } catch (IOException e) {
            // A failed connection, or a timeout after 30 seconds, returns the empty string.
            Log.e("TAG", "Connection error", e);
        }
        return newVersion;
    }
}
