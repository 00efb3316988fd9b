package com.ibm.wplc.build.utils;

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
		// war outputs are type 9
		if(9 == type) {
			accept = true;
		}
		return accept;
	}
}
