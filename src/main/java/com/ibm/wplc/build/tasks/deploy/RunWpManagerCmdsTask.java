/*
 * Runs WP manager command components from the helper's command list. Results go into the helper's
 * skipped and processed WP config command maps, and deploy status files are enabled.
 */
package com.ibm.wplc.build.tasks.deploy;

import com.ibm.wplc.deploy.model.ComponentCtx;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class RunWpManagerCmdsTask extends DeployComponentsTask {
    
    public List getComponents() {
        return _dplmtHelper._wpMgrCmds;
    }
    
    public boolean isInstallTask() {
        return true;
    }
    
    public boolean useDeployStatusFiles() {
        return true;
    }
    
    public Map getSkippedItemsMap() {
        return _dplmtHelper._skippedWpConfigCmds;
    }
    
    public Map getProcessedItemsMap() {
        return _dplmtHelper._processedWpConfigCmds;
    }
    
    protected boolean taskRequiresDeployProps() {
        return true;
    }
    
    public boolean deployComponent( ComponentCtx compCtx, Properties deployProps )
        throws IOException
    {
        // There is no deployProps check here. Any component that reaches this point invokes
        // runWpManagerCommand and counts as deployed once the call returns.
        _dplmtHelper.invokeInstallScript( this, _project, "runWpManagerCommand" );
        return true;
    }
}
