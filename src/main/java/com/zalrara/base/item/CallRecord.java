/*
 * This is a plain data holder. The call screen fills it, and CallDataManager.saveCallLog writes
 * its fields in order into the call_log columns.
 */
package com.zalrara.base.item;

/** One entry of the call log. */
public class CallRecord {
	public String callName;
	public String callNumber;
	public String localName;
	/**
	 * It is stored as an INTEGER column.
	 */
	public long callTime;
	public String callDuration;
	/** "1" incoming, "2" outgoing. */
	public String callDirection;
	/**
	 * It is stored as an INTEGER. The tests expect 0 for a finished direct outgoing call and 3 for
	 * incoming and free calls.
	 */
	public int callType;
	public String callCost;
}
