/*
 * Runs the removePreConfig install-script target as one deployment task; execute passes the
 * context to the parent, and doDeploymentTask records the base location as a property first.
 */
package com.ibm.wplc.build.tasks.deploy;

import java.io.File;

public class RemovePreConfigTask extends DeployPreConfigTask {

    private boolean _usePreferredInstallLocation = true;

    public RemovePreConfigTask() {
    }

    public void execute( DeploymentContext depCtx )
        throws DeploymentException
    {
        super.execute( depCtx );
    }
    
    public void doDeploymentTask()
    {
        echo( "" );
        echo( "Running removePreConfig task" );
        File baseLocation = this.getBaseLocation();
        // The property is set before the script call so that it is already in place when the
        // removePreConfig target runs.
        setBaseLocationProperty( baseLocation );
        _dplmtHelper.invokeInstallScript( this, _project, "removePreConfig" );
    }
}
