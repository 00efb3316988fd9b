/*
 * Ant task that adds a DeployPreConfigTask to the project's deployment helper and runs it, sending
 * messages to the report file through a listener when one is open.
 */
package com.ibm.wplc.build.tasks.deploy;

import org.apache.tools.ant.BuildException;

public class DeployPreConfig extends DeployTask {

	public DeployPreConfig() {
		super();
	}
		
	public void execute() throws BuildException {

		if(null != _writer){
			getProject().addBuildListener(DeploymentListener.getInstance(_writer));
		}
		
		DeploymentHelper dplmtHelper = DeploymentHelperFactory.getDeploymentHelper(getProject());
		dplmtHelper.addDeploymentTask(new DeployPreConfigTask());
		dplmtHelper.executeDeploymentTasks();

	}
	/**
	 * Returning true makes setFile keep an earlier report as a numbered backup instead of deleting
	 * it.
	 */
	protected boolean renameExistingLogFiles(){
		return true;
	}

}
