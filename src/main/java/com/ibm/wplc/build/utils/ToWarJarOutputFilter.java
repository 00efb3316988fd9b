/*
 * A single shared ComponentOutputFilter, created eagerly and reachable only through getInstance;
 * accept checks both the group's name and the output's type.
 */
package com.ibm.wplc.build.utils;

import com.ibm.wplc.build.model.BuildConstants;
import com.ibm.wplc.build.model.OutputGroup;
import com.ibm.wplc.build.model.OutputInfo;

public class ToWarJarOutputFilter implements ComponentOutputFilter {
	
	private static ToWarJarOutputFilter _filter = new ToWarJarOutputFilter();
	
	private ToWarJarOutputFilter(){}
	
	public static ToWarJarOutputFilter getInstance() {
		return _filter;
	}
	
	/**
	 * Accepts only jar outputs that belong to the group named "to_war".
	 */
	public boolean accept(OutputGroup outputGroup, OutputInfo outputInfo) {
		boolean accept = false;
		int type = outputInfo.getType();
		// Calling equals on the literal yields false for a null group name instead of throwing.
		if("to_war".equals(outputGroup.getName())
		   && BuildConstants.TYPE_JAR == type) {
		   accept = true;
		}
		return accept;
	}
}
