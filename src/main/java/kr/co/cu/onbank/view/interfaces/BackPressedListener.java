package kr.co.cu.onbank.view.interfaces;

/**
 * Takes the next back press of a screen (BaseActivity.setBackPressedListener).
 */
public interface BackPressedListener {
    void onBackPressed();
}
