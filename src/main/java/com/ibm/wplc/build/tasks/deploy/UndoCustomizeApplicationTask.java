/*
 * Reverses the customize-application step: it reports itself as not an install task, and its
 * deployComponent runs the helper's install script with the undoCustomAction target and always
 * returns true.
 */
package com.ibm.wplc.build.tasks.deploy;

import com.ibm.wplc.deploy.model.ComponentCtx;

import java.io.IOException;
import java.util.Properties;

public class UndoCustomizeApplicationTask extends RunCustomizeApplicationTask {

	public boolean isInstallTask(){
		return false;
	}

	public boolean deployComponent(ComponentCtx compCtx, Properties deployProps) throws IOException{
		_dplmtHelper.invokeInstallScript(this, _project, "undoCustomAction");
		return true;
	}
	
}
