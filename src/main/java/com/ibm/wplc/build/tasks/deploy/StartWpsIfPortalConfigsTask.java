package com.ibm.wplc.build.tasks.deploy;

/**
 * Attempts to start the Portal server only if there are portal-config
 * components to be deployed.
 */
public class StartWpsIfPortalConfigsTask extends StartWpsTask {
    
    public void execute( DeploymentContext depCtx )
        throws DeploymentException
    {
        super.execute( depCtx );
    }
    
    public void doDeploymentTask()
    {
        // Starting is skipped entirely when no portal-config components are queued.
        if (_dplmtHelper._portalConfigs.size() > 0) {
            echo("");
            echo("Found " + _dplmtHelper._portalConfigs.size() + " portal-config components. "
                + "Attempting to start Websphere Portal.");
            startPortal();
        } else {
            echo("");
            echo("Portal does not be started because there are no portal-config components to process.");
        }
    }
}
