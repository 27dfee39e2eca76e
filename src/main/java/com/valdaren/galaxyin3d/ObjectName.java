/*
 * Wraps a string so that `toString` returns it unchanged.
 */
package com.valdaren.galaxyin3d;

public class ObjectName
{
	String str;

	public ObjectName(String str)
	{
		this.str = str;
	}

	public String toString()
	{
		return str;
	}
}
