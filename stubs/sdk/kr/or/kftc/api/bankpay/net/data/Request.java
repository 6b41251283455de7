// Stand-in for the KFTC BankPay SDK's request: a transaction code and its fields.
package kr.or.kftc.api.bankpay.net.data;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

public class Request {
    private final String code;
    private final Map<String, Object> fields = new LinkedHashMap<>();

    public Request(Context context, String code) {
        this.code = code;
    }

    public Request put(String key, Object value) {
        fields.put(key, value);
        return this;
    }

    public String getCode() {
        return code;
    }

    public Object get(String key) {
        return fields.get(key);
    }
}
