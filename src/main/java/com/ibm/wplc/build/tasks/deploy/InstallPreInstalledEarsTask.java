/*
 * Installs pre-installed EARs from the helper's _preInstalledEars list, recording them in the
 * matching skipped and processed maps. Instead of a component output, the EAR comes from the
 * ear.location entry in deploy.properties. That entry is token-replaced and checked to exist
 * before the install script runs.
 */
package com.ibm.wplc.build.tasks.deploy;

import com.ibm.wplc.build.utils.VariableHelper;
import com.ibm.wplc.deploy.model.ComponentCtx;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class InstallPreInstalledEarsTask extends InstallEarsTask
{
    public List getComponents()
    {
        return _dplmtHelper._preInstalledEars;
    }

    public Map getSkippedItemsMap()
    {
        return _dplmtHelper._skippedPreInstalledEars;
    }
    
    public Map getProcessedItemsMap()
    {
        return _dplmtHelper._processedPreInstalledEars;
    }
    
    protected boolean processEar(ComponentCtx compCtx, String target, Properties deployProps)
    {
        echo("Processing installedApp ear component.");
        
        // deployProps is non-null here because the inherited four-argument processEar returns
        // early when it is null.
        String loc = deployProps.getProperty("ear.location");
        
        loc = VariableHelper.getInstance().replaceTokens(loc);
        File ear = new File(loc);
        if ( !ear.exists())
        {
            echo("Component failed. External ear file not found.  Stated ear file location: " + ear.getAbsolutePath());
            _dplmtHelper._skippedPreInstalledEars.put(compCtx, "External ear file not found.");
            return false;
        }
        
        echo("External ear file found: " + ear.getAbsolutePath());
        // The absolute path is passed, so a relative location in deploy.properties is expanded
        // against the current working directory.
        setProperty("ear.location", ear.getAbsolutePath());    
        _dplmtHelper.invokeInstallScript(this, _project, target);
        return true;
        
    }
}
