package com.ibm.wplc.build.utils;

import com.ibm.wplc.build.model.OutputGroup;
import com.ibm.wplc.build.model.OutputInfo;

public interface ComponentOutputFilter {
	  /**
	   * Does this output info object pass the filter?
	   * @param outputGroup - the group that the output info object belongs to
	   * @return  whether the output info object is accepted by the filter
	   * 
	   */
	 public boolean accept(OutputGroup outputGroup, OutputInfo outputInfo);
}
