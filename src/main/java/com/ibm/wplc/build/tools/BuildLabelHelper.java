/*
 * Finds and reads build-label files and groups FE dependencies by build stream. Streams and labels
 * are compared only by their leading letters, which getStreamLetters takes up to the first digit.
 * That same prefix picks the label file name, so "abc70" and "abc71" share one file.
 */
package com.ibm.wplc.build.tools;

import com.ibm.wplc.build.model.FEDependencyInfo;
import com.ibm.wplc.build.settings.SettingsMgr;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.tools.ant.Project;

public class BuildLabelHelper {

	protected static SimpleDateFormat _buildLabelFormat;
	
	public static File locateBuildLabelFile( File feRoot, Project project ){
		String stream = SettingsMgr.getCurrentBuildStream(project);
		return locateBuildLabelFile(feRoot, stream);
	}

	/**
	 * The name is prefix + stream letters + '.' + extension, placed under feRoot. For stream
	 * "abc70" that is prefix + "abc." + extension.
	 */
	public static File locateBuildLabelFile(final File feRoot, final String buildStream) {
		String bldLblFilePrefix = SettingsMgr.getInstance().getProperty("build.label.file.prefix");
		String bldLblFileExt = SettingsMgr.getInstance().getProperty("build.label.file.ext");
		File lwpVersionFile = null;
		String streamLetters = getStreamLetters(buildStream);
		
		String labelFile = bldLblFilePrefix + streamLetters;
		labelFile += '.';
		labelFile += bldLblFileExt;
		lwpVersionFile = new File(feRoot, labelFile);
		return lwpVersionFile;
	}

	/**
	 * Stops at the first digit, so "WP61x" gives "WP" and a stream starting with a digit gives an
	 * empty string.
	 */
	private static String getStreamLetters(String stream){
		StringBuffer streamLetters = new StringBuffer();
		for(int i = 0; i < stream.length();  i++){
			char c = stream.charAt(i);
			boolean isAlpha = false;
			try{
				// a character counts as a stream letter if it is not a digit
				Integer.parseInt(""+c);
			} catch(NumberFormatException e){
				isAlpha = true;
			}
			if(isAlpha){
				streamLetters.append(c);
			} else {
				break;
			}
		}
		return streamLetters.toString();
	}

	/**
	 * Returns the file's first line as the label. It returns null when the file is null or
	 * missing, and also when reading fails; that failure is only logged.
	 */
	public static String getBuildLabel(File bldLblIndctr, Project project){
		String buildLabel = null;
		if(null != bldLblIndctr && bldLblIndctr.exists()){
			try {
				BufferedReader reader = new BufferedReader(new FileReader(bldLblIndctr));
				buildLabel = reader.readLine();
				reader.close();
			} catch (Exception e) {
				project.log("Could not read build label from file [ " + bldLblIndctr.getAbsolutePath() + " ]");
			}
		} else {
			return null;
		}
		return buildLabel;
	}

	/**
	 * Maps each stream to a set of FE names. A null or empty stream falls back to the current
	 * build stream, and the set keeps each name once per stream.
	 */
	public static Map getFesByBuildStream(Collection feDepInfosToDownload, Project project){
		HashMap fesByBuildStream = new HashMap(feDepInfosToDownload.size());
		//Iterator to decide which build stream to download from
		Iterator it = feDepInfosToDownload.iterator();
		while(it.hasNext()){
			FEDependencyInfo feDepInfo = (FEDependencyInfo) it.next();
	
			String stream = feDepInfo.getBuildStream();
			if(null == stream || "".equals(stream)){//default to current stream.
				stream = SettingsMgr.getCurrentBuildStream(project);
			}
			Set feNames = (Set) fesByBuildStream.get(stream);
			if(null == feNames){
				feNames = new HashSet();
				fesByBuildStream.put(stream, feNames);
			}
			if(!feNames.contains(feDepInfo.getName())){
				feNames.add(feDepInfo.getName());
			}
		}//end while iterating build info objects
		return fesByBuildStream;
	}

	/**
	 * Two labels match when their leading letter portions are equal, so "abc70" matches "abc71". A
	 * null label makes getStreamLetters throw, which leaves the result false.
	 */
	public static boolean buildLabelStreamsMatch(String labelA, String labelB){
		boolean match = false;
		try {
			String alphaPortionA = getStreamLetters(labelA);
			String alphaPortionB = getStreamLetters(labelB);
			match = alphaPortionA.equals(alphaPortionB);
		} catch(Exception e){
			//return false.
		}
		return match;
	}
}
