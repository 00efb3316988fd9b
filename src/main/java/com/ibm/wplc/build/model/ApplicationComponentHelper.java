package com.ibm.wplc.build.model;

import com.ibm.wplc.build.tools.FETools;
import com.ibm.wplc.build.utils.ComponentDirectoryFilter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Stack;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

public class ApplicationComponentHelper {

	/**
	 * Parsed app-component.xml files keyed by path; the cache lives until clearAppCompCaches.
	 */
	private static HashMap<String, ApplicationComponent> _appComponentMap = new HashMap<String, ApplicationComponent>();
	
	/**
	 * Component lists per app-component.xml and flags: public-output-visible only, and unfiltered.
	 * The caches are plain HashMaps, so callers must keep access to one thread.
	 */
	private static HashMap<String,List<ComponentInfo>> _visibleCompsMap = new HashMap<String,List<ComponentInfo>>();
	private static HashMap<String,List<ComponentInfo>> _allCompsMap = new HashMap<String,List<ComponentInfo>>();
	
	public static ApplicationComponent getAppComp(String appCompXml) {
		
		ApplicationComponent appComp = null;

		appComp = _appComponentMap.get(appCompXml);
		if (null == appComp) {
			appComp = parseAppCompXml(appCompXml);
			_appComponentMap.put(appCompXml, appComp);	
		}

		
		return appComp;
		
	}
	
	
	/**
	 * Walks up from the component's component.xml and uses the nearest ancestor app-component.xml;
	 * returns null if none is found or the component can't be located.
	 */
	public static ApplicationComponent getAppComp(String buildCompName, Project project) {
		ApplicationComponent appComp = null;

		String compXml = FETools.locateComponent(buildCompName, project);
		if (null != compXml) {
			File temp = new File(compXml);
			File appCompDir;
			while ( (appCompDir = temp.getParentFile()) != null) {
				File appCompXml = new File(appCompDir, "app-component.xml");
				if (appCompXml.exists()) {
					appComp = getAppComp(appCompXml.getAbsolutePath());
					break;
				}
				temp = appCompDir;
			}
		} else {
			project.log("Could not locate component [" + buildCompName + "]");
		}
		return appComp;
	}

	public static void clearAppCompCaches() {
		_appComponentMap.clear();
		_visibleCompsMap.clear();
		_allCompsMap.clear();		
	}
	
	private static ApplicationComponent parseAppCompXml(String xmlFile) {
		
		ApplicationComponent appComp = new ApplicationComponent();
		
		try {
			XMLReader reader = XMLReaderFactory.createXMLReader();
			try {
				// Turns off external entity expansion where the parser supports it; parsers
				// without the features still parse.
				reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException ignore) {
				// parser does not support these features
			}
			AppComponentParser parser = new AppComponentParser(appComp);
			reader.setContentHandler(parser);
			reader.setErrorHandler(parser);

			InputSource source = new InputSource(xmlFile);
			reader.parse(source);			
		} catch (Exception e) {
			// Only the message is kept, so the original exception's stack trace is lost.
			throw new BuildException(e.getMessage());
		}
		
		return appComp;
	}

	/**
	 * SAX handler filling an ApplicationComponent from attributes on <app-component> and the text
	 * of level, description, owner and owner-email.
	 */
	static final class AppComponentParser extends DefaultHandler {
		
		ApplicationComponent appComp;
		boolean isLevel;
		boolean isDesc;
		boolean isOwner;
		boolean isOwnerEmail;
		AppComponentParser(ApplicationComponent ac) {
			appComp = ac;
		}

		public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {

			// Compares localName, which is only filled in when the reader is namespace-aware.
			if ("app-component".equals(localName)) {
				String val = atts.getValue("name");
				if (null != val && val.length() > 0)
					appComp._name = val;
				val = atts.getValue("spec-version");
				if (null != val && val.length() > 0)
					appComp._specVersion = val;
			} else if ("level".equals(localName)) {
				isLevel = true;
			} else if ("description".equals(localName)) {
				isDesc = true;
			} else if ("owner".equals(localName)) {
				isOwner = true;
			} else if ("owner-email".equals(localName)) {
				isOwnerEmail = true;
			}
		}

		/**
		 * characters may deliver an element's text in several chunks; each chunk is added to the
		 * field, and whitespace around the number of <level> is skipped.
		 */
		public void characters(char[] ch, int start, int len) throws SAXException {

			String text = new String(ch, start, len);
			if (isLevel && text.trim().length() > 0) {
				try {
					int level = Integer.parseInt(text.trim());
					appComp._level = level;
				} catch (NumberFormatException e) {
					throw new SAXException("app-component.xml element <level> must be an integer", e);
				}
			} else if (isDesc) {
				appComp._description = null == appComp._description ? text : appComp._description + text;
			} else if (isOwner) {
				appComp._owner = null == appComp._owner ? text : appComp._owner + text;
			} else if (isOwnerEmail) {
				appComp._ownerEmail = null == appComp._ownerEmail ? text : appComp._ownerEmail + text;
			}
		}

		public void endElement(String namespaceURI, String localName, String rawName) throws SAXException {

			if ("level".equals(localName)) {
				isLevel = false;
			} else if ("description".equals(localName)) {
				isDesc = false;
			} else if ("owner".equals(localName)) {
				isOwner = false;
			} else if ("owner-email".equals(localName)) {
				isOwnerEmail = false;
			}
		}
	}

	
	/**
	 * Expands a dependency on an app-component into one dependency per build component inside it;
	 * soft dependencies on components that can't be found yield an empty list, while hard ones
	 * throw.
	 */
	public static List getDependencyInfos( 
		String compName,
		DependencyInfo appCompDepInfo,
		Project project,
		boolean recursive ) {
		
		List depInfos = new ArrayList();
		Set appCompXmls = FETools.locateAppComponentXmls(appCompDepInfo.getName(), project);
		
		if (  ( null == appCompXmls ) || ( appCompXmls.size() == 0 ) ) {
			if ( appCompDepInfo instanceof SoftDependencyInfo ) {
				// we don't support soft dependencies on non-visible components - ignore and log
				project.log("Ignoring [" + compName + "] <soft-dependency> on non-visible component [" + appCompDepInfo.getName() + "]", 
						Project.MSG_DEBUG);
				return depInfos;
			} else {
				String msg = "Cannot find app-component.xml for \"app-component\" dependency [ " + appCompDepInfo.getName() + " ] " +
					"stated in the following component [ " + compName + " ]. Verify that the FE containing the dependant component " +
					"can see the FE containing the app-component";
				throw new BuildException(msg);
			}
		}
		
		Iterator acXmls = appCompXmls.iterator();
		while ( acXmls.hasNext() ) {
			String appCompXml = (String)acXmls.next();
			List comps = null; 
			
			// With ignoreOutputVisibility=true, components are not filtered by public-output.
			boolean ignoreOutputVis = "true".equals(project.getProperty("ignoreOutputVisibility"));
			if ( ignoreOutputVis ) {
				// Goes through _allCompsMap, keyed by path and flags.
				comps = locateAppCompBldComps( appCompXml, project, recursive, false, false );
			} else {
				
				// helper that caches the visible app comps by path and the 'recursive'
				// deep look for sub components
				comps = locateVisbibleAppCompBldComps( appCompXml, project, recursive);
			}
			
			Iterator it = comps.iterator();
			while ( it.hasNext() ) {
				ComponentInfo visibleCompInfo = (ComponentInfo)it.next();
				String name = visibleCompInfo.getName();
				int type = visibleCompInfo.getType();
				//TODO: copy the fields - function?
				String version = appCompDepInfo.getVersion();
				String versionMatch = appCompDepInfo.getVersionMatch();
				String condition_if = null;
				String condition_unless = null;
				DependencyInfo depInfo = null;
				
				// TODO: an app-component may move to be the output of another component in the FE
				// that encompasses more than just what the <public-output> of the specified 
				// app-component.xml should they ? if component X is output by component Y which
				// is output by component Z is X a dependant ? what version do we take ?
				// the version specified on the dependency or X's or Y's ?
				
				if (  appCompDepInfo instanceof SoftDependencyInfo) {
					// Conditions are deliberately null; only the version constraint is carried
					// over from the original dependency.
					SoftDependencyInfo sdi = new SoftDependencyInfo(name, version, versionMatch, type, condition_if, condition_unless);
					sdi._offeringTargets = ((SoftDependencyInfo)appCompDepInfo).getOfferingTargets();
					depInfo = sdi;
				} else {
					AppCompDependencyInfo adi = new AppCompDependencyInfo(name, version, versionMatch, type, condition_if, condition_unless);
					adi._appCompName = appCompDepInfo.getName();
					depInfo = adi;
				}
				
				// TODO: check for duplicates here
				depInfos.add(depInfo);
			}
		}
		return depInfos;
	}
	
	private static List locateVisbibleAppCompBldComps(String appCompXml, 
			Project project, 
			boolean recursive) {
		
		// The cache key holds the recursive flag, so each choice gets its own list for that path.
		String key = appCompXml + "|" + recursive;
		List visibleComps = _visibleCompsMap.get(key);
		if (null == visibleComps) {
			File appCompXmlFile = new File(appCompXml);
			File appCompDir = appCompXmlFile.getParentFile();
			if (null == visibleComps) 
				visibleComps = new ArrayList<ComponentInfo>(25);
			collectAppCompBldComps(appCompDir, visibleComps, project, true, recursive, false);
			_visibleCompsMap.put(key, visibleComps);
		}
		return visibleComps;
	}

	/**
	 * method to return the all the components that comprise an app-component.xml which
	 * can be optionally constrained by the 'public-output' defined.
	 * 
	 * @param appCompXml - The xml document that mark's the app-component
	 * @param project - An ant Project
	 * @param recursive - look down for sub components that have component.xml files
	 * @param visibleCompsOnly - is the list of components restricted by the system defined 'public-output' provides
	 * @param includeDisabledComps - return the disabled components
	 * 
	 * @return A list of ComponentInfo objects
	 */
	public static List locateAppCompBldComps(String appCompXml, Project project, 
			boolean recursive, 
			boolean visibleCompsOnly, 
			boolean includeDisabledComps) {

		// Cached by path and the recursive, visibleCompsOnly and includeDisabledComps flags, so a
		// call with other flags gets its own list.
		String key = appCompXml + "|" + recursive + "|" + visibleCompsOnly + "|" + includeDisabledComps;
		List comps = _allCompsMap.get(key);
		if (null == comps) {
			File appCompXmlFile = new File(appCompXml);
			File appCompDir = appCompXmlFile.getParentFile();
			if (null == comps)
				comps = new ArrayList<ComponentInfo>(25);
			collectAppCompBldComps(appCompDir, comps, project, visibleCompsOnly, recursive, includeDisabledComps);
			_allCompsMap.put(key, comps);			
		}
		
		return comps;
	}
	
	public static List locateAppCompBldComps(String appCompXml, 
			boolean recursive, 
			boolean visibleCompsOnly, 
			boolean includeDisabledComps) {
		
		return locateAppCompBldComps( appCompXml, null, recursive, visibleCompsOnly, includeDisabledComps );
		
	}
	
	/**
	 * Returns the name of the app-component owner of a specified component.xml file.
	 * @param compXml A String containing the filespec of the build component.xml
	 * @return The name of the app-component owner.
	 */
	public static String getAppComponentName(String compXml) {
		String appComp = null;
		String compName = ComponentInfoHelper.getComponentName(compXml);
		appComp = getAppCompNameFromBuildCompName(compName);
		return appComp;
	}
	
	/**
	 * Derive the name of an app-component based on a build component name. 
	 * This assumes that the app-component is at the root 
	 * of the build component name. 
	 * @param compName - a buildable, non-empty component name
	 * @return The app-component name that owns the buildable or null if the compName arg is null or path is not ok.
	 */
	public static String getAppCompNameFromBuildCompName(String compName) {
		// Returns the part before the first '/', e.g. "foo\\bar\\baz" gives "foo"; null if the
		// name is null or has no separator.
		String appCompName = null;
		try {
			String cName = compName.replace('\\','/'); // cross platform support
			appCompName = cName.substring(0,cName.indexOf('/')); 
		} catch (Exception ignore) {}
		return appCompName;
	}
	
	/**
	 * Paths of the component.xml files currently being processed, used to detect cycles.
	 */
	static Stack _dupCompXmls = new Stack();
	
	/**
	 * Synchronized because _dupCompXmls is shared; it goes depth-first through directories without
	 * a component.xml until it finds those that have one.
	 */
	private static synchronized void collectAppCompBldComps(File appCompSubDir, 
			List bldComps, 
			Project project, 
			boolean visibleCompsOnly, 
			boolean recursive, boolean includeDisabledComps) {

		File[] buildCompDirs = appCompSubDir.listFiles(ComponentDirectoryFilter.getInstance());
		if (null != buildCompDirs) {
			for (int i=0; i<buildCompDirs.length; i++) {
				File buildCompDir = buildCompDirs[i];
				// define as buildable if the directory at least contains a component.xml file
				File compXmlFile = new File(buildCompDir, "component.xml");
				if (!compXmlFile.exists()) {
					collectAppCompBldComps(buildCompDir, bldComps, project, visibleCompsOnly, recursive, includeDisabledComps);
				} else {
					String compXmlPath = compXmlFile.getAbsolutePath();
					// a component.xml already being processed further up the stack means a circular reference
					if (_dupCompXmls.search(compXmlPath) != -1) {
						String triggerComp = getAppComponentName(compXmlPath);
						String msg = "Circular app-component dependency found processing component.xml [ " + compXmlPath + " ]. ";
						Iterator dups = _dupCompXmls.iterator();
						
						while ( dups.hasNext() ) {
							String circleCompXml = (String)dups.next();
							String appCompName = getAppComponentName(circleCompXml);
							msg = msg + "[" + appCompName + "] ";
							if ( dups.hasNext() ) {
								msg = msg + "depends on ";
							} else {
								msg = msg + "depends on [" + triggerComp + "].";
							}
						}
						throw new RuntimeException(msg);
					} 
					_dupCompXmls.push(compXmlPath);
					
					try {
						ComponentInfo compInfo = null;
						// if we are within an app-component look down for sub projects with component.xml files
						// and they could be another app-component
						if (recursive) {
							if (null != project) {
								project.log("Examining app-component sub component [" + compXmlPath + "]");
							}
							compInfo = ComponentInfoHelper.getComponentInfo(compXmlFile);
						} else {
							// otherwise just add one component file found
							compInfo = ComponentInfoHelper.getComponentInfo(compXmlFile.getAbsolutePath(), false);
						}
						boolean compIsDisabled = compInfo.isDisabled(project);
						// This amounts to: include when not disabled or when disabled components
						// are wanted.
						if ((compIsDisabled && includeDisabledComps) || !compIsDisabled) {
							if (visibleCompsOnly) {
								List visibleOutputs = ComponentInfoHelper.getPublicOutput(compInfo);
								if ( visibleOutputs.size() > 0 ) {
									bldComps.add(compInfo);
								}
							} else {
								bldComps.add(compInfo);
							}
						}
					} finally { 
						// Popped in finally so that an exception does not leave a stale entry that
						// would later be reported as a circular dependency.
						_dupCompXmls.pop(); 
					}
				}
			}
		}
	}
	
	/**
	 * Determines if the components are in the same app-component. 
	 * 
	 * @param compInfo1 - The first component
	 * @param compInfo2 - The second component
	 * @param project - An optional project to log exceptions to
	 * 
	 * @return A boolean - true: both names are under the same component in a path sense, false otherwise
	 */
	public static boolean buildCompsShareAppComp( ComponentInfo compInfo1, ComponentInfo compInfo2, Project project ) {
		return buildCompsShareAppComp(compInfo1.getName(), compInfo2.getName(), project);
	}
	
	/**
	 * Determines if the names of components are in the same app-component. 
	 * 
	 * @param compName1 - The name of the first component
	 * @param compName2 - The name of the second component
	 * @param project - An optional project to log exceptions to
	 * 
	 * @return A boolean - true: both names are under the same component in a path sense, false otherwise
	 */
	public static boolean buildCompsShareAppComp( String compName1, String compName2, Project project ) {
		boolean sameAppComp = false;
		try {
			String appCompName1 = getAppCompNameFromBuildCompName(compName1);
			String appCompName2 = getAppCompNameFromBuildCompName(compName2);
			// If the first name has no app-component, this throws a NullPointerException, which is
			// caught and yields false.
			sameAppComp = appCompName1.equals(appCompName2);
		} catch (RuntimeException e) {
			if (null != project) {
				String msg = "Exception determining if [ " + compName1 + " ] shares app-component with [ " + compName2 + " ]";
				project.log(msg,Project.MSG_DEBUG);
			}
		}
		return sameAppComp;
	}
	
	
}
