/*
 * Reuses the whole DeployComponent flow, but isInstall returns false so the inherited code takes
 * its removal branch. printTaskSummary prints a banner listing the removal steps, from removing
 * jars to running the custom remove action.
 */
package com.ibm.wplc.build.tasks.deploy;

/**
 * Deploy task that reverses the actions of DeployComponent for a component.
 */
public class UninstallComponent extends DeployComponent {

	protected boolean isInstall(){
		return false;
	}

	protected void printTaskSummary(){

		project.getName();
		echo("");
		echo("###################################################################################################################");
		echo("# The " + getTaskName() + " task: ");
		echo("# -Removes jars according to a component's deploy.properties jar.install.location");
		echo("# -Redefines shared libraries if jars are removed from lwp_lib.");
		echo("# -Uninstalls EARs");
		echo("# -Runs portal-config remove scripts if present.");
		echo("# -Runs wp-manager-command remove scripts if present.");
		echo("# -Runs custom action install remove if present.");
		echo("###################################################################################################################");

	}

}
