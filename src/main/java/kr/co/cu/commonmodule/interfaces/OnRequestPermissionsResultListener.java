/*
 * Listener form of a permission request result: code, permissions and their parallel grant
 * results.
 */
package kr.co.cu.commonmodule.interfaces;

public interface OnRequestPermissionsResultListener {
    void onResult(int requestCode, String[] permissions, int[] grantResults);
}
