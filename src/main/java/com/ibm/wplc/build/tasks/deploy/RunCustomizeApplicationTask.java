/*
 * Deploys customize-application components through the same runCustomAction install-script target
 * as custom actions. Its component list and its skipped and processed maps are the helper's
 * customize-application fields, so these outcomes are tracked apart from custom actions.
 */
package com.ibm.wplc.build.tasks.deploy;

import com.ibm.wplc.deploy.model.ComponentCtx;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Entry-point for executing customize application components.
 */
public class RunCustomizeApplicationTask extends DeployComponentsTask {
    
    public List getComponents() {
        return _dplmtHelper._customizeApplications;
    }
    
    public boolean isInstallTask() {
        return true;
    }
    
    public Map getSkippedItemsMap() {
        return _dplmtHelper._skippedCustomizeApplications;
    }
    
    public Map getProcessedItemsMap() {
        return _dplmtHelper._processedCustomizeApplications;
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
        // A missing deploy.properties skips the component by returning false. isInstallTask
        // returns true in this class, so the message reads "deployed".
        if (null == deployProps) {
            String action = (isInstallTask())? "deployed" : "removed" ;
            echo("Missing deploy.properties. Component will not be " + action + ".");
            return false;
        }
        _dplmtHelper.invokeInstallScript(this, _project, "runCustomAction");
        return true;
    }
}
