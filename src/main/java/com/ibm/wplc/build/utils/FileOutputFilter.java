package com.ibm.wplc.build.utils;

import com.ibm.wplc.build.model.BuildConstants;
import com.ibm.wplc.build.model.OutputGroup;
import com.ibm.wplc.build.model.OutputInfo;

/**
 * Accepts <code>OutputInfo</code> objects that represent individual files.
 */
public class FileOutputFilter implements ComponentOutputFilter {
   private static FileOutputFilter _filter = new FileOutputFilter();
   
   /**
    * Constructor for FileOutputFilter.
    */
   private FileOutputFilter() {
   }
   
   public static FileOutputFilter getInstance() {
      return _filter;
   }

   /** 
    *  Does this output info object pass the filter? 
    *
    * @param   outputGroup the OutputGroup of interest.
    * @param   outputInfo the OutputInfo of interest.
    * @return  true if this OutputInfo is a file.
    */
   public boolean accept(OutputGroup outputGroup, OutputInfo outputInfo) {
      boolean accept = false;
      
      int type = outputInfo.getType();
      if (BuildConstants.TYPE_FILE == type) {
      	accept = true;
      }

      return accept;
   }

}
