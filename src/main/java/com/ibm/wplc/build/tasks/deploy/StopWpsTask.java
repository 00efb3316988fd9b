/*
 * Deployment task that stops the portal: doDeploymentTask calls the private stopPortal, which logs
 * a blank line and a banner and then invokes the lwp-stop-wps install-script target.
 */
package com.ibm.wplc.build.tasks.deploy;

public class StopWpsTask extends BaseDeploymentTask {
	
    public StopWpsTask() {}
	  
    public void execute( DeploymentContext depCtx )
	    throws DeploymentException
    {
       super.execute( depCtx );
	}
    
    public void doDeploymentTask()
    {             
       stopPortal();
    }
    
    /**
     * Stops Portal
     */
    private void stopPortal() {
        echo( "" );
        echo( "Stopping WebSphere Portal" );
        _dplmtHelper.invokeInstallScript( this, _project, "lwp-stop-wps" );
   }
}
