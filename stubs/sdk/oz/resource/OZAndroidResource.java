// Stand-in for the OZ report viewer SDK's label table. The SDK's localized labels are not in the
// tree: a label is the last part of its key ("voice.recorder.play" → "play"); a numeric id gives
// its hex form.
package oz.resource;

public class OZAndroidResource {
    public static String getResource(String key) {
        return key == null ? "" : key.substring(key.lastIndexOf('.') + 1);
    }

    public static String getResource(int id) {
        return Integer.toHexString(id);
    }
}
