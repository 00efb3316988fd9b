package com.ibm.wplc.build.tasks.deploy;

import org.apache.tools.ant.BuildException;

/**
 * Entry point for executing the remove portal preconfig task.
 */
public class RemovePreConfig extends DeployPreConfig {
    public void execute() throws BuildException {

        if(null != _writer){
            getProject().addBuildListener(DeploymentListener.getInstance(_writer));
        }

        // Init Dplmt Helper
        DeploymentHelper dplmtHelper =
            DeploymentHelperFactory.getDeploymentHelper( this.getProject() );
        
        // The task is only queued here; nothing runs until executeDeploymentTasks is called below.
        dplmtHelper.addDeploymentTask(new RemovePreConfigTask());

        // Execute component-iterating tasks
        dplmtHelper.executeDeploymentTasks();

    }
}
