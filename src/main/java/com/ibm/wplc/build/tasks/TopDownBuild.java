package com.ibm.wplc.build.tasks;

import com.ibm.wplc.build.model.FEDependencyInfo;
import com.ibm.wplc.build.model.FEInfo;
import com.ibm.wplc.build.settings.SettingsMgr;
import com.ibm.wplc.build.tools.FETools;
import com.ibm.wplc.build.utils.StringUtil;
import com.ibm.wplc.build.utils.VariableHelper;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.taskdefs.Ant;
import org.apache.tools.ant.util.DateUtils;

/**
 * Runs one Ant sub-build per feature element in dependency order; a failing FE is logged and the
 * remaining FEs still build.
 */
public class TopDownBuild extends Task {

	boolean buildDependenciesEnabled = false;
	protected String _feList = "*";
	protected Vector excludes;
	protected String _target;

	/**
	 * {@inheritDoc}
	 */
	public void setFeList(String feList) {
		_feList = feList;
	}

	/**
	 * @param toExclude
	 *            - Comma separated string containing fes
	 *            to exclude from current execution
	 */
	public void setExcludes(String toExclude) {
		excludes = StringUtil.toVector(toExclude);
	}

	/**
	 * 
	 * @param target
	 *            - Ensure target present in every FEs build.xml
	 */
	public void setTarget(String target) {
		_target = target;
	}

	/**
	 * Responsible for doing the top down build of all feature
	 * elements
	 * 
	 * @throws BuildException
	 *             - Top down build failed
	 */
	public void execute() throws BuildException {
		VariableHelper.getInstance().setProject(project);

		// setup a global property pegging the start time of the build

		project.setProperty(
			"build.start",
			Long.toString(System.currentTimeMillis()));

		long topDownBuildStartTime = System.currentTimeMillis();
		printTaskHeader(topDownBuildStartTime);

		HashMap feXmls = FETools.getFEXMLLocations(project);

		// With "*", every local FE is built and excludes are ignored.
		if (_feList.equals("*")) {

			Vector feInfos = FETools.getLocalFeInfos(project, true);
			Vector buildOrder = generateBuildOrder(feInfos);
			printFeBuildList(buildOrder);
			feXmls = FETools.getFEXMLLocationsIgnoreVisibility(project);

			Iterator i = buildOrder.iterator();
			while (i.hasNext()) {

				String feName = (String) i.next();
				String feXml = (String) feXmls.get(feName);

				// The XMLs are looked up with visibility off, as the order is made, so every
				// FE of the order has one.
				processFE(feXml, feName);
			}
		} else {

			Vector buildList = StringUtil.toVector(_feList.trim());
			// Names that are not in the FE info map become null entries, which generateBuildOrder
			// drops.
			buildList = generateBuildList(buildList, excludes);
			buildList = generateBuildOrder(buildList);
			printFeBuildList(buildList);

			Iterator i = buildList.iterator();

			while (i.hasNext()) {
				String feName = (String) i.next();
				String feXml = (String) feXmls.get(feName);

				// TODO:: silently ignore FEs that don't exist? or warn?
				if (feXml != null) {
					processFE(feXml, feName);
				}
			}
		}

		log("");
		printTaskFooter(topDownBuildStartTime);
	}

	/**
	 * Prints the header for the build execution
	 * 
	 * @param topDownBuildStartTime
	 *            - Start time of the build
	 */
	protected void printTaskHeader(long topDownBuildStartTime) {
		log("");
		log(
			"Top Down Task ["
				+ getTaskName()
				+ "] Started: "
				+ new Date(topDownBuildStartTime));
	}

	/**
	 * 
	 * @param feXml -
	 *            FE XML
	 * @param feName -
	 *            FE Name
	 */
	protected void processFE(String feXml, String feName) {
		try {

			// execute the sub build with the local set to the root of the FE
			File feBaseDir = FETools.getFeBaseDirFromFeXml(feXml);

			// Each sub-build gets wsbld set to its own FE root, and FETools is reset so cached
			// lookups from the previous FE are not reused.
			project.setUserProperty("wsbld", feBaseDir.getAbsolutePath());
			FETools.resetFETools();

			String feBuildXml = ""; // must always have a value
			String feDataDir =
				SettingsMgr.getInstance().getProperty(
					"fe.data.dir");
			if (null != feDataDir && !"".equals(feDataDir)) {
				// With fe.data.dir set, the build file path is fe.data.dir/build.xml, resolved
				// against the FE base directory.
				feBuildXml =
					new StringBuffer()
						.append(feDataDir)
						.append(File.separator)
						.append("build.xml")
						.toString();
			} else {
				feBuildXml = "build.xml";
			}

			Ant ant = new Ant();
			ant.setProject(project);
			ant.setDir(feBaseDir);
			ant.setAntfile(feBuildXml);

			// if target is unspecified use "buildSelf"
			String target = _target;
			if (null == target) {
				target = "buildSelf";
			}
			ant.setTarget(target);
			log("");
			log(
				"Top down build task preparing ant target [ "
					+ target
					+ " ] for FE ["
					+ feName
					+ "].  wsbld="
					+ feBaseDir.getAbsolutePath());
			ant.execute();
		} catch (Throwable t) {
			t.printStackTrace();
			log(
				"Top Down build failed for FE: ["
					+ feName
					+ "]. Overall Build Continuing: "
					+ t.getMessage(),
				Project.MSG_ERR);
		} finally {
			// Runs after every FE, successful or not, between consecutive sub-builds.
			System.gc();
		}
	}

	/**
	 * Prints the FE Build list to be used for Build Execution
	 * 
	 * @param fes
	 *            - FE List to print
	 */
	protected void printFeBuildList(Vector fes) {

		log("");
		log(
			"////////////////////////////////////////////////////////////////");
		log("// Top Down FE Order");
		int count = 1;
		Iterator it = fes.iterator();
		while (it.hasNext()) {
			String fe = (String) it.next();
			log("// " + count++ + ") " + fe);
		}
		log(
			"////////////////////////////////////////////////////////////////");
	}

	/**
	 * Generates FE build order. This ensures that FEs are built
	 * in their appropriate order re dependencies.
	 * 
	 * @param feInfoList -
	 *            List of FE infos to generate build order on
	 * @return Vector of FEs
	 */
	final protected Vector generateBuildOrder(Vector feInfoList) {
		// order the fe's according to a graph
		int lastswapX = 0;
		int lastswapY = 0;
		// Works on a copy; null entries stay where they are and stop the inner scan for that
		// position.
		Object[] fes = feInfoList.toArray();
		for (int i = 0; i < fes.length; i++) {
			int j = i;
			// When fes[i] depends on a later fes[j], the two swap and i is decreased so the same
			// position is checked again. Finding the identical swap twice in a row is reported as
			// a circular dependency. Example: if A needs B and B needs A, then swapping at (0,1)
			// twice throws.
			while (j < fes.length && fes[i] != null && fes[j] != null) {
				if (!((FEInfo) fes[i]).hasDependency((FEInfo) fes[j])) {
					j++;
				} else if (lastswapX == i && lastswapY == j) {
					// this swap was done before!
					throw new BuildException(
						"Circular dependency between "
							+ ((FEInfo) fes[i]).getName()
							+ " and "
							+ ((FEInfo) fes[j]).getName());
				} else {
					// swap
					FEInfo tmp = (FEInfo) fes[i];
					fes[i] = fes[j];
					fes[j] = tmp;
					lastswapX = i;
					lastswapY = j;
					// Offsets the loop increment so the outer loop restarts at the same i after
					// the break.
					i--;
					break;
				}
			}
		}

		Vector buildOrder = new Vector();
		for (int k = 0; k < fes.length; k++) {
			if (fes[k] != null) {
				buildOrder.add(((FEInfo) fes[k]).getName());
			}
		}
		return buildOrder;
	}

	/**
	 * Generates the Build List on which the top down build execution will be built
	 * Be default, this method does NOT introduce any additional FE to the passed
	 * in buildList. <br>
	 * <br><br>
	 * 
	 * Dependencies can be turned on for the whole process by setting the flag
	 * <b>buildDependenciesEnabled</b>
	 * 
	 * @param buildList
	 *            - current build list
	 * @param excludes
	 *            - list of fes to exclude from execution.
	 * @return The complete FE buildList to execute
	 */
	protected Vector generateBuildList(Vector buildList, Vector excludes) {
		HashMap feInfoMap = FETools.getFEInfoMap(project);

		// add buildList to new vector;
		Vector expandedBuildList = new Vector();

		// Loop through origin build list and add all their fename objects
		// to the expanded build list
		for (int i = 0; i < buildList.size(); i++) {
			// The list holds FEInfo objects, or null for unknown names, not strings.
			expandedBuildList.add(feInfoMap.get(buildList.get(i)));
		}

		// The flag defaults to false and no setter is shown, so dependencies are added only when a
		// subclass sets it.
		if (buildDependenciesEnabled) {

			// if build dependencies flag is set, go through
			//  the build list and get dependencies 
			for (int i = 0; i < buildList.size(); i++) {
				if (excludes == null
					|| !excludes.contains(buildList.get(i))) {
					expandedBuildList.addAll(
						getDependencies(
							(String) buildList.get(i),
							feInfoMap));
				}
			}
		}

		// Remove excludes
		if (excludes != null) {
			Iterator i = excludes.iterator();
			while (i.hasNext()) {
				// Vector.remove drops only the first matching entry, so an excluded FE added
				// twice, directly and as a dependency, stays once.
				expandedBuildList.remove(feInfoMap.get(i.next()));
			}
		}

		return expandedBuildList;
	}

	/**
	 * Method to get the dependencies of the passed in fe. It is recursive.
	 * 
	 * @param fe -
	 *            fe to get the dependencies of
	 * @param feInfoMap -
	 *            map containing fe info objects
	 * @return a hashset containing the fe info objects of the dependencies
	 */
	protected HashSet getDependencies(String fe, HashMap feInfoMap) {

		// Return a set
		HashSet toReturn = new HashSet();

		FEInfo feInfo = (FEInfo) feInfoMap.get(fe);
		if (feInfo != null) {
			List depends = feInfo.getFEDependencies();
			Iterator i = depends.iterator();
			while (i.hasNext()) {
				FEDependencyInfo di = (FEDependencyInfo) i.next();
				// Disabled dependencies and everything below them are skipped. The recursion has
				// no visited set, so a dependency cycle would recurse without end.
				if (!di.isDisabled(project)) {

					toReturn.add(feInfoMap.get(di.getName()));
					toReturn.addAll(
						getDependencies(di.getName(), feInfoMap));
				}
			}
		}
		return toReturn;
	}

	/**
	 * Prints the final task footer to log for display.
	 * Includes time spent in top down task execution
	 * 
	 * @param startTime -
	 *            Start time of top down build execution
	 */
	final protected void printTaskFooter(long startTime) {
		// note the end time, and calculate the total time
		Date finishTime = new Date(System.currentTimeMillis());
		long elapsedMillis = System.currentTimeMillis() - startTime;
		String elapsedTime = DateUtils.formatElapsedTime(elapsedMillis);

		String msg =
			"Top Down Task ["
				+ getTaskName()
				+ "] finished: "
				+ finishTime
				+ ". "
				+ "Elapsed time ["
				+ elapsedTime
				+ "]";

		log(msg);
	}
}
