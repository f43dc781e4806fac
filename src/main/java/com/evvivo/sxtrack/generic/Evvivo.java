package com.evvivo.sxtrack.generic;

import java.util.ArrayList;

public class Evvivo {

	public static int ButtonBack;

	static {
		ButtonBack = android.R.id.home;
	}

	public static int ParseInt(String sInt) {
		int rc = 0;
		try {
			rc = Integer.parseInt(sInt);
		} catch (Exception e) {
		}
		return rc;
	}

	public static int ParseInt(String sInt, int defaultValue) {
		try {
			return Integer.parseInt(sInt);
		} catch (Exception e) {
			return defaultValue;
		}
	}

	public static boolean Equals(String objectA, String objectB) {
		if (objectB != null) {
			return objectB.equals(objectA);
		} else if (objectA != null) {
			return objectA.equals(objectB);
		} else {
			return true;
		}
	}

	public static boolean Equals2(String objectA, String objectB) {

		if (objectB != null) return objectB.equalsIgnoreCase(objectA);
		if (objectA != null) return objectA.equalsIgnoreCase(objectB);
		return true;
	}

	public static boolean EqualsOrBothEmpty(String objectA, String objectB) {

		// One is null and the other is "" = Equals
		if ((objectA == null && "".equals(objectB)) || (objectB == null && "".equals(objectA))) {
			return true;
		}
		return Equals(objectA, objectB);
	}

	public static boolean IsEmptyString(String text) {
		return (text != null && text.equals(""));
	}

	public static boolean IsEmpty(String text) {
		return text == null || text.trim().equals("");
	}

	public static boolean IsNotEmpty(String text) {
		return text != null && !text.trim().equals("");
	}

	public static String ToString(ArrayList<?> arrayList) {
		if (arrayList == null)
			return null;

		int count = arrayList.size();
		if (count == 0)
			return null;

		String rslt = "";

		for (int a = 0; a < count; ++a) {
			rslt += arrayList.get(a).toString().replace(",", "")
					+ ",";
		}

		return rslt.substring(0, rslt.length() - 1);
	}

	public static String ToString(String[] stringArray) {
		if (stringArray == null)
			return null;

		int count = stringArray.length;
		if (count == 0)
			return null;

		String rslt = "";

		for (int a = 0; a < count; ++a) {
			if (stringArray[a] != null) {
				rslt += stringArray[a].replace(",", "") + ",";
			}
		}

		if (rslt.length() == 0)
			return null;

		return rslt.substring(0, rslt.length() - 1);
	}

	public static void StringToIntList(String string, ArrayList<Integer> intArrayList) {

		if (string == null) {
			return;
		}

		String[] sint = string.split(",");
		for (String aSint : sint) {
			intArrayList.add(Integer.parseInt(aSint, 10));
		}
	}

	public static String Substring(String text, int start, int end) {
		if (text.length() < end)
			return text;
		return text.substring(start, end);
	}

	public static String RemoveOneChar(String text) {
		int len = text.length();
		if (len == 1)
			return text;
		return text.substring(0, len - 1);
	}

	public static String RemoveTwoChar(String text) {
		int len = text.length();
		if (len <= 2)
			return text;
		return text.substring(0, len - 2);
	}

	public static void StringToStringArray(String string, String[] stringArray) {

		// Check if the string is empty (if the string is empty,
		// the result-array have no values)
		if (string == null)
			return;

		// Split string by "," and put result in resultStringArray
		String[] resultStringArray = string.split(",");

		// Check if the array have the same length
		int len = resultStringArray.length;
		if (len != stringArray.length)
			return;

		// Copy all items from resultStringArray to stringArray
		for (int a = 0; a < len; ++a) {
			stringArray[a] = resultStringArray[a];
		}
	}

    /**
     * Format a double to string with format 0
     *
     * @return The formated string
     */
    public static String Double2String(double value) {
        return String.format("%.0f", value);
    }

    /**
     * Format a double to string with format 0.0
     *
     * @return The formated string
     */
    public static String Double2String_d1(double value) {
        return String.format("%.1f", value);
    }

    /**
     * Format a double to string with format 0.00
     *
     * @return The formated string
     */
    public static String Double2String_d2(double value) {
        return String.format("%.2f", value);
    }

	/**
	 * Compares two strings and returns the longest one
	 */
	public static String GetLongestString(String string1, String string2) {

		if (string1.length() > string2.length()) {
			return string1;
		}
		else {
			return string2;
		}
	}

    public static <T extends Enum<T>> T ParseEnum(Class<T> type, String value, T defaultValue) {
        T result = defaultValue;
        try {
            result = Enum.valueOf(type, value);
        }
        catch (Exception e) {
            // Keep the default value
        }

        return result;
    }
}
