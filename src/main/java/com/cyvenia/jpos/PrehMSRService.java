package com.cyvenia.jpos;

import java.util.Collections;
import java.util.LinkedList;

import jpos.JposConst;
import jpos.JposException;
import jpos.MSRConst;
import jpos.events.DataEvent;
import jpos.events.DirectIOEvent;
import jpos.events.ErrorEvent;
import jpos.events.StatusUpdateEvent;
import jpos.services.EventCallbacks;
import jpos.services.MSRService16;

/**
 * Der MSR Service für JavaPOS
 */
public class PrehMSRService extends DeviceService implements MSRService16, Runnable
{
	// ISO Karten werden unterstuetzt
	protected boolean CapISO = true;
	
	// JIS-I wird unterstuetzt
	protected boolean CapJISOne = true;
	
	// JIS-II wird nicht unterstuetzt
	protected boolean CapJISTwo = false;
	
	// Spuren 1 bis 3 lesen
	protected volatile int TracksToRead = MSRConst.MSR_TR_1_2_3;
	
	// es wird dekodiert 
	protected volatile boolean DecodeData = true;
	
	// es wird geparst 
	protected volatile boolean ParseDecodeData = true;
	
	// Fehler werden pro Karte gemeldet
	protected volatile int ErrorReportingType = MSRConst.MSR_ERT_CARD;
	
	// Start- und End-Sentinels nicht übernehmen
	protected volatile boolean TransmitSentinels = false;
	protected volatile boolean CapTransmitSentinels = true;
	
	/**
	 * Working buffers, written on the native callback thread for the latest read, before the data
	 * is queued.
	 */
	protected volatile byte[] myTrack1Data = new byte[128];	
	protected volatile byte[] myTrack2Data = new byte[128];	
	protected volatile byte[] myTrack3Data = new byte[128];
	protected volatile byte[] myTrack4Data = new byte[0];	
	
	/**
	 * Values of the last delivered event. Only the event thread writes them, right before firing.
	 */
	protected volatile byte[] Track1Data = new byte[0];	
	protected volatile byte[] Track2Data = new byte[0];	
	protected volatile byte[] Track3Data = new byte[0];
	protected volatile byte[] Track4Data = new byte[0];

	/**
	 * Static, so one value is shared by all instances.
	 */
	protected volatile static int myEventStatus = 0;
	
	// Die Parsed Ergebnisse aus den Tracks
	protected volatile String AccountNumber = "";
	protected volatile String ExpirationDate = "";
	protected volatile String Title = "";
	protected volatile String FirstName = "";			
	protected volatile String MiddleInitial = "";
	protected volatile String Surname = "";
	protected volatile String Suffix = "";
	protected volatile String ServiceCode = "";
	protected volatile byte[] Track1DiscretionaryData = new byte[0];
	protected volatile byte[] Track2DiscretionaryData = new byte[0];
	
	/**
	 * run keeps looping only while this field refers to its own thread. Setting it to null ends
	 * the loop.
	 */
	protected volatile Thread MSRThread = null;
	
	protected boolean myErrorDetected = false;

	// Einige mögliche Kartenarten 
	protected final int CARD_UNKNOWN = 0;
	
	protected final int CARD_EC_GERMAN = 1;
	
	protected final int CARD_EC_INTERNATIONAL = 2;
	
	protected final int CARD_CUSTOMER_GERMAN = 3;

	protected final int CARD_EC_FRENCH = 4;
	
	protected final int CARD_EC_ELSE = 5;
	
	protected final int CARD_DINERS_CLUB_INT = 6;
	
	protected final int CARD_VISA_INT = 7;
	
	protected final int CARD_EURO_MASTER_INT = 8;

	protected final int CARD_AMEX_INT = 9;

	protected final int CARD_JCB = 10;

	protected final int CARD_NOVUS = 11;

	protected final int CARD_FUJITSU = 12;

	// wird gesetzt, wenn die JNI Bibliothek nicht geladen werden konnte
	protected static boolean jni_not_found = false;
	
	/**
	 * Die JNI Methoden Prototypen
	 */
	public native int OpenMSR();
	public native void CloseMSR();
	public native void enableMSR(boolean flag);
	public native void claimMSR(boolean flag);
	public native boolean isMSRClaimed( );

	/**
	 * Initialisiere die JNI Verbindung
	 */
	static
	{
		// A load failure is only recorded here. open then throws NOSERVICE, and the other methods
		// skip their native calls.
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
	 * Wird von der JNI Bibliothek aufgerufen, um ein DirectIOEvent einzureihen
	 * 
	 * @param eventNumber Nummer, die das Ereignis identifiziert
	 * 
	 * @param data der Metadaten
	 * 
	 * @param obj Daten des Ereignisses
	 * 
	 */
	public int msrDirectIOEvent(int eventNumber, int data, byte[] obj)
	{
		// Items are added at the tail and are picked by DataEventPresent even while data events
		// are disabled.
		myEventQueue.add(new DirectIOEvent(this, eventNumber, data, obj));
		return 0;
	}

	/**
	 * Muss naemlich public sein, damit die JNI Dll damit reden kann :-( 
	 * 
	 * @param track1 Daten von Track 1 oder leere Spur 
	 * 
	 * @param track2 Daten von Track 2 oder leere Spur
	 * 
	 * @param track3 Daten von Track 3 oder leere Spur
	 * 
	 */
	public int msrDataEvent(byte[] track1, byte[] track2, byte[] track3) throws JposException
	{
		// Called from the native library for each card read. The given arrays are changed in
		// place, and nothing is queued unless the device is enabled.
		int myResultCodeExtended;
		int lResultCode;
		
		// Daten zuerst uebernehmen, eine 0 an erster Stelle bedeutet leere Spur
		myTrack1Data = track1;
		myTrack2Data = track2;
		myTrack3Data = track3;
		// Track 4 has no buffer of its own. It starts empty and is filled only from track 1 below.
		myTrack4Data = new byte[1];
		myTrack4Data[0] = 0;
		
		// Spuren, die nicht gelesen werden sollen, leeren
		if ((TracksToRead & MSRConst.MSR_TR_1) == 0)
		{
			myTrack1Data = new byte[1];
		}
		if ((TracksToRead & MSRConst.MSR_TR_2) == 0)
		{
			myTrack2Data[0] = 0;
		}
		if ((TracksToRead & MSRConst.MSR_TR_3) == 0)
		{
			myTrack3Data[0] = 0;
		}			
		if ((TracksToRead & MSRConst.MSR_TR_4) == 0)
		{
			myTrack4Data[0] = 0;
		}

		// Beginnt Spur 1 mit 0x7f und sind die anderen Spuren leer, dann sind es Daten von Spur 4
		if (track1[0] == (byte) 0x7f)
		{
			// A track 1 that is not requested was cleared above by a new empty array, so track1
			// still holds what the reader sent.
			if ((TracksToRead & MSRConst.MSR_TR_4) != 0)
			{
				// Track 4 data arrives in the track 1 buffer with a leading 0x7f. It is moved only
				// when tracks 2 and 3 are empty.
				if (myTrack2Data[0] == 0 && myTrack3Data[0] == 0)
				{
					myTrack4Data = track1;
					// und jetzt umherschieben
					myTrack1Data = new byte[1];
					myTrack1Data[0] = 0x00; // keine gueltigen Daten
					myTrack2Data[0] = 0x00; // keine gueltigen Daten
					myTrack3Data[0] = 0x00; // keine gueltigen Daten
				}
			
			}
		}
		
		myErrorDetected = false;
		myResultCodeExtended = 0;
		
		String s;
		int len;
		
		// Spurdaten bis zum ersten 0-Byte uebernehmen
		s = new String(myTrack1Data);
		// A track counts as empty when its first byte is 0 and also when there is no 0 byte at all
		// (indexOf gives -1). The native side must therefore end every filled track with a 0.
		len = s.indexOf(0);
		if (len > 0)
		{
			myTrack1Data = s.substring(0, len).getBytes();
		}
		else
		{
			myTrack1Data = new byte[0];
		}

		s = new String(myTrack2Data);
		len = s.indexOf(0);
		if (len > 0)
		{
			myTrack2Data = s.substring(0, len).getBytes();
		}
		else
		{
			myTrack2Data = new byte[0];
		}

		s = new String(myTrack3Data);
		len = s.indexOf(0);
		if (len > 0)
		{
			myTrack3Data = s.substring(0, len).getBytes();
		}
		else
		{
			myTrack3Data = new byte[0];
		}

		s = new String(myTrack4Data);
		len = s.indexOf(0);
		if (len > 0)
		{
			myTrack4Data = s.substring(0, len).getBytes();
		}
		else
		{
			myTrack4Data = new byte[0];
		}

		// These strings hold the raw tracks with sentinels and LRC. CheckTrackData rewrites the
		// myTrackN fields while the loops below read only these copies.
		String[] temp = new String[4];
		temp[0] = new String(myTrack1Data);
		temp[1] = new String(myTrack2Data);
		temp[2] = new String(myTrack3Data);
		temp[3] = new String(myTrack4Data);

		// jetzt: Welcher ErrorReportingType ist eingestellt?
		// default ist MSR_ERT_CARD
		int i;
		if (ErrorReportingType == MSRConst.MSR_ERT_CARD)
		{
			// In card mode only the code of the last failing track survives, because each failure
			// overwrites the previous one.
			lResultCode = 0;
			for (i = 0; i < 4; i++)
			{
				lResultCode = CheckTrackData(temp[i], i);
				if (lResultCode != 0)
				{
					myErrorDetected = true;
					myResultCodeExtended = lResultCode;
				}
			}
		}
		else if (ErrorReportingType == MSRConst.MSR_ERT_TRACK)
		{
			for (i = 0; i < 4; i++)
			{
				// One byte per track, track 1 in the low byte. The shift comes before the OR, so
				// after four rounds the value is code4<<24 | code3<<16 | code2<<8 | code1. Each
				// code must fit in 8 bits.
				myResultCodeExtended <<= 8;
				lResultCode = CheckTrackData(temp[3 - i], 3 - i);
				myResultCodeExtended |= lResultCode;
				if (lResultCode != 0)
				{
					myErrorDetected = true;
				}
			}
		}

		if (getDeviceEnabled() && myErrorDetected)
		{
			State = JposConst.JPOS_S_ERROR;

			// Data events are already queued, so an input-data error is put at the head to be
			// delivered before them. The clearing error still goes to the tail.
			if (DataCount > 0)
			{
				myEventQueue.add(0, new MSRData(myTrack1Data, myTrack2Data, myTrack3Data, myTrack4Data,
						new ErrorEvent(this, JposConst.JPOS_E_EXTENDED, myResultCodeExtended, JposConst.JPOS_EL_INPUT_DATA,
								JposConst.JPOS_ER_CONTINUEINPUT)));
			}
			myEventQueue.add(new MSRData(myTrack1Data, myTrack2Data, myTrack3Data, myTrack4Data, new ErrorEvent(this, JposConst.JPOS_E_EXTENDED,
					myResultCodeExtended, JposConst.JPOS_EL_INPUT, JposConst.JPOS_ER_CLEAR)));
		} 

		if (getDeviceEnabled() && (!myErrorDetected))
		{
			State = JposConst.JPOS_S_IDLE;

			// Laengen der Spuren 1 bis 4 je ein Byte
			myEventStatus = myTrack4Data.length;
			myEventStatus <<= 8;
			myEventStatus |= myTrack3Data.length;
			myEventStatus <<= 8;
			myEventStatus |= myTrack2Data.length;
			myEventStatus <<= 8;
			myEventStatus |= myTrack1Data.length;
			myEventQueue.add(new MSRData(myTrack1Data, myTrack2Data, myTrack3Data, myTrack4Data, new DataEvent(this, myEventStatus)));
			synchronized (this) { DataCount++; }
			// Only the field is cleared here, so the event thread still delivers what is queued;
			// a later disable, release or close stops the thread and the reader.
			if (AutoDisable)
			{
				DeviceEnabled = false;
			}
		}	
		
		return 0;
	}

	/**
	 * DirectIO, nicht implementiert
	 */
	public void directIO(int command, int[] data, Object object) throws JposException
	{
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
		deviceServiceDescription = "JavaPOS MSRService version 1.6.066 $Revision: 1.26 $";
		// Encoded as major * 1000000 + minor * 1000 + build, here 1, 6 and 66.
		deviceServiceVersion = 1006066; // 1 6 066
		physicalDeviceDescription = "Preh JavaPOS MSR Service";
		physicalDeviceName = "com.cyvenia.jpos.PrehMSRService";
		TransmitSentinels = false;

		/*
		 * Verschaffe Dir Zugriff auf Hardware
		 */
		if (jni_not_found)
		{
			throw new JposException(JposConst.JPOS_E_NOSERVICE,"Could not load PrehJPOS JNI library");			
		} 
		else
		{
			rc = OpenMSR();
			if (rc != 0)
			{
				throw new JposException(rc,"open(): Could not open Preh MSR Service");			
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
			throw new JposException(JposConst.JPOS_E_NOTCLAIMED, "setDeviceEnabled(): MSR Device is not claimed");
		}

		// Setting the current state again does nothing, so no second thread is started. A disable
		// after AutoDisable still stops the event thread and the reader.
		if (super.getDeviceEnabled() == enabled && (enabled || MSRThread == null))
		{
			return;
		}

		super.setDeviceEnabled(enabled);
		if(!jni_not_found)enableMSR(enabled);

		if (enabled)
		{
			// Event Thread starten
			if (MSRThread == null)
			{
				MSRThread = new Thread(this);
				MSRThread.start();
			}
		}
		else if (MSRThread != null)
		{
			// Event Thread beenden und auf sein Ende warten, ausser wir laufen selbst darin
			Thread myThread = MSRThread;
			MSRThread = null;
			// The thread notices MSRThread is no longer itself after its current sleep and exits.
			// The wait is skipped when disable is called from inside that thread, for example from
			// an event callback, since it would wait forever for itself.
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

		if(!jni_not_found)CloseMSR();

		super.close();
	}

	/**
	 * Running in a background Thread
	 * 
	 */
	public void run()
	{
		int item_index;
		Object removed_item;

		Thread thisThread = Thread.currentThread();
		while (MSRThread == thisThread)
		{
			// Erst warten, dann arbeiten
			try
			{
				// At most one queued item is delivered per 500 ms cycle, and nothing while
				// FreezeEvents is set.
				Thread.sleep (500);
			}
			catch (InterruptedException e)
			{
			}
			
			// klaert mich auf, ob was fuer mich da ist
			if (!FreezeEvents)
			{				
				item_index = DataEventPresent();	
				
				if (item_index >= 0)
				{
					try
					{
						// clearInput can shrink the queue between DataEventPresent and this
						// removal. The exception then just skips this round.
						removed_item = myEventQueue.remove(item_index);
					}			
					catch (Exception e)
					{
						removed_item = null;
					}
					
					if (removed_item != null)
					{
						MSRData myItem;
						myItem = (MSRData) removed_item;
						
						// ein (Status-) Update	
						if (myItem.getMSREvent() instanceof StatusUpdateEvent)
						{
							eventCallbacks.fireStatusUpdateEvent((StatusUpdateEvent) myItem.getMSREvent());
						}
						else
						{
							// Daten der Spuren lesen und Karte dekodieren
							if (myItem.getMSREvent() instanceof DataEvent)
							{
								// Daten uebernehmen und dann parsen
								Track1Data = myItem.getTrack1Data();
								Track2Data = myItem.getTrack2Data();
								Track3Data = myItem.getTrack3Data();
								Track4Data = myItem.getTrack4Data();
								
								// Parsed fields are reset first so that values from an earlier
								// card never survive a card that parses fewer fields. The track
								// properties change only at delivery, not when the card is read.
								AccountNumber = "";
								ExpirationDate = "";
								Title = "";
								FirstName = "";
								MiddleInitial = "";
								Surname = "";
								Suffix = "";
								ServiceCode = "";

								Track1DiscretionaryData = new byte[0];				
								Track2DiscretionaryData = new byte[0];								
								
								if (ParseDecodeData)
								GetTrackData();
	
								// Data events are disabled before firing, so the next data item
								// waits until the application enables them again.
								DataEventEnabled = false;
								synchronized (this) { DataCount--; }
								
								// DataEvent feuern
								eventCallbacks.fireDataEvent((DataEvent) myItem.getMSREvent());
							}
							else
							{
								// Fehler aus Data herauslesen und behandeln
								if (myItem.getMSREvent() instanceof ErrorEvent)
								{
									ErrorEvent Event;

									Event = (ErrorEvent) myItem.getMSREvent();

									// Daten uebernehmen und dann parsen
									Track1Data = myItem.getTrack1Data();
									Track2Data = myItem.getTrack2Data();
									Track3Data = myItem.getTrack3Data();
									Track4Data = myItem.getTrack4Data();
									
									AccountNumber = "";
									ExpirationDate = "";
									Title = "";
									FirstName = "";
									MiddleInitial = "";
									Surname = "";
									Suffix = "";
									ServiceCode = "";

									Track1DiscretionaryData = new byte[0];				
									Track2DiscretionaryData = new byte[0];								

									if (ParseDecodeData)
									GetTrackData();

									// ErrorEvent feuern, um zu zeigen, was los ist
									eventCallbacks.fireErrorEvent((ErrorEvent) myItem.getMSREvent());

									// und einige best effort Behandlungen
									switch (Event.getErrorResponse())
									{
									// The response is read after the callback because the
									// application may change it on the same event object inside
									// fireErrorEvent.
									case JposConst.JPOS_ER_RETRY:
										doErrorEventRetry(Event);
										break;
									case JposConst.JPOS_ER_CLEAR:
										doErrorEventClear(Event);
										break;
									case JposConst.JPOS_ER_CONTINUEINPUT:
										doErrorEventContinueInput(Event);
										break;
									default:
										doErrorEventDefault(Event);
										break;
									}
								}
								else
								{
									if (myItem.getMSREvent() instanceof DirectIOEvent)
									{
										// DirectIOEvent feuern
										eventCallbacks.fireDirectIOEvent((DirectIOEvent) myItem.getMSREvent());
									}
								}
							}
						}
					}
				}	
			}
		}
	}

	/*
	 * Pruefe, ob ich ein Event vorliegen habe
	 */
	private synchronized int DataEventPresent()
	{
		int Index;
		int EventCount;
		Object myEvent;
		MSRData myItem;

		EventCount = myEventQueue.size();

		if (EventCount == 0)
		{
			return -1;
		}
		
		// ein DataEvent uebernehmen wenn DataEventEnabled
		if (DataEventEnabled)
		{
			// With data events enabled, the head item is delivered whatever its type. Otherwise
			// data and error items stay queued, and only status-update or DirectIO items are
			// picked.
			return 0;
		}
		
		// Ein StatusUpdateEvent uebernehmen
		// ein DirectIOEvent uebernehmen
		for (Index = 0; Index < EventCount; Index++)
		{
			// was steht an?
			myEvent = myEventQueue.get(Index);
			myItem = (MSRData) myEvent;
			if (myItem.getMSREvent() instanceof StatusUpdateEvent)
			{
				return Index;
			}
			else
			{
				if (myItem.getMSREvent() instanceof DirectIOEvent)
				{
					return Index;
				}
			}									
		}
		
		return -1;		
	}

	/*
	 * Behandle ein ErrorEvent retry
	 */
	private void doErrorEventRetry(ErrorEvent Event)
	{
		State = JposConst.JPOS_S_IDLE;
	}

	/*
	 * Behandle ein ErrorEvent clear
	 */
	private void doErrorEventClear(ErrorEvent Event)
	{		
		// es wird alles vernichtet
		try
		{
			clearInput();
		}
		catch (JposException e)
		{
		}
		
		State = JposConst.JPOS_S_IDLE;
	}

	/*
	 * Behandle ein ErrorEvent continue input
	 */
	private void doErrorEventContinueInput(ErrorEvent Event)
	{
		// Da is nicht viel zu machen ...
	}

	/*
	 * Behandle ein ErrorEvent default
	 */
	private void doErrorEventDefault(ErrorEvent Event)
	{
		// Man kann entsprechend auf den Errorlocus reagieren
		switch (Event.getErrorLocus())
		{
		// Other error loci leave the state unchanged.
		case JposConst.JPOS_EL_OUTPUT:
			doErrorEventRetry(Event);
			break;

		case JposConst.JPOS_EL_INPUT:
			doErrorEventClear(Event);
			break;

		case JposConst.JPOS_EL_INPUT_DATA:
			doErrorEventContinueInput(Event);
			break;
		}
	}

	/*
	 * Getter und Setter der Properties ...
	 */
	public java.lang.String getExpirationDate() throws JposException
	{
		return ExpirationDate;
	}

	public boolean getCapJISOne() throws JposException
	{
		return CapJISOne;
	}

	public byte[] getTrack2DiscretionaryData() throws JposException
	{
		return Track2DiscretionaryData;
	}

	public int getErrorReportingType() throws JposException
	{
		return ErrorReportingType;
	}

	public boolean getCapJISTwo() throws JposException
	{
		return CapJISTwo;
	}

	public int getTracksToRead() throws JposException
	{
		return TracksToRead;
	}

	public boolean getTransmitSentinels() throws JposException
	{
		return TransmitSentinels;
	}

	public boolean getCapISO() throws JposException
	{
		return CapISO;
	}

	public java.lang.String getSuffix() throws JposException
	{
		return Suffix;
	}

	public boolean getCapTransmitSentinels() throws JposException
	{
		return CapTransmitSentinels;
	}

	public byte[] getTrack1DiscretionaryData() throws JposException
	{
		return Track1DiscretionaryData;
	}

	public java.lang.String getMiddleInitial() throws JposException
	{
		return MiddleInitial;
	}

	public void setTracksToRead(int tracksToRead) throws JposException
	{
		if (PropertyMyBeSet(0))
		{
			TracksToRead = tracksToRead;
		}
	}

	public boolean getDecodeData() throws JposException
	{
		return DecodeData;
	}

	public java.lang.String getSurname() throws JposException
	{
		return Surname;
	}

	public java.lang.String getFirstName() throws JposException
	{
		return FirstName;
	}

	public java.lang.String getTitle() throws JposException
	{
		return Title;
	}

	public void setParseDecodeData(boolean parseDecodeData) throws JposException
	{
		if (PropertyMyBeSet(0))
		{
			ParseDecodeData = parseDecodeData;
		}
	}

	public java.lang.String getAccountNumber() throws JposException
	{
		return AccountNumber;
	}

	public void setTransmitSentinels(boolean transmitSentinels) throws JposException
	{
		TransmitSentinels = transmitSentinels;
	}

	public boolean getParseDecodeData() throws JposException
	{
		return ParseDecodeData;
	}

	public void setDecodeData(boolean decodeData) throws JposException
	{
		if (PropertyMyBeSet(0))
		{
			// Turning decoding off also turns parsing off.
			DecodeData = decodeData;
			ParseDecodeData = decodeData;
		}
	}

	public void setErrorReportingType(int errorReportingType) throws JposException
	{
		if (PropertyMyBeSet(0))
		{
			ErrorReportingType = errorReportingType;
		}
	}

	public java.lang.String getServiceCode() throws JposException
	{
		return ServiceCode;
	}

	public byte[] getTrack4Data() throws JposException
	{
		return Track4Data;
	}

	public byte[] getTrack3Data() throws JposException
	{
		return Track3Data;
	}

	public byte[] getTrack2Data() throws JposException
	{
		return Track2Data;
	}

	public byte[] getTrack1Data() throws JposException
	{
		return Track1Data;
	}

	/**
	 * Device freigeben
	 */
	public void release() throws JposException
	{
		// Formal reserviert?
		if(!ClaimedByMe()) throw new JposException(JposConst.JPOS_E_ILLEGAL,
		"release(): MSR Device is not claimed by me");

		if(!jni_not_found)claimMSR(false);
		super.release();
	}

	/**
	 * Device ist von einem anderen Objekt reserviert
	 */
	protected boolean ClaimedByOther()
	{
		// The native claim state is asked only when this instance does not hold the claim.
		if( !ClaimedByMe() && !jni_not_found)
		{
			if( isMSRClaimed()) return true;
		}
		return false;
	}

	/**
	 * Claim device
	 */
	public void claim(int timeout) throws JposException
	{
		super.claim( timeout);
		if(!jni_not_found)claimMSR(true);
		if( !jni_not_found && !isMSRClaimed())
		{
			// super.claim has already succeeded, so the flag is reset when the native claim did
			// not take.
			Claimed = false;
			throw new JposException(JposConst.JPOS_E_ILLEGAL,"claim(): MSR device can't be claimed");
		}
	}

	/*
	 * Welcher Kartentyp wird bearbeitet?
	 * 
	 * @return Typ der Karte
	 */
	protected int GetCardType()
	{
		// Erstes Kriterium
		if (Track2Data.length < 10)
		{
			// At least 10 characters keep the two-digit substrings of field2 below in range, even
			// after sentinels are trimmed.
			return CARD_UNKNOWN;
		}

		String field1, field2, field3;
		
		// Bereite Pattern vor, die transmit Sentinels kappt
		if (TransmitSentinels)
		{
			int len;
			
			len = Track1Data.length;
			if (len > 2)
				field1 = new String(Track1Data, 1, len-2);
			else
				field1 = "";
			
			len = Track2Data.length;
			if (len > 2)
				field2 = new String(Track2Data, 1, len-2);
			else
				field2 = "";
			
			len = Track3Data.length;
			if (len > 2)
				field3 = new String(Track3Data, 1, len-2);
			else
				field3 = "";
		}
		else
		{
			field1 = new String(Track1Data);
			field2 = new String(Track2Data);
			field3 = new String(Track3Data);
		}

		int iBHS;
		// parseInt schlaegt bei nicht numerischen Daten fehl
		try
		{
			// Non-numeric leading characters give 0, which falls through to CARD_UNKNOWN.
			iBHS = Integer.parseInt(field2.substring(0, 2));
		}
		catch (NumberFormatException e)
		{
			iBHS = 0;
		}

		// in Abhaengigkeit der Kennzahl Verzweigungen		
		if ((iBHS == 30) || (iBHS == 36) || (iBHS == 38))
		{
			return CARD_DINERS_CLUB_INT; // Diners
		}
		else if ((iBHS >= 40) && (iBHS <= 49))
		{
			return CARD_VISA_INT; // VISA
		}
		else if ((iBHS >= 51) && (iBHS <= 55))
		{
			return CARD_EURO_MASTER_INT; // Eurocard, Europay Mastercard
		}
		else if ((iBHS == 34) || (iBHS == 37))
		{
			return CARD_AMEX_INT; // American Express International
		}
		else if (iBHS == 59)
		{
			// Spur 3 pruefen
			if (field3.length() < 64)
			{
				return CARD_UNKNOWN; // ich kenne das Kartenfeld nicht
			}
			else
			{
				// A length of at least 64 keeps these fixed offsets, up to 56, and the expiration
				// date at 60 to 64 inside track 3.
				if ((field3.substring(0, 4).compareTo("0059") == 0) && (field3.substring(25, 31).compareTo("280000") == 0))
				{
					if ((field3.substring(53, 54).compareTo("1") == 0) && (field3.substring(55, 56).compareTo("0") == 0))
					{
						return CARD_EC_GERMAN; // EC Karte
					}
					else
					{
						return CARD_CUSTOMER_GERMAN; // Kundenkarte
					}
				}
				else
				{
					return CARD_UNKNOWN; // ich kenne das Kartenfeld nicht
				}
			}
		}
		else if (iBHS == 67)
		{
			if (field3.length() == 0) // keine Spur 3
			{
				try
				{
					iBHS = Integer.parseInt(field2.substring(2, 4));
				}
				catch (NumberFormatException e)
				{
					iBHS = 0;
				}

				if ((iBHS >= 44) && (iBHS <= 48))
				{
					return CARD_EC_FRENCH; // EC, Carte bleue
				}
				else
				{
					return CARD_UNKNOWN;
				}
			}
			else
			{
				if ((field3.substring(0, 4).compareTo("0159") == 0)
						&& (field3.substring(25, 31).compareTo("280954") == 0)
						&& (field3.substring(53, 54).compareTo("0") == 0)
						&& (field3.substring(55, 56).compareTo("0") == 0))
				{
					return CARD_EC_INTERNATIONAL; // Eurocard International
				}
				else
				{
					// es gibt noch zusaetzliche Angaben
					int iFeld3;
					int iFeld5;
					iFeld3 = Integer.parseInt(field2.substring(2, 4));
					iFeld5 = Integer.parseInt(field2.substring(25, 28));

					if ((iFeld3 == 67)
							|| ((iFeld5 != 280)
									&& ((iFeld3 >= 40) && (iFeld3 <= 48)
											|| (iFeld3 >= 50) && (iFeld3 <= 59))))
					{
						return CARD_EC_ELSE; // international ausserhalb
						// Deutschland
					}
					return CARD_UNKNOWN;
				}
			}
		}
		else if (iBHS == 35)
		{
			return CARD_JCB; // JCB...
		}
		else if (iBHS == 60)
		{
			return CARD_NOVUS; // NOVUS
		}
		else if (iBHS == 99)
		{
			return CARD_FUJITSU; // Fujitsu
		} 
		else
		{
			// we don't understand the bank or other type 
			return CARD_UNKNOWN; 
		}
	}

	/**
	 * Zerlegt die Spurdaten in die einzelnen Felder
	 */
	protected void GetTrackData()
	{
		int iCardType;
		int iStartPos;
		int iLength;

		iLength = 0;
		String track1, track2, track3;
		String cs_Name = "";
		
		// Bereite Pattern vor, die transmit Sentinels kappt
		if (TransmitSentinels)
		{
			// With sentinels transmitted, the stored track still holds both sentinels, for example
			// ";1234=56?". The first and last characters are dropped here to get "1234=56".
			int len;
			
			len = Track1Data.length;
			if (len > 2)
				track1 = new String(Track1Data, 1, len-2);
			else
				track1 = "";
			
			len = Track2Data.length;
			if (len > 2)
				track2 = new String(Track2Data, 1, len-2);
			else
				track2 = "";
			
			len = Track3Data.length;
			if (len > 2)
				track3 = new String(Track3Data, 1, len-2);
			else
				track3 = "";
		}
		else
		{
			track1 = new String(Track1Data);
			track2 = new String(Track2Data);
			track3 = new String(Track3Data);
		}

		// Ermittle den Kartentyp
		iCardType = GetCardType();
		
		switch (iCardType)
		{
		case CARD_UNKNOWN: // Kartenformat unbekannt
		case CARD_DINERS_CLUB_INT: // Diners Clubkarte
		case CARD_VISA_INT: // VISA Karte
		case CARD_EURO_MASTER_INT: // Eurocard, Mastercard
		case CARD_AMEX_INT: // American Express International
		case CARD_JCB: // JCB Karte
		case CARD_NOVUS: // Novus Karte
		case CARD_FUJITSU:

			{
				// Track 1,
				{
					int iSep1, iSep2;
					// Pruefe, ob Spuren ueberhaupt gefuellt sind

					iLength = 0;
					iLength = track1.length();
					if (iLength != 0)
					{
						// Only track 1 data starting with 'B' is parsed.
						if (track1.charAt(0) == 'B')
						{
							iSep1 = track1.indexOf('^');
							iSep2 = track1.lastIndexOf('^');

							// The account number needs at least one character before the first
							// '^', and the name needs a second '^' after it.
							if ((iSep1 > 0) && (iSep2 > iSep1))
							{
								AccountNumber = track1.substring(1, iSep1);

								// Name: Nachname [Suffix]/Vorname [Initiale].Titel
								cs_Name = track1.substring(iSep1 + 1, iSep2);
								// For example, "SMITH JR/JOHN Q.MR" gives Surname SMITH, Suffix
								// JR, FirstName JOHN, MiddleInitial Q and Title MR. The title, after
								// the first period behind the slash, is cut off first, then surname
								// and first name are split at the slash.
								int iSurnameSep, iFirstnameSep;
								
								// ich suche den Slash als Trenner zwischen Nachnamen und Vornamen
								iSurnameSep = cs_Name.indexOf('/');

								if (iSurnameSep == -1)
								{
									// Without a slash, only the text up to the first space is
									// kept, as surname.
									iSurnameSep = cs_Name.indexOf(' ');
									
									if(iSurnameSep>0)
									{						
										Surname = cs_Name.substring(0,iSurnameSep);
									}						
									else
									{
										Surname = cs_Name.substring(0);										
									}
								}
								else
								{
									iFirstnameSep = cs_Name.indexOf('.', iSurnameSep);
									if(iFirstnameSep != -1)
									{
										Title = cs_Name.substring(iFirstnameSep+1);
										cs_Name = cs_Name.substring(0, iFirstnameSep);
									}
									
									// Nachname ergibt sich vor dem Slash
									Surname = cs_Name.substring(0, iSurnameSep);
									
									// Jetzt den Rest
									FirstName = cs_Name.substring(iSurnameSep+1);

									// Suche Initiale
									iFirstnameSep =FirstName.lastIndexOf(' ');

									if(iFirstnameSep>0)
									{
										if(iFirstnameSep + 1 < FirstName.length())
										{
											// Da was dahinter wäre
											MiddleInitial = FirstName.substring(iFirstnameSep+1);
										}

										FirstName = FirstName.substring(0,iFirstnameSep);
										FirstName = FirstName.trim();
									}
																		
									// Suche Suffix
									iSurnameSep =Surname.lastIndexOf(' ');

									if(iSurnameSep>0)
									{
										if(iSurnameSep + 1 < Surname.length())
										{
											// Da was dahinter wäre
											Suffix = Surname.substring(iSurnameSep+1);
										}
										
										Surname = Surname.substring(0,iSurnameSep);
										Surname = Surname.trim();
									}
									
								}

								// Ablaufdatum lesen
								if (iSep2 + 5 <= iLength)
								{
									// After the last '^' come 4 characters of expiration date,
									// then 3 of service code, and everything after that is
									// discretionary data.
									ExpirationDate = track1.substring(iSep2 + 1, iSep2 + 5);

									// Servicecode...
									if (iSep2 + 8 <= iLength)
									{
										ServiceCode = track1.substring(iSep2 + 5, iSep2 + 8);

										// Alle Datenbytes uebernehmen. Bis zum Ende des Trackfelds
										if (iSep2 + 8 < iLength)
										{
											cs_Name = track1.substring(iSep2 + 8);
											Track1DiscretionaryData = cs_Name.getBytes();  
										}
									}
								}
							}

						}
					}

					// Track 2,
					iLength = 0;
					// Track 2 is parsed after track 1, so its account number, expiration date and
					// service code replace those from track 1.
					iLength = track2.length();
					if (iLength != 0)
					{
						iSep1 = track2.indexOf('=');
						iSep2 = track2.lastIndexOf('=');

						// The account number is taken only when the separator is at index 1 to 20.
						if ((iSep1 > 0) && (iSep1 < 21))
						{
							AccountNumber = track2.substring(0, iSep1);

							// Ablaufdatum
							if (iSep2 + 5 <= iLength)
							{
								ExpirationDate = track2.substring(iSep2 + 1, iSep2 + 5);

								// Jetzt erst die 3 Stellen Servicecode
								if (iSep2 + 8 <= iLength)
								{
									ServiceCode = track2.substring(iSep2 + 5, iSep2 + 8);

									// Alle Datenbytes uebernehmen. Bis zum Ende des Trackfelds
									if (iSep2 + 8 < iLength)
									{
										cs_Name = track2.substring(iSep2 + 8);
										Track2DiscretionaryData = cs_Name.getBytes();  
									}									
								}
							}
						}
					}
				}
			}
			break;

		case CARD_CUSTOMER_GERMAN:
		case CARD_EC_GERMAN: // Euro Cheque Karte
			{
				// The account number is the 10 characters right after the first '='.
				iStartPos = track2.indexOf('=') + 1;
				iLength = 10;
				AccountNumber = track2.substring(iStartPos, iStartPos + iLength);

				// Ablaufdatum
				ExpirationDate = track3.substring(60, 64);

				// 7 Bytes als Discretionary Data
				Track2DiscretionaryData = track2.substring(30, 37).getBytes();  
			}
			break;

		case CARD_EC_INTERNATIONAL:
		case CARD_EC_ELSE: // Eurocard oder EC Karte ausserhalb Deutschlands
			{
				AccountNumber = track3.substring(13, 23);

				// Ablaufdatum
				ExpirationDate = track3.substring(60, 64);

				// Adding 5 skips the '=' and the 4 expiration digits to reach the 3-character
				// service code.
				iStartPos = track2.indexOf('=') + 5;
				iLength = 3;
				ServiceCode = track2.substring(iStartPos, iStartPos + iLength);

				iStartPos = iStartPos + 3;
				// und die restlichen 10, werden nicht mehr besonders gross dekodiert
				iLength = 10;
				Track2DiscretionaryData = track2.substring(iStartPos, iStartPos + iLength).getBytes();
				
				// den Separator per 0 loeschen damit die String Klasse etwas daraus machen kann 
				iStartPos = new String(Track2DiscretionaryData).indexOf('=');
				// A '=' inside the 10 bytes becomes a 0 byte. One at position 0 is left as is.
				if(iStartPos>0) Track2DiscretionaryData[iStartPos ]=0x00;											
			}
			break;

		case CARD_EC_FRENCH:
			{
				// Die 4 Stellen nach dem Separator sind das Ablaufdatum
				iStartPos = track2.indexOf('=') + 1;
				iLength = 4;
				// The service code starts one character after the 4-character expiration date and
				// is only 2 characters long.
				ExpirationDate = track2.substring(iStartPos, iStartPos + iLength);

				// Dann der Servicecode
				iStartPos = iStartPos + 5;
				iLength = 2;
				ServiceCode = track2.substring(iStartPos, iStartPos + iLength);

				// und die restlichen 10, werden nicht mehr besonders gross dekodiert
				iStartPos = iStartPos + 2;
				iLength = 10;
				Track2DiscretionaryData = track2.substring(iStartPos, iStartPos + iLength).getBytes();
				// den Separator per 0 loeschen damit die String Klasse etwas daraus machen kann 
				iStartPos = new String(Track2DiscretionaryData).indexOf('=');
				if(iStartPos>0) Track2DiscretionaryData[iStartPos ]=0x00;											
			}
			break;
		}
	}

	/**
	 * Track Daten pruefen. Wenn alles i.o., dann werden die Daten uebernommen, sonst wird die Spur geleert
	 * und ein Fehler gemeldet.
	 * 
	 * @param trackdata String mit Daten einer Spur
	 * 
	 * @param tracknumber Nummer der Spur, Zählung: 0,1,2,3
	 * 
	 * @return Resultcode, 0 wenn kein Fehler
	 * 
	 */
	protected int CheckTrackData(String trackdata, int tracknumber)
	{
		int lResultCode = 0;
		int len;
		
		/*
		 * Leere Spur: Daten der Spur loeschen, kein Fehler
		 */
		len = trackdata.length();
		// An empty track is never an error, whatever TracksToRead says.
		if (len == 0)
		{
			switch (tracknumber)
			{
			case 0 :
				myTrack1Data = new byte[0];				
				break;
			case 1 :
				myTrack2Data = new byte[0];				
				break;
			case 2 :
				myTrack3Data = new byte[0];				
				break;
			case 3 :
				myTrack4Data = new byte[0];				
				break;
			}				
		
			return lResultCode;
		} 
		
		// Fehlermeldungen des Geraets auswerten
		if (lResultCode == 0)
		{
			// The device reports a read error as a 7-character track with "ErrN" after the first
			// character.
			if (trackdata.length() == 7)
			{
				if (trackdata.substring(1, 5).compareTo("Err0") == 0)
				{
					lResultCode = MSRConst.JPOS_EMSR_END;
				}
				else if (trackdata.substring(1, 5).compareTo("Err1") == 0)
				{
					lResultCode = MSRConst.JPOS_EMSR_PARITY;
				}
				else if (trackdata.substring(1, 5).compareTo("Err2") == 0)
				{
					lResultCode = MSRConst.JPOS_EMSR_LRC;
				}
				else if (trackdata.substring(1, 5).compareTo("Err3") == 0)
				{
					lResultCode = MSRConst.JPOS_EMSR_START;
				}
			}
		}
		
		if (lResultCode == 0)
		{
			// SS pruefen
			char ch = trackdata.charAt(0);
			// Accepted start characters are ';' and 0x7f on every track, '%' on track 0, and '%'
			// or '!' on track 2.
			if ( ch != ((tracknumber==0) ? '%' : ';') && ch != 0x7f && ch != ((tracknumber==2) ? '%' : ';') && ch != ((tracknumber==2) ? '!' : ';')  )
			{
				lResultCode = MSRConst.JPOS_EMSR_START;
			}
				
			// '?' bzw. 0x7f pruefen
			ch = trackdata.charAt(trackdata.length() - 2);

			// The last character is the LRC, so the end sentinel sits one before it.
			if (ch != '?' && ch != 0x7f)
			{
				lResultCode = MSRConst.JPOS_EMSR_END;
			}

			// LRC
			if (CheckLRC(trackdata) != 0)
			{
				// LRC errors take precedence over start and end sentinel errors found above.
				lResultCode = MSRConst.JPOS_EMSR_LRC;
			}
		}
		
		// Wenn ein Fehler vorlag, dann muss ich die Daten der Spur leeren
		if (lResultCode != 0)
		{
			switch (tracknumber)
			{
			case 0 :
				myTrack1Data = new byte[0];				
				break;
			case 1 :
				myTrack2Data = new byte[0];				
				break;
			case 2 :
				myTrack3Data = new byte[0];				
				break;
			case 3 :
				myTrack4Data = new byte[0];				
				break;
			}				
		}
		else
		{
			// Nur die Daten ohne Header und Trailer an den String uebergeben
			switch (tracknumber)
			{
			case 0 :
				// A track needs start sentinel, end sentinel and LRC, at least 3 characters. For
				// example, ";123?X" becomes "123", or ";123?" when sentinels are transmitted.
				// Exactly 3 characters is an empty but valid track; fewer is reported as an LRC
				// error.
				if (len > 3)
				{
					if (TransmitSentinels)
					{
						myTrack1Data = trackdata.substring(0, len - 1).getBytes();
					}
					else
					{
						myTrack1Data = trackdata.substring(1, len - 2).getBytes();
					}		
				}
				else
				{
					myTrack1Data = new byte[0];
					if(len!=3)
					{
						lResultCode = MSRConst.JPOS_EMSR_LRC;
					}							
				}
				break;
			case 1 :
				if (len > 3)
				{
					if (TransmitSentinels)
					{
						myTrack2Data = trackdata.substring(0, len - 1).getBytes();
					}
					else
					{
						myTrack2Data = trackdata.substring(1, len - 2).getBytes();
					}		
				}
				else
				{
					myTrack2Data = new byte[0];
					if(len!=3)
					{
						lResultCode = MSRConst.JPOS_EMSR_LRC;
					}							
				}
				break;
			case 2 :
				if (len > 3)
				{
					if (TransmitSentinels)
					{
						myTrack3Data = trackdata.substring(0, len - 1).getBytes();
					}
					else
					{
						myTrack3Data = trackdata.substring(1, len - 2).getBytes();
					}		
				}
				else
				{
					myTrack3Data = new byte[0];
					if(len!=3)
					{
						lResultCode = MSRConst.JPOS_EMSR_LRC;
					}							
				}
				break;
			case 3 :
				if (len > 3)
				{
					if (TransmitSentinels)
					{
						myTrack4Data = trackdata.substring(0, len - 1).getBytes();
					}
					else
					{
						myTrack4Data = trackdata.substring(1, len - 2).getBytes();
					}		
				}
				else
				{
					myTrack4Data = new byte[0];
					if(len!=3)
					{
						lResultCode = MSRConst.JPOS_EMSR_LRC;
					}							
				}
				break;
			default:
				break;
			}
		}
		return lResultCode;
	}

	/*
	 * Check LRC for a track data
	 * 
	 * @param s Daten einer Spur
	 * @return 0 = korrekt
	 * 
	 */
	protected int CheckLRC(String s)
	{
		// Every character, including the trailing LRC, is XORed in, so a correct track gives 0.
		// For example, ";1?5" gives 0x0B ^ 0x01 ^ 0x0F ^ 0x05 = 0. Any nonzero result, or -1 for
		// an unknown start character, counts as an LRC error.
		int checksum;
		int i;
		checksum = 0;

		if (s.length() == 0)
		{
			return 0;
		}

		// das Startzeichen bestimmt die Kodierung
		switch (s.charAt(0))
		{
		// alphanumerische Spuren, 6 Bit
		case '%':
		case '!':
			for (i = 0; i < s.length(); i++)
			{
				// 6-bit characters are counted from 0x20 and 4-bit characters from 0x30, matching
				// their encoding on the stripe.
				checksum ^= s.charAt(i) - 0x20;
			}

			return checksum & 0x3f;

			// numerische Spuren, 4 Bit
		case ';':
			for (i = 0; i < s.length(); i++)
			{
				checksum ^= s.charAt(i) - 0x30;
			}

			return checksum & 0xf;

			// Spurdaten mit Startzeichen 0x7f, 7 Bit
		case 0x7f:
			// The 0x7f start character itself is left out, and all 7 bits are used with no offset.
			for (i = 1; i < s.length(); i++)
			{
				checksum ^= s.charAt(i);
			}
			
			return (checksum & 0x7f);
		}
		// An unknown start character gives -1, which the caller treats as an LRC error.
		return -1;
	}

	/**
	 * Check Health
	 */
	public void checkHealth( int level) throws JposException
	{
		super.checkHealth(level);
	}

	/**
	 * Loesche Input
	 */
	public void clearInput() throws JposException
	{
		int EventCount;
		Object myEvent;
		MSRData myItem;
		
		DataCount = 0;
		try
		{
			// Before open has created the queue there is nothing to clear.
			EventCount = myEventQueue.size();
		}
		catch (NullPointerException e)
		{
			EventCount = 0;
		}

		if (EventCount == 0)
		{
			return;
		}

		// Data- und ErrorEvents entfernen
		int suchIndex;
		
		suchIndex = 0;
		for (int Index = 0; Index < EventCount; Index++)
		{
			// was steht an?
			myEvent = myEventQueue.get(suchIndex);
			myItem = (MSRData) myEvent;
			if (myItem.getMSREvent() instanceof DataEvent || myItem.getMSREvent() instanceof ErrorEvent)
			{
				// Removal shifts later items down, so the index only advances past items that are
				// kept.
				myEventQueue.remove(suchIndex);							
			}
			else
			{
				suchIndex++;
			}		
		}
	}

	public void deleteInstance() throws JposException
	{
		super.deleteInstance();
	}

	public boolean getAutoDisable() throws JposException
	{
		return super.getAutoDisable();
	}

	public int getCapPowerReporting() throws JposException
	{
		return super.getCapPowerReporting();
	}

	public String getCheckHealthText() throws JposException
	{
		return super.getCheckHealthText();
	}

	public boolean getClaimed() throws JposException
	{
		return super.getClaimed();
	}

	public int getDataCount() throws JposException
	{
		return super.getDataCount();
	}

	public boolean getDataEventEnabled() throws JposException
	{
		return super.getDataEventEnabled();
	}

	public boolean getDeviceEnabled() throws JposException
	{
		return super.getDeviceEnabled();
	}

	public String getDeviceServiceDescription() throws JposException
	{
		return super.getDeviceServiceDescription();
	}

	public int getDeviceServiceVersion() throws JposException
	{
		return super.getDeviceServiceVersion();
	}

	public boolean getFreezeEvents() throws JposException
	{
		return super.getFreezeEvents();
	}

	public String getPhysicalDeviceDescription() throws JposException
	{
		return super.getPhysicalDeviceDescription();
	}

	public String getPhysicalDeviceName() throws JposException
	{
		return super.getPhysicalDeviceName();
	}

	public int getPowerNotify() throws JposException
	{
		return super.getPowerNotify();
	}

	public int getPowerState() throws JposException
	{
		return super.getPowerState();
	}

	public int getState() throws JposException
	{
		return super.getState();
	}

	public void setAutoDisable(boolean autoDisable) throws JposException
	{
		super.setAutoDisable(autoDisable);
	}

	public void setDataEventEnabled(boolean dataEventEnabled) throws JposException
	{
		super.setDataEventEnabled(dataEventEnabled);
	}

	public void setFreezeEvents(boolean freezeEvents) throws JposException
	{
		super.setFreezeEvents(freezeEvents);
	}

	public void setPowerNotify(int powerNotify) throws JposException
	{
		super.setPowerNotify(powerNotify);
	}
}
