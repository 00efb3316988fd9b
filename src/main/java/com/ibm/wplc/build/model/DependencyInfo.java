/*
 * Describes one dependency by name, version, version-match rule and BuildConstants type code. It
 * carries an Ant-style if/unless condition that isDisabled evaluates against a project, and
 * toString gives the type code a readable name.
 */
package com.ibm.wplc.build.model;

import org.apache.tools.ant.Project;

public class DependencyInfo {

	protected int _type;
	protected String _name;	
	protected String _version;
    protected String _condition_if;
    protected String _condition_unless;
    protected String _versionMatch;
    /**
     * Defaults to false; because it is protected, only this package or subclasses can set it.
     */
    protected boolean _isAppCompDependency;
	
	DependencyInfo( String name, String version, String versionMatch, int type, String condition_if, String condition_unless )
	{
		_name = name;
		_version = version;
		_versionMatch = versionMatch;		
		_type = type;
		_condition_if = condition_if;
		_condition_unless = condition_unless;
	}
	
	public int getType(){
		return this._type;
	}	
	
	public String getName(){
		return this._name;
	}

	public String getVersion(){
		return this._version;
	}
	
	public String getVersionMatch(){
		return _versionMatch;
	}
	
	public boolean isAppCompDependency(){
		return this._isAppCompDependency;
	}
	
	public boolean isDisabled(org.apache.tools.ant.Project p){
		
		boolean disabled = false;
		// p is dereferenced only when a condition is set, so a null project works only for
		// unconditional dependencies. Either failing test disables the dependency.
		if (_condition_if != null && p.getProperty(_condition_if) == null) {
            disabled = true;
        }
        if (_condition_unless != null && p.getProperty(_condition_unless) != null) {
            disabled = true;
        }

        return disabled;
	}	
	
	public String toString(){
		String rc = "[Name: " + getName() + ", Version: " + getVersion() + ", Type: ";
		
		// A type code without a case here leaves the Type part empty, as in "[Name: a, Version: 1,
		// Type: ]".
		switch( getType() ){
			case BuildConstants.TYPE_JAR:
				rc += "jar";
				break;
			case BuildConstants.TYPE_SCRIPT:
				rc += "script";
				break;
			case BuildConstants.TYPE_PROPERTIES:
				rc += "properties";
				break;
			case BuildConstants.TYPE_LIBRARY:
				rc += "library";
				break;
			case BuildConstants.TYPE_EXECUTABLE:
				rc += "executable";
				break;
			case BuildConstants.TYPE_FILE:
				rc += "file";
				break;
			case BuildConstants.TYPE_APP_COMP:
				rc += "app-component";
				break;
				
		}
		
		rc += "]"; 
		return rc;
	}
}
