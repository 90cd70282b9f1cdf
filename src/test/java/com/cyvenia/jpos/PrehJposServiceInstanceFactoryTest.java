/*
 * Checks both outcomes of PrehJposServiceInstanceFactory: a registered entry connects to a
 * PrehToneIndicatorService holding that very entry object, and an entry whose class cannot be
 * loaded yields JPOS_E_NOSERVICE.
 */
package com.cyvenia.jpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import com.cyvenia.TestToneIndicator;

import jpos.JposConst;
import jpos.JposException;
import jpos.config.JposEntry;
import jpos.config.simple.SimpleEntry;
import jpos.loader.JposServiceConnection;
import jpos.loader.JposServiceLoader;

public class PrehJposServiceInstanceFactoryTest
{
	@Test
	public void connectCreatesTheEntrysServiceAndHandsItTheEntry() throws Exception
	{
		Devices.register(TestToneIndicator.class, TestToneIndicator.TEST_LOGICAL_NAME);

		JposServiceConnection connection = JposServiceLoader.findService(TestToneIndicator.TEST_LOGICAL_NAME);
		connection.connect();

		assertTrue(connection.getService() instanceof PrehToneIndicatorService);
		// assertSame rather than equals: the service must hold the registry's own entry object, so
		// later changes to that entry reach the service.
		assertSame(JposServiceLoader.getManager().getEntryRegistry().getJposEntry(TestToneIndicator.TEST_LOGICAL_NAME),
				((DeviceService) connection.getService()).getJposEntry());
		connection.disconnect();
	}

	@Test
	public void aServiceClassThatCannotBeCreatedGivesNoService()
	{
		// A bare SimpleEntry is enough, since the factory reads only the serviceClass property
		// before it fails.
		JposEntry entry = new SimpleEntry();
		entry.addProperty(JposEntry.SERVICE_CLASS_PROP_NAME, "com.cyvenia.jpos.NoSuchService");
		try
		{
			new PrehJposServiceInstanceFactory().createInstance("com.cyvenia.Nothing", entry);
			fail("created a service that does not exist");
		}
		catch (JposException e)
		{
			assertEquals(JposConst.JPOS_E_NOSERVICE, e.getErrorCode());
		}
	}
}
