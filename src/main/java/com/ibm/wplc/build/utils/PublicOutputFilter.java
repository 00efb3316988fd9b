package com.ibm.wplc.build.utils;

import com.ibm.wplc.build.model.BuildConstants;
import com.ibm.wplc.build.model.OutputGroup;
import com.ibm.wplc.build.model.OutputInfo;

/**
 * Filters out all OutputInfo objects whose visibility is not public or exported.
 * <BR><p>
 * This class is based on the Singleton design pattern.  
 */
public class PublicOutputFilter implements ComponentOutputFilter {
   private static PublicOutputFilter _filter = new PublicOutputFilter();
   
   private PublicOutputFilter() {}
   public static PublicOutputFilter getInstance() {
      return _filter;
   }
   
   /**
    * Checks whether the <code>OutputInfo</code> objects <code>visibility</code>
    * field is public (0) or exported (2).
    */
   public boolean accept(OutputGroup outGroup, OutputInfo outputInfo) {
      boolean accept = false;
      
      int visibility = outputInfo.getVisibility();
      // Public and exported (external) visibility pass; any other value is rejected.
      if (    (BuildConstants.VISIBILITY_PUBLIC == visibility) 
      		 || (BuildConstants.VISIBILITY_EXTERNAL == visibility) ) 
      {
      	accept = true;
      }
            
      return accept;
   }

}
