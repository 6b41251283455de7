package kr.co.cu.onbank;

/**
 * 사용자 정의 Permission 추가
 *
 */
public final class Manifest {
    /**
     * Holds this app's custom permission name. In IntroActivity, the explicit android.Manifest
     * import takes precedence over this same-package class.
     */
    public static final class permission {
        public static final String CU = "kr.co.cu.onbank.permission.CU";
    }
}
