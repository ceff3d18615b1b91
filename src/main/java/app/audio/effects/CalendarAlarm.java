/*
 * Alarm entry whose equality, hash and ordering depend only on its calendar. Two entries at the
 * same instant count as equal and sort together, whatever their category, once flag or repeat
 * data.
 */
package app.audio.effects;

import java.util.Calendar;

public final class CalendarAlarm implements Comparable
{
	public Calendar calendar;
	public String category;
	public boolean once;
	public AlarmData repeat;

	@Override
	public final boolean equals(Object obj)
	{
		if(this == obj) return true;//比較物件記憶體
		if(!(obj instanceof CalendarAlarm)) return false;
		return this.calendar.equals(((CalendarAlarm)obj).calendar);
	}
	
	@Override
	public final int hashCode()
	{
		return this.calendar.hashCode(); //必須多載Hash
	}
	
	@Override
	public final int compareTo(Object o)
	{
		// The cast is unchecked, so comparing with any other type throws ClassCastException.
		return this.calendar.compareTo(((CalendarAlarm)o).calendar);
	}

	@Override
	public final String toString()
	{
		return "CalendarAlarm{" +
				"calendar=" + String.format("%tc%n", calendar) +
				", category='" + category + '\'' +
				",once=" + once +
				'}';
	}
}
