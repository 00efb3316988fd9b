/*
 * Deploys all local components under a feature element (FE). execute replaces the inherited flow:
 * it initialises the task, keeps prerequisites, fixes the target to "development" and limits
 * processing to local components. It then finds the project's felement.xml, derives the component
 * root and hands the build order to processDependencyList. Any failure is logged and rethrown as a
 * BuildException.
 */
package com.ibm.wplc.build.tasks.deploy;

import com.ibm.wplc.build.settings.SettingsMgr;
import com.ibm.wplc.build.tools.FETools;

import java.io.File;
import java.util.List;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;

public class DeployFE extends DeployComponent {
	
	@Override
	public void execute() throws BuildException {
		
		try {
			super.initTask();
			super.skipPrereqs = false;
			super.target = "development";
			super._processLocalCompsOnly = true;
			
			printTaskHeader();
	
			String felementXml = FETools.locateLocalFEXML(getProject().getName(), getProject());
			if(null == felementXml) {
				getProject().log("Could not determine FE from project [" + getProject().getName() + " ]. Aborting task.");
				return;
			}
			
			File feXmlFile = new File(felementXml);
			if(!feXmlFile.exists()) {
				getProject().log("Could not determine FE from project [" + getProject().getName() + " ]." +
						" felement.xml [ " + feXmlFile + " ] Aborting task.");
				return;
			}
			
			String feCodeDir = SettingsMgr.getInstance().getProperty("fe.code.dir");
			
			File compRoot = null;
			// With fe.code.dir set to "code", the root becomes the "code" subdirectory beside
			// felement.xml; an unset or empty value uses felement.xml's own directory.
			if(null != feCodeDir && !"".equals(feCodeDir)) {
				compRoot = new File(feXmlFile.getParentFile(), feCodeDir);
			} else {
				compRoot = feXmlFile.getParentFile();
			}
			
			List deployOrder = super.getBuildOrder(getProject().getBaseDir(), compRoot);
			processDependencyList(deployOrder);
			
			taskFinished();
			
		} catch (Throwable t) {
			// Errors are logged here and passed up to fail the build.
			getProject().log("Exception encountered while executing " + this.getTaskName() + ": " + t.getMessage(), Project.MSG_ERR);
			t.printStackTrace();
			throw new BuildException(t);

		} finally {
			// The finally also runs on the early returns above, so the log writer is flushed and
			// closed on every path where both it and a log file exist.
			if (_logFile != null && _writer != null) {
				_writer.flush();
				_writer.close();
			}
		}		
	}
	
	/**
	 * Unlike the inherited header, this one always says "Deploying" and prints no offering-target
	 * banner.
	 */
	public void printTaskHeader() {
		String name = getProject().getName();
		echo("");
		echo("Deploying FE [ " + name + " ]");
		echo("");
	}
}
