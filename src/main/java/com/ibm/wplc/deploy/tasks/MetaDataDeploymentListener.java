package com.ibm.wplc.deploy.tasks;

import java.util.ArrayList;
import java.util.List;

import org.apache.tools.ant.BuildEvent;
import org.apache.tools.ant.BuildListener;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Target;

/**
 * Build listener that collects error messages logged by wsadmin tasks.
 *
 */
public class MetaDataDeploymentListener implements BuildListener {


    /**
     * Single shared instance, so collected exceptions accumulate across every build it is attached
     * to until clearLoggedExceptions is called.
     */
    private static MetaDataDeploymentListener _dplmtLogger = new MetaDataDeploymentListener();

    /** Message output level */
    protected int _msgThreshold = Project.MSG_INFO;
    
    
    
    /** Exception list */
    private ArrayList _loggedExceptions = new ArrayList();

    
    private MetaDataDeploymentListener() {
    }
    
    public static MetaDataDeploymentListener getInstance() {
    	return _dplmtLogger;
    }
    /**
     * Fired before the build begins to inform subclasses that
     * the build has started. The default implementation does nothing.
     *
     * @param event Ignored.
     */
    public void buildStarted(BuildEvent event) {
    }

    /** Fired when the build finishes to inform subclasses that the build
     * has finished processing.
     *
     * @param event An event with any relevant extra information.
     */
    public void buildFinished(BuildEvent event) {
    }


    /** Fired when a target starts to inform subclasses that the
     * target has started processing. The default implementation prints
     * an empty line followed by the target name.
     *
     * @param event An event with any relevant extra information.
     *              Must not be <code>null</code>.
     */
    public void targetStarted(BuildEvent event) {
        Target target = event.getTarget();
        println("");
        println(target.getName() + ":");
    }

    /** Fired when a target finishes building to inform subclasses that the
     * target has finished building.  The default implementation does nothing.
     *
     * @param event An event with any relevant extra information.
     *              Must not be <code>null</code>.
     */
    public void targetFinished(BuildEvent event) {
    }


    /** Fired when a task is about to start.  The default implementation
     * does nothing.
     *
     * @param event Ignored.
     */
    public void taskStarted(BuildEvent event) {
    }

    /** Fired when a task finishes.  The default implementation does nothing.
     *
     * @param event Ignored.
     */
    public void taskFinished(BuildEvent event) {
    }

    /** Fired whenever a message is logged.
     *
     * @param event An event with any relevant extra information.
     *              Must not be <code>null</code>.
     */
    public void messageLogged(BuildEvent event) {
    	
    	// Scanning happens before the priority filter, so errors are collected even from messages
    	// too verbose to print.
    	scanForLoggedExceptions(event);

        // Lower Ant priority numbers are more severe, so this passes the message level and
        // everything more severe.
        if (event.getPriority() <= _msgThreshold) {
            // Filter out messages based on priority
            String name = null;
            // Messages logged outside a task get no name prefix.
            if (event.getTask() != null){
            	name = event.getTask().getTaskName();
            	if (event.getProject() != null) {
                    name = event.getProject().getName() + "/" + name;
            	} 
                String msg = "[" + name + "] ";
            	print(msg);
            }
        	println(event.getMessage());
        }     
    }

    
    /**
     * Returns the live list, not a copy; clearing it also clears what callers hold.
     */
    public List getLoggedExceptions() {
    	return this._loggedExceptions;
    }
    
    public void clearLoggedExceptions() {
    	this._loggedExceptions.clear();
    }    
    
    /**
     * Only messages from tasks named "wsadmin" are checked. A message is recorded once, even if it
     * matches several patterns. Matching is case-sensitive, so "error" in lower case is not
     * caught.
     */
    public void scanForLoggedExceptions(BuildEvent event) {
    	if (event.getTask() != null) {
    		String name = event.getTask().getTaskName();
            if ("wsadmin".equals(name)) {
            	
            	String msg = event.getMessage(); 
            	
            	// Null messages are skipped, since indexOf would fail on them.
            	if (null == msg) {
            		return;
            	}            	           
            	
            	if (msg.indexOf("com.ibm.ws.scripting.ScriptingException") > -1) {
            		_loggedExceptions.add(msg);
                } 
            	else if (msg.indexOf("ERROR") > -1) {
            		_loggedExceptions.add(msg);
            	}
                else if (msg.indexOf("BSFException") > -1) {
                	_loggedExceptions.add(msg);
                }            	            	
            }
    	}
    }
    
    /** 
     * Output hook for a message; currently does nothing.
     *
     * @param message The message to write.  
     *                Should not be <code>null</code>.
     */
    public void print(String message)
    {
    }

    /** Output hook for a message line; currently does nothing.
     *
     * @param message The message to print.
     *                Should not be <code>null</code>.
     */
    public void println(String message)
    {
    }
}
