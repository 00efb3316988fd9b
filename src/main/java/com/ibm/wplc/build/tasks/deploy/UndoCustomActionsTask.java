/*
 * Reverses custom actions using the parent's component list and maps. It reports itself as a
 * removal task and runs the undoCustomAction target.
 */
package com.ibm.wplc.build.tasks.deploy;

import com.ibm.wplc.deploy.model.ComponentCtx;

import java.io.IOException;
import java.util.Properties;

/**
 * Remove custom action components.
 * @see RunCustomActionsTask
 */
public class UndoCustomActionsTask extends RunCustomActionsTask {
    public boolean isInstallTask() {
        return false;
    }
    
    public boolean deployComponent( ComponentCtx compCtx, Properties deployProps )
        throws IOException
    {
        // This override drops the parent's deployProps check, so removal goes ahead even without
        // deploy.properties.
        _dplmtHelper.invokeInstallScript( this, _project, "undoCustomAction" );
        return true;
    }

}
