/*
 * Builds a cached list of alternate FE directory layouts from numbered settings, then resolves a
 * code directory under a given FE root. getAltFeStructures loads the list on first use, and
 * getAltFeCodeDir walks that list to build a candidate path for each entry.
 */
package com.ibm.wplc.build.tools;

import com.ibm.wplc.build.model.AltFeStructure;
import com.ibm.wplc.build.settings.SettingsMgr;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AltFeStructureHelper {

	private static List _altFeStructs = null;
	
	/**
	 * Reads indices 1 through alt.fe.structure.count. An index without a base dir is skipped, so
	 * with count 2 and only alt.fe.base.dir.2 set, the list has one entry. An empty code dir is
	 * stored as null.
	 */
	private static synchronized void init(){
		_altFeStructs = new ArrayList();
		int altFeStructCount = SettingsMgr.getInstance().getPropertyAsInt("alt.fe.structure.count");
		String altFeBaseDir = null, altFeCodeDir = null;
		for(int i =1; i <= altFeStructCount; i++){
			altFeBaseDir = SettingsMgr.getInstance().getProperty("alt.fe.base.dir."+i);
			altFeCodeDir = SettingsMgr.getInstance().getProperty("alt.fe.code.dir."+i);
			if(null != altFeBaseDir){
				if("".equals(altFeCodeDir)){
					altFeCodeDir = null;
				}
				AltFeStructure altFeStruct = new AltFeStructure();
				altFeStruct.setFeBaseDir(altFeBaseDir);
				altFeStruct.setFeCodeDir(altFeCodeDir);
				_altFeStructs.add(altFeStruct);
			}
		}
	}
	
	/**
	 * The list is built on the first call and then shared by every later caller for the life of
	 * the class.
	 */
	public static List getAltFeStructures(){
		if(null == _altFeStructs){
			init();
		}
		return _altFeStructs;
	}
	
	public static File getAltFeCodeDir(String feRoot){
		File feCodeDir = null;
		List altFeStructs = AltFeStructureHelper.getAltFeStructures();
		Iterator it = altFeStructs.iterator();
		// Try each alternate structure until one points to an existing directory; if none does,
		// the last one tried is returned, or null when there are none
		for(; ((null == feCodeDir) || !feCodeDir.exists()) && it.hasNext(); ){
			AltFeStructure altFeStruct = (AltFeStructure) it.next();
			String feCodeDirNm = altFeStruct.getFeCodeDir();
			// With no code dir, the candidate is feRoot/base. Otherwise it is feRoot/base/code;
			// for example, "/ws", "fe" and "src" give "/ws/fe/src".
			if(null == feCodeDirNm || "".equals(feCodeDirNm)){
				feCodeDir = new File(feRoot + File.separator + altFeStruct.getFeBaseDir());
			} else {
				feCodeDir = new File(feRoot + File.separator + altFeStruct.getFeBaseDir() + File.separator + feCodeDirNm);			
			}
		}
		return feCodeDir;
	}
}
