package com.ibm.wplc.build.tasks.deploy;

import com.ibm.wplc.deploy.model.ComponentCtx;
import com.ibm.wplc.deploy.tools.DeployStatusHelper;
import com.ibm.wplc.deploy.utils.DeployPlatformHelper;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.tools.ant.Project;

/**
 * Base for deployment tasks: execute() wires in the helper and Ant project, then defers the real
 * work to doDeploymentTask(). Properties set here go to the project and are also kept in
 * _taskProps.
 */
public abstract class BaseDeploymentTask implements DeploymentTask {

    protected DeploymentHelper _dplmtHelper;
    protected Project _project;
    protected HashMap _failedComponents = new HashMap(); 
    protected HashMap _taskProps = new HashMap();
    
    /**
     * Takes the deployment helper and its project from the given context, sets the
     * base properties and runs the deployment task.  
     */
    public void execute(DeploymentContext depCtx) {

        try {

        	// The helper must be set before setBaseProperties(), since setProperty() writes
        	// through _project taken from it.
        	_dplmtHelper = depCtx.getDeploymentHelper();
        	_project = _dplmtHelper._project; 

        	setBaseProperties();
        	doDeploymentTask();

        } catch (Throwable t) {
            // Only a NullPointerException gets its stack trace printed here, once the project is
            // set, because its message is usually empty. Every throwable, checked or not, is rethrown wrapped in a
            // DeploymentException.
            if (t instanceof NullPointerException && null != _project) {
                echo("NullPointerException executing deployment task ["
                        + this.getClass().getName() + "].");
                t.printStackTrace();
            }
            throw new DeploymentException("Exception executing deployment task ["
                        + this.getClass().getName() + "]. Reason: " + t.getMessage(), t);
        }
    }

    public String getName() {
        String name = this.getClass().getName(); 
        
        try {
	        // When the name has no '.', lastIndexOf gives -1, so x is 0 and the full name is kept.
	        // For "a.b.Foo", x is 4 and the result is "Foo".
	        int x = name.lastIndexOf(".") + 1; 
	        name = name.substring(x); 
        }
        catch (Exception e) {
        }   
        
        return name;
    }
    
    /**
     * Return a Map of the components that were deemed failed by this deployment task.  The components
     * returned should not include any of the components that are subsequently failed by other deployment
     * tasks. 
     */
    public Map getFailedComponents() {
        return _failedComponents;
    }
    
    public Map getTaskProperties() {
        return _taskProps;
    }
    
	public abstract void doDeploymentTask() throws Exception; 
    
	/**
     * Set the "base.location" property to the directory of the given component, for use
     * by this and subsequent deployment tasks. 
     **/
    protected void setBaseLocationProperty(ComponentCtx compCtx) {  
        File compDir = compCtx.getCompDir(); 
        setProperty("base.location", compDir);
    }

    protected void setBaseLocationProperty(File baseLocation) {  
        setProperty("base.location", baseLocation);
    }

    protected void setCompBuildDirProperty(ComponentCtx compCtx) {
        File compBuildDir = compCtx.getCompBuildDir();
        setProperty("comp.build.location", compBuildDir); 
    }
    
    public void setProperty(String name, File path) {
        setProperty(name, path.getAbsolutePath());  
    }
    
    /**
     * Values are formatted before storing. User properties stay fixed in Ant, so a later
     * setProperty call from another task overrides them only through this method.
     */
    public void setProperty(String key, String value) {
        value = DeploymentUtils.formatPropertyValue(value); 
        _project.setUserProperty(key, value); 
        _taskProps.put(key, value);
    }    
    
    protected void writeDeployStatus(ComponentCtx compCtx, File compDir, boolean success) 
    		throws IOException {

        String result = success ? "success" : "failure";
        echo("Creating deploy.status file [ " + result + " ]");
        DeployStatusHelper.writeDeployStatus(compCtx, success, _project);
    }

    protected void deleteDeployStatus(ComponentCtx compCtx, File compDir) 
    		throws IOException {

        echo("Deleting deploy.status file.");
        DeployStatusHelper.deleteDeployStatus(compCtx, _project);
        
    }
    

    public void setBaseProperties() {
        String platformScriptExt = getPlatformScriptExtension(); 
        setProperty("platform.script.ext", platformScriptExt);
    }

    protected String getPlatformScriptExtension() {
        String platformScriptExt = "bat";
        
        // Unix and OS/400 both use "sh". Every other platform falls back to "bat".
        if (DeployPlatformHelper.isUnix() || DeployPlatformHelper.isOs400()) {
            platformScriptExt = "sh";
        }
        
        return platformScriptExt;
    }

    protected String getElapsedTime(long startTime) {
        // startTime must be in System.currentTimeMillis() units.
        return _dplmtHelper.formatTime(System.currentTimeMillis() - startTime);
    }

    protected void echo(String msg) {
        echo(msg,Project.MSG_INFO);
    }
    
    protected void echo(String msg, int level) {
        _project.log(getName()+ "--> " + msg, level);
    }

}
