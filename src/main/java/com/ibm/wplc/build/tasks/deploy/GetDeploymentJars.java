/*
 * Ant task that queues one GetDeploymentJarsTask on the project's deployment helper, disables
 * prerequisite tasks, and then runs the queue.
 */
package com.ibm.wplc.build.tasks.deploy;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

public class GetDeploymentJars extends Task
{
	public void execute() throws BuildException
	{
		DeploymentHelper dplmtHelper = DeploymentHelperFactory.getDeploymentHelper(project);
		dplmtHelper.addDeploymentTask(new GetDeploymentJarsTask());
		dplmtHelper.setAddPrereqDeploymentTasks(false);
		dplmtHelper.executeDeploymentTasks();
	}
}
