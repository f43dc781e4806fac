/*
 * Maps a two-letter country code to regional conventions: the first day of the week, the date
 * order and the date separator. GetCountryIso supplies the code from the device locale, and
 * callers pass it to the three Country2 methods. Each of those falls back to a default for any
 * country it does not list.
 */
package com.evvivo.sxtrack.generic;

import android.content.Context;

import com.evvivo.sxtrack.generic.enums.EDateFormat;
import com.evvivo.sxtrack.generic.enums.EDay;

public class WtsLocale {
    public static String GetCountryIso(Context context)
    {
        try
        {
            // Reads the country of the app's current configuration locale; any exception yields
            // "US".
            return context.getResources().getConfiguration().locale.getCountry();
        }catch (Exception ex){
            return "US";
        }
    }

    /**
     * Get first day of week depending on country.
     * Countries not listed start their week with monday.
     *
     * @param country ISO country code
     * @return first day of week
     */
    public static EDay Country2FirstDayOfWeek(String country)
    {
        EDay firstDayOfWeek = EDay.Monday;
        // A switch on a String throws NullPointerException for null, so country must not be null
        // here or in the two methods below.
        switch (country){
            case "AR":
            case "BZ":
            case "BO":
            case "BR":
            case "CA":
            case "CL":
            case "CO":
            case "CR":
            case "DO":
            case "EC":
            case "SV":
            case "GT":
            case "HN":
            case "HK":
            case "IL":
            case "JM":
            case "JP":
            case "KE":
            case "MO":
            case "MX":
            case "NI":
            case "PA":
            case "PE":
            case "PH":
            case "PR":
            case "ZA":
            case "KR":
            case "TW":
            case "VE":
            case "ZW":
            case "US":
                // Example: "US" gives Sunday, "EG" gives Saturday, and "DE" falls through to
                // Monday.
                firstDayOfWeek = EDay.Sunday;
                break;
            case "AF":
            case "DZ":
            case "BH":
            case "EG":
            case "IR":
            case "IQ":
            case "JO":
            case "KW":
            case "LY":
            case "OM":
            case "QA":
            case "SA":
            case "SY":
            case "AE":
            case "YE":
                firstDayOfWeek = EDay.Saturday;
                break;
        }

        return firstDayOfWeek;
    }

    /**
     * Get date format according to country
     * @param country ISO country code
     * @return date format
     */
    public static EDateFormat Country2DateFormat(String country)
    {
        // Countries not listed below keep the EU format; "US" alone maps to USA.
        EDateFormat dateFormat = EDateFormat.EU;
        switch (country){
            case "US":
                dateFormat = EDateFormat.USA;
                break;
            case "SE":
            case "JP":
            case "KR":
            case "TW":
            case "CA":
            case "HU":
            case "LT":
            case "KP":
            case "BT":
            case "MN":
            case "CN":
                dateFormat = EDateFormat.ISO;
                break;
        }

        return dateFormat;
    }

    public static String Country2Separator(String country)
    {
        // Returns "-" for exactly the countries Country2DateFormat maps to USA or ISO, and "/" for
        // all others, so separator and date order follow the same country set.
        switch (country)
        {
            case "SE": return "-";
            case "US": return "-";
            case "JP": return "-";
            case "KR": return "-";
            case "CA": return "-";
            case "TW": return "-";
            case "HU": return "-";
            case "LT": return "-";
            case "KP": return "-";
            case "BT": return "-";
            case "MN": return "-";
            case "CN": return "-";
            default: return "/";
        }
    }
}
