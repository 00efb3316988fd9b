package com.ibm.wplc.build.tasks.deploy;

import com.ibm.wplc.build.model.ComponentInfo;
import com.ibm.wplc.build.model.ComponentInfoHelper;
import com.ibm.wplc.build.tools.FETools;
import com.ibm.wplc.deploy.model.ComponentCtx;
import com.ibm.wplc.deploy.model.ComponentCtxWsHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Collects the output of the given components into the directory 
 * specified by the "location" attribute.   
 * 
 */
public class CollectComponentOutput extends DeployComponent {

    /**
     * A path relative to the process working directory is allowed, since it is passed to new
     * File() as given.
     */
    private String _location; 
    
    /**
     * Set the directory the component output is collected into. 
     */
    public void setLocation(String path) { 
        _location = path;
    }

    protected void initTask() {
        super.initTask();
        
        // we already know the comps we want... 
        super.skipPrereqs = true; 
    }
    
    public void processDependencies(List deployOrder) {
        
        // build our ordered list of components 
        List compContexts = new ArrayList(deployOrder.size());
        
        Iterator compsToDeploy = deployOrder.iterator(); 
        
        while (compsToDeploy.hasNext()) { 
            
            String compName = (String)compsToDeploy.next(); 
            String compXml = FETools.locateComponent(compName, project); 
            
            // A component whose XML cannot be found is logged and dropped; the run goes on with
            // the rest.
            if (null != compXml) { 
                ComponentInfo compInfo = ComponentInfoHelper.getComponentInfo(compXml);

                if (compInfo.isDisabled(project)) { 
                    echo("Skipping disabled component [" + compInfo.getName() + "]"); 
                }
                else { 
                    ComponentCtx compCtx = ComponentCtxWsHelper.create(compInfo, compXml, getProject());  
                    compContexts.add(compCtx); 
                }
            }
            else { 
                echo("");
                echo("Could not locate component [ " + compName + " ].");
            }
        }
 
        try { 
            
            // The helper must hold the component list before tasks run, because the collect task
            // reads its grouped lists (_prereqs, _javaComps, _ejbs, _wars).
            _dplmtHelper.setComponents(compContexts);
            _dplmtHelper.printComponentSummary(); 
            
            executeDeploymentTasks(_dplmtHelper, compContexts); 
        }
        catch (Exception e) { 
            e.printStackTrace(); 
            // The cause is not chained, so only its message and the printed trace survive.
            throw new DeploymentException("Failed to process deployable components. " + e.getMessage()); 
        }
        
    }
    
    /**
     * Create the list of deployment tasks to be executed.  For this collectCompOutput
     * task, the only task is a collect to the dir specified by the "location" attribute
     * of this CollectComponentOutput task. 
     */
    protected void executeDeploymentTasks(DeploymentHelper dplmtHelper, List compContexts) {
        
        CollectComponentOutputTask task = new CollectComponentOutputTask(); 
        // setLocation must have been called; new File(null) throws a NullPointerException.
        File collectionDir = new File(_location); 
        
        task.setCollectionDir(collectionDir); 
        dplmtHelper.addDeploymentTask(task); 

        // override the dplmt helper default to not automatically add any prereq 
        // deployment tasks. 
        dplmtHelper.setAddPrereqDeploymentTasks(false); 
        
        dplmtHelper.executeDeploymentTasks(); 
        
    }

}
