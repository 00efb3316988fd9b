package com.ibm.wplc.build.model;

import java.util.Iterator;
import java.util.Vector;

/**
 * A named group of the outputs of a component (an &lt;outputs&gt; element of component.xml).
 */
public class OutputGroup
{
    protected String _name;
    /**
     * Elements are expected to be OutputInfo. The caller's Vector is shared, so changes on either
     * side show on both.
     */
    protected Vector _outputs;

    /**
     * Constructor
     * @param name Name for the group
     * @param outputs Outputs for that group, kept by reference
     */
    public OutputGroup(String name, Vector outputs) {
        this._name = name;
        this._outputs = outputs;
    }

    public String getName() {
        return this._name;
    }

    public Vector getOutputs() {
        return this._outputs;
    }

    public String toString() {
        // Lines end in CRLF. An element that is not an OutputInfo throws ClassCastException here.
        String rc = "[" + this._name + "]\r\n";
        Iterator i = this._outputs.iterator();
        while (i.hasNext()) {
            OutputInfo oi = (OutputInfo) i.next();
            rc += "\t\tOutput: " + oi.getLocation() + "\r\n";
        }
        return rc;
    }
}
