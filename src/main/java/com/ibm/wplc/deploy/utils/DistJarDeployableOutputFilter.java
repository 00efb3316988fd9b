/*
 * Accepts a deployable output only when its group is named dist, ignoring case, and its type is
 * DeployConstants.TYPE_JAR. The single stateless instance comes from getInstance.
 */
package com.ibm.wplc.deploy.utils;

import com.ibm.wplc.deploy.model.DeployConstants;
import com.ibm.wplc.deploy.model.DeployableOutputGroup;
import com.ibm.wplc.deploy.model.DeployableOutputInfo;

/**
 * Determines if a DeployableOutputInfo instance is a dist Jar.
 *
 */
public class DistJarDeployableOutputFilter implements DeployableComponentOutputFilter {

	private static DistJarDeployableOutputFilter _filter = new DistJarDeployableOutputFilter();
  
	private DistJarDeployableOutputFilter() {
	}
	
	public static DistJarDeployableOutputFilter getInstance() {
		return _filter;
	}
	
	public boolean accept(DeployableOutputGroup outputGroup,
                          DeployableOutputInfo outputInfo) {
		// Unlike the other dist filters, this one tests the group name first, so getType is called
		// only for outputs in a dist group.
		boolean accept = false;
		// 0 is the jar output type
		if (("dist".equalsIgnoreCase(outputGroup.getName())) &&
			(DeployConstants.TYPE_JAR == outputInfo.getType()))
		{
			accept = true;
		}
		return accept;
	}

}
