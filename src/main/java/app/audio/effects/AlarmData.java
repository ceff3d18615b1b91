package app.audio.effects;

import java.io.Serializable;

/**
 * One row of the Alarm table (database.AlarmDao), field for column in the table's order. The
 * values other than id and createDate are kept as the text the alarm screens store: hour and
 * minute as numbers, weekDays as a comma list of alarmCategory strings ("" for a one-time alarm),
 * the three switches as "true"/"false", playTime in minutes and volume (-1 for the default).
 * createDate, the creation time in epoch milliseconds, also tells the alarm's PendingIntents apart.
 * Lists sort by time of day.
 */
public final class AlarmData implements Comparable<AlarmData>, Serializable {
    private static final long serialVersionUID = 1L;

    public int id;
    public String hour;
    public String minute;
    public String weekDays;
    public String stationId;
    public String stateOn;
    public String wifiOn;
    public String recorderOn;
    public String playTime;
    public String volume;
    public long createDate;

    public AlarmData() {
    }

    /** Earlier time of day first (hour, then minute, as numbers), then the older alarm first. */
    @Override
    public int compareTo(AlarmData other) {
        int result = Integer.compare(Integer.parseInt(hour), Integer.parseInt(other.hour));
        if (result == 0) {
            result = Integer.compare(Integer.parseInt(minute), Integer.parseInt(other.minute));
        }
        return result != 0 ? result : Long.compare(createDate, other.createDate);
    }

    /**
     * The record MainActivity's alarm restore splits: the eleven columns in table order joined
     * with '|', ended by U+FF5C.
     */
    public String toBackupString() {
        return id + "|" + hour + "|" + minute + "|" + weekDays + "|" + stationId + "|" + stateOn
                + "|" + wifiOn + "|" + recorderOn + "|" + playTime + "|" + volume + "|" + createDate
                + "\uff5c";
    }

    @Override
    public String toString() {
        return "AlarmData{" +
                "id=" + id +
                ", hour='" + hour + '\'' +
                ", minute='" + minute + '\'' +
                ", weekDays='" + weekDays + '\'' +
                ", stationId='" + stationId + '\'' +
                ", stateOn='" + stateOn + '\'' +
                ", wifiOn='" + wifiOn + '\'' +
                ", recorderOn='" + recorderOn + '\'' +
                ", playTime='" + playTime + '\'' +
                ", volume='" + volume + '\'' +
                ", createDate=" + createDate +
                '}';
    }
}
