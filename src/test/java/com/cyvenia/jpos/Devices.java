package com.cyvenia.jpos;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;

import jpos.BaseDeviceControl;
import jpos.JposException;
import jpos.config.JposEntryRegistry;
import jpos.loader.JposServiceLoader;

/**
 * Joins the tests to the programs' registry entries and to the input file that the device
 * stand-in follows (PREHJPOS_INPUT, set by the build).
 */
public final class Devices
{
	/** Seconds to wait for an event. */
	public static final long WAIT = 5;

	/** Adds the program's entry with its own createJposEntry, as its main does when the entry is missing. */
	public static void register(Class<?> program, String logicalName) throws Exception
	{
		JposEntryRegistry registry = JposServiceLoader.getManager().getEntryRegistry();
		if (!registry.isLoaded())
			registry.load();
		if (registry.getJposEntry(logicalName) == null)
		{
			Method create = program.getDeclaredMethod("createJposEntry");
			create.setAccessible(true);
			create.invoke(null);
		}
	}

	/** One action at the keyboard: a line appended to the input file. */
	public static void type(String line) throws IOException
	{
		Files.write(Paths.get(System.getenv("PREHJPOS_INPUT")), (line + "\n").getBytes(StandardCharsets.US_ASCII),
				StandardOpenOption.CREATE, StandardOpenOption.APPEND);
	}

	/** Waits, at most WAIT seconds, until the device has handled what was typed. */
	public static void waitUntil(Callable<Boolean> handled) throws Exception
	{
		for (long end = System.currentTimeMillis() + 1000 * WAIT; !handled.call() && System.currentTimeMillis() < end; )
			Thread.sleep(50);
	}

	/** The service that the control has opened. */
	@SuppressWarnings("unchecked")
	public static <S> S service(BaseDeviceControl<?> control) throws Exception
	{
		Field service = BaseDeviceControl.class.getDeclaredField("myService");
		service.setAccessible(true);
		return (S) service.get(control);
	}

	/** What a listener does that disables the device: it then records that the call has returned. */
	public static void disable(BaseDeviceControl<?> control, BlockingQueue<Boolean> returned)
	{
		try
		{
			control.setDeviceEnabled(false);
			returned.add(true);
		}
		catch (JposException e)
		{
			throw new RuntimeException(e);
		}
	}
}
