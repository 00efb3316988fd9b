package com.ibm.wplc.build.tasks.deploy;

public class RunDeploymentTasks extends DeployComponent {

    /**
     * Executes all installation tasks.
     */
    public void execute()
    {
        // Init dplmt helper and set up deployment tasks.
        DeploymentHelper dplmtHelper =
            DeploymentHelperFactory.getDeploymentHelper( this.getProject() );

        // Tasks must be queued before executing; the summary is printed only after all of them
        // ran.
        setDeploymentTasks( dplmtHelper );

        // Execute tasks
        dplmtHelper.executeDeploymentTasks();

        // Generate reports
        dplmtHelper.printDeploymentSummary();
    }

}
