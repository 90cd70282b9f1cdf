package com.cyvenia.jpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.cyvenia.TestToneIndicator;

import jpos.JposConst;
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
		tone.close();
	}

	@Test
	public void anAsyncSoundCompletesWithItsOutputID() throws Exception
	{
		tone.sound(1, 0);

		OutputCompleteEvent event = completed.poll(Devices.WAIT, TimeUnit.SECONDS);
		assertNotNull(event);
		assertEquals(tone.getOutputID(), event.getOutputID());
	}
}
