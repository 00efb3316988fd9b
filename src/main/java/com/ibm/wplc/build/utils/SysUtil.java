/*
 * Reads the process environment once through Ant and serves variables from that cached copy:
 * getEnvVars fills the static cache on first use, and getEnvVar looks names up in it.
 */
package com.ibm.wplc.build.utils;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import org.apache.tools.ant.taskdefs.Execute;

/**
 * Accessor for retrieving system settings.
 */
public class SysUtil {
	/**
	 * Use Ant's methods to read environment variables.
	 * @return properties from the environment via system call
	 * @exception IOException
	 */	
	private static Properties readEnvVars() throws IOException {
        Properties props = new Properties();
		Vector v = Execute.getProcEnvironment();
        Enumeration e = v.elements();
		while (e.hasMoreElements()) {
			String line = (String) e.nextElement();
			// Splits at the first '=', so a value may itself hold '='; lines with no '=' are
			// skipped.
			int pos = line.indexOf('=');
			if (pos == -1)
				continue;
			String key = line.substring(0, pos);
			String val = line.substring(pos + 1);
			props.put(key, val);
		}
		return props;
	}

	private static Properties s_envVars = null;
	public static Properties getEnvVars() {
		// On IOException the cache stays null, so a later call tries the read again.
		try {
			if (s_envVars == null)
				s_envVars = readEnvVars();
			return s_envVars;
		} catch (IOException io) {
			throw new RuntimeException("Cannot read environment variables");
		}
	}
	
	public static String getEnvVar(String var) {
		Properties props = SysUtil.getEnvVars();
		return props.getProperty(var);
	}
	
}
