/*
 * Parses a response message into a list of assertions and reads the AAID and key id out of an
 * assertion's TLV bytes. parse empties the list, then calls newAssertion for each entry's
 * assertion string. The base class keeps the raw strings, while subclasses wrap them in
 * TlvAssertion objects. Call decode on a TlvAssertion before its getters, which return null until
 * then.
 */
package com.priretec.fido.uaf.protocol;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.priretec.fido.uaf.util.Base64URLHelper;
import com.priretec.fido.uaf.util.TLVHelper;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * A UAF response message of the client (an array holding one response for UAF 1.0) and its
 * assertions; RegistrationResponse and AuthenticationResponse read it the same way.
 */
class OperationResponse {

    protected final List<Object> assertions = new ArrayList<>();

    public void parse(String uafProtocolMessage) {
        JsonElement root = JsonParser.parseString(uafProtocolMessage);
        JsonObject response = root.isJsonArray() ? root.getAsJsonArray().get(0).getAsJsonObject() : root.getAsJsonObject();
        // Clearing first makes a second parse replace the assertions instead of adding to them.
        assertions.clear();
        JsonArray list = response.has("assertions") ? response.getAsJsonArray("assertions") : new JsonArray();
        for (JsonElement e : list) {
            assertions.add(newAssertion(e.getAsJsonObject().get("assertion").getAsString()));
        }
    }

    /**
     * Called once per assertion, in message order. Subclasses override it to choose the object
     * that is stored.
     */
    protected Object newAssertion(String assertion) {
        return assertion;
    }

    public List<Object> getAssertions() {
        return assertions;
    }

    /** An assertion's TLV: the AAID and key id found in it (UAF tags 0x2E0B and 0x2E09; tags with bit 0x1000 hold others). */
    static class TlvAssertion {
        private final String assertion;
        private String aaid;
        private String keyId;

        TlvAssertion(String assertion) {
            this.assertion = assertion;
        }

        public void decode() {
            byte[] tlv = Base64URLHelper.decode(assertion);
            walk(tlv, 0, tlv.length);
        }

        private void walk(byte[] tlv, int offset, int end) {
            // A header needs four bytes: a two-byte tag and a two-byte length, both little-endian.
            // Trailing bytes too short for a header are ignored.
            while (offset + 4 <= end) {
                int tag = TLVHelper.readTag(tlv, offset) & 0xFFFF;
                // Masking turns the signed short into 0 to 65535, so a length such as 0x8000 does
                // not become negative.
                int length = TLVHelper.readLength(tlv, offset + 2) & 0xFFFF;
                int value = offset + 4;
                // Example: bytes 0B 2E 04 00 give tag 0x2E0B and length 4, so the next four bytes
                // become the AAID string.
                if (tag == 0x2E0B) aaid = new String(TLVHelper.subArray(tlv, value, length), StandardCharsets.UTF_8);
                else if (tag == 0x2E09) keyId = Base64URLHelper.encodeToString(TLVHelper.subArray(tlv, value, length));
                else if ((tag & 0x1000) != 0) walk(tlv, value, Math.min(end, value + length));
                // The value is skipped whether it was read or not. If the length runs past the
                // array on a tag that is read, subArray throws.
                offset = value + length;
            }
        }

        public String getAaid() {
            return aaid;
        }

        public String getKeyId() {
            return keyId;
        }
    }
}
