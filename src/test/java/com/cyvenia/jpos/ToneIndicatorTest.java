/*
 * Exercises the ToneIndicator control in async mode with a pitch of 1000, a 50 ms first tone and
 * no inter-tone wait, and waits for OutputCompleteEvents in a queue. Tests cover output IDs,
 * clearOutput with queued output, close and clearOutput while a sound repeats forever, refused
 * negative timings, recovery after a device error, a synchronous sound queued behind an async one,
 * and a listener that disables the device.
 */
package com.cyvenia.jpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.cyvenia.TestToneIndicator;

import jpos.JposConst;
import jpos.JposException;
import jpos.ToneIndicator;
import jpos.events.OutputCompleteEvent;

public class ToneIndicatorTest
{
	private final ToneIndicator tone = new ToneIndicator();
	private final BlockingQueue<OutputCompleteEvent> completed = new LinkedBlockingQueue<>();

	@Before
	public void openClaimAndEnableInAsyncMode() throws Exception
	{
		Devices.register(TestToneIndicator.class, TestToneIndicator.TEST_LOGICAL_NAME);
		tone.addOutputCompleteListener(completed::add);
		tone.open(TestToneIndicator.TEST_LOGICAL_NAME);
		tone.claim(1000);
		tone.setDeviceEnabled(true);
		tone.setAsyncMode(true);
		tone.setTone1Pitch(1000);
		tone.setTone1Duration(50);
		tone.setInterToneWait(0);
	}

	@After
	public void close() throws Exception
	{
		if (tone.getState() != JposConst.JPOS_S_CLOSED)
			tone.close();
	}

	@Test
	public void anAsyncSoundCompletesWithItsOutputID() throws Exception
	{
		// One repetition and no wait between sounds.
		tone.sound(1, 0);

		OutputCompleteEvent event = completed.poll(Devices.WAIT, TimeUnit.SECONDS);
		assertNotNull(event);
		// getOutputID holds the ID of the last async request, so the completion must carry that
		// same ID.
		assertEquals(tone.getOutputID(), event.getOutputID());
	}

	@Test
	public void aSoundStillPlaysAfterClearOutputDroppedAQueuedOne() throws Exception
	{
		// With 1000 ms tones, the first sound is still playing and the second still waiting when
		// clearOutput runs after 400 ms.
		tone.setTone1Duration(1000);
		tone.sound(1, 0);
		tone.sound(1, 0);
		Thread.sleep(400);
		tone.clearOutput();
		tone.setTone1Duration(50);

		// This sound must still play and complete although the earlier output was cleared.
		tone.sound(1, 0);

		OutputCompleteEvent event = completed.poll(Devices.WAIT, TimeUnit.SECONDS);
		assertNotNull(event);
		// The first completion must be this sound's, so neither cleared sound may report
		// completion before it.
		assertEquals(tone.getOutputID(), event.getOutputID());
	}

	/**
	 * The timeout turns a close that hangs into a failure rather than blocking the run.
	 */
	@Test(timeout = 10000)
	public void closeReturnsWhileAForeverSoundPlays() throws Exception
	{
		// JPOS_FOREVER repeats the sound until it is stopped; the 400 ms sleep lets it start.
		tone.sound(JposConst.JPOS_FOREVER, 100);
		Thread.sleep(400);

		tone.close();

		assertEquals(JposConst.JPOS_S_CLOSED, tone.getState());
	}

	@Test(timeout = 10000)
	public void aSilentForeverSoundIsCleared() throws Exception
	{
		// Even a silent forever sound must let clearOutput return within the 10 s timeout.
		tone.setTone1Volume(0);
		tone.sound(JposConst.JPOS_FOREVER, 0);
		Thread.sleep(400);

		tone.clearOutput();
	}

	@Test
	public void negativeWaitsAndDurationsAreRefused() throws Exception
	{
		// First case: InterSoundWait -1 is refused while InterToneWait is 100.
		tone.setInterToneWait(100);
		assertSoundRefused(-1);
		tone.setInterToneWait(0);
		// Second case: a negative Tone1Duration is refused even with a valid second tone.
		tone.setTone1Duration(-100);
		tone.setTone2Pitch(1000);
		tone.setTone2Duration(100);
		assertSoundRefused(0);
	}

	@Test
	public void anAsyncSoundIsTakenAfterTheDeviceReportedAnError() throws Exception
	{
		PrehToneIndicatorService service = Devices.service(tone);
		// Reports device error 2 through the service's callback; the next async sound must still
		// be accepted and completed.
		service.callbackErrorEvent(2);

		tone.sound(1, 0);

		assertNotNull(completed.poll(Devices.WAIT, TimeUnit.SECONDS));
	}

	@Test
	public void aSynchronousSoundReturnsAfterItsOwnOutput() throws Exception
	{
		// An async 1000 ms sound is started, then a synchronous 1500 ms one; the synchronous call
		// waits behind the first, so it returns after at least 1000 + 1500 = 2500 ms.
		tone.setTone1Duration(1000);
		tone.sound(1, 0);
		tone.setAsyncMode(false);
		tone.setTone1Duration(1500);
		long start = System.currentTimeMillis();

		tone.sound(1, 0);

		assertTrue(System.currentTimeMillis() - start >= 2500);
	}

	@Test
	public void aListenerCanDisableTheToneIndicator() throws Exception
	{
		BlockingQueue<Boolean> disabled = new LinkedBlockingQueue<>();
		// The listener disables the control from inside the completion callback; an item arrives
		// only if that call returns on the thread that fired the event.
		tone.addOutputCompleteListener(e -> Devices.disable(tone, disabled));
		tone.sound(1, 0);

		assertNotNull(disabled.poll(Devices.WAIT, TimeUnit.SECONDS));
	}

	private void assertSoundRefused(int interSoundWait) throws Exception
	{
		try
		{
			// Shared by both cases of the refusal test; JPOS_E_ILLEGAL is the only accepted
			// outcome.
			tone.sound(1, interSoundWait);
			fail("sound accepted InterSoundWait " + interSoundWait + " with Tone1Duration " + tone.getTone1Duration());
		}
		catch (JposException e)
		{
			assertEquals(JposConst.JPOS_E_ILLEGAL, e.getErrorCode());
		}
	}
}
