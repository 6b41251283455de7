/*
 * Runs the widget's balance flow end to end under Robolectric, against a fake bank server that is
 * started once for the class and holds one customer with three accounts. The test sets the login
 * preference by hand, sends a BALANCE broadcast to the widget, and then runs the update service
 * that the broadcast started. It polls the widget's views until the fetched balance appears, steps
 * to the next account, rebuilds the view as if the phone were rotated, and then repeats the fetch
 * through the balance button.
 */
package kr.co.cu.onbank.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.nortevia.xecure.XApplication;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

import kr.co.cu.commonmodule.define.AppDefine;
import kr.co.cu.onbank.R;
import stubs.server.BankServer;

/**
 * Job 5, the balance widget: a tap on the balance button of a logged-in widget starts
 * WidgetUpdateService, whose UPDATE broadcast makes SHWidget fetch the customer's accounts from
 * the bank server and show the first account's balance.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SHWidgetTest.ShadowProviderUpdate.class)
public class SHWidgetTest {

    /** Robolectric shadows updates by widget id only; SHWidget updates its provider's widgets. */
    @Implements(AppWidgetManager.class)
    public static class ShadowProviderUpdate extends ShadowAppWidgetManager {
        /**
         * Looks up every widget id registered for the provider and hands the views to the id-based
         * overload, so a widget made with createWidget shows what SHWidget pushes and getViewFor
         * can read it back.
         */
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    /**
     * Shared by all tests of the class: it is started in startBank before any test and stopped in
     * stopBank after the last one.
     */
    private static BankServer bank;

    @BeforeClass
    public static void startBank() throws Exception {
        bank = BankServer.start();
    }

    @AfterClass
    public static void stopBank() {
        bank.stop();
    }

    @Test
    public void balanceTapShowsTheServersBalance() throws Exception {
        // The static domain must point at the local server before the broadcast, because the fetch
        // runs only after the update service starts.
        AppDefine.DOMAIN = bank.getDomain();
        // Expected numbers: the first account opens at 150000, and the test expects the 25000
        // booked on it to leave 125,000. The second account's 7000 is what next shows, and the
        // third account's 3000 is never asserted.
        BankServer.Customer customer = bank.addCustomer("P0000123", "홍길동");
        BankServer.Account account = bank.addAccount(customer, "48123456789012", "월급통장", 150000);
        bank.book(account, "카드", 0, 25000);
        bank.addAccount(customer, "48123456789013", "적금통장", 7000);
        bank.addAccount(customer, "48123456789014", "모임통장", 3000);

        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // The returned id is the key for every later getViewFor call, and the shwidget layout
        // supplies textBalance, layoutRecent, btnNext and btnBalance.
        int widgetId = widgets.createWidget(SHWidget.class, R.layout.shwidget);
        // the login (LoginActivity) leaves the customer's number for the widget
        XApplication.getInstance().getPreference().setString("PREF_WIDGET_LOGIN_KEY", customer.perno);

        // The action is the enum constant's name, and setClass makes the broadcast explicit so it
        // reaches SHWidget without an intent filter.
        app.sendBroadcast(new Intent(SHWidget.CALL_TYPE.BALANCE.name()).setClass(app, SHWidget.class));
        // Broadcasts are delivered through the main looper, so idling it makes onReceive run
        // before the started services are checked.
        shadowOf(Looper.getMainLooper()).idle();
        Intent service = shadowOf(app).getNextStartedService();
        assertNotNull("BALANCE starts the update service", service);
        assertEquals(WidgetUpdateService.class.getName(), service.getComponent().getClassName());
        // Robolectric only records started services, so the test builds the service from the
        // recorded intent and calls create and startCommand (flags 0, start id 1) itself.
        Robolectric.buildService(WidgetUpdateService.class, service).create().startCommand(0, 1);

        View view = widgets.getViewFor(widgetId);
        TextView balance = view.findViewById(R.id.textBalance);
        // The balance arrives later than startCommand returns, so the loop waits up to 10 seconds.
        // Each round it idles the main looper so posted widget updates apply, then looks the
        // TextView up again to follow the view the widget shows now.
        long end = System.currentTimeMillis() + 10000;
        while (!"125,000".equals(balance.getText().toString()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            balance = widgets.getViewFor(widgetId).findViewById(R.id.textBalance);
        }
        // After a timeout this assertion reports whatever text was last read.
        assertEquals("125,000", balance.getText().toString());
        assertEquals(View.VISIBLE, widgets.getViewFor(widgetId).findViewById(R.id.layoutRecent).getVisibility());

        // next shows the second account; the widget drawn again keeps its buttons, and the balance
        // fetched again starts from the first account, so next shows the second one again
        widgets.getViewFor(widgetId).findViewById(R.id.btnNext).performClick();
        // The click posts its work, so idling is needed before the balance reads 7,000, which is
        // the second account's 7000 with grouping.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("7,000", ((TextView) widgets.getViewFor(widgetId).findViewById(R.id.textBalance)).getText().toString());
        // The view is rebuilt from the stored RemoteViews, so the click on btnBalance below only
        // works if the pending intents were set on those views.
        widgets.reconstructWidgetViewAsIfPhoneWasRotated(widgetId);
        widgets.getViewFor(widgetId).findViewById(R.id.btnBalance).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        service = shadowOf(app).getNextStartedService();
        assertNotNull("the balance button starts the update service", service);
        Robolectric.buildService(WidgetUpdateService.class, service).create().startCommand(0, 1);
        // A fresh deadline is set for the second fetch, and the same polling rules apply.
        end = System.currentTimeMillis() + 10000;
        while (!"125,000".equals(balance.getText().toString()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            balance = widgets.getViewFor(widgetId).findViewById(R.id.textBalance);
        }
        assertEquals("125,000", balance.getText().toString());
        // If the fetch had kept the earlier position, next would move on to the third account
        // instead of showing 7,000.
        widgets.getViewFor(widgetId).findViewById(R.id.btnNext).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("7,000", ((TextView) widgets.getViewFor(widgetId).findViewById(R.id.textBalance)).getText().toString());
    }
}
