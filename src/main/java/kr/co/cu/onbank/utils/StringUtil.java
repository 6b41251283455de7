package kr.co.cu.onbank.utils;

import java.math.BigDecimal;
import java.text.DecimalFormat;

/**
 * <PRE>
 * 1. About       : 문자열 관련 유틸 (빈 값 검사, 금액/계좌/전화번호/바코드 표시 형식)
 * 2. ClassName   : StringUtil
 * </PRE>
 */
public class StringUtil {

    /**
     * null, or a value whose text is empty.
     */
    public static boolean isEmpty(Object value) {
        return value == null || value.toString().length() == 0;
    }

    public static boolean isNotEmpty(Object value) {
        return !isEmpty(value);
    }

    public static boolean isEmptyString(String value) {
        return value == null || value.length() == 0;
    }

    /**
     * null 이면 "" 를 반환
     */
    public static String getString(String value) {
        return value == null ? "" : value;
    }

    /**
     * Only "Y" (either case) counts as yes.
     */
    public static boolean checkYn(String value) {
        return "Y".equalsIgnoreCase(value);
    }

    /**
     * 숫자만 남긴다. "1,000원" gives "1000", null gives "".
     */
    public static String getOnlyDigit(String value) {
        return value == null ? "" : value.replaceAll("[^0-9]", "");
    }

    /**
     * Pads on the left with pad until the length is reached: lpad("7", 2, "0") gives "07".
     */
    public static String lpad(String value, int length, String pad) {
        StringBuilder sb = new StringBuilder(getString(value));
        while (sb.length() < length && !isEmptyString(pad)) {
            sb.insert(0, pad);
        }
        return sb.toString();
    }

    public static String moneyForm(long money) {
        return new DecimalFormat("#,##0").format(money);
    }

    /**
     * 금액 형식: "1234567" gives "1,234,567" (separators already present are dropped first). A
     * value that is not a number is returned as it is.
     */
    public static String moneyForm(String money) {
        if (isEmptyString(money)) {
            return getString(money);
        }
        try {
            return new DecimalFormat("#,##0.##").format(new BigDecimal(money.replace(",", "").trim()));
        } catch (NumberFormatException e) {
            return money;
        }
    }

    private static final String[] HANGUL_DIGIT = {"", "일", "이", "삼", "사", "오", "육", "칠", "팔", "구"};
    private static final String[] HANGUL_UNIT = {"", "십", "백", "천"};
    private static final String[] HANGUL_GROUP = {"", "만", "억", "조", "경"};

    /**
     * 금액 한글 표기: "12,345" gives "일만이천삼백사십오", "0" gives "영".
     */
    public static String moneyToHangul(String money) {
        String digits = getOnlyDigit(money).replaceFirst("^0+", "");
        if (digits.length() == 0) {
            return isEmptyString(getOnlyDigit(money)) ? "" : "영";
        }
        StringBuilder sb = new StringBuilder();
        int len = digits.length();
        for (int i = 0; i < len; i++) {
            int pos = len - 1 - i;
            int d = digits.charAt(i) - '0';
            if (d > 0) {
                sb.append(HANGUL_DIGIT[d]).append(HANGUL_UNIT[pos % 4]);
            }
            if (pos % 4 == 0 && pos / 4 < HANGUL_GROUP.length) {
                int groupStart = Math.max(0, i - 3);
                if (Integer.parseInt(digits.substring(groupStart, i + 1)) > 0) {
                    sb.append(HANGUL_GROUP[pos / 4]);
                }
            }
        }
        return sb.toString();
    }

    /**
     * 계좌번호 형식. For 신협 (bank code "48") 12 or 13 digits are split 3-3-rest, so
     * "131012345678" gives "131-012-345678". Other banks' numbers are returned as given.
     */
    public static String accountForm(String bankCode, String accountNo) {
        String digits = getOnlyDigit(accountNo);
        if ("48".equals(bankCode) && (digits.length() == 12 || digits.length() == 13)) {
            return digits.substring(0, 3) + "-" + digits.substring(3, 6) + "-" + digits.substring(6);
        }
        return getString(accountNo);
    }

    /**
     * 바코드 번호 형식: groups of four digits, "1234567890" gives "1234 5678 90".
     */
    public static String barcodeForm(String barcode) {
        String digits = getOnlyDigit(barcode);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < digits.length(); i += 4) {
            if (i > 0) sb.append(' ');
            sb.append(digits, i, Math.min(i + 4, digits.length()));
        }
        return sb.toString();
    }

    /**
     * 전화번호 형식: "01012345678" gives "010-1234-5678", "0212345678" gives "02-1234-5678". Any
     * other length is returned as given.
     */
    public static String phoneNumberForm(String phoneNumber) {
        String digits = getOnlyDigit(phoneNumber);
        if (digits.startsWith("02") && (digits.length() == 9 || digits.length() == 10)) {
            return digits.replaceFirst("(\\d{2})(\\d{3,4})(\\d{4})", "$1-$2-$3");
        }
        if (digits.length() == 10 || digits.length() == 11) {
            return digits.replaceFirst("(\\d{3})(\\d{3,4})(\\d{4})", "$1-$2-$3");
        }
        return getString(phoneNumber);
    }
}
