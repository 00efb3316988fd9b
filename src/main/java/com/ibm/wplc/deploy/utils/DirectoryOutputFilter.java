/*
 * Accepts a deployable output only when its type equals DeployConstants.TYPE_DIRECTORY, whatever
 * group it is in. The filter holds no state, and the private constructor makes the instance from
 * getInstance the only one.
 */
package com.ibm.wplc.deploy.utils;

import com.ibm.wplc.deploy.model.DeployConstants;
import com.ibm.wplc.deploy.model.DeployableOutputGroup;
import com.ibm.wplc.deploy.model.DeployableOutputInfo;

/**
 * Determines if a DeployableOutputInfo instance is a Directory.
 *
 */
public class DirectoryOutputFilter implements DeployableComponentOutputFilter {

	private static DirectoryOutputFilter _filter = new DirectoryOutputFilter();
  
	private DirectoryOutputFilter() {
	}
	
	public static DirectoryOutputFilter getInstance() {
		return _filter;
	}
	
	public boolean accept(DeployableOutputGroup outputGroup,
                          DeployableOutputInfo outputInfo) {
		// Rejection is the default, so every other type returns false.
		boolean accept = false;
		int type = outputInfo.getType();
		// 6 is the directory output type
		if (DeployConstants.TYPE_DIRECTORY == type) {
			accept = true;
		}
		return accept;
	}

}
