// Stand-in for UMP's ConsentDebugSettings: empty debug settings.
package com.google.android.ump;

import android.content.Context;

/**
 * Debug settings for a consent update; the app sets none.
 */
public class ConsentDebugSettings {
    private ConsentDebugSettings() {
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public ConsentDebugSettings build() {
            return new ConsentDebugSettings();
        }
    }
}
