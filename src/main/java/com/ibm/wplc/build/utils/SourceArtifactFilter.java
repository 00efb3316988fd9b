package com.ibm.wplc.build.utils;

import com.ibm.wplc.build.settings.SettingsMgr;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Filters out filenames that correspond to files that are
 * typically included in CVS repositories, but we prefer
 * not to export.
 */
public class SourceArtifactFilter implements FileFilter {   
	/**
	 * The list is static but is filled by the constructor; it is ready because this eager instance
	 * is built when the class loads.
	 */
	private static SourceArtifactFilter _filter = new SourceArtifactFilter(); 
	private static List _ignorableSrcArtifacts;
	
	private SourceArtifactFilter() {
		initIgnorableSrcArtifacts();
	}
	
	public static SourceArtifactFilter getInstance() {
		return _filter;
	}
	
	/**
	 * Initializes the list of filenames to ignore when copying source artifacts.
	 */
	private static void initIgnorableSrcArtifacts() {
		String ignorableSrcFileNames = SettingsMgr.getInstance().getProperty("ignorable.src.artifacts");
		// The list comes from the "ignorable.src.artifacts" setting, split by StringUtil.toVector,
		// and is fixed once the class is loaded.
		Vector filenames = StringUtil.toVector(ignorableSrcFileNames);
		
		// initialize our list based on number of names to ignore
		_ignorableSrcArtifacts = new ArrayList(filenames.size());
		
		// copy each ignorable file name into the list
		Iterator it = filenames.iterator();
		while (it.hasNext()) {
			String ignorableName = (String) it.next();
			_ignorableSrcArtifacts.add(ignorableName);
		}
	}
	
	/**
	 * Filters out filenames that correspond to files that are
	 * typically included in CVS repositories, but we prefer
	 * not to export.
	 *
	 * @see java.io.FileFilter#accept(File)
	 */
	public boolean accept(File pathname) {
		boolean accept = true;
		
		// Only the last path component is compared, exactly and with case, so any file or
		// directory with a listed name is rejected at any depth.
		if (_ignorableSrcArtifacts.contains(pathname.getName())) {
			accept = false;
		}
		
		return accept;
	}

}
