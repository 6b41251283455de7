/*
 * Runs a home-screen widget that pages through account records fetched from the server, showing
 * the balance and the latest transaction of one record at a time. Every click on the widget
 * broadcasts a CALL_TYPE name back to this receiver, and onReceive reloads the persisted state and
 * then acts on it. The balance button starts WidgetUpdateService, which broadcasts UPDATE. That
 * fetches the records, stores them in mDateSet and preferences, and renders them with setData.
 * Android creates a new receiver for each broadcast, so the current record set and position live
 * in static fields and are mirrored to preferences so they survive process death.
 */
package kr.co.cu.onbank.widget;

import android.app.Activity;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.ActivityCompat;

import com.nortevia.xecure.XApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import kr.co.cu.commonmodule.define.NetworkUrlDefine;
import kr.co.cu.commonmodule.define.ParamDefine;
import kr.co.cu.commonmodule.utils.LogUtil;
import kr.co.cu.onbank.R;
import kr.co.cu.onbank.network.NetworkData;
import kr.co.cu.onbank.network.NetworkLoader;
import kr.co.cu.onbank.network.listener.NetworkListener;
import kr.co.cu.onbank.utils.PreferenceUtil;
import kr.co.cu.onbank.utils.StringUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementation of App Widget functionality.
 */
public class SHWidget extends AppWidgetProvider {
    private static final String TAG = SHWidget.class.getSimpleName();

    /**
     * Only onUpdate writes this, and it holds the last id in that loop; every other update targets
     * all instances through the ComponentName.
     */
    static int mWidgetId = 0;
    /**
     * Index into mDateSet of the record on screen, mirrored to PREF_WIDGET_DATA_POSITION_KEY; the
     * PREV and NEXT guards keep it within 0 to length minus 1.
     */
    static int mDataPosition = 0;
    /**
     * Static so that later receiver instances in the same process see the server's REC array
     * without parsing preferences again.
     */
    static JSONArray mDateSet = new JSONArray();

    /**
     * Parses TR_DATE and TR_TIME joined together, an 8-digit date plus a 6-digit time, and
     * dateFormat re-emits the result with dots and colons.
     */
    SimpleDateFormat getFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.KOREA);
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.KOREA);

    public enum CALL_TYPE {
        LAUNCH, RESET, PREV, NEXT, BALANCE, EASY_PAY, TRANSFER, DUMMY, UPDATE, EMPTY;

        /**
         * Matches the intent action against each constant name in turn; an unknown action yields
         * EMPTY instead of the exception valueOf would throw, so the switch always gets a value.
         */
        static CALL_TYPE getType(String name) {
            for (CALL_TYPE e : CALL_TYPE.values()) {
                if (e.name().equals(name)) {
                    return e;
                }
            }

            return EMPTY;
        }
    }

    @Override
    public void onEnabled(Context context) {
        LogUtil.d(TAG, "Widget onEnabled");

        super.onEnabled(context);
    }

    @Override
    public void onDisabled(Context context) {
        LogUtil.d(TAG, "Widget onDisabled");

        // Runs when the last widget instance is removed, so a widget added later starts without a
        // login key or cached records.
        PreferenceUtil preferenceUtil = XApplication.getInstance().getPreference();
        preferenceUtil.remove("PREF_WIDGET_LOGIN_KEY");
        preferenceUtil.remove("PREF_WIDGET_DATA_KEY");
        preferenceUtil.remove("PREF_WIDGET_DATA_POSITION_KEY");

        super.onDisabled(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The superclass runs first so standard widget broadcasts still reach onUpdate, onEnabled
        // and onDisabled; the same intent then goes on through the switch below.
        super.onReceive(context, intent);

        LogUtil.d(TAG, "Widget onReceive");

        if (intent.getAction() != null) {
            CALL_TYPE callType = CALL_TYPE.getType(intent.getAction());

            LogUtil.d(TAG, "Widget action : "  + callType.name());

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            ComponentName componentName = new ComponentName(context, SHWidget.class);
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.shwidget);

            PreferenceUtil preferenceUtil = XApplication.getInstance().getPreference();

            try {
                // The record set is read back from preferences only when memory holds none, for
                // example after the process was restarted, while the position is always re-read; a
                // parse failure is logged and the previous values stay.
                if (mDateSet.length() == 0) {
                    mDateSet = new JSONArray(preferenceUtil.getString("PREF_WIDGET_DATA_KEY", "[]"));
                }
                mDataPosition = preferenceUtil.getInt("PREF_WIDGET_DATA_POSITION_KEY", 0);
                LogUtil.i(TAG, mDateSet.toString());
            } catch (JSONException e) {
                LogUtil.e(TAG, e.getMessage(), e);
            }
            switch (callType) {
                case LAUNCH:
                    startApp(context);
                    break;
                case RESET:
                    // The full update replaces the widget's views, so they are built with their handlers.
                    remoteViews = initView(context);
                    // Clears both the in-memory and the persisted records but keeps the login key,
                    // so the balance button can refresh without opening the app again.
                    mDataPosition = 0;
                    mDateSet = new JSONArray();

                    preferenceUtil.remove("PREF_WIDGET_DATA_KEY");
                    preferenceUtil.remove("PREF_WIDGET_DATA_POSITION_KEY");

                    remoteViews.setTextViewText(R.id.textAccount, "-");
                    remoteViews.setTextViewText(R.id.textBalance, "-");
                    remoteViews.setTextViewText(R.id.textEmpty, context.getString(R.string.widget_balance_empty_title));

                    remoteViews.setViewVisibility(R.id.layoutRecent, View.GONE);
                    remoteViews.setViewVisibility(R.id.textEmpty, View.VISIBLE);

                    // Both arrows look disabled, and their PREV and NEXT handlers from initView do
                    // nothing here: with an empty set NEXT checks -1 > 0 and PREV checks 0 > 0.
                    remoteViews.setImageViewResource(R.id.btnNext, R.drawable.arrow_r_off);
                    remoteViews.setImageViewResource(R.id.btnPrev, R.drawable.arrow_l_off);

                    appWidgetManager.updateAppWidget(componentName, remoteViews);
                    break;
                case PREV:
                    // The prefix decrement saves the new position before rendering, for example 2
                    // becomes 1 and record 1 is drawn.
                    if (mDataPosition > 0) {
                        preferenceUtil.setInt("PREF_WIDGET_DATA_POSITION_KEY", --mDataPosition);
                        setData(context);
                    }
                    break;
                case NEXT:
                    // With 3 records, position 1 moves to 2, but at position 2 the check 2 > 2
                    // fails and nothing happens.
                    if ((mDateSet.length() - 1) > mDataPosition) {
                        preferenceUtil.setInt("PREF_WIDGET_DATA_POSITION_KEY", ++mDataPosition);
                        setData(context);
                    }
                    break;
                case UPDATE:
                    // UPDATE is broadcast by WidgetUpdateService, and the request is sent even
                    // when the stored key is empty.
                    String loginKey = preferenceUtil.getString("PREF_WIDGET_LOGIN_KEY");

                    LogUtil.d(TAG, "LOGIN KEY : "  + (StringUtil.isEmpty(loginKey) ? "empty" : "***"));

                    getNetWorkData(context, loginKey);
                    break;
                case BALANCE:
                    loginKey = preferenceUtil.getString("PREF_WIDGET_LOGIN_KEY");

                    LogUtil.d(TAG, "LOGIN KEY : "  + (StringUtil.isEmpty(loginKey) ? "empty" : "***"));

                    // Without a stored login key the app is opened through its link with the
                    // balance-check action; with a key the service fetches the data, started in
                    // the foreground on O and later because it must post a notification.
                    if (StringUtil.isEmpty(loginKey)) {
                        startAction(context, "REQUEST_SCHEME_WIDGET_CHECK_BALANCE", "");
                    } else {
                        Intent service = new Intent(context, WidgetUpdateService.class);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            context.startForegroundService(service);
                        } else {
                            context.startService(service);
                        }
                    }
                    break;
                case EASY_PAY:
                    startAction(context, "REQUEST_SCHEME_WIDGET_ZEROPAY", "");
                    break;
                case TRANSFER:
                    // optJSONObject yields null when no record sits at the position, and then the
                    // transfer link carries an empty parameter.
                    if (StringUtil.isNotEmpty(mDateSet.optJSONObject(mDataPosition))) {
                        startAction(context, "REQUEST_SCHEME_WIDGET_TRANSFER", mDateSet.optJSONObject(mDataPosition).optString("ACTNO"));
                    } else {
                        startAction(context, "REQUEST_SCHEME_WIDGET_TRANSFER", "");
                    }
                    break;
                // Disabled arrows are wired to DUMMY so a tap on them does nothing.
                case DUMMY:
                    break;
                // EMPTY reaches here for every action that is not a CALL_TYPE name, including the
                // standard widget broadcasts already handled by the superclass, and each such
                // broadcast clears the stored login key.
                default:
                    preferenceUtil.remove("PREF_WIDGET_LOGIN_KEY");
                    break;
            }
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        LogUtil.d(TAG, "Widget onUpdate | Count - " + appWidgetIds.length);

        // Each instance gets placeholder views with all click handlers; cached records are not
        // drawn here, only by a later setData.
        for (int widgetId : appWidgetIds) {
            RemoteViews views = initView(context);

            mWidgetId = widgetId;

            appWidgetManager.updateAppWidget(mWidgetId, views);
        }
    }

    /**
     * Builds the empty widget state, with dashes for account and balance and the empty title, and
     * with all eight buttons bound to their CALL_TYPE broadcasts.
     */
    private RemoteViews initView(Context context) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.shwidget);

        views.setOnClickPendingIntent(R.id.ivLaunch, call(context, CALL_TYPE.LAUNCH));
        views.setOnClickPendingIntent(R.id.textLaunch, call(context, CALL_TYPE.LAUNCH));
        views.setOnClickPendingIntent(R.id.btnPrev, call(context, CALL_TYPE.PREV));
        views.setOnClickPendingIntent(R.id.btnNext, call(context, CALL_TYPE.NEXT));
        views.setOnClickPendingIntent(R.id.btnReset, call(context, CALL_TYPE.RESET));
        views.setOnClickPendingIntent(R.id.btnBalance, call(context, CALL_TYPE.BALANCE));
        views.setOnClickPendingIntent(R.id.btnEasy, call(context, CALL_TYPE.EASY_PAY));
        views.setOnClickPendingIntent(R.id.btnTransfer, call(context, CALL_TYPE.TRANSFER));

        views.setTextViewText(R.id.textAccount, "-");
        views.setTextViewText(R.id.textBalance, "-");
        views.setViewVisibility(R.id.layoutRecent, View.GONE);
        views.setViewVisibility(R.id.textEmpty, View.VISIBLE);
        views.setTextViewText(R.id.textEmpty, context.getString(R.string.widget_balance_empty_title));

        return views;
    }

    /**
     * An explicit intent to this receiver whose action is the CALL_TYPE name that onReceive maps
     * back. Every call uses request code 0, but the action takes part in intent equality, so each
     * type keeps its own PendingIntent.
     */
    private PendingIntent call(Context context, CALL_TYPE callType) {
        Intent intent = new Intent(context, SHWidget.class);
        intent.setAction(callType.name());

        // From Android 12 on, a PendingIntent must state its mutability, so the immutable flag is
        // given there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
    }

    private void startAction(Context context, String action, String param) {
        // The action and the parameter travel as the SCHEME_ACTION and SCHEME_PARAM query values
        // of a view link, which is resolved to an activity that handles it.
        Uri uri = Uri.parse("exampleapp://app.example?SCHEME_ACTION=" + action + "&SCHEME_PARAM=" + param);

        Intent intent = new Intent(Intent.ACTION_VIEW,
                uri);

        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        // A receiver context is not an activity, so starting one from it needs a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(intent);
    }

    private void startApp(Context context) {
        // When the app is in the background it is brought up through the launch link; otherwise
        // its launch activity is restarted as a fresh task.
        boolean isBackground = XApplication.getInstance().isBackground();

        if (isBackground) {
            startAction(context, "REQUEST_SCHEME_WIDGET_LAUNCH", "");
        } else {
            Intent startIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());

            if (startIntent == null) {
                ActivityCompat.finishAffinity((Activity) context);
            } else {
                // The current process is ended right after the restart intent has been handed to
                // the system.
                context.startActivity(Intent.makeRestartActivityTask(startIntent.getComponent()));
                Runtime.getRuntime().exit(0);
            }
        }
    }

    /**
     * Sends the widget request for the given login key and drives the widget from its callbacks: a
     * loading overlay first, then either the stored records or just hidden loading. The intent is
     * used only to stop WidgetUpdateService once a reply or an error arrives, which ends its
     * foreground notification.
     */
    private void getNetWorkData(Context context, String loginKey) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName componentName = new ComponentName(context, SHWidget.class);
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.shwidget);

        Intent service = new Intent(context, WidgetUpdateService.class);

        NetworkData networkData = new NetworkData();
        networkData.setContext(context);
        networkData.setNetworkUrl(NetworkUrlDefine.WIGET);
        networkData.setRequestParams(ParamDefine.getParamsApiWidget(loginKey));
        networkData.setErrorHandleType(NetworkData.ErrorHandleType.COMMON);
        networkData.setNetworkListener(new NetworkListener() {
            @Override
            public void preStart(NetworkData nWork) {
                remoteViews.setViewVisibility(R.id.layoutLoading, View.VISIBLE);
                appWidgetManager.updateAppWidget(componentName, remoteViews);
            }

            @Override
            public void onSuccess(NetworkData networkData) {
                JSONObject jo = networkData.getResult();

                JSONObject commonHead = jo.optJSONObject("COMMON_HEAD");

                // A reply whose COMMON_HEAD sets ERROR only hides the loading overlay and keeps
                // the cached records.
                boolean isError = commonHead.optBoolean("ERROR");

                LogUtil.d(TAG, "result : "  + jo.toString() + " // error : " + isError);

                if (isError) {
                    remoteViews.setViewVisibility(R.id.layoutLoading, View.GONE);
                    appWidgetManager.updateAppWidget(componentName, remoteViews);
                } else {
                    JSONArray jsonArray = jo.optJSONArray("REC");

                    // The position goes back to 0 on every success; an absent or empty REC keeps
                    // the previous records, so setData draws the first of those or the empty
                    // message.
                    mDataPosition = 0;
                    XApplication.getInstance().getPreference().setInt("PREF_WIDGET_DATA_POSITION_KEY", mDataPosition);
                    if (jsonArray != null && jsonArray.length() > 0) {
                        mDateSet = jsonArray;

                        XApplication.getInstance().getPreference().setString("PREF_WIDGET_DATA_KEY", mDateSet.toString());
                    }

                    setData(context);
                }

                // The service is stopped on success and on error alike.
                context.stopService(service);
            }

            @Override
            public void doInBackground(NetworkData networkData) {
            }

            @Override
            public void onError(NetworkData networkData) {
                remoteViews.setViewVisibility(R.id.layoutLoading, View.GONE);
                appWidgetManager.updateAppWidget(componentName, remoteViews);

                context.stopService(service);
            }
        });

        NetworkLoader.getInstance().sendRequest(networkData);
    }

    /**
     * Draws the record at mDataPosition with all click handlers bound, then enables each arrow
     * only when a record exists in that direction.
     */
    private void setData(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName componentName = new ComponentName(context, SHWidget.class);
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.shwidget);

        remoteViews.setViewVisibility(R.id.layoutLoading, View.GONE);

        remoteViews.setOnClickPendingIntent(R.id.ivLaunch, call(context, CALL_TYPE.LAUNCH));
        remoteViews.setOnClickPendingIntent(R.id.textLaunch, call(context, CALL_TYPE.LAUNCH));
        remoteViews.setOnClickPendingIntent(R.id.btnReset, call(context, CALL_TYPE.RESET));
        remoteViews.setOnClickPendingIntent(R.id.btnBalance, call(context, CALL_TYPE.BALANCE));
        remoteViews.setOnClickPendingIntent(R.id.btnEasy, call(context, CALL_TYPE.EASY_PAY));
        remoteViews.setOnClickPendingIntent(R.id.btnTransfer, call(context, CALL_TYPE.TRANSFER));

        // Without records only the data-empty message is set; the other views keep whatever the
        // rebuilt layout shows.
        if (mDateSet.length() > 0) {
            JSONObject jo = mDateSet.optJSONObject(mDataPosition);

            String account = jo.optString("ACTNO");
            String balance = jo.optString("ACT_BAL");
            String target = jo.optString("REMK", "");
            String date = jo.optString("TR_DATE", "");
            String time = jo.optString("TR_TIME", "");
            String title = jo.optString("TR_KIND_NM", "");
            // Missing amounts default to "0", and a missing TR_TY defaults to "1", which is then
            // treated as a deposit.
            String debit = jo.optString("OAMT_TR_AMT", "0");
            String credit = jo.optString("IAMT_TR_AMT", "0");
            String type = jo.optString("TR_TY", "1");

            // Turns any zero-valued amount such as "000" into plain "0" before it is formatted.
            if (Long.parseLong(debit) == 0) {
                debit = "0";
            }

            if (Long.parseLong(credit) == 0) {
                credit = "0";
            }

            remoteViews.setTextViewText(R.id.textAccount, StringUtil.accountForm("48", account));
            remoteViews.setTextViewText(R.id.textBalance, StringUtil.moneyForm(balance));

            // An empty TR_TY shows the empty-balance message instead of the recent transaction.
            if (StringUtil.isNotEmpty(type)) {
                // Type 1 gets the deposit label and type 2 the withdrawal label; any other type
                // keeps TR_KIND_NM as the title.
                if ("1".equals(type)) {
                    title = "입금";
                } else if ("2".equals(type)) {
                    title = "출금";
                }

                String recentDate = date + time;

                // If parsing fails, the raw joined date and time string is shown as it came.
                try {
                    Date dateObj = getFormat.parse(recentDate);
                    recentDate = dateFormat.format(dateObj);
                } catch (ParseException e) {
                    LogUtil.e(TAG, e.getMessage(), e);
                }

                remoteViews.setTextViewText(R.id.textRecentDate, recentDate);
                remoteViews.setTextViewText(R.id.textRecentName, target);
                remoteViews.setTextViewText(R.id.textRecentType, title);

                // Withdrawals show the debit with a leading minus, deposits show the credit, and
                // any other type shows zero in a neutral color.
                if ("2".equals(type)) {
                    remoteViews.setTextColor(R.id.textRecentType, context.getResources().getColor(R.color.colorFF4646));
                    remoteViews.setTextColor(R.id.textRecentMoney, context.getResources().getColor(R.color.colorFF4646));
                    remoteViews.setTextViewText(R.id.textRecentMoney, "-" + StringUtil.moneyForm(debit));
                } else if ("1".equals(type)) {
                    remoteViews.setTextColor(R.id.textRecentType, context.getResources().getColor(R.color.color507AFF));
                    remoteViews.setTextColor(R.id.textRecentMoney, context.getResources().getColor(R.color.color507AFF));
                    remoteViews.setTextViewText(R.id.textRecentMoney, StringUtil.moneyForm(credit));
                } else {
                    remoteViews.setTextColor(R.id.textRecentType, context.getResources().getColor(R.color.color222));
                    remoteViews.setTextColor(R.id.textRecentMoney, context.getResources().getColor(R.color.color222));
                    remoteViews.setTextViewText(R.id.textRecentMoney, StringUtil.moneyForm("0"));
                }

                remoteViews.setViewVisibility(R.id.layoutRecent, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.textEmpty, View.GONE);
            } else {
                remoteViews.setViewVisibility(R.id.layoutRecent, View.GONE);
                remoteViews.setViewVisibility(R.id.textEmpty, View.VISIBLE);
                remoteViews.setTextViewText(R.id.textEmpty, context.getString(R.string.widget_balance_empty));
            }

            // NEXT stays live only while a later record exists: with 3 records, position 1 passes
            // 2 > 1, and position 2 gets the DUMMY handler.
            if (mDateSet.length() > 1 && (mDateSet.length() - 1) > mDataPosition) {
                remoteViews.setImageViewResource(R.id.btnNext, R.drawable.arrow_r_on);
                remoteViews.setOnClickPendingIntent(R.id.btnNext, call(context, CALL_TYPE.NEXT));
            } else {
                remoteViews.setImageViewResource(R.id.btnNext, R.drawable.arrow_r_off);
                remoteViews.setOnClickPendingIntent(R.id.btnNext, call(context, CALL_TYPE.DUMMY));
            }

            // PREV is live from position 1 upward; at 0 it gets the DUMMY handler and the off
            // arrow.
            if (mDataPosition > 0) {
                remoteViews.setImageViewResource(R.id.btnPrev, R.drawable.arrow_l_on);
                remoteViews.setOnClickPendingIntent(R.id.btnPrev, call(context, CALL_TYPE.PREV));
            } else {
                remoteViews.setImageViewResource(R.id.btnPrev, R.drawable.arrow_l_off);
                remoteViews.setOnClickPendingIntent(R.id.btnPrev, call(context, CALL_TYPE.DUMMY));
            }
        } else {
            remoteViews.setTextViewText(R.id.textEmpty, context.getString(R.string.widget_data_empty));
        }

        // Updating by ComponentName applies these views to every instance of the widget.
        appWidgetManager.updateAppWidget(componentName, remoteViews);
    }
}
