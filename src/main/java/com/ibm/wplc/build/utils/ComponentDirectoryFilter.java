/*
 * Accepts subdirectories except the build directory, the log directory and any directory named
 * javadoc, with the first two names read from SettingsMgr.
 */
package com.ibm.wplc.build.utils;

import com.ibm.wplc.build.settings.SettingsMgr;

import java.io.File;
import java.io.FileFilter;

public class ComponentDirectoryFilter implements FileFilter {
	/**
	 * Built when the class loads, so both settings are read once and later changes to them are not
	 * seen.
	 */
	static ComponentDirectoryFilter filter		   = new ComponentDirectoryFilter();

	String							buildDirNm	= SettingsMgr
																								.getInstance()
																					          .getProperty("build.dir.name");

	String							logDirNm		= SettingsMgr
																								.getInstance()
																								.getProperty("fe.log.dir");
	
	private ComponentDirectoryFilter() {

	}

	public static ComponentDirectoryFilter getInstance() {
		return filter;
	}


	public boolean accept(File pathname) {
		boolean accept = false;

		// Names match exactly and case-sensitively, and a setting that is null excludes nothing.
		if (pathname.isDirectory() && (!pathname.getName().equals(buildDirNm)
				&& !(pathname.getName().equals(logDirNm))
			    && !pathname.getName().equals("javadoc"))) {
				accept = true;
		}
		return accept;
	}

}
