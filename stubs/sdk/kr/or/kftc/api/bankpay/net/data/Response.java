// Stand-in for the KFTC BankPay SDK's response: a result code, a message and the answer's fields.
package kr.or.kftc.api.bankpay.net.data;

import java.util.LinkedHashMap;
import java.util.Map;

public class Response {
    private final String code, message;
    private final Map<String, Object> fields = new LinkedHashMap<>();

    public Response(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public Response put(String key, Object value) {
        fields.put(key, value);
        return this;
    }

    public String getCode() { return code; }
    public String getMessage() { return message; }
    public Object get(String key) { return fields.get(key); }
    public boolean has(String key) { return fields.containsKey(key); }
    public Map<String, Object> getAll() { return fields; }

    @Override
    public String toString() {
        return code + " " + message + " " + fields;
    }
}
