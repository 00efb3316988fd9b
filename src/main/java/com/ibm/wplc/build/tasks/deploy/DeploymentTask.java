package com.ibm.wplc.build.tasks.deploy;

import java.util.Map;

public interface DeploymentTask {

	/**
	 * Implementations report failure by throwing DeploymentException.
	 */
	public void execute( DeploymentContext ctx ) throws DeploymentException ;
	public String getName();
	
	/**
	 * Get the components with failures
	 */
	public Map getFailedComponents();
	
	/**
	 * Get all task-specific properties
	 */
	public Map getTaskProperties();
	
}
