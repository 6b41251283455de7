// Stand-in for the SAS scraping engine's exception: an error code and a message.
package kr.co.solledor.sasapi.common;

public class SASException extends Exception {
    private final String code;

    public SASException(String code, String message) {
        super(message);
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
