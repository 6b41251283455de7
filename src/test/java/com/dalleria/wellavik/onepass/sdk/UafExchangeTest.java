package com.dalleria.wellavik.onepass.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.ResultReceiver;
import android.widget.EditText;

import com.dalleria.common.http.RaonHttpRequest;
import com.dalleria.oms.OMSFingerPrintManager;
import com.dalleria.oms.OMSPinManager;
import com.dalleria.oms.asm.install.AuthenticatorInstaller;
import com.dalleria.wellavik.onepass.sdk.data.ServerEndpoints;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.priretec.fido.client.asm.process.ASMManager;
import com.priretec.fido.client.process.UAFClientActivity;
import com.priretec.fido.client.process.UAFProcessor;
import com.priretec.fido.sw.asm.api.ASMProcessorActivity;
import kr.co.cu.onbank.R;
import com.priretec.fido.uaf.application.GetUAFRequest;
import com.priretec.fido.uaf.application.SendUAFResponse;
import com.priretec.fido.uaf.application.UAFContext;
import com.priretec.fido.uaf.application.UAFMessage;
import com.priretec.fido.uaf.protocol.AuthenticationRequest;
import com.priretec.fido.uaf.protocol.RegistrationRequest;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;


import stubs.server.FidoServer;

/**
 * The UAF exchange of the SDK with the FIDO server (stand-in): the SDK's request and response
 * messages over its HTTP layer to the addresses of ServerEndpoints; the ASM (ASMProcessorActivity
 * and its handlers) with the PIN and fingerprint authenticators makes and signs the assertions.
 * The UAF client between them (UAFProcessor) runs as the sessions start it.
 */
@RunWith(RobolectricTestRunner.class)
public class UafExchangeTest {

    private static FidoServer server;
    private Context context;

    @BeforeClass
    public static void startServer() throws Exception {
        System.setProperty("onbank.fido.port", "0");
        server = new FidoServer().start();
        System.setProperty("onbank.fido.port", String.valueOf(server.port()));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // the address the SDK is given (OnePassManager.setInitInfo's topsUrl) comes from the setting
        ServerEndpoints.setBaseUrl("http://127.0.0.1:" + System.getProperty("onbank.fido.port"));
        // the PIN pad and fingerprint prompt as OnePassPlugin sets them up
        OMSPinManager.SetPinLayoutResId(R.layout.pin_custom_ctrlview);
        OMSPinManager.SetPinCheckResId(R.drawable.pw_on);
        OMSPinManager.SetPinUncheckResId(R.drawable.pw_off);
        OMSPinManager.SetVerifyCount(2);
        OMSFingerPrintManager.SetFingerPrintLayout(R.layout.fingerprint_dialog_bottom);
        // the app's signing certificate, which the client's facet id is made of (the host installs the app unsigned)
        PackageInfo app = shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName());
        app.signatures = new Signature[]{new Signature(new byte[]{0x30, 0x03, 0x02, 0x01, 0x01})};
    }

    /** An SDK exchange: the message goes out over RaonHttpRequest, the reply comes back on the main thread. */
    private JsonObject exchange(String url, int op, String json) throws InterruptedException {
        final String[] reply = new String[1];
        RaonHttpRequest.response(context, url, op, json, (c, container) ->
                reply[0] = container.getStatusCode() == 200 ? container.getData() : "{\"statusCode\":-1}");
        for (int i = 0; i < 500 && reply[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("no reply from " + url, reply[0]);
        return JsonParser.parseString(reply[0]).getAsJsonObject();
    }

    /** GetUAFRequest for the transaction as the SDK's sessions send it; the UAF request inside the reply. */
    private JsonObject uafRequest(String op, String trId) throws Exception {
        GetUAFRequest request = new GetUAFRequest();
        request.setOp(op);
        UAFContext uafContext = new UAFContext();
        uafContext.getClientInfo().setAppID(trId);
        uafContext.getClientInfo().setOrigin("device-1");
        uafContext.getClientInfo().setFacetID("android:apk-key-hash:test");
        request.setContext(uafContext.toJSON());
        return exchange(ServerEndpoints.getUafRequestUrl(), 1, request.toJSON());
    }

    /**
     * The UAF client as a session starts it (BaseOperation.startUafClient) with the server's reply;
     * what the client answers through the session's ResultReceiver. Its screen stops at its layout,
     * whose name is hidden (see clientScreenStopsAtItsLayout), so the test does what onCreate and
     * onResume do past it: ASMManager.initialize, UAFProcessor.process.
     */
    private Bundle client(JsonObject reply, String... pins) throws Exception {
        final Bundle[] result = new Bundle[1];
        BaseOperation.startUafClient(context, reply.toString(), new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                result[0] = resultData;
            }
        });
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        UAFClientActivity activity = Robolectric.buildActivity(UAFClientActivity.class, intent).get();
        ASMManager.initialize(activity);
        UAFProcessor.process(activity, intent, true);
        shadowOf(Looper.getMainLooper()).idle();
        typePins(pins);
        if (context.getSystemService(FingerprintManager.class).isHardwareDetected()) {
            fingerprintSensor().authenticationSucceeds();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("no answer from the UAF client", result[0]);
        assertEquals("UAF_OPERATION_RESULT", result[0].getString("UAFIntentType"));
        assertEquals(0, result[0].getShort("errorCode"));
        return result[0];
    }

    private static void typePins(String... pins) {
        for (String pin : pins) {
            Dialog pad = ShadowDialog.getLatestDialog();
            ((EditText) pad.findViewById(android.R.id.edit)).setText(pin);
            pad.findViewById(android.R.id.button1).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Registers with the authenticator (PIN or fingerprint) for a new Reg transaction; returns the server's status. */
    private int register(String user, String aaid, String... pins) throws Exception {
        JsonObject reply = uafRequest("Reg", server.openTransaction("Reg", user, null, aaid));
        RegistrationRequest reg = new RegistrationRequest();
        reg.parse(UAFMessage.fromJSON(reply.toString()).getUafProtocolMessage());
        assertNotNull(reg.getChallenge());
        return uafResponse(client(reply, pins));
    }

    /** Authenticates for an Auth transaction; returns the server's status. */
    private int authenticate(String user, String... pins) throws Exception {
        JsonObject reply = uafRequest("Auth", server.openTransaction("Auth", user, null));
        if (reply.get("statusCode").getAsInt() != 1200) return reply.get("statusCode").getAsInt();
        AuthenticationRequest auth = new AuthenticationRequest();
        auth.parse(UAFMessage.fromJSON(reply.toString()).getUafProtocolMessage());
        assertEquals(1, auth.getPathInfo().getPathList().length);
        return uafResponse(client(reply, pins));
    }

    /** SendUAFResponse with the client's UAF response, as the SDK's sessions send it. */
    private int uafResponse(Bundle clientResult) throws Exception {
        SendUAFResponse send = new SendUAFResponse();
        send.setUafResponse(UAFMessage.fromJSON(clientResult.getString("message")).getUafProtocolMessage());
        return exchange(ServerEndpoints.getUafResponseUrl(), 2, send.toJSON()).get("statusCode").getAsInt();
    }

    /** One ASM request through ASMProcessorActivity, as the client makes it; pins are typed into the PIN pad in turn. */
    private JsonObject asm(String type, JsonObject args, String... pins) {
        final Bundle[] result = new Bundle[1];
        ASMProcessorActivity processor = new ASMProcessorActivity();
        processor.setFidoClientResponseHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                result[0] = msg.getData();
            }
        });
        JsonObject request = new JsonObject();
        request.addProperty("requestType", type);
        request.addProperty("authenticatorIndex", 0);
        request.add("args", args);
        Bundle bundle = new Bundle();
        bundle.putString("message", request.toString());
        processor.process(bundle, 3501, context);
        shadowOf(Looper.getMainLooper()).idle();
        typePins(pins);
        assertNotNull("no ASM answer", result[0]);
        return JsonParser.parseString(result[0].getString("message")).getAsJsonObject();
    }

    private ShadowFingerprintManager fingerprintSensor() {
        return Shadow.extract(context.getSystemService(FingerprintManager.class));
    }

    /** Register, authenticate and release with the PIN authenticator. */
    @Test
    public void registerAuthenticateRelease() throws Exception {
        assertEquals(1200, register("user-1", null, "123456", "123456"));
        assertEquals(1, server.registrationCount("user-1"));
        assertEquals(1200, authenticate("user-1", "123456"));

        int keys = registeredKeys();
        client(uafRequest("Dereg", server.openTransaction("Dereg", "user-1", null)));
        assertEquals(0, server.registrationCount("user-1"));
        assertEquals(keys - 1, registeredKeys());
        assertEquals(1481, authenticate("user-1"));
    }

    /** The keys the PIN authenticator holds for the server's app id (ASM GetRegistrations). */
    private int registeredKeys() {
        JsonObject getRegs = new JsonObject();
        getRegs.addProperty("appID", server.baseUrl() + "/fido/facets");
        return asm("GetRegistrations", getRegs).getAsJsonObject("responseData")
                .getAsJsonArray("appRegs").get(0).getAsJsonObject().getAsJsonArray("keyIDs").size();
    }

    /** A wrong PIN is retried up to the verify count, then refused; a mistyped confirmation restarts registration. */
    @Test
    public void wrongPinAndVerifyCount() throws Exception {
        assertEquals(1200, register("user-2", null, "111111", "222222", "111111", "111111"));
        assertEquals(1200, authenticate("user-2", "999999", "111111"));
        JsonObject args = new JsonObject();
        args.addProperty("appID", server.baseUrl() + "/fido/facets");
        args.addProperty("finalChallenge", "challenge");
        assertEquals(2, asm("Authenticate", args, "999999", "888888").get("statusCode").getAsInt());
    }

    /** The fingerprint authenticator, chosen by the server's policy, registers and signs against the host's fingerprint sensor. */
    @Test
    public void fingerprint() throws Exception {
        fingerprintSensor().setIsHardwareDetected(true);
        fingerprintSensor().setDefaultFingerprints(1);
        assertEquals(1200, register("user-3", AuthenticatorInstaller.AAID_FINGERPRINT));
        assertEquals(1200, authenticate("user-3"));
    }

    /** Signing a transaction: the ASM has the user confirm its text first, and that dialog's resource names are hidden (blank). */
    @Test(expected = Resources.NotFoundException.class)
    public void transactionStopsAtTheAsmConfirmDialog() throws Exception {
        assertEquals(1200, register("user-4", null, "123456", "123456"));
        client(uafRequest("Auth", server.openTransaction("Auth", "user-4", "이체 10,000원")));
    }

    /** The client's screen, started as the sessions start it, stops at its layout: the layout's name is hidden (blank). */
    @Test(expected = Resources.NotFoundException.class)
    public void clientScreenStopsAtItsLayout() {
        BaseOperation.startUafClient(context, "{}", new ResultReceiver(null));
        Robolectric.buildActivity(UAFClientActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
    }
}
