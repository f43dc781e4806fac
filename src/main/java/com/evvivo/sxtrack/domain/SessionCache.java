/*
 * Holds per-date session and diary summary lists in sparse arrays keyed by an int date id, plus
 * sessions grouped by partner id. CreatePartnerStats reads only sessionsByPartner. It rebuilds
 * partnerStats on each call as one sorted PartnerStats row per known partner, followed by a total
 * row.
 */
package com.evvivo.sxtrack.domain;

import android.content.Context;
import android.util.SparseArray;

import com.evvivo.sxtrack.Model;
import com.evvivo.sxtrack.R;

import java.util.ArrayList;
import java.util.Collections;

public class SessionCache 
{
	public SparseArray<ArrayList<SexSessionSM>> ht = new SparseArray<>();
	public SparseArray<ArrayList<DiarySM>> ht_diary = new SparseArray<>();
	
	/**
	 * Keyed by partner id and filled by outside code; CreatePartnerStats expects a non-null list
	 * for each key.
	 */
	public SparseArray<ArrayList<SexSessionSM>> sessionsByPartner = new SparseArray<>();
	public ArrayList<PartnerStats> partnerStats;
	
	public ArrayList<SexSessionSM> get(int dateId)
	{
		return ht.get(dateId);
	}
	
	public ArrayList<DiarySM> getDiaries(int dateId)
	{
		return ht_diary.get(dateId);
	}	
	
	public void CreatePartnerStats(Model model, Context context)
	{	
		int sCount = sessionsByPartner.size();
		partnerStats = new ArrayList<> ();
				
		PartnerStats total = new PartnerStats(context.getString(R.string.stats_TOTAL));
		
		for (int x =0; x < sCount; x++)
		{			
			int partnerId = sessionsByPartner.keyAt(x);
			DomainObject partner = model.Partners.GetById(partnerId);
			
			// Partner id 0 and ids not found in model.Partners are skipped, and are also left out
			// of the total.
			if (partner != null && partner.Id != 0)
			{
				PartnerStats ps = new PartnerStats(partner.Name);
				partnerStats.add(ps);
				
				ArrayList<SexSessionSM> sessions = sessionsByPartner.get(partnerId);
				ps.Sessions = sessions.size();
				
				for (int y =0; y < ps.Sessions; y++)
				{
					SexSessionSM session = sessions.get(y);
					for (int z =0; z < session.CategoryIds.size(); z++)
					{
						DomainObject category = model.Categories.GetById(session.CategoryIds.get(z));
						
						// Categories no longer in the model are not counted, but the session still
						// counts in ps.Sessions.
						if (category != null)
							ps.Add((int)category.Id);
					}
					
					// Sessions flagged a2p are counted once more under the id -1, in addition to
					// their real categories.
					if (session.a2p)
						ps.Add(-1);
				}
				
				total.Sessions += ps.Sessions;
				total.MergeValues(ps);
			}			
		}
		
		// Sorting happens before the total is appended, so the total row always stays last.
		Collections.sort(partnerStats);
		partnerStats.add(total);		
	}
}
