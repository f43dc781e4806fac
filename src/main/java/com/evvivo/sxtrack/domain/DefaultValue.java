/*
 * Pairs a master id with a slave id under its own Id.
 */
package com.evvivo.sxtrack.domain;

public class DefaultValue {
	public long Id;
	public long MasterId;
	public long SlaveId;
}
