package com.ibm.wplc.deploy.utils;

import com.ibm.wplc.build.utils.MacroEngine;
import com.ibm.wplc.build.utils.SysUtil;

import java.util.Hashtable;

import org.apache.tools.ant.Project;

/**
 * All tokens in metadata file must be replaced with actual values before deployment.
 * Tokens are resolved in this order:
 *   1. Environment variables, referenced as ${env.NAME}.
 *   2. Ant project properties.
 *   3. WebSphere configuration properties added via addProperty().
 * 
 */
public class DeployVariableHelper {

	/**
	 * Singleton built during class initialisation. The environment-variable engine is loaded once
	 * and never refreshed.
	 */
	private static DeployVariableHelper _varHelper = new DeployVariableHelper();
	private static MacroEngine _sysPropEngine;
	private static MacroEngine _wpConfigPropEngine;
	/**
	 * Static, so the last setProject call wins for every user of the helper.
	 */
	private static Project _project;
	
	private DeployVariableHelper() {
		init();
	}
	
	private void init() {
		_sysPropEngine = new MacroEngine();		
		_sysPropEngine.addProperties("env.", SysUtil.getEnvVars());
		_wpConfigPropEngine = new MacroEngine();		
	}
	
	public static DeployVariableHelper getInstance() {
		return _varHelper;
	}
	
	public void addProperty(String key, String value) {
		_wpConfigPropEngine.addProperty(key, value);
	}
	
	public void setProject(Project project) {
		_project = project;
	}

	public Project getProject() {
		return _project;
	}
	
	/**
	 * Throws NullPointerException if setProject has not been called.
	 */
	public String getProjectProperty(String name) {
		return _project.getProperty(name);
	}
	
	public String getEnvProperty(String name) {
		return _sysPropEngine.replace("${env." + name + "}");
	}
		
	/**
	 * Each later stage runs only if "${...}" remains, so an earlier source wins when two sources
	 * define the same name.
	 */
	public String replaceTokens(String text) {
		if (null == text) {
			return text;
		}
		
		String replaced = _sysPropEngine.replace(text);
		
		if (tokensExist(replaced)) {
			replaced = replaceProjectTokens(replaced);
		}
		
		if (tokensExist(replaced)) {
			replaced = _wpConfigPropEngine.replace(replaced);
		}
		
		return replaced;
	}
	
	/**
	 * Replaces a token with the specified replacement text in subject text.
	 * The replaced range runs from the token up to the next closing brace.
	 * @param subject The subject text
	 * @param token The token to replace
	 * @param replacement The replacement text
	 */
	public String replaceToken(String subject, String token, String replacement) {
		String replaced = subject;
		if (subject.indexOf(token) > -1) {
			int start = subject.indexOf(token);
			// Measured from the token start. If no '}' follows, the token itself is replaced.
			// Example: "a${x}b" with token "${x" gives start 1, len 3, and replaces indexes 1 to 5.
			int len = subject.substring(start).indexOf('}');
			if (len < 0) len = token.length() - 1;
			StringBuffer buf = new StringBuffer(subject);
			buf.replace(start, start+(len+1), replacement);
			replaced = buf.toString();
		}
		
		return replaced;
	}
	
	private final String replaceProjectTokens(String text) {
		String replaced = text;
		if (null != _project) {
			Hashtable props = _project.getProperties();
			// Built from the project's current properties on every call, so properties set later
			// are seen.
			MacroEngine propEngine = new MacroEngine(props);
			replaced = propEngine.replace(text);
		}
		return replaced;
	}

	
	/**
	 * Indicates if the specified text contains a ${...} variable pattern
	 * 
	 * @param text The text that may contain the vars
	 * @return true if a variable pattern exists in the text, false
	 *         otherwise
	 */
    public final boolean tokensExist(String text) {
    	boolean tokenExists = false;
    			
		// A '}' after the first "${" means a complete token exists, so "${a} ${b" gives true.
		int tokenOpenerPos = text.indexOf("${");
		int tokenCloserPos = text.lastIndexOf('}');
		
		if ((tokenOpenerPos > -1) && (tokenCloserPos > -1) &&
			(tokenCloserPos > tokenOpenerPos)) {
			
			tokenExists = true;
		} 

    	return tokenExists;
    }	
	
	
}
