/*
 * Drives the Keylock control end to end. Setup registers the test program's entry, opens the
 * control and enables it. Tests then write key turns to the device's input file and watch either
 * the status updates or the KeyPosition property. Status updates land in a blocking queue, so a
 * test can wait with a timeout instead of sleeping for a fixed time.
 */
package com.cyvenia.jpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.cyvenia.TestKeylock;

import jpos.JposConst;
import jpos.JposException;
import jpos.Keylock;
import jpos.config.JposEntry;
import jpos.loader.JposServiceLoader;

public class KeylockTest
{
	private final Keylock keylock = new Keylock();
	private final BlockingQueue<Integer> positions = new LinkedBlockingQueue<>();

	@Before
	public void openAndEnable() throws Exception
	{
		Devices.register(TestKeylock.class, TestKeylock.TEST_LOGICAL_NAME);
		keylock.addStatusUpdateListener(e -> positions.add(e.getStatus()));
		keylock.open(TestKeylock.TEST_LOGICAL_NAME);
		keylock.setDeviceEnabled(true);
	}

	@After
	public void close() throws Exception
	{
		if (keylock.getState() != JposConst.JPOS_S_CLOSED)
			keylock.close();
	}

	@Test
	public void aTurnedKeyIsReportedAndIsTheKeyPosition() throws Exception
	{
		Devices.type("keylock 3");

		Integer position;
		// Other status updates, such as the position reported on enabling, are skipped until 3
		// arrives; a null after WAIT seconds ends the loop and fails the assert.
		do
			position = positions.poll(Devices.WAIT, TimeUnit.SECONDS);
		while (position != null && position != 3);
		assertEquals(Integer.valueOf(3), position);
		assertEquals(3, keylock.getKeyPosition());
	}

	@Test
	public void waitForKeylockChangeReturnsWhenTheKeyIsTurned() throws Exception
	{
		// Picks a position that differs from the current one, so typing it is a real change:
		// current 2 gives 4, any other position gives 2.
		int other = keylock.getKeyPosition() == 2 ? 4 : 2;
		new Thread(() -> {
			try
			{
				// The delay lets waitForKeylockChange start blocking before the key is turned.
				Thread.sleep(300);
				Devices.type("keylock " + other);
			}
			catch (Exception e)
			{
				throw new RuntimeException(e);
			}
		}).start();

		// Position 0 waits for any change, and 5000 ms is far above the 300 ms delay of the typing
		// thread.
		keylock.waitForKeylockChange(0, 5000);

		assertEquals(other, keylock.getKeyPosition());
	}

	@Test
	public void waitForKeylockChangeTimesOutWhenTheKeyStays() throws Exception
	{
		try
		{
			// Nothing is typed, so the 300 ms must run out and end in JPOS_E_TIMEOUT.
			keylock.waitForKeylockChange(0, 300);
			fail("returned without a change");
		}
		catch (JposException e)
		{
			assertEquals(JposConst.JPOS_E_TIMEOUT, e.getErrorCode());
		}
	}

	@Test
	public void aSixthPositionIsReportedWhenTheEntryCountsSix() throws Exception
	{
		JposEntry entry = JposServiceLoader.getManager().getEntryRegistry().getJposEntry(TestKeylock.TEST_LOGICAL_NAME);
		// The control is closed before the entry is changed and opened again afterwards, so the
		// new count is already in place when the service opens.
		keylock.close();
		entry.addProperty("PositionCount", "6");
		try
		{
			keylock.open(TestKeylock.TEST_LOGICAL_NAME);
			keylock.setDeviceEnabled(true);
			Devices.type("keylock 6");

			Devices.waitUntil(() -> keylock.getKeyPosition() == 6);
			assertEquals(6, keylock.getKeyPosition());
			// back to a position that the entry of the other tests knows
			Devices.type("keylock 1");
			Devices.waitUntil(() -> keylock.getKeyPosition() == 1);
		}
		finally
		{
			// Removing the property in finally leaves the shared registry entry as the other tests
			// expect, even when an assertion failed.
			entry.removeProperty("PositionCount");
		}
	}

	@Test
	public void aListenerCanDisableTheKeylock() throws Exception
	{
		BlockingQueue<Boolean> disabled = new LinkedBlockingQueue<>();
		// The listener disables the control from inside the event callback. The queue gets an item
		// only if that call returns there, instead of waiting on the thread it runs in.
		keylock.addStatusUpdateListener(e -> Devices.disable(keylock, disabled));

		// enabling reported the key's position; its event comes to this listener too
		assertNotNull(disabled.poll(Devices.WAIT, TimeUnit.SECONDS));
	}

	@Test
	public void aClosedServiceKeepsItsVersion() throws Exception
	{
		// The service is fetched before close, because the control's close drops its reference to
		// it.
		PrehKeylockService service = Devices.service(keylock);

		keylock.close();

		// The version must still be readable from the service instance after the control closed
		// it.
		assertEquals(1006000, service.getDeviceServiceVersion());
	}
}
