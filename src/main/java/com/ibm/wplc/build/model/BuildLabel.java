package com.ibm.wplc.build.model;

/**
 * Plain holder of a label value with its build stream and state; every field stays null until it
 * is set.
 */
public class BuildLabel 
{
	String _buildStream;
	String _value;
	String _state;
	
	
	/**
	 * @return the value
	 */
	public String getValue() 
	{
		return _value;
	}
	/**
	 * @param label the value to set
	 */
	public void setValue(String label) 
	{
		this._value = label;
	}
	/**
	 * @return the build stream
	 */
	public String getBuildStream() 
	{
		return _buildStream;
	}
	/**
	 * @param stream the build stream to set
	 */
	public void setBuildStream(String stream) 
	{
		this._buildStream = stream;
	}
	/**
	 * @return the state
	 */
	public String getState() 
	{
		return _state;
	}
	/**
	 * @param state the state to set
	 */
	public void setState(String state) 
	{
		this._state = state;
	}
}
