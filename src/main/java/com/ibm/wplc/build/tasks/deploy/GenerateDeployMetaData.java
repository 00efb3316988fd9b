/*
 * Generates the deployment metadata XML file for a set of build components, or prints a report of
 * what would be deployed. In component scope the work is delegated to the inherited execute, while
 * FE scope builds the order from the FE's code directory. processAppComponent and
 * processBuildComponent each narrow a deploy order and pass it to processDependencyList. That
 * method prints the order and locations, then calls processDependencies, which turns enabled,
 * deployable EAR components into ComponentCtx objects. Those contexts go to the shared
 * DeploymentHelper and then to MetaDataXmlHelper, which writes _toFile.
 */
package com.ibm.wplc.build.tasks.deploy;

import com.ibm.wplc.build.model.BuildConstants;
import com.ibm.wplc.build.model.ComponentInfo;
import com.ibm.wplc.build.model.ComponentInfoHelper;
import com.ibm.wplc.build.model.DependencyInfo;
import com.ibm.wplc.build.model.SoftDependencyInfo;
import com.ibm.wplc.build.settings.SettingsMgr;
import com.ibm.wplc.build.tasks.ProcessDependencies;
import com.ibm.wplc.build.tools.FETools;
import com.ibm.wplc.deploy.model.ComponentCtx;
import com.ibm.wplc.deploy.model.ComponentCtxWsHelper;
import com.ibm.wplc.deploy.utils.MetaDataXmlHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;

public class GenerateDeployMetaData extends ProcessDependencies
{
    /**
     * Set in initTask and read by printDeploymentTaskSummary and processDependencies, so both
     * depend on initTask having run first.
     */
    protected DeploymentHelper _dplmtHelper;
    
    /**
     * Compared case-insensitively in execute, so "fe" or "Component" also select a scope.
     */
    public static final String COMPONENT_SCOPE = "component";
    public static final String FE_SCOPE        = "FE";
    
    /**
     * Defaults to component scope; a value matching neither constant, or null, makes execute do
     * nothing at all.
     */
    private String _scope                  = COMPONENT_SCOPE;
    private String _toFile;
    private String _baseDeployLocation;
    private String _includes;
    
    /**
     * When false, only the selected component, or the components whose names start with the app
     * directory name, are processed, not their dependency chains.
     */
    protected boolean _includeDependencies;
    /**
     * Chooses which banner printTaskSummary prints; the shown code reads it nowhere else.
     */
    protected boolean _reportOnly;
    
    public void setIgnoreOutputVisibility(boolean b)
    {
        // Only a true value sets the property; false leaves any value already on the project
        // unchanged.
        if (b)
        {
            getProject().setProperty("ignoreOutputVisibility", "true");
        }
    }
    
    protected boolean renameExistingLogFiles()
    {
        return true;
    }
    
    public void execute() throws BuildException
    {
        if (_scope != null)
        {
            if (_scope.equalsIgnoreCase(COMPONENT_SCOPE))
            {
                super.execute();
            }
            else if (_scope.equalsIgnoreCase(FE_SCOPE))
            {   
                // The early returns below still pass through the finally block, so the writer is
                // closed on every exit path of the FE branch.
                try 
                {
                    initTask();

                    // These are set after initTask, so the FE run always uses the development
                    // target and local components whatever initTask configured.
                    skipPrereqs = false;
                    target = "development";
                    
                    _processLocalCompsOnly = true;
                    
                    printTaskHeader();
                    
                    String felementXml = FETools.locateLocalFEXML(getProject().getName(), getProject());
                    if ( null == felementXml)
                    {
                        getProject().log("Could not determine FE from project [" + getProject().getName() + " ]. Aborting task.");
                        return;
                    }
                    
                    File feXmlFile = new File(felementXml);
                    if (!feXmlFile.exists() )
                    {
                        getProject().log("Could not determine FE from project [" + getProject().getName() + " ]. felement.xml [ " + feXmlFile + " ] Aborting task.");
                        return;
                    }
                    
                    // For example, with felement.xml at /ws/fe/felement.xml and fe.code.dir set to
                    // "code", the components root becomes /ws/fe/code; an unset or empty value
                    // uses /ws/fe itself.
                    String feCodeDir = SettingsMgr.getInstance().getProperty("fe.code.dir");
                    File compRoot = null;
                    if ( null != feCodeDir && !"".equals(feCodeDir))
                    {
                        compRoot = new File(feXmlFile.getParentFile(), feCodeDir);
                    }
                    else
                    {
                        compRoot = feXmlFile.getParentFile();
                    }
                    
                    List deployOrder = getBuildOrder(getProject().getBaseDir(), compRoot);
                    processDependencyList(deployOrder);
                    
                    taskFinished();

                }
                catch (Throwable t)
                {
                    // Any Throwable, including errors, is logged at error level and rethrown
                    // wrapped in a BuildException, so the build stops.
                    getProject().log("Exception encountered while executing " + getTaskName() + ": " + t.getMessage(), Project.MSG_ERR);
                    t.printStackTrace();
                    throw new BuildException(t);
                }
                finally
                {
                    // Both must be non-null; the writer is flushed before closing so buffered log
                    // lines are not lost.
                    if (_logFile!=null && _writer!=null)
                    {
                        _writer.flush();
                        _writer.close();
                    }
                }
            }
        }
    }
    
    protected void initTask()
    {
        // The base initialisation runs first, and then the deployment listener is registered with
        // the task's writer.
        super.initTask();
        
        skipPrereqs = false;        
        getProject().addBuildListener(DeploymentListener.getInstance(_writer));
        // The helper must exist before printTaskSummary, because the deployment summary reads
        // defaultJarInstallLocation from it.
        _dplmtHelper = DeploymentHelperFactory.getDeploymentHelper(getProject());
        
        printTaskSummary();
    }
    
    protected void taskFinished()
    {
        // no-op, but override as needed
    }
    
    public void printTaskHeader()
    {
        String name = getProject().getName();
        echo("");
        echo("Generating metadata for component = [ " + name + " ]" );
        echo("");
        
        // The offering banner appears only when the offering-target property is set, the same
        // property that offeringMatches tests soft dependencies against.
        String offeringTarget = getProject().getProperty("offering-target");
        if ( null != offeringTarget)
        {
            echo("@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@");
            echo("@@ offering target = " + offeringTarget);
            echo("@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@");
            echo("");
        }
    }
    
    
    protected void printTaskSummary()
    {
        if ( _reportOnly)
        {
            printReportTaskSummary();
        }
        else 
        {
            printDeploymentTaskSummary();
        }
    }
    
    protected void printDeploymentTaskSummary()
    {
        echo("");
        echo("###################################################################################################################");
        echo("# The " + getTaskName() + " task: ");
        echo("# - Generates an xml file representation of the component metadata for use with the WPSconfig deploy* targets.");
        echo("#");
        echo("# Deployment config properties are determined from lwpconfig.properties located in this order:");
        echo("# 1) user.home");
        echo("# 2) install-framework in local tools");
        echo("# 3) install FE");
        echo("#");
        echo("# This task assumes a default location of " + _dplmtHelper.getLwpConfigProp("defaultJarInstallLocation") + " for all java components");
        echo("# Java components installed elsewhere must have a deploy.properties file with a jar.install.location variable from lwpconfig.properties.");
        echo("# For example:");
        echo("#   jar.install.location=\"${WPS_LIB}\"");
        echo("#   jar.install.location=\"${MTA_EXT}\"");
        echo("###################################################################################################################");
    }
    
    private void printReportTaskSummary()
    {
        echo("");
        echo("###################################################################################################################");
        echo("# Given a build component (typically an offering component), or an FE, this report task generates a list of ");
        echo("# dependency components that would be deployed including soft-dependencies. The list reflects the deployment order.");
        echo("###################################################################################################################");
    }

    protected void processAppComponent()
    {
        File appCompDir = getProject().getBaseDir();
        // The project base directory is taken as the application component directory; an empty
        // order stops here with a message.
        List deployOrder = getBuildOrderFromAppCompDir(appCompDir);
        
        if (deployOrder.size() == 0)
        {
            echo("Found no build components to process inside [" + appCompDir.getAbsolutePath() + "]");
            return;
        }
        
        if (!_includeDependencies)
        {
            // only process the selected app components
            List appCompsOnly = new ArrayList();
            String appCompName = appCompDir.getName();
            Iterator comps = deployOrder.iterator();
            while (comps.hasNext())
            {
                String compName = (String)comps.next();
                // This is a plain name prefix test: with directory "myapp", "myapp" and
                // "myapp.web" are kept and "other.comp" is dropped.
                if (compName.startsWith(appCompName))
                {
                    appCompsOnly.add(compName);
                }
            }
            
            deployOrder = appCompsOnly;
        }

        echo("Processing Application Component [ " + appCompDir.getName() + " ]");
        processDependencyList(deployOrder);
    }

    protected void processBuildComponent(ComponentInfo compInfo)
    {
        List deployOrder;
        if (_includeDependencies)
        {
            // With dependencies, the full order from getDependencyOrder is used; otherwise the
            // list holds just this component's name.
            deployOrder = getDependencyOrder(compInfo);
        } 
        else        
        {
            deployOrder = new ArrayList();
            deployOrder.add(compInfo.getName());
        }
        
        processDependencyList(deployOrder);
    }
    
    /**
     * The order and the component XML locations are printed before processing, so the log shows
     * the plan even if processing then fails.
     */
    protected void processDependencyList(List deployOrder)
    {
        echo("");
        echo("Component Order");
        printDependencyStack(deployOrder);
        echo("");
        echo("Build Component Locations");
        printDependencyCompXmlStack(deployOrder);

        processDependencies(deployOrder);       
    }
    
    /**
     * Only enabled EAR components that have non-empty deploy properties are
     * written; components that cannot be located are reported and left out. The output order
     * follows deployOrder.
     */
    public void processDependencies(List deployOrder)
    {
        List compContexts = new ArrayList(deployOrder.size());
        Iterator compsToDeploy = deployOrder.iterator();
        while (compsToDeploy.hasNext())
        {
            String compName = (String) compsToDeploy.next();
            // A name that cannot be located is reported and skipped, and the remaining names are
            // still processed.
            String compXml = FETools.locateComponent(compName, this.getProject());
            if (null != compXml)
            {
                ComponentInfo compInfo = ComponentInfoHelper.getComponentInfo(compXml);
                if ( !compInfo.isDisabled(getProject()))
                {
                    // Enabled components that are not EAR projects are dropped without any
                    // message, unlike disabled ones.
                    if ( compInfo.getProjectType() == BuildConstants.PROJECT_TYPE_EAR )
                    {
                        ComponentCtx compCtx = ComponentCtxWsHelper.create(compInfo, compXml, getProject());
                        
                        // A component whose deploy properties are null or empty gets no entry in
                        // the metadata.
                        boolean deployable = (compCtx.getDeployProperties() != null && !compCtx.getDeployProperties().equals(""));
                        if (deployable)
                        {
                            compContexts.add(compCtx);
                        }
                    }
                }
                else
                {
                    echo("Skipping disabled component [" + compInfo.getName() + "]");
                }
           }
           else
           {
               echo("");
               echo("Could not locate component [ " + compName + " ].");
           }
       }
       
       try
       {
           // The helper receives the filtered list before its summary is printed, so the summary
           // and the XML file describe the same components.
           _dplmtHelper.setComponents(compContexts);
           _dplmtHelper.printComponentSummary();
           MetaDataXmlHelper xmlHelper = new MetaDataXmlHelper();
           xmlHelper.generateMetaDataXmlFile(_toFile, compContexts, _baseDeployLocation);
       }
       catch (Exception e)
       {
           // The stack trace is printed here because only the message text is carried into the
           // DeploymentException.
           e.printStackTrace();
           throw new DeploymentException("Failed to process deployable components. " + e.getMessage());
       }
    }
    
    /**
     * A disabled dependency is always rejected; a soft dependency must also target the current
     * offering, and an enabled hard dependency is accepted.
     */
    protected boolean acceptDependency(DependencyInfo depInfo, Project project)
    {
        boolean accept = true;
        if ( depInfo.isDisabled(project))
        {
            accept = false;
        }
        else if (depInfo instanceof SoftDependencyInfo)
        {
            SoftDependencyInfo softDep = (SoftDependencyInfo) depInfo;
            if ( !offeringMatches(softDep, project))
            {
                accept = false;
            }
        }
        
        return accept;
    }
    
    /**
     * Determine if the current offering is a target for the provided soft-dependency
     * 
     * @param depInfo The soft-dependency to check
     * @param project The active build project
     * 
     * @return true if the current offering is a target of the soft-dependency, false otherwise
     */
    protected boolean offeringMatches( SoftDependencyInfo depInfo, Project project )
    {
        String currentOffering = project.getProperty("offering-target");
        List offerings = depInfo.getOfferingTargets();
        boolean offeringMatches = false;
        
        // A null or empty target list never matches. For example, targets [A, B] with
        // offering-target B match, [all] matches any offering, and [A] with offering-target C does
        // not.
        if ( null != offerings && offerings.size() > 0)
        {    
            offeringMatches = (offerings.contains( currentOffering) ||
                               offerings.contains("*") ||
                               offerings.contains("all") ||
                               offerings.contains("ALL"));                    
        }
        return offeringMatches;
    }
 
    public void log(String msg)
    {
        log(msg, Project.MSG_INFO);
    }
    
    public void log(String msg, int msgLevel)
    {
        // Passing this task to Project.log attributes each message to this task rather than to the
        // project.
        getProject().log(this, msg, msgLevel);
    }
    
    /**
     * Lets callers give a level, such as Project.MSG_ERR, while still routing through this task's
     * log method.
     */
    protected void echo(String line, int level)
    {
        log(line, level);
    }
    
    public void setIncludeDependencies(boolean b)
    {
        _includeDependencies = b;
    }

    public void setToFile(String toFile)
    {
        _toFile = toFile;
    }

    public void setScope(String scope)
    {
        _scope = scope;
    }

    public void setBaseDeployLocation(String baseDeployLocation)
    {
        _baseDeployLocation = baseDeployLocation;
    }
    
    public void setIncludes(String includes)
    {
        _includes = includes;
    }
    
    public void setReportOnly(boolean b)
    {
        _reportOnly = b;
    }
}
