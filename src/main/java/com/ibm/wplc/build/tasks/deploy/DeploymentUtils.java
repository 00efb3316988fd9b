/*
 * Static helpers for deployment tasks. They cover path separator normalization, extension tests
 * that decide which files get token replacement, writing a token-resolved copy of a file, and
 * parsing target, boolean and delimited-list values. The token-replacing methods set the shared
 * VariableHelper to the given project before they replace tokens. stringToVector stores each new
 * Vector in a static field, and processString fills and returns that field.
 */
package com.ibm.wplc.build.tasks.deploy;

import com.ibm.wplc.build.utils.VariableHelper;
import com.ibm.wplc.deploy.model.ComponentCtx;
import com.ibm.wplc.deploy.model.DeployConstants;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.AbstractList;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.tools.ant.Project;

public class DeploymentUtils {
	
	/**
	 * Replaced by each stringToVector call; the Vector returned to the caller is this same object.
	 */
	private static AbstractList list;
	
	public static String formatPropertyValue(String value) {
		value = value.replace('\\', '/');
		return value;
	}
	
	/**
	 * Any exception during token replacement is swallowed, and the method returns null.
	 */
	public static File resolveInstallPath(String installLoc, Project project) {
		File installDir = null;
		
		try {
			// replace the variable tokens in the path
			VariableHelper varHelper = VariableHelper.getInstance();
			varHelper.setProject(project);
			
			String path = varHelper.replaceTokens(installLoc);
			installDir = new File(path);
		} catch(Exception ignore) {}
		
		return installDir;
	}
	
	public static boolean isJarFile(String filename) {
		return isFileType(filename, "jar");
	}
	
	public static boolean isPropertiesFile(String filename) {
		return isFileType(filename, "properties");
	}
	
	public static boolean isBatFile(String filename) {
		return isFileType(filename, "bat");
	}
	
	public static boolean isShFile(String filename) {
		return isFileType(filename, "sh");
	}
	
	public static boolean isPropertyFile(String filename) {
		return isFileType(filename, "property");
	}

	/**
	 * Compares the last targetExt.length() characters case-insensitively, with no dot required.
	 * For example, "myjar" matches "jar" and "run.SH" matches "sh". A name shorter than the
	 * extension makes substring throw, and a null name throws too. Both cases are caught and
	 * return false.
	 */
	public static boolean isFileType(String filename, String targetExt) {
		boolean isFileType = false;
		
		try {
			int len = filename.length();
			String ext = filename.substring(len - targetExt.length());
			isFileType = targetExt.equalsIgnoreCase(ext);
		} catch(Exception ignore) {}
		
		return isFileType;
	}
	
	/**
	 * The result depends only on the file name; the helper and component context are not used.
	 */
	public static boolean isTokenizedFile(File deployableFile, DeploymentHelper dplmtHelper, ComponentCtx compCtx) throws IOException {
		boolean isTokenizedFile = false;
		
		String filename = deployableFile.getName();
		
		// tokenize any properties, property, bat or sh files
		isTokenizedFile = isPropertiesFile( filename ) || isBatFile( filename ) || isShFile( filename ) || isPropertyFile( filename );
		
		return isTokenizedFile;
	}
	
	/**
	 * Output always goes to a file named "temp" beside the input, and any existing file of that
	 * name is deleted first. Two inputs in one directory therefore share the same output file.
	 */
	public static File getResolvedFile(File tokenizedFile, Project project) throws IOException {
		File resolvedFile = new File(tokenizedFile.getParentFile(), "temp");
		if(resolvedFile.exists()) {resolvedFile.delete();}
		
		try (BufferedReader reader = new BufferedReader(new FileReader(tokenizedFile));
			BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(resolvedFile))) {
		
			String line = null;
			// readLine drops line terminators, which is why each resolved line is given "\n"
			// again.
			while( null != (line = reader.readLine()) ) {
				String newLine = "\n";	
				
				VariableHelper.getInstance().setProject(project);
				String resolvedTxt = VariableHelper.getInstance().replaceTokens(line);
				
				// Lines are written with the platform default encoding and always end in "\n",
				// whatever the input used.
				out.write( resolvedTxt.getBytes() );
				out.write( newLine.getBytes() );
				
			}
			out.flush();
		}
		
		return resolvedFile;
	}
	
	public static int convertDeploymentTarget(String target) {
		int val;
		// Any value other than "development", including null, maps to the production target.
		if("development".equalsIgnoreCase(target)) { val = DeployConstants.TARGET_DEVELOPMENT; }
		else if("production".equalsIgnoreCase(target)) { val = DeployConstants.TARGET_PRODUCTION; }
		else { val = DeployConstants.TARGET_PRODUCTION; }
		return val;
	}
	
	/**
	 * Only "true" in any letter case gives true. A missing key gives null, which gives false.
	 */
	public static boolean getPropertyAsBoolean(Properties props, String key) {
		boolean val = false;
		String propVal = props.getProperty(key);
		val = Boolean.valueOf(propVal).booleanValue();
		
		return val;
	}
	
	/**
	 * The delimiter is a set of characters. Empty tokens are skipped and each token is trimmed, so
	 * "a, b,,c" gives [a, b, c]. A null string gives an empty Vector.
	 */
	public static Vector stringToVector(String s, String delimiter){
        list = new Vector();

        return (Vector) processString(s, delimiter);
	}
	
	public static Vector stringToVector(String s){
        list = new Vector();

        return (Vector) processString(s, ",");
	}
	
	
    private static AbstractList processString(String s, String delimiter)
    {
        if(s == null)
            return list;
        StringTokenizer st = new StringTokenizer(s, delimiter);
        while(st.hasMoreTokens()) 
        {
            String token = st.nextToken();
            list.add(token.trim());
        }

        return list;
    }

	
}
