/*
 * Base class for deployment tasks that walk a subset of components, supplied by getComponents, and
 * deploy or remove each through deployComponent. For every component the loop runs the
 * skipComponent hook, prints a header and checks deploy.status on installs. It then sets the base
 * properties and requires deploy.properties where the task asks for it. It also checks deployment
 * targets before deploying with the DeploymentListener's exception list cleared. Outcomes go to
 * the deploy.status file, the processed and skipped maps and _failedComponents. A failure in one
 * component is caught so the remaining components are still handled. listComponents prints the
 * same subset as a numbered list without deploying.
 */
package com.ibm.wplc.build.tasks.deploy;

import com.ibm.wplc.deploy.model.ComponentCtx;
import com.ibm.wplc.deploy.model.ComponentCtxHelper;
import com.ibm.wplc.deploy.model.DeployConstants;
import com.ibm.wplc.deploy.tools.DeployStatusHelper;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public abstract class DeployComponentsTask extends BaseDeploymentTask {
	
	public void doDeploymentTask() throws Exception {
		
		List compCtxs = getComponents();
		if(compCtxs.size() == 0) {
			String action = (isInstallTask()) ? "deploy" : "remove";
			echo("");
			echo("No components to " + action + ".");
			return;
		}
		
		Iterator comps = compCtxs.iterator();
		while(comps.hasNext()) {
			
			ComponentCtx compCtx = (ComponentCtx)comps.next();
			
			// Skipped components print neither the BEGIN nor the END block, because the finally
			// below tests this flag.
			boolean skipComp = skipComponent(compCtx);
			if(skipComp) {
				continue;
			}
			
			long compStartTime = System.currentTimeMillis();
			
			String compTypeStr = null;
			String action = null;
			File compDir = compCtx.getCompDir();
			
			try {
				compTypeStr = getComponentType(compCtx);
				
				printDeployCompHeader(compCtx, compTypeStr);
				
				// Each continue inside the try still runs the finally block, so already deployed,
				// missing-properties and target-mismatch components all print their END line and
				// time.
				if(isDeployStatusGood(compCtx, compDir, compTypeStr)){
					// already deployed
					continue;
				}
				
				setBaseProperties(compCtx);
				
				Properties deployProps = _dplmtHelper.getDeployProperties(compCtx);
				// A null deployProps is allowed unless taskRequiresDeployProps returns true (the
				// default is false), in which case deployComponent receives null.
				if(null == deployProps && taskRequiresDeployProps()) {
					// required deploy.properties missing
					action = (isInstallTask()) ? "deployed" : "removed";
					echo("Missing deploy.properties. Component will not be " + action + ".");
					continue;
				}
				
				if(!deploymentTargetsMatch(compCtx)) {
					// skip comp because deployment targets don't match
					continue;
				}
				
				
				/*
				 * Clear exceptions logged by earlier tasks so that only exceptions
				 * logged while deploying this component count against it.
				 */
				DeploymentListener dplmtListener = DeploymentListener.getInstance();
				dplmtListener.clearLoggedExceptions();
				boolean success = deployComponent(compCtx, deployProps);
				List exceptions = dplmtListener.getLoggedExceptions();
				// Any exception logged through the listener turns the result into failure, even if
				// deployComponent returned true.
				if(exceptions.size() > 0) {
					success = false;
					_failedComponents.put(compCtx, "Exceptions logged during deployment. " +
							"Refer to component deployment task above.");
				}
				
				// On installs the status file records the final success value, including the
				// downgrade caused by logged exceptions.
				updateDeployStatus(compCtx, compDir, success);
				
				action = (isInstallTask()) ? "deployed" : "removed";
				if (success) {
					echo("Successfully " + action + " component [" + compCtx.getCompName() + "]");
					// Callers may supply a null map, in which case the timing is not recorded.
					Map processedItems = getProcessedItemsMap();
					if(null != processedItems) {
						processedItems.put(compCtx, getElapsedTime(compStartTime));
					}
				}
				else {
					echo("Component [" + compCtx.getCompName() + "] was not " + action + ".");
				}
				
			} catch(Throwable t) {
				// Catching Throwable also covers Errors. Only a NullPointerException gets a stack
				// trace; other failures print just their message. The component is marked failed
				// on disk and in both maps, and the loop moves on.
				if(t instanceof NullPointerException) {
					echo("NullPointerException executing deployment task [" + this.getClass().getName() + "].");
					t.printStackTrace();
				}
				else {
					echo("Exception encountered deploying component [" + compCtx.getCompName() + "]. Message: " + t.getMessage());
				}
				
				echo("Component deployment failed. [" + compCtx.getCompName() + "]");
				updateDeployStatus(compCtx, compDir, false);
				
				Map skippedItems = getSkippedItemsMap();
				if(null != skippedItems) {
					skippedItems.put(compCtx, "Component deployment failed.");
				}
				
				action = (isInstallTask()) ? "deploying" : "removing";
				_failedComponents.put(compCtx, "Exception while " + action + " component");
				echo("Overall deployment continuing.");
			} finally {
				if(!skipComp){
					// log the component deployment timing and end deployment
					action = (isInstallTask()) ? "Deployment" : "Removal";
					String elapsedTime = _dplmtHelper.formatTime(System.currentTimeMillis() - compStartTime);
					echo("Component " + action + " Time: " + elapsedTime);
					echo("<=========== END [" + compCtx.getCompName() + "] ===========>");
				}
			}
		}
	}
	
	/**
	 * A missing deployment.target defaults to "production". A production run skips development
	 * components, and a development run skips production components. Any other pairing, for
	 * example an overall target that is neither, accepts every component.
	 */
	protected boolean deploymentTargetsMatch(ComponentCtx compCtx) {
		boolean targetsMatch = true;
		
		// only process the component if the component deployment target 
		// matches the overall deployment target
		String depTargetStr = _dplmtHelper.getLwpConfigProp("deployment.target");
		if(null == depTargetStr) {
			depTargetStr = "production";
		}
		int depTarget = DeploymentUtils.convertDeploymentTarget(depTargetStr);
		int compTarget = compCtx.getTarget();
		
		if(DeployConstants.TARGET_PRODUCTION == depTarget){
			if(DeployConstants.TARGET_DEVELOPMENT == compTarget) {
				targetsMatch = false;
			}
		} else if(DeployConstants.TARGET_DEVELOPMENT == depTarget) {
			if(DeployConstants.TARGET_PRODUCTION == compTarget) {
				targetsMatch = false;
			}
		}
		
		if(!targetsMatch) {
			String cTarget = ComponentCtxHelper.convertTarget(compTarget);
			echo("Skipping component. Overall deployment.target [" + depTargetStr + "]. Component deployment.target" +
					" [" + cTarget + "]");
		}
		
		return targetsMatch;
	}
	
	/**
	 * The helper's project is copied into _project before getComponents, which in subclasses reads
	 * lists from the helper. Numbers are padded so names line up up to 999: count 7 prints "7."
	 * followed by five spaces, and count 12 prints "12." followed by four spaces. Any failure is
	 * rethrown as a DeploymentException with the original as cause.
	 */
	public void listComponents(DeploymentContext depCtx) {
		try {
			_dplmtHelper = depCtx.getDeploymentHelper();
			this._project = _dplmtHelper._project;
			
			List compCtxs = getComponents();
			if(compCtxs.size() == 0) {
				echo(" No components match this deploy task.");
			}
			
			int count = 1;
			Iterator it = compCtxs.iterator();
			while(it.hasNext()) {
				ComponentCtx compCtx = (ComponentCtx)it.next();
				
				String order = String.valueOf(count++);
				StringBuffer output = new StringBuffer(5);
				output.append(order);
				output.append(". ");
				for(int i=0; i<3-order.length(); i++) {
					output.append(' ');
				}
				echo(output.toString() + " " + compCtx.getCompName());
			}
			
		} catch(Throwable t) {
			if(t instanceof NullPointerException) {
				echo("NullPointerException executing deployment task [" + this.getClass().getName() + "].");
				t.printStackTrace();
			}
			
			throw new DeploymentException("Exception executing deployment task" +
					" [" + this.getClass().getName() + "]. Reason: " + t.getMessage(), t);
		}
	}
	
	protected boolean taskRequiresDeployProps(){
		return false;
	}
	
	protected boolean skipComponent(ComponentCtx compCtx) {
		// subclasses choose to skip a component based on type and output
		return false;
	}
	
	/**
	 * A binary component is labelled "prereq"; every other component is labelled by converting its
	 * project type.
	 */
	protected String getComponentType(ComponentCtx compCtx) {
		String compType = null;
		
		// a binary component is a prerequisite component
		if(DeployConstants.COMPONENT_TYPE_BINARY == compCtx.getType()) {
			compType = "prereq";
		} else {
			compType = ComponentCtxHelper.convertProjectType(compCtx.getProjectType());
		}
		
		return compType;
	}
	
	private void printDeployCompHeader(ComponentCtx compCtx, String compType) {
		
		echo("");
		echo("<=========== BEGIN [" + compCtx.getCompName() + "] ===========>");
		
		String action = (isInstallTask()) ? "Deploying" : "Removing";
		StringBuffer msgBuffer = new StringBuffer();
		msgBuffer.append(action);
		msgBuffer.append(" ");
		msgBuffer.append(compType);
		msgBuffer.append(" component [");
		msgBuffer.append(compCtx.getCompName());
		msgBuffer.append("]");
		echo(msgBuffer.toString());
	}
	
	/**
	 * Only install tasks that use status files consult deploy.status. A good status skips the
	 * component and records it in the skipped map; every other case returns false and deployment
	 * proceeds.
	 */
	private boolean isDeployStatusGood(ComponentCtx compCtx, File compDir, String compTypeStr) {
		// check whether this component was successfully deployed on a previous run
		if(useDeployStatusFiles() && isInstallTask()) {
			boolean isDeployed = DeployStatusHelper.isDeployStatusGood(compCtx, _dplmtHelper._project);
			if(isDeployed) {
				StringBuffer info = new StringBuffer();
				info.append("Skipping ");
				info.append(compTypeStr);
				info.append(" component [");
				info.append(compCtx.getCompName());
				info.append("].");
				info.append(" Already deployed successfully.");
				echo(info.toString());
				
				Map skippedItems = getSkippedItemsMap();
				if(null != skippedItems) {
					skippedItems.put(compCtx, "Already deployed successfully.");
				}

				return true;
			} else {
				echo("deploy.status file does not exist or indicates previous deployment failure.");
				return false;
			}
		} else {
			echo("Disregarding deploy.status");
			return false;
		}
	}
	
	/**
	 * Installs write the status whatever the outcome. Removals delete it only on success, so a
	 * failed removal leaves the file in place, and tasks without status files touch nothing.
	 */
	private void updateDeployStatus(ComponentCtx compCtx, File compDir, boolean success) throws IOException {
		if(useDeployStatusFiles() && isInstallTask()) {
			// write deploy status file for main install deployment tasks
			writeDeployStatus(compCtx, compDir, success);
		} else if (useDeployStatusFiles() && !isInstallTask() && success) {
			// delete deploy status file for success removal deployment tasks
			deleteDeployStatus(compCtx, compDir);
		}
	}
	
	// abstract methods
	
	public abstract List getComponents();
	/**
	 * Either map may be null; the loop then records nothing there.
	 */
	public abstract Map getSkippedItemsMap();
	public abstract Map getProcessedItemsMap();
	
	/**
	 * Returning false reports the component as not deployed; a thrown exception is caught by the
	 * loop and treated as a failure.
	 */
	public abstract boolean deployComponent(ComponentCtx comp, Properties deployProps) throws Exception;
	// install vs. uninstall
	public abstract boolean isInstallTask();
	// decides whether we write deploy status files for this task
	public abstract boolean useDeployStatusFiles();

	// set properties generally needed for deployment and removal scripts
	public void setBaseProperties(ComponentCtx compCtx){
		// Called before deploy.properties is read, so the location and build directory properties
		// are in place for it and for deployComponent.
		setBaseLocationProperty(compCtx);
		setCompBuildDirProperty(compCtx);
	}
}
