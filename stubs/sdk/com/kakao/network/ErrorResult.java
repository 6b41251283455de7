// Stand-in for the Kakao SDK's (v1) error result.
package com.kakao.network;

public class ErrorResult {
    private final String message;

    public ErrorResult(String message) {
        this.message = message;
    }

    public String getErrorMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "ErrorResult{" + message + "}";
    }
}
