/*
 * Deploys custom-action components. The parent task walks the helper's custom-action list, uses
 * deploy status files and records outcomes in the helper's skipped and processed custom-action
 * maps. It calls deployComponent for each component, and that method runs the runCustomAction
 * install-script target.
 */
package com.ibm.wplc.build.tasks.deploy;

import com.ibm.wplc.deploy.model.ComponentCtx;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Entry-point for executing custom action components.
 */
public class RunCustomActionsTask extends DeployComponentsTask {
    
    public List getComponents() {
        return _dplmtHelper._customActions;
    }
    
    public boolean isInstallTask() {
        return true;
    }
    
    public Map getSkippedItemsMap() {
        return _dplmtHelper._skippedCustomActions;
    }
    
    public Map getProcessedItemsMap() {
        return _dplmtHelper._processedCustomActions;
    }
    
    public boolean useDeployStatusFiles() {
        return true;
    }

    protected boolean taskRequiresDeployProps() {
        return true;
    }
    
    public boolean deployComponent(ComponentCtx compCtx, Properties deployProps)
        throws IOException
    {
        // Without deploy properties the component is skipped by returning false. The verb comes
        // from isInstallTask, so a subclass that reports removal prints "removed".
        if (null == deployProps) {
            String action = (isInstallTask())? "deployed" : "removed" ;
            echo("Missing deploy.properties. Component will not be " + action + ".");
            return false;
        }
        _dplmtHelper.invokeInstallScript(this, _project, "runCustomAction");
        return true;
    }
}
