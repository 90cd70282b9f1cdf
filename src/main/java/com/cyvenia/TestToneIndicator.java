/*
 * Makes sure the JavaPOS registry has an entry for the tone indicator logical name, then opens the
 * test frame. main loads the registry and looks the name up, and only if nothing is found does
 * createJposEntry build a SimpleEntry naming the factory and service classes and add it to the
 * same registry.
 */
package com.cyvenia;

import jpos.config.JposEntry;
import jpos.config.JposEntryRegistry;
import jpos.config.simple.SimpleEntry;
import jpos.loader.JposServiceLoader;

public class TestToneIndicator 
{
      	/**
      	 * The same name is used for the lookup in main and for the entry created here, so the two
      	 * must stay identical.
      	 */
      	public static final String TEST_LOGICAL_NAME = "com.cyvenia.ToneIndicator";
	
	private static void createJposEntry()
	{
		// create a new jposEntry
		JposEntry jposEntry = new SimpleEntry();
		jposEntry.addProperty("logicalName", TestToneIndicator.TEST_LOGICAL_NAME);
		jposEntry.addProperty("serviceInstanceFactoryClass", "com.cyvenia.jpos.PrehJposServiceInstanceFactory");
		jposEntry.addProperty("serviceClass", "com.cyvenia.jpos.PrehToneIndicatorService");
		jposEntry.addProperty("vendorName", "Example Devices Ltd");
		jposEntry.addProperty("vendorURL", "http://www.vendor.example");
		jposEntry.addProperty("deviceCategory", "ToneIndicator");
		jposEntry.addProperty("jposVersion", "1.6");
		jposEntry.addProperty("productName", "ToneIndicator JavaPOS Service");
		jposEntry.addProperty("productDescription", "Example ToneIndicator JavaPOS Service");
		jposEntry.addProperty("productURL", "http://www.vendor.example");

		// add the jposEntry to the JposEntryRegistry
		JposEntryRegistry registry = JposServiceLoader.getManager().getEntryRegistry();
		registry.addJposEntry(jposEntry);
	}
    
	public static void main(String[] args)
	{
		// load the available services
		JposEntryRegistry registry = JposServiceLoader.getManager().getEntryRegistry();
		// Loads the registry only once, so the lookup below also sees entries that are already
		// configured.
		if (!registry.isLoaded())
			registry.load();

		// check if the requested service exists and create a JposEntry if not
		JposEntry jposEntry = registry.getJposEntry(TestToneIndicator.TEST_LOGICAL_NAME);
		// An existing entry is left untouched; the built-in one is added only when the name is
		// missing.
		if(jposEntry == null)
			createJposEntry();

		// Runs after the registry step, so the entry is in place before the frame appears.
		new TestToneIndicatorFrame().setVisible(true);
	}
	
}
