package com.ibm.wplc.build.utils;

import com.ibm.wplc.build.model.BuildConstants;
import com.ibm.wplc.build.model.OutputGroup;
import com.ibm.wplc.build.model.OutputInfo;

/**
 * Filters out all OutputInfo objects that are not of the directory type.
 * <BR><p>
 * This class is based on the Singleton design pattern.  
 *
 */
public class DirectoryOutputFilter implements ComponentOutputFilter {
   private static DirectoryOutputFilter _filter = new DirectoryOutputFilter();
   
   private DirectoryOutputFilter() {}
   public static DirectoryOutputFilter getInstance() {
      return _filter;
   }
   
   public boolean accept(OutputGroup outputGroup, OutputInfo outputInfo) {
      boolean accept = false;
      
      int type = outputInfo.getType();
      if (BuildConstants.TYPE_DIRECTORY == type) {
      	accept = true;
      }
      
      return accept;
   }

}
