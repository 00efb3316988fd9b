/*
 * Reverses the Java component deployment: each deployable jar has its installed copy deleted and
 * recorded with its install location, while non-jar files are skipped. A failed delete is only
 * reported.
 */
package com.ibm.wplc.build.tasks.deploy;

import com.ibm.wplc.deploy.model.ComponentCtx;

import java.io.File;
import java.io.IOException;

public class RemoveJavaCompsTask extends DeployJavaCompsTask
{
    public boolean isInstallTask()
    {
        return false;
    }  
    
    protected void processDeployableFile(ComponentCtx compCtx, File fromFile, File toFile, String installLocation) throws IOException
    {
        if ( DeploymentUtils.isJarFile(fromFile.getName()) )
        {
            boolean success = toFile.delete();
            if ( !success)
            {
                echo("Could not delete [ " + toFile.getAbsolutePath() + " ]");
            }
            else
            {
                // The jar is recorded as modified only when the delete succeeded.
                recordModifiedJar(toFile, installLocation);
            }

        }
        else
        {
            echo("Skipping file " + fromFile.getAbsolutePath());
        }
    }  
}
