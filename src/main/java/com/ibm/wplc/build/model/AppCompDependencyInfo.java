/*
 * Dependency record that also carries the name of the app-component it came from, which package
 * code assigns after construction.
 */
package com.ibm.wplc.build.model;

public class AppCompDependencyInfo extends DependencyInfo {

	protected String _appCompName;

	public AppCompDependencyInfo(String name, String version, String versionMatch, int type, String condition_if, String condition_unless) {
		super(name, version, versionMatch, type, condition_if, condition_unless);
	}

	public String getAppCompName() {
		return _appCompName;
	}

}
