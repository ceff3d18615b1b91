// Stand-in for play-services-basement's CollectionUtils, whose listOf(T...) the shrinker renamed to a.
package com.google.android.gms.common.util;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Collection helpers.
 */
public final class CollectionUtils {
    private CollectionUtils() {
    }

    /** An unmodifiable list of the given elements (listOf in the real class). */
    @SafeVarargs
    public static <T> List<T> a(T... elements) {
        return Collections.unmodifiableList(Arrays.asList(elements));
    }
}
