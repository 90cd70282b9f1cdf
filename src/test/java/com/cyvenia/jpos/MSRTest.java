/*
 * Exercises the MSR control with swipes written to the device's input file. Setup opens, claims
 * and enables it and turns data events on. Data and error listeners feed one shared queue, so each
 * test sees whichever event comes first and then reads the parsed fields through the control.
 */
package com.cyvenia.jpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.cyvenia.TestMSR;

import jpos.JposConst;
import jpos.MSR;
import jpos.MSRConst;
import jpos.events.ErrorEvent;
import jpos.events.JposEvent;

public class MSRTest
{
	private static final String CARD = "msr %B4111111111111111^DOE/JOHN A^2512101?|;4111111111111111=2512101?|";

	private final MSR msr = new MSR();
	private final BlockingQueue<JposEvent> events = new LinkedBlockingQueue<>();

	@Before
	public void openClaimAndEnable() throws Exception
	{
		Devices.register(TestMSR.class, TestMSR.TEST_LOGICAL_NAME);
		msr.addDataListener(events::add);
		msr.addErrorListener(events::add);
		msr.open(TestMSR.TEST_LOGICAL_NAME);
		msr.claim(1000);
		msr.setDeviceEnabled(true);
		// Swipes are delivered only once data events are enabled.
		msr.setDataEventEnabled(true);
	}

	@After
	public void close() throws Exception
	{
		if (msr.getState() != JposConst.JPOS_S_CLOSED)
			msr.close();
	}

	@Test
	public void aSwipedCardGivesADataEventAndItsFields() throws Exception
	{
		Devices.type(CARD);

		assertTrue(events.poll(Devices.WAIT, TimeUnit.SECONDS) instanceof jpos.events.DataEvent);
		assertEquals("4111111111111111", msr.getAccountNumber());
		assertEquals("DOE", msr.getSurname());
		assertEquals("JOHN", msr.getFirstName());
		assertEquals("2512", msr.getExpirationDate());
	}

	@Test
	public void aTrackWithAReadErrorGivesAnErrorEvent() throws Exception
	{
		Devices.type("msr |;Err1?|");

		JposEvent event = events.poll(Devices.WAIT, TimeUnit.SECONDS);
		assertTrue(event instanceof ErrorEvent);
		assertEquals(JposConst.JPOS_E_EXTENDED, ((ErrorEvent) event).getErrorCode());
		assertEquals(MSRConst.JPOS_EMSR_PARITY, ((ErrorEvent) event).getErrorCodeExtended());
	}

	@Test
	public void clearInputSetsDataCountToZero() throws Exception
	{
		Devices.type(CARD);
		// The first swipe is delivered and DataEventEnabled is not set again, so the second swipe
		// stays queued and counts in DataCount.
		PrehMSRService service = (PrehMSRService) events.poll(Devices.WAIT, TimeUnit.SECONDS).getSource();
		Devices.type(CARD);
		// Wait until the queued swipe is counted; the exact count of 1 is checked next.
		Devices.waitUntil(() -> service.getDataCount() != 0);
		assertEquals(1, service.getDataCount());

		service.clearInput();

		assertEquals(0, service.getDataCount());
	}

	@Test
	public void aNameWithAPeriodBeforeTheSlashIsParsed() throws Exception
	{
		// The surname field holds a period before the slash, and the test expects the part after
		// the space to come out as the suffix.
		Devices.type("msr %B4111111111111111^DOE JR./JOHN A^2512101?||");

		assertTrue(events.poll(Devices.WAIT, TimeUnit.SECONDS) instanceof jpos.events.DataEvent);
		assertEquals("DOE", msr.getSurname());
		assertEquals("JR.", msr.getSuffix());
		assertEquals("JOHN", msr.getFirstName());
	}

	@Test
	public void aGermanCardWithAShortTrack3IsStillDelivered() throws Exception
	{
		// Track 3 is built from fixed digit runs; the test only requires that the swipe still
		// yields a data event with the track 2 account number.
		String track3 = "0059" + "0".repeat(21) + "280000" + "0".repeat(30);
		Devices.type("msr |;5912345678901234=12345678901234567890?|;" + track3 + "?");

		assertTrue(events.poll(Devices.WAIT, TimeUnit.SECONDS) instanceof jpos.events.DataEvent);
		assertEquals("5912345678901234", msr.getAccountNumber());
	}

	@Test
	public void closeAfterAnAutoDisableStopsTheEventThread() throws Exception
	{
		// With AutoDisable the service disables itself after the swipe, so the control's close
		// must still end the event thread the service started.
		msr.setAutoDisable(true);
		Devices.type(CARD);
		PrehMSRService service = (PrehMSRService) events.poll(Devices.WAIT, TimeUnit.SECONDS).getSource();
		// MSRThread is reachable here because the test shares the service's package; it is read
		// before close runs.
		Thread eventThread = service.MSRThread;

		msr.close();

		// The check runs right after close returns, with no wait, so close itself must have ended
		// the thread.
		assertFalse(eventThread.isAlive());
	}
}
