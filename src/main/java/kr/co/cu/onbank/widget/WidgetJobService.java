/*
 * Runs as a scheduled job that forgets the widget's login key and cached records, then broadcasts
 * RESET so every widget instance redraws its empty state. The job finishes inside onStartJob.
 */
package kr.co.cu.onbank.widget;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;

import com.nortevia.xecure.XApplication;

import kr.co.cu.commonmodule.utils.LogUtil;
import kr.co.cu.onbank.utils.PreferenceUtil;

public class WidgetJobService extends JobService {
    private static final String TAG = WidgetJobService.class.getSimpleName();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.d(TAG, "Start JobScheduler : " + startId);

        return super.onStartCommand(intent, flags, startId);
    }

    // 작업이 시작될때 호출됩니다
    @Override
    public boolean onStartJob(JobParameters params) {
        PreferenceUtil preferenceUtil = XApplication.getInstance().getPreference();
        preferenceUtil.remove("PREF_WIDGET_LOGIN_KEY");
        preferenceUtil.remove("PREF_WIDGET_DATA_KEY");

        AppWidgetManager wm = AppWidgetManager.getInstance(this);
        // setAction replaces the update action, so SHWidget gets RESET, and its RESET branch reads
        // no extras.
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intent.setAction(SHWidget.CALL_TYPE.RESET.name());
        intent.setClass(this, SHWidget.class);
        int[] ids = wm.getAppWidgetIds(new ComponentName(this, SHWidget.class));
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        sendBroadcast(intent);

        // Returning false tells the scheduler that no work is still running, so jobFinished need
        // not be called.
        return false;
    }

    // 작업이 끝나기 전에 중단될 때 JobScheduler에 의해 호출됩니다.
    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning false asks the scheduler not to reschedule a stopped job.
        return false;
    }
}
