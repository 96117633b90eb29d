/*
 * Keeps a shared local date and time computed from the system clock plus an offset, and converts
 * local date fields back to epoch milliseconds. getInstance creates the single instance on first
 * use and resynchronises it on every call. tick is meant to be called repeatedly: it advances
 * seconds, minutes and hours only when the lower field wraps, and recomputes the date when the
 * hour wraps. formatTime returns text only when the minute has changed since its last result.
 */
package unnamed;

import java.util.Calendar;

// Local date and time, derived from the system timer and the time zone offset.
public final class DateClock {
  
  private static DateClock instance;
  
  /**
   * localMillis is local time in milliseconds since the epoch (system time plus offset);
   * zoneOffset is the zone's raw offset, so daylight saving is not applied.
   */
  private long localMillis, zoneOffset;
  // shownMinute starts at a value no minute has, so the first call returns the time.
  private int hour, shownMinute = -1, minute, second;
  
  /**
   * month and day are 1-based; all three are set only by computeDate.
   */
  public int year, month, day;
  
  private DateClock () {
  }
  
  public static DateClock getInstance () {
    if (instance == null) {
      instance = new DateClock();
    }
    // Resynchronising on every call refreshes the offset and all fields, so callers get current
    // values even when tick has not run.
    instance.syncClock();
    return instance;
  }
  
  /**
   * Returns "HH:MM" with zero padding (hour 9, minute 5 gives "09:05") or null when the minute is
   * unchanged, so callers can redraw only on a non-null result.
   */
  public final String formatTime () {
    if (shownMinute != minute) {
      shownMinute = minute;
      return new StringBuffer
        (padTwo(String.valueOf(instance.hour))).append(":")
        .append(padTwo(String.valueOf(instance.minute))).toString();
    } else return null;
  }
  
  public final void tick () {
    long now = System.currentTimeMillis();
    // Platform 6 uses a fixed 28800000 ms (eight hours) instead of the zone offset; syncClock and
    // toEpochMillis do the same.
    if (Application.a.platformId == 6) {
      now += 28800000L;
    } else now += zoneOffset;
    // If time went backwards, the fields no longer match and a full resync is done before
    // continuing.
    if (now < localMillis) instance.syncClock();
    localMillis = now;
    int sec, min, hr;
    if (((sec = (int)((localMillis % 60000L) / 1000L)) != second)) {
      // A smaller second means the seconds wrapped past 59, so only then is the minute recomputed;
      // likewise for the hour, and an hour wrap (such as 23 to 0) means a new day.
      if (sec < second) {
        if (((min = (int)((localMillis % 3600000L) / 60000L)) != minute)) {
          if (min < minute) {
            if (((hr =
            (int)((localMillis % 86400000L) / 3600000L)) != hour)) {
              if (hr < hour) computeDate();
              hour = hr;
            }
          }
          minute = min;
        }
      }
      second = sec;
    }
  }
  
  private void syncClock () {
    zoneOffset = Calendar.getInstance()
      .getTimeZone().getRawOffset();
    localMillis = System.currentTimeMillis();
    if (Application.a.platformId == 6) {
      localMillis += 28800000L;
    } else localMillis += zoneOffset;
    computeDate();
    // Each field is the remainder of local time within its period: hour from the day, minute from
    // the hour, second from the minute.
    hour = (int)((localMillis % 86400000L) / 3600000L);
    minute = (int)((localMillis % 3600000L) / 60000L);
    second = (int)((localMillis % 60000L) / 1000L);
  }
  
  /**
   * All counts here are days. Example: day 31 stays in 1970, and the month loop stops at 59 days
   * with 31 before it, giving month 2, day 31 - 31 + 1 = 1.
   */
  private void computeDate () {
    int curYear;
    long daysBeforeYear = 0;
    // compute year
    year = curYear = 1970;
    long days = localMillis / 86400000L;
    // yearDays holds the cumulative days from 1970 through the end of curYear; the loop stops at
    // the first year whose end lies past days.
    int yearDays = isLeapYear(year) ? 366 : 365;
    while ((days - yearDays) >= 0) {
      curYear++; daysBeforeYear = yearDays;
      yearDays += isLeapYear(curYear) ? 366 : 365;
    }
    year = curYear; // compute month
    // days before the current year
    yearDays = (int)daysBeforeYear;
    month = 1;
    int monthDays = 0, bgMonthDays = 0;
    while (((int)(days - yearDays) - monthDays) >= 0) {
      bgMonthDays = monthDays;
      switch (month++) {
        case 4: case 6: case 9: case 11:
          monthDays = 30; break;
        case 2:
          if (isLeapYear(year)) {
            monthDays = 29;
          } else monthDays = 28; break;
        default:
          monthDays = 31;
      }
      monthDays += bgMonthDays;
    }
    if (((int)(days - yearDays)) < monthDays) {
      month--;
      // monthDays - (monthDays - bgMonthDays) equals bgMonthDays, so day is the day of the year
      // minus the days in earlier months, plus one.
      day = (int)(days - yearDays) -
        (monthDays - (monthDays - bgMonthDays)) + 1;
    } else day = 1;
  }
  
  private static boolean isLeapYear (int year) {
    // && binds tighter than ||, so a year is leap when divisible by 4 but not 100, or divisible by
    // 400; a year divisible by 100 but not 400 is not.
    if ((year % 4 == 0) && (year % 100 != 0) || (year % 400 == 0)) {
      return true;
    } else return false;
  }
  
  // year is 1970 or later
  public static long toEpochMillis
    (int year, int month, int day, int hour, int minute, int second) {
      
    int curYear = 1970, curMonth = 0;
    // compute year
    long millis = 0, dayMillis = 86400000L;
    while (curYear < year) {
      if (isLeapYear(curYear)) {
        millis += dayMillis * 366L;
        curYear++;
      } else {
        millis += dayMillis * 365L;
        curYear++;
      }
    }
    // compute month
    while ((++curMonth) < month) {
      switch (curMonth) {
        case 4: case 6: case 9: case 11:
          millis += dayMillis * 30L; break;
        case 2:
          if (isLeapYear(curYear)) {
            millis += dayMillis * 29L;
          } else millis += dayMillis * 28L; break;
        default:
          millis += dayMillis * 31L;
      }
    }
    millis += (day - 1) * dayMillis;
    // Int products stay below the int limit for hours under 24 (at most 82800000).
    millis += (1000 * 60 * 60 * hour);
    millis += (1000 * 60 * minute);
    millis += (1000 * second);
    if (Application.a.platformId == 6) {
      // Subtracting the same offset that tick adds turns the local fields back into system epoch
      // time.
      return (millis - 28800000L);
    } else return (millis - Calendar.getInstance()
      .getTimeZone().getRawOffset());
  }
  
  private static String padTwo (String n) {
    if (n.length() >= 2) return n;
    return "0".concat(String.valueOf(n));
  }
}
