/*
 * Reuses the pre-installed EAR processing of InstallPreInstalledEarsTask but passes the removeEar
 * target and an uninstall message, so those EARs are removed instead of installed.
 */
package com.ibm.wplc.build.tasks.deploy;

import com.ibm.wplc.deploy.model.ComponentCtx;

import java.io.IOException;
import java.util.Properties;

public class UninstallPreInstalledEarsTask extends InstallPreInstalledEarsTask {

	public boolean isInstallTask(){
		return false;
	}

	public boolean deployComponent(ComponentCtx compCtx, Properties deployProps) throws IOException{
		return super.processEar(compCtx, "Uninstalling EAR", "removeEar", deployProps);
	}

}
