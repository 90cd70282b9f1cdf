/*
 * Turns a registry entry into a DeviceService by reflection, so a connection made through the
 * JavaPOS loader yields a service object that already carries its configuration entry.
 */
package com.cyvenia.jpos;

import jpos.JposConst;
import jpos.JposException;
import jpos.config.JposEntry;
import jpos.loader.JposServiceInstance;
import jpos.loader.JposServiceInstanceFactory;

/**
 * Creates the service named by the entry's serviceClass property and hands it the entry.
 */
public class PrehJposServiceInstanceFactory implements JposServiceInstanceFactory
{
	public JposServiceInstance createInstance(String logicalName, JposEntry entry) throws JposException
	{
		DeviceService service;
		try
		{
			String serviceClass = entry.getPropertyValue(JposEntry.SERVICE_CLASS_PROP_NAME).toString();
			service = (DeviceService) Class.forName(serviceClass).getConstructor().newInstance();
		}
		catch (Exception e)
		{
			// An unknown class, a constructor that throws, or a class that is no DeviceService all
			// end here as JPOS_E_NOSERVICE, with the cause attached.
			throw new JposException(JposConst.JPOS_E_NOSERVICE, "Could not create the service of " + logicalName, e);
		}
		service.setJposEntry(entry);
		return service;
	}
}
