/*
 * EAR installation step over the helper's _ears list, recording outcomes in the helper's skipped
 * and processed EAR maps. deployComponent calls the four-argument processEar with the deployEar
 * target. That method rejects components without deploy properties, logs the key properties, and
 * calls the three-argument processEar. The three-argument version requires exactly one EAR output,
 * resolves its path, sets ear.location and runs the install script. Subclasses replace the
 * three-argument method to take the EAR from elsewhere while keeping the same checks and logging.
 */
package com.ibm.wplc.build.tasks.deploy;

import com.ibm.wplc.deploy.model.ComponentCtx;
import com.ibm.wplc.deploy.model.ComponentCtxHelper;
import com.ibm.wplc.deploy.model.DeployableOutputInfo;
import com.ibm.wplc.deploy.utils.EarDeployableOutputFilter;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.tools.ant.Project;

public class InstallEarsTask extends DeployComponentsTask
{

    public List getComponents()
    {
        return _dplmtHelper._ears;
    }

    public boolean isInstallTask()
    {
        return true;
    }

    public boolean useDeployStatusFiles()
    {
        return true;
    }

    public Map getSkippedItemsMap()
    {
        return _dplmtHelper._skippedEars;
    }
    
    public Map getProcessedItemsMap()
    {
        return _dplmtHelper._processedEars;
    }
    
    public boolean deployComponent(ComponentCtx compCtx, Properties deployProps) throws IOException
    {
        // Returns false when the component is skipped; the reason is then stored in the helper's
        // skipped EAR map.
        return processEar(compCtx, "Installing EAR", "deployEar", deployProps);
    }
    
    protected boolean processEar(ComponentCtx compCtx, String msg, String target, Properties deployProps) throws IOException
    {
        // This null check shields every three-argument override from a missing deploy.properties.
        if ( null == deployProps)
        {
            String errorMsg = "Skipping EAR component [" + compCtx.getCompName() + "]. Missing " + "deploy.properties" + ".";
            echo(errorMsg);
            _dplmtHelper._skippedEars.put(compCtx, "Missing deploy.properties");
            return false;
        }
        
        echo(msg + " [" + compCtx.getCompName() + "]");
        echo("app name......................" + deployProps.get("app.name"));
        echo("server instance..............." + deployProps.get("server.instance"));
        echo("starting.weight..............." + deployProps.get("starting.weight"));
        return processEar(compCtx, target, deployProps);
    }
    
    protected boolean processEar(ComponentCtx compCtx, String target, Properties deployProps)
    {
        List outputs = ComponentCtxHelper.getComponentOutput(compCtx, EarDeployableOutputFilter.getInstance());
        // Exactly one EAR output is allowed: none and several are both recorded as skipped, and
        // several is logged at error level.
        if (outputs.size() == 0)
        {
            echo("Component [" + compCtx.getCompName() + "] contains no \"ear\" output!");
            _dplmtHelper._skippedEars.put(compCtx, "No \"ear\" output");
            return false;
        }
        if (outputs.size() > 1)
        {
            String errorMsg = "Component [" + compCtx.getCompName() + "] contains multiple \"ear\" output elements. " + 
                              "Workplace components can only contain a single \"ear\" <output> element.";
            echo(errorMsg, Project.MSG_ERR); // always log this.
            _dplmtHelper._skippedEars.put(compCtx, "Contains multiple EAR output elements");
            return false;
        }

        Iterator outs = outputs.iterator();
        while (outs.hasNext())
        {
            DeployableOutputInfo output = (DeployableOutputInfo)outs.next();
            File compDir = compCtx.getCompDir();
            // A relative location is resolved against the component directory, so "dist/app.ear"
            // in /c/app becomes /c/app/dist/app.ear.
            File earFile = new File(output.getLocation());
            if ( !earFile.isAbsolute() )
            {
                earFile = new File(compDir, output.getLocation());
            }
            
            // ear.location is set immediately before the install script is invoked with the given
            // target.
            setProperty("ear.location", earFile);           
            _dplmtHelper.invokeInstallScript(this, _project, target);
        }
        
        return true;
    }
}
