/*
 * Ant BuildListener singleton that writes target names and log messages to a shared PrintWriter,
 * and collects error-looking lines logged by wsadmin tasks. The writer is static and is set
 * through getInstance(writer) or setWriter. While it is null, printing is skipped but scanning
 * still runs. Collected messages build up until clearLoggedExceptions is called.
 */
package com.ibm.wplc.build.tasks.deploy;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import org.apache.tools.ant.BuildEvent;
import org.apache.tools.ant.BuildListener;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Target;

public class DeploymentListener implements BuildListener {
	private static DeploymentListener _dplmtLogger = new DeploymentListener();
	/**
	 * Static, so setting it through either getInstance overload or setWriter changes the output
	 * for every user of the single instance.
	 */
	private static PrintWriter _writer;
	/**
	 * In Ant, lower priority numbers are more urgent. Messages at error, warning and info level
	 * are printed; verbose and debug messages are dropped.
	 */
	protected int _msgThreshold = Project.MSG_INFO;
	
	private ArrayList _loggedExceptions = new ArrayList();
	
	private DeploymentListener() {}
	 
	
	/**
	 * Get instance of DeploymentListener with the specified PrintWriter.
	 */
	public static DeploymentListener getInstance(PrintWriter writer) {
		_writer = writer;
		return _dplmtLogger;
	}
	
	public static DeploymentListener getInstance() {
		return _dplmtLogger;
	}
	
	public void setWriter(PrintWriter writer) {
		_writer = writer;
	}
	
	// Empty build listener methods that default to no-op
	public void buildStarted(BuildEvent event) {
		
	}
	public void buildFinished(BuildEvent event) {
		
	}
	
	public void targetStarted(BuildEvent event) {
		if( null == _writer ) {
			return;
		}
		Target target = event.getTarget();
		println("");
		println(target.getName() + ":");
	}
	public void targetFinished(BuildEvent event) {
		
	}
	public void taskStarted(BuildEvent event) {
		
	}
	public void taskFinished(BuildEvent event) {
		
	}
	
	public void messageLogged(BuildEvent event) {
		// Scanning comes before the writer check, so exceptions are collected even when nothing is
		// printed.
		scanForLoggedExceptions(event);
		
		if( null == _writer ) {
			return;
		}
		if (event.getPriority() <= _msgThreshold) {
		    // For example, a message from task wsadmin in project deploy is printed as
		    // "[deploy/wsadmin] message".
		    if (event.getTask() != null) {
		    	String name = event.getTask().getTaskName();
		        if (event.getProject() != null) {
		            name = event.getProject().getName() + "/" + name;
		        }
		        String msg = "[" + name + "] ";
		        print(msg);
		    }
		    println (event.getMessage());
		} 
	}
	
	public List getLoggedExceptions() {
		return _loggedExceptions;
	}
	
	public void clearLoggedExceptions(){
		_loggedExceptions.clear();
	}
	
	/**
	 * Only tasks named exactly wsadmin are scanned. A message is stored once if it contains any of
	 * the three markers. The ERROR match is case-sensitive.
	 */
	public void scanForLoggedExceptions(BuildEvent event) {
        if (event.getTask() != null) {
        	String name = event.getTask().getTaskName();
        	if("wsadmin".equals(name)) {
			    String msg = event.getMessage();
			    
			    if( null == msg ) {
			    	return;
			    }
			    
			    // ScriptingException
			    if(msg.indexOf("com.ibm.ws.scripting.ScriptingException") > -1) {
					_loggedExceptions.add(msg);
				}
			    else if(msg.indexOf("ERROR") > -1) {
					_loggedExceptions.add(msg);
			    }
			    else if(msg.indexOf("BSFException") > -1) {
					_loggedExceptions.add(msg);
			    }
        	}
        }
	}
	
	/**
	 * There is no null check here, so calling print or println directly before a writer is set
	 * throws NullPointerException.
	 */
	public void print(String msg) {
		_writer.print(msg);
		_writer.flush();
	}
	
	public void println(String msg) {
		_writer.println(msg);
		_writer.flush();
	}

}
