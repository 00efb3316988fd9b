package com.ibm.wplc.build.tasks.deploy;

import java.util.List;

/**
 * Uses the same deployment rules as Java components, but applied to the prereqs list.
 */
public class DeployPrereqsTask extends DeployJavaCompsTask {
	
	public DeployPrereqsTask(){
		super();
	}
	
	/**
	 * Get the list of components to be deployed
	 */
	public List getComponents() {
		return _dplmtHelper._prereqs;				
	}
	
}
