/*
 * Splits a count of seconds into whole hours, minutes and seconds, formats the non-zero parts as
 * text with suffixes from Language, and adds the parts back into a total. A static helper renders
 * seconds as h:mm, rounded to the nearest minute.
 */
package com.evvivo.sxtrack.generic;

import com.evvivo.sxtrack.Language;

public class WtsDuration
{
    public int Hours;
    public int Minutes;
    public int Seconds;

    public WtsDuration()
    {
    }

    public WtsDuration(long seconds)
    {
        if(seconds <= 0)
            return;

        // Example: 3725 gives 1 hour, 2 minutes and 5 seconds; zero or negative input leaves all
        // three parts at 0.
        Hours = (int)(seconds / 3600);
        Minutes = (int)(seconds % 3600 / 60);
        Seconds = (int)(seconds % 3600 % 60);
    }

    public String GetText()
    {
        String duration = "";

        if(Hours > 0)
            duration += Hours + Language.hours_2space;

        if(Minutes > 0)
            duration += Minutes + Language.minutes_2space;

        if(Seconds > 0)
            duration += Seconds + Language.seconds_space;

        // Parts equal to 0 are left out, so an all-zero duration yields "0".
        return Evvivo.IsEmptyString(duration) ? "0" : duration;
    }

    /**
     * Builds the same text as GetText() but returns defaultText when every part is 0.
     */
    public String GetText(String defaultText)
    {
        String duration = "";

        if(Hours > 0)
            duration += Hours + Language.hours_2space;

        if(Minutes > 0)
            duration += Minutes + Language.minutes_2space;

        if(Seconds > 0)
            duration += Seconds + Language.seconds_space;

        return !Evvivo.IsEmptyString(duration) ? duration : defaultText;
    }

    public long GetTotalSeconds()
    {
        return Hours * 60 * 60 + Minutes * 60 + Seconds;
    }

    /**
     * Converts seconds into a time string in format h:mm
     * @param totalSeconds total seconds as integer
     * @return formatted time
     */
    public static String Seconds2HoursAndMinutes(int totalSeconds)
    {
        if(totalSeconds <= 0)
            return "0:00";

        int h = (int)(totalSeconds / 3600);
        int m = (int)(totalSeconds % 3600 / 60);
        int s = (int)(totalSeconds % 3600 % 60);

        // Rounds to the nearest minute: 3599 gives 0 h, 59 m, 59 s, becomes 60 minutes here, and
        // the carry below turns it into "1:00".
        if(s >= 30)
            m++;

        if(m == 60)
        {
            m = 0;
            h++;
        }

        return h + ":" + (m < 10  ? "0" + m : ""+ m);
    }
}
