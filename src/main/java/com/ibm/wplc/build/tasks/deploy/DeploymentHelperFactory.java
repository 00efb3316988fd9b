package com.ibm.wplc.build.tasks.deploy;

import com.ibm.wplc.build.settings.SettingsMgr;
import com.ibm.wplc.build.tools.FETools;
import com.ibm.wplc.build.utils.VariableHelper;
import com.ibm.wplc.deploy.utils.DeployPlatformHelper;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.apache.tools.ant.Project;

/**
 * Builds one DeploymentHelper per class loader and hands the same instance to every later caller,
 * choosing the OS/400 subclass when the platform calls for it.
 */
public class DeploymentHelperFactory {
	
	public final static String INSTALL_FRAMEWORK_PATH = "installFrameworkPath";
	
	private static DeploymentHelper _dplmtHelper;
	
	/**
	 * The first call does all the file lookups and validation. Later calls skip them and only
	 * reset the cached helper, so changes to lwpconfig.properties after the first call are not
	 * picked up.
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
	 * Locate the install framework. First, look for an installFrameworkPath property.
	 * Second, look for an "install-framework" project beside the mantis framework.
	 * Third, look in the framework/scripts component of the install FE.
	 */
	private static File locateInstallFramework( Project project, Properties lwpConfigProps ) {
		File installFwkDir = null;
		project.log( "Locating install framework." );
		
		// An explicit installFrameworkPath always wins over the tools location, even if it points
		// at a missing directory. In that case lookup falls through to the install FE.
		String installFrameworkPath = lwpConfigProps.getProperty( INSTALL_FRAMEWORK_PATH );
		if( null != installFrameworkPath ) {
			project.log("Property " + INSTALL_FRAMEWORK_PATH + " is specified.  Checking location.");
			installFwkDir = new File( installFrameworkPath );
		} else {
			// installFrameworkPath not specified, so rely on local tools location to find install-framework project
			String mantisPath = SettingsMgr.getMantisHome();
			File f = new File(mantisPath);
			// The install-framework directory is looked for as a sibling of the mantis home
			// directory.
			installFwkDir = new File( f.getParentFile(), "install-framework");
			project.log("Checking local tools " + installFwkDir.getAbsolutePath() + ".");
		}
		
		if( null == installFwkDir || !installFwkDir.exists() ) {
			// could not locate install framework, look at install FE
			project.log("Install framework not found, checking install FE.");
			File deployXml = locateDeploymentFile( "framework/scripts", "lwpdeploy.xml", project);
			
			// deployXml is framework/scripts/lwpdeploy.xml so we need to go back 2 levels to the framework directory
			if( null != deployXml ) {
				installFwkDir = deployXml.getParentFile().getParentFile();
			}
		}
		
		// Reached both after the explicit path and after the FE fallback, so a missing directory
		// from either source ends here.
		if( !installFwkDir.exists() ) {
			throw new DeploymentException("Could not locate install framework. " +
					"Directory does not exist [" + installFwkDir.getAbsolutePath() + "]");
		}
		
		project.log("Successfully located install framework: " + installFwkDir.getAbsolutePath());
		
		return installFwkDir;
	}
	
	/**
	 * Locate the "lwpdeploy.xml" file
	 */
	private static File locateDeployXml(Project project, File installFwkDir) {
		File deployXml = null;
		// Expects the layout <installFwkDir>/scripts/lwpdeploy.xml, which matches the two-level
		// walk-up used in the FE fallback.
		String deployXmlPath = installFwkDir.getAbsolutePath() + 
							File.separator + "scripts" + File.separator + "lwpdeploy.xml";
		
		deployXml = new File( deployXmlPath );
		if( !deployXml.exists() ) {
			throw new DeploymentException("Could not locate lwpdeploy.xml. " +
					"File does not exist [" + deployXml.getAbsolutePath() + "]");
		}
		project.log("Successfully located deployment script : " + deployXml.getAbsolutePath());
		
		return deployXml;
	}
	
	private static DeploymentHelper getNewDeploymentHelper(Project project) {
		try {
			
			File propsFile = locateLwpConfigProps(project);
			Properties lwpConfigProps = SettingsMgr.loadProperties(propsFile);
			
			File installFwkDir = locateInstallFramework(project, lwpConfigProps);
			
			File deployXml = locateDeployXml(project, installFwkDir);
			
			DeploymentHelper depHelper = getDeploymentHelper(lwpConfigProps,deployXml, project);
			
			// Validation runs after the helper is built because the helper itself checks the
			// properties and owns the logger.
			depHelper._logger.printHeader("Deployment Initialization Info");
			
			List errorMsgs = depHelper.validateDeploymentProps();
			if(errorMsgs.size() > 0) {
				depHelper._logger.echo("Failed to initialize deployment properties [" + propsFile.getAbsolutePath() + "]");
				depHelper._logger.echo("");
				for(Iterator msgs = errorMsgs.iterator(); msgs.hasNext(); ) {
					String msg = (String) msgs.next();
					depHelper._logger.echo("  ->" + msg);
					// Adds a blank line after the last message only, separating the list from the
					// exception that follows.
					if( !msgs.hasNext()) {
						depHelper._logger.echo("");
					}
				}
				throw new DeploymentException("Deployment task could not proceed due to the configuration errors listed above.");
			}

			depHelper._logger.echo("DeploymentHelper successfully initialized.");
			depHelper._logger.echo("Using deployment config file [ " + propsFile.getAbsolutePath() + " ]");
			depHelper._logger.echo("");
			depHelper.printDeploymentLocations();
			depHelper._logger.echo("");
			return depHelper;
			
		} catch(Exception e){
			throw new DeploymentException("Failed to initialize deployment properties. " + e.getMessage(), e);
		}
	}
	
	private static DeploymentHelper getDeploymentHelper(Properties lwpConfigProps, File deployXml, Project project) {
		DeploymentHelper depHelper = null;
		
		// instantiate the implementation for the current OS
		if (DeployPlatformHelper.isOs400()){
			depHelper = new DeploymentHelperOs400(lwpConfigProps, deployXml, project);
		} else {
			depHelper = new DeploymentHelper(lwpConfigProps, deployXml, project);
		}
		
		return depHelper;
	}
	
	/**
	 * Locate the WPS deployment config props file. First, look in user.home. Next, look for
	 * an install-framework project beside the mantis framework. If those are not found,
	 * then check the framework/scripts component of the install FE.
	 * 
	 * @throws DeploymentException
	 */
	private static File locateLwpConfigProps(Project project) {
		File lwpConfigProps = null;
		
		project.log("Locating lwpconfig.properties.");
		project.log("Checking user.home.");
		
		String userHome = System.getProperty("user.home");
		// Both slash styles are normalized to the platform separator before the file path is
		// built.
		userHome = userHome.replace('/', File.separatorChar);
		userHome = userHome.replace('\\', File.separatorChar);
		lwpConfigProps = new File( userHome + File.separator + "lwpconfig.properties");
		
		// Search order is user.home, then install-framework/scripts beside mantis home, then the
		// framework/scripts component in the install FE. The first existing file wins.
		if(null == lwpConfigProps || !lwpConfigProps.exists())
		{
			// failed to find in user.home, so try to look in install-framework project
			// as defined by local tool settings
			String mantisPath = SettingsMgr.getMantisHome();
			File f = new File(mantisPath);
			lwpConfigProps = new File( f.getParentFile(), 
											"install-framework" + File.separator + "scripts" + File.separator + "lwpconfig.properties");
			project.log("Checking existence of " + lwpConfigProps);
		}
		
		if(null == lwpConfigProps || !lwpConfigProps.exists())
		{
			//failed to find in user.home or install-framework (as defined by local tool),
			project.log("Checking install FE.");
			lwpConfigProps = locateDeploymentFile( "framework/scripts", "lwpconfig.properties", project);
		}
		
		// see if we finally found lwpconfig.props
		if(null != lwpConfigProps && lwpConfigProps.exists()) {
			return lwpConfigProps;
		} else {
			String msg = "Could not locate lwpconfig.properties in user.home, install-framework, or in install FE.";
			throw new DeploymentException(msg);
		}
	}
	
	/**
	 * Returns the file under the component's directory without checking that it exists. Returns
	 * null, after logging a warning, when the component cannot be found with or without
	 * visibility.
	 */
	public static File locateDeploymentFile( String compName, String file, Project project) {
		// look up the component by name and then build the path from its directory
		
		File depFile = null;
		String compXml = FETools.locateComponent( compName, project );
		// Falls back to a lookup that ignores component visibility when the normal lookup finds
		// nothing.
		if(null == compXml) {
			compXml = FETools.locateComponentIgnoreVisibility( compName, project );
		}
		if( null != compXml ) {
			File compDir = new File(compXml).getParentFile();
			
			depFile = new File(compDir, file );
		} else {
			compXml = FETools.locateComponentIgnoreVisibility( compName, project );
		}
		
		if(null == depFile) {
			project.log("");
			project.log(new StringBuffer()
				.append("Warning - could not locate deployment file [")
				.append(file)
				.append("] in component [")
				.append(compName)
				.append("].").toString());
		}
		
		return depFile;
	}
}
