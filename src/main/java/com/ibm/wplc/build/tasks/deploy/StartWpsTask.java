/*
 * Deployment task that starts the portal by invoking the lwp-start-wps install-script target.
 * startPortal is protected and can be called from subclasses, and setForceStart stores a flag that
 * defaults to true.
 */
package com.ibm.wplc.build.tasks.deploy;

public class StartWpsTask extends BaseDeploymentTask {
    private boolean _forceStart = true;

    public StartWpsTask() {
    }

    public void setForceStart(boolean b) {
        _forceStart  = b;
    }
        
    public void execute( DeploymentContext depCtx )
        throws DeploymentException
    {
        super.execute( depCtx );
    }
    
    public void doDeploymentTask()
    {
        startPortal();             
    }
    
    /**
     * starts Portal
     */
    protected void startPortal() {
        echo( "" );
        echo( "Starting WebSphere Portal" );
        _dplmtHelper.invokeInstallScript( this, _project, "lwp-start-wps" );
   }
}
