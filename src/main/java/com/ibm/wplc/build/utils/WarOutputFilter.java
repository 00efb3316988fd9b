/*
 * A single shared ComponentOutputFilter, reachable only through getInstance, that passes war
 * outputs.
 */
package com.ibm.wplc.build.utils;

import com.ibm.wplc.build.model.BuildConstants;
import com.ibm.wplc.build.model.OutputGroup;
import com.ibm.wplc.build.model.OutputInfo;

public class WarOutputFilter implements ComponentOutputFilter {

	private static WarOutputFilter _filter = new WarOutputFilter();

	private WarOutputFilter(){
	}
	
	public static WarOutputFilter getInstance() {
		return _filter;
	}
	
	public boolean accept(OutputGroup outputGroup, OutputInfo outputInfo) {
		boolean accept = false;
		int type = outputInfo.getType();
		// The group is ignored, so war outputs from any group are accepted.
		if(BuildConstants.TYPE_WAR == type) {
			accept = true;
		}
		return accept;
	}
}
