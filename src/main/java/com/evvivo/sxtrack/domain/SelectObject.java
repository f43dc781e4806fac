/*
 * Pairs a DomainObject with a Selected flag for use in a SelectList, and toString shows the
 * wrapped object, which must not be null.
 */
package com.evvivo.sxtrack.domain;

public class SelectObject
{
	public boolean Selected;
	public DomainObject domainObject;
	
	public SelectObject()
	{
	}
	
	public SelectObject(DomainObject domainObject)
	{
		this.domainObject = domainObject;
	}	
	
	@Override
	public String toString()
	{
		return domainObject.toString();
	}
}
