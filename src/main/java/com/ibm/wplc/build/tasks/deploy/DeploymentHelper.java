/*
 * DeploymentHelper holds the configuration and the shared per-run state for a sequence of
 * deployment tasks. The constructor stores the deploy script and configuration properties in
 * static fields and copies every property into the Ant project as a user property. setComponents
 * sorts component contexts into per-type lists. Tasks are registered by class name, by a task-list
 * file, or directly, and executeDeploymentTasks runs them in order, handing each the same
 * DeploymentContext that points back to this helper. Tasks then call back for Ant script
 * invocation, wscopy-based copying, deploy-property lookup and jar recording, and the logger turns
 * the collected state into summaries.
 */
package com.ibm.wplc.build.tasks.deploy;

import com.ibm.wplc.build.tasks.WSCopy;
import com.ibm.wplc.deploy.model.ComponentCtx;
import com.ibm.wplc.deploy.model.DeployConstants;
import com.ibm.wplc.deploy.model.DeployableOutputInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.taskdefs.Ant;
import org.apache.tools.ant.types.FileSet;
import org.apache.tools.ant.util.DateUtils;

/**
 * Mutable and stateful: the lists and maps below are filled during a run and emptied by reset, so
 * one instance should not be driven by two runs at the same time.
 */
public class DeploymentHelper {

    /**
     * Names of the framework scripts component and of the configuration and deploy script files it
     * carries.
     */
    public static final String FRAMEWORK_SCRIPTS_COMP = "framework/scripts";
    public static final String LWP_CONFIG_PROPS = "lwpconfig.properties";
    public static final String LWP_DEPLOY_SCRIPT = "lwpdeploy.xml";

    
    /**
     * Default per-component properties file, looked up in the component directory when the
     * component names no explicit file.
     */
    public static final String DEPLOY_PROPERTIES = "deploy.properties"; 
    public static final String INSTALL_FRAMEWORK_PATH = "installFrameworkPath";

    
    /**
     * Keys that can appear in a component's deploy properties. install.location and
     * destination.filename are also read with an output-key prefix by getKeyedDeploymentProperty.
     */
    public static final String PROP_DEPLOY_LOG_FILE = "deploy.log.file";
    public static final String PROP_BASE_LOC = "base.location";
    public static final String PROP_COMP_BUILD_LOCATION = "comp.build.location";
    public static final String PROP_EAR_LOC = "ear.location";
    public static final String PROP_PORTLET_LOC = "portlet.location"; 
    public static final String PROP_PORTAL_SCRIPTS_LOC = "portal.scripts.location"; 
    public static final String PROP_INSTALL_LOC = "install.location";
    public static final String PROP_DESTINATION_FILENAME = "destination.filename";
    public static final String PROP_JAR_INSTALL_LOC = "jar.install.location";
    public static final String PROP_FILESET_INSTALL_LOC = "fileset.install.location";
    public static final String PROP_PLATFORM_SCRIPT_EXT = "platform.script.ext";
    public static final String PROP_TOKENIZED_FILES = "tokenized.files";
    public static final String PROP_PORTLET_COMP_NAME = "portlet.comp.name";
    public static final String PROP_PORTLET_INSTALL_XML = "portlet.installXML"; 
    public static final String PROP_PORTLET_REMOVE_XML = "portlet.removeXML";
    public static final String PROP_PAGE_INSTALL_XML = "page.installXML";
    public static final String PROP_PAGE_REMOVE_XML = "page.removeXML";
    public static final String PROP_DEPLOYMENT_TARGET = "deployment.target";
    public static final String PROP_APP_NAME = "app.name";
    public static final String PROP_SERVER_INSTANCE = "server.instance";
    public static final String PROP_STARTING_WEIGHT = "starting.weight";
    public static final String PROP_DEFAULT_JAR_LOCATION = "defaultJarInstallLocation";

    
    /**
     * Target names in the deploy script passed to invokeInstallScript. The customize-application
     * constants share their strings with the custom-action ones, so either name invokes the same
     * target.
     */
    public static final String TARGET_DEPLOY_EAR = "deployEar";
    public static final String TARGET_REMOVE_EAR = "removeEar";
    public static final String TARGET_DEPLOY_PORTLET = "deployPortlet"; 
    public static final String TARGET_REMOVE_PORTLET = "removePortlet";
    public static final String TARGET_DEPLOY_PAGE = "deployPage"; 
    public static final String TARGET_REMOVE_PAGE = "removePage"; 
    public static final String TARGET_SET_SHARED_LIB = "setSharedLib";
    public static final String TARGET_SET_LWP_LIB = "setLwpSharedLib";
    public static final String TARGET_SET_WPS_LIB = "setWpsSharedLib"; 
    public static final String TARGET_START_WPS = "lwp-start-wps";
    public static final String TARGET_STOP_WPS = "lwp-stop-wps"; 
    public static final String TARGET_DEPLOY_PRECONFIG = "deployPreConfig";
    public static final String TARGET_REMOVE_PRECONFIG = "removePreConfig";
    public static final String TARGET_RUN_CUSTOM_ACTION = "runCustomAction";
    public static final String TARGET_RUN_CUSTOMIZE_APPLICATION = "runCustomAction";
    public static final String TARGET_UNDO_CUSTOM_ACTION = "undoCustomAction";
    public static final String TARGET_UNDO_CUSTOMIZE_APPLICATION = "undoCustomAction";
    public static final String TARGET_RUN_WP_MGR_CMD = "runWpManagerCommand";
    public static final String TARGET_UNDO_WP_MGR_CMD = "undoWpManagerCommand";
    public static final String TARGET_RUN_MBEAN_CMD = "runMbeanCommand";
    public static final String TARGET_UNDO_MBEAN_CMD = "undoMbeanCommand";

    public static final String PORTAL_SCRIPTS_DIR = "portal.scripts";
    
    /**
     * Keys read from the configuration properties by getDeploymentLocations and checked by
     * initDeploymentLocations.
     */
    final static String WAS_HOME = "WasHome";
    final static String WPS_HOME = "WpsHome";
    final static String LWPS_HOME = "LwpsHome"; 

    protected HashSet _deployedComps = new HashSet();
    
    /**
     * Set by initDeploymentLocations whenever the matching property is non-empty, even if the path
     * does not exist; they stay null while the property is missing.
     */
    protected File _wasHomeDir;
    protected File _wpsHomeDir;
    protected File _lwpsHomeDir; 
    /**
     * Every component passed to setComponents, whatever its type, in arrival order;
     * locateComponent searches this list.
     */
    protected ArrayList _masterCompList = new ArrayList();
    /**
     * Per-type buckets filled by setComponents. One component can sit in _filesets and in one more
     * bucket at the same time, for example a WAR is in both _filesets and _wars.
     */
    protected ArrayList _prereqs = new ArrayList();
    protected ArrayList _javaComps = new ArrayList();
    protected ArrayList _ears = new ArrayList();
    protected ArrayList _wars = new ArrayList();
    protected ArrayList _portalConfigs = new ArrayList();
    protected ArrayList _filesets = new ArrayList();
    protected ArrayList _customActions = new ArrayList();
    protected ArrayList _customizeApplications = new ArrayList();
    protected ArrayList _wpMgrCmds = new ArrayList();
    protected ArrayList _mbeanCmds = new ArrayList();
    protected ArrayList _ejbs = new ArrayList();
    protected ArrayList _preInstalledEars = new ArrayList();
    
    //Map of Lists of jar files keyed by jar install location
    protected HashMap _jarsByInstallLocation = new HashMap();
    
    /**
     * Per-run results and their skipped counterparts below, all emptied together by reset.
     */
    protected HashMap _processedEars = new HashMap();
    protected HashMap _processedWars = new HashMap();
    protected HashMap _processedFilesets = new HashMap();
    protected HashMap _processedPortalConfigs = new HashMap();
    protected HashMap _processedCustomActions = new HashMap();
    protected HashMap _processedCustomizeApplications = new HashMap();
    protected HashMap _processedWpConfigCmds = new HashMap();
    protected HashMap _processedMbeanCmds = new HashMap();
    protected HashMap _processedPreInstalledEars = new HashMap();
    
    //Objects skipped during deployment
    protected HashMap _skippedJars = new HashMap();
    protected HashMap _skippedEars = new HashMap();
    protected HashMap _skippedWars = new HashMap();
    protected HashMap _skippedFilesets = new HashMap();
    protected HashMap _skippedPortalConfigs = new HashMap();
    protected HashMap _skippedCustomActions = new HashMap();
    protected HashMap _skippedCustomizeApplications = new HashMap();
    protected HashMap _skippedWpConfigCmds = new HashMap();
    protected HashMap _skippedMbeanCmds = new HashMap();
    protected HashMap _skippedPreInstalledEars = new HashMap(); 
    
    /**
     * Copied files and directories, also emptied by reset.
     */
    protected ArrayList _copiedFiles = new ArrayList();
    protected ArrayList _copiedDirs = new ArrayList();

    protected HashMap _skippedFiles = new HashMap();
    protected HashMap _skippedDirs = new HashMap();
    
    
    
    //Map of components which failed to deploy
    protected HashMap _failedComponents = new HashMap();
    
    
    /**
     * Tasks in registration order; addDeploymentTask keeps out entries that are equal to one
     * already present.
     */
    protected ArrayList _deploymentTasks = new ArrayList();
    
    protected boolean _createDeploymentDirs = true;

    private boolean _canInvokeWasAdmin = true;

    
    /**
     * Static, so one constructor call replaces the configuration seen by every instance and by
     * getLwpConfigProp.
     */
    protected static Properties _lwpConfigProps;

    protected Project _project;

    //Convenience object reference to deployment information, passed to client tasks during
    //execution
    private DeploymentContext _depCtx = new DeploymentContext();

    

    /**
     * Keyed by component name. A component with no properties file is cached as null, which the
     * lookup treats as a miss, so its file path is checked again on each call.
     */
    private HashMap _deployPropsCache = new HashMap();
    /**
     * Remembered only so the task summary can name the file the task list came from; stays null
     * when tasks are given as a List.
     */
    private File _deploymentTaskList;
    
    
    
    //Summary duration of the last run
    protected String _deploymentDuration;
    
    protected DeploymentHelperLogger _logger;
    /**
     * When true, executeDeploymentTasks runs a GetDeploymentJarsTask ahead of the registered
     * tasks.
     */
    private boolean _addPrereqDeploymentTasks = false;

    private DeploymentListener _dplmtListener;
     /**
     * The <code>lwpdeploy.xml</code> file which can be used to install and
     * uninstall components.  This file is passed to the DeploymentHelper
     * constructor and is used to invoke targets from the
     * <code>lwpdeploy.xml</code> file.
     */
    private static File _deployXml = null;

    
    /**
     * The logger is created before the properties are pushed into the project. The deploy XML and
     * properties are stored in static fields and are not checked here; validateDeploymentProps
     * does the checking when called.
     */
    public DeploymentHelper(Properties deploymentProps, File deployXml, Project project) {
        _deployXml = deployXml;
        
        _lwpConfigProps = deploymentProps;
        _project = project;

        _logger = new DeploymentHelperLogger(this);
        
        loadDeploymentProps(deploymentProps, project);
       
    }
    
    /**
     * Collects messages instead of throwing. An empty list means all three homes are set and the
     * WAS and WPS paths exist.
     */
    protected List validateDeploymentProps() throws IOException {
        Map deploymentLocs = getDeploymentLocations();
        List errorMsgs = initDeploymentLocations(deploymentLocs);
        return errorMsgs;
    }
    
    /**
     * Each key is cast to String, so a non-String key in the Properties object raises
     * ClassCastException. Ant user properties take precedence over properties set later in build
     * files, so these values win over any defaults the deploy script declares.
     */
    protected void loadDeploymentProps(Properties deploymentProps, Project project) {
        Enumeration enumeration = deploymentProps.keys();
        while(enumeration.hasMoreElements()) {
            String key = (String) enumeration.nextElement();
            String val = deploymentProps.getProperty(key);
            project.setUserProperty(key, val);
        }
    }
    
    /**
     * Empties the per-run lists and maps. It leaves the deploy-properties cache, the home
     * directories, the configuration and the prereq flag untouched, so cached deploy properties
     * survive into the next run.
     */
    protected void reset() {
        _masterCompList.clear();
        _prereqs.clear();
        _copiedDirs.clear();
        _copiedFiles.clear();
        _javaComps.clear();
        _ears.clear();
        _wars.clear();
        _customActions.clear();
        _customizeApplications.clear();
        _filesets.clear();
        _portalConfigs.clear();
        _wpMgrCmds.clear();
        _mbeanCmds.clear();
        _preInstalledEars.clear();
        _ejbs.clear();
        
        _processedWars.clear();
        _processedEars.clear();
        _processedFilesets.clear();
        _processedPortalConfigs.clear();
        _processedCustomActions.clear();
        _processedCustomizeApplications.clear();
        _processedWpConfigCmds.clear();
        _processedMbeanCmds.clear();
        _processedPreInstalledEars.clear();
        
        _skippedJars.clear();
        _skippedDirs.clear();
        _skippedFiles.clear();
        _skippedEars.clear();
        _skippedWars.clear();
        _skippedFilesets.clear();
        _skippedCustomActions.clear();
        _skippedCustomizeApplications.clear();
        _skippedPortalConfigs.clear();
        _skippedWpConfigCmds.clear();
        _skippedMbeanCmds.clear();
        _skippedPreInstalledEars.clear();
        _failedComponents.clear();
        _deploymentTasks.clear();
        _jarsByInstallLocation.clear();
    }
    
    /**
     * Uses Hashtable.get, so defaults chained into the Properties object are not consulted, and a
     * non-String value would fail the cast.
     */
    public String getLwpConfigProp(String prop) {
        return (String) _lwpConfigProps.get(prop);
    }
    
    /**
     * Any of the three values may be null when the property is absent; initDeploymentLocations
     * reports that case.
     */
    protected Map getDeploymentLocations() throws IOException {
        HashMap deploymentLocs = new HashMap();

        String wasHome = _lwpConfigProps.getProperty(WAS_HOME);
        String wpsHome = _lwpConfigProps.getProperty(WPS_HOME);
        String lwpsHome = _lwpConfigProps.getProperty(LWPS_HOME); 

         deploymentLocs.put(WAS_HOME, wasHome);
        deploymentLocs.put(WPS_HOME, wpsHome);
        deploymentLocs.put(LWPS_HOME, lwpsHome); 

        return deploymentLocs;
    }
    
    /**
     * For example, WasHome unset adds "WasHome property is missing...", and WasHome set to a path
     * that does not exist adds the "Path to WasHome [ ... ] is not valid" message. Both homes are
     * still assigned when the path is bad.
     */
    protected List initDeploymentLocations(Map deploymentLocs) {
        ArrayList errorMsgs = new ArrayList();

         //Was Home
        String wasHome = (String) deploymentLocs.get(WAS_HOME);

        if(null != wasHome && !"".equals(wasHome)) {
            _wasHomeDir = new File(wasHome);
            if(!_wasHomeDir.exists()) {
                errorMsgs.add(getBadDeploymentPathMsg(WAS_HOME, wasHome));
            }
        } else {
            errorMsgs.add( getMissingDeploymentVariableMsg(WAS_HOME) );
        }
        
        //Wps Home
        String wpsHome = (String) deploymentLocs.get(WPS_HOME);
        
        if(null != wpsHome && !"".equals(wpsHome)) {
            _wpsHomeDir = new File(wpsHome);
            if(!_wpsHomeDir.exists()) {
                errorMsgs.add(getBadDeploymentPathMsg(WPS_HOME, wpsHome));
            }
            
            
        } else {
            errorMsgs.add( getMissingDeploymentVariableMsg(WPS_HOME) );
        }

        //LWPS Home 
        String lwpsHome = (String) deploymentLocs.get(LWPS_HOME);
        
        // LwpsHome is handled differently: a missing directory is created rather than reported.
        // The mkdirs result is not checked, so a failure to create it adds no message.
        if(null != lwpsHome && !"".equals(lwpsHome)) {
            _lwpsHomeDir = new File(lwpsHome);
            if(!_lwpsHomeDir.exists()) {
                _lwpsHomeDir.mkdirs();
            }
        } else {
            errorMsgs.add( getMissingDeploymentVariableMsg(LWPS_HOME) );
        }
        
        return errorMsgs;
    }
    
    
    private final String getMissingDeploymentVariableMsg(String variable) {
        String msg = new StringBuffer().append(variable)
                                       .append(" property is missing. Please add the property.").toString();
        return msg;
    }
    
    private final String getBadDeploymentPathMsg(String variable, String path) {
        
        String msg = new StringBuffer().append("Path to ").append(variable).append(" [ ")
                                       .append(path).append(" ] is not valid.  Please adjust this property ")
                                       .append("value according to your deployment environment.").toString();
        return msg;
    }
    
    /**
     * The project argument is not used; the result is whatever the last constructor stored, or
     * null before any.
     */
    public static File getDeployXml(Project project) {
        
        return _deployXml;
    }
    
    /**
     * Each name must be a fully qualified class with a public no-argument constructor that
     * implements DeploymentTask. The first failure throws DeploymentException and stops the loop,
     * and tasks created before it stay registered.
     */
    public void setDeploymentTaskList(List tasknames) {
        Iterator names = tasknames.iterator();
        while(names.hasNext() ) {
            String taskname = (String) names.next();
            Class c;
            try {
                c = Class.forName(taskname);
                DeploymentTask depTask = (DeploymentTask) c.newInstance();
                 addDeploymentTask(depTask);
            } catch (Exception e) {
                throw new DeploymentException("Exception creating deployment task [" +  taskname + "]. " + e.getMessage(), e);
            } 
        }
    }
    
    /**
     * For example, a file holding "# setup", a blank line and " com.x.MyTask " yields the single
     * name "com.x.MyTask". Any read failure, including a missing file, becomes a
     * DeploymentException. The names are instantiated only after the reader is closed.
     */
    public void setDeploymentTaskList(File deploymentTaskList) {
        _deploymentTaskList = deploymentTaskList;
        List tasknames = new ArrayList();
        // Lines starting with "#" after trimming are comments, and blank lines are skipped.
        try (BufferedReader reader = new BufferedReader(new FileReader(deploymentTaskList))) {
            String line = null;
            while(null != (line = reader.readLine())) {
                line = line.trim();
                if(!line.startsWith("#") && !"".equals(line)){
                    tasknames.add(line);
                }
            }
        } catch (Exception e) {
            throw new DeploymentException("Exception encountered locating deployment task names in file [ " + deploymentTaskList.getAbsolutePath() + " ]", e);
            
        }
        setDeploymentTaskList(tasknames);
    }
    
    
    public void addDeploymentTask(DeploymentTask depTask) {
        
        // Membership uses equals, so adding the same task object twice registers it once.
        if(!_deploymentTasks.contains(depTask)) {
            _deploymentTasks.add( depTask);
        }
    }
    
    
    public void clearDeploymentTaskList() {
        _deploymentTasks.clear();
    }
    
    /**
     * Builds a new list with GetDeploymentJarsTask first, leaving _deploymentTasks unchanged, so
     * the prereq task is never stored and never shown by printDeploymentTaskReport.
     */
    private List addPrereqTasks(List deploymentTasks) {
        List newTasks = new ArrayList();
        newTasks.add(new GetDeploymentJarsTask());
        Iterator tasks = deploymentTasks.iterator();
        while(tasks.hasNext()) {
            DeploymentTask depTask = (DeploymentTask) tasks.next();
            newTasks.add(depTask);
        }
        return newTasks;
    }
    
    /**
     * Runs tasks one after another on the calling thread. An exception from a task propagates at
     * once: later tasks do not run, that task's failed components are not merged, and no duration
     * is recorded.
     */
    public void executeDeploymentTasks() {
        long startTime = System.currentTimeMillis();
        List deploymentTasks = _deploymentTasks;
        if(_addPrereqDeploymentTasks) {
            deploymentTasks = addPrereqTasks(_deploymentTasks);
        }
        _logger.printDeployTasksSummary(_deploymentTaskList, deploymentTasks);
              
        Iterator tasks = deploymentTasks.iterator();

        
        while(tasks.hasNext()) {
            DeploymentTask depTask = (DeploymentTask) tasks.next();
            echo("");
            echo("@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@");
            echo("@@ Executing Deployment Task [" + depTask.getName() + "]");
            echo("@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@");
            long taskStartTime = System.currentTimeMillis();
            echo("");
            echo("Task Started [" + depTask.getName() + "]: " + new Date().toString());
            // getDeploymentContext re-points the shared context at this helper before each task.
            depTask.execute(getDeploymentContext());
            Map failedComps = depTask.getFailedComponents();
            _failedComponents.putAll(failedComps);
            String elapsedTaskTime = formatTime(System.currentTimeMillis() - taskStartTime);
            echo("");
            echo("Task Finished [" + depTask.getName() + "]: " + new Date().toString());
            echo("Elapsed Time: " + elapsedTaskTime);
        }
        _deploymentDuration = formatTime(System.currentTimeMillis() - startTime);
        echo("");
        echo("#########################################");
        echo("# Deployment Finished");
        echo("# Elapsed Time: " + _deploymentDuration);
        echo("#########################################");

    }
    
    /**
     * Lists the components each task would handle without running anything; tasks that are not
     * DeployComponentsTask only get a note.
     */
    public void printDeploymentTaskReport() {
        List deploymentTasks = _deploymentTasks;
        _logger.printDeployTasksSummary(_deploymentTaskList, deploymentTasks);
              
        Iterator tasks = deploymentTasks.iterator();

        
        while(tasks.hasNext()) {
            DeploymentTask depTask = (DeploymentTask) tasks.next();
            echo("");
            echo("@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@");
            echo("@@ Printing Deployment Task Report [" + depTask.getName() + "]");
            echo("@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@");
            echo("");
            if(depTask instanceof DeployComponentsTask) {
                DeployComponentsTask dct = (DeployComponentsTask) depTask;
                dct.listComponents(getDeploymentContext());
            } else {
                echo(" (This task does not deploy components)");
            }
        }
    }
    
    
    private DeploymentContext getDeploymentContext() {
        _depCtx._depHelper = this;
        return _depCtx;
    }
    
    /**
     * A component of binary type is always a prereq, whatever its project type. Otherwise the
     * first matching project type decides the buckets. For example, a WAR or WAR-with-Struts
     * component goes into _filesets and _wars, an EAR only into _ears, and an unrecognised project
     * type only into _masterCompList. Repeated calls append, so the same component passed twice is
     * listed twice.
     */
    public void setComponents(List compContexts) {
        
        _masterCompList.addAll(compContexts);
        
        Iterator comps = compContexts.iterator();
        while(comps.hasNext()) {
            ComponentCtx compCtx = (ComponentCtx) comps.next();
            
            //Is this a prereq component or not?
            if(DeployConstants.COMPONENT_TYPE_BINARY == compCtx.getType()) {
                _prereqs.add(compCtx);
                continue;
            }
            
            //Check the project type, and add appropriately
            int projectType = compCtx.getProjectType();
            if(DeployConstants.PROJECT_TYPE_EAR == projectType) {
                _ears.add(compCtx);
                continue;
            }

            
            if(DeployConstants.PROJECT_TYPE_JAVA == projectType) {
                _javaComps.add(compCtx);
                continue;
            } 
            
            if(DeployConstants.PROJECT_TYPE_WAR == projectType || DeployConstants.PROJECT_TYPE_WAR_WITH_STRUTS == projectType) {
                _filesets.add(compCtx);
                _wars.add(compCtx);
                continue;
            }

            if(DeployConstants.PROJECT_TYPE_FILESET == projectType) {
                _filesets.add(compCtx);
                continue;
            }

            if(DeployConstants.PROJECT_TYPE_EJB == projectType) {
                _filesets.add(compCtx);
                _ejbs.add(compCtx);
                continue;
            }
            
            if(DeployConstants.PROJECT_TYPE_CUSTOM_ACTION == projectType) {
                _customActions.add(compCtx);
                continue;
            }

            if(DeployConstants.PROJECT_TYPE_PORTAL_CONFIG == projectType){
                _filesets.add(compCtx);
                _portalConfigs.add(compCtx);
                continue;
            }
            
            if(DeployConstants.PROJECT_TYPE_WP_MANAGER_CMD == projectType) {
                _filesets.add(compCtx);
                _wpMgrCmds.add(compCtx);
                continue;
            }
            
            if(DeployConstants.PROJECT_TYPE_MBEAN_CMD == projectType) {
                _filesets.add(compCtx);
                _mbeanCmds.add(compCtx);
                continue;
            }
            
            if(DeployConstants.PROJECT_TYPE_PRE_INSTALLED_EAR == projectType) {
                _preInstalledEars.add(compCtx);
                continue;
            }

            if(DeployConstants.PROJECT_TYPE_CUSTOMIZE_APPLICATION == projectType) {
                _customizeApplications.add(compCtx);
                continue;
            }
        }
    }
    
    
    /**
     * Looks only in the given directory; it does not honour the explicit path that
     * getDeployProperties checks first.
     */
    protected boolean deploymentPropsExist(File compDir) {
        File depProperties = new File(compDir, DEPLOY_PROPERTIES);
        return depProperties.exists();
    }
    
    /**
     * A null task only skips the property printout. Targets always come from the static deploy
     * XML, and the given project is the one the script runs in.
     */
    public void invokeInstallScript(DeploymentTask task, Project project, String target) {
        if(null != task) {
            _logger.printTaskProperties(task);  
        }
        
        
        File lwpDeployXml = getDeployXml(_project);
        invokeInstallScript( lwpDeployXml, project, target);
    }
    
    
    //   ########################
    //   # Invoke install script
    //   ########################
    private void invokeInstallScript(File buildXml, Project project, String target) {
        
        Exception scriptInvocationException = null;
        
        echo("Invoking Install Framework. BuildFile [ " + buildXml.getName() + " ] Target [ " + target + " ]");
        try {
        
            Ant ant = getInstallScriptAntTask(buildXml, project, target);
            ant.execute();
        
        } catch (Exception e) {
            scriptInvocationException = e;
            String msg = "Exception invoking install script. " +
                         "BuildFile [" + buildXml.getName() + "] " +
                         "Target [" + target + "] " +
                         "Message [" + e.getMessage() + "]";

            throw new DeploymentException(msg, e);
        } finally {
            finalizeInstallScriptInvocation(scriptInvocationException);
        }
    }
    
    /**
     * inheritAll passes all properties of the given project, including the user properties set in
     * the constructor, into the script. The base directory is the script's parent folder, so
     * relative paths in the script resolve there.
     */
    protected Ant getInstallScriptAntTask(File buildXml, Project project, String target) throws Exception {
        
        
        Ant ant = new Ant();
        ant.setAntfile(buildXml.getAbsolutePath());
        ant.setProject(project);

        ant.setInheritAll(true);
        
        ant.setTarget(target);
        ant.setDir(buildXml.getParentFile());
        return ant;
        
    }
    
    /**
     * Empty hook that subclasses can override; it runs after every invocation whether or not the
     * script failed.
     */
    protected void finalizeInstallScriptInvocation(Exception scriptInvocationException) {
        
        
    }
    
    //Loads (and caches by component name) the component's deploy properties, or null if none exist
    public Properties getDeployProperties(ComponentCtx compCtx) throws IOException {
        Properties deployProps = null;
        deployProps = (Properties) _deployPropsCache.get(compCtx.getCompName());
        if(null == deployProps) {
            File deployPropsFile = null;
            // An explicit, non-empty deploy-properties path on the component wins over the default
            // file in the component directory.
            if(compCtx.getDeployProperties() != null && !compCtx.getDeployProperties().equals("")) {
                deployPropsFile = new File(compCtx.getDeployProperties());
            } else {
                File compDir = compCtx.getCompDir();
                deployPropsFile = new File(compDir, DEPLOY_PROPERTIES);
            }
            if(deployPropsFile.exists()) {
                try (FileInputStream in = new FileInputStream(deployPropsFile)) {
                    deployProps = new Properties();
                    deployProps.load(in);
                }
            }
            // A load IOException propagates before this line, so a file that fails to read is not
            // cached.
            _deployPropsCache.put(compCtx.getCompName(), deployProps);
        }
        return deployProps;
    }
    
    /**
     * For example, an output with key "mylib" reads the property "mylib.install.location"; a
     * missing or empty key or value gives null.
     */
    public String getKeyedInstallLocation(DeployableOutputInfo outputInfo, Properties deployProps) {
        return getKeyedDeploymentProperty(outputInfo, deployProps, PROP_INSTALL_LOC);
    }
    
    public String getKeyedDestinationFilename(DeployableOutputInfo outputInfo, Properties deployProps) {
        return getKeyedDeploymentProperty(outputInfo, deployProps, PROP_DESTINATION_FILENAME);
    }
    
    //Looks up "<output key>.<propSuffix>", returning null when the key or value is missing or empty
    private String getKeyedDeploymentProperty(DeployableOutputInfo outputInfo, Properties deployProps, String propSuffix) {
        String value = null;
        String key = outputInfo.getKey();
        // deployProps must be non-null when the key is non-empty, or getProperty throws
        // NullPointerException; callers must handle the null that getDeployProperties returns for
        // components without a file.
        if(null != key && !"".equals(key)) {
            String val = deployProps.getProperty(key + "." + propSuffix);
            if(null != val && !"".equals(val)) {
                value = val;
            }
        }
        return value;
    }
    
    
    //   ##################
    //   # Copy a file
    //   ##################
    public int copyFile(File fromFile, File toFile, boolean replaceExisting) throws IOException {
        
        // Looks up the task registered under the name "wscopy" and casts it to WSCopy, so that
        // name must be bound to WSCopy or the cast fails.
        WSCopy copy = (WSCopy) _project.createTask("wscopy");
        // With overwrite false, the wscopy task decides whether an existing target is left in
        // place. The return value is the count the task reports after execute.
        copy.setOverwrite(replaceExisting);
        copy.setFile(fromFile);
        copy.setTofile(toFile);
        copy.execute();
        
        return copy.getCopyCount();
    }
    
    //   ##################
    //   # Copy a directory
    //   ##################
    public int copyDirectory(File fromDir, File toDir, boolean replaceExisting) throws IOException {
        
        // A FileSet with no include or exclude patterns selects every file under fromDir, subject
        // to Ant's default excludes, and the copy keeps the relative paths under toDir.
        FileSet fileset = new FileSet();
        fileset.setDir(fromDir);
        
        WSCopy copy = (WSCopy) _project.createTask("wscopy");
        copy.setOverwrite(replaceExisting);
        copy.addFileset(fileset);
        copy.setTodir(toDir);
        copy.execute();
        
        return copy.getCopyCount();
    }

    
    /**
     * Groups jars by install location, creating the list on first use. Nothing is de-duplicated,
     * so recording the same jar twice lists it twice.
     */
    public void recordModifiedJar(File jarFile, String installLoc) {
        List jars = (List) _jarsByInstallLocation.get(installLoc);
        if(null == jars) {
            jars = new ArrayList();
            _jarsByInstallLocation.put(installLoc, jars);
        }
        jars.add(jarFile);
    }
    
    /**
     * Returns the stored list itself, so changes to it change the helper's state; it returns null
     * for a location with no recorded jars.
     */
    public List getJarsByInstallLocation(String installLoc) {
       return (List) _jarsByInstallLocation.get(installLoc);
    }

    /**
     * Fixed order: jars, filesets, copied files, EARs, WARs, portal configs, manager commands,
     * custom actions, MBean commands and pre-installed EARs, then failures and duration.
     */
    public void printDeploymentSummary() {

        _logger.printJarCopySummary();

        _logger.printFilesetDeploymentSummary();

        _logger.printFileCopySummary();

        _logger.printEarDeploymentSummary();
        
        _logger.printWarDeploymentSummary();
        
        _logger.printPortalConfigDeploymentSummary();
        
        _logger.printWpManagerCmdDeploymentSummary();

        _logger.printCustomActionDeploymentSummary();

        _logger.printMbeanCmdDeploymentSummary();
        
        _logger.printPreInstalledEarDeploymentSummary();
        
        _logger.printFailedComponents();
        
        _logger.printDeploymentDuration();


    }
    
    /**
     * The uninstall counterpart prints removal and undo summaries, then the same failure and
     * duration lines.
     */
    public void printUninstallSummary() {

        _logger.printJarRemovalSummary();

        _logger.printEarUninstallSummary();
        
        _logger.printWarUninstallSummary();
        
        _logger.printPortalConfigUndoSummary();
        
        _logger.printWpManagerCmdUndoSummary();

        _logger.printCustomActionUndoSummary();
        
        _logger.printPreInstalledEarUninstallSummary();
        
        _logger.printFailedComponents();
        
        _logger.printDeploymentDuration();


    }
    
    
    public void printComponentSummary() {
        
        _logger.printComponentSummary();
        
    }

    public void printDeploymentLocations() {
        
        _logger.printDeploymentLocations();

    }
    
    protected void echo(String msg) {
        _logger.echo(msg);
    }
    
    protected void echo(String msg, int level) {
        _logger.echo(msg, level);
    }
    
    /**
     * Ant's DateUtils renders milliseconds as minutes and seconds text, for example 65000 ms
     * becomes "1 minute 5 seconds".
     */
    public String formatTime(long elapsedMillis) {
        return DateUtils.formatElapsedTime(elapsedMillis);
    }
    
    private final void printTaskFinished(String buildType, String buildItemName, long startTime) {

        long elapsedMillis = System.currentTimeMillis() - startTime;
        DateUtils.formatElapsedTime(elapsedMillis);
        

    }

    /**
     * Read only when executeDeploymentTasks runs, so it can be changed at any time before that
     * call.
     */
    public void setAddPrereqDeploymentTasks(boolean addPrereqTasks) {
        _addPrereqDeploymentTasks = addPrereqTasks;            
    }

    /**
     * Linear search returning the first component whose name matches, or null if there is none.
     * Every listed component must have a non-null name, since equals is called on it.
     */
    public ComponentCtx locateComponent(String compName) {
        ComponentCtx compCtx = null;
        Iterator comps = _masterCompList.iterator();
        while(comps.hasNext()) {
            ComponentCtx next = (ComponentCtx) comps.next();
            if(next.getCompName().equals(compName)) {
                compCtx = next;
                break;
            }
        }
        return compCtx;
    }
}
