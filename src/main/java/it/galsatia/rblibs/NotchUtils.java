package it.galsatia.rblibs;

import android.app.Activity;
import android.view.DisplayCutout;
import android.view.WindowInsets;

import java.util.List;

/**
 * Reads the display cutout (notch) safe insets of an activity's window, in pixels.
 */
public class NotchUtils {

    public static class Notch {
        public float top, right, bottom, left;

        public Notch(float top, float right, float bottom, float left) {
            this.top = top;
            this.right = right;
            this.bottom = bottom;
            this.left = left;
        }
    }

    /**
     * Adds one Notch when the display has a cutout. Returns false when the window insets are not
     * available (e.g. the window is not attached yet).
     */
    public static boolean getNotchSizes(Activity activity, List<Notch> notches) {
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        if (insets == null) {
            return false;
        }
        DisplayCutout cutout = insets.getDisplayCutout();
        if (cutout != null) {
            notches.add(new Notch(cutout.getSafeInsetTop(), cutout.getSafeInsetRight(),
                    cutout.getSafeInsetBottom(), cutout.getSafeInsetLeft()));
        }
        return true;
    }
}
