package task;

import android.app.Activity;
import android.content.Intent;
import android.widget.BaseAdapter;

import tw.com.privaza.chineseradio.CountryActivity;

/**
 * The app's small screen tasks, chosen by kind. 19 ("choiceCountryActivity"): on the first
 * start, with no country stored, the welcome screen gives way to the country choice, which starts
 * the welcome screen again once a country is saved. 20: the favourites list shows its reordered
 * rows (the owner is the list's adapter).
 */
public final class UiTask implements Runnable {
    public final int kind;
    public final Object owner;

    public UiTask(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 19: {
                final Activity activity = (Activity) owner;
                activity.runOnUiThread(() -> {
                    activity.startActivity(new Intent(activity, CountryActivity.class));
                    activity.finish();
                });
                break;
            }
            default:
                ((BaseAdapter) owner).notifyDataSetChanged();
                break;
        }
    }
}
