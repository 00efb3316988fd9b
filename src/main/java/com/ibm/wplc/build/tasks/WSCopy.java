package com.ibm.wplc.build.tasks;

import org.apache.tools.ant.taskdefs.Copy;

/**
 * Copy task that records the number of files scheduled for copying.
 */
public class WSCopy extends Copy  {
    int _copyCount;

    /**
     * {@inheritDoc}
     */
    protected void doFileOperations() {

        // fileCopyMap holds the files selected for copying, so this count is taken before any copy
        // happens.
        if (null != this.fileCopyMap) {
            _copyCount = this.fileCopyMap.size();
        }
        super.doFileOperations();
    }

    /**
     * @return - Number of files copied.
     */
    public int getCopyCount() {
        return _copyCount;
    }
}
