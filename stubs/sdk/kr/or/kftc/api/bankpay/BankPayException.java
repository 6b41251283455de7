// Stand-in for the KFTC BankPay (ZeroPay) SDK's exception.
package kr.or.kftc.api.bankpay;

public class BankPayException extends Exception {
    public BankPayException(String message) {
        super(message);
    }
}
