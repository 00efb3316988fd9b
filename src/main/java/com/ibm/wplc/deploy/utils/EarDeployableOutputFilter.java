/*
 * Accepts a deployable output only when its type is DeployConstants.TYPE_EAR. Because the group is
 * ignored, an EAR in any group, including dist, is accepted.
 */
package com.ibm.wplc.deploy.utils;

import com.ibm.wplc.deploy.model.DeployConstants;
import com.ibm.wplc.deploy.model.DeployableOutputGroup;
import com.ibm.wplc.deploy.model.DeployableOutputInfo;

/**
 * Determines if a DeployableOutputInfo instance is an EAR.
 *
 */
public class EarDeployableOutputFilter implements DeployableComponentOutputFilter {

	private static EarDeployableOutputFilter _filter = new EarDeployableOutputFilter();
  
	private EarDeployableOutputFilter() {
	}
	
	public static EarDeployableOutputFilter getInstance() {
		return _filter;
	}
	
	public boolean accept(DeployableOutputGroup outputGroup,
                          DeployableOutputInfo outputInfo) {
		// Rejection is the default, so every other type returns false.
		boolean accept = false;
		int type = outputInfo.getType();
		// 8 is the EAR output type
		if (DeployConstants.TYPE_EAR == type) {
			accept = true;
		}
		return accept;
	}

}
