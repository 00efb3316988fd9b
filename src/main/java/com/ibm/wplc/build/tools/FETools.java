package com.ibm.wplc.build.tools;

import com.ibm.wplc.build.model.AltFeStructure;
import com.ibm.wplc.build.model.BuildConstants;
import com.ibm.wplc.build.model.BuildFitnessInfo;
import com.ibm.wplc.build.model.ComponentInfo;
import com.ibm.wplc.build.model.FEDependencyInfo;
import com.ibm.wplc.build.model.FEInfo;
import com.ibm.wplc.build.settings.SettingsMgr;
import com.ibm.wplc.build.tasks.DownloadFeByLabel;
import com.ibm.wplc.build.utils.DirectoryFilter;
import com.ibm.wplc.build.utils.StringUtil;
import com.ibm.wplc.build.utils.VariableHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;

/**
 * FE TOOLS module.
 * 
 * Locates FEs, their felement.xml files and their components.
 * 
 */
public class FETools
{
	static final String SHADOW_ROOT_PROP = "fe.shadow.root";

	static final String SHADOW_TYPE_PROP = "fe.shadow.type";

	static FEInfo _currentFeInfo;

	static boolean _ignoreVisibility;

	static boolean _debugFEtools    		= false;
	
	/**
	 * static cache to minimize number of scans to retrieve distributed fe infos.
	 */
	static HashMap _distFeXmlCache    	 	= new HashMap();    // key = project name, value = hash of fe name->fe xml mappings
	static HashMap _altLocalFeXmlCache   	= new HashMap();    // key = project name, value = hash of fe name->fe xml mappings
	static HashMap _localFeXmlCache      	= new HashMap();    // key = project name, value = hash of fe name->fe xml mappings
	static HashMap _distFeLocationCache  	= new HashMap();    // key = project name, value = hash of fe name->fe locations
	static HashMap _altLocalFeLocationCache = new HashMap(); // key = project name, value = hash of fe name->fe locations
	static HashMap _altFeStructureCache 	= new HashMap(); // key = project name, value = hash of fe name->fe locations for alternate FE structure
	static HashMap _altOtherFeStructureCache = new HashMap(); // key = project name, value = hash of fe name->fe locations for alternate FE structure including other alternate FE structures
	static HashMap _altFeStructureXmlCache 	= new HashMap(); // key = project name, value = hash of fe name->xmlPath for alternate FE structure
	static HashMap _distFeInfoCache      	= new HashMap();    // key = project name, value = hash of fe name->fe info mappings


	/**
	 * static cache to minimize number of calls to test fe type.
	 */
	static HashMap _isPrebuiltFeCache 		= new HashMap(); // key = felement.xml path, value = prebuilt indicator

	/**
	 * Task parameter enumeration, defines the objects to be collected.
	 */
	static final int TYPE_FE_NAME = 1;

	static final int TYPE_FE_INFO = 2;

	static final int TYPE_FE_LOC  = 3;

	static final int TYPE_FE_XML  = 4;

	/**
	 * Returns the name of the current FE.
	 * 
	 * @param project Project to test for current FE
	 * 
	 * @return Current FE name.
	 */
	public static String getCurrentFEName(Project project)
	{
		// Called for its side effect of setting _currentFeInfo; the container path is discarded.
		getFeContainer(project); //just to make sure everything is initialized
		if (_currentFeInfo == null)
		{
			return null;
		}

		return _currentFeInfo.getName();
	}

	/**
	 * Used to find name of default release.
	 * 
	 * @param project 
	 * @return name of default release.
	 */
	public static String getDefaultRelease(Project project)
	{
	    String release = null;
	    
	    // look for property first
	    if( project != null )
	    {
	        release = project.getProperty("bld.release");
	    }

	    // if property does not exist then use the hardcoded one
	    if( release == null || release.length() == 0 )
	    {
	        return "WASX";
	    }

	    return release;
	}

	/**
	 * Returns the FE containter directory which contains all FEs.
	 * 
	 * @param project Project currently executing.
	 * 
	 * @return Path to the directory which contains the FEs.
	 */
	public static String getFeContainer(Project project)
	{
		String wsbldRoot = ComponentTools.getProjectRoot(project);
		File wsbldRootDir = new File(wsbldRoot);
		String feBaseDir = SettingsMgr.getInstance().getProperty("fe.base.dir");
		String feContainerDir = null;
		
		File feXml = getFeXmlFromWsbldRoot(wsbldRootDir.getAbsolutePath(), feBaseDir);
		
		if(feXml.exists()){			
			String feBaseDirName = SettingsMgr.getInstance().getProperty("fe.base.dir");
			// With no or an empty fe.base.dir the build root sits directly in the FE, so the
			// container is one level up; otherwise the build root is inside the base dir and the
			// container is two levels up.
			if(null == feBaseDirName || "".equals(feBaseDirName)){
				feContainerDir = wsbldRootDir.getParent();				
			}else{
				feContainerDir = wsbldRootDir.getParentFile().getParent();
			}
			// Side effect: every call that finds felement.xml replaces the static current FE,
			// which other methods rely on for visibility checks.
			_currentFeInfo = new FEInfo(feXml.getAbsolutePath());
		}		

		return feContainerDir;
	}

	/**
	 * Build FE xml file using the specified FE root dir. 
	 * 
	 * @param feRoot Root directory of the FE.
	 * 
	 * @param feBaseDir FE base dir property.
	 * 
	 * @return path of the "felement.xml" file.
	 */
	private final static File getFeXmlFromFeRoot(String feRoot, String feBaseDir)
	{
		File feXml = null;

		String relativeFeXml = getFeXmlPathRelativeToFeRoot(feBaseDir);
		feXml = new File(feRoot, relativeFeXml);

		return feXml;
	}

	/**
	 * Build FE xml file using the specified workspace build root dir. 
	 * 
	 * @param wsbldRoot Root directory of the build workspace.
	 * 
	 * @param feBaseDir FE base dir property.
	 * 
	 * @return path of the "felement.xml" file.
	 */
	private final static File getFeXmlFromWsbldRoot(String wsbldRoot, String feBaseDir)
	{
		File feXml = null;

		File wsbldRootDir = new File(wsbldRoot);
		
		// If Fe BaseDir property is set and the wsbld root is equals to that then use the 
		// parent dir instead of the wsbldRoot dir itself as the feRoot
		String lastDir;
		String feRoot = wsbldRoot;
		if (null != feBaseDir) {
			lastDir = wsbldRootDir.getName();
			// When the build root is itself the base dir, its parent is the FE root, so
			// felement.xml resolves to <parent>/<baseDir>/felement.xml.
			if (feBaseDir.equals(lastDir)) {
				feRoot = wsbldRootDir.getParent();
			}
		}
		feXml = getFeXmlFromFeRoot(feRoot, feBaseDir);

		return feXml;
	}

	/**
	 * Return felement.xml path from FE root. Checks the build property "fe.data.dir" to
	 * determine if the felement.xml is contained within a sub-directory of the feBaseDir.
	 * If it is  retruned felement.xml will be "<fe.data.dir>/felement.xml",
	 * otherwise the returned felement.xml will be "<fe.base.dir>/felement.xml".
	 * 
	 * @param feBaseDir
	 * 
	 * @return String representation of felement.xml path.
	 */
	private final static String getFeXmlPathRelativeToFeRoot(String feBaseDir)
	{
		String path = null;

		String feDataDir = SettingsMgr.getInstance().getProperty("fe.data.dir");
		if (null != feDataDir && !"".equals(feDataDir))
		{
			// fe.data.dir takes precedence over fe.base.dir; with neither set the file sits
			// directly in the FE root.
			path = feDataDir + File.separator + "felement.xml";
		}
		else
		{
			if (null != feBaseDir)
			{
				path = feBaseDir + File.separator + "felement.xml";
			}
			else
			{
				path = "felement.xml";
			}
		}

		return path;
	}

	/**
	 * Returns true if the FE is visible to the current FE.
	 * 
	 * @param p Active project.
	 * 
	 * @param feName Name of FE to test.
	 * 
	 * @return True if the FE is visible to the current Fe.
	 */
	protected static boolean isVisible(Project p, String feName)
	{
		// Visible when visibility is disabled, when no current FE is known, for the current FE
		// itself, and for dependencies of the current FE that are not disabled.
		if (_ignoreVisibility)
		{
			return true;
		}
		else if (_currentFeInfo == null)
		{
			return true;
		}
		else if (feName.equals(_currentFeInfo.getName()))
		{
			return true;
		}
		else
		{
			Iterator i = _currentFeInfo.getFEDependencies().iterator();
			while (i.hasNext())
			{
				FEDependencyInfo fedi = (FEDependencyInfo) i.next();
				if (feName.equals(fedi.getName()) && !fedi.isDisabled(p))
				{
					return true;
				}
			}

			return false;
		}
	}

	/**
	 * Returns true if the current project is being executing in a pre-built FE.
	 * 
	 * @param project Project currently executing.
	 * 
	 * @return True if the current project is being executing in a pre-built FE.
	 */
	public static boolean currentFeIsPrebuild(Project project)
	{
		boolean isPrebuild = false;
		try
		{
			String feXml = getFeXmlFromProject(project);
			if(null == feXml){
				return isPrebuild;
			}
			// Results are cached per felement.xml path; the cache is cleared only by resetFETools.
			Boolean isPrebld = (Boolean) _isPrebuiltFeCache.get(feXml);
			if(null != isPrebld){
				isPrebuild = isPrebld.booleanValue();
			}else{			
				// An FE counts as prebuilt when its root contains prereq_source.xml.
				isPrebuild = isPrebuildFe(feXml);
				_isPrebuiltFeCache.put(feXml, new Boolean(isPrebuild));
			}
		}catch(Exception e){
			// just log and move on
			String msg = "Exception encountered determining if current project ["
				+ project.getName()
				+ "] is being executed in an prebuilt FE. "
				+ "Msg: " + e.toString();
			project.log(msg, Project.MSG_DEBUG);
			// Any failure, including the BuildException when no felement.xml is found, is reported
			// and treated as not prebuilt.
			e.printStackTrace();
			isPrebuild = false;
		}
		return isPrebuild;
	}

	public static boolean isPrebuildFe(String feXml)
	{
		boolean isPrebuild = false;
		File feRoot = getFeRootFromFeXml(feXml);
		File prebuildIndicator = null;
		if(null !=feRoot){
			prebuildIndicator = new File(feRoot, "prereq_source.xml");
		}
		if(null !=  prebuildIndicator){
			isPrebuild = prebuildIndicator.exists();
		}
		return isPrebuild;
	}

	/**
	 * Returns true if the specified component is located in a FE which has been pre-built.
	 * @param compName Component name.
	 * @param project Project currently running.
	 * @return True if component is located in a Pre-built FE.
	 */
	public static boolean isPrebuildComponent(String compName, Project project)
	{
		String fePath = locateFeBaseDirByComponent(compName, project);
		File feXml = new File(fePath, "felement.xml");
		return isPrebuildFe(feXml.getAbsolutePath());
	}
	
	/**
	 * Returns the names of the local FEs.
	 * 
	 * @param project The active project.
	 * 
	 * @return Vector containing FE names.
	 */
	public static Vector getLocalFEList(Project project)
	{
		String feBaseDir = SettingsMgr.getInstance().getProperty("fe.base.dir");
		return getFEList(project, getFeContainer(project), feBaseDir);
	}

	/**
	 * Returns the names of the FEs found in the shadow roots and in the local space.
	 * 
	 * @param project The active project.
	 * 
	 * @return Vector containing FE names.
	 */
	public static Vector getFEList(Project project)
	{
		Vector list = new Vector();
		HashMap rootList = getFEShadowRoots(project);
		if(rootList != null){ //invoke the task with type FE_NAME
			Iterator i = rootList.values().iterator();
			String feBaseDir = SettingsMgr.getInstance().getProperty("fe.base.dir");
			while(i.hasNext()){
				list.addAll(getFEList(project, (String)i.next(), feBaseDir));
			}
		}
		list.addAll(getLocalFEList(project));
		return list;		
	}

	protected static Vector getFEList(Project p, String root, String feBaseDir){
		Vector fes = getFeList(root, feBaseDir, p, TYPE_FE_NAME);
		return fes;
	}
	
	/**
	 * Returns the local FE list with each FE represented as a FEInfo object.
	 * 
	 * @param project The active project.
	 * 
	 * @return Vector containing FEInfo objects.
	 */
	public static Vector getLocalFEInfoList(Project project)
	{
		String feContainer = getFeContainer(project);

		String feBaseDir = SettingsMgr.getInstance().getProperty("fe.base.dir");
		return getFEInfoList(project, feContainer, feBaseDir);
	}

	/**
	 * Returns the local FE list with each FE represented as a FEInfo object.
	 * 
	 * @param project The active project.
	 * 
	 * @return Vector containing FEInfo objects.
	 */
	public static Vector getFEInfoList(Project project)
	{
		Vector list = getLocalFEInfoList(project);
		return list;
	}

	/**
	 * Return a vector containing the local FE infos. 
	 * 
	 * @param project Active project.
	 * @param disableVisibilty If true then visible FEs are ignored and all 
	 *                         FEs are included in the returned collection.
	 * 
	 * @return Vector containing FEInfo instances.
	 */
	public static Vector getLocalFeInfos(Project project, boolean disableVisibilty)
	{
		// Visibility is a static flag read by isVisible; it is set for the duration of the scans
		// and cleared before returning. If a scan throws, the flag stays set.
		_ignoreVisibility = disableVisibilty;
		Vector feInfos = getLocalFEInfoList(project);
		Map distFeInfos = new HashMap(getDistributedFeInfos(project));
		if(null != distFeInfos && distFeInfos.size() > 0)
		{
			Iterator it = feInfos.iterator();
			while(it.hasNext())
			{
				FEInfo info = (FEInfo) it.next();
				if(null != distFeInfos.get(info.getName()))
					distFeInfos.remove(info.getName());
			}
		}
		// Local FEs already in feInfos were removed from the distributed map above, so a name
		// appears only once, with the local entry kept. The remove runs on a copy, so the cached
		// map of getDistributedFeInfos keeps every distributed FE.
		feInfos.addAll(distFeInfos.values());
		_ignoreVisibility = false;
		return feInfos;
	}

	private static Vector getFEInfoList(Project p, String root, String feBaseDir){
		Vector feInfoList = getFeList(root, feBaseDir, p, TYPE_FE_INFO);
		return feInfoList;
	}

	/**
	 * Return Map of local FeInfos. Name is key and FEInfo instance is the value.
	 * 
	 * @param project Active project.
	 * 
	 * @return Map of FEInfos found in local workspace.
	 */
	public static HashMap getLocalFEInfoMap(Project project)
	{
		HashMap localFeInfos = new HashMap();
		String feContainer = getFeContainer(project);
		String feBaseDir = SettingsMgr.getInstance().getProperty("fe.base.dir");
		localFeInfos = getFEInfoMap(feContainer, feBaseDir);

		Map distFeInfos = getDistributedFeInfos(project);
		// Distributed entries overwrite local ones with the same name here, the reverse of
		// getLocalFeInfos.
		localFeInfos.putAll(distFeInfos);
		return localFeInfos;
	}

	/**
	 * Return Map of local and distributed FeInfos. Name is key and FEInfo instance is the value.
	 * 
	 * @param project Active project.
	 * 
	 * @return Map of FEInfos pulled from local and distributed workspace.
	 */
	public static HashMap getFEInfoMap(Project project)
	{
		getFEShadowRoots(project);
		HashMap map = new HashMap();

		HashMap localFeInfos = getLocalFEInfoMap(project);
		map.putAll(localFeInfos);
		
		return map;
	}

	protected static HashMap getFEInfoMap(String root, String feBaseDir){
		HashMap feInfoMap = getFeMap(root, feBaseDir, null, TYPE_FE_INFO);
		return feInfoMap;
	}

	/**
	 * Return Map of local FeXMLs. FE name is key and XML path is the value.
	 * 
	 * Only use local directories to find FEs.
	 * 
	 * Note: the method getFeMap() already validates uniqueness of FEs. For
	 * example if using a build workspace, it uses isVisible() to make sure
	 * any FEs residing in nested fe containers and the "root" fe container
	 * are not considered dupes. If, however, you get a return value like
	 * this "[FEname]->feRoot1/feBaseDir/felement.xml" and "[FEname]->feRoot2/feBaseDir/felement.xml",
	 * then FEname must have been deemed visible by isVisible() because
	 * of the rules getFeMap() outlined above. In this case, visibility
	 * is showing that feRoot1 is allowed to override feRoot2 and feRoot2 should
	 * not be used during execution.
	 * 
	 * @param project Active project.
	 * 
	 * @return Map of FEXMLs.
	 */
	public static HashMap getLocalFEXMLLocations(Project project){		
		String root = getFeContainer(project);
		HashMap localFeXmls = (HashMap)_localFeXmlCache.get(project.getName());		
		if(null == localFeXmls){
			String feBaseDir = SettingsMgr.getInstance().getProperty("fe.base.dir");
			localFeXmls = getFEXMLLocations(root, feBaseDir);
			_localFeXmlCache.put(project.getName(), localFeXmls);
		}
		return localFeXmls;
	}

	/**
	 * Return Map of FEXMLs. FE name is key and XML path is the value. 
	 * 
	 * Pull FE XMLs from local and distributed space. The local
	 * space takes precedence, so distributed FE XMLs are add to the map
	 * before local XMLs to ensure local always trumps distributed fes with
	 * the same name.
	 *
	 * Note: the method getFeMap() already validates uniqueness of FEs. For
	 * example if using a build workspace, it uses isVisible() to make sure
	 * any FEs residing in nested fe containers and the "root" fe container
	 * are not considered dupes. If, however, you get a return value like
	 * this "[FEname]->feRoot1/feBaseDir/felement.xml" and "[FEname]->feRoot2/feBaseDir/felement.xml",
	 * then FEname must have been deemed visible by isVisible() because
	 * of the rules getFeMap() outlined above. In this case, visibility
	 * is showing that feRoot1 is allowed to override feRoot2 and feRoot2 should
	 * not be used during execution.
	 * 
	 * @param project Active project.
	 * 
	 * @return Map of FEXMLs found in local and distributed space.
	 */
	public static HashMap getFEXMLLocations(Project project){
		if(null == project)
		{
			return new HashMap();
		}

		if(null == _currentFeInfo)
		{
			getFeContainer(project);
		}

		HashMap rootList = getFEShadowRoots(project);
		HashMap map = new HashMap();
		
		String feBaseDir = SettingsMgr.getInstance().getProperty("fe.base.dir");
		if(rootList != null)
		{
			Iterator i = rootList.values().iterator();
			while(i.hasNext())
			{
				map.putAll(getFEXMLLocations((String)i.next(), feBaseDir));
			}
		}

		HashMap distributedFes = getDistributedFeXmlLocations(project);
		// Each putAll overwrites same-named entries, so the order of these calls is the precedence
		// order: shadow roots, then distributed, then local, then alternate structures, then
		// alternate containers.
		map.putAll(distributedFes); // distributed FEs override the shadow roots
		HashMap localFes = getLocalFEXMLLocations(project);
		map.putAll(localFes);       // local FEs override shadow roots and distributed FEs
		
		HashMap altFeStructs = getAltFeStructureXmlLocations(project);
		map.putAll(altFeStructs); // alternate structs replace standard FEs with same name

		HashMap altLocalFes = getAltLocalFeXmlLocations(project);
		map.putAll(altLocalFes); // FEs from the alternate containers override all others

		return map;
	}

	/**
	 * Return Map of FEXMLs as getFEXMLLocations(Project) does, ignoring visibility.
	 * 
	 * @param project Active project.
	 * 
	 * @return Map of FEXMLs of all FEs found in local and distributed space.
	 */
	public static HashMap getFEXMLLocationsIgnoreVisibility(Project project)
	{
		resetFETools();
		_ignoreVisibility = true;
		HashMap map = getFEXMLLocations(project);
		_ignoreVisibility = false;
		return map;
	}

	protected static HashMap getFEXMLLocations(String root, String feBaseDir){
		HashMap feXmlMap = getFeMap(root, feBaseDir, null, TYPE_FE_XML);
		return feXmlMap;
	}

	/**
	 * Return Map of local FeRoot locations. FE name is key and feRoot is the value.
	 * 
	 * Only use local directories to find FEs.
	 * 
	 * Note: the method getFeMap() already validates uniqueness of FEs. For
	 * example if using a build workspace, it uses isVisible() to make sure
	 * any FEs residing in nested fe containers and the "root" fe container
	 * are not considered dupes. If, however, you get a return value like
	 * this "[FEname]->feRoot1" and "[FEname]->feRoot2",
	 * then FEname must have been deemed visible by isVisible() because
	 * of the rules getFeMap() outlined above. In this case, visibility
	 * is showing that feRoot1 is allowed to override feRoot2 and feRoot2 should
	 * not be used during execution.
	 * 
	 * @param project Active project.
	 * 
	 * @return Map of FE locations from local space.
	 */
	public static HashMap getLocalFELocations(Project project){
	    if(_debugFEtools) {
	        project.log("FETools getLocalFELocations project:["+project.getName()+"]", Project.MSG_DEBUG);
        }
		String root = getFeContainer(project);
		String feBaseDir = SettingsMgr.getInstance().getProperty("fe.base.dir");
		return getFELocations(project, root, feBaseDir);
	}
	

	/**
	 * Return Map of local and distributed FeRoot locations. FE name is key and feRoot is the value.
	 * 
	 * Pull FE roots from local and distributed space. The local
	 * space takes precedence, so distributed FE roots are add to the map
	 * before local roots to ensure local always trumps distributed fes with
	 * the same name.
	 * 
	 * Note: the method getFeMap() already validates uniqueness of FEs. For
	 * example if using a build workspace, it uses isVisible() to make sure
	 * any FEs residing in nested fe containers and the "root" fe container
	 * are not considered dupes. If, however, you get a return value like
	 * this "[FEname]->feRoot1" and "[FEname]->feRoot2",
	 * then FEname must have been deemed visible by isVisible() because
	 * of the rules getFeMap() outlined above. In this case, visibility
	 * is showing that feRoot1 is allowed to override feRoot2 and feRoot2 should
	 * not be used during execution.
	 * 
	 * @param project Active project.
	 * 
	 * @return Map of FE locations found in local and distributed space.
	 */
	public static HashMap getFELocations(Project project)
	{	
		if (project == null)
		{
			return new HashMap();
		}

		if (null != project.getProperty("debugFETools"))
		{
			_debugFEtools = true;
		}
		if (_debugFEtools) {
			project.log("FETools getFELocations project:["+project.getName()+"]", Project.MSG_DEBUG);
		}
		if (null == _currentFeInfo)
		{
			getFeContainer(project);
		}

		HashMap rootList = getFEShadowRoots(project);
		HashMap map = new HashMap();
		
		String feBaseDir = SettingsMgr.getInstance().getProperty("fe.base.dir");
		if (rootList != null)
		{
			Iterator i = rootList.values().iterator();
			while (i.hasNext())
			{
				map.putAll(getFELocations(project, (String) i.next(), feBaseDir));
			}
		}

		HashMap distributedFes = getDistributedFeLocations(project);
		// Same precedence chain as getFEXMLLocations, with the extra alternate-structure scan of
		// the alternate containers applied last so it overrides everything before it.
		map.putAll(distributedFes); // distributed FEs override the shadow roots
		HashMap localFeLocations = getLocalFELocations(project);
		map.putAll(localFeLocations); // local FEs override shadow roots and distributed FEs
				
		HashMap altFeStructs = getAltFeStructureLocations(project);
		map.putAll(altFeStructs); // alternate structs replace standard FEs with same name
		
		HashMap altLocalFes = getAltLocalFeLocations(project);
		map.putAll(altLocalFes); // FEs from the alternate containers override the above
		
		HashMap altOtherLocalFes = getAltLocalOtherStructureFeLocations(project);
		map.putAll(altOtherLocalFes); // look in other structureds for alternate builds too...
		
		if (_debugFEtools) {
			project.log("FETools getFELocations exit", Project.MSG_DEBUG);
		}
		
		return map;
	}

	protected static HashMap getFELocations(Project p, String root, String feBaseDir){
		HashMap feLocMap =  getFeMap(root, feBaseDir, p, TYPE_FE_LOC);
		return feLocMap;
	}

	/**
	 * Build HashMap of FE information based of set parameters.
	 * 
	 * @param feContainer Root directory for FEs to be found.
	 * @param feBaseDir FE base dir property value.
	 * @param project Active project.
	 * @param collDataType Type of data to be put into the return Map. @see TYPE_FE_NAME
	 *  
	 * @return The desired FE information.
	 */
	private static HashMap getFeMap(String feContainer,  String feBaseDir, Project project, int collDataType){
		HashMap feMap = new HashMap();

		if (feContainer == null)
		{
			return feMap;
		}
		if ( (project != null) && (_debugFEtools) ) {
			project.log("FETools getFeMap feContainer:["+feContainer+
						"] base:["+feBaseDir+
						"] type:("+collDataType+") ", Project.MSG_DEBUG);
		}
		File feContDir = new File(feContainer);
		File[] files = feContDir.listFiles();
		String feXmlPath = getFeXmlPathRelativeToFeRoot(feBaseDir);
		// listFiles returns null when the container is not a readable directory, which would throw
		// here.
		for(int i = 0; i < files.length; i++){
			File maybeFe = files[i];
			String feName = maybeFe.getName();
			// Build potential felement.xml and check if it exists
			// i.e. verify maybeFe is actually a valid FE.
			File feXml = new File(maybeFe, feXmlPath);
			if ( (project != null) && (_debugFEtools) ) {
				project.log("FETools getFeMap Checking FE feName:["+feName+
						"] feXml:"+feXml, Project.MSG_DEBUG);
			}
			if(feXml.exists() && isVisible(project, feName)){
				switch(collDataType){
				case TYPE_FE_INFO:
					FEInfo feInfo = new FEInfo(feXml.getAbsolutePath());
					feMap.put(feName, feInfo);
					break;
				case TYPE_FE_LOC:
					// This repeats the visibility check already made in the enclosing condition.
					if(isVisible(project, feName)){
						feMap.put(feName, maybeFe.getAbsolutePath());
					}
					break;
				case TYPE_FE_XML:
					feMap.put(feName, feXml.getAbsolutePath());
					break;
				default:	
				}
			}
		}

		return feMap;
	}

	/**
	 * Build Vector of FE information based of set parameters.
	 * 
	 * @param feContainer Root directory for FEs to be found.
	 * @param feBaseDir FE base dir property value.
	 * @param project Active project.
	 * @param collDataType Type of data to be put into the return Map. @see TYPE_FE_NAME
	 *  
	 * @return The desired FE information.
	 */
	private static Vector getFeList(String feContainer,  String feBaseDir, 
										Project project, int collDataType)
	{
		Vector feList = new Vector();
		
		if (feContainer == null)
		{
			return feList;
		}
		File feContDir = new File(feContainer);
		File[] files = feContDir.listFiles();
		for (int i = 0; i < files.length; i++)
		{
			File maybeFe = files[i];
			String feName = maybeFe.getName();
			String feXmlPath = getFeXmlPathRelativeToFeRoot(feBaseDir);
			// Build potential felement.xml and check if it exists
			// i.e. verify maybeFe is actually a valid FE.
			File feXml = new File(maybeFe, feXmlPath);
			if (feXml.exists()) {
				switch (collDataType)
				{
					case TYPE_FE_NAME:
						if (isVisible(project, feName))
						{
							feList.add(feName);
						}
						break;
					case TYPE_FE_INFO:
						FEInfo feInfo = new FEInfo(feXml.getAbsolutePath());
						feList.add(feInfo);
						break;
					default:	
				}
			}
		}
		
		return feList;
	}

	/**
	 * Locate the requested component within the local FEs.
	 * 
	 * @param componentName The name of the component to locate.
	 * @param project The active project.
	 * 
	 * @return The component.xml file of the component
	 */	
	public static String locateLocalComponent(String componentName, Project project){
		return locateComponentXml(componentName, getLocalFELocations(project).values());
	}
	
	/**
	 * Locate the app-component xmls for the given component name. These app-component 
	 * definitions could come from the local workspace or one of the drop fe's.
	 * @param appCompName Name of the app-component to find.
	 * @param project Project currently running.
	 * @return A set of the app-component.xml file paths.
	 */
	public static Set locateAppComponentXmls(String appCompName, Project project){
		Set appCompXmls = new HashSet();
		/*
		 * First perform lookups against common non-drop FE roots
		 */
		HashMap feLocations = getFELocations(project);
		Map appComps = locateAppComponentXmls(appCompName, feLocations.values());
		
		String compLocPref = SettingsMgr.getInstance().getProperty("component.location.preference");
		// If preference is to go directly to source or no local source app-components were found 
		// then search the drops to find fe xmls.
		
		if((!currentFeIsPrebuild(project) && "source".equals(compLocPref)) || (null == appComps || appComps.size() < 1) ){
			/* Search distributed FEs */
			HashMap distFeLocations = getDistributedFeLocations(project);
			ArrayList distFeXmlsToSearch = new ArrayList();
			Iterator it = distFeLocations.keySet().iterator();
			while(it.hasNext()){
				String feName = (String)it.next();			
				String distFeLoc = (String)distFeLocations.get(feName);
				String existingFeLoc = (String)feLocations.get(feName);
				if(distFeLoc.equals(existingFeLoc)){
					// skip to prevent duplicating the work of checking this fe
					continue;
				}
				distFeXmlsToSearch.add(distFeLoc);
			}
			Map distAppCompXmls = locateAppComponentXmls(appCompName, distFeXmlsToSearch);
			if(null != distAppCompXmls && distAppCompXmls.size() > 0){
				Iterator distAcXmls = distAppCompXmls.keySet().iterator();
				while(distAcXmls.hasNext()){
					String feName = (String)distAcXmls.next();
					String distFeXml = (String)distAppCompXmls.get(feName);
					appComps.put(feName, distFeXml);
				}
			}			
		}	
		appCompXmls.addAll(appComps.values());
		return appCompXmls;
	}
	
	/**
	 * Locate the requested component within the scattered software space.
	 * 
	 * @param componentName The name of the component to locate.
	 * @param project The active project.
	 * 
	 * @return The component.xml file of the component
	 */	
	public static String locateComponent(String componentName, Project project){
		if(_debugFEtools) {
			project.log("FETools locateComponent  [" + componentName + "] ", Project.MSG_DEBUG);
		}
		/*
		 * First perform lookups against common non-drop FE roots
		 */
		HashMap feLocations = getFELocations(project);
		String compXml = locateComponentXml(componentName, feLocations.values());
		
		/*
		 * if source is preferred or no component.xml located yet, search the distributed fes.		 
		 */
		String compLocPref = SettingsMgr.getInstance().getProperty("component.location.preference");
		if((!currentFeIsPrebuild(project) && "source".equals(compLocPref)) || null == compXml ){
			/* Search distributed FEs */
			HashMap distFeLocations = getDistributedFeLocations(project);
			ArrayList distFeXmlsToSearch = new ArrayList();
			Iterator it = distFeLocations.keySet().iterator();
			while(it.hasNext()){
				String feName = (String)it.next();			
				String distFeLoc = (String)distFeLocations.get(feName);
				String existingFeLoc = (String)feLocations.get(feName);
				if(distFeLoc.equals(existingFeLoc)){
					// skip to prevent duplicating the work of checking this fe
					continue;
				}
				distFeXmlsToSearch.add(distFeLoc);
			}
			// The alternate structures are not checked for distributed FEs; a hit here replaces
			// any earlier result, so distributed source wins when source is preferred.
			String distCompXml = locateComponentXml(componentName, distFeXmlsToSearch, false);
			if (null != distCompXml) {
				compXml = distCompXml;
			}			
		}
		return compXml;
	}

	/**
	 * Return component build directory for the specified name.
	 * 
	 * @param compName Component name.
	 * @param project Project for which we are looking for components build directory
	 * 
	 * @return Component build directory of the component.
	 */
	public static File locateComponentBuildDir(String compName, Project project)
	{
		File buildDir = null;
		
		// locate the absolute path of the componenet's base fe directory.
		String feBaseDir = locateFeBaseDirByComponent(compName, project);

		// get the, potentially, user defined build dir name
		String buildDirName = SettingsMgr.getInstance().getProperty("build.dir.name");

		// get the component build directory's root property
		String rootBuildDir = SettingsMgr.getInstance().getProperty("root.build.dir");
		rootBuildDir = VariableHelper.getInstance().replaceTokens(rootBuildDir);
		buildDir = new File(rootBuildDir);
				
		// An absolute root.build.dir puts the build dir under <feBase>/<buildDirName>/<comp>; a
		// relative one puts it under the component dir, inside fe.code.dir when that is set.
		if (buildDir.isAbsolute())
		{
			
			buildDir = new File(feBaseDir + File.separator + buildDirName + File.separator + compName);
		}		
		else 
		{
			// determine if a fe.code.dir has been specified, if so use it, otherwise use the base fe directory.
			String feCodeDir = SettingsMgr.getInstance().getProperty("fe.code.dir");
			if( null != feCodeDir && !"".equals(feBaseDir))
			{
				buildDir = new File(feBaseDir + File.separator + feCodeDir + File.separator + compName + 
						 File.separator + buildDirName);
			}
			else {
				buildDir = new File(feBaseDir + File.separator + compName + 
						 File.separator + buildDirName);
			}
			

		}
				
		return buildDir;
	}
 
	/**
	 * Return component build directory for the specified name ignoring visibility.
	 * 
	 * @param compName Component name.
	 * @param project Project for which we are looking for components build directory
	 * 
	 * @return Component build directory of the component.
	 */
	public static File locateComponentBuildDirIgnoreVisibility(String compName, Project project)
	{
		File buildDir = null;
		// All caches are cleared first so results computed with visibility enforced are not
		// reused.
		resetFETools();
		_ignoreVisibility = true;
		buildDir = locateComponentBuildDir(compName, project);
		_ignoreVisibility = false;
		return buildDir;
	}

	/**
	 * Return the component.xml file for the specified component ignoring visibility.
	 * 
	 * @param componentName Component name.
	 * @param project
	 * 
	 * @return Path of the component.xml file.
	 */
	public static String locateComponentIgnoreVisibility(String componentName, Project project)
	{
		resetFETools();
		_ignoreVisibility = true;
		String compXml = locateComponent(componentName, project);
		_ignoreVisibility = false;
		return compXml;
	}

	/**
	 * Validates the OutputLocation of the component passed in.
	 * 
	 * @param questionablePath
	 * @param compInfo
	 * @param project
	 * @return validated OutputLocation for this componentInfo.
	 */
	public static String validateCompOutputLocation(String questionablePath, ComponentInfo compInfo, Project project)
	{
		String newOutputPath = questionablePath;	
		try {
			String compOutputDir = locateCompOutputDir(compInfo, project);
		
			if (null != compOutputDir) {
				String token = null;
			
				// For a source component the path is rebased after the build dir name segment, for a
				// binary one after the base dir segment; e.g. "/a/fe/src/x/y" with token "/src/" becomes
				// "<outputDir>/x/y".
				if (compInfo.getType() == BuildConstants.COMPONENT_TYPE_SOURCE) {
					String buildDirName = SettingsMgr.getInstance().getProperty("build.dir.name");
					if (null != buildDirName && !"".equals(buildDirName)) {
						token = File.separator + buildDirName + File.separator;
					}
				} else if (compInfo.getType() == BuildConstants.COMPONENT_TYPE_BINARY) {
					String feBaseDirName = SettingsMgr.getInstance().getProperty("fe.base.dir");
					if (null != feBaseDirName && !"".equals(feBaseDirName)) {
						token = File.separator + feBaseDirName + File.separator;
					}
				}
			
				if (token != null) {
					String questPath = new File(questionablePath).getAbsolutePath();
					// If the token is absent, the path is kept as given.
					int tokenPos = questPath.lastIndexOf(token);
					if (tokenPos >= 0) {
						int start = tokenPos + token.length();
						String output = questPath.substring(start);
	
						newOutputPath = compOutputDir + File.separator + output;
					}
				}
			} else {
				newOutputPath = null;
			}
		} catch (RuntimeException e) {
			newOutputPath = null;
		}

		return newOutputPath;
	}
	
	/**
	 * Returns the ouput directory for the component type passed in.
	 * 
	 * @param compInfo
	 * @param project
	 * @return The component output directory for the component type passed in.
	 */
	public static String locateCompOutputDir(ComponentInfo compInfo, Project project)
	{
		String outputDir = null;
		String compXml = locateComponent(compInfo.getName(), project);
		
		if (null == compXml) {
			String msg = "Warning: could not locate component [ "
				+ compInfo.getName()
				+ " ] while locating output dir path. "
				+ "Please check that component name is correctly stated in component.xml";
			project.log(msg, Project.MSG_DEBUG);
			return null;
		}
			
		File feBaseDir = getFeBaseDirFromCompXml(compXml);
		if(compInfo.getType() == BuildConstants.COMPONENT_TYPE_SOURCE){
			String buildDirName = SettingsMgr.getInstance().getProperty("build.dir.name");
			outputDir = feBaseDir.getAbsolutePath() + File.separator + buildDirName;
		}else{
			outputDir = feBaseDir.getAbsolutePath();
		}
		return outputDir;
	}

	/**
	 * Returns the name of the FE containing the component.
	 * 
	 * @param compInfo
	 * @param project
	 * @return the name of the FE containing the component.
	 */
	public static String locateFeByComponent(ComponentInfo compInfo, Project project)
	{	
		return locateFeNameByComponent(compInfo.getName(), project);
	}
	
	/**
	 * Returns the name of the FE containing the component.
	 * 
	 * @param compName
	 * @param project
	 * @return the name of the FE containing the component.
	 */
	public static String locateFeNameByComponent(String compName, Project project)
	{
		String feName = null;
		String compXml = locateComponent(compName, project);
		// An unknown component, or one outside any FE root, gives null.
		File feDir = (null == compXml) ? null : getFeRootFromCompXml(compXml);
		if (null != feDir) {
			feName = feDir.getName();
		}
		return feName;
	}
		
	/**
	 * Returns the FE base path containing the component passed in.
	 * 
	 * @param compName
	 * @param project
	 * @return the FE base path containing the component passed in.
	 */
	private static String locateFeBaseDirByComponent(String compName, Project project)
	{
		String fePath = null;
		String compXml = locateComponent(compName, project);
		File feDir = getFeRootFromCompXml(compXml);
		fePath = feDir.getAbsolutePath();
		String feBaseDir = SettingsMgr.getInstance().getProperty("fe.base.dir");
		if(null != feBaseDir && !"".equals(feBaseDir)){
			fePath = feDir + File.separator + feBaseDir;
		}
		return fePath;
	}

	/**
	 * Return FE root for the component based on path of component.xml.
	 * 
	 * @param componentXml Path to the component.xml file of the component.
	 * 
	 * @return The root path of the FE containing the component.
	 */
	public static File getFeRootFromCompXml(String componentXml)
	{
		File feDir  = null;
		File feIndicatorFile = null;
		
		File basedir = new File(componentXml);

		File parent = null;
		String feRootIndicator = "felement.xml";
		String feDataDir = SettingsMgr.getInstance().getProperty("fe.data.dir");
		if(null != feDataDir && !"".equals(feDataDir)){
			feRootIndicator = feDataDir;
		}
		if(basedir.exists()){
			// Walks up from the component.xml until a directory holding the FE indicator is found;
			// with fe.data.dir set, the indicator is that directory rather than felement.xml.
			while((parent = basedir.getParentFile()) != null){
				feIndicatorFile = new File(parent, feRootIndicator);
				if(feIndicatorFile.exists()){
					String feBaseDir = SettingsMgr.getInstance().getProperty("fe.base.dir");
					if(null != feBaseDir && !"".equals(feBaseDir)){
						// The indicator is found inside the base dir, so the FE root is one level
						// higher.
						feDir = parent.getParentFile();
					}else{
						feDir = parent;
					}
					break;
				}
				basedir = parent;	
			}
		}
			
		return feDir;
	}

	/**
	 * Return FE Base Directory while using the component.xml file path.
	 * 
	 * @param componentXml Path to the component.xml file of the component.
	 * @return the FE Base Directory.
	 */
	public static File getFeBaseDirFromCompXml(String componentXml)
	{
	File feBaseDir  = null;
		
		File feRootDir = getFeRootFromCompXml(componentXml);
		String feBaseDirName = SettingsMgr.getInstance().getProperty("fe.base.dir");
		if(null != feBaseDirName && !"".equals(feBaseDirName)){
			feBaseDir = new File(feRootDir, feBaseDirName);

			// the configured base dir does not exist in this FE
			if(!feBaseDir.exists()){
				
				// look in alternate fe structures for fe root indicators
			    List altFeStructs = AltFeStructureHelper.getAltFeStructures();
			    Iterator it = altFeStructs.iterator();
			    // Tries each alternate structure's base dir in order until one exists; if none
			    // exists the last one tried is returned anyway.
			    while((!feBaseDir.exists()) && it.hasNext()){
			        AltFeStructure altFeStruct = (AltFeStructure)it.next();
			        feBaseDir = new File(feRootDir, altFeStruct.getFeBaseDir());
			    }
				
			}
			
		}else{
			feBaseDir = feRootDir;
		}
		return feBaseDir;		
	}
	
	/**
	 * Return AltFeStructure object associated with the component xml passed in, if any.
	 * 
	 * @param compXml The component.xml file of the component.
	 * @return the AltFeStructure object associated to the component xml passed in.
	 */
	public static AltFeStructure getAltFeStructure(File compXml)
	{
		AltFeStructure altFeStruct = null;
		File feRootDir = getFeRootFromCompXml(compXml.getAbsolutePath());
		
		List altFeStructs = AltFeStructureHelper.getAltFeStructures();
		Iterator it = altFeStructs.iterator();
		while(it.hasNext()){
			AltFeStructure afs = (AltFeStructure)it.next();
			File feBaseDir = new File(feRootDir, afs.getFeBaseDir());
			if(feBaseDir.exists()){
				altFeStruct = afs;
				break;
			}
		}
		
		return altFeStruct;
	}
		
	/**
	 * Return FE code directory while using the component.xml file path.
	 * 
	 * @param componentXml Path to the component.xml file of the component.
	 * 
	 * @return the FE Code Directory.
	 */
	public static File getFeCodeDirFromCompXml(String componentXml)
	{
		File feCodeDir  = null;
		File feRootDir = getFeRootFromCompXml(componentXml);
		File feBaseDir = null;
		String feBaseDirName = SettingsMgr.getInstance().getProperty("fe.base.dir");
		if (null != feBaseDirName && !"".equals(feBaseDirName)){
			feBaseDir = new File(feRootDir, feBaseDirName);
		} else {
			feBaseDir = feRootDir;
		}

		String feCodeDirName = SettingsMgr.getInstance().getProperty("fe.code.dir");
		if (null != feCodeDirName && !"".equals(feBaseDir)){
			feCodeDir = new File(feBaseDir, feCodeDirName);
		} else {
			feCodeDir = feBaseDir;
		}
		
		
		return feCodeDir;		
	}

	/**
	 * Return FE base Dir while using the felement.xml file path.
	 * 
	 * @param feXmlPath Path to the felement.xml file of the FE.
	 * 
	 * @return Fe base dir of the feXml passed in.
	 */
	public static File getFeBaseDirFromFeXml(String feXmlPath)
	{
		File feBaseDir  = null;
		File feXml = new File(feXmlPath);
		
		String feDataDir = SettingsMgr.getInstance().getProperty("fe.data.dir");
		if(null != feDataDir && !"".equals(feDataDir)){
			feBaseDir = feXml.getParentFile().getParentFile();
		}else{
			feBaseDir = feXml.getParentFile();
		}
		
		return feBaseDir;		
	}
	
	/**
	 * Return FE root Dir while using the felement.xml file path.
	 * 
	 * @param feXmlPath Path to the felement.xml file of the FE.
	 * 
	 * @return the Root Directory of the FE
	 */
	public static File getFeRootFromFeXml(String feXmlPath)
	{
		File feRoot  = null;
		File feXml = new File(feXmlPath);
		
		String feDataDir = SettingsMgr.getInstance().getProperty("fe.data.dir");
		String feBaseDir = SettingsMgr.getInstance().getProperty("fe.base.dir");
		if(null != feDataDir && !"".equals(feDataDir)){
			// With either a data dir or a base dir, felement.xml is two levels below the FE root;
			// otherwise it sits directly in the root.
			feRoot = feXml.getParentFile().getParentFile();
		}else if(null != feBaseDir && !"".equals(feBaseDir)){
			feRoot = feXml.getParentFile().getParentFile();
		}
		else
		{
			feRoot = feXml.getParentFile();
		}
		return feRoot;		
	}
	

	/**
	 * Returns the felement build.xml file using the specified base directory. If the
	 * "fe.data.dir" property is set the file is expected in that sub-directory of
	 * feBaseDir, otherwise directly in feBaseDir.
	 * 
	 * @param feBaseDir Directory which should contain felement.xml, <depot_dir> in standalone case.
	 *  
	 * @return The felement build.xml file.
	 */
	public static File getFeBuildXml(File feBaseDir) {
		File buildXml = null;
		
		String feDataDir = SettingsMgr.getInstance().getProperty("fe.data.dir");
		if(null != feDataDir && !"".equals(feDataDir)){
			buildXml = new File(feBaseDir, feDataDir + File.separator + "build.xml");
		}else{
			buildXml = new File(feBaseDir, "build.xml");
		}
			
		return buildXml;
	}
	

	/**
	 * Return felement.xml path for the active project.
	 * 
	 * @param project
	 * 
	 * @return Path to felement.xml file.
	 * 
	 * @throws BuildException If felement.xml not found inside workspace build directory.
	 */
	public final static String getFeXmlFromProject(Project project)
	{
		String feXml = null;
		if(null == _currentFeInfo)
		{
			getFeContainer(project);	
		}
	
		// A second null means no felement.xml was found from the project root, which is reported
		// as a build error.
		if(null == _currentFeInfo)
		{
			String wsbldRoot = ComponentTools.getProjectRoot(project);
			throw new BuildException("Could not locate felement.xml"
									 + " inside [ " + wsbldRoot + " ]");
		}

		feXml = locateLocalFEXML(_currentFeInfo.getName(), project);
				
		return feXml;
	}

	public static String locateComponentXml(String componentName, Collection feList)
	{
		return locateComponentXml(componentName, "component.xml", feList);
	}

	public static String locateComponentXml(String componentName, Collection feList, boolean checkAltStructFes)
	{
		return locateComponentXml(componentName, "component.xml", feList, checkAltStructFes);
	}
	

	/**
	 * Find and return app-component xmls for an app-component definition with the given name
	 * @param appCompName The name of the app-component definition to find
	 * @param feList The list of FE locations to be searched
	 * @return A Map containing fe names as keys and the path to the fe's app-component.xml file as values
	 */
	public static Map locateAppComponentXmls(String appCompName, Collection feList) {
		Map appCompXmls = new HashMap();
		
		String compXmlPath = null;
		String feBaseDir = SettingsMgr.getInstance().getProperty("fe.base.dir");
		String feCodeDir = SettingsMgr.getInstance().getProperty("fe.code.dir");
	
		appCompXmls = locateAppComponentXmls(appCompName, feList, feBaseDir, feCodeDir);
	    if( appCompXmls.size() == 0 ) {
	        List altFeStructs = AltFeStructureHelper.getAltFeStructures();
	        Iterator it = altFeStructs.iterator();
	        // compXmlPath is never assigned in this method, so the loop is ended only by the break
	        // on the first structure that yields results or by running out of structures.
	        while ((null == compXmlPath) && it.hasNext()) {
	            AltFeStructure altFeStruct = (AltFeStructure)it.next();
	            appCompXmls = locateAppComponentXmls(appCompName, feList, altFeStruct.getFeBaseDir(), altFeStruct.getFeCodeDir());
	            if (appCompXmls.size() > 0)
					break;
	        }
	    }
	    return appCompXmls;
	}
	
	public static Map locateAppComponentXmls(String appCompName, Collection feList, 
										String feBaseDir, String feCodeDir) {

        Map appCompXmls = new HashMap();		
        
        String compXmlPath = null;
        Iterator fes = feList.iterator();
        if (null == feBaseDir) {
            feBaseDir = "";
        }

        while( fes.hasNext() ) {
            String fe = (String)fes.next();

            String feRoot = fe + File.separator + feBaseDir;
            String feCodeRoot = null;
            if( null != feCodeDir && !"".equals(feCodeDir)){
            	feCodeRoot = feRoot + File.separator + feCodeDir;
            }else{
            	feCodeRoot = feRoot;
            }
            File[] feCompDirs =  new File(feCodeRoot).listFiles();
            if (feCompDirs == null) {
                continue;
            }
            File appCompXml = new File(feCodeRoot, appCompName
                    + File.separator
                    + "app-component.xml");

            if (appCompXml.exists()) {
            	String feXml = feRoot + File.separator + "felement.xml";
        		FEInfo feInfo = new FEInfo(feXml);
 		        appCompXmls.put(feInfo.getName(), appCompXml.getAbsolutePath());
            }
        }
	    return appCompXmls;		
	}
	
	private static String locateComponentXml(String componentName, String xmlFileName, Collection feList)
	{
		return locateComponentXml(componentName, xmlFileName, feList,true);
	}

	/**
	 *
	 * @param componentName Name of the Component we want to find (for example "cmnutil.platform").
	 * @param xmlFileName Name of the element (for exmaple component.xml or ant.install.xml)which we want to find
	 * @param feList The list of FE's we want to check
	 * @param checkAltFeStructs if true find the component in the alt build locations too, otherwise don't
	 * @return Path of the found xml file, or null if none was found.
	 */
	
	private static String locateComponentXml(String componentName, String xmlFileName, Collection feList, boolean checkAltFeStructs)
	{
		String compXmlPath = null;		
		String feBaseDir = SettingsMgr.getInstance().getProperty("fe.base.dir");
		String feCodeDir = SettingsMgr.getInstance().getProperty("fe.code.dir");

		compXmlPath = locateComponentXml(componentName, xmlFileName, feList, feBaseDir, feCodeDir);
		
		// check alt fe dirs too, for alternate component locations
		if( (null == compXmlPath) && checkAltFeStructs ) {			
		    List altFeStructs = AltFeStructureHelper.getAltFeStructures();
		    Iterator it = altFeStructs.iterator();
		    while( (null == compXmlPath) && it.hasNext() ) {
		        AltFeStructure altFeStruct = (AltFeStructure)it.next();
		        compXmlPath = locateComponentXml(componentName, xmlFileName, feList, 
		                altFeStruct.getFeBaseDir(), altFeStruct.getFeCodeDir());
		    }
		}
		
		return compXmlPath;
	}

	private static String locateComponentXml(String componentName, String xmlFileName, Collection feList, String feBaseDir, String feCodeDir)
	{
		String compXmlPath = null;
		Iterator fes = feList.iterator();
		if (null == feBaseDir) {
			feBaseDir = "";
		}

		while (fes.hasNext()) {
			String fe = (String)fes.next();
            String feCodeRoot = null;
            if (null != feCodeDir && !"".equals(feCodeDir)) {
            	// The code root is built with a leading separator and appended to the FE path,
            	// e.g. fe "/w/fe1", base "src", code "comp" gives "/w/fe1/src/comp".
            	feCodeRoot = File.separator + feBaseDir + File.separator + feCodeDir;
            } else {
                feCodeRoot = File.separator + feBaseDir;
            }
            File compRoot = new File(fe, feCodeRoot);
            if(!compRoot.exists()) {
                continue;
            }
			File[] feCompDirs =  compRoot.listFiles();
			if (feCompDirs == null) {
				continue;
			}
			String root = fe + feCodeRoot;
			File compXml = new File(root, componentName
				+ File.separator
				+ xmlFileName);
        
        
			if (compXml.exists()) {
				// Finding the same component in two FEs of one structure is a build error rather
				// than a silent choice.
				if (compXmlPath != null) {
					String compPath1 = compXmlPath;
					String compPath2 = compXml.getAbsolutePath(); 
					String msg = "Duplicate component names detected: \n "
						+ compPath1
						+ "\n "
						+ compPath2;
	        
					throw new BuildException(msg);
				}
				compXmlPath = compXml.getAbsolutePath();
			}
		}
		
		return compXmlPath;
	}

	public static String findComponentFE(String componentName, Project project)
	{
		String[] feNames = findComponentFE(componentName, getFELocations(project).values());
		if(feNames.length == 0)
		{
			return null;
		}
		else if (feNames.length == 1)
		{
			return feNames[0];
		}
		// When several FEs hold the component, the FE two levels above the project root is
		// preferred, otherwise the first match.
		String comp_root = ComponentTools.getProjectRoot(project);
		String ourFE = new File(comp_root).getParentFile().getName();
		for(int i = 0; i < feNames.length; i++)
		{
			if(feNames[i].equals(ourFE))
			{
				return ourFE;
			}
		}
		
		return feNames[0];
	}

	protected static String[] findComponentFE(String componentName, 
		Collection feList)
	{
			String feBaseDir = SettingsMgr.getInstance().getProperty("fe.base.dir");
			String feCodeDir = SettingsMgr.getInstance().getProperty("fe.code.dir");

		ArrayList feNames = new ArrayList();
		Iterator i = feList.iterator();
		while(i.hasNext())
		{
            String fe = (String)i.next();
            String path = File.separator + (null == feBaseDir ? "" : feBaseDir) + File.separator + (null == feCodeDir ? "" : feCodeDir);
			File[] comps = new File(fe, path).listFiles();
			if (comps == null) {
				continue;
			}
			for(int j = 0; j < comps.length; j++)
			{
				if(comps[j].getName().equalsIgnoreCase(componentName)
					&& new File(comps[j], "component.xml").exists())
				{
					// The FE location searched gives the FE name, with or without base and
					// code dirs.
					feNames.add(new File(fe).getName());
				}
			}
			
		}
		return (String[])feNames.toArray(new String[feNames.size()]);
	}

	public static HashMap getAltLocalFeXmlLocations(Project project){
		
		HashMap altLocalFeXmls = (HashMap)_altLocalFeXmlCache.get(project.getName());
		if (null == altLocalFeXmls) {		
			altLocalFeXmls = getAltLocalFes(project, TYPE_FE_XML);
			_altLocalFeXmlCache.put(project.getName(), altLocalFeXmls);
		}
		return altLocalFeXmls;
	}

	public static HashMap getAltLocalFeLocations(Project project){
		
		HashMap altLocalFeLocs = (HashMap)_altLocalFeLocationCache.get(project.getName());
		if (null == altLocalFeLocs) {		
			altLocalFeLocs = getAltLocalFes(project, TYPE_FE_LOC);
			_altLocalFeLocationCache.put(project.getName(), altLocalFeLocs);
		}
		return altLocalFeLocs;
	}
	
	protected static HashMap getAltLocalOtherStructureFeLocations(Project project) {
        if (_debugFEtools) {
		    project.log("FETools getAltLocalOtherStructureFeLocations entry", Project.MSG_DEBUG);
        }

		HashMap altOtherFeStructMap = (HashMap)_altOtherFeStructureCache.get(project.getName());
		if(null == altOtherFeStructMap) {
			altOtherFeStructMap = new HashMap();

			List altFeStructs = AltFeStructureHelper.getAltFeStructures();
			Iterator it = altFeStructs.iterator();
			while(it.hasNext()){
				AltFeStructure altFeStruct = (AltFeStructure)it.next();
				Map fes = getOtherDistributedFes(project, altFeStruct.getFeBaseDir(), TYPE_FE_LOC);
				altOtherFeStructMap.putAll(fes);
			}
			_altOtherFeStructureCache.put(project.getName(), altOtherFeStructMap);
		}
		return altOtherFeStructMap;
	}

	protected static HashMap getAltFeStructureLocations(Project project){		
		HashMap altFeStructMap = (HashMap)_altFeStructureCache.get(project.getName());
		if(null == altFeStructMap) {
			altFeStructMap = new HashMap();

			List altFeStructs = AltFeStructureHelper.getAltFeStructures();
			Iterator it = altFeStructs.iterator();
			while(it.hasNext()){
				AltFeStructure altFeStruct = (AltFeStructure)it.next();
				Map fes = getDistributedFes(project, altFeStruct.getFeBaseDir(), TYPE_FE_LOC);
				altFeStructMap.putAll(fes);
			}
			_altFeStructureCache.put(project.getName(), altFeStructMap);
		}
		return altFeStructMap;
	}
		
	protected static HashMap getAltFeStructureXmlLocations(Project project) {
		HashMap altFeStructMap = (HashMap)_altFeStructureXmlCache.get(project.getName());
		if(null == altFeStructMap) {
			altFeStructMap = new HashMap();

			List altFeStructs = AltFeStructureHelper.getAltFeStructures();
			Iterator it = altFeStructs.iterator();
			while(it.hasNext()){
				AltFeStructure altFeStruct = (AltFeStructure)it.next();
				Map fes = getDistributedFes(project, altFeStruct.getFeBaseDir(), TYPE_FE_XML);
				altFeStructMap.putAll(fes);
			}
			_altFeStructureXmlCache.put(project.getName(),altFeStructMap);
		}
		return altFeStructMap;
	}
		
	private static HashMap getAltLocalFes(Project project, int collDataType){
		HashMap altFeMap = new HashMap();
		
		// alt.fe.containers holds a comma-separated list of container directories.
		String altFeContainers = project.getProperty("alt.fe.containers");
		if(null == altFeContainers) {
			return altFeMap;
		}
        if (_debugFEtools) {
		     project.log("FETools getAltLocalFes at ["+altFeContainers+
						"] collDataType:"+collDataType, Project.MSG_DEBUG);		
        }

		Vector altFeCntrDirs = StringUtil.toVector(altFeContainers, ",");
		String feBaseDir = SettingsMgr.getInstance().getProperty("fe.base.dir");		

		altFeMap = getFesFromContainers(altFeCntrDirs, feBaseDir, project, collDataType);

		return altFeMap;
	}	
	
	/**
	 * Return Map of FE locations from the drop root.
	 * 
	 * Note: the method getFeMap() already validates uniqueness of FEs. For
	 * example if using a build workspace, it uses isVisible() to make sure
	 * any FEs residing in nested fe containers and the "root" fe container
	 * are not considered dupes. If, however, you get a return value like
	 * this "[FEname]->feRoot1/feBaseDir/felement.xml" and "[FEname]->feRoot2/feBaseDir/felement.xml",
	 * then FEname must have been deemed visible by isVisible() because
	 * of the rules getFeMap() outlined above. In this case, visibility
	 * is showing that feRoot1 is allowed to override feRoot2 and feRoot2 should
	 * not be used during execution.
	 * 
	 * @param project Active project.
	 * 
	 * @return Map of FE roots keyed by fe name.
	 */
	public static HashMap getDistributedFeLocations(Project project)
	{
        if (_debugFEtools) {
            project.log("FETools getDistributedFeLocations for ["+project.getName()+"] ", Project.MSG_DEBUG);
        }
		HashMap distFeLocs = (HashMap)_distFeLocationCache.get(project.getName());
		if (null == distFeLocs)
		{
			String feBaseDir = SettingsMgr.getInstance().getProperty("fe.base.dir");
			distFeLocs = getDistributedFes(project, feBaseDir, TYPE_FE_LOC);
			_distFeLocationCache.put(project.getName(), distFeLocs);
		}
		
		return distFeLocs;
	}
	
	/**
	 * Clears static HashMaps used to cache data related to distributed FEs.
	 * Hashmap keys are based on the active projects name. Calling this
	 * forces the getXXX() methods to search the distributed drop again for 
	 * the latest information.
	 * 
	 * @see getDistributedFeXmlLocations()
	 * @see getDistributedFeLocations()
	 * @see getDistributedFeInfos()
	 */
	public static void clearDistributedFeCaches(){
		_distFeXmlCache.clear();
		_altLocalFeXmlCache.clear();
		_localFeXmlCache.clear();
		_distFeLocationCache.clear();
		_altLocalFeLocationCache.clear();
		_distFeInfoCache.clear();
		_altFeStructureCache.clear();
		_altOtherFeStructureCache.clear();
		_altFeStructureXmlCache.clear();
	}

	
	/**
	 * Resets current FE information held by the fetools, forcing
	 * a new search.
	 */
	public static void resetFETools() {
		_currentFeInfo = null;
		clearDistributedFeCaches(); //resets all static hashMaps used to cache data related to fe's
		// The prebuilt cache is not covered by clearDistributedFeCaches and is cleared only here.
		_isPrebuiltFeCache.clear(); 
	}
	
	/**
	 * Return Map of FE XMLs retreived from the drop location. 
	 * 
	 * This method uses caching to minimize subsequent searches
	 * of the drop location. Clear the cache calling clearDistributedFeCaches().
	 * 
	 * @param project Active project.
	 * 
	 * @return Map containing FE XMLs keyed by fe name.
	 */
	public static HashMap getDistributedFeXmlLocations(Project project)
	{		
		HashMap distFeXmlLocations =
			(HashMap) _distFeXmlCache.get(project.getName());
		if (null == distFeXmlLocations) {
			String feBaseDir = SettingsMgr.getInstance().getProperty("fe.base.dir");
			distFeXmlLocations = getDistributedFes(project, feBaseDir, TYPE_FE_XML);
			_distFeXmlCache.put(project.getName(), distFeXmlLocations);
		}
		return distFeXmlLocations;
	}

	/**
	 * Return Map of FeInfos from the distributed location. 
	 * 
	 * This method uses caching to minimize subsequent searches
	 * of the distributed location. Call clearDistributedFeCaches()
	 * to clear this cache to force a new search of the drop.
	 * 
	 * @param project Active project.
	 * 
	 * @return Map containing FEInfo instances.
	 */
	public static HashMap getDistributedFeInfos(Project project)
	{
		HashMap distFeInfos = (HashMap) _distFeInfoCache.get(project.getName());
		if (null == distFeInfos)
		{
			String feBaseDir = SettingsMgr.getInstance().getProperty("fe.base.dir");

			distFeInfos = getDistributedFes(project, feBaseDir, TYPE_FE_INFO);

			_distFeInfoCache.put(project.getName(), distFeInfos);
		}
		return distFeInfos;
	}
	
	protected static HashMap getDistributedFes(Project project, String feBaseDir, int collDataType) 
	{
		HashMap distFeMap = new HashMap();		
		
		String distFeRoot = SettingsMgr.getInstance().getDistributedFeRoot(project);
		if(null == distFeRoot)
		{
			return distFeMap;
		}
		
		File distFeRootDir = new File(distFeRoot);
		if(!distFeRootDir.exists())
		{	// if drop dir doesn't exist just return
			return distFeMap;
		}
		if (_debugFEtools) {
			project.log("FETools getDistributedFes at ["+distFeRoot+"] ", Project.MSG_DEBUG);
		}

		List containers = new ArrayList();
		containers.add(distFeRootDir.getAbsolutePath());	

		distFeMap = getFesFromContainers(containers, feBaseDir, project, collDataType);
		
		return distFeMap;
	}		
	
	protected static HashMap getOtherDistributedFes(Project project, String feBaseDir, int collDataType) 
	{
		HashMap altFeMap = new HashMap();
		
		if (_debugFEtools) {
			project.log("FETools   getOtherDistributedFes entry ", Project.MSG_DEBUG);
		}
		
		// Here the whole alt.fe.containers value is used as a single path, unlike the comma split
		// in getAltLocalFes.
		String altFeRoot = project.getProperty("alt.fe.containers");
		if (_debugFEtools) {
			project.log("FETools   getOtherDistributedFes altFeRoot:"+altFeRoot, Project.MSG_DEBUG);
		}
		if(null == altFeRoot) {
			return altFeMap;
		}
		
		File altFeRootDir = new File(altFeRoot);
		if(!altFeRootDir.exists())
		{	// if drop dir doesn't exist just return
			return altFeMap;
		}
		if (_debugFEtools) {
			project.log("FETools   getOtherDistributedFes at ["+altFeRoot+"] ", Project.MSG_DEBUG);
		}

		List containers = new ArrayList();
		containers.add(altFeRootDir.getAbsolutePath());
		
		altFeMap = getFesFromContainers(containers, feBaseDir, project, collDataType);
		
		return altFeMap;
	}		
	
	private static final void removeAltFeContainerDirs(List distFeContainers, Project project) {
		String altFeContainers = project.getProperty("alt.fe.containers"); 
		if(null != altFeContainers) {
			Vector altFeCntrDirs = StringUtil.toVector(altFeContainers, ",");
			if (null != altFeCntrDirs && altFeCntrDirs.size() > 0) {
				Vector altFeContainerPaths = new Vector(altFeCntrDirs.size());				
				Iterator it = altFeCntrDirs.iterator();
				while (it.hasNext()) {
					String altFeContainerPath = (String)it.next();
					File temp = new File(altFeContainerPath);
					altFeContainerPaths.add(temp.getAbsolutePath());
				}
				
				// Paths are compared in absolute form, so relative entries in alt.fe.containers
				// match absolute container paths.
				distFeContainers.removeAll(altFeContainerPaths);
			}
		}		
	}


	/**
	 * A wrapper that delegates the collection of FE information
	 * to collectFeInfosFromContainers() and transforms the data from Map<FEName, FeInfoHelper> -> Map<FEName, Dataobject>,
	 * thus corrects for the enhanced state information held during the collection.
	 * 
	 * src feContainers
	 * src feBaseDir
	 * src project
	 * @param collDataType = the type of data to collect.
	 * 
	 * @return Map of FE information keyed by fe name.
	 */
	private static HashMap getFesFromContainers(Collection feContainers, String feBaseDir, Project project, int collDataType){
		
		HashMap feMap = new HashMap();

		collectFeInfosFromContainers(feContainers, feBaseDir, feMap, project, collDataType, 0);

		HashMap feObjectMap = new HashMap(feMap.size());
		Iterator feKeys = feMap.keySet().iterator();
		while(feKeys.hasNext()) {
			String feName = (String)feKeys.next();
			Object o = feMap.get(feName);
			// Values are unwrapped from FeInfoHelper so callers see only the path or FEInfo
			// object.
			if(o instanceof FeInfoHelper){
				feObjectMap.put(feName, ((FeInfoHelper)o).feObject);
			}else{
				feObjectMap.put(feName, o);
			}
		}
		return feObjectMap;

	}
	
	/**
	 * This methods collects information identified by collDataType parameter searching the
	 * specifed feContainers. ALso involved in identfying visibility and duplicate conditions
	 * noting thate they could be being performed across multipple scans of multiple feContainers.
	 *
	 * src feContainers
	 * src feBaseDir
	 * src project
	 * src collDataType = the type of data to collect.
	 * sink feMap= the Map used to data, also used to review when duplicting an already found Fe.
	 */
	private static void collectFeInfosFromContainers(Collection feContainers, String feBaseDir,
								HashMap feMap, Project project,
								int collDataType, int depth)
	{
		// nested containers are searched at most three levels deep
		if (++depth > 3) {
			// Depth is incremented before the check, so the top call runs at depth 1 and nested
			// containers stop after depth 3.
			return;
		}
		if((null == feContainers)||(feContainers.size() == 0))
		{	
			return;
		}
		Iterator it = feContainers.iterator();			
		while(it.hasNext())
		{
			
			String feContainer = (String)it.next();
			File feContainerDir = new File(feContainer);
			if (!feContainerDir.exists()) {
				continue;
			}
			
			String offset = " ";
			if (depth == 2) offset = "  ";
			if (depth == 3) offset = "   ";
			if(_debugFEtools) {
				project.log("FETools collectFeInfosFromContainers"+offset+"Processing FE container:["+
							feContainer+"] feBaseDir:["+feBaseDir+
							"] Depth:"+depth, Project.MSG_DEBUG);
			}
						
			File[] fes = feContainerDir.listFiles(DirectoryFilter.getInstance());
			if(null != fes){				
				for(int i = 0; i < fes.length; i++){
					File fe = fes[i];
					if(null == fe){
						continue;
					}
					File feXml = getFeXmlFromFeRoot(fe.getAbsolutePath(), feBaseDir); // handles non project dir based fes
					// A directory without felement.xml is treated as a nested container and
					// searched in turn, sharing the same feMap so duplicates are resolved across
					// all levels.
					if(!feXml.exists()) {
						// look for fe's in this dir too
						List subFeContainers = new ArrayList();
						subFeContainers.add(fe.getAbsolutePath());
						collectFeInfosFromContainers(subFeContainers, feBaseDir,
									feMap, project, collDataType, depth);
					} else {
						String feName = fe.getName();					
						boolean addFe = true;
						boolean feIsVisible = isVisible(project, feName);
						if(_debugFEtools) {
							project.log("FETools collectFeInfosFromContainers"+offset+
										" feName ["+feName+"] feXml:"+feXml, Project.MSG_DEBUG);
						}

						// Only visible FEs are collected; a duplicate name replaces the earlier
						// entry only when the new felement.xml has an "active" file beside it or
						// the earlier one was marked prebuilt. Otherwise the first FE found wins.
						if(feXml.exists() && feIsVisible && addFe){			
							FeInfoHelper feInfoHelper = new FeInfoHelper();
							// determine if fe is prebuilt					
							File prebuildIndicator = new File(fe, "prereq_source.xml");
							if(null !=  prebuildIndicator && prebuildIndicator.exists()){
								feInfoHelper.isPrebuild = true;
							}					
							switch(collDataType){
							// collect source location of Fes
							case TYPE_FE_LOC:
								feInfoHelper.feObject = fe.getAbsolutePath();
								// The map holds FeInfoHelper values during collection, so the
								// prebuilt flag of an earlier duplicate can be read here;
								// getFesFromContainers unwraps them afterwards.
								FeInfoHelper other = (FeInfoHelper)feMap.get(feName);
								if(null != other){
									// Same duplicate rule for all three data types: an active
									// newcomer or a prebuilt incumbent is replaced.
									if(isFeActive(feXml.getAbsolutePath()) || other.isPrebuild){
										feMap.put(feName, feInfoHelper);
									}
								}else{
									feMap.put(feName, feInfoHelper);
								}
								break;
							// collect felement.xmls of FEs
							case TYPE_FE_XML:							
								feInfoHelper.feObject = feXml.getAbsolutePath();
								other = (FeInfoHelper)feMap.get(feName);
								if(null != other){
									if(isFeActive(feXml.getAbsolutePath()) || other.isPrebuild){
										feMap.put(feName, feInfoHelper);
									}
								}else{
									feMap.put(feName, feInfoHelper);
								}
								break;
							// collect FeInfos of FEs
							case TYPE_FE_INFO:
								feInfoHelper.feObject= new FEInfo(feXml.getAbsolutePath());
								other = (FeInfoHelper)feMap.get(feName);
								if(null != other){
									if(isFeActive(feXml.getAbsolutePath()) || other.isPrebuild){
										feMap.put(feName, feInfoHelper);
									}
								}else{
									feMap.put(feName, feInfoHelper);
								}
								break;
							default:
							}
						}
					}
				}
			}		
		}
	}
	private static class FeInfoHelper {
		Object feObject;
		boolean isPrebuild;
	}

	/**
	 * An FE is active if an "active" file lies next to its felement.xml.
	 */
	private static boolean isFeActive(String feXml)
	{
		boolean isActive = false;
		
		// The "active" marker is looked for in the directory that holds felement.xml.
		File feXmlContainer = (new File(feXml)).getParentFile();

		File activeToken = new File(feXmlContainer, "active" );

		isActive = activeToken.exists();
		
		return isActive;
	}
	
	/**
	 * Return the path of the felement.xml file of the FE whose name
	 * is passed in.
	 * 
	 * @param name
	 * @param project Active project.
	 * 
	 * @return String file path of the felement.xml, null if no FE with
	 *         name is found.
	 */
	public static String locateFEXML(String name, Project project)
	{
		HashMap xmls = getFEXMLLocations(project);
		return (String)xmls.get(name);
	}

	/**
	 * Return the path of the localfelement.xml file of the FE whose name
	 * is passed in.
	 * 
	 * @param name
	 * @param project Active project.
	 * 
	 * @return String file path of the felement.xml, null if no FE with
	 *         name is found.
	 */
	public static String locateLocalFEXML(String name, Project project)
	{
		HashMap xmls = getLocalFEXMLLocations(project);
		
		return (String)xmls.get(name);
	}
	
	 protected static HashMap getFEShadowRoots(Project p)
	 {
		 String root_prop = p.getProperty(SHADOW_ROOT_PROP);
		 String type_prop = p.getProperty(SHADOW_TYPE_PROP);
		 
		 if(root_prop == null)
		 {
			 return null;
		 }
		 else
		 {
			 // Only the "simple" type, or no type, produces shadow roots; any other type gives
			 // none.
			 if(type_prop == null || type_prop.equalsIgnoreCase("simple"))
			 {
				 return getSimpleShadowRoots(p, root_prop);
			 }
			 else
			 {
				 return null;
			 }
		 }
	  }
	 
	 protected static HashMap getSimpleShadowRoots(Project p, String root_prop)
	 {
		 HashMap toReturn = null;
		 File f = new File(root_prop);
		 if(f.exists())
		 {
			 toReturn = new HashMap();
			 // A simple shadow root is a single container stored under the key "all".
			 toReturn.put("all", f.getAbsolutePath());
		 }
		 return toReturn;
	 }
	 
	 protected static HashMap getLocalShadowRoots(Project p, String root_prop)
	 {
		 HashMap toReturn = null;
		 File f = new File(root_prop, "WASX");
		 if(f.exists())
		 {
			 toReturn = new HashMap();
			 HashMap fitnessMap = generateFitnessMap(f.getAbsolutePath());
			 DownloadFeByLabel dfe = new DownloadFeByLabel();
			 dfe.setProject(p);
			 Iterator i = fitnessMap.keySet().iterator();
			 while(i.hasNext())
			 {
				 String key = (String)i.next();
				 FitnessLocation fl = (FitnessLocation)fitnessMap.get(key);
				 
				 // Each entry maps an FE name to <root>/WASX/<name>/<level>/expanded.
				 toReturn.put(key, 
							  new File(f,key + File.separator + 
									   fl.getLevel() + File.separator + 
									   "expanded").getAbsolutePath());
			 }
		 }
		 return toReturn;
	 }
	 
	 protected static HashMap generateFitnessMap(String root_dir)
	 {
		HashMap toReturn = new HashMap();
		File root = new File(root_dir);
		File[] fe_dirs = root.listFiles();
		for(int i = 0; i < fe_dirs.length; i++)
		{
			String fe_name = fe_dirs[i].getName();
			File[] fe_levels = fe_dirs[i].listFiles();
			// listFiles returns null for plain files in the root, which would throw here.
			for(int j = 0; j < fe_levels.length; j++)
			{
				String level = fe_levels[j].getName();
				
				if(new File(fe_levels[j], "expanded").exists())
				{
					BuildFitnessInfo bfi = 
						new BuildFitnessInfo(
											 new File(fe_levels[j], "build_fitness.xml").
											 getAbsolutePath());

					String feBaseDir = SettingsMgr.getInstance().getProperty("fe.base.dir");
					File feXml = getFeXmlFromFeRoot(fe_levels[j].getAbsolutePath(), feBaseDir);

					FEInfo fe_info = new FEInfo(feXml.getAbsolutePath());
					
					FitnessLocation fl = new FitnessLocation("committed",								
															 level, 
															 fe_info.getVersion().toString(),
															 bfi.getOSName(),
															 bfi);
					
					
					// An FE with several expanded levels keeps only the last level listed, since
					// later puts overwrite earlier ones.
					toReturn.put(fe_info.getName(), fl);
				}
			}
		}
		
		return toReturn;
	 }
	 
	 public static class FitnessLocation
	 {
		 String committed;
		 String level;
		 String version;
		 String platform;
		 BuildFitnessInfo bfi;
		 
		 /**
		  * location is set only through setLocation; the constructor leaves it null.
		  */
		 String location;

		 
		 public FitnessLocation(String c, String l,
								String v, String p, BuildFitnessInfo bfi)
		 {
			 committed = c;
			 level = l;
			 version = v;
			 platform = p;
			 this.bfi = bfi;
		 }

		 public void setLocation(String l)
		 {
			 location = l;
		 }

		 
		 public BuildFitnessInfo getBfi() { return bfi; }
		 public String getLevel() { return level; }
		 public String getPlatform() { return platform; }
		 public String getVersion() { return version; }
		 public String getCommitted() { return committed; }

		 public String getLocation() { return location; }

		 
		 public String toString()
		 {
			 return committed + " " + level + " " + platform +
				 " " + version;
		 }
		 
	 }
	 
}
