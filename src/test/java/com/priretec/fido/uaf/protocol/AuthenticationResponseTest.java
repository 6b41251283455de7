/*
 * Checks that an AuthAssertion, encoded to TLV and placed Base64URL-encoded into a UAF Auth
 * message, can be read back. AuthenticationResponse.parse builds the assertion list, and only
 * after decode does the sign assertion give its AAID and key id.
 */
package com.priretec.fido.uaf.protocol;

import static org.junit.Assert.assertEquals;

import com.priretec.fido.uaf.auth.assertion.AuthAssertion;
import com.priretec.fido.uaf.util.Base64URLHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

/** The client's UAF response as the sessions read it: the AAID and key id inside the TLV assertion. */
@RunWith(RobolectricTestRunner.class)
public class AuthenticationResponseTest {

    @Test
    public void signAssertionGivesItsAaidAndKeyId() throws Exception {
        AuthAssertion assertion = new AuthAssertion();
        assertion.setAAID("0012#0001".getBytes(StandardCharsets.UTF_8));
        assertion.setAuthenticatorVersion((short) 1);
        assertion.setAuthenticationMode((byte) 1);
        assertion.setSignatureAlgAndEncoding((short) 1);
        assertion.setAuthnrNonce(new byte[8]);
        assertion.setFinalChallenge(new byte[]{1, 2, 3});
        assertion.setKeyId(new byte[]{9, 8, 7, 6});
        assertion.setSignCounter(5);
        assertion.setSignature(new byte[64]);
        // The message is a JSON array with one Auth header and one assertion of scheme UAFV1TLV,
        // which the parser yields as an AuthenticatorSignAssertion.
        String message = "[{\"header\":{\"op\":\"Auth\"},\"assertions\":[{\"assertionScheme\":\"UAFV1TLV\",\"assertion\":\""
                + Base64URLHelper.encodeToString(assertion.encode()) + "\"}]}]";

        AuthenticationResponse response = new AuthenticationResponse();
        response.parse(message);
        AuthenticatorSignAssertion sign = (AuthenticatorSignAssertion) response.getAssertions().get(0);
        sign.decode();
        assertEquals("0012#0001", sign.getAaid());
        // The key id comes back as Base64URL text rather than raw bytes, so the expected value is
        // encoded the same way.
        assertEquals(Base64URLHelper.encodeToString(new byte[]{9, 8, 7, 6}), sign.getKeyId());
    }
}
