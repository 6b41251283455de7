package com.dalleria.wellavik.onepass.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.dalleria.common.http.RaonHttpRequest;
import com.dalleria.oms.auth.utility.RawKeyHandle;
import com.dalleria.wellavik.onepass.sdk.data.ServerEndpoints;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.priretec.fido.core.exception.FidoException;
import com.priretec.fido.uaf.application.GetUAFRequest;
import com.priretec.fido.uaf.application.SendUAFResponse;
import com.priretec.fido.uaf.application.UAFContext;
import com.priretec.fido.uaf.application.UAFMessage;
import com.priretec.fido.uaf.auth.assertion.AuthAssertion;
import com.priretec.fido.uaf.protocol.AuthenticationRequest;
import com.priretec.fido.uaf.protocol.DeregisterAuthenticator;
import com.priretec.fido.uaf.protocol.DeregistrationRequest;
import com.priretec.fido.uaf.protocol.RegistrationRequest;
import com.priretec.fido.uaf.util.Base64URLHelper;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.interfaces.ECPrivateKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPrivateKeySpec;
import java.util.HashMap;
import java.util.Map;

import stubs.server.FidoServer;

/**
 * The UAF exchange of the SDK with the FIDO server (stand-in): the SDK's request and response
 * messages over its HTTP layer to the addresses of ServerEndpoints, with a PIN authenticator that
 * keeps its key in the SDK's wrapped key handle (wrapped under the PIN) and signs with the SDK's
 * authentication assertion. The UAF client and ASM screens that carry this on a device are not in
 * the build (see README); the test plays their part.
 */
@RunWith(RobolectricTestRunner.class)
public class UafExchangeTest {

    private static FidoServer server;
    private static final String AAID = "0012#0004";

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

    /** The software PIN authenticator: one wrapped key per key id. */
    static class PinAuthenticator {
        final Map<String, byte[]> keys = new HashMap<>();
        int counter = 0;

        String register(String pin, JsonObject request, String fcParams) throws Exception {
            KeyPairGenerator g = KeyPairGenerator.getInstance("EC");
            g.initialize(new ECGenParameterSpec("secp256r1"));
            KeyPair pair = g.generateKeyPair();
            byte[] keyId = new byte[16];
            new SecureRandom().nextBytes(keyId);
            byte[] pub = pair.getPublic().getEncoded();

            ByteArrayOutputStream krd = new ByteArrayOutputStream();
            tlv(krd, 0x2E0B, AAID.getBytes(StandardCharsets.US_ASCII));
            tlv(krd, 0x2E0E, new byte[]{1, 0, 1, 2, 0, 1, 1});       // version 1, mode 1, ECDSA-SHA256-DER, X.509 key
            tlv(krd, 0x2E0A, sha256(fcParams.getBytes(StandardCharsets.UTF_8)));
            tlv(krd, 0x2E09, keyId);
            tlv(krd, 0x2E0D, new byte[8]);
            tlv(krd, 0x2E0C, pub);
            ByteArrayOutputStream krdTlv = new ByteArrayOutputStream();
            tlv(krdTlv, 0x3E03, krd.toByteArray());
            ByteArrayOutputStream attestation = new ByteArrayOutputStream();
            tlv(attestation, 0x2E06, signature(pair.getPrivate(), krdTlv.toByteArray()));
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            body.write(krdTlv.toByteArray());
            tlv(body, 0x3E08, attestation.toByteArray());
            ByteArrayOutputStream assertion = new ByteArrayOutputStream();
            tlv(assertion, 0x3E01, body.toByteArray());

            RawKeyHandle handle = new RawKeyHandle();
            handle.setKeyHandle(scalar((ECPrivateKey) pair.getPrivate()));
            handle.setPublicKey(pub);
            handle.setAppId(request.getAsJsonObject("header").get("appID").getAsString().getBytes(StandardCharsets.UTF_8));
            handle.setSignature(new byte[0]);
            keys.put(Base64URLHelper.encode(keyId), handle.encrypt(pin.getBytes(StandardCharsets.UTF_8)));
            return Base64URLHelper.encode(assertion.toByteArray());
        }

        String authenticate(String pin, String keyId, String fcParams, String transactionText) throws Exception {
            RawKeyHandle handle = RawKeyHandle.deserialize(keys.get(keyId), pin.getBytes(StandardCharsets.UTF_8));
            AuthAssertion a = new AuthAssertion();
            a.setAAID(AAID.getBytes(StandardCharsets.US_ASCII));
            a.setAuthenticatorVersion((short) 1);
            a.setAuthenticationMode((byte) (transactionText == null ? 1 : 2));
            a.setSignatureAlgAndEncoding((short) 2);
            a.setAuthnrNonce(new byte[8]);
            a.setFinalChallenge(sha256(fcParams.getBytes(StandardCharsets.UTF_8)));
            a.setKeyId(Base64URLHelper.decode(keyId));
            a.setSignCounter(++counter);
            if (transactionText != null) a.setTrContentHash(sha256(transactionText.getBytes(StandardCharsets.UTF_8)));
            a.setSignature(signature(privateKey(handle.getKeyHandle()), a.encodeSignedData()));
            return Base64URLHelper.encode(a.encode());
        }
    }

    /** An SDK exchange: the message goes out over RaonHttpRequest, the reply comes back on the main thread. */
    private static JsonObject exchange(String url, int op, String json) throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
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

    /** GetUAFRequest for the transaction, as the SDK's sessions send it (appID = trId, origin = device id). */
    private static JsonObject uafRequest(String op, String trId) throws Exception {
        GetUAFRequest request = new GetUAFRequest();
        request.setOp(op);
        UAFContext context = new UAFContext();
        context.getClientInfo().setAppID(trId);
        context.getClientInfo().setOrigin("device-1");
        context.getClientInfo().setFacetID("android:apk-key-hash:test");
        request.setContext(context.toJSON());
        return exchange(ServerEndpoints.getUafRequestUrl(), 1, request.toJSON());
    }

    private static String fcParams(JsonObject request) {
        JsonObject fc = new JsonObject();
        fc.addProperty("appID", request.getAsJsonObject("header").get("appID").getAsString());
        fc.addProperty("challenge", request.get("challenge").getAsString());
        fc.addProperty("facetID", "android:apk-key-hash:test");
        return Base64URLHelper.encode(fc.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** SendUAFResponse with one assertion, as the SDK's sessions send it. */
    private static int uafResponse(JsonObject request, String fcParams, String assertion) throws Exception {
        JsonObject response = new JsonObject();
        response.add("header", request.getAsJsonObject("header"));
        response.addProperty("fcParams", fcParams);
        JsonObject a = new JsonObject();
        a.addProperty("assertionScheme", "UAFV1TLV");
        a.addProperty("assertion", assertion);
        JsonArray assertions = new JsonArray();
        assertions.add(a);
        response.add("assertions", assertions);
        JsonArray message = new JsonArray();
        message.add(response);
        UAFMessage uaf = new UAFMessage();
        uaf.setUafProtocolMessage(message.toString());
        SendUAFResponse send = new SendUAFResponse();
        send.setUafResponse(UAFMessage.fromJSON(uaf.toJSON()).getUafProtocolMessage());
        return exchange(ServerEndpoints.getUafResponseUrl(), 2, send.toJSON()).get("statusCode").getAsInt();
    }

    private static JsonObject requestOf(JsonObject reply) {
        return JsonParser.parseString(UAFMessage.fromJSON(reply.toString()).getUafProtocolMessage())
                .getAsJsonArray().get(0).getAsJsonObject();
    }

    /** Register, authenticate, sign a transaction and release (deregister) with the PIN authenticator. */
    @Test
    public void registerAuthenticateSignRelease() throws Exception {
        // the address the SDK is given (OnePassManager.setInitInfo's topsUrl) comes from the setting
        ServerEndpoints.setBaseUrl("http://127.0.0.1:" + System.getProperty("onbank.fido.port"));
        PinAuthenticator pin = new PinAuthenticator();

        String trId = server.openTransaction("Reg", "user-1", null);
        JsonObject reply = uafRequest("Reg", trId);
        RegistrationRequest reg = new RegistrationRequest();
        reg.parse(UAFMessage.fromJSON(reply.toString()).getUafProtocolMessage());
        assertNotNull(reg.getChallenge());
        JsonObject request = requestOf(reply);
        String fc = fcParams(request);
        assertEquals(1200, uafResponse(request, fc, pin.register("1234", request, fc)));
        assertEquals(1, server.registrationCount("user-1"));
        String keyId = pin.keys.keySet().iterator().next();

        trId = server.openTransaction("Auth", "user-1", null);
        reply = uafRequest("Auth", trId);
        AuthenticationRequest auth = new AuthenticationRequest();
        auth.parse(UAFMessage.fromJSON(reply.toString()).getUafProtocolMessage());
        assertEquals(AAID, auth.getPathInfo().getPathList()[0]);
        request = requestOf(reply);
        fc = fcParams(request);
        assertEquals(1200, uafResponse(request, fc, pin.authenticate("1234", keyId, fc, null)));
        assertEquals("done", server.status(trId));

        String text = "Transfer 50,000 KRW to 110-222-333333";
        trId = server.openTransaction("Auth", "user-1", text);
        request = requestOf(uafRequest("Auth", trId));
        String shown = new String(Base64URLHelper.decode(request.getAsJsonArray("transaction").get(0)
                .getAsJsonObject().get("content").getAsString()), StandardCharsets.UTF_8);
        assertEquals(text, shown);
        fc = fcParams(request);
        assertEquals(1200, uafResponse(request, fc, pin.authenticate("1234", keyId, fc, shown)));

        trId = server.openTransaction("Auth", "user-1", text);          // a signature over other text fails
        request = requestOf(uafRequest("Auth", trId));
        fc = fcParams(request);
        assertEquals(1498, uafResponse(request, fc, pin.authenticate("1234", keyId, fc, "Transfer 90,000 KRW")));
        assertEquals("failed", server.status(trId));

        trId = server.openTransaction("Dereg", "user-1", null);
        DeregistrationRequest dereg = new DeregistrationRequest();
        dereg.parse(UAFMessage.fromJSON(uafRequest("Dereg", trId).toString()).getUafProtocolMessage());
        DeregisterAuthenticator released = dereg.getAuthenticators()[0];
        assertEquals(AAID, released.getAaid());
        pin.keys.remove(released.getKeyId());
        assertNull(pin.keys.get(keyId));
        assertEquals(0, server.registrationCount("user-1"));
        assertEquals(1481, uafRequest("Auth", server.openTransaction("Auth", "user-1", null)).get("statusCode").getAsInt());
    }

    /** A wrong PIN can't open the key; a replayed assertion (same challenge) is refused. */
    @Test
    public void wrongPinAndReplay() throws Exception {
        ServerEndpoints.setBaseUrl("http://127.0.0.1:" + System.getProperty("onbank.fido.port"));
        PinAuthenticator pin = new PinAuthenticator();
        JsonObject request = requestOf(uafRequest("Reg", server.openTransaction("Reg", "user-2", null)));
        String fc = fcParams(request);
        assertEquals(1200, uafResponse(request, fc, pin.register("1234", request, fc)));
        String keyId = pin.keys.keySet().iterator().next();

        request = requestOf(uafRequest("Auth", server.openTransaction("Auth", "user-2", null)));
        fc = fcParams(request);
        try {
            pin.authenticate("9999", keyId, fc, null);
            fail("a wrong PIN opened the key");
        } catch (FidoException expected) {
        }
        String assertion = pin.authenticate("1234", keyId, fc, null);
        assertEquals(1200, uafResponse(request, fc, assertion));
        assertEquals(1491, uafResponse(request, fc, assertion));
    }

    private static void tlv(ByteArrayOutputStream out, int tag, byte[] value) {
        out.write(tag);
        out.write(tag >> 8);
        out.write(value.length);
        out.write(value.length >> 8);
        out.write(value, 0, value.length);
    }

    private static byte[] sha256(byte[] data) throws Exception {
        return MessageDigest.getInstance("SHA-256").digest(data);
    }

    private static byte[] signature(PrivateKey key, byte[] data) throws Exception {
        Signature s = Signature.getInstance("SHA256withECDSA");
        s.initSign(key);
        s.update(data);
        return s.sign();
    }

    private static ECParameterSpec params() throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("EC");
        g.initialize(new ECGenParameterSpec("secp256r1"));
        return ((ECPrivateKey) g.generateKeyPair().getPrivate()).getParams();
    }

    private static byte[] scalar(ECPrivateKey key) {
        byte[] s = key.getS().toByteArray();
        byte[] out = new byte[32];
        System.arraycopy(s, Math.max(0, s.length - 32), out, Math.max(0, 32 - s.length), Math.min(32, s.length));
        return out;
    }

    private static PrivateKey privateKey(byte[] scalar) throws Exception {
        return KeyFactory.getInstance("EC").generatePrivate(new ECPrivateKeySpec(new BigInteger(1, scalar), params()));
    }
}
