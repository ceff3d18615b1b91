/*
 * Adapts four kinds of screen to one BaseAdapter, with the kind fixed by which constructor built
 * it and with no row data of its own. Every count, item and view lookup reads the owner's current
 * array or list, so the adapter always shows whatever the screen holds when the list asks. getView
 * picks a path by kind. Country and station rows reuse a bare TextView. Alarm rows cache their
 * child views in a holder kept in the view's tag.
 */
package ui;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import app.audio.effects.AlarmData;
import app.favorites.FavoriteChannelStore;
import app.listener.AlarmViewHolder;
import tw.com.privaza.chineseradio.AlarmMainActivity;
import tw.com.privaza.chineseradio.AlarmSettingActivity;
import tw.com.privaza.chineseradio.AlarmSettingNewActivity;
import tw.com.privaza.chineseradio.CountryActivity;
import tw.com.privaza.chineseradio.R;
import tw.com.privaza.chineseradio.controller.FavoriteChannel;

/**
 * The list adapters of the country choice and the alarm screens, chosen by kind; the rows are
 * read from the screen.
 * <ul>
 * <li>4: the country choice's rows, one single-choice row per name of the screen's countryNames.</li>
 * <li>0: the alarm screens' station spinner, one row per FavoriteChannel of the screen's
 * favoriteChannels, showing the channel's name; getItem is the FavoriteChannel.</li>
 * <li>1: the alarm list, one row per AlarmData of AlarmMainActivity.alarmItems: the time, the
 * repeat days, the station and whether the alarm is on.</li>
 * </ul>
 */
public final class ScreenRowsAdapter extends BaseAdapter {
    public final int kind;
    /**
     * The screen that supplies the rows. Every cast below relies on the kind matching its type:
     * kind 1 only with AlarmMainActivity, kind 0 with either alarm-setting screen, and kind 4 with
     * CountryActivity.
     */
    public final Object owner;

    public ScreenRowsAdapter(CountryActivity activity, int kind) {
        this.owner = activity;
        this.kind = kind;
    }

    public ScreenRowsAdapter(AlarmSettingActivity activity) {
        this.owner = activity;
        this.kind = 0;
    }

    public ScreenRowsAdapter(AlarmSettingNewActivity activity) {
        this.owner = activity;
        this.kind = 0;
    }

    public ScreenRowsAdapter(AlarmMainActivity activity) {
        this.owner = activity;
        this.kind = 1;
    }

    /** The rows of kinds 0 and 1, read from the screen each time (it may replace its list). */
    private List<?> rows() {
        if (kind == 1) {
            return ((AlarmMainActivity) owner).alarmItems;
        }
        // Both setting screens keep a favoriteChannels list, so instanceof picks which field to
        // read.
        return owner instanceof AlarmSettingActivity ? ((AlarmSettingActivity) owner).favoriteChannels
                : ((AlarmSettingNewActivity) owner).favoriteChannels;
    }

    @Override
    public int getCount() {
        // Only kind 4 reads the country array here; every other kind goes through rows().
        if (kind == 4) {
            return ((CountryActivity) owner).countryNames.length;
        }
        return rows().size();
    }

    @Override
    public Object getItem(int position) {
        if (kind == 4) {
            return ((CountryActivity) owner).countryNames[position];
        }
        return rows().get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes when rows move; BaseAdapter reports ids as
        // unstable by default.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Kind 0 is a spinner, so the closed spinner uses the plain spinner layout and
        // getDropDownView supplies the open list's layout.
        if (kind == 0) {
            return stationRow(position, convertView, parent, android.R.layout.simple_spinner_item);
        }
        if (kind == 1) {
            return alarmRow(position, convertView, parent);
        }
        // Any kind other than 0 and 1 ends here. The recycled view can be cast straight to
        // TextView because the single-choice layout's root is a text view, and a recycled row only
        // comes from this same adapter.
        TextView row = (TextView) convertView;
        if (row == null) {
            row = (TextView) LayoutInflater.from(parent.getContext())
                    .inflate(android.R.layout.simple_list_item_single_choice, parent, false);
        }
        row.setText(((CountryActivity) owner).countryNames[position]);
        return row;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (kind == 0) {
            return stationRow(position, convertView, parent, android.R.layout.simple_spinner_dropdown_item);
        }
        // Kinds 1 and 4 draw the same view in a drop-down as in the list.
        return getView(position, convertView, parent);
    }

    private View stationRow(int position, View convertView, ViewGroup parent, int layout) {
        TextView row = (TextView) convertView;
        if (row == null) {
            row = (TextView) LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        }
        // getItem returns the FavoriteChannel, so kind 0 rows show only its name.
        row.setText(((FavoriteChannel) getItem(position)).getChannelName());
        return row;
    }

    private View alarmRow(int position, View convertView, ViewGroup parent) {
        AlarmViewHolder holder;
        // Child views are looked up once, when the row is inflated. A recycled row takes them back
        // from its tag, so every row built here must carry an AlarmViewHolder.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.alarm_listview_item, parent, false);
            holder = new AlarmViewHolder();
            holder.iconView = convertView.findViewById(R.id.alarmItemIcon);
            holder.tableLayout = convertView.findViewById(R.id.alarmItemTable);
            holder.hourView = convertView.findViewById(R.id.alarmItemHour);
            holder.minuteView = convertView.findViewById(R.id.alarmItemMinute);
            holder.detailView = convertView.findViewById(R.id.alarmItemDetail);
            holder.labelView = convertView.findViewById(R.id.alarmItemLabel);
            holder.switchView = convertView.findViewById(R.id.alarmItemSwitch);
            convertView.setTag(holder);
        } else {
            holder = (AlarmViewHolder) convertView.getTag();
        }
        Context context = parent.getContext();
        AlarmData alarm = (AlarmData) getItem(position);
        // Hour and minute are stored as text. Parsing and padding turns "7" into "07". Locale.US
        // keeps ASCII digits, and text that is not a number throws NumberFormatException.
        holder.hourView.setText(String.format(Locale.US, "%02d", Integer.parseInt(alarm.hour)));
        holder.minuteView.setText(String.format(Locale.US, "%02d", Integer.parseInt(alarm.minute)));
        holder.detailView.setText(repeatText(context.getResources(), alarm.weekDays));
        FavoriteChannel station = FavoriteChannelStore.findFavorite(context, alarm.stationId);
        // If the station is no longer a favourite, the raw stationId is shown in its place.
        holder.labelView.setText(station == null ? alarm.stationId : station.getChannelName());
        // Only "true", in any case, counts as on; null or any other text leaves the switch off.
        boolean on = Boolean.parseBoolean(alarm.stateOn);
        holder.switchView.setChecked(on);
        // An alarm that is off is drawn at half opacity.
        holder.tableLayout.setAlpha(on ? 1f : 0.5f);
        return convertView;
    }

    /**
     * "Plays once", or the checked days in week order under their localized names, worded as on
     * the alarm screens.
     */
    private static String repeatText(Resources res, String weekDays) {
        // Null, empty or blank text means no repeat days.
        if (weekDays == null || weekDays.trim().length() == 0) {
            return res.getString(R.string.activity_alarm_alarm_playonce_desc);
        }
        // Resource entries 0 to 6 must be the stored day tokens in Monday-first order, matching
        // the order of names.
        String[] categories = res.getStringArray(R.array.alarmCategory);
        int[] names = {R.string.activity_alarm_mon, R.string.activity_alarm_tue, R.string.activity_alarm_wed,
                R.string.activity_alarm_thu, R.string.activity_alarm_fri, R.string.activity_alarm_sat,
                R.string.activity_alarm_sun};
        // Tokens are matched exactly, so a space after a comma stops that day from matching.
        List<String> days = Arrays.asList(weekDays.split(","));
        ArrayList<String> shown = new ArrayList<>();
        // Days come out in week order, not input order. For example, if the stored text is entry 4
        // then entry 0, the result reads Monday, then Friday.
        for (int i = 0; i < names.length; i++) {
            if (days.contains(categories[i])) {
                shown.add(res.getString(names[i]));
            }
        }
        // If no token matches, the join is empty and the result is the two parts separated by two
        // spaces.
        return String.format("%s %s %s", res.getString(R.string.activity_alarm_alarm_everyweek_part1),
                String.join(", ", shown), res.getString(R.string.activity_alarm_alarm_everyweek_part2));
    }
}
