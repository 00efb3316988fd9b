package com.ibm.wplc.build.utils;

import com.ibm.wplc.build.model.BuildConstants;
import com.ibm.wplc.build.model.OutputGroup;
import com.ibm.wplc.build.model.OutputInfo;

/**
 * Accepts <code>OutputInfo</code> objects that represent zip files.  In other
 * words, ZIP and JAR files.
 */
public class JarOutputFilter implements ComponentOutputFilter {
   private static JarOutputFilter _filter = new JarOutputFilter();
   
   /**
    * Constructor for JarOutputFilter.
    */
   private JarOutputFilter() {
   }
   
   public static JarOutputFilter getInstance() {
      return _filter;
   }

   /** 
    *  Does this output info object pass the filter? 
    *
    * @param   outputGroup the OutputGroup of interest.
    * @param   outputInfo the OutputInfo of interest.
    * @return  true if this OutputInfo is a jar or zip file.
    */
   public boolean accept(OutputGroup outputGroup, OutputInfo outputInfo) {
      boolean accept = false;
      
      int type = outputInfo.getType();
      if (BuildConstants.TYPE_JAR == type) {
      	accept = true;
      }


      return accept;
   }

}
