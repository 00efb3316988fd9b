package com.ibm.wplc.deploy.model;

import java.util.Iterator;
import java.util.Vector;

/**
 * A logical container for a component output.
 */
public class DeployableOutputGroup
{
    protected String _name;
    protected Vector _outputs;

    /**
     * Constructor
     * @param name Name for the group
     * @param outputs Outputs for that group
     */
    public DeployableOutputGroup(String name, Vector outputs) {
        // The Vector is kept by reference, not copied, so later changes made by the caller show up
        // in this group.
        this._name = name;
        this._outputs = outputs;
    }

    public String getName() {
        return this._name;
    }

    public void setName(String name) {
        this._name = name;
    }

    public Vector getOutputs() {
        return this._outputs;
    }

    public void setOutputs(Vector outputs) {
        this._outputs = outputs;
    }

    public String toString() {
        // Uses CRLF line breaks and throws NullPointerException if the outputs are null. Each
        // element must be a DeployableOutputInfo, or the cast below throws.
        String rc = "[" + this._name + "]\r\n";
        Iterator i = this._outputs.iterator();
        while (i.hasNext()) {
            DeployableOutputInfo oi = (DeployableOutputInfo) i.next();
            rc += "\t\tOutput: " + oi.toString() + "\r\n";
        }
        return rc;
    }
}
