package com.ibm.wplc.build.tasks.deploy;

import com.ibm.wplc.build.model.FEInfo;
import com.ibm.wplc.build.tools.FETools;

import java.io.File;
import java.util.List;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;

/**
 * Collects the output of the FE the current Ant project belongs to, including its prereqs,
 * restricted to local components.
 */
public class CollectFeOutput extends CollectComponentOutput {

    
	/**
     * Execute this task.  In order to use this task, it must be called 
     * from a project context that is based on one of the FE's. 
     */
    public void execute() throws BuildException {

        try {
            // initTask sets skipPrereqs to true; the lines after it override that for FE
            // collection.
            super.initTask(); 
            
            // include prereqs and only process the local components
            super.skipPrereqs = false; 
            super.target = "development"; 
            super._processLocalCompsOnly = true; 
            
            printTaskHeader(); 
            
            // The FE is found from the project name. When it cannot be found or its file is
            // missing, the task logs and returns without failing the build.
            String felementXml = FETools.locateLocalFEXML(project.getName(), project);
           
            if (null == felementXml) { 
                project.log("Could not determine FE from project [" + 
                        project.getName() + " ]. Aborting task."); 
                return; 
            }
            
            File feXmlFile = new File(felementXml);
            
            if (!feXmlFile.exists()) { 
                project.log("Could not determine FE from project [" + 
                        project.getName() + " ]. felement.xml [ " + feXmlFile + 
                        " ] Aborting task."); 
                return; 
            }
            
            // The FEInfo is built and then discarded.
            new FEInfo(felementXml); 

            // now build list of components to be deployed... 
            List deployOrder = super.getBuildOrder(project.getBaseDir(), feXmlFile.getParentFile());
            
            // Failures are logged with their stack trace and rethrown, so the Ant build fails.
            processDependencyList(deployOrder); 
            
            taskFinished(); 
            
        }
        catch (Throwable t) {
            project.log("Exception encountered while executing " + getTaskName() + ": " + 
                    t.getMessage(), Project.MSG_ERR);
            t.printStackTrace(); 
            throw new BuildException(t);
        }
        finally {
			// The log writer is closed on every exit path, including the early returns.
			if (_logFile != null && _writer != null) {
				_writer.flush();
				_writer.close();
			}
        }            
    }
    
    public void printTaskHeader() { 
        String name = project.getName(); 
        echo(""); 
        echo("Deploying FE [ " + name +  " ]"); 
        echo(""); 
    }
}
