/*
 * Copies the deployable outputs of the deployment helper's prereq, java, ejb and war component
 * lists into subdirectories of one collection directory. doDeploymentTask creates that directory
 * and then runs the four copy methods in a fixed order. Each copy method picks its output filters,
 * logs a header with the list size and passes the list to collectComponents. collectComponents
 * asks each component for the outputs that each filter selects, picks a subdirectory for java-type
 * components from their deploy properties, and copies each output that exists, forcing the copy
 * when the sizes differ. setCollectionDir must be called before the task runs.
 */
package com.ibm.wplc.build.tasks.deploy;

import com.ibm.wplc.build.utils.StringUtil;
import com.ibm.wplc.build.utils.VariableHelper;
import com.ibm.wplc.deploy.model.ComponentCtx;
import com.ibm.wplc.deploy.model.ComponentCtxHelper;
import com.ibm.wplc.deploy.model.DeployConstants;
import com.ibm.wplc.deploy.model.DeployableOutputInfo;
import com.ibm.wplc.deploy.utils.DeployableComponentOutputFilter;
import com.ibm.wplc.deploy.utils.DistJarDeployableOutputFilter;
import com.ibm.wplc.deploy.utils.ToEarJarDeployableOutputFilter;
import com.ibm.wplc.deploy.utils.ToWarJarDeployableOutputFilter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

/**
 * A deploy task for collecting a component's output to a specified directory. 
 */
public class CollectComponentOutputTask extends BaseDeploymentTask {

    /**
     * Root directory for all collected output. If it is still null when the task runs, mkdirs
     * throws a NullPointerException, which execute then wraps in a DeploymentException.
     */
    private File _collectionDir; 
    
    public void setCollectionDir(File loc) { 
        this._collectionDir = loc; 
    }
    
    public void doDeploymentTask() throws Exception {
        
        // mkdirs() result is ignored; if the directory cannot be made, the first copy fails the
        // task.
        _collectionDir.mkdirs(); 
        
        // Groups are collected in this order. A DeploymentException in an earlier group stops the
        // task before the later groups are copied.
        copyPrereqComponents(); 
        copyJavaComponents(); 
        copyEjbComponents(); 
        copyWarComponents();
    }

    protected void copyPrereqComponents() 
            throws IOException {
        
        // Prereqs use the same dist-jar and to-war filters as java components, so java-type
        // prereqs get the same install-location subdirectories, but under "prereqs".
        File destDir = new File(_collectionDir,"prereqs"); 
        
        printHeader("prereq", _dplmtHelper._prereqs.size());

        List outputFilters = new ArrayList(); 
        outputFilters.add(DistJarDeployableOutputFilter.getInstance());
        outputFilters.add(ToWarJarDeployableOutputFilter.getInstance());
        
        collectComponents(_dplmtHelper._prereqs, destDir, outputFilters, "java"); 
    }
    
    protected void copyJavaComponents() 
    		throws IOException {
        File destDir = new File(_collectionDir,"java.comps"); 
        
        printHeader("java", _dplmtHelper._javaComps.size());

        List outputFilters = new ArrayList(); 
        outputFilters.add(DistJarDeployableOutputFilter.getInstance());
        outputFilters.add(ToWarJarDeployableOutputFilter.getInstance());
        
        collectComponents(_dplmtHelper._javaComps, destDir, outputFilters, "java"); 
    }
    
	protected void copyEjbComponents() 
    		throws IOException {

        // Only the to-ear filter applies here. Unless a component reports the java project type,
        // installLoc stays null and its outputs land directly in ejb.comps/to_ear.
        File destDir = new File(_collectionDir,"ejb.comps/to_ear"); 
        
        printHeader("ejb", _dplmtHelper._ejbs.size());

        List outputFilters = new ArrayList(); 
        outputFilters.add(ToEarJarDeployableOutputFilter.getInstance());
        
        collectComponents(_dplmtHelper._ejbs, destDir, outputFilters, "ejb");         
        
    }
    
    protected void copyWarComponents() 
    		throws IOException {

        File destDir = new File(_collectionDir,"war.comps/to_war"); 
        
        printHeader("war", _dplmtHelper._wars.size());

        List outputFilters = new ArrayList(); 
        outputFilters.add(ToWarJarDeployableOutputFilter.getInstance()); 
        
        collectComponents(_dplmtHelper._wars, destDir, outputFilters, "war");         
        
    }
    
    /**
     * Writes a blank line and a banner such as "===> Collecting 3 war components", where the
     * number is the size of the list passed in.
     */
    private void printHeader(String type, int size) {
        echo(""); 
        echo("==============================================================="); 
        echo("===> Collecting " + size + " " + type + " components"); 
        echo("==============================================================="); 
    }
    
    /**
     * Loops over every component and then over each filter in list order. A filter that selects no
     * outputs is skipped before any install location is worked out, so deploy properties are read
     * only when there is something to copy.
     */
    protected void collectComponents(List compCtxs, File destDir, List outputFilters, String type) 
    		throws IOException {

        Iterator comps = compCtxs.iterator(); 
        
        while (comps.hasNext()) { 
            ComponentCtx compCtx = (ComponentCtx)comps.next(); 
            
            echo(""); 
            echo("Processing [ " + compCtx.getCompName() + " ]"); 

            Iterator filters = outputFilters.iterator(); 
            
            while (filters.hasNext()) { 
                DeployableComponentOutputFilter filter = (DeployableComponentOutputFilter)filters.next(); 
                
                List outputs = ComponentCtxHelper.getComponentOutput(compCtx, filter);
                
                if (outputs.size() == 0) {
                    continue; 
                }
                
                // if javacomp, create a subdir based on jar.install.location
                String installLoc = null;  
                
                // Only java components get an install-location subdir. For other types installLoc
                // stays null and files go straight into destDir.
                if (compCtx.getProjectType() == DeployConstants.PROJECT_TYPE_JAVA) { 
                    
                    // Outputs chosen by the to-war filter always go to "to_war" and ignore deploy
                    // properties. All other java outputs start from the default "lwp_ext".
                    if (filter instanceof ToWarJarDeployableOutputFilter) { 
                        installLoc = "to_war"; 
                    }
                    else { 
                        installLoc = "lwp_ext";  
	                    // When no deploy properties are returned, installLoc keeps the "lwp_ext"
	                    // default.
	                    Properties deployProps = _dplmtHelper.getDeployProperties(compCtx);
	                    
	                    if (null != deployProps) { 
	                        // get the jar.install.location
	                        installLoc = deployProps.getProperty("jar.install.location"); 
	                        
	                        // run it through the variable replacement for variables that may be used
	                        VariableHelper.getInstance().setProject(_project); 
	                        // Variables in the property value are replaced using the current Ant
	                        // project. A null result falls back to "lwp_ext".
	                        installLoc = VariableHelper.getInstance().replaceTokens(installLoc);
	                        
	                        if (null == installLoc) { 
	                            installLoc = "lwp_ext"; 
	                        }
	                        else { 
	                            // if several locations are given, just take the first for 
	                            // this location subdir value.  An absolute path is 
	                            // replaced by "other". 
	                            File tmp = null; 
	                            // When toVector yields more than one entry, only the first names
	                            // the subdirectory. With zero or one entry, installLoc keeps the
	                            // replaced value.
	                            Vector installLocations = StringUtil.toVector(installLoc);
	                            if (installLocations.size() > 1) {
	                                echo("Multiple install locations specified.  Using first."); 
	                                installLoc = (String)installLocations.get(0);
	                            }
	                            
                                // The location is checked for being absolute. On Unix, "/opt/lib"
                                // would become "other", while "Shared/App" would stay relative and
                                // be lowercased.
                                tmp = new File(installLoc);
	                            
	                            if (!tmp.isAbsolute()) { 
		                            // Lowercasing means "Shared/App" and "shared/app" map to the
		                            // same subdirectory.
		                            installLoc = installLoc.toLowerCase(); 
	                            }
	                            else { 
	                                installLoc = "other"; 
	                            }
	                        }
	                    }
                    }
                }
                
                Iterator outputIter = outputs.iterator(); 

                while (outputIter.hasNext()) { 
                    DeployableOutputInfo outputInfo = 
                        (DeployableOutputInfo)outputIter.next(); 
                  
                    String outputLoc = outputInfo.getLocation();
                    
                    try { 
	                    
                        File outputFile = new File(outputLoc); 
                        
	                    // A relative output location is resolved against the component directory.
	                    if (!outputFile.isAbsolute()) { 
	                        outputFile = new File(compCtx.getCompDir(), outputLoc); 
	                    }
	                    
	                    // A missing output is logged and skipped.
	                    if (!outputFile.exists()) { 
	                        echo("Skipping component [" + compCtx.getCompName() + 
	                                "]. Output does not exist: " + outputFile); 
	                        continue;
	                    }
	                    
	                    File toDir = null; 
	                    
	                    if (null != installLoc) { 
	                        // installLoc can hold path separators, so "shared/app" gives the
	                        // nested directory destDir/shared/app.
	                        toDir = new File(destDir, installLoc); 
	                    }
	                    else {
	                        toDir = destDir; 
	                    }
	                    
	                    // The output keeps its own file name. Outputs with the same name that go
	                    // to the same toDir therefore map to one path, and a later one is compared
	                    // by size with the earlier copy.
	                    File toFile = new File(toDir, outputFile.getName());
	                    
	                    // if the to file already exists, but is not the same size as the 
	                    // file being copied, force a copy over the existing one. 
	                    boolean replaceExisting = false; 
	                    
	                    // Only the length is compared. A file with the same size but different
	                    // content does not set replaceExisting, so whether it is copied depends on
	                    // copyFile.
	                    if (toFile.exists()) {
	                        if (outputFile.length() != toFile.length()) { 
	                        	echo("Size difference detected, replacing existing copy of [" + toFile.getAbsolutePath() + "]"); 
	                        	replaceExisting = true;
	                        }
	                    }
	                    
	                    // copyFile returns how many files it copied. Zero is reported as already
	                    // up to date rather than as an error.
	                    int copyCount = _dplmtHelper.copyFile(outputFile, toFile, replaceExisting); 
	                    
	                    if (copyCount == 0) { 
	                        echo("Skipping " + outputFile.getName() + ". Already up to date.");
	                    }
                    }
                    catch (Throwable t) { 
                        // Any throwable for a single output stops the whole collection. The
                        // remaining outputs, components and groups are not processed, and execute
                        // wraps the exception again.
                        echo("Exception encountered collecting comopnent [" + compCtx.getCompName() + 
                                "] output [" + outputLoc + "]"); 
                        t.printStackTrace(); 
                        throw new DeploymentException("Failed to collect component output. Reason: " + t.getMessage(), t);
                    }
                    
                }
            }
        }
    }
    
}
