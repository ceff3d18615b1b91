package storage;

import android.content.Context;

/**
 * The preference store under the name the interstitial bookkeeping uses ("childHitCount").
 */
public class ChildHitStore extends PreferenceStore {

    public ChildHitStore(Context context) {
        super(context);
    }
}
