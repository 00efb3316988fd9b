/*
 * Builds one cached DeploymentHelper whose settings come from Ant project properties, with
 * base_dynamic.xml under the EngineInstallLocation property as its XML file. The first
 * getDeploymentHelper call creates the helper. Later calls reset the cached helper and point the
 * shared VariableHelper at its project. Creation locates the XML, constructs a plain
 * DeploymentHelper, validates its properties and logs the outcome. Any exception on that path is
 * rethrown as a DeploymentException.
 */
package com.ibm.wplc.build.tasks.deploy;

import com.ibm.wplc.build.utils.VariableHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.apache.tools.ant.Project;

public class DeploymentHelperMetaDataFactory {
	
	public final static String INSTALL_FRAMEWORK_PATH = "installFrameworkPath";
	
	/**
	 * Stays null if creation throws, so the next getDeploymentHelper call tries to build the
	 * helper again.
	 */
	private static DeploymentHelper _dplmtHelper;
	
	/**
	 * After the first call the project argument is not used. The cached helper keeps the project
	 * it was built with, and VariableHelper is set to that project.
	 */
	public static synchronized DeploymentHelper getDeploymentHelper(Project project) {
		if(null == _dplmtHelper) {
			_dplmtHelper = getNewDeploymentHelper(project);
		} else {
			_dplmtHelper.reset(); // re-initialize all the variables			
		}
		VariableHelper.getInstance().setProject(_dplmtHelper._project);
		return _dplmtHelper;
	}
	
	/**
	 * Locate the "base_dynamic.xml" file in the engine install location
	 */
	private static File locateWpConfigXml(Project project) {
		File wpconfigXml = null;
		// If this property is unset, wpconfigXml stays null and the first check below throws, with
		// "null" shown as the location.
		String engineInstallLocation = project.getProperty("EngineInstallLocation");
		if (engineInstallLocation != null){			
			String wpconfigXmlPath = engineInstallLocation + File.separator + "base_dynamic.xml";
			wpconfigXml = new File( wpconfigXmlPath );
		}
		
		if (wpconfigXml == null){
			throw new DeploymentException( "Could not locate wpconfig.xml. " +
					"File does not exist [" + engineInstallLocation + "]");		
		}
		
		if( !wpconfigXml.exists() ) {
			throw new DeploymentException( "Could not locate wpconfig.xml. " +
					"File does not exist [" + wpconfigXml.getAbsolutePath() + "]");
		}
		project.log("Successfully located deployment script : " + wpconfigXml.getAbsolutePath());
		
		return wpconfigXml;
	}
	
	private static DeploymentHelper getNewDeploymentHelper(Project project) {
		try {
			
			// Properties rejects null values, so a missing project property throws
			// NullPointerException here. The catch below turns it into a DeploymentException.
			Properties lwpConfigProps = new Properties();
			// The helper's WasHome is taken from the WasUserHome project property, not from a
			// WasHome property.
			lwpConfigProps.setProperty("WasHome", project.getProperty("WasUserHome"));
			lwpConfigProps.setProperty("WpsHome", project.getProperty("WpsHome"));
			lwpConfigProps.setProperty("LwpsHome", project.getProperty("LwpsHome"));
			lwpConfigProps.setProperty("NodeName", project.getProperty("NodeName"));
			lwpConfigProps.setProperty("CellName", project.getProperty("CellName"));
			lwpConfigProps.setProperty("WpsServerName", project.getProperty("WpsServerName"));

			File wpconfigXml = locateWpConfigXml( project);
			
			DeploymentHelper depHelper = getDeploymentHelper(lwpConfigProps,wpconfigXml, project);
			
			depHelper._logger.printHeader("Deployment Initialization Info");
			
			List errorMsgs = depHelper.validateDeploymentProps();
			// Each validation error is echoed on its own line, with a blank line after the last.
			// The DeploymentException thrown next is caught below and wrapped a second time.
			if(errorMsgs.size() > 0) {
				depHelper._logger.echo("Failed to initialize deployment properties ");

				depHelper._logger.echo("");
				for(Iterator msgs = errorMsgs.iterator(); msgs.hasNext(); ) {
					String msg = (String) msgs.next();
					depHelper._logger.echo("  ->" + msg);
					if( !msgs.hasNext()) {
						depHelper._logger.echo("");
					}
				}
				throw new DeploymentException("Deployment task could not proceed due to the configuration errors listed above.");
			}

			depHelper._logger.echo("DeploymentHelper successfully initialized.");
			depHelper._logger.echo("");
			depHelper.printDeploymentLocations();
			depHelper._logger.echo("");
			return depHelper;
			
		} catch(Exception e){
			e.printStackTrace();
			throw new DeploymentException("Failed to initialize deployment properties. " + e.getMessage(), e);
		}
	}
	
	/**
	 * The result is always the base DeploymentHelper, so on this path no platform-specific
	 * subclass is chosen.
	 */
	private static DeploymentHelper getDeploymentHelper(Properties lwpConfigProps, File deployXml, Project project) {
		return new DeploymentHelper(lwpConfigProps, deployXml, project);
	}
	
    public static Properties loadProperties(File propFile) throws IOException {
        Properties props = new Properties();
        // try-with-resources closes the stream even when load fails; the IOException still reaches
        // the caller.
        try (FileInputStream in = new FileInputStream(propFile)) {
            props.load(in);
        }
        return props;
    }
}
