/*
 * Accepts a deployable output only when its type is DeployConstants.TYPE_DIRECTORY and its group
 * is named dist, ignoring case. The private constructor makes the stateless instance from
 * getInstance the only one.
 */
package com.ibm.wplc.deploy.utils;

import com.ibm.wplc.deploy.model.DeployConstants;
import com.ibm.wplc.deploy.model.DeployableOutputGroup;
import com.ibm.wplc.deploy.model.DeployableOutputInfo;

/**
 * Determines if a DeployableOutputInfo instance is a dist Directory.
 *
 */
public class DistDirectoryDeployableOutputFilter implements DeployableComponentOutputFilter {

	private static DistDirectoryDeployableOutputFilter _filter = new DistDirectoryDeployableOutputFilter();
  
	private DistDirectoryDeployableOutputFilter() {
	}
	
	public static DistDirectoryDeployableOutputFilter getInstance() {
		return _filter;
	}
	
	public boolean accept(DeployableOutputGroup outputGroup,
                          DeployableOutputInfo outputInfo) {
		// A group named "DIST" also matches, but any other name, including null, leaves this
		// false.
		boolean accept = false;
		int type = outputInfo.getType();
		// 6 is the directory output type
		if ((DeployConstants.TYPE_DIRECTORY == type) && 
			("dist".equalsIgnoreCase(outputGroup.getName())))
		{
			accept = true;
		}
		return accept;
	}

}
