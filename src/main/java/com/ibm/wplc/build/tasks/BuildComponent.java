package com.ibm.wplc.build.tasks;

import com.ibm.wplc.build.loggers.BuildMonitorTransmitter;
import com.ibm.wplc.build.model.BuildConstants;
import com.ibm.wplc.build.model.ComponentInfo;
import com.ibm.wplc.build.model.ComponentInfoHelper;
import com.ibm.wplc.build.model.DependencyInfo;
import com.ibm.wplc.build.model.SoftDependencyInfo;
import com.ibm.wplc.build.settings.SettingsMgr;
import com.ibm.wplc.build.tools.BuildStatusHelper;
import com.ibm.wplc.build.tools.ComponentTools;
import com.ibm.wplc.build.tools.FETools;
import com.ibm.wplc.build.utils.VariableHelper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Target;
import org.apache.tools.ant.taskdefs.Ant;
import org.apache.tools.ant.util.DateUtils;

/**
 * Builds the specified component.
 */
public class BuildComponent extends WsTask
{
	String name;

	protected String target;

	String output, includes, excludes;

	protected boolean skipPrereqs = false;

	boolean noExecute = false;

	String persistOrderFilename = "_orderdata.gen";

	String lastCompFilename = "_lastcomp.gen";

	boolean resume = true;

	int error_count = 0;

	protected String rootDir;

    protected boolean _processLocalCompsOnly = true;
    
    final String DEF_BUILD_STATUS_LOCATION = "build";
    
    boolean ignoreBuildStatus = false;
    
    /**
     * Reads the "component.fails.build" property on every call, so a change made while the build
     * runs takes effect at the next check. Only "true", in any case, counts; a missing or any
     * other value means a failed component is logged and the build continues.
     */
    private boolean isFailureFailsBuild()
    {
        if (project.getProperty("component.fails.build") == null)
        {
            return false;
        }
        
        if (project.getProperty("component.fails.build").equalsIgnoreCase("true"))
        {
            return true;
        }
        
        return false;
    }
    
	/**
	 * Runs either one named component, through addTarget and its Ant target of the same name, or
	 * every component in build order when includes is set or name is "*". A bad
	 * name/includes/excludes combination is only logged at error level; no exception is thrown,
	 * and the overall finish line is still printed.
	 */
	public void execute() throws BuildException
	{        
        VariableHelper.getInstance().setProject(project);
        long buildFeStartTime = System.currentTimeMillis();
        log("");
        log("Overall Build Started [" + project.getName() + "] " + new Date(buildFeStartTime));
        //Locate the root of the project
        String pRoot = ComponentTools.getProjectRoot(project);

		//Make sure they specified either name or includes but not both.
		if ((name == null && includes == null) || (name != null && includes != null))
		{
			this.log("BuildComponent requires either the 'name' or the 'includes' attribute to be set.", 
                    Project.MSG_ERR);
		}
        else if ((name != null && excludes != null))
		{
			this.log("BuildComponent's exclude attribute is only valid with the includes attribute.", Project.MSG_ERR);
		}
		//If includes is set or name is "*" build all components, otherwise only the named one.
		else if (includes != null || name.equals("*"))
		{
			BuildMonitorTransmitter.initialize(project);
			buildAll(pRoot);
			BuildMonitorTransmitter.terminate();
		}
		else
		{
            
            long startTime = System.currentTimeMillis();
			//Make sure that the specified component exists and add its target.
			if (addTarget(pRoot, name) != false)
			{
				//If we should actually execute the build do so.
				if (this.noExecute == false)
				{
                    try
                    {
					   // The target name equals the component name because addTarget registers it
					   // that way; its dependencies run first through the target's depends list.
					   project.executeTarget(this.name);
                    }
                    catch (Throwable th)
                    {
                       if (this.isFailureFailsBuild())
                        {
                            if (th instanceof BuildException)
                            {
                                throw (BuildException) th;
                            }
                            else
                            {
                                throw new BuildException(th);
                            }
                        }
                        else
                        {
                            this.log("Component Build Failed! [" + name + "] Overall Build Continuing: " + th.getMessage(), Project.MSG_ERR);
                        }
                    }

				}
			}
            
            this.log("Component [" + name + "] Build Time: " + (System.currentTimeMillis() - startTime) + "ms");
		}
        
        this.log("");
        printBuildFinished("Overall", project.getName(), buildFeStartTime);
        if (_writer != null)
        {
            _writer.close();
        }
	}

    /**
     * Walks one directory under the build root. A directory holding component.xml is resolved with
     * its dependencies, depth first, into buildOrder. Without one, it is searched as a container,
     * but only when containers are allowed. The build, log and FE data directories are always
     * skipped.
     */
    private void processDirectory(File compDir, File buildRoot,
            File feRoot, ArrayList buildOrder, List imageComponents,
            int containerDepth, boolean containersSupported)
    {    

        String compDirName = compDir.getName();
        String buildDirName = SettingsMgr.getInstance().getProperty("build.dir.name");
        String logDirName = SettingsMgr.getInstance().getProperty("fe.log.dir");
        String feDataDirName = SettingsMgr.getInstance().getProperty("fe.data.dir");

        // check to see if this directory is one we commonly want to skip
        if (compDirName.equals(buildDirName) ||
                compDirName.equals(logDirName) ||
                compDirName.equals(feDataDirName))
        {
            return;
        }

        //Get the component name for images if necessary
        if (compDirName.startsWith("image."))
        {
            File componentXML = new File(buildRoot, compDirName
                    + File.separator + "component.xml");
            if (componentXML.exists())
            {
                ComponentInfo ci = ComponentInfoHelper
                .getComponentInfo(componentXML
                        .getAbsolutePath());                                            

                if (!ci.isDisabled(this.project))
                {
                    imageComponents.add(ci.getName());                    
                }
                return;
            }
            else
            {
                this.log("Component directory [" + compDirName
                                + "] skipped "
                                + "it does not contain a component.xml file.",
                        Project.MSG_DEBUG);
            }
        }

        File compXml = new File(compDir, "component.xml");
        
        if (compXml.exists())
        {
            ComponentInfo compInfo = ComponentInfoHelper.getComponentInfo(compXml.getAbsolutePath());
            
            // A fresh stack per top-level component; it holds the dependency chain currently being
            // resolved and is used only for cycle detection.
            Stack dupList = new Stack();
            processComponent(compInfo.getName(), false, feRoot, buildOrder, dupList, containersSupported, containerDepth);
            dupList.clear();
        }
        else if (containersSupported)
        {
            String depth =  SettingsMgr.getInstance().getProperty("component.container.depth");
            // An unset, empty or "-1" depth means unlimited nesting. Otherwise each container
            // level adds one. For example, with a limit of 2, a top-level container becomes depth
            // 1, a container inside it becomes 2, and a third nested container becomes 3 and fails
            // the build.
            if ((null != depth) && (!"".equals(depth)) && (!"-1".equals(depth)))
            {
                int depthLimit = Integer.parseInt(depth);
                containerDepth++;
                if (containerDepth > depthLimit)
                {                    
                    String msg = "Container depth limit [" + depthLimit + 
                            "] exceeded. Component is nested too deep: [ " + 
                            compDirName + " ]";
                    throw new BuildException(msg);
                }
            }
            
            String msg = "Directory [" + compDir.getAbsolutePath() + "] does not contain a component.xml " +
            "file but may be a container - checking for components.";
            this.log(msg,Project.MSG_DEBUG);
            
            File[] files = compDir.listFiles();
            // Only subdirectories are visited. The incremented depth is passed down, so sibling
            // containers share the same level.
            for (int i=0; i<files.length; i++)
            {
                File subDir = files[i];
                if (subDir.isDirectory())
                {
                    processDirectory(subDir, buildRoot, feRoot, buildOrder, imageComponents, containerDepth, containersSupported);
                }
            }
        }
    }

    
    /**
     * Gets an array list of the components in the desired ordered list that they should be built.
     * 
     * Stateless!
     * 
     * returns (ArrayList) a list of the component names in the order that they should be built.
     *
     */
    protected List getBuildOrder(String pRoot, File feRoot)
    {
        ArrayList buildOrder = new ArrayList(200);
        
        File buildRoot;

        //If the rootDir attribute was set use that.
        if (null != this.rootDir)
        {
            buildRoot = new File(this.rootDir);
        }
        else
        {
            buildRoot = feRoot;
        }

        if ((null != buildRoot) && (buildRoot.exists()))
        {
            // The order follows listFiles, which gives no sorting guarantee, so independent
            // components may come out in a different relative order from one run to the next.
            File[] componentDirs = buildRoot.listFiles();
            
            ComponentInfo javadocCxml = null;
            
            ArrayList imageComponents = new ArrayList();
            
            String compContainerSupport = SettingsMgr.getInstance().getProperty("component.containers.allowed");
            boolean containersSupported = "true".equals(compContainerSupport);

            for (int i = 0; i < componentDirs.length; i++)
            {
                File compDir = componentDirs[i];

                if (compDir.isDirectory())
                {                
                    String compDirName = compDir.getName();
                    //Remember the javadoc component; it is added after the other components.
                    if (compDirName.equals("javadoc"))
                    {                        
                        if (null == javadocCxml)
                        {
                            File componentXML = new File(buildRoot, compDirName
                                    + File.separator + "component.xml");
                            if (componentXML.exists())
                            {
                                javadocCxml = ComponentInfoHelper
                                        .getComponentInfo(componentXML
                                                .getAbsolutePath());
                                
                                //If javadoc has been disabled null it out so it is not put in the build list.                        
                                if (javadocCxml.isDisabled(this.project))
                                {
                                    javadocCxml = null;
                                }
                                continue;
                            }
                            else
                            {
                                this.log("Component directory [" + compDirName
                                                + "] skipped "
                                                + "it does not contain a component.xml file.",
                                        Project.MSG_DEBUG);
                            }
                        }                        
                    }

                    // Top-level directories start at container depth 0.
                    processDirectory(compDir, buildRoot, feRoot, buildOrder, imageComponents,0, containersSupported);
                }
            }

            //Add the javadoc component if one is present, after the regular components.
            if (javadocCxml != null)
            {
                buildOrder.add(javadocCxml.getName());
            }
            
            //Add imageComponents to end of build order
            buildOrder.addAll(imageComponents);

            //If 'includes' is set filter the list of components by include / exclude filenames.
            if (includes != null)
            {
                //Split the include and exclude strings into lists of name patterns.
                Vector cInNames = this.processComponentNames(includes);
                this.log("cInNames: " + cInNames, Project.MSG_DEBUG);
                Vector cExNames = this.processComponentNames(excludes);
                this.log("cExNames: " + cExNames, Project.MSG_DEBUG);
                // The iterator's remove is used so that entries can be dropped during the walk
                // without a ConcurrentModificationException.
                for (Iterator i = buildOrder.iterator(); i.hasNext();)
                {
                    String component = (String) i.next();

                    if (!this.checkComponent(component, cInNames, cExNames))
                    {
                        i.remove();
                    }
                }
            }
        }
        else
        {
            this.log("The build root: [" + buildRoot.getAbsolutePath() + 
                    "] does not exist or is empty.", Project.MSG_ERR);
        }
        
        return buildOrder;
    }
	
	/**
	 * Builds all the components in build order.
	 * 
	 * @param pRoot
	 */
	protected void buildAll(String pRoot)
	{
        String feCodeDir = 
			SettingsMgr.getInstance().getProperty("fe.code.dir");
        File feRoot = new File(pRoot + feCodeDir);
		List buildOrder = getBuildOrder(pRoot, feRoot);

		//Display a list of all the components that we are going to 
		//build.
		if (buildOrder.size() == 0)
		{
			//The object is empty.
			this.log("");
			this.log("//////////////////////////////////////////////////////////////");
			this.log("// No components found to build.");
			this.log("//////////////////////////////////////////////////////////////");
			this.log("");
			return;
		}
        else
        {
            this.log("");
			this.log("//////////////////////////////////////////////////////////////");
			this.log("// component build order ");
			int count = 1;
			Iterator it = buildOrder.iterator();
			while (it.hasNext())
			{
				String comp = (String) it.next();
				this.log("// " + (count++) + ". " + comp);
			}
			this.log("//////////////////////////////////////////////////////////////");
			this.log("");
        }

		//Get or create the persisted file that we will use to determine the
		//exact components that were part of our startup ordering.
		File previousBuildDataFile = this.getPersistanceFile(pRoot);
		File lastComponentBuildFile = this.getLastComponentFile(pRoot);

        // Fresh start with fail-fast on: record the order for a later resume.
        if (!previousBuildDataFile.exists() &&
                !lastComponentBuildFile.exists() &&
                this.isFailureFailsBuild())
		{
			this.persistBuildOrder(buildOrder, previousBuildDataFile);
		}
		else if (this.isFailureFailsBuild() &&
                !(previousBuildDataFile.exists() && lastComponentBuildFile.exists()))
		{
			//If either of persisted files does not exist
			//create a new _orderdata.gen file.
			if (lastComponentBuildFile.exists())
			{
				lastComponentBuildFile.delete();
			}
			this.persistBuildOrder(buildOrder, previousBuildDataFile);
        }
        else if (!this.isFailureFailsBuild())
        {
            if (previousBuildDataFile.exists())
            {
                previousBuildDataFile.delete();
            }
            
            if (lastComponentBuildFile.exists())
            {
                lastComponentBuildFile.delete();
            }
        }
        

		//If the 'noExecute' flag is not set
		//then continue processing the list
		//Else terminate.
		if (this.noExecute == false)
		{
			//We will loop through the list and build
			//the components.
			Iterator i = null;
            
			//Check to see if we have a saved state on disk to resume from.
			if (this.getResume() && previousBuildDataFile.exists() && 
                    lastComponentBuildFile.exists() && this.isFailureFailsBuild())
			{
				//A last component built exists, get last saved state.
				String lastComp = this.getLastComponentBuilt(lastComponentBuildFile);

				if (lastComp != null)
				{
					List subSet = this.generateSubSet(previousBuildDataFile, lastComp);

					// Null here also covers the case where the recorded component was the last in
					// the file, because generateSubSet returns null for an empty result. In that
					// case the whole list is built again.
					if (subSet == null)
					{
						//If the resulting subSet is null, then something happened
						//when trying to resume.  So instead, just start at the begining.
						//and persist the list of components build order list.
						subSet = buildOrder;
						this.log("Could not determine start location.  Resuming from top: [" + subSet.get(0) + "]",
								Project.MSG_INFO);
						this.persistBuildOrder(buildOrder, previousBuildDataFile);
					}
					else
					{
						this.log("Resuming at component: [" + subSet.get(0) + "]", Project.MSG_INFO);
					}

                    BuildMonitorTransmitter.sendProgress(
                    		new Date(), 
							subSet.size(),
							null,-1,-1
                    		);
                    
					i = subSet.iterator();
				}
				else
				{
					this.log("Could not determine start location.  Resuming from top: [" + buildOrder.get(0) + "]",
							Project.MSG_INFO);
					this.persistBuildOrder(buildOrder, previousBuildDataFile);
                    
                    BuildMonitorTransmitter.sendProgress(
                    		new Date(), 
							buildOrder.size(),
							null,-1,-1
                    		);
                    
					i = buildOrder.iterator();
				}
			}
			else
			{
                BuildMonitorTransmitter.sendProgress(
                		new Date(), 
						buildOrder.size(),
						null,-1,-1
                		);
                
				//No previous state exists.
				i = buildOrder.iterator();
			}

			// Counts from 1 within the list actually iterated, so when resuming the position is
			// relative to the subset, not to the full order.
			int comp_count = 0; // to keep track of component position in build order

			//This iterator will build components starting from either the beginning or the middle of
			//the build order list.
			while (i.hasNext())
			{
				String componentName = (String) i.next();
				
				comp_count++; 
                
                BuildMonitorTransmitter.sendProgress(  	new Date(),
                		-1,
                		componentName,
                		comp_count, // component position
                		-1
                		);
                
				this.buildComponent(componentName, feRoot);
			}

			// Reached only when no component threw out of the loop. The saved state is cleared so
			// that the next run starts fresh.
			if (previousBuildDataFile.exists())
			{
				previousBuildDataFile.delete();
			}
            
            if (lastComponentBuildFile.exists())
			{
				lastComponentBuildFile.delete();
			}
		}
	}

    
    /**
     * Processes a comma delimited string of component names.
     * 
     * @param compNames
     * @return
     */
    protected Vector processComponentNames(String compNames)
    {
        if (compNames == null)
        {
            return new Vector();
        }

        Vector cNames = new Vector();
        StringTokenizer st = new StringTokenizer(compNames, ",");

        while (st.hasMoreTokens())
        {
            String token = st.nextToken();
            cNames.addElement(token.trim());
        }

        return cNames;

    }

    
    /**
     * Checks the component name against the list of inclusion / exclusions 
     * to see if it can be built.
     * 
     * Exclusions take priority over inclusions.
     * 
     * @param cName
     * @return
     */
    protected boolean checkComponent(String cName, Vector validNames, Vector invalidNames)
    {
        boolean valid = false;
        
        Iterator i = validNames.iterator();
        while (i.hasNext())
        {            
            String pattern = (String) i.next();
            
            //Always valid if the name is an * or 
            //if it is an exact match.
            if (pattern.equals("*"))
            {
                this.log("* Pattern Returning true", Project.MSG_DEBUG);
                valid = true;
            }
            else if (pattern.indexOf("*") == -1)
            {
                this.log("Exact Match: " + pattern + "?==?" + cName, Project.MSG_DEBUG);
                if (pattern.equalsIgnoreCase(cName)) 
                {
                    valid = true;
                }
            }
            else if (pattern.lastIndexOf("*") != pattern.indexOf("*"))
            {
                this.log("Invalid pattern: " + pattern, Project.MSG_WARN);
            }
            else if (pattern.startsWith("*"))
            {
                this.log("Starts with *: " + pattern + "?==?" + cName, Project.MSG_DEBUG);
                if (cName.endsWith(pattern.substring(1)))
                {
                    valid = true;
                }
            }
            else if (pattern.endsWith("*"))
            {
                this.log("Ends with *: " + pattern + "?==?" + cName, Project.MSG_DEBUG);
                this.log("substring: " + pattern.substring(0, pattern.length()-1), Project.MSG_DEBUG);
                if (cName.startsWith(pattern.substring(0,pattern.length()-1)))
                {
                    valid = true;
                }
            }
            else
            {
                this.log("* in the middle: " + pattern + "?==?" + cName, Project.MSG_DEBUG);
                //The * is in the middle.
                String front = pattern.substring(0,pattern.indexOf("*"));
                String back = pattern.substring(pattern.indexOf("*")+1,pattern.length());
                this.log("Front: " + front, Project.MSG_DEBUG);
                this.log("Back:  " + back, Project.MSG_DEBUG);
                
                if (cName.startsWith(front) && cName.endsWith(back))
                {
                    valid = true;
                }
            }
        }
        
        //Only if the name is valid, then check the exclusions list for the name. 
        if (valid)
        {
            i = invalidNames.iterator();
            while (i.hasNext())
            {            
                String pattern = (String) i.next();
                
                //Always excluded if the name is an * or 
                //if it is an exact match.
                if (pattern.equals("*"))
                {
                    this.log("* Pattern Returning true", Project.MSG_DEBUG);
                    valid = false;
                }
                else if (pattern.indexOf("*") == -1)
                {
                    this.log("Exact Match: " + pattern + "?==?" + cName, Project.MSG_DEBUG);
                    if (pattern.equalsIgnoreCase(cName)) 
                    {
                        valid = false;
                    }
                }
                else if (pattern.lastIndexOf("*") != pattern.indexOf("*"))
                {
                    this.log("Invalid pattern: " + pattern, Project.MSG_WARN);
                }
                else if (pattern.startsWith("*"))
                {
                    this.log("Starts with *: " + pattern + "?==?" + cName, Project.MSG_DEBUG);
                    if (cName.endsWith(pattern.substring(1)))
                    {
                        valid = false;
                    }
                }
                else if (pattern.endsWith("*"))
                {
                    this.log("Ends with *: " + pattern + "?==?" + cName, Project.MSG_DEBUG);
                    this.log("substring: " + pattern.substring(0, pattern.length()-1), Project.MSG_DEBUG);
                    if (cName.startsWith(pattern.substring(0,pattern.length()-1)))
                    {
                        valid = false;
                    }
                }
                else
                {
                    this.log("* in the middle: " + pattern + "?==?" + cName, Project.MSG_DEBUG);
                    //The * is in the middle.
                    String front = pattern.substring(0,pattern.indexOf("*"));
                    String back = pattern.substring(pattern.indexOf("*")+1,pattern.length());
                    this.log("Front: " + front, Project.MSG_DEBUG);
                    this.log("Back:  " + back, Project.MSG_DEBUG);
                    
                    if (cName.startsWith(front) && cName.endsWith(back))
                    {
                        valid = false;
                    }
                }
            }
        }        
        
        return valid;
    }


	/**
	 * Gets the target name based on the component name and the component location
	 * @param compName
	 * @param compDir
	 * @return
	 */
	private final String getBuildAllTargetName(String compName, File compDir)
	{		 
		String targetName = "buildAll." + compName;
		try
		{
			String feName = FETools.getCurrentFEName(project);
			String feBaseDirNm = 
				SettingsMgr.getInstance().getProperty("fe.base.dir");
			String feCodeDirNm = 
				SettingsMgr.getInstance().getProperty("fe.code.dir");
			 
			if (null != feBaseDirNm && !"".equals(feBaseDirNm))
			{
				if (null != feCodeDirNm && !"".equals(feCodeDirNm))
				{
					targetName = "buildAll." + 
						feName + "/" +
						feBaseDirNm + "/" + 
						feCodeDirNm + "/" +
						compName;
				}
				else
				{
					targetName = "buildAll." +
							feName + "/" +
							feBaseDirNm + "/" +
							compName;
				}

			}
			else
			{
				if (null != feCodeDirNm && !"".equals(feCodeDirNm))
				{
					targetName = "buildAll." +
							feName + "/" +
							feCodeDirNm + "/" +
							compName;
				}
				else
				{
					targetName = "buildAll." +
							feName + "/" +
							compName;
				}
			}			 
		}
		catch(Exception ignore)
		{}
		 
		return targetName;
	}
    
    
	/**
	 * Builds the specified component.
	 * 
	 * @param component
	 * @param projectRoot
	 */
	protected void buildComponent(String component, File projectRoot)
	{	
        //Locate the root of the project
        String pRoot = ComponentTools.getProjectRoot(project);

		File compDir = new File(projectRoot, component);
        
		File buildXml = new File(compDir, "build.xml");

		// A missing build.xml fails the whole build only under fail-fast; otherwise the component
		// is skipped with a warning and its status is not written.
		if (!buildXml.exists())
		{
            String msg = "Skipping [" + component + "]. build.xml does not exist";
            
			if (this.isFailureFailsBuild())
            {
                throw new BuildException(msg);
            }
            else
            {
                this.log(msg, Project.MSG_WARN);
            }
            return;
		}

		Ant ant = this.getBuildComponentAntTask(compDir, buildXml);      
        
		//This is how the target will be named that will be
        //appended to the project.
		String targetName = this.getBuildAllTargetName(
				component, compDir);

		Target owningTarget = new Target();
		owningTarget.setName(targetName);

		owningTarget.setProject(project);
		ant.setOwningTarget(owningTarget);
		owningTarget.addTask(ant);
		project.addTarget(owningTarget);
        
        try
        {            
            boolean isBuildStatusGood = false;
            if (ignoreBuildStatus)
            {
                isBuildStatusGood = false;
            }
            else
            {
                isBuildStatusGood = BuildStatusHelper.isBuildStatusGood(component,compDir,project);
            }
            
            // The "dependency" and "usingDependency" targets always run, even for components
            // already built successfully.
            if (isBuildStatusGood
                    && (!"dependency".equals(target)
                    && !"usingDependency".equals(target)))
            {
                this.log("Skipping [ " + component + " ]. Already built succesfully.");
            }
            else
            {
                long buildCompStartTime = System.currentTimeMillis();
                this.log("");
                this.log("Component Build Started [" + component + "] " + new Date(buildCompStartTime));
                
                //Set the comp.zip
                if (null == project.getProperty("skip.comp_zip"))
                {
                    // Path separators become dots. For example, "a/b\c" gives comp.zip.name
                    // "a.b.c". Setting "skip.comp_zip" leaves any existing value untouched.
                    String compZipName = component.replace('/','.');
                    compZipName = compZipName.replace('\\','.');
                    project.setProperty("comp.zip.name", compZipName);
                }
                
                this.log("Executing component target [" + this.target + "]");
                project.executeTarget(owningTarget.getName());               

                this.printBuildFinished("Component", component, buildCompStartTime);
            }
            // A good status is written even when the build was skipped. The last-completed marker
            // is written only under fail-fast, because only then is resume used.
            BuildStatusHelper.writeBuildStatus(component, compDir, true, project);
            if (this.isFailureFailsBuild())
            {
                writeCompletedStatus(component, this.getLastComponentFile(pRoot));
            }
        }
        catch (Throwable th)
        {            
            try
            {
                //false marks the build as failed.
                BuildStatusHelper.writeBuildStatus(component, compDir, false, project);
            }
            catch (IOException e)
            {
                this.log("Problem writing build status");
            }
            
        	// The running failure count is reported so that progress listeners can show errors so
        	// far.
        	error_count++;
            
        	BuildMonitorTransmitter.sendProgress(  	new Date(),
					-1,
					null,
					-1,
					error_count
					);       		
            
            
            //If the user has set the build to fail even if the component fails throw the exception...
            if (this.isFailureFailsBuild())
            {
                if (th instanceof BuildException)
                {
                    throw (BuildException) th;
                }
                else
                {
                    throw new BuildException(th);
                }
            }
            else
            {                
                this.log("Component Build Failed! [" + component + "] Overall Build Continuing: " + th.getMessage(), Project.MSG_ERR);
            }
        }
		
	}

    /**
     * The elapsed time is measured from the given start until now, and is formatted by Ant's
     * DateUtils.
     */
    private final void printBuildFinished(String buildType, String buildItemName, long startTime)
    {
        Date finishTime = new Date(System.currentTimeMillis());
        long elapsedMillis = System.currentTimeMillis() - startTime;
        String elapsedTime = DateUtils.formatElapsedTime(elapsedMillis);
        String msg = buildType + " Build Finished [" + 
                buildItemName + "] " + finishTime + ". Elapsed time [" +
                elapsedTime + "]";
        this.log(msg);        
    }
    
	/**
	 * Creates and returns a component build Ant task instance.
	 * 
	 * @param compDir
	 * @param buildXml
	 * @return
	 */
	protected Ant getBuildComponentAntTask(File compDir, File buildXml)
	{
		//Create the Ant object that will call each
		//components build.xml file and append it to
		//the project.
		Ant ant = new Ant();
		ant.setDir(compDir);
		ant.setAntfile(buildXml.getAbsolutePath());
		ant.setTarget(this.target);
		ant.setInheritRefs(true);
		ant.setInheritAll(true);
		ant.setTaskName("ant");
        ant.setProject(project);
        
		//Check for the output attribute of build comp
		if (output != null)
		{
			ant.setOutput(output);
		}

		return ant;		
	}
    
    
    /**
     * Adds compName to buildOrder after all of its accepted dependencies, giving a post-order
     * depth-first walk. A component already in the list, or a prerequisite when skipPrereqs is
     * set, is not visited again. dupList holds the current chain: meeting a name already on it is
     * a cycle, which is fatal unless the path is marked soft, in which case it is only logged.
     * Every push is matched by the pop at the end.
     */
    protected void processComponent(String compName, boolean isSoftDep, File feRoot, ArrayList buildOrder, Stack dupList, boolean containersSupported, int containerDepth)
    {
        if (buildOrder.contains(compName))
        {
            return;
        }
        
        String prereqPrefix = SettingsMgr.getInstance().getProperty("prereq.comp.prefix");
        // prereqPrefix comes from settings, and startsWith throws if it is unset while skipPrereqs
        // is true.
        if (skipPrereqs && compName.startsWith(prereqPrefix))
        {
            return;
        }
        
        //A component already on the current dependency chain means a circular dependency.
        if (dupList.search(compName) != -1)
        {
            if (isSoftDep)
            {
                // The element at the top of the stack is the component that led to this
                // dependency.
                String softDep = (String) dupList.get(dupList.size() - 1);
                this.log("Ignoring circular dependency on [" + compName + "] caused by soft-dependency [" + softDep + "]", Project.MSG_INFO);
                return;
            }
            else
            {
                throw new BuildException("Circular dependency found processing component dir [" + compName + "]: " + dupList);
            }
        }
        
        dupList.push(compName);

        //Look only locally in the fe for a component.xml.        
        File componentXML = null;
        
        if (this._processLocalCompsOnly)
        {
            componentXML = new File(feRoot, compName + File.separator	+ "component.xml");
        }
        else
        {
            //Search for the component outside the FE as well.
            String compXml = FETools.locateComponent(compName, this.project);
            
            if (null != compXml)
            {
                componentXML = new File(compXml);
            }
        }
        
        if ((null != componentXML) && (componentXML.exists()))
        {
            ComponentInfo ci = ComponentInfoHelper
                    .getComponentInfo(componentXML.getAbsolutePath());
            
            if (!ci.getAppCompDepsAreResovled())
            {
                this.log("Warning: [" + compName + " ] contains unresolved app-component dependencies.", Project.MSG_ERR);
            }
            
            //Don't add target if it is disabled!
            if (!ci.isDisabled(this.project))
            {
                Iterator i = ci.getDependencies().iterator();

                while (i.hasNext())
                {
                    DependencyInfo di = (DependencyInfo) i.next();
                    if (this.acceptDependency(di, this.getProject()))
                    {                        
                        // The soft flag is inherited, so everything reached below a soft path is
                        // treated as soft.
                        boolean isSoftDependency = isSoftDep || (di instanceof SoftDependencyInfo);
                        
                        processComponent(di.getName(), isSoftDependency, feRoot, buildOrder, dupList, containersSupported, containerDepth);
                    }
                }

                buildOrder.add(ci.getName());
            }
        }
        else
        {
            // Not found where searched; only the log level and message depend on where the
            // component could be located.
            String comp = FETools.locateComponent(compName, this.project);
            
            if (comp != null && this._processLocalCompsOnly)
            {
                this.log(compName + " was found outside the FE", Project.MSG_DEBUG);
            }
            else if (!this._processLocalCompsOnly)
            {
                this.log("Component [ " + compName + " ] was not found in any local FE.", Project.MSG_INFO);
            }
            else
            {   
                this.log("Component [" + compName + "] skipped "
						+ "it does not contain a component.xml file.",
						Project.MSG_DEBUG);
            }
           
        }
        
        dupList.pop();
   
    }
        
    
	/**
	 * Should this dependency be added to build order list.
	 * @param depInfo
	 * @param project
	 * @return
	 */
	protected boolean acceptDependency(DependencyInfo depInfo, Project project)
    {
        boolean accept = true;
        if ((depInfo.isDisabled(project)) || (depInfo instanceof SoftDependencyInfo))
        {
            accept = false;
        }
       
        return accept;
    }
    
    
    
	/**
	 * Process the component.xml to see if we should build the component and return true if yes.
	 * If the component has been disabled by the user then skip it.
	 * If a dependency is disabled skip it.
	 * 
	 * @param pRoot
	 * @param componentName
	 * @return
	 */
	protected boolean addTarget(String pRoot, String componentName)
	{
		this.log("Target: " + componentName, Project.MSG_DEBUG);
		String feCodeDir = 
			SettingsMgr.getInstance().getProperty("fe.code.dir");
		String componentXML = pRoot + feCodeDir + File.separator + componentName
				+ File.separator + "component.xml";
		File cXml = new File(componentXML);
        
		// Falls back to FETools.locateComponent when the component is not under the FE code
		// directory. The Ant dir and build.xml path below still point under the FE code directory.
		if (!cXml.exists())
		{
			//See if the location can be automatically determined.
			String alternatePath = FETools.locateComponent(componentName, this.project);
            
			if (alternatePath != null)
			{
				cXml = new File(alternatePath);
				this.log("component xml for " + componentName + " was located outside the FE at " + alternatePath, Project.MSG_DEBUG);
			}
		}
        
		if (cXml.exists())
		{
			ComponentInfo ci = ComponentInfoHelper
					.getComponentInfo(cXml.getAbsolutePath());
            
			//Check to see if program is disabled
			if (ci.isDisabled(this.project))
			{
				this.log("Component [" + componentName + "] skipped"
						+ " because it is disabled.", Project.MSG_INFO);
				return false;
			}
            
            //Never add components to the build list that are typed as stopping points.
            if (ci.getType() == BuildConstants.COMPONENT_TYPE_BINARY)
            {
                return false;
            }
			//Create a new target and add it to it.
			Target _target = new Target();
			_target.setName(componentName);
			_target.setProject(this.project);
            
			Ant ant = new Ant();
			ant.setDir(new File(pRoot + feCodeDir + File.separator + componentName));
			File af = new File(pRoot + feCodeDir + File.separator + componentName + File.separator + "build.xml");
            
			//See if the build.xml file for the component is there.
			if (!af.exists())
			{
                String msg = "Unable to build component. build.xml file does not exist [" + af.getAbsolutePath() + "]";
				if (this.isFailureFailsBuild())
                {
                    throw new BuildException(msg); 
                }
                else
                {
                    this.log(msg, Project.MSG_WARN);
                }
                return false;
			}
            
			ant.setAntfile(af.getAbsolutePath());
			ant.setTarget(this.target);
			//Check for the output attribute of build comp
			if (this.output != null)
			{
				ant.setOutput(this.output);
			}
			ant.setInheritAll(true);
            
			ant.setOwningTarget(_target);
			ant.setTaskName("ant");
            ant.setProject(this.project);
            
			_target.addTask(ant);
            
            Hashtable ht = project.getTargets();
            
			// The check is made before adding, so each component gets one target. It also stops
			// recursion on repeated dependencies within this run.
			if (ht.get(_target.getName()) == null)
			{
				project.addTarget(_target);
                
				Iterator i = ci.getDependencies().iterator();
                
                
				while (i.hasNext())
				{
					DependencyInfo di = (DependencyInfo) i.next();
					
					if (di.isDisabled(this.project) == false)
					{
						if (addTarget(pRoot, di.getName()))
						{
							_target.addDependency(di.getName());
						}
					}
				}
                
				return true;
			}
			else
			{
				this.log("Duplicate target detected: [" + componentName + "].  Skipping.", Project.MSG_INFO);
				return false;
			}
		}
		else
		{
			this.log("Component [" + componentName + "] skipped"
					+ " it does not contain a component.xml file.", Project.MSG_DEBUG);
		}
        
		return false;
	}
    

    /**
	 * Writes the given list to the persistFile.
	 * 
	 * @param list
	 *            A list of component names.
	 * @param persistFile
	 *            The persistance file.
	 */
	protected void persistBuildOrder(List list, File persistFile)
	{
		try
		{
			if (persistFile.exists())
			{
				persistFile.delete();
			}

			BufferedWriter bw = new BufferedWriter(new FileWriter(persistFile));
			bw.write("# Generated file.  Do not modify!\n");

			for (int i = 0; i < list.size(); i++)
			{
				String temp = (String) list.get(i);
				bw.write(temp);

				if (i != list.size() - 1)
				{
					bw.write("\n");
				}
			}

			bw.flush();
			bw.close();
		}
		catch (Exception ex)
		{
			this.log("Error occured during file write: " + ex.toString(), Project.MSG_ERR);
		}
	}

    
    /**
	 * Writes the name of the last successfully built component.
	 * 
	 * @param component
	 *            The component name.
	 * @param lastCompFile
	 *            The last component file.
	 */
	protected void writeCompletedStatus(String component, File lastCompFile)
	{
		if (lastCompFile.exists())
		{
			lastCompFile.delete();
		}

		try
		{
			BufferedWriter bw = new BufferedWriter(new FileWriter(lastCompFile));
			bw.write("# Generated file for last successful component.  Do not modify!\n");
            bw.write(component);
			bw.write("\n");
			bw.flush();
			bw.close();
		}
		catch (Exception ex)
		{
			this.log("Error occured during file write of last completed component: " + ex.toString(), Project.MSG_ERR);
		}
	}

	/**
	 * Returns the disk file where the persisted build data should exist on
	 * disk.
	 * 
	 * This is located at the 'base' location of the fe.
	 * 
	 * @param pRoot
	 *            (String) the base location of the fe.
	 * @return (File) the persistance file.
	 */
	private File getPersistanceFile(String pRoot)
	{
		File persistFile = new File(new File(pRoot), this.persistOrderFilename);
		return persistFile;
	}

    /**
	 * Returns the disk file where that contains the last component built.
	 * 
	 * This is located at the 'base' location of the fe.
	 * 
	 * @param pRoot
	 *            (String) the base location of the fe.
	 * @return (File) the last component built file.
	 */
	private File getLastComponentFile(String pRoot)
	{
		File compFile = new File(new File(pRoot), this.lastCompFilename);
		return compFile;
	}

    
	/**
	 * Returns the last line that is not blank and does not start with "#", or null when there is
	 * none or reading fails.
	 */
	protected String getLastComponentBuilt(File file)
	{
		String lastComp = null;

		try
		{
			BufferedReader br = new BufferedReader(new FileReader(file));
			String temp = "";
			
			if (br == null)
			{
				this.log("Error.  Buffered deader is null.", Project.MSG_ERR);
			}
            
			while (temp != null)
			{
				temp = br.readLine();
				if (temp != null)
				{
					temp = temp.trim();
					if (!(temp.startsWith("#") || temp.equals("")))
					{
						lastComp = temp;
					}
				}
			}
			br.close();
		}
		catch (Exception ex)
		{
			this.log("Error retrieving last component built: " + ex.toString(), Project.MSG_ERR);
		}

		return lastComp;
	}
    
    
	/**
	 * Generate a subset of the contents of a list defined in a persisted disk
	 * file which appear after the given component name. Returns null if the
	 * given component is not listed in the file.
	 * 
	 * @param orderingFile
	 *            The persistanc disk file.
	 * @param component
	 *            The last component in the old list re-generate.
	 * @return A list of components, or null if no listing was possible.
	 */
	protected ArrayList generateSubSet(File orderingFile, String component)
	{
		ArrayList list = new ArrayList();

		try
		{
			BufferedReader br = new BufferedReader(new FileReader(orderingFile));
			String temp = "";
			boolean startWriting = false;

			while (temp != null)
			{
				temp = br.readLine();
                
				if (temp != null)
				{
					this.log("Read in component name: [" + temp + "]", Project.MSG_DEBUG);
				}

				if (!startWriting)
				{
					if (temp != null && temp.equals(component))
					{
						startWriting = true;
					}
				}
				else
				{
					if (temp != null)
					{
						temp = temp.trim();
						if (!(temp.equals("") || temp.startsWith("#")))
						{
							this.log("Adding component: [" + temp + "] + to the subset generation list.", Project.MSG_DEBUG);
							list.add(temp);
						}
					}
				}
			}
			br.close();
		}
		catch (Exception ex)
		{
			this.log("Error while restoring last state: " + ex.toString(), Project.MSG_ERR);
			list = null;
		}

		if (list != null && list.size() == 0)
		{
			list = null;
		}

		return list;
	}

	public void setRootDir(String rootDir)
	{
		this.rootDir = rootDir;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void setTarget(String target)
	{
		this.target = target;
	}

	public void setOutput(String output)
	{
		this.output = output;
	}

	public void setSkipPrereqs(boolean skipPrereqs)
	{
		this.skipPrereqs = skipPrereqs;
	}

	public void setNoExecute(boolean noExecute)
	{
		this.noExecute = noExecute;
	}

	public void setIncludes(String componentNames)
	{
		this.includes = componentNames;
	}
	
	public void setExcludes(String componentNames)
	{
	    this.excludes = componentNames;
	}
	
	public void setResume(boolean b)
	{
		this.resume = b;
	}

	public boolean getResume()
	{
		return this.resume;
	}

    public void setIgnoreBuildStatus(boolean ibs)
    {
        this.ignoreBuildStatus = ibs;
    }
}
