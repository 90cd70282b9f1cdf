/*
 * Checks that the entry a program creates for its logical name is among the entries
 * RegistryService collects once createRegEntry has run.
 */
package com.cyvenia;

import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

import com.cyvenia.jpos.Devices;

public class RegistryServiceTest
{
	@Test
	public void createRegEntryHoldsTheEntryThatAProgramAdded() throws Exception
	{
		Devices.register(TestMSR.class, TestMSR.TEST_LOGICAL_NAME);

		assertTrue(RegistryService.createRegEntry());
		assertTrue(Arrays.stream(RegistryService.entry).anyMatch(e -> TestMSR.TEST_LOGICAL_NAME.equals(e.getLogicalName())));
	}
}
