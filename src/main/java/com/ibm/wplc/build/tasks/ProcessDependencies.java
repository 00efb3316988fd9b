/*
 * An Ant task base that works out a component build order and passes it to a subclass. execute()
 * runs initTask() and printTaskHeader(), then looks up the Ant project's name as a build
 * component. If the name is found, the order comes from the superclass processComponent(); if not,
 * the project base directory is read as an app component through its app-component.xml. Both paths
 * end in processDependencyList(), which prints the order and the component locations and then
 * calls the abstract processDependencies(). Subclasses supply printTaskHeader() and
 * processDependencies() and may replace the initTask() and taskFinished() hooks.
 */
package com.ibm.wplc.build.tasks;

import com.ibm.wplc.build.model.ComponentInfo;
import com.ibm.wplc.build.model.ComponentInfoHelper;
import com.ibm.wplc.build.settings.SettingsMgr;
import com.ibm.wplc.build.tools.ComponentTools;
import com.ibm.wplc.build.tools.FETools;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.taskdefs.Ant;

public abstract class ProcessDependencies extends BuildComponent {

	protected String _excludes;
	
	/**
	 * {@inheritDoc}
	 */
	public void setExcludes(String s) {
		_excludes = s;
	}

	/**
	 * {@inheritDoc}
	 */
	public void execute() throws BuildException {
		// Every Throwable is logged at error level and rethrown as a BuildException, so a failure
		// here fails the calling Ant build.
		try {

			if (FETools.currentFeIsPrebuild(project)) {
				echo("This build command was invoked from a prebuilt FE.");
			}

			// initTask() runs before any order is worked out, so the inherited settings it assigns
			// are already set when the superclass is called.
			initTask();
			printTaskHeader();

			ComponentInfo compInfo = getComponentInfo();

			// A null here means FETools.locateComponent() found no component for the project name,
			// so the base directory is taken to be an app component.
			if (null == compInfo) {
				processAppComponent();
			} else {
				processBuildComponent(compInfo);
			}

			taskFinished();
		} catch (Throwable t) {
			project.log(
				"Exception encountered while executing "
					+ getTaskName()
					+ ": "
					+ t.getMessage(),
				Project.MSG_ERR);
			// A BuildException is rethrown unchanged; any other Throwable is wrapped in a new
			// BuildException.
			if (t instanceof BuildException) {
				throw (BuildException) t;
			}
			throw new BuildException(t);
		} finally {
			// This runs on success and on failure, and it closes the writer only when both a log
			// file and a writer are set.
			if (_logFile != null && _writer != null) {
				_writer.flush();
				_writer.close();
			}
		}
	}

	/**
	 * Hook for any specific task initialization required
	 */
	protected void initTask() {
		// These three inherited fields are assigned on every run, so a subclass that overrides
		// initTask() must set them itself or call this version.
		super.skipPrereqs = true;
		super.target = "development";
		super._processLocalCompsOnly = false;
	}

	/**
	 * Hook for any concluding task logic
	 */
	protected void taskFinished() {
		// default behaviour does nothing
	}

	/**
	 * Task specific header print
	 */
	public abstract void printTaskHeader();

	/**
	 * Assumes <b>project<b> is an app component
	 */
	protected void processAppComponent() {

		File appCompDir = project.getBaseDir();
		List buildOrder = getBuildOrderFromAppCompDir(appCompDir);

		// The list is empty when app-component.xml is missing, because
		// getBuildOrderFromAppCompDir() then returns its new empty list.
		if (buildOrder.size() == 0) {
			echo(
				"Found no build components to process inside ["
					+ appCompDir.getAbsolutePath()
					+ "]");
			return;
		}

		echo(
			"Processing Application Component [ "
				+ appCompDir.getName()
				+ " ]");
		echo("");
		processDependencyList(buildOrder);
	}

	/**
	 * @param appCompDir
	 *            - Directory containing valid app-component.xml file.
	 * @return dependency order list consisting of a list of
	 *         component names within the given appCompDir
	 */
	protected List getBuildOrderFromAppCompDir(File appCompDir) {
		List buildOrder = new ArrayList();
		File appCompXml = new File(appCompDir, "app-component.xml");

		if (!appCompXml.exists()) {
			echo(
				"Could not locate app-component.xml in [ "
					+ appCompDir.getAbsolutePath()
					+ " ].");
			echo("Nothing to process! No build component or app-component found.");
			return buildOrder;
		}

		String feCodeDir =
			SettingsMgr.getInstance().getProperty("fe.code.dir");
		File feRoot = null;
		// fe.code.dir is resolved against the parent of the app component directory. For example,
		// /ws/fe/app with "code" gives /ws/fe/code, and a null or empty value gives /ws/fe.
		if (null != feCodeDir && !"".equals(feCodeDir)) {
			feRoot = new File(appCompDir.getParentFile(), feCodeDir);
		} else {
			feRoot = appCompDir.getParentFile();
		}

		buildOrder = getBuildOrder(appCompDir, feRoot);

		return buildOrder;
	}

	protected List getBuildOrder(File baseDir, File feRoot) {

		super.rootDir = baseDir.getAbsolutePath();

		echo(
			"Determining dependency order for components within [ "
				+ baseDir
				+ " ]");

		List buildOrder = super.getBuildOrder(baseDir.getAbsolutePath(), feRoot);

		echo("Dependency order determined successfully.");

		return buildOrder;
	}

	protected void processBuildComponent(ComponentInfo compInfo) {
		List buildOrder = getDependencyOrder(compInfo);
		processDependencyList(buildOrder);
	}

	/**
	 * Does the same thing as all the other process methods but takes a normalized
	 * list as input so it doesn't matter if the list of components to process
	 * is passed as an app-component or a single build component.
	 * 
	 */
	protected void processDependencyList(List dependencies) {
		echo("Component Dependency Order");
		printDependencyStack(dependencies);
		echo("");
		echo("Build Component Locations");
		printDependencyCompXmlStack(dependencies);
		processDependencies(dependencies);
	}

	protected ComponentInfo getComponentInfo() {
		ComponentInfo compInfo = null;

		String compName = project.getName();
		String compXml = FETools.locateComponent(compName, project);

		if (null != compXml) {
			compInfo = ComponentInfoHelper.getComponentInfo(compXml);
		}
		return compInfo;
	}

	protected List getDependencyOrder(ComponentInfo compInfo) {
		ArrayList buildOrder = new ArrayList(100);

		boolean containersSupported =
			SettingsMgr.getInstance().getPropertyAsBoolean(
				"component.containers.allowed");

		String wsbld = ComponentTools.getProjectRoot(project);

		String feCodeDir =
			SettingsMgr.getInstance().getProperty("fe.code.dir");
		// The two strings are joined as they stand, with no separator added between them, which is
		// unlike the File(parent, child) form used in getBuildOrderFromAppCompDir().
		File feRoot =
			new File(new StringBuffer().append(wsbld).append(feCodeDir).toString());

		Stack dupList = new Stack();

		// processComponent() fills buildOrder in place, starting from an empty duplicate stack
		// that is cleared after the call.
		super.processComponent(
			compInfo.getName(),
			false,
			feRoot,
			buildOrder,
			dupList,
			containersSupported,
			0);

		dupList.clear();

		return buildOrder;
	}

	/**
	 * Hook for process dependencies logic
	 * 
	 * @param dependencies - ordered list of dependencies
	 */
	public abstract void processDependencies(List dependencies);

	protected Ant getBuildComponentAntTask(File compDir, File buildXml) {
		Ant ant = super.getBuildComponentAntTask(compDir, buildXml);

		// sub builds do not inherit this project's properties
		ant.setInheritAll(false);

		return ant;
	}

	protected final void printDependencyStack(List dependencyStack) {
		int count = 1;
		echo("/////////////////////////////////////////////////////////");
		Iterator depStack = dependencyStack.iterator();
		while (depStack.hasNext()) {
			String depName = (String) depStack.next();
			String order = String.valueOf(count++);

			StringBuffer output = new StringBuffer(50);
			output.append("// ");
			output.append(order);
			output.append(". ");
			// Spaces pad the number to three characters so that the names line up. "7" gets two
			// spaces and "12" gets one, and from 100 onward nothing is added.
			for (int i = 0; i < (3 - order.length()); i++) {
				output.append(' ');
			}
			output.append(depName);

			echo(output.toString());
		}
		echo("/////////////////////////////////////////////////////////");
	}

	protected final void printDependencyCompXmlStack(List dependencyStack) {
		int count = 1;
		echo("/////////////////////////////////////////////////////////");
		Iterator depStack = dependencyStack.iterator();
		while (depStack.hasNext()) {
			String depName = (String) depStack.next();

			// A dependency that cannot be located is logged and skipped, and the loop goes on with
			// the next one. For example, when compXml is null, new File throws before count++
			// runs, so the failed entry uses up no number and the numbers that follow can differ
			// from those printed by printDependencyStack().
			try {
				String compXml =
					FETools.locateComponent(depName, project);
				String compDir = new File(compXml).getParent();
				String order = String.valueOf(count++);

				StringBuffer output = new StringBuffer(50);
				output.append("// ");
				output.append(order);
				output.append(". ");
				for (int i = 0; i < (3 - order.length()); i++) {
					output.append(' ');
				}
				output.append(compDir);

				echo(output.toString());
			} catch (Throwable t) {
				log(" !!Exception locating dependency [ "
					+ depName
					+ " ]. "
					+ t.getMessage());
			}
		}
		echo("/////////////////////////////////////////////////////////");
	}
}
