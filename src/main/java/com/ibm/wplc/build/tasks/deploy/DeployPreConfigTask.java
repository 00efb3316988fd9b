package com.ibm.wplc.build.tasks.deploy;

import java.io.File;

public class DeployPreConfigTask extends BaseDeploymentTask{

	/**
	 * Set to true in the constructor and never read.
	 */
	private boolean _usePreferredInstallLocation;
	
	public DeployPreConfigTask() {
		super();
		_usePreferredInstallLocation = true;
	}

	public void execute(DeploymentContext depCtx)
			throws DeploymentException {
		super.execute(depCtx);
	}

	public void doDeploymentTask() {
		echo("");
		echo("Running deployPreConfig task");

		File baseLocation = getBaseLocation();
		setBaseLocationProperty(baseLocation);

		/*
		 * Run preconfig steps (custom)
		 */
		_dplmtHelper.invokeInstallScript(this, _project, "deployPreConfig");
	}

	/**
	 * return the base location of deployment.  this is taken to be the parent of the directory
	 * containing the deploy XML file of the project
	 */
	protected File getBaseLocation() {
		// For example, with a deploy XML at /a/b/deploy.xml the base location is /a. This needs
		// two parent levels.
		File buildXml = DeploymentHelper.getDeployXml(_project);
		File baseLoc = buildXml.getParentFile().getParentFile();
		return baseLoc;
	}
}
