/*
 * Ant task that obtains the project's deployment helper, queues one StopWpsTask on it and runs the
 * queued tasks to stop the portal.
 */
package com.ibm.wplc.build.tasks.deploy;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

public class StopWps extends Task {
	
    public void execute() throws BuildException {
       // Init dplmt helper and set up deployment tasks.
       DeploymentHelper dplmtHelper =
           DeploymentHelperFactory.getDeploymentHelper( this.getProject() );
       StopWpsTask stopWpsTask = new StopWpsTask();
       dplmtHelper.addDeploymentTask(stopWpsTask);
       
       // Execute tasks
       dplmtHelper.executeDeploymentTasks();
	}
}
