// Stand-in for the OZ report viewer SDK's shared settings: the screen metrics and paths the host
// fills in (OZReportViewerImpl.storage) and the helpers the viewer's windows call.
package oz.main;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.BitmapFactory;
import android.util.TypedValue;
import android.widget.TextView;

import java.io.InputStream;

public class OZStorage {
    public static int m_dpi, m_width, m_height, m_screenWidth, m_screenHeight;
    public static float m_xdpi, m_ydpi, m_scaledDensity;
    public static Point m_SignPadiconMargin = new Point(), m_SignPadPrevNexticonMargin = new Point();
    public static String tmpCacheDir, Language, m_strLan, m_helpURL;
    public static float padding_1;
    public static int padding_3, padding_5, padding_10, padding_20;
    private static int androidApi;

    public static void nativeSetAndroidApi(int api) {
        androidApi = api;
    }

    public static float getDensityDPI() {
        return m_dpi > 0 ? m_dpi / 160f : 1f;
    }

    public static float getScreenDPI() {
        return m_xdpi;
    }

    /** "R.drawable.name": a host resource overriding the bundled image; none is registered here (-1). */
    public static int getCustomID(String name) {
        return -1;
    }

    /** Asset path of a bundled image. */
    public static String getImagePath(String path) {
        return path;
    }

    public static Drawable getDrawable(InputStream in) {
        return new BitmapDrawable(null, BitmapFactory.decodeStream(in));
    }

    public static int DpToPx(Context context, int dp, boolean round) {
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
        return round ? Math.round(px) : (int) px;
    }

    /** Shrinks the text until it fits the view's width on one line. */
    public static void refitTextView(TextView view) {
        int width = view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
        if (width <= 0) return;
        float size = view.getTextSize();
        while (size > 8 && view.getPaint().measureText(view.getText().toString()) > width) {
            size -= 1;
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }
}
