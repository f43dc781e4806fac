/*
 * Holds the chosen partner sort order and its matching comparator, which SetSortOrder picks from
 * shared static instances. Each comparator is stateless, so one instance serves every sorter. The
 * date orders compare the text from ToIsoDateTimeFillycnt, and each 91 variant negates the result
 * of its 19 counterpart.
 */
package com.evvivo.sxtrack.domain;

import java.util.Comparator;

public class Partner_Sorter {

	/**
	 * Set only through SetSortOrder; the constructor starts it at FirstSex19.
	 */
	public Comparator<Partner> Comparator;
	public Comparator<DomainObject> Comparator2;
	public EPartnerSortOrder SortOrder;

	// List of comparators
	public static Comparator<Partner> comp_firstsex_19 = new Partner_Sorter.Comparator_FirstSex_19();
	public static Comparator<Partner> comp_firstsex_91 = new Partner_Sorter.Comparator_FirstSex_91();
	public static Comparator<Partner> comp_name_az = new Partner_Sorter.Comparator_Name_AZ();
	public static Comparator<Partner> comp_name_za = new Partner_Sorter.Comparator_Name_ZA();
	public static Comparator<Partner> comp_birtdate_19 = new Partner_Sorter.Comparator_BirthDate_19();
	public static Comparator<Partner> comp_birtdate_91 = new Partner_Sorter.Comparator_BirthDate_91();

	public static enum EPartnerSortOrder {
		Unsorted, NameAZ, NameZA, FirstSex19, FirstSex91, BirthDate19, BirthDate91
	}

	public Partner_Sorter() {
		SetSortOrder(EPartnerSortOrder.FirstSex19);
	}

	public void SetSortOrder(EPartnerSortOrder iSortOrder) {
		SortOrder = iSortOrder;

		// Unsorted and any unlisted value fall through to the ascending first-sex comparator, so
		// Comparator is never null after this call.
		if (SortOrder == EPartnerSortOrder.FirstSex19) {
			Comparator = comp_firstsex_19;
		} else if (SortOrder == EPartnerSortOrder.FirstSex91) {
			Comparator = comp_firstsex_91;
		} else if (SortOrder == EPartnerSortOrder.NameAZ) {
			Comparator = comp_name_az;
		} else if (SortOrder == EPartnerSortOrder.NameZA) {
			Comparator = comp_name_za;
		} else if (SortOrder == EPartnerSortOrder.BirthDate19) {
			Comparator = comp_birtdate_19;
		} else if (SortOrder == EPartnerSortOrder.BirthDate91) {
			Comparator = comp_birtdate_91;
		} else {
			Comparator = comp_firstsex_19;
		}
	}

	public static class Comparator_Name_AZ implements Comparator<Partner> {
		public int compare(Partner a1, Partner a2) {
			// Case-insensitive. Both names must be non-null, or the comparison throws.
			return a1.Name.compareToIgnoreCase(a2.Name);
		}
	}

	public static class Comparator_Name_ZA implements Comparator<Partner> {
		public int compare(Partner a1, Partner a2) {
			// Negating the ascending result gives Z to A.
			return -a1.Name.compareToIgnoreCase(a2.Name);
		}
	}

	public static class Comparator_FirstSex_19 implements Comparator<Partner> {
		public int compare(Partner a1, Partner a2) {
			// Compares case-insensitively as text, so the order follows the string form rather
			// than a parsed date.
			return (a1.FirstSex.ToIsoDateTimeFillycnt().compareToIgnoreCase(a2.FirstSex.ToIsoDateTimeFillycnt()));
		}
	}

	public static class Comparator_FirstSex_91 implements Comparator<Partner> {
		public int compare(Partner a1, Partner a2) {
			return -(a1.FirstSex.ToIsoDateTimeFillycnt().compareToIgnoreCase(a2.FirstSex.ToIsoDateTimeFillycnt()));
		}
	}

	public static class Comparator_BirthDate_19 implements Comparator<Partner> {
		public int compare(Partner a1, Partner a2) {
			return (a1.BirthDate.ToIsoDateTimeFillycnt().compareToIgnoreCase(a2.BirthDate.ToIsoDateTimeFillycnt()));
		}
	}

	public static class Comparator_BirthDate_91 implements Comparator<Partner> {
		public int compare(Partner a1, Partner a2) {
			return -(a1.BirthDate.ToIsoDateTimeFillycnt().compareToIgnoreCase(a2.BirthDate.ToIsoDateTimeFillycnt()));
		}
	}

}
