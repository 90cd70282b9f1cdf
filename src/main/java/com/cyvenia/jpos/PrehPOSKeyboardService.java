package com.cyvenia.jpos;

import java.util.Collections;
import java.util.LinkedList;

import jpos.JposConst;
import jpos.JposException;
import jpos.POSKeyboardConst;
import jpos.events.DataEvent;
import jpos.events.ErrorEvent;
import jpos.services.EventCallbacks;
import jpos.services.POSKeyboardService16;

/**
 * Der POSKeyboard Service für JavaPOS
 */
public class PrehPOSKeyboardService extends DeviceService implements POSKeyboardService16, Runnable
{
	// Tasten melden auch das Loslassen
	protected boolean CapKeyUp = true;

	// nur gedrueckte Tasten melden, bis EventTypes geaendert wird
	protected volatile int EventTypes = POSKeyboardConst.KBD_ET_DOWN;

	/**
	 * Values of the last delivered key. Only the event thread writes them, right before firing.
	 */
	protected volatile int POSKeyData = 0;
	protected volatile int POSKeyEventType = 0;

	/**
	 * run keeps looping only while this field refers to its own thread. Setting it to null ends
	 * the loop.
	 */
	protected volatile Thread POSKeyboardThread = null;

	// wird gesetzt, wenn die JNI Bibliothek nicht geladen werden konnte
	protected static boolean jni_not_found = false;

	/**
	 * Die JNI Methoden Prototypen
	 */
	public native int OpenPOSKeyboard();
	public native void ClosePOSKeyboard();
	public native void enablePOSKeyboard(boolean flag);
	public native void claimPOSKeyboard(boolean flag);
	public native boolean isPOSKeyboardClaimed();
	public native int readTCOCounter(int counter);

	/**
	 * Initialisiere die JNI Verbindung
	 */
	static
	{
		// A load failure is only recorded here. open then throws NOSERVICE.
		try {
			System.loadLibrary("PrehJPOS");
		} 
		catch (UnsatisfiedLinkError e)
		{
			showLoadErrorText(e);
			jni_not_found = true;
		}
	}

	/**
	 * Wird von der JNI Bibliothek fuer jede gedrueckte und losgelassene Taste aufgerufen
	 * 
	 * @param keyCode Code der Taste
	 * 
	 * @param eventType KBD_KET_KEYDOWN oder KBD_KET_KEYUP
	 * 
	 */
	public int posKeyboardDataEvent(int keyCode, int eventType)
	{
		// Nothing is queued unless the device is enabled; a key up only with KBD_ET_DOWN_UP.
		if (!DeviceEnabled)
		{
			return 0;
		}
		if (eventType == POSKeyboardConst.KBD_KET_KEYUP && EventTypes != POSKeyboardConst.KBD_ET_DOWN_UP)
		{
			return 0;
		}

		myEventQueue.add(new POSKeyboardData(getPOSKeyValue(keyCode), eventType, new DataEvent(this, 0)));
		synchronized (this) { DataCount++; }
		// Only the field is cleared here, so the event thread still delivers what is queued;
		// a later disable, release or close stops the thread and the reader.
		if (AutoDisable)
		{
			DeviceEnabled = false;
		}
		return 0;
	}

	/**
	 * Der benutzerdefinierte Wert der Taste (Property POSKey mit dreistelligem Code), sonst ihr Code
	 */
	protected int getPOSKeyValue(int keyCode)
	{
		int value = getUserDefinedValue("POSKey" + String.format("%03d", keyCode));
		return (value != 0) ? value : keyCode;
	}

	/**
	 * Wert einer Property des JposEntry, 0 wenn nicht belegt
	 */
	protected int getUserDefinedValue(String propertyName)
	{
		if (!jposEntry.hasPropertyWithName(propertyName))
		{
			return 0;
		}
		return Integer.parseInt(jposEntry.getPropertyValue(propertyName).toString());
	}

	/**
	 * DirectIO: 4 liest, 5 setzt den benutzerdefinierten Wert einer Taste, 100 bis 129 lesen die
	 * TCO Zaehler 0 bis 29
	 */
	public void directIO(int command, int[] data, Object object) throws JposException
	{
		if (command == 4)
		{
			data[0] = getUserDefinedValue(object.toString());
		}
		else if (command == 5)
		{
			String propertyName = object.toString();
			if (jposEntry.hasPropertyWithName(propertyName))
			{
				jposEntry.modifyPropertyValue(propertyName, Integer.valueOf(data[0]));
			}
			else
			{
				jposEntry.addProperty(propertyName, Integer.valueOf(data[0]));
			}
		}
		else if (command >= 100 && command <= 129)
		{
			data[0] = readTCOCounter(command - 100);
		}
		else
		{
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "directIO(): unknown command " + command);
		}
	}

	/**
	 * Oeffnet den Service und das Geraet
	 */
	public void open(String logicalName, EventCallbacks callbacks) throws JposException
	{
		int rc;

		super.open(logicalName, callbacks);

		CheckHealthText = "All is well and dandy!"; 
		
		// fixe Informationen
		deviceServiceDescription = "JavaPOS POSKeyboardService version 1.6.066";
		deviceServiceVersion = 1006066; // 1 6 066
		physicalDeviceDescription = "Preh JavaPOS POSKeyboard Service";
		physicalDeviceName = "com.cyvenia.jpos.PrehPOSKeyboardService";
		EventTypes = POSKeyboardConst.KBD_ET_DOWN;

		/*
		 * Verschaffe Dir Zugriff auf Hardware
		 */
		if (jni_not_found)
		{
			throw new JposException(JposConst.JPOS_E_NOSERVICE,"Could not load PrehJPOS JNI library");			
		} 
		else
		{
			rc = OpenPOSKeyboard();
			if (rc != 0)
			{
				throw new JposException(rc,"open(): Could not open Preh POSKeyboard Service");			
			}
		}

		// The queue is created only after the native open succeeded.
		myEventQueue = Collections.synchronizedList(new LinkedList());		
	}

	/**
	 * Device sind enabled/disabled
	 * 
	 * @param enabled Neuer gewuenschter Enabled Status
	 * 
	 */
	public void setDeviceEnabled( boolean enabled ) throws JposException
	{
		if (!getClaimed())
		{
			throw new JposException(JposConst.JPOS_E_NOTCLAIMED, "setDeviceEnabled(): POSKeyboard Device is not claimed");
		}

		// Setting the current state again does nothing, so no second thread is started. A disable
		// after AutoDisable still stops the event thread and the reader.
		if (super.getDeviceEnabled() == enabled && (enabled || POSKeyboardThread == null))
		{
			return;
		}

		super.setDeviceEnabled(enabled);
		if(!jni_not_found)enablePOSKeyboard(enabled);

		if (enabled)
		{
			// Event Thread starten
			if (POSKeyboardThread == null)
			{
				POSKeyboardThread = new Thread(this);
				POSKeyboardThread.start();
			}
		}
		else if (POSKeyboardThread != null)
		{
			// Event Thread beenden und auf sein Ende warten, ausser wir laufen selbst darin
			Thread myThread = POSKeyboardThread;
			POSKeyboardThread = null;
			while (myThread != Thread.currentThread() && myThread.isAlive())
			{
				try
				{
					Thread.sleep(100);
				}
				catch (InterruptedException e)
				{
				}
			}
		}
	}

	/**
	 * Close
	 */
	public void close() throws JposException
	{
		// Disabling first stops the event thread before the device is released and closed.
		if (getDeviceEnabled())
		{
			setDeviceEnabled(false);
		}

		if (getClaimed())
		{
			release();
		}

		if(!jni_not_found)ClosePOSKeyboard();

		super.close();
	}

	/**
	 * Running in a background Thread
	 * 
	 */
	public void run()
	{
		Thread thisThread = Thread.currentThread();
		while (POSKeyboardThread == thisThread)
		{
			// Erst warten, dann arbeiten
			try
			{
				Thread.sleep (200);
			}
			catch (InterruptedException e)
			{
			}

			// The head item is delivered only while data events are enabled and not frozen.
			if (FreezeEvents || !DataEventEnabled || myEventQueue.isEmpty())
			{
				continue;
			}

			POSKeyboardData myItem;
			try
			{
				// clearInput can empty the queue in the meantime; the exception skips this round.
				myItem = (POSKeyboardData) myEventQueue.remove(0);
			}
			catch (Exception e)
			{
				continue;
			}

			// Daten uebernehmen, dann das DataEvent feuern
			POSKeyData = myItem.getPOSKeyData();
			POSKeyEventType = myItem.getPOSKeyEventType();
			DataEventEnabled = false;
			synchronized (this) { DataCount--; }
			eventCallbacks.fireDataEvent((DataEvent) myItem.getPOSKeyEvent());
		}
	}

	/**
	 * Device freigeben
	 */
	public void release() throws JposException
	{
		// Formal reserviert?
		if(!ClaimedByMe()) throw new JposException(JposConst.JPOS_E_ILLEGAL,
		"release(): POSKeyboard Device is not claimed by me");

		if(!jni_not_found)claimPOSKeyboard(false);
		super.release();
	}

	/**
	 * Device ist von einem anderen Objekt reserviert
	 */
	protected boolean ClaimedByOther()
	{
		// The native claim state is asked only when this instance does not hold the claim.
		return !ClaimedByMe() && !jni_not_found && isPOSKeyboardClaimed();
	}

	/**
	 * Claim device
	 */
	public void claim(int timeout) throws JposException
	{
		super.claim( timeout);
		if(!jni_not_found)claimPOSKeyboard(true);
		if( !jni_not_found && !isPOSKeyboardClaimed())
		{
			Claimed = false;
			throw new JposException(JposConst.JPOS_E_ILLEGAL,"claim(): POSKeyboard device can't be claimed");
		}
	}

	/**
	 * Loesche Input: Data- und ErrorEvents entfernen, DataCount auf 0
	 */
	public void clearInput() throws JposException
	{
		if (myEventQueue != null)
		{
			myEventQueue.removeIf(item -> ((POSKeyboardData) item).getPOSKeyEvent() instanceof DataEvent
					|| ((POSKeyboardData) item).getPOSKeyEvent() instanceof ErrorEvent);
		}
		DataCount = 0;
	}

	/*
	 * Getter und Setter der Properties ...
	 */
	public boolean getCapKeyUp() throws JposException
	{
		return CapKeyUp;
	}

	public int getEventTypes() throws JposException
	{
		return EventTypes;
	}

	public void setEventTypes(int eventTypes) throws JposException
	{
		if (eventTypes != POSKeyboardConst.KBD_ET_DOWN && eventTypes != POSKeyboardConst.KBD_ET_DOWN_UP)
		{
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "setEventTypes(): illegal value " + eventTypes);
		}
		EventTypes = eventTypes;
	}

	public int getPOSKeyData() throws JposException
	{
		return POSKeyData;
	}

	public int getPOSKeyEventType() throws JposException
	{
		return POSKeyEventType;
	}
}
