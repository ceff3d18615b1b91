package androidx.fragment.app;

import android.content.Context;

/**
 * The shrinker's name for androidx's Fragment: a thin Fragment that keeps the short names its
 * subclass (BaseRadioFragment) overrides. v(Context) is onAttach, B() is onDetach (run after the
 * real onDetach, which sets the framework's own "called" flag), and g0_3 is the flag the shrunk
 * code set in place of super.onDetach().
 */
public class s_2 extends Fragment {

    public boolean g0_3;

    @Override
    public void onAttach(Context context) {
        v(context);
    }

    public void v(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        B();
    }

    public void B() {
    }
}
