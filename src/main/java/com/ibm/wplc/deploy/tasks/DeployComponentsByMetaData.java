/*
 * Ant task that deploys the components described in a metadata XML file by running a
 * comma-separated list of named deployment tasks over them. When both attributes are set, execute
 * registers the deployment listener and hands the project to the shared DeployVariableHelper. It
 * then parses the metadata into a component list and passes that list, followed by the parsed task
 * names, to a DeploymentHelper before running the tasks.
 */
package com.ibm.wplc.deploy.tasks;

import com.ibm.wplc.build.tasks.deploy.DeploymentHelper;
import com.ibm.wplc.build.tasks.deploy.DeploymentHelperMetaDataFactory;
import com.ibm.wplc.build.tasks.deploy.DeploymentListener;
import com.ibm.wplc.deploy.utils.DeployVariableHelper;
import com.ibm.wplc.deploy.utils.MetaDataXmlHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

public class DeployComponentsByMetaData extends Task {

	private String _metaDataFile;
	/**
	 * Comma-separated task names. This stays null until setTaskList is called, and such a value
	 * makes validInputs fail.
	 */
	private String _taskList = null;

	
	public void execute() throws BuildException {
		if (validInputs()) {
			System.out.println("Deploying using MetaDataFile: " + _metaDataFile);
		
			getProject().addBuildListener(DeploymentListener.getInstance());
			DeploymentHelper deploymentHelper = DeploymentHelperMetaDataFactory.getDeploymentHelper(this.getProject());
			// The project is stored in the static DeployVariableHelper field, so later
			// replaceTokens calls can resolve ${...} tokens against this project's properties.
			DeployVariableHelper.getInstance().setProject(this.getProject());
			
			MetaDataXmlHelper metaDataHelper = new MetaDataXmlHelper();
			List comps = metaDataHelper.parseMetaDataXmlFile(_metaDataFile);
			deploymentHelper.setComponents(comps);
			deploymentHelper.clearDeploymentTaskList();
			deploymentHelper.setDeploymentTaskList(this.getTaskList()); 
			deploymentHelper.executeDeploymentTasks();
		}
	}
	
	/**
	 * Returns false and prints a reason when either attribute is null or empty, so execute then
	 * skips deployment without throwing. Only emptiness is checked, not whether any file exists.
	 */
	public boolean validInputs() {
		if (_metaDataFile == null || _metaDataFile.equals("")) {
			System.out.println("No metadata file specified.");
			return false;
		}
		
		if (_taskList == null || _taskList.equals("")) {
			System.out.println("Task list file not specified, or does not exist.");
			return false;
		}
		
		return true;
	}

	/**
	 * @return Returns the metaDataFile.
	 */
	public String getMetaDataFile() {
		return _metaDataFile;
	}
	/**
	 * @param metaDataFile The metaDataFile to set.
	 */
	public void setMetaDataFile(String metaDataFile) {
		this._metaDataFile = metaDataFile;
	}

	public void setTaskList(String taskList) {
		this._taskList = taskList;		
	}
	
	/**
	 * StringTokenizer drops empty tokens but keeps spaces, so "a,,b " gives ["a", "b "].
	 */
	private List getTaskList() {
		ArrayList tasks = new ArrayList();

		StringTokenizer tokens = new StringTokenizer(_taskList, ",");		       
		while (tokens.hasMoreTokens()) {
			tasks.add(tokens.nextToken());
		}
		
		return tasks;
		
	}
	
	
}
