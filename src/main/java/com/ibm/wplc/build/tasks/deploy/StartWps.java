/*
 * Ant task that queues one StartWpsTask with forced start on the project's deployment helper, then
 * has the helper run its queued deployment tasks.
 */
package com.ibm.wplc.build.tasks.deploy;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

public class StartWps extends Task {
 public void execute() throws BuildException {
     // Init Dplmt Helper
     DeploymentHelper dplmtHelper =
         DeploymentHelperFactory.getDeploymentHelper( this.getProject() );
     
     // Set up deployment tasks
     StartWpsTask startWps = new StartWpsTask();
     startWps.setForceStart(true);
     dplmtHelper.addDeploymentTask( startWps );
     
     // Execute component-iterating tasks
     dplmtHelper.executeDeploymentTasks();
 }
}
