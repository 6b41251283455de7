// Stand-in for the OZ report viewer SDK's editing constants: gaps (px at canvas scale 1) of the
// selection tracker.
package oz.viewer.ui.edit;

public class AEditableConst {
    public static class Size {
        public static final float EDITABLE_GAP_2_5 = 2.5f;
        public static final float EDITABLE_GAP_5 = 5f;
        public static final float EDITABLE_GAP_6 = 6f;
    }
}
