package com.ibm.wplc.build.utils;

import com.ibm.wplc.build.settings.SettingsMgr;

import java.util.Hashtable;
import java.util.Properties;

import org.apache.tools.ant.Project;

/**
 * Helper for token replacement.
 * 
 */
public class VariableHelper
{
	private static VariableHelper _varHelper = new VariableHelper();
	private static MacroEngine _sysPropEngine;
	private static MacroEngine _mantisPropEngine;
	private static Project _project;

	/**
	 * Runs when the class loads, so environment variables and settings are captured once.
	 */
	private VariableHelper() {
		init();
	}

	/**
	 * Set up the properties and append a prefix.  Keep separate
	 * from settings props.
	 */
	private void init() {
		_sysPropEngine = new MacroEngine();
		// Environment variables are only reachable as ${env.NAME}.
		_sysPropEngine.addProperties("env.", SysUtil.getEnvVars());
		
		_mantisPropEngine = new MacroEngine();
		Properties props = SettingsMgr.getInstance().getProperties();	
		_mantisPropEngine.addProperties(props);
	}

	public static VariableHelper getInstance() {
		return _varHelper;
	}

	/**
	 *	Amends properties of this object.
	 */
	public void addProperty(String key, String value) {
		_mantisPropEngine.addProperty(key,value);
	}
	
	public void setProject(Project p) {
		_project = p;
	}
	
	public Project getProject() {
		return _project;
	}
	
	public String getProjectProperty(String name) {
		return _project.getProperty(name);
	}

	public String getEnvProperty(String name) {
		return _sysPropEngine.replace(
			new StringBuffer().append("${env.").append(name)
			.append("}").toString()
			);
	}

	public String replaceTokens(String s) {
		if( null == s)	return s;

		// Resolution order is environment, then Ant project properties, then settings; the first
		// source that defines a name wins.
		String replaced = _sysPropEngine.replace(s);

		if(tokensExist(replaced)) {
			replaced = replaceProjectTokens(replaced);
		}

		if(tokensExist(replaced)) {
			replaced = _mantisPropEngine.replace(replaced);
		}

		return replaced;
	}
	
	/**
	 * Replaces the first occurrence of a  given token with a 
	 * string.
	 * @param subject the malleable string
	 * @param token the object to be replaced
	 * @param replacement the string to replace 
	 * @return a string with the token replaced
	 */ 
	public String replaceToken(String subject, String token, String replacement) {
		String replaced = subject;
	
		if(subject.indexOf(token) > -1) {
			int start = subject.indexOf(token);
			// Replaces up to the first '}' after the token; if there is none, the token itself.
			int len = subject.substring(start).indexOf('}');
			if (len < 0) len = token.length() - 1;
			StringBuffer buf = new StringBuffer(subject);
			buf.replace(start, start+(len+1), replacement);
			replaced = buf.toString();
		}
		
		return replaced;
	}

	/**
	 * Process tokens with project properties.
	 */
	private final String replaceProjectTokens(String s) {
		String replaced = s;

		if(null != _project)	
		{
			// get all the properties from the project
			Hashtable props = _project.getProperties();
			MacroEngine propEngine = new MacroEngine(props);
			replaced = propEngine.replace(s);
		}

		return replaced;
	}

	/**
	 * Check if the string has tokens.
	 */
	public final boolean tokensExist(String s) {
		boolean tokenExists = false;

		// A '}' after the first "${" means a complete token exists, so "${a} ${" counts as having
		// tokens.
		int tokenOpenerPos = s.indexOf("${");
		int tokenCloserPos = s.lastIndexOf('}');

		if(tokenOpenerPos > -1 && tokenCloserPos > -1
				&& tokenCloserPos > tokenOpenerPos) {
			tokenExists = true;
		}

		return tokenExists;
	}

}
