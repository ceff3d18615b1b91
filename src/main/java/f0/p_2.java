package f0;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import androidx.core.content.res.ResourcesCompat;

/**
 * androidx.core's ResourcesCompat under the name the search results' rows call: a colour and a
 * drawable for a theme.
 */
public final class p_2 {

    private p_2() {
    }

    public static int b(Resources resources, int id, Resources.Theme theme) {
        return ResourcesCompat.getColor(resources, id, theme);
    }

    public static Drawable c(Resources resources, int id, Resources.Theme theme) {
        return ResourcesCompat.getDrawable(resources, id, theme);
    }
}
