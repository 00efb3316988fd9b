/*
 * Holds an app-component's name, level, description, spec version and owner details, filled in
 * directly by package code; identity rests on name plus spec version.
 */
package com.ibm.wplc.build.model;

public class ApplicationComponent {

	/**
	 * Value of _level until a level is assigned.
	 */
	public static final int LEVEL_NOT_SET = -1;

	String _name;
	int _level = LEVEL_NOT_SET;
	String _description;
	String _specVersion;
	String _owner;
	String _ownerEmail;

	public int getLevel() {
		return _level;
	}

	public String getDescription() {
		return _description;
	}

	public String getName() {
		return _name;
	}

	public String getSpecVersion() {
		return _specVersion;
	}

	public String getOwner() {
		return _owner;
	}

	public String getOwnerEmail() {
		return _ownerEmail;
	}

	/**
	 * Hashes the name and spec version that equals compares; throws NullPointerException if name
	 * is unset, as equals does, while specVersion gets a null default.
	 */
	public int hashCode() {
		String specVersion = null == _specVersion ? "" : _specVersion;
		int hash = _name.hashCode();
		hash += specVersion.hashCode();
		return hash;
	}

	/**
	 * A null spec version counts as "", so name "a" with null equals name "a" with "", and
	 * hashCode agrees. A null name throws NullPointerException.
	 */
	public boolean equals(Object o) {
		if (!(o instanceof ApplicationComponent))
			return false;

		ApplicationComponent other = (ApplicationComponent)o;
		boolean equals = false;
		String thisSpecVersion = null == _specVersion ? "" : _specVersion;
		String otherSpecVersion = null == other._specVersion ? "" : other._specVersion;

		equals = _name.equals(other._name) && thisSpecVersion.equals(otherSpecVersion);

		return equals;
	}

	public String toString() {
		return _name;
	}
}
