/*
 * Pins down the StringUtil rules the screens display with. These are the empty and Y/N checks,
 * amount grouping and Korean numerals, and account, phone and barcode grouping, each checked with
 * literal inputs and expected outputs.
 */
package kr.co.cu.onbank.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.junit.Test;

/** The display and empty-value rules that the account, transfer and ZeroPay screens rest on. */
public class StringUtilTest {

    @Test
    public void emptyChecksTakeAnyValue() {
        assertTrue(StringUtil.isEmpty(null));
        assertTrue(StringUtil.isEmpty(""));
        // isEmpty accepts any object: null and "" count as empty, but an empty JSONArray does not.
        assertFalse(StringUtil.isEmpty(new JSONArray()));
        assertTrue(StringUtil.isEmptyString(null));
        assertFalse(StringUtil.isNotEmpty(""));
        // checkYn accepts a lowercase "y", and null gives false.
        assertTrue(StringUtil.checkYn("y"));
        assertFalse(StringUtil.checkYn(null));
    }

    @Test
    public void amountsAreFormatted() {
        assertEquals("1,234,567", StringUtil.moneyForm("1234567"));
        // Existing commas are stripped before grouping, so formatting twice changes nothing. Text
        // that is not a number comes back as it was.
        assertEquals("1,234,567", StringUtil.moneyForm("1,234,567"));
        assertEquals("-30,000", StringUtil.moneyForm(-30000L));
        assertEquals("abc", StringUtil.moneyForm("abc"));
        assertEquals("1000", StringUtil.getOnlyDigit("1,000원"));
        assertEquals("일만이천삼백사십오", StringUtil.moneyToHangul("12,345"));
        // Zero digits are skipped: 100,000,010 reads as 일억 plus 일십. A lone 0 gives 영.
        assertEquals("일억일십", StringUtil.moneyToHangul("100000010"));
        assertEquals("영", StringUtil.moneyToHangul("0"));
    }

    @Test
    public void numbersAreGroupedForDisplay() {
        // Bank code "48" groups twelve digits as 3-3-6, while the number under code "20" comes
        // back ungrouped.
        assertEquals("131-012-345678", StringUtil.accountForm("48", "131012345678"));
        assertEquals("1002123456789", StringUtil.accountForm("20", "1002123456789"));
        assertEquals("", StringUtil.accountForm("", ""));
        assertEquals("010-1234-5678", StringUtil.phoneNumberForm("01012345678"));
        // The two-digit Seoul prefix 02 splits as 2-3-4, where the 010 mobile number splits as
        // 3-4-4.
        assertEquals("02-123-4567", StringUtil.phoneNumberForm("021234567"));
        assertEquals("1234 5678 90", StringUtil.barcodeForm("1234567890"));
        assertEquals("07", StringUtil.lpad("7", 2, "0"));
    }
}
