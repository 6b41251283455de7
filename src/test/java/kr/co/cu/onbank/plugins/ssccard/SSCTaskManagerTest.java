/*
 * Exercises the digital OTP card tasks of SSCTaskManager in sequence under Robolectric. Each step
 * goes through run, which executes one AsyncTask and then drains the main looper so the task's
 * callback can store its CallbackInfo in a one-slot array. The steps share state that
 * SSCTaskManager keeps statically: the server session from TaskConnect, the card manager, the
 * transaction auth number and the transaction info. Because of that, connect, registration-code
 * confirm and PIN registration must come before the later calls. setUp deletes the card so each
 * test starts without one.
 */
package kr.co.cu.onbank.plugins.ssccard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.AsyncTask;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import kr.or.kftc.ssc.vo.SSCCardStatus;

/** The digital OTP card as the ssc* bridge commands drive it through SSCTaskManager's tasks. */
@RunWith(RobolectricTestRunner.class)
public class SSCTaskManagerTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // The card manager comes from a static getter and can carry an installed card from an
        // earlier test, so it is wiped before every test.
        SSCTaskManager.getSscCardManager(context).deleteCard();
    }

    /**
     * Returns whatever the task's callback last wrote into out[0]; the slot is never reset, so a
     * task that reports nothing leaves the previous call's info in place.
     */
    private SSCTaskManager.CallbackInfo run(AsyncTask<String, Void, Throwable> task, SSCTaskManager.CallbackInfo[] out,
            String... args) throws Exception {
        // get() blocks until the background work ends. The callback arrives on the main thread, so
        // the main looper is idled before out[0] is read.
        task.execute(args).get();
        ShadowLooper.idleMainLooper();
        return out[0];
    }

    @Test
    public void registerPinInstallCardAndSignATransaction() throws Exception {
        // A one-slot array lets the lambda write its result, since the lambda may only capture
        // effectively final locals.
        SSCTaskManager.CallbackInfo[] out = new SSCTaskManager.CallbackInfo[1];
        SSCTaskManager.SSCTaskCallback cb = info -> out[0] = info;

        // TaskConnect must run first: it creates the server session whose keypad cipher key the
        // later PIN tasks rely on.
        assertEquals(true, run(new SSCTaskManager.TaskConnect(context, cb), out).getResultObj());
        assertNotNull(SSCTaskManager.getSSCLftcServerSession().getKeypadCipherKey());

        // a PIN cannot be registered before the app registration code is confirmed
        SSCTaskManager.CallbackInfo info = run(new SSCTaskManager.TaskRequestPinReg(context, cb), out, "enc-1234", "900101");
        assertNull(info.getResultObj());
        assertEquals("2002", info.getErrCode());

        // Once the 8-digit code is confirmed, the same PIN registration call that failed with 2002
        // now returns a card token string.
        assertEquals(true, run(new SSCTaskManager.TaskRequestRegCodeConfirm(context, cb), out, "12345678").getResultObj());
        String cardToken = (String) run(new SSCTaskManager.TaskRequestPinReg(context, cb), out, "enc-1234", "900101").getResultObj();
        // processCardToken installs the card from the token, which is what makes the serial number
        // non-empty.
        assertTrue(SSCTaskManager.getSscCardManager(context).processCardToken(cardToken));
        assertFalse(SSCTaskManager.getSscCardManager(context).getSerialNo().isEmpty());

        SSCCardStatus status = (SSCCardStatus) run(new SSCTaskManager.TaskRequestCardStatus(context, cb), out).getResultObj();
        assertEquals("00", status.getUserStatus());
        assertEquals("00", status.getAppStatus());

        // A wrong encrypted PIN gives no result, and the fail count comes back as the string "1".
        // The correct PIN right after still succeeds.
        info = run(new SSCTaskManager.TaskRequestPinConfirm(context, cb), out, "enc-0000");
        assertNull(info.getResultObj());
        assertEquals("1", info.getFailCount());
        assertNotNull(run(new SSCTaskManager.TaskRequestPinConfirm(context, cb), out, "enc-1234").getResultObj());

        // The auth number is also kept statically on SSCTaskManager. TaskRequestTranInfo reads it,
        // so it must run after this step.
        String authNum = (String) run(new SSCTaskManager.TaskRequestTranAuthNum(context, cb), out, "T01", "enc-1234").getResultObj();
        assertTrue(authNum.matches("\\d{6}"));
        assertEquals(authNum, SSCTaskManager.getTranAuthNum().getAuthNumStr());
        run(new SSCTaskManager.TaskRequestTranInfo(context, cb), out, "T01", "enc-1234");
        // The transaction content starts with the code "T01" and the auth number from the step
        // above, joined by "|".
        assertTrue(SSCTaskManager.getSSCTranInfo().getTranCont().startsWith("T01|" + authNum + "|"));
    }

    @Test
    public void fiveWrongPinsLockTheCard() throws Exception {
        SSCTaskManager.CallbackInfo[] out = new SSCTaskManager.CallbackInfo[1];
        SSCTaskManager.SSCTaskCallback cb = info -> out[0] = info;
        run(new SSCTaskManager.TaskConnect(context, cb), out);
        run(new SSCTaskManager.TaskRequestRegCodeConfirm(context, cb), out, "12345678");
        run(new SSCTaskManager.TaskRequestPinReg(context, cb), out, "enc-1234", "900101");

        // Each change attempt presents the wrong current PIN "enc-9999". After five of them, even
        // the correct PIN is refused with 3003, and the user status reads "02".
        for (int i = 0; i < 5; i++) run(new SSCTaskManager.TaskRequestPinChg(context, cb), out, "enc-9999", "enc-5678");
        SSCTaskManager.CallbackInfo info = run(new SSCTaskManager.TaskRequestPinConfirm(context, cb), out, "enc-1234");
        assertNull(info.getResultObj());
        assertEquals("3003", info.getErrCode());
        assertEquals("02", ((SSCCardStatus) run(new SSCTaskManager.TaskRequestCardStatus(context, cb), out).getResultObj()).getUserStatus());
    }
}
