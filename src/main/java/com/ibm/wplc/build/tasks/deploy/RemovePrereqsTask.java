/*
 * Reuses the Java-component removal steps, applied to the helper's shared prereqs list.
 */
package com.ibm.wplc.build.tasks.deploy;

import java.util.List;

/**
 * Removes the prereq components.
 */
public class RemovePrereqsTask extends RemoveJavaCompsTask {

    public List getComponents() {
        return _dplmtHelper._prereqs;
    }

}
