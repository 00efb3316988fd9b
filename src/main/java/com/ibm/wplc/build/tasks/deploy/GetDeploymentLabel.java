/*
 * Ant task that requires a name attribute, reads the build label from the build label file found
 * from the parent of the Mantis home, and stores the label in that user property.
 */
package com.ibm.wplc.build.tasks.deploy;

import com.ibm.wplc.build.settings.SettingsMgr;
import com.ibm.wplc.build.tools.BuildLabelHelper;

import java.io.File;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

public class GetDeploymentLabel extends Task
{
    String _name;
	
    public void setName(String name)
    {
        _name = name;
    }

    public void execute() throws BuildException
	{
        // The name check runs before the try block, so a missing attribute fails directly and not
        // through the logging catch.
        checkProperties();
        
        try
        {
            String mantisPath = SettingsMgr.getMantisHome();
            File mantisHome = new File(mantisPath);
            File buildLabelFile = BuildLabelHelper.locateBuildLabelFile(mantisHome.getParentFile(), getProject());
            if (null == buildLabelFile)
            {
                throw new BuildException("Could not locate build label file");
            }
            else if (!buildLabelFile.exists())
            {
                throw new BuildException("Could not locate build label file: " + buildLabelFile.getAbsolutePath());
            }

            String label = BuildLabelHelper.getBuildLabel(buildLabelFile, getProject());
            // A user property cannot be overridden by later ordinary property definitions in the
            // build.
            getProject().setUserProperty(_name, label);
            log("Set deployment label property [" + _name + "] to [" + label + "].");
        }
        catch (Exception e)
        {
            log("Exception getting deployment label: " + e.getMessage());
            e.printStackTrace();
            throw new BuildException(e);
        }
	}
    
    protected void checkProperties()
    {
        if (null == _name)
        {
            throw new BuildException("Missing required attribute name.");
        }
    }
}
