/*
 * Deploys portal-config components in two phases per component. deployComponent reads the portlet
 * and page script lists from the component's deploy properties and builds candidate script
 * directories from the component's directory outputs. For each phase it finds the first directory
 * that holds the first listed script, sets portal.scripts.location to it and invokes an
 * install-script target. The portlet phase may first locate a separate portlet component and
 * deploy its single WAR, recording the outcome in the helper's shared WAR maps. Both phases share
 * one directory list, and the directory used for portlet scripts is removed before page scripts
 * are searched.
 */
package com.ibm.wplc.build.tasks.deploy;

import com.ibm.wplc.build.model.ComponentInfo;
import com.ibm.wplc.build.model.ComponentInfoHelper;
import com.ibm.wplc.build.tools.FETools;
import com.ibm.wplc.deploy.model.ComponentCtx;
import com.ibm.wplc.deploy.model.ComponentCtxHelper;
import com.ibm.wplc.deploy.model.ComponentCtxWsHelper;
import com.ibm.wplc.deploy.model.DeployableOutputInfo;
import com.ibm.wplc.deploy.utils.DistDirectoryDeployableOutputFilter;
import com.ibm.wplc.deploy.utils.WarDeployableOutputFilter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import org.apache.tools.ant.Project;

public class RunPortalConfigsTask extends DeployComponentsTask {
    
    public List getComponents() {
        return _dplmtHelper._portalConfigs;
    }
    
    public boolean isInstallTask() {
        return true;
    }
    
    public Map getSkippedItemsMap() {
        return _dplmtHelper._skippedPortalConfigs;
    }
    
    public Map getProcessedItemsMap() {
        return _dplmtHelper._processedPortalConfigs;
    }
    
    protected boolean taskRequiresDeployProps() {
        return true;
    }
    
    public boolean useDeployStatusFiles() {
        return true;
    }
    
    public boolean deployComponent( ComponentCtx compCtx, Properties deployProps )
        throws IOException
    {
        boolean success = false;
        
        // The list is built once and shared by both phases. The portlet phase removes the
        // directory it uses, so the page phase searches only the directories that remain.
        List portalScriptDirs = getPortalScriptDirs( compCtx );
        
        String portletScriptXmlVal = deployProps.getProperty( getPortletScriptKey() );
        
        // A missing or empty portlet list is not an error, and deployment moves on to page
        // scripts. A failed portlet phase, including one whose directory is not found, returns
        // false at once and page scripts are not tried.
        if (null == portletScriptXmlVal  || "".equals(portletScriptXmlVal)) {
            echo("No portlet scripts found.  Checking for non-portlet scripts.");
            success=true;
        } else {
            success = processPortletScripts( portletScriptXmlVal, compCtx, portalScriptDirs, deployProps );
            if (!success) {
                echo("Failed to execute portlet script.");
                return false;
            }
        }
        
        String pageScriptXmlVal = deployProps.getProperty( getPageScriptKey() );
        
        // When page scripts are listed, the page phase decides the result. Otherwise the result is
        // true, because a portlet failure would already have returned.
        if (null == pageScriptXmlVal  || "".equals(pageScriptXmlVal)) {
            echo("No page scripts found.");
            success=true;
        } else {
            success = processPageScripts( pageScriptXmlVal, compCtx, portalScriptDirs, deployProps );
        }
        
        return success;
    }
    
    
    /**
     * Returns true only when the script directory is found and runPortletScripts succeeds. If the
     * directory is missing, a warning is logged and the result is false.
     */
    protected boolean processPortletScripts(String portletScriptXmlVal, ComponentCtx compCtx, List portalScriptDirs, Properties deployProps) throws IOException {
                                    
        boolean success = false;
        // process portlet scripts (if any).
        
        String portletCompName = deployProps.getProperty("portlet.comp.name");
        
        if (null != portletCompName) {
            echo( "Processing portlet script. " +
                  "Target portlet: [" + portletCompName + "]" );
        } else {
            echo( "Processing portlet script without portlet.comp.name" );
        }
        
        // deploy displays a warning if the scripts can't be found
        
        Vector scriptNames = DeploymentUtils.stringToVector( portletScriptXmlVal );
        echo( "Locating portlet scripts: " + scriptNames );
        
        // for now we assume scripts will be w/in a singular directory.  The other option
        // is to stick the name in property so we can provide fully qualified places for each
        // script.
        
        // Get the first script name and see if it's in any of the scripts directories.
        String targetScriptName = (String)scriptNames.get( 0 );
        // Only the first listed name is searched for, and all listed scripts are taken to sit in
        // that one directory. For a list naming a.xml and then b.xml, only a.xml is looked up.
        File portletScriptsDir = locateScriptsDir( compCtx, portalScriptDirs, targetScriptName );
        
        if ( null == portletScriptsDir ) {
            String msg = "Warning: Could not locate scripts directory containing [" +
                targetScriptName + "]";
            echo(msg);
            
        } else {
            echo( "Located scripts directory containing [" + targetScriptName + "]" );
    
            // remove from portalScriptDirs list
            portalScriptDirs.remove( portletScriptsDir );
            
            // Point the install script at this location.
            setProperty( "portal.scripts.location", portletScriptsDir );
            // portal.scripts.location is set before this call so the targets run with it. If
            // portletCompName is null, runPortletScripts invokes the target directly with no WAR.
            success = runPortletScripts( portletCompName, getPortletDeployMsg(), getPortletDeploymentTarget() );
        }
        
        return success;
    }
    
    
    /**
     * Uses the same lookup as the portlet phase, but only over the directories left after it. On
     * success it invokes the page target directly, with no WAR step, and reports true once the
     * script call returns.
     */
    protected boolean processPageScripts(String pageScriptXmlVal, ComponentCtx compCtx, List portalScriptDirs, Properties deployProps) throws IOException
    {
        boolean success = false;
        // deploy displays a warning if the scripts can't be found
        
        Vector scriptNames = DeploymentUtils.stringToVector( pageScriptXmlVal );
        echo( "Locating page scripts: " + scriptNames );
        
        // for now we assume scripts will be w/in a singular directory.  The other option
        // is to stick the name in property so we can provide fully qualified places for each
        // script.
        
        // Get the first script name and see if it's in any of the scripts directories.
        String targetScriptName = (String)scriptNames.get( 0 );
        File pageScriptsDir = locateScriptsDir( compCtx, portalScriptDirs, targetScriptName );
        
        if ( null == pageScriptsDir ) {
            String msg = "Warning: Could not locate scripts directory containing [" +
                targetScriptName + "]";
            echo(msg);
            
        } else {
            echo( "Located scripts directory containing [" + targetScriptName + "]" );
    
            // remove from portalScriptDirs list
            portalScriptDirs.remove( pageScriptsDir );
            
            echo( "Processing page scripts located in  [" + pageScriptsDir.getAbsolutePath() + "]" );
            
            // Point the install script at this location.
            setProperty( "portal.scripts.location", pageScriptsDir );
            _dplmtHelper.invokeInstallScript( this, _project, getPageDeploymentTarget() );
            success = true;
        }
        
        return success;
    }
    
    
    /**
     * Both phases read their property keys, targets and message only through these getters, so a
     * subclass that overrides them redirects the whole flow.
     */
    protected String getPortletScriptKey() {
        return "portlet.installXML";
    }

    
    protected String getPageScriptKey() {
        return "page.installXML";
    }

    
    protected String getPortletDeploymentTarget() {
        return "deployPortlet";
    }
    
    
    protected String getPortletDeployMsg() {
        return "Installing portlet WAR";
    }
    
    
    protected String getPageDeploymentTarget() {
        return "deployPage";
    }
    
    
    /**
     * Checks the directories in list order and returns the first one containing a file named
     * exactly targetScriptName. It returns null when none does, including when the list is empty.
     */
    protected File locateScriptsDir( ComponentCtx compCtx, List portalScriptDirs, String targetScriptName )
    {
        File portletScriptsDir = null;
        
        // locate script dir
        Iterator dirs = portalScriptDirs.iterator();
        while ( dirs.hasNext() )  {
            File scriptDir = (File)dirs.next();
            echo( "Searching [" + scriptDir.getAbsolutePath() + "] for " + targetScriptName );
            boolean containsScript = scriptDirContainsTargetScript( scriptDir, targetScriptName );
            if ( containsScript ) {
                portletScriptsDir = scriptDir;
                break;
            }
        }
        
        return portletScriptsDir;
    }
    
    
    /**
     * Returns true only when the path exists and has a direct child whose name equals the target.
     * Nested folders are not searched, and the name comparison is case-sensitive.
     */
    protected boolean scriptDirContainsTargetScript( File scriptDir, String targetScriptName )
    {
        if ( !scriptDir.exists() ) {
            echo( " Script dir does not exist." );
            return false;
        }
        
        File[] scripts = scriptDir.listFiles();
        int scriptCount = scripts.length;
        
        if ( scriptCount == 0 ) {
            echo( " Script dir is empty." );
            return false;
        }
        
        for (int i=0; i<scriptCount; i++) {
            File script = scripts[i];
            if ( targetScriptName.equals( script.getName() ) ) {
                // found the target script, return true
                return true;
            }
        }
        
        return false;
    }
    
    
    /**
     * Turns each directory output of the component into a File, keeping output order. A component
     * with no directory outputs only gets a warning, which leaves the list empty.
     */
    protected List getPortalScriptDirs( ComponentCtx compCtx )
    {
        List portalScriptDirs = new ArrayList();
        
        List dirOutputs = ComponentCtxHelper.getComponentOutput( compCtx,
              DistDirectoryDeployableOutputFilter.getInstance() );
              
        if (dirOutputs.size() == 0) {
            echo("Warning: this portal-config component.xml is missing "
                + "\"directory\" output elements.");
        }
        
        echo( "This portal-config component.xml has " + dirOutputs.size() + " \"directory\" output elements." );
        Iterator outs = dirOutputs.iterator();
        while (outs.hasNext()) {
            DeployableOutputInfo outputInfo = (DeployableOutputInfo)outs.next();
            String location = outputInfo.getLocation();
            
            // An absolute location is kept as is.  Otherwise the name of the
            // directory given in component.xml is resolved against the
            // component dir.
            
            File scriptsDir = new File(location);
            // For a relative location only the last path segment is kept: "build/scripts/portal"
            // becomes <compDir>/portal. An absolute "/opt/scripts" is used unchanged.
            if (!scriptsDir.isAbsolute()) {
                // Grab folder name and add to updated component directory.
                scriptsDir = new File(compCtx.getCompDir(),
                                       scriptsDir.getName());
            }
            
            echo("Adding portal script directory [" + scriptsDir.getAbsolutePath() + "]" );
            portalScriptDirs.add( scriptsDir );
        }
        
        return portalScriptDirs;
    }
    
    
    /**
     * When a portlet component name is given, the component's XML is located and turned into a
     * context, and the result depends on processWar; if the XML or context is not found, the
     * result is false. When no name is given, the target is invoked without any WAR.
     */
    protected boolean runPortletScripts( String portletCompName, String msg, String target )
        throws IOException 
    {
        boolean success = false;
        
        if ( null != portletCompName ) {
            ComponentCtx portletCompCtx = null;
            
            // A null result means the component could not be located. The context then stays null,
            // and the failure branch below reports it.
            String compXml = FETools.locateComponent( portletCompName, _project );
            
            if ( null != compXml ) {
                ComponentInfo compInfo = ComponentInfoHelper.getComponentInfo( compXml );
                portletCompCtx = ComponentCtxWsHelper.create( compInfo, compXml, _project );
            }
            
            if ( null != portletCompCtx ) {
                echo( "Successfully located portlet component [" + portletCompCtx.getCompDir() + "]" );
                success = processWar( portletCompCtx, msg, target );
            } else {
                // failure
                echo( "Failed to locate portlet component [" + portletCompName + "]" );
            }
        } else {
            // This portal-config has no associated portlet WAR
            try {
                _dplmtHelper.invokeInstallScript( this, _project, target );
                success = true;
            } catch( RuntimeException e ) {
                echo( "Exception while processing WAR-less portlet script." );
                throw e;
            }
        }
        
        return success;
    }
    
    
    /**
     * Requires exactly one war output on the portlet component. Zero outputs, several outputs or a
     * missing build directory are recorded with a reason in the helper's skipped WAR map and
     * return false. A successful script run records the elapsed time since startTime in the
     * processed WAR map.
     */
    protected boolean processWar( ComponentCtx portletCompCtx, String msg, String target )
        throws IOException
    {
        // Start time for the elapsed-time report.
        long startTime = System.currentTimeMillis();
        
        echo(msg + " [" + portletCompCtx.getCompName() + "]");
        
        // There should only be one location element specified on this component.
        List outputs = ComponentCtxHelper.getComponentOutput( portletCompCtx,
                          WarDeployableOutputFilter.getInstance() );
        
        if (outputs.size() == 0) {
            String errorMsg = "Component [" + portletCompCtx.getCompName() + "] contains no "
                              + "\"war\" output!";
            echo(errorMsg);
            _dplmtHelper._skippedWars.put(portletCompCtx, "no \"war\" output");
            return false;
        }
        
        if (outputs.size() > 1) {
            String errorMsg =
                "Component [" + portletCompCtx.getCompName() + "] contains multiple "
                + "\"war\" output elements. "
                + "Workplace components can only contain a single \"war\" <output> element.";
            
            echo(errorMsg, Project.MSG_ERR);
            _dplmtHelper._skippedWars.put(portletCompCtx, "Contains multiple \"war\" output elements");
            return false;
            
        }
    
        Iterator outs = outputs.iterator();
        // After the size checks above, this loop runs exactly once.
        while (outs.hasNext()) {
            DeployableOutputInfo output = (DeployableOutputInfo)outs.next();
    
            // Attempt to deploy all the files
            File compBuildDir = portletCompCtx.getCompBuildDir();
            // The build directory must exist, even though the WAR location handed to the script
            // comes from the output element.
            if ( null != compBuildDir && compBuildDir.exists() ){
                // Execute install-script
                setProperty( "portlet.location", output.getLocation() );
                try {
                    _dplmtHelper.invokeInstallScript( this, _project, target );
                    _dplmtHelper._processedWars.put(portletCompCtx, getElapsedTime( startTime ));
                } catch(RuntimeException e) {
                    // The failure is recorded in the shared skipped map before the exception
                    // propagates.
                    _dplmtHelper._skippedWars.put(portletCompCtx, "Exception while processing portlet war.");
                    throw e;
                }
            } else {
                // Failure
                String errorMsg = "Skipping portlet WAR component [" + portletCompCtx.getCompName() + "]. Could not locate build dir.";
                echo(errorMsg);
                _dplmtHelper._skippedWars.put(portletCompCtx, "Could not locate build dir");
                return false;
            }
        }
    
        return true;
    }
}
