package com.ibm.wplc.build.model;

import java.util.List;

/*
 * <p>The SoftDependencyInfo class is used to store soft dependency information
 * for a component or representative build unit.</p>
 */
public class SoftDependencyInfo extends DependencyInfo {
    /*
     * Target names of an offering.
     */
    List _offeringTargets;

    /**
     * <p>
     * Constructor for SoftDependencyInfo.
     * </p>
     */
    SoftDependencyInfo(String depName,
            String version,
            String matchType,
            int type,
            String ifCondition,
            String unlessCondition) {
        // All shared dependency fields are kept by DependencyInfo.
        super(depName, version, matchType, type, ifCondition,
                unlessCondition);
    }

    public List getOfferingTargets() {
        return _offeringTargets;
    }

}
