package com.ibm.wplc.build.model;

/**
 * Holds two directory paths for an FE; the class only stores them.
 */
public class AltFeStructure {

	private String _feBaseDir;
	private String _feCodeDir;

	/**
	 * @return Returns the feBaseDir.
	 */
	public String getFeBaseDir() {
		return _feBaseDir;
	}
	/**
	 * @param feBaseDir The feBaseDir to set.
	 */
	public void setFeBaseDir(String feBaseDir) {
		_feBaseDir = feBaseDir;
	}
	/**
	 * @return Returns the feCodeDir.
	 */
	public String getFeCodeDir() {
		return _feCodeDir;
	}
	/**
	 * @param feCodeDir The feCodeDir to set.
	 */
	public void setFeCodeDir(String feCodeDir) {
		_feCodeDir = feCodeDir;
	}

}
