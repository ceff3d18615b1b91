package ui;

import android.content.Context;

import androidx.fragment.app.Fragment;

/**
 * A Fragment whose attach and detach steps are the hooks its subclass (BaseRadioFragment)
 * overrides: v(Context) is onAttach, B() is onDetach (run after the real onDetach, which sets the
 * framework's own "called" flag), and detached is the flag the subclass sets then.
 */
public class AttachHookFragment extends Fragment {

    public boolean detached;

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
