// Stand-in for the OZ report viewer SDK's editing helpers.
package oz.viewer.ui.edit;

public class AEditableUtil {
    /** Three channels (0..255) as the six-digit hex colour the memo settings store, without '#'. */
    public static String getConvert10to16(int c1, int c2, int c3) {
        return String.format("%02X%02X%02X", c1 & 0xff, c2 & 0xff, c3 & 0xff);
    }
}
