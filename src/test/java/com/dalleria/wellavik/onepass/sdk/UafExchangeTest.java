package com.dalleria.wellavik.onepass.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.EditText;

import com.dalleria.common.http.RaonHttpRequest;
import com.dalleria.oms.OMSFingerPrintManager;
import com.dalleria.oms.OMSPinManager;
import com.dalleria.wellavik.onepass.sdk.data.ServerEndpoints;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.priretec.fido.sw.asm.api.ASMProcessorActivity;
import kr.co.cu.onbank.R;
import com.priretec.fido.uaf.application.GetUAFRequest;
import com.priretec.fido.uaf.application.SendUAFResponse;
import com.priretec.fido.uaf.application.UAFContext;
import com.priretec.fido.uaf.application.UAFMessage;
import com.priretec.fido.uaf.protocol.AuthenticationRequest;
import com.priretec.fido.uaf.protocol.DeregisterAuthenticator;
import com.priretec.fido.uaf.protocol.DeregistrationRequest;
import com.priretec.fido.uaf.protocol.RegistrationRequest;
import com.priretec.fido.uaf.util.Base64URLHelper;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.nio.charset.StandardCharsets;

import stubs.server.FidoServer;

/**
 * The UAF exchange of the SDK with the FIDO server (stand-in): the SDK's request and response
 * messages over its HTTP layer to the addresses of ServerEndpoints; the ASM (ASMProcessorActivity
 * and its handlers) with the PIN and fingerprint authenticators makes and signs the assertions.
 * The UAF client between them (UAFProcessor) is not in the build (see README): the test plays it.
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

    private static JsonObject first(JsonObject reply) {
        return JsonParser.parseString(UAFMessage.fromJSON(reply.toString()).getUafProtocolMessage())
                .getAsJsonArray().get(0).getAsJsonObject();
    }

    private static String fcParams(JsonObject request) {
        JsonObject fc = new JsonObject();
        fc.addProperty("appID", request.getAsJsonObject("header").get("appID").getAsString());
        fc.addProperty("challenge", request.get("challenge").getAsString());
        fc.addProperty("facetID", "android:apk-key-hash:test");
        return Base64URLHelper.encode(fc.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** One ASM request through ASMProcessorActivity; pins are typed into the PIN pad in turn. */
    private JsonObject asm(String type, int index, JsonObject args, String... pins) {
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
        request.addProperty("authenticatorIndex", index);
        request.add("args", args);
        Bundle bundle = new Bundle();
        bundle.putString("message", request.toString());
        processor.process(bundle, 3501, context);
        shadowOf(Looper.getMainLooper()).idle();
        for (String pin : pins) {
            Dialog pad = ShadowDialog.getLatestDialog();
            ((EditText) pad.findViewById(android.R.id.edit)).setText(pin);
            pad.findViewById(android.R.id.button1).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (index == 1) {
            fingerprintSensor().authenticationSucceeds();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("no ASM answer", result[0]);
        return JsonParser.parseString(result[0].getString("message")).getAsJsonObject();
    }

    /** Registers (index 0 PIN, 1 fingerprint) for a new Reg transaction; returns the server's status. */
    private int register(String user, int index, String... pins) throws Exception {
        JsonObject reply = uafRequest("Reg", server.openTransaction("Reg", user, null));
        RegistrationRequest reg = new RegistrationRequest();
        reg.parse(UAFMessage.fromJSON(reply.toString()).getUafProtocolMessage());
        JsonObject request = first(reply);
        assertEquals(request.get("challenge").getAsString(), reg.getChallenge());
        String fc = fcParams(request);
        JsonObject args = new JsonObject();
        args.addProperty("appID", "onbank-" + user);
        args.addProperty("username", user);
        args.addProperty("finalChallenge", fc);
        return uafResponse(request, fc, asm("Register", index, args, pins));
    }

    /** Authenticates for an Auth transaction; returns the server's status, or the ASM's when it refuses. */
    private int authenticate(String user, int index, String... pins) throws Exception {
        String trId = server.openTransaction("Auth", user, null);
        JsonObject reply = uafRequest("Auth", trId);
        if (reply.get("statusCode").getAsInt() != 1200) return reply.get("statusCode").getAsInt();
        AuthenticationRequest auth = new AuthenticationRequest();
        auth.parse(UAFMessage.fromJSON(reply.toString()).getUafProtocolMessage());
        assertEquals(1, auth.getPathInfo().getPathList().length);
        JsonObject request = first(reply);
        String fc = fcParams(request);
        JsonObject args = new JsonObject();
        args.addProperty("appID", "onbank-" + user);
        args.addProperty("finalChallenge", fc);
        JsonObject answer = asm("Authenticate", index, args, pins);
        if (answer.get("statusCode").getAsInt() != 0) return answer.get("statusCode").getAsInt();
        return uafResponse(request, fc, answer);
    }

    /** SendUAFResponse with the ASM's assertion, as the SDK's sessions send it. */
    private int uafResponse(JsonObject request, String fcParams, JsonObject asmAnswer) throws Exception {
        assertEquals(0, asmAnswer.get("statusCode").getAsInt());
        JsonObject response = new JsonObject();
        response.add("header", request.getAsJsonObject("header"));
        response.addProperty("fcParams", fcParams);
        JsonArray assertions = new JsonArray();
        assertions.add(asmAnswer.getAsJsonObject("responseData"));
        response.add("assertions", assertions);
        JsonArray message = new JsonArray();
        message.add(response);
        SendUAFResponse send = new SendUAFResponse();
        send.setUafResponse(message.toString());
        return exchange(ServerEndpoints.getUafResponseUrl(), 2, send.toJSON()).get("statusCode").getAsInt();
    }

    private ShadowFingerprintManager fingerprintSensor() {
        return Shadow.extract(context.getSystemService(FingerprintManager.class));
    }

    /** Register, authenticate and release with the PIN authenticator. */
    @Test
    public void registerAuthenticateRelease() throws Exception {
        assertEquals(1200, register("user-1", 0, "123456", "123456"));
        assertEquals(1, server.registrationCount("user-1"));
        assertEquals(1200, authenticate("user-1", 0, "123456"));

        String trId = server.openTransaction("Dereg", "user-1", null);
        DeregistrationRequest dereg = new DeregistrationRequest();
        dereg.parse(UAFMessage.fromJSON(uafRequest("Dereg", trId).toString()).getUafProtocolMessage());
        DeregisterAuthenticator released = dereg.getAuthenticators()[0];
        JsonObject args = new JsonObject();
        args.addProperty("appID", "onbank-user-1");
        args.addProperty("keyID", released.getKeyId());
        assertEquals(0, asm("Deregister", 0, args).get("statusCode").getAsInt());
        assertEquals(0, server.registrationCount("user-1"));
        assertEquals(1481, authenticate("user-1", 0));
        JsonObject getRegs = new JsonObject();
        getRegs.addProperty("appID", "onbank-user-1");
        assertEquals(0, asm("GetRegistrations", 0, getRegs).getAsJsonObject("responseData")
                .getAsJsonArray("appRegs").get(0).getAsJsonObject().getAsJsonArray("keyIDs").size());
    }

    /** A wrong PIN is retried up to the verify count, then refused; a mistyped confirmation restarts registration. */
    @Test
    public void wrongPinAndVerifyCount() throws Exception {
        assertEquals(1200, register("user-2", 0, "111111", "222222", "111111", "111111"));
        assertEquals(1200, authenticate("user-2", 0, "999999", "111111"));
        assertEquals(2, authenticate("user-2", 0, "999999", "888888"));
    }

    /** The fingerprint authenticator registers and signs against the host's fingerprint sensor. */
    @Test
    public void fingerprint() throws Exception {
        fingerprintSensor().setIsHardwareDetected(true);
        fingerprintSensor().setDefaultFingerprints(1);
        assertEquals(1200, register("user-3", 1));
        assertEquals(1200, authenticate("user-3", 1));
    }
}
