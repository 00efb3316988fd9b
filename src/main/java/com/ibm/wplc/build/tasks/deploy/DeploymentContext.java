package com.ibm.wplc.build.tasks.deploy;

/**
 * Context object for deployment operations.  Gives a deployment task access
 * to the deployment helper.
 */

public class DeploymentContext {

	/**
	 * Package-private so only deployment code in this package sets the helper.
	 */
	DeploymentHelper _depHelper;
	
	public DeploymentHelper getDeploymentHelper() {
		return _depHelper;
	}
	
}
