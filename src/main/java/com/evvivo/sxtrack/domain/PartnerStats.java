/*
 * Counts one partner's sessions per category for the quick-stats table. The category columns are
 * fixed by Settings.QuickStats_PartnerCategories when the object is constructed. Rows sort by
 * Sessions, highest first.
 */
package com.evvivo.sxtrack.domain;

import com.evvivo.sxtrack.Settings;

import java.util.HashMap;

public class PartnerStats implements Comparable<PartnerStats> {
	
	public String Name;
	public int Sessions;
	public int[] values;
	
	
	public HashMap<Integer, Integer> id2index = new HashMap<Integer, Integer>();
	private int size;

	public PartnerStats(String iName) {
		Name = iName;
		size = Settings.QuickStats_PartnerCategories.size();
		
		id2index = new HashMap<Integer, Integer>(size);
		values = new int[size];
		
		// Fill id -> index map
		for (int i = 0; i < size; i++) {
			id2index.put(Settings.QuickStats_PartnerCategories.get(i), i);
		}
	}

	/**
	 * Ids that are not among the configured categories are ignored.
	 */
	public void Add(int iId) {
		if(id2index.containsKey(iId)) {
			int i = id2index.get(iId);
			values[i] ++;
		}
	}
	
	/**
	 * Both objects must have been built from the same category list, since iStats.values is
	 * indexed by this object's size.
	 */
	public void MergeValues(PartnerStats iStats) {
		for (int i = 0; i < size; i++) {
			values[i] += iStats.values[i];
		}
	}
	
	/**
	 * The row layout is name, session count, then one count per category, so two categories give
	 * four cells.
	 */
	public String[] GetValues() {
		String[] result = new String[size + 2]; 
		result[0] = Name;
		result[1] = "" + Sessions;
		
		for(int i=2; i < size+2; i++) {
			result[i] = values[i-2] + "";
		}
		
		return result;
	}

	/**
	 * Reversed order: a partner with 5 sessions sorts before one with 3.
	 */
	@Override
	public int compareTo(PartnerStats arg0) {
		if(Sessions < arg0.Sessions)
			return 1;
		else if (Sessions > arg0.Sessions)
			return -1;
		else
			return 0;
	}
}
