package com.ibm.wplc.deploy.utils;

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
		// Accepts any directory output, whatever its group.
		boolean accept = false;
		// Relies on type code 6 meaning a directory, as the comment states.
		int type = outputInfo.getType();
		// 6 is the directory output type
		if (6 == type) {
			accept = true;
		}
		return accept;
	}

}
