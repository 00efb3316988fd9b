/*
 * Overrides the parent task's getters to supply the remove-XML script keys, the removePortlet and
 * removePage targets and the uninstall message, and marks itself as not an install task.
 */
package com.ibm.wplc.build.tasks.deploy;

public class UndoPortalConfigsTask extends RunPortalConfigsTask {

	public boolean isInstallTask(){
		return false;
	}

	protected String getPortletScriptKey(){
		return "portlet.removeXML";
	}

	protected String getPageScriptKey(){
		return "page.removeXML";
	}

	protected String getPortletDeploymentTarget(){
		return "removePortlet";
	}

	protected String getPortletDeployMsg(){
		return "Uninstalling portlet";
	}

	protected String getPageDeploymentTarget(){
		return "removePage";
	}
	
	
}
