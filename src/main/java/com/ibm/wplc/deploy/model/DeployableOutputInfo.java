package com.ibm.wplc.deploy.model;

/**
 * An output of a component being deployed: its key, its type (a DeployConstants code) and its
 * location.
 */
public class DeployableOutputInfo
{
    private String _key;
    /**
     * Holds 0 until setType is called.
     */
    private int _type;
    private String _location;

    public DeployableOutputInfo() {
    }

    public String getKey() { return _key; }
    public void setKey( String key ) { _key = key; }
    public int getType() { return _type; }
    public void setType( int type ) { _type = type; }
    public String getLocation() { return _location; }
    public void setLocation( String location ) { _location = location; }

    /**
     * Gives only the location, which is null until setLocation is called.
     */
    public String toString() {
        return _location;
    }
}
