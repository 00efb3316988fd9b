/*
 * Accepts a deployable output only when its type is DeployConstants.TYPE_FILE and its group is
 * named dist, ignoring case. The private constructor makes the stateless instance from getInstance
 * the only one.
 */
package com.ibm.wplc.deploy.utils;

import com.ibm.wplc.deploy.model.DeployConstants;
import com.ibm.wplc.deploy.model.DeployableOutputGroup;
import com.ibm.wplc.deploy.model.DeployableOutputInfo;

/**
 * Determines if a DeployableOutputInfo instance is a dist File.
 *
 */
public class DistFileDeployableOutputFilter implements DeployableComponentOutputFilter {

	private static DistFileDeployableOutputFilter _filter = new DistFileDeployableOutputFilter();

	private DistFileDeployableOutputFilter() {
	}
	
	public static DistFileDeployableOutputFilter getInstance() {
		return _filter;
	}
	
	public boolean accept(DeployableOutputGroup outputGroup,
                          DeployableOutputInfo outputInfo) {
		boolean accept = false;
		// The type test comes first, and && short-circuits, so the group name is read only for
		// file outputs.
		int type = outputInfo.getType();
		// 5 is the file output type
		if ((DeployConstants.TYPE_FILE == type) && 
			("dist".equalsIgnoreCase(outputGroup.getName())))
		{
			accept = true;
		}
		return accept;
	}

}
