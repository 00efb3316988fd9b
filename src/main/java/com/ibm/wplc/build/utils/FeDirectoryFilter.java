/*
 * Accepts subdirectories other than the build and log directories named in SettingsMgr and those
 * named prebuilds, tools or repository.
 */
package com.ibm.wplc.build.utils;

import com.ibm.wplc.build.settings.SettingsMgr;

import java.io.File;
import java.io.FileFilter;

public class FeDirectoryFilter implements FileFilter {
	/**
	 * Created when the class loads, so both settings are read only once.
	 */
	static FeDirectoryFilter	filter		 = new FeDirectoryFilter();

	String						buildDirNm	 = SettingsMgr
													 .getInstance()
													 .getProperty("build.dir.name");

	String						logDirNm	 = SettingsMgr
													 .getInstance()
													 .getProperty("fe.log.dir");

	private FeDirectoryFilter() {

	}

	public static FeDirectoryFilter getInstance() {
		return filter;
	}

	public boolean accept(File pathname) {
		boolean accept = false;

		// Checks are exact and case-sensitive, so a directory named Tools is still accepted, and a
		// setting that is null excludes nothing.
		if (pathname.isDirectory() && (!pathname.getName().equals(buildDirNm)
				&& !(pathname.getName().equals(logDirNm))
				&& !pathname.getName().equals("prebuilds") 
				&& !pathname.getName().equals("tools") 
				&& !pathname.getName().equals("repository") 
				)) 
		{
				accept = true;
			
		}
		return accept;
	}
}
