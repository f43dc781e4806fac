/*
 * A named DomainObject kind that a Partner refers to as its partner type.
 */
package com.evvivo.sxtrack.domain;

public class PartnerType extends DomainObject {
	
	// --------------------------------------------------------------------------
	// Constructors
	// --------------------------------------------------------------------------
	
	public PartnerType(String iName) {
		super(iName);
	}

}
