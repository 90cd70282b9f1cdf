/*
 * Prints the specification and implementation title, vendor and version from this class's package
 * metadata, once per construction; main constructs one instance. Attributes absent from the jar
 * manifest print as null.
 */
package com.cyvenia;

public class Version 
{
	/**
	 * getVersion returns this fixed text, not any of the manifest values printed by the
	 * constructor.
	 */
	static final String version = "Example JavaPOS Driver";

	public Version () 
	{
		Package p = this.getClass().getPackage();

		System.out.println ("Specification Title: " + p.getSpecificationTitle());
		System.out.println ("Specification Vendor: " + p.getSpecificationVendor());
		System.out.println ("Specification Version: " + p.getSpecificationVersion());
		System.out.println ("Implementation Title: " + p.getImplementationTitle());
		System.out.println ("Implementation Vendor: " + p.getImplementationVendor());
		System.out.println ("Implementation Version: " + p.getImplementationVersion());
	}

	public static void main (String[] args) 
	{
		new Version ();
	}

	public String getVersion() 
	{
		return (version);
	}
  
	public void say (String theText) 
	{
		System.out.println (theText);
	}
}
