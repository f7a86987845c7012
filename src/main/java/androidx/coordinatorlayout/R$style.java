/*
 * Reads theme color attributes and blends colors: one getColor falls back to defaultColor when
 * resolution yields null, while the View overload throws instead, naming the view's class.
 */
package androidx.coordinatorlayout;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;

import androidx.core.graphics.ColorUtils;

import com.google.android.material.resources.MaterialAttributes;

public class R$style {
    public static int getColor(Context context, int colorAttr, int defaultColor) {
        TypedValue value = MaterialAttributes.resolve(context, colorAttr);
        return value != null ? value.data : defaultColor;
    }

    public static int layer(int backgroundColor, int overlayColor, float overlayAlphaPercentage) {
        // Scales only the overlay's alpha, then draws the overlay over the background; for
        // example, alpha 200 at 0.5 rounds to 100.
        int modifiedOverlayColor = ColorUtils.setAlphaComponent(overlayColor, Math.round(((float) Color.alpha(overlayColor)) * overlayAlphaPercentage));
        return ColorUtils.compositeColors(modifiedOverlayColor, backgroundColor);
    }

    public static int getColor(View view, int colorAttr) {
        return MaterialAttributes.resolveOrThrow(view.getContext(), colorAttr, view.getClass().getCanonicalName());
    }
}
