package kr.co.cu.onbank.web;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * <PRE>
 * 1. About       : 앱 메인 WebView (레이아웃에서 생성)
 * 2. ClassName   : SHWebView
 * </PRE>
 */
public class SHWebView extends WebView {

    public SHWebView(Context context) {
        super(context);
    }

    public SHWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
