package com.ibm.wplc.build.tasks.deploy;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.tools.ant.Project;

/**
 * Defines the designated shared library by invoking the shared lib install
 * task. Unless forced, the definition is skipped when no jars were copied
 * into the lib dir.
 */
public class DefineSharedLibTask extends BaseDeploymentTask {

	public static final String PROP_LIB_HOME = "sharedlib.home";
	public static final String PROP_LIB_NAME = "sharedlib.name";
	public static final String PROP_LIB_SERVER = "sharedlib.serverinstance";
	
	/**
	 * Defaults to forced, so the jar check below is skipped unless turned off.
	 */
	protected boolean _forceDefinition = true;

	protected String _libName;

	protected File _libDir;

	protected String _targetServer;

	public void setForceDefinition(boolean forceDef) {
		_forceDefinition = forceDef;
	}

	public void setLibName(String name) {
		_libName = name;
	}

	public void setLibDir(File libDir) {
		_libDir = libDir;
	}

	protected String getInstallTask() {
		return "setSharedLib";
	}

	public void setTargetServer(String server) {
		_targetServer = server;
	}

	protected String getLibPath() {
		return null == _libDir ? null : _libDir.getAbsolutePath();
	}

	public void execute(DeploymentContext depCtx) throws DeploymentException {
		super.execute(depCtx);
	}

	public void doDeploymentTask() throws IOException {

		String installTask = getInstallTask();
		String libPath = getLibPath();

		echo("");
		echo("Executing shared libary task [ " + installTask + " ]");

		if (null != _libName) {
			echo("Defining Shared Library [ " + _libName + " ]");
		}

		boolean doDefineSharedLib = true;

		// The jar check runs only when not forced; with a null path definition always proceeds.
		if (null != libPath && !_forceDefinition) {
			File libDir = new File(libPath);
			// check to see if any jars were copied here
			List sharedLibJars = _dplmtHelper.getJarsByInstallLocation(libDir.getAbsolutePath());

			if (null != sharedLibJars && sharedLibJars.size() != 0) {
				echo("Jars have been copied to " + libDir.getAbsolutePath() + ".  Invoking Install Framework task: " + installTask);
			}
			else {
				doDefineSharedLib = false;

				String msg = "Skipping definition of " + _libName + " because no jars were copied to " + libDir.getAbsolutePath();
				echo(msg);
			}
		}

		if (doDefineSharedLib) {

			try {
				// set the properties needed by the install task

				if (null != _libName) {
					// A user property of the same name is not overwritten; any other value already
					// set on the project is.
					_project.setProperty(PROP_LIB_NAME, _libName);
				}

				if (null != libPath) {
					File f = new File(libPath);
					String path = f.getAbsolutePath();
					// Backslashes become forward slashes before the path is passed as an Ant
					// property.
					path = path.replace('\\', '/');
					_project.setProperty(PROP_LIB_HOME, path);
				}
				if (null != _targetServer) {
					_project.setProperty(PROP_LIB_SERVER, _targetServer);
				}

				_dplmtHelper.invokeInstallScript(this, _project, installTask);

			}
			catch (Throwable t) {
				String msg = "Failed to define shared lib. Reason: " + t.getMessage();
				echo(msg, Project.MSG_ERR);
				t.printStackTrace();
				throw new DeploymentException(msg, t);
			}
		}
	}
}
