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
		Calendar c1 = ((CalendarAlarm)obj).calendar;
		Calendar c2 = this.calendar;
		return c2.equals(c1);
	}
	
	@Override
	public final int hashCode()
	{
		return this.calendar.hashCode(); //必須多載Hash
	}
	
	@Override
	public final int compareTo(Object o)
	{
		Calendar c1 = ((CalendarAlarm)o).calendar;
		Calendar c2 = this.calendar;
		return c2.compareTo(c1);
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
