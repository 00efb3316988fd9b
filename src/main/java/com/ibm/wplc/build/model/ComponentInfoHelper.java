package com.ibm.wplc.build.model;

import com.ibm.wplc.build.settings.SettingsMgr;
import com.ibm.wplc.build.tools.FETools;
import com.ibm.wplc.build.utils.ComponentOutputFilter;
import com.ibm.wplc.build.utils.JarOutputFilter;
import com.ibm.wplc.build.utils.PublicOutputFilter;
import com.ibm.wplc.build.utils.StringUtil;
import com.ibm.wplc.build.utils.VariableHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * This is a helper class to gather information from a component.xml file 
 * into a ComponentInfo object. It also takes care of parsing any Ant-type
 * variables found in the component.xml.
 */
public class ComponentInfoHelper
{
    /** Reference to the VariableHelper */
    private static VariableHelper _varHelper = VariableHelper.getInstance();
    
    /** Cache of previously parsed withParsedAntVars = true */
    private static HashMap _compInfoMap = new HashMap();
    
    /** Cache of previously simply parsed withParsedAntVars = false */
    private static HashMap _compInfoLiteMap = new HashMap();
    
    /**
     * Process the provided parsed component information. This assumes the
     * xml file has already been read into 'compInfo'. This involves further
     * processing such a parsing ANT variables, etc.
     * 
     * @param compInfo The component information
     * @param compXml The component definition XML file
     * 
     * @throws BuildException
     */
    private static final void processCompInfo( ComponentInfo compInfo
                                             , String compXml )
    {
        try
        {
            // isDisabled is checked against the current Ant project, so the same component can be
            // validated strictly in one project and loosely in another.
            boolean compIsDisabled = compInfo.isDisabled( 
                                           _varHelper.getProject() );
            if( compIsDisabled )
            {
                // No need to perform checks or throw exceptions if this
                // component is disabled, because it will not participate
                // in the build anyway.
                parseVariables( compInfo, false );
            }
            else
            {
                // The component is enabled, meaning if a component is malformed
                // or it has an output that is missing, it should kill
                // the build.
                parseVariables( compInfo, true );
            }
        }
        catch( Exception e )
        {
            // isDisabled is asked again after the failure because the flag from the try block is
            // out of scope here; if this call throws too, the exception escapes the catch.
            boolean compIsDisabled = compInfo.isDisabled( 
                                           _varHelper.getProject() );
            if( !compIsDisabled )
            {
                // If the component is not disabled, throw up.
                e.printStackTrace();
                throw new BuildException( e );
            }
            
            // Logging is guarded on its own so that a failure while writing the note never turns a
            // disabled component into a build error.
            try
            {
                // If the component is disabled, this is not an error.
                Project p = _varHelper.getProject();
                if( null != p )
                {
                    p.log( "Note: Disabled component [ " + compInfo.getName()
                           + " ] could not be processed. Reason [ " 
                           + e.getMessage() + "]"
                           , Project.MSG_INFO );
                }
            }
            catch( Exception ignore )
            {
            }
        }
    }
    
    /**
     * Parse ANT variables that occur in the component information.
     * 
     * @param compInfo The component information
     */
    private static final void parseVariables( ComponentInfo compInfo
                                            , boolean validate )
    {
        // The name is normalised first because the spec-version and dependency steps look up
        // app-components by this name.
        processCompName( compInfo );
        processSpecVersion( compInfo );
        processDependencies( compInfo );
        // Output groups come last, because location resolution may substitute ${component.name}
        // with the normalised name.
        processOutputGroups( compInfo, validate );
    }
    
    /**
     * Extract the name of the component and flip any incorrect backslashes
     * ( '\' ) to forward ( '/' )
     * 
     * @param compInfo The component information
     */
    private static final void processCompName( ComponentInfo compInfo )
    {
        String name = compInfo.getName();
        // Backslashes become forward slashes so that app-component lookups and prefix checks
        // compare names in one form.
        name = name.replace( '\\', '/' );
        compInfo._name = name;
    }
    
    /**
     * Process parsing of the "spec-version" attribute. This can grab its value
     * from the application-component.xml.
     * 
     * @param compInfo The component information
     */
    private static final void processSpecVersion( ComponentInfo compInfo )
    {
        String specVersion = compInfo.getSpecVersion();
        // Only the exact literal token triggers inheritance; any other value, including null, is
        // left as it is.
        if( "${app.comp.version}".equals( specVersion ) )
        {
            // look up its value in the app-component.xml
            ApplicationComponent appComp = ApplicationComponentHelper.getAppComp( compInfo.getName(), 
                                                        _varHelper.getProject() );    
            if( null == appComp )
            {
                String msg = "Component [ " + compInfo._name 
                           + " ] inherits the spec-version of its app-component.xml, "
                           + "which could not be located. Ant project: " 
                           + _varHelper.getProject().getName();
                // A missing app-component is always fatal, even inside validate=false processing;
                // for a disabled component the caller logs and swallows it.
                throw new BuildException( msg );
            }
            
            if( null == appComp.getSpecVersion() )
            {
                // If the corresponding application component declares
                // a spec-version inheritance token, we can't have an empty
                // or null component version
                String msg = "Component [ " + compInfo._name 
                        + " ] inherits the spec-version of its app-component.xml, "
                        + "which does not have a spec-version attribute.";
                throw new BuildException( msg );
            }
            
            // have the relevant spec-version resolved from app-component.xml
            compInfo._specVersion = appComp.getSpecVersion();
        }
    }
    
    private static final void processDependencies( ComponentInfo compInfo )
    {
        Vector deps = compInfo.getDependencies();
        // The name has already been normalised by processCompName, so the prefix test below
        // compares forward-slash names.
        String ourname = compInfo.getName();  // immutable
        for( Iterator it = deps.iterator(); it.hasNext(); )
        {
            DependencyInfo depInfo = (DependencyInfo)it.next();
            if( "${app.comp.version}".equals( 
                    depInfo.getVersion() ) )
            {
                // look up its value in the app-component.xml of the dependency
                ApplicationComponent appComp = ApplicationComponentHelper.getAppComp( 
                                                        depInfo.getName(), 
                                                        _varHelper.getProject() );
                if( null == appComp )
                {
                    String msg = "The component [ " + compInfo._name 
                            + " ] depends on [ " + depInfo.getName() + " ]. However, "
                            + "the app-component for this dependency could not be located, or the "
                            + "dependency does not exist. Ant project: " 
                            + _varHelper.getProject().getName();
                    throw new BuildException( msg );
                }
                if( null == appComp.getSpecVersion() )
                {
                    // If the corresponding application component declares
                    // a spec-version inheritance token, we can't have an empty
                    // or null component version
                    String msg = "The component [ " + compInfo._name 
                            + " ] dependency [ " + depInfo.getName() + " ] which does "
                            + "not have a spec-version attribute.";
                    throw new BuildException( msg );
                }
                
                // NOTE: we need to throw an error if we're calling for an appcomp that
                // isn't the current app comp
                if (!ourname.startsWith(appComp.getName())){
                	String msg = "Error: app.comp.version in dependency "+
            					   depInfo.getName()+" not current app-component for component "+
            					   ourname;
                	throw new BuildException( msg );
                }
                
                // have the relevant spec-version resolved from app-component.xml
                depInfo._version = appComp.getSpecVersion();
            }
        }
    }
    
    private static final void processOutputGroups( ComponentInfo compInfo, boolean validate )
    {
        Vector outputGroups = compInfo.getOutputGroups();
        for( Iterator it = outputGroups.iterator(); it.hasNext(); )
        {
            OutputGroup og = (OutputGroup)it.next();
            Vector outputs = og.getOutputs();
            for( Iterator outs = outputs.iterator(); outs.hasNext(); )
            {
                OutputInfo outputInfo = (OutputInfo)outs.next();
                processOutputLocation( compInfo, outputInfo, validate );
                processPrefInstallLocation( outputInfo );
            }
        }
    }
    
    private static final void processOutputLocation( ComponentInfo compInfo,
    		OutputInfo outputInfo, boolean validate )
    {
        String location = outputInfo.getLocation();
        // Tokens are resolved before the ".." check, so a property that expands to a relative path
        // starting with ".." is still anchored to the component.xml directory.
        location = _varHelper.replaceTokens( location );
        Project project = _varHelper.getProject();
        
        // Special check: component-relative - replace ${component.name} with the component name
        String compNameProp = "${component.name}";
        // ${component.name} is replaced after the general token pass, so the component name as
        // already normalised to forward slashes is what lands in the location.
        if (location.indexOf(compNameProp) > -1)
        {
        	location = VariableHelper.getInstance().replaceToken(location, compNameProp, 
        			compInfo.getName());
        }
        
        // resolve leading '..' segments against the directory of the component.xml
        if( location.startsWith( ".." ) )
        {
            // The separator is taken from the character right after the leading "..", so "../" and
            // "..\" both work; a bare ".." with nothing after it throws
            // StringIndexOutOfBoundsException here.
            String sep = location.substring( 2,3 );
            String backDir = (new StringBuffer( ".." ))
                                    .append( sep ).toString();
            File compXml = new File( compInfo._xmlFile );
            File parent = compXml.getParentFile();
            // Each "../" removed climbs one directory from the folder holding the component.xml.
            // For example, /a/b/c/component.xml with "../../lib/x.jar" gives /a/lib/x.jar. If
            // there are more "../" segments than ancestors, parent becomes null and the next call
            // throws.
            while( location.startsWith( backDir ) )
            {
                // Only leading segments using the same separator are stripped, so a path that
                // mixes "../" and "..\" stops climbing at the first change of separator.
                location = location.substring( backDir.length(), location.length() );
                parent = parent.getParentFile();
            }
            location = (new StringBuffer( parent.getAbsolutePath() ))
                                    .append( File.separator )
                                    .append( location )
                                    .toString();
        }
        
        if( validate )
        {
            File outLoc = new File( location );
            // Only absolute locations that do not exist are checked against the file system;
            // relative locations are kept as written.
            if( outLoc.isAbsolute() )
            {
            	if (!outLoc.exists())
            	{
                	String loc = FETools.validateCompOutputLocation(outLoc.getAbsolutePath(), compInfo, project);
            		// A failed lookup only logs a warning and keeps the unresolved location, even
            		// when validate is on, so the build goes on with a path that may be wrong.
            		if ( null == loc )
            		{
            			echo( "Error validating stated output location for component [ " + 
            				  compInfo.getName() + " ]" + 
				  ".  The component could not be located, please check <component> \"name\" attribute.",
				  Project.MSG_WARN );
            		}
            		else if (!loc.equals(location))
            		{
            			// A location found by FETools replaces the stated one only when the two
            			// differ.
            			location = loc;
            		}
            	}
            }
        }

        outputInfo._location = location;
    }
    
    private static final void processPrefInstallLocation( OutputInfo outputInfo )
    {
        String prefInstallLoc = outputInfo.getPreferredInstallLocation();
        String resolvedLocation = _varHelper.replaceTokens( prefInstallLoc );
        outputInfo._preferredInstallLocation = resolvedLocation;
    }
    
    /**
     * Parse the given component xml file and return a ComponentInfo
     * object for it and all its children (including all tasks).
     * ComponentInfo objects are cached for future use.
     * @param compXml
     * @return 
     * @throws BuildException if can't open component.xml file, or if a
     *                        failure occurs while parsing it
     */
    public static synchronized ComponentInfo getComponentInfo( String compXml )
    {
        ComponentInfo compInfo = null;
        File compXmlFile = new File( compXml );
        // Cache keys are absolute paths, so relative and absolute spellings of one file share a
        // single entry.
        if( compXmlFile.exists() )
        {
            compInfo = (ComponentInfo)
                        _compInfoMap.get( compXmlFile.getAbsolutePath() );
            if( null == compInfo )
            {
                compInfo = parseCompXml( compXml );
                // The entry is cached before dependencies are resolved; later calls retry
                // resolution until it fully succeeds.
                _compInfoMap.put( compXmlFile.getAbsolutePath(), compInfo );
            }
            
            // Get the current Ant project
            Project project = VariableHelper.getInstance().getProject();
            // Without an Ant project, app-component dependencies stay unresolved and the cached
            // entry is returned as it is.
            if( null != project && !compInfo.getAppCompDepsAreResovled() )
            {
                resolveAppComponentDependencies( compInfo, project );
            }
        }
        else
        {
            throw new BuildException( "ComponentInfoHelper can't get ComponentInfo because "
                                   + "component XML file does not exist ["
                                   + compXml + "]" );
        }
        return compInfo;
    }
    
    /**
     * Parse the given component xml file and return a ComponentInfo
     * object for it and all its children (including all tasks).
     * 
     * A cached ComponentInfo is returned if present; when app component
     * dependencies are not resolved, a newly parsed one is not cached.
     * 
     * @param compXml
     * @param resolveAppCompDependencies Are app component dependencies resolved during the 
     * parsing of the component.xmls
     * @return 
     * @throws BuildException if can't open component.xml file, or if a
     *                        failure occurs while parsing it
     */
    public static synchronized ComponentInfo getComponentInfo( String compXml, boolean resolveAppCompDependencies ) 
    {
    	// The non-resolving path reads the main cache but never writes to it, so each miss parses
    	// the file again.
    	if ( resolveAppCompDependencies )
    		return getComponentInfo(compXml);

        ComponentInfo compInfo = null;
        File compXmlFile = new File( compXml );
        if( compXmlFile.exists() )
        {
            // This returns a cached entry even if its dependencies were resolved earlier, so the
            // caller may get resolved dependencies despite asking for none.
            compInfo = (ComponentInfo)_compInfoMap.get( compXmlFile.getAbsolutePath() );
            if( null == compInfo )
            {
                compInfo = parseCompXml( compXml );
            }

        }
        else
        {
            throw new BuildException( "ComponentInfoHelper can't get ComponentInfo because "
                                   + "component XML file does not exist ["
                                   + compXml + "]" );
        }
        return compInfo;
    }
    
    /**
     * This method will determine if there are any dependencies in the provided 
     * ComponentInfo object to be resolved from "app components", and will process 
     * those.  Dependent build components can either be direct CompInfo objects,
     * "build component" names or "app component" names. If an application component
     * name is specified, this method will decompose that app component into 1 or 
     * more build components and create the dependencies.
     * 
     * In general this method is intended to be called once, lazily, after the 
     * component.xml is first parse. 
     */
    public static final void resolveAppComponentDependencies( ComponentInfo compInfo, Project project )
    {
        boolean success = true;
        
        // get the dependencies of the provided ComponentInfo object
        Vector dependencies = compInfo.getDependencies();
        // Create a new vector and populate with the items we want to keep
        Vector resolvedDeps = new Vector( dependencies.size()+20 ); // padding for appcomps
        for( Iterator deps=dependencies.iterator(); deps.hasNext(); )
        {
            // Get the actual DependencyInfo object (slightly different than a
            // dependency in the build-component sense).
            DependencyInfo unresolvedDepInfo = (DependencyInfo)deps.next();

            // If this is an application component dependency, we're going to determine 
            // the build components it contains, along with their version and dependencies
            // and basically translate the single app-component dependency into one or 
            // more build component dependencies.
            if( BuildConstants.TYPE_APP_COMP == unresolvedDepInfo.getType() )
            {
            	// first verify that the source of this app-component dependency app-comp 
            	// is not the same as the app-comp itself because we can't depend on ourself
            	String currentAppComp = ApplicationComponentHelper.getAppCompNameFromBuildCompName(
            			                    compInfo._name);
            	// The comparison uses the normalised _name, so a component may not list its own
            	// app-component as a dependency.
            	if (null != currentAppComp && currentAppComp.equals(unresolvedDepInfo.getName()))
            	{
            		String msg = "The component [ " + compInfo._name 
                    + " ] cannot depend upon its own app-component. "
                    + "Please specify the specific build components required within ["
                    + unresolvedDepInfo.getName() + "]";
            		throw new BuildException( msg );
            	}
            	
            	// then the actual resolution
            	try
            	{
                    List depInfos = ApplicationComponentHelper.getDependencyInfos(
                                         compInfo._name,
                                         unresolvedDepInfo, project, false );
                    resolvedDeps.addAll( depInfos );
            	}
            	catch( BuildException e )
            	{
                    // Only warn here: the app-component may not even exist in a
                    // file system accessible to us.
                    success = false;  // don't cache if we have problems
                    String reason = "The app-component [ "
                                  + unresolvedDepInfo.getName()
                                  + " ] may not exist, or the FE "
                                  + "that contains it is not visible or not downloaded.";
                    if( null != e.getMessage() )
                    {
                        reason = e.getMessage();
                    }
                    String msg = "Warning: Could not resolve app-component dependency [ "
                               + unresolvedDepInfo.getName() + " ] of component [ "
                               + compInfo.getName() + " ]. "
                               + "Reason: " + reason;
                    echo( msg, Project.MSG_WARN );
                    // keep the unresolved app component dependency as it is
                    resolvedDeps.add(unresolvedDepInfo);
            	}
            }
            else // all other dependency types get added directly
            {
                resolvedDeps.add( unresolvedDepInfo );
            }
        }
        // The dependency list is replaced with a new Vector rather than changed in place, so
        // iterators over the old list are not disturbed.
        compInfo._dependencies = resolvedDeps;
        if( success )
        {
            // log the fact that we were able to cache this dependency list
            compInfo._appCompDepsAreResovled = true;
        }    
    }
    
    
    /**
     * Parse the given component xml file and return a ComponentInfo object
     * for it.
     * 
     * The ComponentInfo object is stored in the 'Lite' cache.
     * 
     * @param compXml
     * @return 
     * @throws BuildException if can't open component.xml file, or if a
     *                        failure occurs while parsing it
     */
    public static synchronized ComponentInfo getComponentInfoLite( String compXml )
    {
        ComponentInfo compInfo = null;
        File compXmlFile = new File( compXml );
        if( compXmlFile.exists() )
        {
            compInfo = (ComponentInfo)
                        _compInfoLiteMap.get( compXmlFile.getAbsolutePath() );
            if( null == compInfo )
            {
                compInfo = parseCompXmlLite( compXml );
                // The Lite cache is separate from the full one; clearComponentInfoCache empties
                // only the full cache, so Lite entries last for the lifetime of the class.
                _compInfoLiteMap.put( compXmlFile.getAbsolutePath(), compInfo );
            }
        }
        else
        {
            throw new BuildException( "ComponentInfoHelper can't get ComponentInfo 'Lite' because "
                                   + "component XML file does not exist ["
                                   + compXml + "]" );
        }
        return compInfo;
    }
    
    /**
     * Parse the given component xml file and return a ComponentInfo
     * object for it and all its children (including all tasks).
     * 
     * ComponentInfo objects are cached for future use.
     * 
     * @param compXml
     * @return 
     * @throws BuildException if can't open component.xml file, or if a
     *                        failure occurs while parsing it
     */
    public static synchronized ComponentInfo getComponentInfo( File compXml )
    {
        return getComponentInfo( compXml.getAbsolutePath() );
    }
    
    /**
     * Parse the given component xml file and return the name of
     * the corresponding component. This is much faster than calling
     * getComponentInfo and getName. This is to be used when speed 
     * is of the essence.
     * 
     * @param compXml XML fully qualified path
     * 
     * @return The name of the corresponding component or null if the
     *         component's name is not specified as an attribute of
     *         the component element.
     */
    public static String getComponentName( String compXml )
    {
        String name = null;
        // This does no caching, so each call parses the file again, even when getComponentInfoLite
        // has already cached it.
        ComponentInfo compInfoLite = parseCompXmlLite( compXml );
        name = compInfoLite.getName();
        return name;
    }
    
    /**
     * Clears the cache of parsed components.
     */
    public static synchronized void clearComponentInfoCache()
    {
        // Only the full cache is cleared; the Lite cache is kept.
        _compInfoMap.clear();
    }
    
    /**
     * Returns the public output of the specified ComponentInfo 
     * object.
     * 
     * @param compInfo The ComponentInfo object to get public
     *                 output from.
     *            
     * @return A List object containing OutputInfo objects that
     *         represent the public output of the specified
     *         ComponentInfo.
     */
    public static List getPublicOutput( ComponentInfo compInfo )
    {
        return getComponentOutput( compInfo, PublicOutputFilter.getInstance() );
    }
    
    /**
     * Returns the jar output of the specified ComponentInfo 
     * object.
     * 
     * @param compInfo The ComponentInfo object to get jar
     *                 output from.
     *            
     * @return A List object containing OutputInfo objects that
     *         represent the jar output of the specified
     *         ComponentInfo.
     */
    public static List getJarOutput( ComponentInfo compInfo )
    {
    	return getComponentOutput( compInfo, JarOutputFilter.getInstance() );
    }

    /**
     * Select output from a component based on a filter
     * 
     * @param compInfo
     * @param filter 
     * @return List of OutputInfo objects
     */
    public static List getComponentOutput( ComponentInfo compInfo, ComponentOutputFilter filter )
    {
        List visibleOutputs = new ArrayList( 20 );
        Vector outputGroups = compInfo.getOutputGroups();
        for( Iterator ogs = outputGroups.iterator(); ogs.hasNext(); )
        {
            OutputGroup outputGroup = (OutputGroup)ogs.next();
            Vector outputs = outputGroup.getOutputs();
            for( Iterator outs = outputs.iterator(); outs.hasNext(); )
            {
                OutputInfo outputInfo = (OutputInfo)outs.next();
                if( filter.accept( outputGroup, outputInfo ) )
                {
                    visibleOutputs.add( outputInfo );
                }
            }
        }
        return visibleOutputs;
    }
    
    /**
     * Adds the entire specified output from one component to another component.
     * 
     * @param toCompInfo The ComponentInfo object to add the output to.
     * @param toCompOutputGroupName The name of the OutputGroup in the ToCompInfo
     *                              where the output should be added.
     * @param fromCompInfo The ComponentInfo object to retrieve the output from.
     * @param fromCompfilter A ComponentOutputFilter object used to filter the
     *                       output from the fromCompInfo object.
     * @param dependencyType The dependency type, if a dependency needs to be added.
     * @param project The Ant project object.
     */
    public static void addComponentOutput( ComponentInfo toCompInfo
                                         , String toCompOutputGroupName
                                         , ComponentInfo fromCompInfo
                                         , ComponentOutputFilter fromCompfilter
                                         , int dependencyType
                                         , Project project )
    {
        List outputsToAdd = getComponentOutput( fromCompInfo, fromCompfilter );
        // Nothing is changed, not even the output group, when the filter selects no output.
        if( null != outputsToAdd && outputsToAdd.size() > 0 )
        {
            // initialize the output groups if it doesn't yet exist
            if( null == toCompInfo._outputGroups )
            {
                toCompInfo._outputGroups = new Vector();
            }
            
            // get the target output group
            OutputGroup toCompOutputGroup = getComponentOutputGroup( toCompInfo
                                                , toCompOutputGroupName );
            // if it doesn't exist, we need to create it
            if( null == toCompOutputGroup )
            {
                toCompOutputGroup = new OutputGroup( toCompOutputGroupName, new Vector() );
                toCompInfo._outputGroups.add( toCompOutputGroup );
            }
            
            // get the existing output so we can avoid adding duplicates
            HashMap existingItemsByLocation = new HashMap(15);
            List existingOutput = toCompOutputGroup.getOutputs();
            for( Iterator existingOuts = existingOutput.iterator(); existingOuts.hasNext(); )
            {
                OutputInfo outputInfo = (OutputInfo)existingOuts.next();
                String loc = outputInfo.getLocation();
                // store based on the absolute path of the location field
                if( null != loc )
                {
                    File file = new File( loc );
                    existingItemsByLocation.put( file.getAbsolutePath(), outputInfo );
                }
            }
            
            // now add the output if it doesn't already exist in the toCompInfo
            for( Iterator it = outputsToAdd.iterator(); it.hasNext(); )
            {
                OutputInfo fromOutput = (OutputInfo)it.next();
                String loc = fromOutput.getLocation();
                if( null != loc )
                {
                    File fileToAdd = new File( loc );
                    // Relative locations are skipped, because their absolute form would depend on
                    // the working directory rather than on the component.
                    if( !fileToAdd.isAbsolute() )
                    {
                        // The jar should have absolute location by now
                        String msg = " Not adding output from component [" 
                                   + fromCompInfo.getName() + "] to component [ " 
                                   + toCompInfo.getName() + " ] because it is relative. [ "
                                   + loc + " ]";
                        project.log( msg );
                        continue;
                    }
                    Object o = existingItemsByLocation.get( fileToAdd.getAbsolutePath() );
                    if( null == o )
                    {
                        // we need to add it!
                        
                        String msg = " Adding output from component [" 
                                   + fromCompInfo.getName() + "] to component [ " 
                                   + toCompInfo.getName() + " ]. Added output item [ "
                                   + loc + " ]";
                        project.log( msg );
                        // The same OutputInfo object is added to both components, so a later
                        // change to it shows up in both.
                        toCompOutputGroup.getOutputs().add( fromOutput );
                        
                        // add the dependency too
                        addDependency( toCompInfo, fromCompInfo, dependencyType );
                    }
                    else
                    {
                        // we don't need to add it
                        String msg = " Not adding output from component [" 
                                   + fromCompInfo.getName() + "] to component [ " 
                                   + toCompInfo.getName() + " ] because it already has the output. [ "
                                   + loc + " ]";
                        project.log( msg );
                    }
                }
            }
        }
    }
    
    /**
     * Adds a dependency on the corresponding component with the
     * specified dependency type to the specified dependent component.
     * 
     * @param dependentComp The component whose dependencies will be
     *                      added/modified.
     * @param dependencyComp The corresponding component for the dependency.
     * @param dependencyType The dependency type.
     */
    private static void addDependency( ComponentInfo dependentComp
                                     , ComponentInfo dependencyComp
                                     , int dependencyType )
    {
        // get the current dependencies
        Vector dependencies = dependentComp.getDependencies();
        // If the dependency list is null, a fresh Vector is used but never stored back into the
        // component, so the new dependency is lost.
        if( null == dependencies )
        {
            dependencies = new Vector();
        }
        
        // put them in a map and make sure they don't already exist
        HashMap depsByName = new HashMap( dependencies.size() );
        for( Iterator deps = dependencies.iterator(); deps.hasNext(); )
        {
            DependencyInfo depInfo = (DependencyInfo)deps.next();
            depsByName.put( depInfo.getName(), depInfo );
        }
        
        // get the name of the dependency we wanna add
        String dependencyCompName = dependencyComp.getName();
        // add the dependency if it doesn't exist
        if( null == depsByName.get( dependencyCompName ) )
        {
            String name = dependencyComp.getName();
            String version = dependencyComp.getSpecVersion();
            // A dependency built here takes its match rule from settings, just like a parsed
            // dependency that has no version-match.
            String versionMatch = SettingsMgr.getInstance().getProperty( "dependency.version.match" );
            DependencyInfo depInfo = new DependencyInfo( name, version, versionMatch,
                    dependencyType, null, null );
            dependencies.add( depInfo );
        }
    }
    
    /**
     * Gets the OutputGroup object with the specified name from the
     * specified ComponentInfo object.
     * 
     * @param compInfo The ComponentInfo object from which to get
     *                 the OutputGroup.
     * @param name The name of the OutputGroup to get.
     * 
     * @return The OutputGroup with the specified name or null if no
     *         OutputGroup with the specified name is found.
     */
    public static OutputGroup getComponentOutputGroup( ComponentInfo compInfo
                                                     , String name )
    {
        OutputGroup outputGroup = null;
        Vector outputGroups = compInfo.getOutputGroups();
        for( Iterator ogs = outputGroups.iterator(); ogs.hasNext(); )
        {
            OutputGroup og = (OutputGroup)ogs.next();
            // The first group with a matching name wins; a null name throws NullPointerException.
            if( name.equals( og.getName() ) )
            {
                outputGroup = og;
                break;
            }
        }
        return outputGroup;
    }
    
    /**
     * Parse given component xml and populate the given 
     * ComponentInfo object from it. Resolve any ANT 
     * variables found.
     * 
     * @param compXml XML fully qualified path
     */
    private static ComponentInfo parseCompXml( String compXml )
    {
        ComponentInfo compInfo = new ComponentInfo();
        compInfo._xmlFile = compXml;
        // With a platform encoding present there are three attempts: platform encoding, UTF-8,
        // then cp1047. Without it there are two: UTF-8, then cp1047.
        String currentEncoding = System.getProperty( "file.encoding" );
        String [] encodingList = null;
        if (currentEncoding != null)
        {
        	// 3 try on xml file: 1) machine encoding, 2) utf-8, 3) EBCDIC
        	encodingList = new String[3];
    		encodingList[0] = currentEncoding;
    		encodingList[1] = "UTF-8";
    		encodingList[2] = "cp1047";
        }
        else
        {
        	// 2 try on xml file: 1) utf-8, 2) EBCDIC
        	encodingList = new String[2];
    		encodingList[0] = "UTF-8";
    		encodingList[1] = "cp1047";
        }
    	// Each encoding is tried in turn until one parses. An IOException or a plain SAX error on
    	// any attempt but the last moves on to the next encoding. Setting i to the array length
    	// after success ends the loop.
    	for (int i=0; i<encodingList.length; i++)
    	{
	        try
	        {
	            XMLReader parser = XMLReaderFactory.createXMLReader();
	            // do not resolve external entities
	            parser.setFeature( "http://xml.org/sax/features/external-general-entities", false );
	            parser.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
	            ComponentInfoParser ciParser = new ComponentInfoParser( compInfo, compXml );
	            parser.setContentHandler( ciParser );
	            parser.setErrorHandler( ciParser );
	            // Each attempt fills the same compInfo, so fields set by an earlier failed attempt
	            // stay in place unless the retry overwrites them; dependencies and output groups
	            // are emptied first, as they are appended.
	            compInfo._dependencies.clear();
	            compInfo._outputGroups.clear();
	            InputSource source = new InputSource(compXml);
	            source.setEncoding(encodingList[i]);
	            parser.parse(source);
	            
	            // Variable processing runs inside the try, so a BuildException from it is caught
	            // by the Throwable clause below and wrapped again instead of moving on to the next
	            // encoding.
	            processCompInfo( compInfo, compXml );
	            
	        	// the file was processed, so stop trying further encodings
	    		source = null;
	            parser = null;
	            ciParser = null;
	            i = encodingList.length;
	        }
	        catch( IOException exc )
	        {
        		if (i == (encodingList.length -1)){
		            throw new BuildException(
		                    "Error reading xml file: " + exc.getMessage(), exc );
        		}
	        }
	        catch( SAXException exc )
	        {
	            
	            // Look for and re-throw any BuildException.  Since the ContentHandler does
	            // not return values and its methods are void, the only way to get exception
	            // information out of it is by throwing an exception.  They may not wish
	            // to hear about parsing errors though, especially if it's just an
	            // unexpected token, so compromise it and have the ContentHandler throw
	            // only exceptions for a few errors, and ignore everything else.
	            Exception wrappedException = exc.getException();
	            // A SAXException that wraps another exception, such as the <level> integer error,
	            // is rethrown at once on any attempt, with no retry in another encoding.
	            if( null != wrappedException )
	            {
	                wrappedException.printStackTrace();
	                throw new BuildException( exc.getMessage(), wrappedException  );
	            }
        		// Only the last encoding attempt reports a wrapper-less SAX error; earlier ones
        		// fall through to the next encoding without saying anything.
        		if (i == (encodingList.length -1))
        		{
		            Throwable t = exc.getException();
		            if( t instanceof BuildException )
		            {
		                throw (BuildException)t;
		            }
		            
		            echo( "Error while parsing component.xml [ " + compXml + " ] "
		                + exc.getMessage(), Project.MSG_ERR );
		 
		            throw new BuildException( exc.getMessage(), t );
        		}
	        }
	        catch( Throwable e )
	        {
	            throw new BuildException( "Error while parsing component.xml [ " + compXml + " ] "
	                    + e.getMessage(), e );
	        }
    	}
        return compInfo;
    }
    
    /** Default handler for parsing component xml */
    final static class ComponentInfoParser extends DefaultHandler
    {
        /** Whether current element is level element */
        boolean isLevel;
        /** Whether current element is target element */
        boolean isTarget;
        /** Current output group */
        String currentOutputGroup;
        /** Current output */
        Vector currentOutputs;
        
        /** Current parsed component information */
        ComponentInfo compInfo;
        String compXml;

        /** Constructor */
        ComponentInfoParser( ComponentInfo ci, String cXml  )
        {
            super();
            compInfo = ci;
            compXml = cXml;
        }
                
        /** 
         * Begin element
         * 
         * @see org.xml.sax.ContentHandler#startElement(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
         */
        public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException
        {
            if (localName.equals("component"))
            {
                compInfo._name = atts.getValue("name");
                // Empty attribute values are stored as null, so callers only ever need to test for
                // null.
                if (compInfo._name != null && compInfo._name.length() == 0)
                    compInfo._name = null;

                compInfo._description = atts.getValue("description");
                if (compInfo._description != null && compInfo._description.length() == 0)
                    compInfo._description = null;

                compInfo._specVersion = atts.getValue("spec-version");
                if (compInfo._specVersion != null && compInfo._specVersion.length() == 0)
                    compInfo._specVersion = null;

                compInfo._buildVersion = atts.getValue("build-version");
                if (compInfo._buildVersion != null && compInfo._buildVersion.length() == 0)
                    compInfo._buildVersion = null;

                compInfo._owner = atts.getValue("owner");
                if (compInfo._owner != null && compInfo._owner.length() == 0)
                    compInfo._owner = null;
                
                compInfo._buildstamp = atts.getValue("buildstamp");
                if (compInfo._buildstamp != null && compInfo._buildstamp.length() == 0)
                    compInfo._buildstamp = null;

                String projType = atts.getValue("project-type");
                compInfo._projectType = ComponentInfoHelper.convertProjectType(projType);
                
                compInfo._ownerEmail = atts.getValue("owner-email");
                if (compInfo._ownerEmail != null && compInfo._ownerEmail.length() == 0)
                    compInfo._ownerEmail = null;
                
                compInfo._condition_if = atts.getValue("if");
                compInfo._condition_unless = atts.getValue("unless");
                
                String dStr = atts.getValue("disabled");
                if (dStr == null)
                {
                    compInfo._disabled = false;
                }
                else
                {
                    try
                    {
                        // Boolean.valueOf never throws, and any text other than "true" in any case
                        // gives false.
                        compInfo._disabled = Boolean.valueOf(dStr).booleanValue();
                    }
                    catch (Exception ex)
                    {
                        compInfo._disabled = false;
                    }
                }
                
                // 1 = binary, 0 = source
                String sType = atts.getValue("type");
                if( null != sType && sType.equalsIgnoreCase("binary") )
                    compInfo._type = BuildConstants.COMPONENT_TYPE_BINARY;
                else
                    compInfo._type = BuildConstants.COMPONENT_TYPE_SOURCE;
            }
            else if (localName.equals("output-group"))
            {
                currentOutputGroup = atts.getValue("name");

                currentOutputs = new Vector();
            }
            else if (localName.equals("output"))
            {
                /* Create an OutputInfo object */
                OutputInfo oi = getOutputInfo(atts);
                
                // An <output> outside an <output-group> finds currentOutputs null and throws
                // NullPointerException.
                currentOutputs.add(oi);
            }
            else if (localName.equals("dependency"))
            {
                /* Create an DependencyInfo */
                DependencyInfo di = getDependencyInfo(atts);
                compInfo._dependencies.add(di);
            }
            else if (localName.equals( "soft-dependency" ) )
            {
                SoftDependencyInfo sdi = getSoftDependencyInfo(atts);
                compInfo._dependencies.add(sdi);                
            }
            else if (localName.equals("level"))
            {
                isLevel = true;
            }
            else if ("target".equals(localName))
            {
                isTarget = true;
            }
        }

        /**
         * @see org.xml.sax.ContentHandler#characters(char[], int, int)
         */
        public void characters(char[] ch, int start, int len)
                throws SAXException
        {
            // characters may be delivered in several pieces for one element, and each piece is
            // parsed on its own; the last piece sets _target, and the last one that is not
            // whitespace sets _level.
            String text = new String(ch, start, len);
            if (isLevel && text.trim().length() > 0)
            {
                try
                {
                    compInfo._level = Integer.parseInt(text.trim());
                }
                catch (NumberFormatException e)
                {
                    // The SAXException wraps its cause, so parseCompXml sees a wrapped exception
                    // and fails at once without trying another encoding.
                    throw new SAXException(
                            "component.xml element <level> must be an integer",
                            e);
                }
            }
            else if (isTarget)
            {
                compInfo._target = ComponentInfoHelper.convertTarget( text );
            }
        }

        /** 
         * End element
         * 
         * @see org.xml.sax.ContentHandler#endElement(java.lang.String,
         *      java.lang.String, java.lang.String)
         */
        public void endElement(String namespaceURI, String localName,
                String rawName) throws SAXException
        {
            if (localName.equals("output-group"))
            {
                /* Create an OutputGroup object */
                OutputGroup og = new OutputGroup(currentOutputGroup,
                        currentOutputs);

                // The group is built from the Vector filled by its <output> children; a nested
                // group would replace currentOutputs early.
                compInfo._outputGroups.add( og );
            }
            else if (localName.equals("level"))
            {
                isLevel = false;
            }
            else if (localName.equals("target"))
            {
                isTarget = false;
            }
        }
        
        /**
         * Creates and populates a OutputInfo object from the specified
         * Attributes list.
         * 
         * @param outputAttribs The attribute list.
         * 
         * @return A created and populated OutputInfo object.
         *
         */
        private OutputInfo getOutputInfo( Attributes outputAttribs )
        {
            String type = outputAttribs.getValue("type");

            String visibility = outputAttribs.getValue("visibility");

            String platform = outputAttribs.getValue("platform");
            String ex_platform_list = outputAttribs.getValue("exclude_platforms");
            
            String preserveSymlinks = outputAttribs.getValue("preserveSymlinks");
            
            String preserveFilePermissions = outputAttribs.getValue("preserveFilePermissions");
            
            String arch = outputAttribs.getValue("arch");

            String location = outputAttribs.getValue("location");
            
            String preferredInstallLocation = outputAttribs.getValue("preferredInstallLocation");
            
            String convertToCodepage = outputAttribs.getValue("convertToCodepage");
            
            // Attributes required for outputs of type 'fileset'
            String key = outputAttribs.getValue("key");
            String excludes = outputAttribs.getValue("excludes");
            

            // preserveFilePermissions is passed twice, in both its own slot and the slot after
            // preferredInstallLocation.
            OutputInfo oi = new OutputInfo(type, visibility, platform,
                    ex_platform_list, preserveSymlinks, preserveFilePermissions, arch, location, preferredInstallLocation, preserveFilePermissions, convertToCodepage, key, excludes );

            return oi;
        }
        
        /**
         * Creates and populates a DependencyInfo object from the specified
         * Attributes list.
         * 
         * @param dependencyAttribs The attribute list.
         * 
         * @return A created and populated DependencyInfo object.
         *
         */
        private DependencyInfo getDependencyInfo( Attributes dependencyAttribs )
        {
            /* Get the dependency info */
            String name = dependencyAttribs.getValue("name");
            
            String sType = dependencyAttribs.getValue("type");
            if( null == sType )
            {
                ComponentInfoHelper.echo( "type attribute not specified for dependency [" + name + "].  Defaulting to 'jar'", Project.MSG_INFO );
                sType = "jar";
            }
            int type = OutputInfo.convertType( sType );
            
            String version = dependencyAttribs.getValue("version");

            String versionMatch = dependencyAttribs.getValue("version-match");
            
            String condition_if = dependencyAttribs.getValue("if");
            
            String condition_unless = dependencyAttribs.getValue("unless");
            
            // An empty version-match counts as missing and falls back to the settings default.
            if( null == versionMatch || "".equals( versionMatch ) )
            {
                versionMatch = SettingsMgr.getInstance().getProperty( "dependency.version.match" );
            }
    
            DependencyInfo depInfo = new DependencyInfo( name, version, versionMatch,
                    type, condition_if, condition_unless );
            
            return depInfo;
        }
        
        /**
         * Creates and populates a SoftDependencyInfo object from the specified
         * Attributes list.
         * 
         * @param dependencyAttribs The attribute list.
         * 
         * @return A created and populated SoftDependencyInfo object.
         *
         */
        private SoftDependencyInfo getSoftDependencyInfo( Attributes dependencyAttribs )
        {
            /* Create the basic portion */
            DependencyInfo depInfo = getDependencyInfo( dependencyAttribs );
            
            /* Wrap it and add what's needed */
            SoftDependencyInfo softDep = new SoftDependencyInfo( depInfo.getName()
                                                                , depInfo.getVersion()
                                                                , depInfo.getVersionMatch()
                                                                , depInfo.getType()
                                                                , depInfo._condition_if
                                                                , depInfo._condition_unless );
            
            String name = dependencyAttribs.getValue("offering-target");
            // offering-target is split into a Vector by StringUtil.toVector, which also receives
            // the null value when the attribute is missing.
            Vector offeringTargets = StringUtil.toVector(name);
            softDep._offeringTargets = offeringTargets;
            
            return softDep;
        }
    }
    
    /** Simple parser only parse enough to know the component's name and type (source or binary) */
    final static class SimpleComponentParser extends DefaultHandler
    {
        // Name of the component
        String compName;
        // Type of the component
        int type;

        /**
         * Start element
         * 
         * @see org.xml.sax.ContentHandler#startElement(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
         */
        public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException
        {
            if (localName.equals("component"))
            {
                compName = atts.getValue("name");
                if (compName != null && compName.length() == 0)
                    compName = null;

                // 1 = binary, 0 = source
                String sType = atts.getValue("type");
                if( null != sType && sType.equalsIgnoreCase("binary") )
                    type = BuildConstants.COMPONENT_TYPE_BINARY;
                else
                    type = BuildConstants.COMPONENT_TYPE_SOURCE;
            }
        }
    }
    
    /**
     * Parse given component xml and populate the given 
     * ComponentInfo object from it. Resolve any ANT 
     * variables found. This parsing will just be enough
     * to get the component name (fast).
     * 
     * @param compXml XML fully qualified path
     * 
     * @return The 'Lite' version of the ComponentInfo
     */
    private static final ComponentInfo parseCompXmlLite( String compXml )
    {
        ComponentInfo compInfoLite = null;
        try
        {
            XMLReader reader      = XMLReaderFactory.createXMLReader();
            // do not resolve external entities
            reader.setFeature( "http://xml.org/sax/features/external-general-entities", false );
            reader.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
            SimpleComponentParser compParser = new SimpleComponentParser();
            reader.setContentHandler( compParser );
            reader.setErrorHandler( compParser );
            // The Lite parse sets no encoding, so the parser detects it from the document alone,
            // without the retry list used by the full parse.
            InputSource source = new InputSource( compXml );
            reader.parse( source );
            
            compInfoLite = new ComponentInfo();
            compInfoLite._xmlFile = compXml;
            compInfoLite._name = compParser.compName;
            compInfoLite._type = compParser.type;
        }
        catch( Exception e )
        {
            // Every failure is wrapped in a BuildException, which getComponentName passes straight
            // on to its caller.
            throw new BuildException( e );
        }
        
        return compInfoLite;
    }
    
    /** 
     * Map parsed <project-type> attributes values to corresponding 
     * constant values. 
     * 
     * @param val The parsed string value
     * 
     * @return The corresponding ProjectType constant
     */
    public static int convertProjectType(String val)
    {
        int type;
        // Unknown or missing values fall back to 0, the same as "java", so the two cannot be told
        // apart after conversion.
        if ("java".equalsIgnoreCase(val))
            type = BuildConstants.PROJECT_TYPE_JAVA;
        else if ("ejb".equalsIgnoreCase(val))
            type = BuildConstants.PROJECT_TYPE_EJB;
        else if ("ear".equalsIgnoreCase(val))
            type = BuildConstants.PROJECT_TYPE_EAR;
        else if ("test".equalsIgnoreCase(val))
            type = BuildConstants.PROJECT_TYPE_TEST;
        else if ("test-war".equalsIgnoreCase(val))
            type = BuildConstants.PROJECT_TYPE_TEST_WAR;
        else if ("test-war-with-struts".equalsIgnoreCase(val))
            type = BuildConstants.PROJECT_TYPE_TEST_WAR_WITH_STRUTS;
        else if ("war".equalsIgnoreCase(val))
            type = BuildConstants.PROJECT_TYPE_WAR;
        else if ("war-with-struts".equalsIgnoreCase(val))
            type = BuildConstants.PROJECT_TYPE_WAR_WITH_STRUTS;
        else if ("war-with-jwl".equalsIgnoreCase(val))
            type = BuildConstants.PROJECT_TYPE_WAR_WITH_JWL;            
        else if ("eclipse-plugin".equalsIgnoreCase(val))
            type = BuildConstants.PROJECT_TYPE_ECLIPSE_PLUGIN;
        else if ("eclipse-fragment".equalsIgnoreCase(val))
            type = BuildConstants.PROJECT_TYPE_ECLIPSE_FRAGMENT;
        else if ("eclipse-feature".equalsIgnoreCase(val))
            type = BuildConstants.PROJECT_TYPE_ECLIPSE_FEATURE;
        else if ("app-client".equalsIgnoreCase(val))
            type = BuildConstants.PROJECT_TYPE_APP_CLIENT;
        else if ("fileset".equalsIgnoreCase(val))
            type = BuildConstants.PROJECT_TYPE_FILESET;
        else if ("custom-action".equalsIgnoreCase(val))
            type = BuildConstants.PROJECT_TYPE_CUSTOM_ACTION;
        else if ("portal-config".equalsIgnoreCase(val))
            type = BuildConstants.PROJECT_TYPE_PORTAL_CONFIG;
        else if ("wp-manager-command".equalsIgnoreCase(val))
            type = BuildConstants.PROJECT_TYPE_WP_MANAGER_CMD;
        else if ("mbean-command".equalsIgnoreCase(val))
            type = BuildConstants.PROJECT_TYPE_MBEAN_CMD;
        else if ("pre-installed-ear".equalsIgnoreCase(val))
            type = BuildConstants.PROJECT_TYPE_PRE_INSTALLED_EAR;
        else
            type = BuildConstants.PROJECT_TYPE_JAVA;        
        return type;
    }
    
    /**
     * Map the ProjectType constant to the corresponding value
     * used to actually describe the project type in the component.xml
     * file.
     * 
     * @param type The CompInfo ProjectType value
     * 
     * @return The corresponding component.xml descriptive project type
     */
    public static String convertProjectType(int type)
    {
        // Unmapped numbers come back as "java", so converting from int to String and back is
        // lossless only for the codes listed here.
        String value = "java";
        switch (type)
        {
        case BuildConstants.PROJECT_TYPE_APP_CLIENT:
            value = "app-client";
            break;
        case BuildConstants.PROJECT_TYPE_EJB:
            value = "ejb";
            break;
        case BuildConstants.PROJECT_TYPE_JAVA:
            value = "java";
            break;
        case BuildConstants.PROJECT_TYPE_TEST:
            value = "test";
            break;
        case BuildConstants.PROJECT_TYPE_TEST_WAR:
            value = "test-war";
            break;
        case BuildConstants.PROJECT_TYPE_TEST_WAR_WITH_STRUTS:
            value = "test-war-with-struts";
            break;
        case BuildConstants.PROJECT_TYPE_WAR:
            value = "war";
            break;
        case BuildConstants.PROJECT_TYPE_WAR_WITH_STRUTS:
            value = "war-with-struts";
            break;
        case BuildConstants.PROJECT_TYPE_WAR_WITH_JWL:
            value = "war-with-jwl";
            break;
        case BuildConstants.PROJECT_TYPE_ECLIPSE_PLUGIN:
            value = "eclipse-plugin";
            break;
        case BuildConstants.PROJECT_TYPE_ECLIPSE_FRAGMENT:
            value = "eclipse-fragment";
            break;
        case BuildConstants.PROJECT_TYPE_ECLIPSE_FEATURE:
            value = "eclipse-feature";
            break;
        case BuildConstants.PROJECT_TYPE_EAR:
            value = "ear";
            break;
        case BuildConstants.PROJECT_TYPE_FILESET:
            value = "fileset";
            break;
        case BuildConstants.PROJECT_TYPE_CUSTOM_ACTION:
            value = "custom-action";
            break;
        case BuildConstants.PROJECT_TYPE_PORTAL_CONFIG:
            value = "portal-config";            
            break;
        case BuildConstants.PROJECT_TYPE_WP_MANAGER_CMD:
            value = "wp-manager-command";
            break;
        case BuildConstants.PROJECT_TYPE_MBEAN_CMD:
            value = "mbean-command";
            break;
        case BuildConstants.PROJECT_TYPE_PRE_INSTALLED_EAR:
            value = "pre-installed-ear";
            break;
        default:
            break;
        }
        return value;
    }

    /**
     * Map the description from the component.xml to the appropriate
     * target value constant
     * 
     * @param target The target
     * 
     * @return int The corresponding target constant
     */
    public static int convertTarget(String target)
    {
        // 0 = all, 1 = development, 2 = production
        int val = BuildConstants.TARGET_ALL;
        // Unknown text maps to 0, the same as "all"; convertTarget(int) likewise turns unknown ids
        // into "all".
        if ("development".equalsIgnoreCase(target))
            val = BuildConstants.TARGET_DEVELOPMENT;
        else if ("production".equalsIgnoreCase(target))
            val = BuildConstants.TARGET_PRODUCTION;
        else if ("all".equalsIgnoreCase(target))
            val = BuildConstants.TARGET_ALL;
        
        return val;
    }
    
    /**
     * Implements the reverse of the convertTarget method.  Returns the string
     * expression of the target id value.
     * 
     * @param targetId The target id value.
     * 
     * @return The described target.
     */
    public static String convertTarget( int targetId )
    {
    	String target = "all";
        switch( targetId )
        {
        case BuildConstants.TARGET_DEVELOPMENT:
        	target = "development";
            break;
        case BuildConstants.TARGET_PRODUCTION:
        	target = "production";
            break;
        case BuildConstants.TARGET_ALL:
        	target = "all";
            break;
        default:
            break;
        }
    	return target;
    }

    /**
     * Convenience method for logging messages. Log messages
     * are prefixed with "Component Parser: "
     * 
     * @param msg
     * @param level 
     */
    private static void echo( String msg, int level )
    {
        // Messages are dropped without notice when no Ant project is set.
        if( null != _varHelper.getProject() )
        {
            _varHelper.getProject().log( "Component Parser: " + msg, level );
        }
    }
    
    /**
     * Debug method: dump DependencyInfo data to std out
     * @param compInfo 
     */
    private static void debugDependencyInfos( ComponentInfo compInfo )
    {
        System.out.println();
        System.out.println( "---> Component: " + compInfo.getName() );
        for( Iterator it = compInfo.getDependencies().iterator(); it.hasNext(); )
        {
            DependencyInfo depInfo = (DependencyInfo)it.next();
            System.out.println( "--->      Dependency: " + depInfo.getName() );
        }
        System.out.println();
    }
}
