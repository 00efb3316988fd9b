/*
 * Runs MBean command components. The parent task walks the helper's MBean command list, uses
 * deploy status files and records results in the helper's skipped and processed MBean maps. Each
 * component invokes the runMbeanCommand install-script target.
 */
package com.ibm.wplc.build.tasks.deploy;

import com.ibm.wplc.deploy.model.ComponentCtx;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class RunMbeanCmdsTask extends DeployComponentsTask {

    public List getComponents() {
        return _dplmtHelper._mbeanCmds;
    }
    
    public boolean isInstallTask() {
        return true;
    }
    
    public boolean useDeployStatusFiles() {
        return true;
    }
    
    public Map getSkippedItemsMap() {
        return _dplmtHelper._skippedMbeanCmds;
    }
    
    public Map getProcessedItemsMap() {
        return _dplmtHelper._processedMbeanCmds;
    }
    
    protected boolean taskRequiresDeployProps() {
        return true;
    }
    
    public boolean deployComponent( ComponentCtx compCtx, Properties deployProps )
        throws IOException
    {
        // Unlike the custom-action tasks, this method does not check deployProps itself, and it
        // reports success whenever the script call returns.
        _dplmtHelper.invokeInstallScript( this, _project, "runMbeanCommand" );
        return true;
    }
}
