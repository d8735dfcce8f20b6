/*
 * Holds a name, a numeric value and a path for one list entry, and orders entries
 * case-insensitively by name.
 */
package com.LorroRio.Shift_Light_Pro;

public class Option implements Comparable<Option>{
	private final String name;
	private final long data;
	private final String path;
	
	public Option (final String n,final long d, final String p)
	{
		name = n;
		data = d;
		path = p;
	}
	public String getName()
	{
		return name;
	}
	public long getData()
	{
		return data;
	}
	public String getPath()
	{
		return path;
	}
	
	/**
	 * Compares lower-cased names, so "abc" and "ABC" compare equal. A null name on this side
	 * throws IllegalArgumentException.
	 */
	public int compareTo(final Option o) {
		if(this.name != null)
			return this.name.toLowerCase().compareTo(o.getName().toLowerCase());
			else
				throw new IllegalArgumentException();
		}
	
}
