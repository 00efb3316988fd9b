package com.ibm.wplc.build.tasks.deploy;

import com.ibm.wplc.build.model.FEInfo;
import com.ibm.wplc.build.tools.FETools;

import java.io.File;
import java.util.List;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;

public class UninstallFE extends UninstallComponent {

	/**
	 * Uninstalls every component of the FE that owns this project. Missing FE information ends the
	 * task quietly without a BuildException; any other failure is rethrown as a BuildException.
	 */
	public void execute() throws BuildException {

		//Always run through the entire build chain.
		try {
			super.initTask();
			// Prerequisites are always processed, and the target is fixed to "development"
			// whatever the caller set.
			super.skipPrereqs = false;
			super.target = "development";
			//Only process components that are available locally.
			super._processLocalCompsOnly = true;

			// Print task header
			printTaskHeader();

			//Locate the felement.xml of this project
			String felementXml = null;
			//Read felement.xml.
			{
				felementXml = FETools.locateLocalFEXML(project.getName(), project);
				if(null == felementXml){
					//Couldn't determine the FE. Advise the pilot and return.
					project.log("Could not determine FE from project ["+project.getName() + " ]. Aborting task.");
					// Returning here still runs the finally block, so the build log is closed.
					return;
				}
			}
			
			//We've determined the FE. Read it into the FE Info structure.
			File feXmlFile = new File(felementXml);
			// locateLocalFEXML can return a path that no longer exists on disk, so it is checked
			// here as well.
			if(!feXmlFile.exists()){
				//print a futile message.
				project.log("Could not determine FE from project ["+project.getName() + " ]. felement.xml [ " + feXmlFile + " ] Aborting task.");
				return;
			}
			FEInfo feInfo = new FEInfo(felementXml);
			// The order comes from the project base dir and the directory that holds felement.xml.
			List deployOrder = super.getBuildOrder(project.getBaseDir(), feXmlFile.getParentFile());

			this.processDependencyList(deployOrder);

			// dump build error messages and write build status file
			this.taskFinished();

		} catch(Throwable t){

			// dump build error messages
			project.log("Exception encountered while executing " + this.getTaskName() + ": " + t.getMessage(), Project.MSG_ERR);
			t.printStackTrace();
			// Every Throwable, errors included, reaches Ant wrapped as a BuildException.
			throw new BuildException(t);
		} finally {
			// close the build log
			if (_logFile != null && _writer != null) {
				// Runs on success, early return and failure, so the log writer is always closed
				// once it exists.
				_writer.flush();
				_writer.close();
			}
		}

	}

	public void printTaskHeader(){
		String projName = project.getName();
		echo("");
		echo("Uninstalling FE [ " + projName + " ]");
		echo("");
	}

}
