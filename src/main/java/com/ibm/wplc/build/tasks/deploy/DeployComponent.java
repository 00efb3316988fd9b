/*
 * Deploys a set of build components, or removes them when a subclass's isInstall returns false, as
 * an Ant task built on the dependency processing of ProcessDependencies. initTask registers a
 * DeploymentListener, obtains the DeploymentHelper and prints a summary. The overridden
 * processAppComponent and processBuildComponent each build an ordered list of component names, and
 * processDependencyList prints that list. processDependencies then turns the names into
 * ComponentCtx objects and hands them to the helper. The helper either reports or runs the tasks
 * named in the deploy tasks file, depending on _reportOnly. acceptDependency filters out disabled
 * dependencies and soft dependencies whose offering targets do not match.
 */
package com.ibm.wplc.build.tasks.deploy;

import com.ibm.wplc.build.model.ComponentInfo;
import com.ibm.wplc.build.model.ComponentInfoHelper;
import com.ibm.wplc.build.model.DependencyInfo;
import com.ibm.wplc.build.model.SoftDependencyInfo;
import com.ibm.wplc.build.settings.SettingsMgr;
import com.ibm.wplc.build.tasks.ProcessDependencies;
import com.ibm.wplc.build.tools.FETools;
import com.ibm.wplc.deploy.model.ComponentCtx;
import com.ibm.wplc.deploy.model.ComponentCtxWsHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;

public class DeployComponent extends ProcessDependencies {
	
	/**
	 * Set in initTask and used by every later step, including the summary printout, so nothing
	 * that reads it may run before initTask.
	 */
	protected DeploymentHelper _dplmtHelper;

	/**
	 * When false, application scope keeps only names starting with the application directory name,
	 * and build scope keeps only the component itself.
	 */
	protected boolean _includeDependencies;

	/**
	 * Chooses both which summary initTask prints and whether processDependencies only reports the
	 * task list or actually executes it.
	 */
	protected boolean _reportOnly;

	/**
	 * Resolved in setDeploymentTasks: first as given, then under the deploy directory of the
	 * Mantis home.
	 */
	protected String _deployTasksFile;

	public void setIncludeDependencies(boolean b) {
		_includeDependencies = b;
	}

	public void setReportOnly(boolean b) {
		_reportOnly = b;
	}
	
	/**
	 * Passing false leaves any existing ignoreOutputVisibility property as it is; the property is
	 * only ever set, never cleared.
	 */
	public void setIgnoreOutputVisibility(boolean ignore) {
		if(ignore) {
			// The presence of this project property tells the build system to ignore output visibility
			getProject().setProperty("ignoreOutputVisibility", "true");
		}
	}

	public void setDeployTasksFile(String tasksFile) {
		_deployTasksFile = tasksFile;
	}

	protected boolean renameExistingLogFiles() {
		return true;
	}

	@Override
	public void execute() throws BuildException {
		super.execute();
	}

	@Override
	protected void initTask() {
		super.initTask();
		super.skipPrereqs = false;
		getProject().addBuildListener(DeploymentListener.getInstance(_writer));
		_dplmtHelper = DeploymentHelperFactory.getDeploymentHelper(this.getProject());
		printTaskSummary();
	}
	
	@Override
	protected void taskFinished() {
		// Intentionally does nothing.
	}
	
	@Override
	public void printTaskHeader() {
		// The offering-target banner is printed only when that project property is set.
		String action = (isInstall()) ? "Deploying" : "Removing";
		String name = getProject().getName();
		echo("");
		echo(action + " [ " + name + " ]");
		echo("");
		
		String offeringTarget = getProject().getProperty("offering-target");
		if(null != offeringTarget) {
			// output the offering target
			echo("@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@");
			echo("@@ offering target = " + offeringTarget);
			echo("@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@");
			echo("");
		}
	}

	/**
	 * Every install/remove wording switch and the choice of final summary in this class key off
	 * this value.
	 */
	protected boolean isInstall() {
		return true;
	}

	protected void printTaskSummary() {
		if(_reportOnly) {
			printReportTaskSummary();
		} else {
			printDeploymentTaskSummary();
		}
	}

	protected void printDeploymentTaskSummary() {
		getProject().getName();

		echo("");
		echo("###################################################################################################################");
		echo("# The " + getTaskName() + " task: ");
		echo("# -Copies jars according to a component's jar.install.location in deploy.properties.");
		echo("# -Copies filesets according to the fileset.install.location in deploy.properties.");
		echo("# -Defines or redefines shared libraries.");
		echo("# -Starts Portal Server as necessary.");
		echo("# -Installs EARs if present.");
		echo("# -Runs portal-config scripts if present.");
		echo("# -Runs wp-manager-command scripts if present.");
		echo("# -Runs mbean-command scripts if present.");
		echo("# -Runs custom action scripts if present.");
		echo("#");
		echo("# Deployment config properties are determined from lwpconfig.properties located in this order:");
		echo("# 1) user.home");
		echo("# 2) install-framework in local tools");
		echo("# 3) install FE");
		echo("#");
		echo("# This task assumes a default location of " + _dplmtHelper.getLwpConfigProp("defaultJarInstallLocation") + " for all java components");
		echo("# Java components installed elsewhere must have a deploy.properties file with a jar.install.location variable from lwpconfig.properties.");
		echo("# For example:");
		echo("#   jar.install.location=\"${WPS_LIB}\"");
		echo("#   jar.install.location=\"${MTA_EXT}\"");
		echo("###################################################################################################################");
	}

	private void printReportTaskSummary() {
		echo("");
		echo("###################################################################################################################");
		echo("# Given a build component (typically an offering component), or an FE, this report task generates a list of ");
		echo("# dependency components that would be deployed including soft-dependencies. The list reflects the deployment order.");
		echo("###################################################################################################################");
	}
	
	@Override
	protected void processAppComponent() {
		// This first wording only feeds the empty-list message; it is replaced by the present
		// participle before the header.
		String action = (isInstall()) ? "deploy" : "remove";

		// The deployment scope is the application component
		File appCompDir = getProject().getBaseDir();

		// Get the build order for this app component. This is the complete list including prerequisites
		List deployOrder = getBuildOrderFromAppCompDir(appCompDir);
		if (deployOrder.size() == 0) {
			echo("Found no build components to " + action + " inside [" + appCompDir.getAbsolutePath() + "]");
			return;
		}

		// The filter is a plain prefix test: with an application directory named "mail", "mail.ui"
		// and "mailer" are kept and "common.util" is dropped, and the build order is preserved.
		if (!_includeDependencies) {
			// prune out any components that don't belong to this application
			List appCompsOnly = new ArrayList();
			String appCompName = appCompDir.getName();
			Iterator comps = deployOrder.iterator();
			while (comps.hasNext()) {
				String compName = (String)comps.next();
				if (compName.startsWith(appCompName)) {
					appCompsOnly.add(compName);
				}
			}
			deployOrder = appCompsOnly;
		}

		action = (isInstall()) ? "Deploying" : "Removing";
		echo(action + " Application Component [ " + appCompDir.getName() + " ]");
		processDependencyList(deployOrder);
	}

	@Override
	protected void processBuildComponent(ComponentInfo compInfo) {
		// With dependencies included, the order comes from getDependencyOrder; otherwise the list
		// holds only this component's own name.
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

	/**
	 * The same list, in the same order, is printed twice (names, then component locations) before
	 * being processed.
	 */
	protected void processDependencyList(List deployOrder) {
		String action = (isInstall()) ? "Deployment" : "Removal";

		echo("");
		echo("Component " + action + " Order");
		printDependencyStack(deployOrder);
		
		echo("");
		echo("Build Component Locations");
		printDependencyCompXmlStack(deployOrder);

		processDependencies(deployOrder);
	}
	
	/**
	 * Names that FETools cannot locate are reported and dropped, and disabled components are
	 * reported and skipped. The remaining contexts keep the order of deployOrder. Any exception
	 * from the helper, in report or execute mode, has its stack trace printed and is rethrown as a
	 * DeploymentException carrying only the message.
	 */
	public void processDependencies(List deployOrder) {
		
		// Create a ComponentCtx for each enabled component that can be located
		List compContexts = new ArrayList(deployOrder.size());
		Iterator compsToDeploy = deployOrder.iterator();
		while(compsToDeploy.hasNext()){
			String compName = (String)compsToDeploy.next();
			String compXml = FETools.locateComponent(compName, getProject());
			
			if (null != compXml) {
				
				ComponentInfo compInfo = ComponentInfoHelper.getComponentInfo(compXml);
				if (!compInfo.isDisabled(getProject())) {
				
					ComponentCtx compCtx = ComponentCtxWsHelper.create(compInfo, compXml, getProject());
					compContexts.add(compCtx);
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
			_dplmtHelper.setComponents(compContexts);
			_dplmtHelper.printComponentSummary();
			if (_reportOnly) {
				printDeploymentTaskReport(_dplmtHelper);
			}
			else {
				executeDeploymentTasks(_dplmtHelper);
			}
		} catch(Exception e) {
			e.printStackTrace();
			throw new DeploymentException("Failed to process deployable components. " + e.getMessage());
		}
	}

	/**
	 * The tasks file is loaded into the helper before execution; afterwards the install or
	 * uninstall summary is chosen by isInstall.
	 */
	protected void executeDeploymentTasks(DeploymentHelper dplmtHelper) {
		setDeploymentTasks(dplmtHelper);
		dplmtHelper.executeDeploymentTasks();
		if (isInstall()) {
			dplmtHelper.printDeploymentSummary();
		}
		else {
			dplmtHelper.printUninstallSummary();
		}
	}

	protected void printDeploymentTaskReport(DeploymentHelper dplmtHelper) {
		setDeploymentTasks(dplmtHelper);
		dplmtHelper.printDeploymentTaskReport();
	}
	
	protected void setDeploymentTasks(DeploymentHelper dplmtHelper) {
		// Use the given tasks file if it exists; otherwise look for it in the
		// deploy directory under the Mantis home.
		File deploymentTaskList = new File(_deployTasksFile);
		if(!deploymentTaskList.exists()) {
			String mantisPath = SettingsMgr.getMantisHome();
			deploymentTaskList = new File(mantisPath + File.separator + "deploy" + File.separator + _deployTasksFile);
		}
		if(deploymentTaskList.exists()) {
			dplmtHelper.clearDeploymentTaskList();
			dplmtHelper.setDeploymentTaskList(deploymentTaskList);
		}
		else {
			throw new DeploymentException("Invalid deployment tasks file: " + _deployTasksFile);
		}
	}

	@Override
	protected boolean acceptDependency(DependencyInfo depInfo, Project project) {
		boolean accept = true;
		if(depInfo.isDisabled(project)) {
			accept = false;
		}
		else if(depInfo instanceof SoftDependencyInfo) {
			if(!offeringMatches((SoftDependencyInfo)depInfo, project)) {
				accept = false;
			}
		}
		return accept;
	}

	/**
	 * A null or empty offering list never matches. Otherwise the list matches if it contains the
	 * current offering-target or one of "*", "all" or "ALL". For example, ["express", "all"]
	 * matches every offering, while ["All"] matches only an offering literally named "All".
	 */
	protected boolean offeringMatches(SoftDependencyInfo depInfo, Project project) {
		String currentOffering = project.getProperty("offering-target");
		List offerings = depInfo.getOfferingTargets();

		boolean offeringMatches = false;
		if (null != offerings && offerings.size() > 0) {
			offeringMatches = (offerings.contains(currentOffering) ||
					offerings.contains("*") ||
					offerings.contains("all") ||
					offerings.contains("ALL"));
		}
		
		return offeringMatches;
	}
	
	/**
	 * Routes messages through the project logger with this task as the source, at INFO level by
	 * default.
	 */
	public void log(String msg) {
		log(msg, Project.MSG_INFO);
	}

	public void log(String msg, int msgLevel) {
		getProject().log(this, msg, msgLevel);
	}

	protected void echo(String line, int level) {
		log(line, level);
	}	
}
