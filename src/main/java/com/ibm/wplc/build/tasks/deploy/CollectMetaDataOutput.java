/*
 * Ant task that gathers EAR component metadata outputs for deployment. In the default scope it
 * hands the whole run to the inherited execute. In FE scope it finds the local felement.xml, works
 * out the build order from the component root, and calls processDependencyList.
 * processDependencyList prints the order and component locations, keeps only enabled EAR
 * components that have a non-empty deploy properties value, passes them to the DeploymentHelper,
 * and runs one CollectMetaDataOutputTask. initTask has to run before any of this, because it
 * assigns the helper that the later steps use.
 */
package com.ibm.wplc.build.tasks.deploy;

import com.ibm.wplc.build.model.BuildConstants;
import com.ibm.wplc.build.model.ComponentInfo;
import com.ibm.wplc.build.model.ComponentInfoHelper;
import com.ibm.wplc.build.model.DependencyInfo;
import com.ibm.wplc.build.model.SoftDependencyInfo;
import com.ibm.wplc.build.settings.SettingsMgr;
import com.ibm.wplc.build.tasks.ProcessDependencies;
import com.ibm.wplc.build.tools.FETools;
import com.ibm.wplc.build.utils.VariableHelper;
import com.ibm.wplc.deploy.model.ComponentCtx;
import com.ibm.wplc.deploy.model.ComponentCtxWsHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;

public class CollectMetaDataOutput extends ProcessDependencies {

	/**
	 * Null until initTask assigns it; printDeploymentTaskSummary and processDependencies both
	 * dereference it.
	 */
	protected DeploymentHelper _dplmtHelper;
	public static final String COMPONENT_SCOPE = "component";
	public static final String FE_SCOPE = "FE";

	/**
	 * Compared case-insensitively in execute; a null scope or any value other than the two
	 * constants makes execute do nothing.
	 */
	private String _scope = COMPONENT_SCOPE;

	/**
	 * May contain ${...} tokens, which executeDeploymentTasks resolves through VariableHelper
	 * before using it as the collection directory.
	 */
	private String _baseDeployLocation;
	private String _includes;
	/**
	 * When false, processBuildComponent handles only the component itself and processAppComponent
	 * keeps only components whose names start with the application directory name.
	 */
	protected boolean _includeDependencies;
	/**
	 * Chooses which summary initTask prints: the report summary or the deployment summary.
	 */
	protected boolean _reportOnly;

	public void setIgnoreOutputVisibility(boolean ignore)
	{
		// Only true sets the property; false leaves any value already on the project unchanged.
		if(ignore)
		{
			getProject().setProperty("ignoreOutputVisibility", "true");
		}
	}

	protected boolean renameExistingLogFiles()
	{
		return true;
	}

	public void execute() throws BuildException {
		// With a null scope, execute returns without logging anything.
		if (_scope != null) {

			if (_scope.equalsIgnoreCase(COMPONENT_SCOPE)) {
				super.execute();
			}
			else if (_scope.equalsIgnoreCase(FE_SCOPE)) {

				try {
					// Must come first: it assigns _dplmtHelper, which processDependencyList needs
					// further down.
					initTask();
					skipPrereqs = false;

					// FE scope always processes against the fixed "development" target.
					target = "development";
					
					// only process local FE
					_processLocalCompsOnly = true;
					
					printTaskHeader();

					String felementXml = FETools.locateLocalFEXML(getProject().getName(), getProject());

					// A missing FE is only logged; execute returns normally, so the Ant build does
					// not fail.
					if (null == felementXml) {
						getProject().log(
								"Could not determine FE from project [" + getProject().getName() + " ]. Aborting task.");
						return;
					}

					File feXmlFile = new File(felementXml);
					if (!feXmlFile.exists()) {
						getProject().log(
								"Could not determine FE from project [" + getProject().getName() + " ]. felement.xml [ " + feXmlFile
								+ " ] Aborting task.");

						return;
					}

					// Example: felement.xml at /ws/fe/felement.xml with fe.code.dir "src" gives a
					// root of /ws/fe/src; if the property is unset or empty, the root is /ws/fe.
					String feCodeDir = SettingsMgr.getInstance().getProperty("fe.code.dir");

					File compRoot = null;
					if (null != feCodeDir && !"".equals(feCodeDir)) {
						compRoot = new File(feXmlFile.getParentFile(), feCodeDir);
					}
					else {
						compRoot = feXmlFile.getParentFile();
					}

					// The order is a list of component name strings; processDependencies casts
					// each entry to String.
					List deployOrder = getBuildOrder(getProject().getBaseDir(), compRoot);

					processDependencyList(deployOrder);

					taskFinished();
				}
				catch (java.lang.Throwable t) {
					getProject().log(
							"Exception encountered while executing " + getTaskName() + ": " + t.getMessage(), Project.MSG_ERR);
					t.printStackTrace();
					throw new BuildException(t);
				}finally{
					// Runs on the early returns too, so the writer is flushed and closed whenever
					// both the log file and the writer are set.
					if(_logFile != null && _writer != null){
						_writer.flush();
						_writer.close();
					}
				}

			}
		}
	}

	protected void initTask() {
		super.initTask();
		skipPrereqs = false;
		// The deployment listener is handed the same writer that the finally block in execute
		// closes.
		getProject().addBuildListener(DeploymentListener.getInstance(_writer));
		_dplmtHelper = DeploymentHelperFactory.getDeploymentHelper(getProject());
		printTaskSummary();
	}

	protected void taskFinished() {
	}

	public void printTaskHeader() {
		String name = getProject().getName();
		echo("");
		echo("Generating metadata for component = [ " + name + " ]");

		echo("");

		String offeringTarget = getProject().getProperty("offering-target");
		// The offering banner is printed only when the offering-target property is set.
		if (null != offeringTarget) {
			echo("@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@");
			echo("@@ offering target = " + offeringTarget);
			echo("@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@");
			echo("");
		}

	}

	protected void printTaskSummary() {
		if (_reportOnly) {
			printReportTaskSummary();
		}
		else {
			printDeploymentTaskSummary();
		}
	}

	protected void printDeploymentTaskSummary() {
		echo("");
		echo("###################################################################################################################");
		echo("# The " + getTaskName() + " task: ");

		echo("# - Generates an xml file representation of the component metadata for use with the WPSconfig deploy* targets.");
		echo("#");
		echo("# Deployment config properties are determined from lwpconfig.properties located in this order:");
		echo("# 1) user.home");
		echo("# 2) install-framework in local tools");
		echo("# 3) install FE");
		echo("#");

		// Reads from _dplmtHelper, so this summary works only because initTask assigns the helper
		// before it calls printTaskSummary.
		echo("# This task assumes a default location of "
				+ _dplmtHelper.getLwpConfigProp("defaultJarInstallLocation")
				+ " for all java components");

		echo("# Java components installed elsewhere must have a deploy.properties file with a "
				+ "jar.install.location" + " variable from lwpconfig.properties.");
		echo("# For example:");
		echo("#   " + "jar.install.location" + "=\"${" + "WPS_LIB" + "}\"");
		echo("#   " + "jar.install.location" + "=\"${" + "MTA_EXT" + "}\"");

		echo("###################################################################################################################");

	}

	private void printReportTaskSummary() {

		echo("");
		echo("###################################################################################################################");
		echo("# Given a build component (typically an offering component), or an FE, this report task generates a list of ");
		echo("# dependency components that would be deployed including soft-dependencies. The list reflects the deployment order.");
		echo("###################################################################################################################");
	}

	protected void processAppComponent() {
		// get list of BC's from the AC and process them.
		File appCompDir = getProject().getBaseDir();

		List deployOrder = getBuildOrderFromAppCompDir(appCompDir);

		// With an empty order the method returns early, so no helper call and no collection task
		// run.
		if (deployOrder.size() == 0) {
			echo("Found no build components to process inside [" + appCompDir.getAbsolutePath() + "]");
			return;
		}

		// without dependencies, only keep BC's whose names start with the AC's name
		if (!_includeDependencies) {
			List appCompsOnly = new ArrayList();

			String appCompName = appCompDir.getName();

			Iterator comps = deployOrder.iterator();
			while (comps.hasNext()) {
				String compName = (String) comps.next();
				// This is a plain prefix match: for a directory named "foo", both "foo.core" and
				// "foobar" are kept, while "bar" is dropped.
				if (compName.startsWith(appCompName)) {
					appCompsOnly.add(compName);
				}
			}

			deployOrder = appCompsOnly;
		}

		echo("Processing Application Component [ " + appCompDir.getName() + " ]");

		processDependencyList(deployOrder);
	}

	protected void processBuildComponent(ComponentInfo compInfo) {
		List deployOrder = null;

		if (_includeDependencies) {
			deployOrder = getDependencyOrder(compInfo);
		}
		else {
			deployOrder = new ArrayList();
			deployOrder.add(compInfo.getName());
		}

		processDependencyList(deployOrder);
	}

	protected void processDependencyList(List deployOrder) {
		echo("");
		echo("Component Order");
		// Print dependency stack
		printDependencyStack(deployOrder);
		echo("");
		echo("Build Component Locations");
		printDependencyCompXmlStack(deployOrder);
		// Printing happens first; collection follows, over the same order list.
		processDependencies(deployOrder);
	}

	/**
	 * Collects the deployable components of the given order and runs the
	 * metadata collection task over them.
	 */
	public void processDependencies(List deployOrder) {

		// Only EAR components with a non-empty deploy properties value are
		// collected; unlocated or disabled ones are echoed and skipped.
		List compContexts = new ArrayList(deployOrder.size());

		Iterator compsToDeploy = deployOrder.iterator();
		while (compsToDeploy.hasNext()) {

			String compName = (String) compsToDeploy.next();
			String compXml = FETools.locateComponent(compName, getProject());

			// A component that cannot be located is echoed and skipped; the loop carries on with
			// the rest.
			if (null != compXml) {
				ComponentInfo compInfo = ComponentInfoHelper.getComponentInfo(compXml);

				if (!compInfo.isDisabled(getProject())) {

					// Enabled components that are not EAR projects are dropped without any
					// message.
					if (compInfo.getProjectType() == BuildConstants.PROJECT_TYPE_EAR) {
						ComponentCtx compCtx = ComponentCtxWsHelper.create(compInfo, compXml, getProject());

						// A null or empty deploy properties value excludes the component; this
						// value is later copied as an extra output by CollectMetaDataOutputTask.
						boolean deployable = compCtx.getDeployProperties() != null
								&& !compCtx.getDeployProperties().equals("");

						if (deployable) {
							compContexts.add(compCtx);
						}
					}
				}
				else {
					echo("Skipping disabled component [" + compInfo.getName() + "]");
				}
			}
			else {
				echo("");
				echo("Could not locate component [ " + compName + " ].");
			}

		}

		try {
			// The list can be empty here and is still passed to the helper.
			_dplmtHelper.setComponents(compContexts);
			_dplmtHelper.printComponentSummary();

			executeDeploymentTasks(_dplmtHelper);

		}
		catch (Exception e) {
			// Any exception from the helper or from the collection task surfaces as a
			// DeploymentException carrying only the original message.
			e.printStackTrace();
			throw new DeploymentException("Failed to process deployable components. " + e.getMessage());
		}

	}


	/**
	 * Disabled dependencies are rejected. Soft dependencies are accepted only when offeringMatches
	 * holds. Every other enabled dependency is accepted.
	 */
	protected boolean acceptDependency(DependencyInfo depInfo, Project project) {
		boolean accept = true;

		if (depInfo.isDisabled(project)) {
			accept = false;
		}
		else if (depInfo instanceof SoftDependencyInfo) {
			if (!offeringMatches((SoftDependencyInfo) depInfo, project)) {
				accept = false;
			}
		}

		return accept;
	}

	protected boolean offeringMatches(SoftDependencyInfo depInfo, Project project) {
		String currentOffering = project.getProperty("offering-target");
		List offerings = depInfo.getOfferingTargets();

		boolean offeringMatches = false;

		// Example: with offering-target "x", the list ["x"] matches, and so do ["*"], ["all"] and
		// ["ALL"] for any offering. A null or empty list never matches, and "All" does not match
		// because contains is case-sensitive.
		if (null != offerings && offerings.size() > 0) {
			offeringMatches = offerings.contains(currentOffering) || offerings.contains("*") || offerings.contains("all")
					|| offerings.contains("ALL");
		}

		return offeringMatches;
	}

	public void log(String msg) {
		this.log(msg, Project.MSG_INFO);
	}

	public void log(String msg, int msgLevel) {
		// Logs through the project with this task as the source, so messages are tagged with this
		// task.
		getProject().log(this, msg, msgLevel);
	}

	protected void echo(String line, int level) {
		log(line, level);
	}

	protected void executeDeploymentTasks(DeploymentHelper dplmtHelper) {
		// Each call creates a fresh collection task and registers it with the helper before the
		// helper runs.
		CollectMetaDataOutputTask task = new CollectMetaDataOutputTask();

		File collectionDir = new File(VariableHelper.getInstance().replaceTokens(_baseDeployLocation));
		task.setCollectionDir(collectionDir);

		dplmtHelper.addDeploymentTask(task);
		// Turns off the helper's prereq deployment tasks flag, so only the task added here is
		// queued alongside whatever the helper already holds.
		dplmtHelper.setAddPrereqDeploymentTasks(false);

		dplmtHelper.executeDeploymentTasks();
	}

	public void setIncludeDependencies(boolean b) {
		_includeDependencies = b;
	}

	public void setScope(String scope) {
		_scope = scope;
	}

	public void setBaseDeployLocation(String baseDeployLocation) {
		_baseDeployLocation = baseDeployLocation;
	}

	public void setIncludes(String includes) {
		_includes = includes;
	}

	public void setReportOnly(boolean b) {
		_reportOnly = b;
	}

}
