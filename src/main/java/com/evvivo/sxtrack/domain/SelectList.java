/*
 * Wraps domain objects as SelectObject entries with a Selected flag, for use in pick lists. The
 * constructors can preselect entries by IsDefault or by id, and the getters read either the first
 * selected entry or all of them. SetNextSelected and SetPrevSelected step the selection cyclically
 * through the list.
 */
package com.evvivo.sxtrack.domain;

import com.evvivo.sxtrack.Language;

import java.util.ArrayList;
import java.util.HashMap;

public class SelectList extends ArrayList<SelectObject> {

	// --------------------------------------------------------------------------
	// Constructors
	// --------------------------------------------------------------------------

	public SelectList() {
		super();
	}

	public SelectList(ArrayList<? extends DomainObject> iDomainList) {
		super();

		int size = iDomainList.size();

		for (int i = 0; i < size; i++) {
			DomainObject obj = iDomainList.get(i);
			SelectObject so = new SelectObject(obj);
			add(so);
		}
	}

	/**
	 * When iSetDefault is true, entries whose object has IsDefault are preselected, so more than
	 * one can end up selected.
	 */
	public SelectList(ArrayList<? extends DomainObject> iDomainList, boolean iSetDefault) {
		super();

		int size = iDomainList.size();

		for (int i = 0; i < size; i++) {
			DomainObject obj = iDomainList.get(i);
			SelectObject so = new SelectObject(obj);

			if (iSetDefault && obj.IsDefault) {
				so.Selected = true;
			}

			add(so);
		}
	}

	public SelectList(ArrayList<? extends DomainObject> iDomainList, ArrayList<Integer> iSelectedIds) {
		super();

		int size = iSelectedIds.size();
		HashMap<Long, Boolean> map = new HashMap<Long, Boolean>(size);

		for (int i = 0; i < size; i++) {
			// Keys are widened to long because obj.Id is a long; boxed Integer keys would never
			// match containsKey(obj.Id).
			map.put((long) iSelectedIds.get(i), true);
		}

		size = iDomainList.size();

		for (int i = 0; i < size; i++) {
			DomainObject obj = iDomainList.get(i);
			SelectObject so = new SelectObject(obj);

			if (map.containsKey(obj.Id)) {
				so.Selected = true;
			}

			add(so);
		}
	}

	// --------------------------------------------------------------------------
	// Manage lists
	// --------------------------------------------------------------------------

	public void ClearSelections() {
		int size = size();

		for (int i = 0; i < size; i++) {
			get(i).Selected = false;
		}
	}

	public int CountSelected() {
		int result = 0;
		int size = size();

		for (int i = 0; i < size; i++) {
			if (get(i).Selected) {
				result++;
			}
		}

		return result;
	}

	// --------------------------------------------------------------------------

	public String GetSelectedNames() {
		// Joins the selected names with a comma and a space, then trims the trailing separator, so
		// A and B give A, B. With nothing selected, it returns the please-select text.
		String result = "";
		int size = size();

		for (int i = 0; i < size; i++) {
			SelectObject so = get(i);
			if (so.Selected) {
				result += so.toString() + ", ";
			}
		}

		if (result != "") {
			result = result.substring(0, result.length() - 2);
		} else {
			result = Language.please_select;
		}

		return result;
	}

	/**
	 * Same join, but falls back to the none text.
	 */
	public String GetSelectedNames_none() {
		String result = "";
		int size = size();

		for (int i = 0; i < size; i++) {
			SelectObject so = get(i);
			if (so.Selected) {
				result += so.toString() + ", ";
			}
		}

		if (result != "") {
			result = result.substring(0, result.length() - 2);
		} else {
			result = Language.none;
		}

		return result;
	}

	/**
	 * Returns only the first selected id, or -1 when nothing is selected. Partner.Save treats any
	 * id not above zero as unset.
	 */
	public long GetSelectedId() {
		int size = size();

		for (int i = 0; i < size; i++) {
			SelectObject so = get(i);
			if (so.Selected) {
				return so.domainObject.Id;
			}
		}

		return -1;
	}

	public int GetSelectedIndex() {
		int size = size();

		for (int i = 0; i < size; i++) {
			if (get(i).Selected) {
				return i;
			}
		}

		return -1;
	}

	public DomainObject GetSelected() {
		int size = size();

		for (int i = 0; i < size; i++) {
			SelectObject so = get(i);
			if (so.Selected) {
				return so.domainObject;
			}
		}

		return null;
	}

	public String GetSelectedName() {
		int size = size();

		for (int i = 0; i < size; i++) {
			SelectObject so = get(i);
			if (so.Selected) {
				return so.domainObject.Name;
			}
		}

		return "";
	}

	/**
	 * Replaces the contents of result; ids are narrowed from long to int.
	 */
	public void GetSelectedIds(ArrayList<Integer> result) {
		result.clear();
		int size = size();

		for (int i = 0; i < size; i++) {
			SelectObject so = get(i);

			if (so.Selected)
				result.add((int) so.domainObject.Id);
		}
	}

	// --------------------------------------------------------------------------

	public SelectObject GetById(long iId) {
		int size = size();

		for (int i = 0; i < size; i++) {
			SelectObject soj = get(i);
			if (soj.domainObject.Id == iId) {
				return soj;
			}
		}

		return null;
	}

	/**
	 * Negative ids are ignored. Existing selections are kept, and only the first entry with a
	 * matching id is marked.
	 */
	public void SelectById(long iId) {
		if (iId < 0)
			return;

		int size = size();

		for (int i = 0; i < size; i++) {
			SelectObject soj = get(i);
			if (soj.domainObject.Id == iId) {
				soj.Selected = true;
				break;
			}
		}
	}

	/**
	 * Adds to any existing selection instead of replacing it.
	 */
	public void SelectByIds(ArrayList<Integer> iIds) {
		int length = iIds.size();

		for (int i = 0; i < length; i++) {
			SelectById(iIds.get(i));
		}
	}

	// --------------------------------------------------------------------------

	public SelectObject SetNextSelected() {
		int size = size();

		if (size == 0) {
			return null;
		}

		// With a single entry, that entry is returned without its flag being changed.
		if (size == 1) {
			return get(0);
		}

		// Find selected
		SelectObject selected = null;
		int index = -1;

		// Only the first selected entry is found and cleared, so in a multi-selection the others
		// stay selected.
		for (int i = 0; i < size; i++) {
			SelectObject soj = get(i);

			if (soj.Selected == true) {
				index = i;
				selected = soj;
				break;
			}
		}

		// Find next
		SelectObject next;

		// With no selection, the first entry is chosen. After the last entry it wraps to the
		// first, so index 2 of 3 moves to 0.
		if (selected == null) {
			next = get(0);
		} else if (index == size - 1) {
			selected.Selected = false;
			next = get(0);
		} else {
			selected.Selected = false;
			next = get(index + 1);
		}

		next.Selected = true;

		return next;
	}

	public SelectObject SetPrevSelected() {
		int size = size();

		if (size == 0) {
			return null;
		}

		if (size == 1) {
			return get(0);
		}

		// Find selected
		SelectObject selected = null;
		int index = -1;

		for (int i = 0; i < size; i++) {
			SelectObject soj = get(i);

			if (soj.Selected == true) {
				index = i;
				selected = soj;
				break;
			}
		}

		// Find prev
		SelectObject p;

		// With no selection this also starts at the first entry, not the last. From index 0 it
		// wraps to size - 1.
		if (selected == null) {
			p = get(0);
		} else if (index == 0) {
			selected.Selected = false;
			p = get(size - 1);
		} else {
			selected.Selected = false;
			p = get(index - 1);
		}

		p.Selected = true;

		return p;
	}

}
