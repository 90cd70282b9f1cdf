/*
 * Runs the POSKeyboard control against keys written to the device's input file. Setup opens,
 * claims and enables it with data events on; each test waits on the queue the data listener fills,
 * then reads POSKeyData and POSKeyEventType. directIO covers the per-key values kept in the
 * registry entry and the TCO counters.
 */
package com.cyvenia.jpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.cyvenia.TestPOSKeyboard;

import jpos.JposConst;
import jpos.JposException;
import jpos.POSKeyboard;
import jpos.POSKeyboardConst;
import jpos.events.DataEvent;

public class POSKeyboardTest
{
	private final POSKeyboard keyboard = new POSKeyboard();
	private final BlockingQueue<DataEvent> keys = new LinkedBlockingQueue<>();

	@Before
	public void openClaimAndEnable() throws Exception
	{
		Devices.register(TestPOSKeyboard.class, TestPOSKeyboard.TEST_LOGICAL_NAME);
		keyboard.addDataListener(keys::add);
		keyboard.open(TestPOSKeyboard.TEST_LOGICAL_NAME);
		keyboard.claim(1000);
		keyboard.setDeviceEnabled(true);
		keyboard.setDataEventEnabled(true);
	}

	@After
	public void close() throws Exception
	{
		if (keyboard.getState() != JposConst.JPOS_S_CLOSED)
			keyboard.close();
	}

	@Test
	public void aPressedKeyGivesADataEventWithItsCode() throws Exception
	{
		Devices.type("key 35");

		assertNotNull(keys.poll(Devices.WAIT, TimeUnit.SECONDS));
		// Without a POSKey035 property in the entry, the key's own code is reported.
		assertEquals(35, keyboard.getPOSKeyData());
		assertEquals(POSKeyboardConst.KBD_KET_KEYDOWN, keyboard.getPOSKeyEventType());
	}

	@Test
	public void withDownUpTheReleaseFollowsThePress() throws Exception
	{
		// KBD_ET_DOWN_UP makes the service queue the release as well as the press.
		keyboard.setEventTypes(POSKeyboardConst.KBD_ET_DOWN_UP);
		Devices.type("key 37");

		assertNotNull(keys.poll(Devices.WAIT, TimeUnit.SECONDS));
		assertEquals(POSKeyboardConst.KBD_KET_KEYDOWN, keyboard.getPOSKeyEventType());
		// The service clears DataEventEnabled each time it fires an event, so it must be set again
		// before the queued release is delivered.
		keyboard.setDataEventEnabled(true);
		assertNotNull(keys.poll(Devices.WAIT, TimeUnit.SECONDS));
		assertEquals(37, keyboard.getPOSKeyData());
		assertEquals(POSKeyboardConst.KBD_KET_KEYUP, keyboard.getPOSKeyEventType());
	}

	@Test
	public void anAssignedValueIsReadBackAndReportedForItsKey() throws Exception
	{
		int[] data = { 500 };
		// Command 5 stores 500 under POSKey057 in the registry entry, adding the property if it is
		// absent; command 4 then reads it back into data[0].
		keyboard.directIO(5, data, "POSKey057");
		data[0] = 0;
		keyboard.directIO(4, data, "POSKey057");
		assertEquals(500, data[0]);

		// Key 57 now reports 500, because the service looks up POSKey plus the three-digit code
		// and a non-zero value replaces the code.
		Devices.type("key 57");

		assertNotNull(keys.poll(Devices.WAIT, TimeUnit.SECONDS));
		assertEquals(500, keyboard.getPOSKeyData());
	}

	@Test
	public void aTCOCounterCountsThePressesOfItsKey() throws Exception
	{
		// The counter is compared with its value before the presses, not with zero.
		int before = counter(5);
		Devices.type("key 11");
		Devices.type("key 11");

		// Presses are handled asynchronously, so wait until two more are counted; the assert then
		// also catches a count that went past two.
		Devices.waitUntil(() -> counter(5) >= before + 2);
		assertEquals(before + 2, counter(5));
	}

	@Test
	public void anIllegalEventTypesIsRefused() throws Exception
	{
		try
		{
			// Only KBD_ET_DOWN and KBD_ET_DOWN_UP are accepted, so 3 must be refused with
			// JPOS_E_ILLEGAL.
			keyboard.setEventTypes(3);
			fail("EventTypes 3 accepted");
		}
		catch (JposException e)
		{
			assertEquals(JposConst.JPOS_E_ILLEGAL, e.getErrorCode());
		}
	}

	@Test
	public void closeAfterAnAutoDisableStopsTheEventThread() throws Exception
	{
		// With AutoDisable the key only clears DeviceEnabled and the event thread keeps running;
		// close still has to stop it, since setDeviceEnabled(false) acts while POSKeyboardThread
		// is set.
		keyboard.setAutoDisable(true);
		Devices.type("key 35");
		PrehPOSKeyboardService service = (PrehPOSKeyboardService) keys.poll(Devices.WAIT, TimeUnit.SECONDS).getSource();
		// The protected field is visible through the shared package; it is taken before close sets
		// it to null.
		Thread eventThread = service.POSKeyboardThread;

		keyboard.close();

		assertFalse(eventThread.isAlive());
	}

	/**
	 * Reads TCO counter number through directIO command 100 + number, valid for 0 to 29; those
	 * commands ignore the object argument.
	 */
	private int counter(int number) throws JposException
	{
		int[] data = new int[1];
		keyboard.directIO(100 + number, data, new StringBuffer(""));
		return data[0];
	}
}
