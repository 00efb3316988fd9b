/*
 * Ant task that builds one DefineSharedLibTask from its attributes and runs it through the
 * project's DeploymentHelper. The lib name and target server are passed on only when set. The lib
 * dir is passed on only when the token-replaced path exists; otherwise a message is logged. The
 * built task always has forced definition on, so it invokes the install task whether or not any
 * jars were copied.
 */
package com.ibm.wplc.build.tasks.deploy;

import com.ibm.wplc.build.utils.VariableHelper;

import java.io.File;
import java.util.List;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

/**
 * Forces the definition of the designated shared library by invoking the
 * shared lib install task.
 */
public class DefineSharedLib extends Task {

	private boolean _forceDefinition;

	private String _libName;
	private String _libPath;
	protected String _targetServer;

	public void setForceDefinition(boolean forceDef) {
		_forceDefinition = true;
	}

	public void setLibName(String name) {
		_libName = name;
	}

	public void setLibPath(String libPath) {
		_libPath = libPath;
	}

	public void setTargetServer(String server) {
		_targetServer = server;
	}

	public void execute() throws BuildException {

		DeploymentHelper dplmtHelper = DeploymentHelperFactory.getDeploymentHelper(getProject());
		DefineSharedLibTask sharedLibTask = getDefineSharedLibTask();

		dplmtHelper.addDeploymentTask(sharedLibTask);

		// Runs every task queued on the project's helper, including the one just added.
		dplmtHelper.executeDeploymentTasks();

	}

	protected DefineSharedLibTask getDefineSharedLibTask() {
		DefineSharedLibTask sharedLibTask = new DefineSharedLibTask();

		if (null != _libName) {
			sharedLibTask.setLibName(_libName);
		}

		// A path that does not exist is logged and no lib dir is set on the task.
		File sharedLibDir = getSharedLibDir();

		if (null != sharedLibDir) {
			String path = VariableHelper.getInstance().replaceTokens(_libPath);
			sharedLibTask.setLibDir(new File(path));
		}
		if (null != _targetServer) {
			sharedLibTask.setTargetServer(_targetServer);
		}
		
		sharedLibTask.setForceDefinition(true);
		
		return sharedLibTask;
	}

	protected File getSharedLibDir() {
		File sharedLibDir = null;

		// With no lib path this returns null, and no lib dir is set on the task.
		if (null != _libPath) {
			String path = VariableHelper.getInstance().replaceTokens(_libPath);
			sharedLibDir = new File(path);
			// Example: "${WPS_LIB}" resolving to a missing directory gives null; the log line
			// shows the path before token replacement.
			if (!sharedLibDir.exists()) {
				sharedLibDir = null;
				log("Shared lib was specified but does not exist: " + _libPath);
			}
		}

		return sharedLibDir;
	}

	public void printTaskHeader() {
	}

	public void processDependencies(List dependencies) {
	}

}
