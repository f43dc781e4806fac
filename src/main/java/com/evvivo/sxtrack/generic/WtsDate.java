package com.evvivo.sxtrack.generic;

import com.evvivo.sxtrack.Language;
import com.evvivo.sxtrack.Settings;
import com.evvivo.sxtrack.generic.enums.EDateFormat;
import com.evvivo.sxtrack.generic.enums.EDay;
import com.evvivo.sxtrack.generic.enums.ETimeFormat;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * A date and time class.
 */
public class WtsDate {
    /**
     * A date with Year 0 or below counts as having no value (see HasValue). The no-argument
     * constructor leaves every field 0, so it starts out empty.
     */
    public int Year;	// 4-digit (e.g. 2001, not 01)
    public int Month;	// 1-12
    public int Day;		// 1-31
    public int Minute;	// 0-59
    public int Hour;	// 0-23
    public int Second;	// 0-59

    /**
     * Constructs a WtsDate from another WtsDate.
     * @param date
     */
    public WtsDate(WtsDate date) {
        // The date must not be null.
        Copy(date);
    }

    /**
     * Constructs an empty WtsDate.
     */
    public WtsDate()
    {
    }

    /**
     * Copies the contents of another WtsDate.
     *
     * @param date
     */
    public void Copy(WtsDate date)
    {
        Year = date.Year;
        Month = date.Month;
        Day = date.Day;
        Minute = date.Minute;
        Hour = date.Hour;
        Second = date.Second;
    }

    /**
     * Equality test.
     *
     * @param date
     * @return
     */
    public boolean IsEqual(WtsDate date)
    {
        // Compares field by field. equals() is not overridden, so collections still use reference
        // identity.
        return (Year == date.Year && Month == date.Month && Day == date.Day &&
                Minute == date.Minute && Hour == date.Hour && Second == date.Second);
    }

    /**
     * Constructs a WtsDate from the system time.
     *
     * @param getCurrentTime
     */
    public WtsDate(boolean getCurrentTime)
    {
        if (getCurrentTime) {
            // getInstance uses the default time zone, so the fields hold local wall-clock time.
            // Passing false leaves every field 0.
            Calendar cal = GregorianCalendar.getInstance();
            InitializeFromMFAcalendar(cal);
        }
    }

    private void InitializeFromMFAcalendar(Calendar cal)
    {
        Year = cal.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so 1 is added to keep Month in 1-12.
        Month = 1 + cal.get(Calendar.MONTH);
        Day = cal.get(Calendar.DAY_OF_MONTH);
        Hour = cal.get(Calendar.HOUR_OF_DAY);
        Minute = cal.get(Calendar.MINUTE);
        Second = cal.get(Calendar.SECOND);
    }

    /**
     * Constructs a WtsDate from milliseconds.
     *
     * @param timeMs
     */
    public WtsDate(long timeMs)
    {
        // timeMs is read as epoch milliseconds and split into fields in the default time zone.
        Calendar cal = GregorianCalendar.getInstance();
        cal.setTimeInMillis(timeMs);
        InitializeFromMFAcalendar(cal);
    }

    /**
     * Constructs a WtsDate from wtsDate bytes.
     *
     * @param buf
     */
    public WtsDate(ByteBuffer buf)
    {
        // Reads 7 bytes in buf's own byte order and advances its position (see
        // ReconstructFromWtd).
        ReconstructFromWtd(buf);
    }

    /**
     * Constructs a WtsDate from year, month and day.
     *
     * @param year
     * @param month
     * @param day
     */
    public WtsDate(int year, int month, int day)
    {
        // Hour, Minute and Second stay 0, which is midnight.
        Year = year;
        Month = month;
        Day = day;
    }

    /**
     * Constructs a WtsDate from year, month, day, hour, minute, second.
     *
     * @param year
     * @param month
     * @param day
     * @param hour
     * @param minute
     * @param second
     */
    public WtsDate(int year, int month, int day, int hour, int minute, int second)
    {
        // No range checks are made here.
        Year = year;
        Month = month;
        Day = day;
        Minute = minute;
        Hour = hour;
        Second = second;
    }

    /**
     * Constructs a WtsDate from ISO format string.
     *
     * @param date
     */
    public WtsDate(String date) {
        // An unparsable string does not throw. A string that fails a later check can leave earlier
        // fields set. For example, "2024-13-01" keeps Year 2024 and Month 13.
        try {
            _initFromIso(date);
        }
        catch (Exception ex) {
            ;
        }
    }

    /**
     * Initializes a WtsDate from ISO format string.
     *
     * @param date
     * @return
     */
    private boolean _initFromIso(String date) {
        boolean ok = false;
        int len;
        String year, month, day, hour, minute, second;

        try {
            // Date-only strings default to 00:00:00.
            hour = minute = second = "0";
            len = date.length();
            // These are the compact forms yyyymmdd (8), yyyymmdd hhmm (13) and yyyymmdd hhmmss
            // (15). The character at index 8 is never read. For example, "20240305 1430" gives
            // hour "14" and minute "30".
            if (len == 8 || len == 13 || len == 15) {
                year = date.substring(0, 4);
                month = date.substring(4, 6);
                day = date.substring(6, 8);
                if (len > 8) {
                    hour = date.substring(9, 11);
                    minute = date.substring(11, 13);
                }
                if (len > 13)
                    second = date.substring(13, 15);
            }
            else {
                // Every other length is read as yyyy-mm-dd[ hh:mm[:ss]]. The separator characters
                // are skipped, not checked. A length that cuts a field short makes substring
                // throw, and the catch below then returns false.
                year = date.substring(0, 4);
                month = date.substring(5, 7);
                day = date.substring(8, 10);
                if (len > 11) {
                    hour = date.substring(11, 13);
                    minute = date.substring(14, 16);
                }
                if (len > 16)
                    second = date.substring(17, 19);
            }

            Year = Integer.parseInt(year);
            if (Year < 0)
                return false;

            Month = Integer.parseInt(month);
            if (Month < 1 || Month > 12)
                return false;

            Day = Integer.parseInt(day);
            // Day is checked only against 1-31, not against the month's length, so 2023-02-31
            // passes.
            if (Day < 1 || Day > 31)
                return false;

            Minute = Integer.parseInt(minute);
            if (Minute < 0 || Minute > 59)
                return false;

            Hour = Integer.parseInt(hour);
            if (Hour < 0 || Hour > 23)
                return false;

            Second = Integer.parseInt(second);
            if (Second < 0 || Second > 59)
                return false;

            ok = true;
        }
        catch (Exception ex) {
            ok = false;
        }

        return ok;
    }

    /**
     * Tries to parse ISO date or date-time into a WtsDate. Returns a value that
     * indicates whether the conversion succeeded.
     *
     * Valid formats are: yyyy-mm-dd hh:mm:ss, yyyy-mm-dd hh:mm, yyyy-mm-dd,
     * yyyymmdd hhmmss, yyyymmdd hhmm and yyyymmdd.
     *
     * @param date String to parse
     * @param refOut WtsDate that receives the result of the parsing
     * @return
     */
    public static boolean TryParse(String date, WtsDate refOut)
    {
        boolean ok;
        // The string is parsed into a temporary object so that refOut stays untouched when parsing
        // fails.
        WtsDate d = new WtsDate();

        ok = d._initFromIso(date);
        if (ok)
            refOut.Copy(d);

        return ok;
    }

    /**
     * Returns true if it has value, that is, if Year > 0.
     *
     * @return
     */
    public boolean HasValue() {
        return Year > 0;
    }

    /**
     * Returns true if no value is less than zero.
     *
     * @return
     */
    public boolean NotNegative() {
        // Only the date fields are checked. A Diff result before the epoch has all three negative.
        return (Year >= 0 && Month >= 0 && Day >= 0);
    }

    /**
     * Returns an ISO formatted date.
     *
     * @param defaultValue returned if this WtsDate has no value
     * @return
     */
    public String ToIsoDate(String defaultValue) {
        if (!HasValue())
            return defaultValue;

        // The year is not padded, while month and day are padded to two digits. For example,
        // 2024/3/5 gives "2024-03-05".
        return "" + Year +
                "-" + (Month < 10 ? "0" + Month : Month) +
                "-" + (Day < 10 ? "0" + Day : Day);
    }

    /**
     * Returns an ISO formatted date.
     *
     * @return
     */
    public String ToIsoDate() {
        // Returns null when the date has no value.
        return ToIsoDate(null);
    }

    /**
     * Returns the date in YYYYMMDD format.
     *
     * @return
     */
    public String ToDateString()
    {
        // Unlike ToIsoDate, this does not check HasValue.
        return "" + Year +
                (Month < 10 ? "0" + Month : Month) +
                (Day < 10 ? "0" + Day : Day);
    }

    /**
     * Formats a month in dependence on the current date format setting.
     *
     * @param year
     * @param month
     * @return
     */
    public static String FormatYM(int year, int month) {
        // ISO format:
        if (Settings.DateFormat == EDateFormat.ISO) {
            // For example, (2024, 3) with the separator "/" gives "2024/03".
            return "" + year +
                    Settings.DateSeparator +
                    (month < 10 ? "0" + month : month);
        }

        // Non-ISO format:
        String s;
        // An out-of-range month is shown raw instead of indexing monthNames. For example, month 13
        // gives "? 13" + separator + year.
        if (month < 1 || month > 12) {
            String delim = Settings.DateSeparator;
            s = "? " + month + delim + year;
        }
        else
            s = Language.monthNames[month-1] + " " + year;

        return s;
    }

    /**
     * Formats an ISO date string in dependence on the current date format
     * setting.
     *
     * @param date
     * @return
     */
    public static String FormatIso(String date) {
        // Only the length is checked, and positions 4 and 7 are assumed to be separators.
        // Non-digit parts make parseInt throw NumberFormatException to the caller.
        if (date==null || date.length() != 10)
            return "";

        String delim;

        String year = date.substring(0, 4);
        String month = date.substring(5, 7);
        String day = date.substring(8, 10);
        // Parsing and re-padding rebuild the parts in the order the setting asks for.
        int yearInt = Integer.parseInt(year);
        int monthInt = Integer.parseInt(month);
        int dayInt = Integer.parseInt(day);

        String s;

        if (Settings.DateFormat == EDateFormat.ISO) {
            delim = Settings.DateSeparator;
            s = "" + yearInt +
                    delim +
                    (monthInt < 10 ? "0" + monthInt : monthInt) +
                    delim +
                    (dayInt < 10 ? "0" + dayInt : dayInt);
        }
        else if (Settings.DateFormat == EDateFormat.EU) {
            delim = Settings.DateSeparator;
            s = (dayInt < 10 ? "0" + dayInt : dayInt) +
                    delim +
                    (monthInt < 10 ? "0" + monthInt : monthInt) +
                    delim + yearInt;
        }
        else {
            // Any format other than ISO and EU is laid out US style, month first.
            delim = Settings.DateSeparator;
            s = (monthInt < 10 ? "0" + monthInt : monthInt) +
                    delim +
                    (dayInt < 10 ? "0" + dayInt : dayInt) +
                    delim + yearInt;
        }
        return s;
    }

    /**
     * Returns the date formatted according to the current date format setting,
     * or an empty string if this WtsDate does not have a value.
     *
     * @return
     */
    public String ToDate() {
        return ToDate("");
    }

    /**
     * Returns the date formatted according to the current date format setting.
     *
     * @param defaultValue returned if this WtsDate has no value
     * @return
     */
    public String ToDate(String defaultValue) {
        if (!HasValue())
            return defaultValue;

        if (Settings.DateFormat == EDateFormat.ISO) {
            return "" + Year +
                    Settings.DateSeparator +
                    (Month < 10 ? "0" + Month : Month) +
                    Settings.DateSeparator +
                    (Day < 10 ? "0" + Day : Day);
        }
        else if (Settings.DateFormat == EDateFormat.EU) {
            return (Day < 10 ? "0" + Day : Day) +
                    Settings.DateSeparator +
                    (Month < 10 ? "0" + Month : Month) +
                    Settings.DateSeparator +
                    Year;
        }
        else {
            // US style:
            return (Month < 10 ? "0" + Month : Month) +
                    Settings.DateSeparator +
                    (Day < 10 ? "0" + Day : Day) +
                    Settings.DateSeparator +
                    Year;
        }
    }

    /**
     * Returns the time formatted in ISO style.
     *
     * @return
     */
    public String ToIsoTime() {
        // No HasValue check is made. Each part is always two digits.
        return "" +
                (Hour < 10 ? "0" + Hour : Hour) +
                ":" +
                (Minute < 10 ? "0" + Minute : Minute) +
                ":" +
                (Second < 10 ? "0" + Second : Second);
    }

    /**
     * Returns the time formatted in ISO style, without seconds.
     *
     * @return
     */
    public String ToIsoTimeHM() {
        return "" +
                (Hour < 10 ? "0" + Hour : Hour) +
                ":" +
                (Minute < 10 ? "0" + Minute : Minute);
    }

    /**
     * Returns the time formatted according to the time format setting.
     *
     * @return
     */
    public String ToTime() {
        if (Settings.TimeFormat == ETimeFormat.T24)
            return ToIsoTime();

        // Hours 13-23 become 1-11 PM. For example, 15:07:09 gives "03:07:09 PM". The value is kept
        // as an Object so it can be either the raw or the shifted Integer.
        Object hour = Hour == 0 ? 12 : Hour;
        String amPm = Hour >= 12 ? " PM" : " AM";
        if (Hour > 12) {
            hour = Hour - 12;
            amPm = " PM";
        }
        return
                ((Integer) hour < 10 ? "0" + hour : hour) +
                        ":" +
                        (Minute < 10 ? "0" + Minute : Minute) +
                        ":" +
                        (Second < 10 ? "0" + Second : Second) +
                        amPm;
    }

    /**
     * Returns the time formatted according to the time format setting, without
     * seconds.
     *
     * @return
     */
    public String ToTimeHM() {
        if (Settings.TimeFormat == ETimeFormat.T24)
            return ToIsoTimeHM();

        // Same 12-hour shift as ToTime, without seconds.
        Object hour = Hour == 0 ? 12 : Hour;
        String amPm = Hour >= 12 ? " PM" : " AM";
        if (Hour > 12) {
            hour = Hour - 12;
            amPm = " PM";
        }
        return
                ((Integer) hour < 10 ? "0" + hour : hour) +
                        ":" +
                        (Minute < 10 ? "0" + Minute : Minute) +
                        amPm;
    }

    /**
     * Returns the year/month in ISO style.
     *
     * @return
     */
    public String ToYearMonth() {
        // No HasValue check is made.
        return "" + Year +
                "-" +
                (Month < 10 ? "0" + Month : Month);
    }


    /**
     * Returns the date/time in the format used for file names.
     *
     * @return
     */
    public String ToFileName() {
        // The time part has no separators. For example, 2024-03-05 14:30:05 gives
        // "2024-03-05_143005".
        return ToIsoDate() +
                "_" +
                (Hour < 10 ? "0" + Hour : Hour) + "" +
                (Minute < 10 ? "0" + Minute : Minute) + "" +
                (Second < 10 ? "0" + Second : Second);
    }


    /**
     * Returns an ISO formatted date/time or null if this WtsDate does not have
     * a value.
     *
     * @return
     */
    public String ToIsoDateTime() {
        if (!HasValue())
            return null;
        // Returns null when the date has no value. ToIsoDateTimeFillycnt returns "" instead.
        return ToIsoDate() + " " + ToIsoTime();
    }

    /**
     * Returns an ISO formatted date/time. Returns an empty String
     * if this WtsDate does not have a value.
     */
    public String ToIsoDateTimeFillycnt() {
        if (!HasValue())
            return "";
        return ToIsoDate() + " " + ToIsoTime();
    }

    /**
     * Returns the date/time formatted according to the time format setting.
     * Set OmitZeroTime to true to omit the time if it is 00:00:00.
     *
     * @param OmitZeroTime omit the time if it is 00:00:00
     * @return
     */
    public String ToDateTime(boolean OmitZeroTime) {
        // The time is dropped only when all three time fields are 0.
        if (OmitZeroTime)
            if (Hour==0 && Minute==0 && Second==0)
                return ToDate();
        return ToDate() + " " + ToTime();
    }

    /**
     * Returns the date/time formatted according to the time format setting,
     * without seconds.
     *
     * @return
     */
    public String ToDateTimeHM() {
        return ToDate() + " " + ToTimeHM();
    }

    /**
     * Returns the ISO formatted date/time, or null if this WtsDate does not
     * have a value.
     *
     * @return
     */
    @Override
    public String toString() {
        return ToIsoDateTime();
    }

    /**
     * Returns the date/time in the GPX file date format.
     *
     * @return
     */
    public String ToGpxDate() {
        // For example, "2024-03-05T14:30:05", with no zone suffix.
        return ToIsoDate() + "T" + ToIsoTime();
    }


    /**
     * Returns the 7 byte binary form of this wtsDate:
     *
     * Bytes 0-1: year, 2 bytes, little endian, 0x0000 = missing.
     * Byte 2:    month, 1 byte, range 0-12
     * Byte 3:    day, 1 byte, range 0-31
     * Byte 4:    hour, 1 byte, range 0-23
     * Byte 5:    minute, 1 byte, range 0-59
     * Byte 6:    second, 1 byte, range 0-59
     *
     * @return
     */
    public byte[] ToWTD() {
        // This always writes little-endian. ReconstructFromWtd reads in the buffer's order, so the
        // reader must set LITTLE_ENDIAN for the date to round-trip. The year keeps only its low 16
        // bits.
        ByteBuffer buf = ByteBuffer.allocate(7);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        buf.putShort((short)Year);
        buf.put((byte)Month);
        buf.put((byte)Day);
        buf.put((byte)Hour);
        buf.put((byte)Minute);
        buf.put((byte)Second);
        return buf.array();
    }


    /**
     * Rebuilds this date/time from binary date/time bytes.
     * Advances the position in buf by 7 bytes.
     *
     * Bytes 0-1: Int2 in the byte order of buf.
     * Bytes 2-6: One byte for each part of the date/time.
     *
     * @param buf
     */
    public void ReconstructFromWtd(ByteBuffer buf) {
        // getShort and get are signed. A year above 32767 or a byte field above 127 would come
        // back negative. The documented ranges all fit.
        Year = buf.getShort();
        Month = buf.get();
        Day = buf.get();
        Hour = buf.get();
        Minute = buf.get();
        Second = buf.get();
    }

    /**
     * Returns the unabbreviated month name. this.Month 1-12.
     *
     * @return
     */
    public String GetMonthName() {
        // Month must be 1-12, or the array index throws.
        return Language.monthNames[this.Month-1];
    }

    /**
     * Contains month info about a WtsDate.
     *
     * FirstWeekdayOfMonth: Weekday of the first day of month (1-7),
     *   counted from the first day of week setting.
     *
     * LastDayOfMonth: day number of the last day of month.
     */
    public class DateInfo {
        /**
         * DateInfo is an inner, non-static class, so each instance needs an enclosing WtsDate.
         */
        public int FirstWeekdayOfMonth;
        public int LastDayOfMonth;
    }


    /**
     * Builds a DateInfo object about this WtsDate or about its month.
     *
     * @return
     */
    public DateInfo GetDateInfo() {
        DateInfo dateInfo = new DateInfo();
        // getInstance starts at the current instant. Only the date is overwritten below, so the
        // time of day stays the current one.
        Calendar cal = Calendar.getInstance();

        // Go to the first day of the month:
        cal.set(Calendar.YEAR, this.Year);
        // Calendar months are zero-based. The calendar is lenient by default, so Month 13 rolls
        // into January of the next year.
        cal.set(Calendar.MONTH, this.Month - 1);
        cal.set(Calendar.DAY_OF_MONTH, 1);

        // Set first weekday of month:
        int weekdNf, weekdNs;
        // DAY_OF_WEEK is 1 for Sunday through 7 for Saturday.
        weekdNs = cal.get(Calendar.DAY_OF_WEEK);
        if (Settings.FirstDayOfWeek == EDay.Monday) {
            switch (weekdNs) {
                case Calendar.SUNDAY:
                    weekdNf = 7;
                    break;
                case Calendar.MONDAY:
                    weekdNf = 1;
                    break;
                case Calendar.TUESDAY:
                    weekdNf = 2;
                    break;
                case Calendar.WEDNESDAY:
                    weekdNf = 3;
                    break;
                case Calendar.THURSDAY:
                    weekdNf = 4;
                    break;
                case Calendar.FRIDAY:
                    weekdNf = 5;
                    break;
                case Calendar.SATURDAY:
                    weekdNf = 6;
                    break;
                default:
                    // DAY_OF_WEEK is always 1-7, so -1 only marks an impossible value.
                    weekdNf = -1;
            }
        }
        else if (Settings.FirstDayOfWeek == EDay.Sunday) {
            // A Sunday start already matches Calendar's own numbering.
            weekdNf = weekdNs;
        }
        else {
            // Week starts on Saturday:
            switch (weekdNs) {
                // Every other FirstDayOfWeek setting is treated as a Saturday start: Saturday is 1
                // and Friday is 7.
                case Calendar.SUNDAY:
                    weekdNf = 2;
                    break;
                case Calendar.MONDAY:
                    weekdNf = 3;
                    break;
                case Calendar.TUESDAY:
                    weekdNf = 4;
                    break;
                case Calendar.WEDNESDAY:
                    weekdNf = 5;
                    break;
                case Calendar.THURSDAY:
                    weekdNf = 6;
                    break;
                case Calendar.FRIDAY:
                    weekdNf = 7;
                    break;
                case Calendar.SATURDAY:
                    weekdNf = 1;
                    break;
                default:
                    weekdNf = -1;
            }
        }

        // cal still points at day 1 of the month, so getActualMaximum gives that month's length.
        // For example, February 2024 gives 29.
        dateInfo.FirstWeekdayOfMonth = weekdNf;

        // Set last day of month:
        dateInfo.LastDayOfMonth = cal.getActualMaximum(Calendar.DATE);

        return dateInfo;
    }


    /**
     * Adds one month to this WtsDate.
     *
     * @return
     */
    public WtsDate MonthAddOne() {
        // Changes this object and returns it for chaining. December rolls over to January of the
        // next year.
        if (this.Month == 12) {
            this.Year++;
            this.Month = 1;
        }
        else
            this.Month++;
        return this;
    }


    /**
     * Decreases this date by one month.
     */
    public void MonthDecreaseOne() {
        // Changes this object. January rolls back to December of the previous year.
        if (this.Month == 1) {
            this.Year--;
            this.Month = 12;
        }
        else
            this.Month--;
    }


    /**
     * Returns a new WtsDate that is this date plus the number of days that
     * were passed in.
     *
     * @param days
     * @return
     */
    public WtsDate CopyAndAddDays(long days) {
        // The time of day comes from the current clock, not from this date's time fields, and it
        // carries into the result.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, this.Year);
        cal.set(Calendar.MONTH, this.Month - 1);
        cal.set(Calendar.DAY_OF_MONTH, this.Day);
        // Days are added on the calendar, so a daylight-saving change does not shift the date.
        cal.add(Calendar.DAY_OF_MONTH, (int) days);
        long newTimeMs = cal.getTimeInMillis();
        return new WtsDate(newTimeMs);
    }


    /**
     * Calculates the difference between this WtsDate and date, as years,
     * months and days counted from 1970-01-01.
     * If date is after this date, the result is negative (see NotNegative).
     *
     * @param date
     * @return
     */
    public WtsDate Diff(WtsDate date) {
        Calendar cal1 = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        cal1.clear();
        cal1.set(Calendar.YEAR, this.Year);
        cal1.set(Calendar.MONTH, this.Month - 1);
        cal1.set(Calendar.DAY_OF_MONTH, this.Day);
        long ms1 = cal1.getTimeInMillis();

        Calendar cal2 = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        cal2.clear();
        cal2.set(Calendar.YEAR, date.Year);
        cal2.set(Calendar.MONTH, date.Month - 1);
        cal2.set(Calendar.DAY_OF_MONTH, date.Day);
        long ms2 = cal2.getTimeInMillis();

        long diffMs = ms1 - ms2;

        WtsDate result = new WtsDate();

        // When date is later, the fields start at 0, and after the subtraction below they become
        // -1970, -1, -1, so NotNegative is false.
        if (diffMs < 0)
            result = new WtsDate(0, 0, 0);
        else {
            cal1.setTimeInMillis(diffMs);
            result.InitializeFromMFAcalendar(cal1);
        }

        // Subtract the epoch 1970-01-01:
        result.Year -= 1970;
        // The difference is read as a UTC date after the epoch. For example, 40 days gives
        // 1970-02-10, which becomes 0 years, 1 month and 9 days.
        result.Month--;
        result.Day--;

        return result;
    }


    /**
     * Calculates the difference between this date and another, in milliseconds.
     *
     * @param date
     * @return
     */
    public long Diff_ms(WtsDate date) {
        // Only the date parts are compared. The Hour, Minute and Second of both dates are ignored.
        Calendar cal1 = Calendar.getInstance();
        cal1.set(Calendar.YEAR, this.Year);
        cal1.set(Calendar.MONTH, this.Month - 1);
        cal1.set(Calendar.DAY_OF_MONTH, this.Day);
        long ms1 = cal1.getTimeInMillis();

        Calendar cal2 = Calendar.getInstance();
        cal2.set(Calendar.YEAR, date.Year);
        cal2.set(Calendar.MONTH, date.Month - 1);
        cal2.set(Calendar.DAY_OF_MONTH, date.Day);
        long ms2 = cal2.getTimeInMillis();

        return ms1 - ms2;
    }


    /**
     * Calculates the difference between this date and another, in weeks.
     *
     * @param date
     * @return
     */
    public double Diff_weeks(WtsDate date) {
        // 7*24*60*60*1000 = 604,800,000, which still fits in an int. The result can be fractional.
        return Diff_ms(date) / (double)(7 * 24 * 60 * 60 * 1000);
    }


    /**
     * Calculates the difference between this date and another, in days.
     *
     * @param date
     * @return
     */
    public double Diff_days(WtsDate date) {
        // One day is 86,400,000 ms. A span that crosses a daylight-saving change yields a
        // fraction, such as 0.958.
        return Diff_ms(date) / (double)(24 * 60 * 60 * 1000);
    }


    /**
     * Returns the current time in ms.
     *
     * @return
     */
    public static long GetCurrentTimeMs() {
        return System.currentTimeMillis();
    }
}
