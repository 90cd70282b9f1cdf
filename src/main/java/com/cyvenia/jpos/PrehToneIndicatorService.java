/*
 * Implements a JavaPOS tone indicator that plays two-tone sounds by writing command bytes through
 * a native library, with the sound timing done by sleeps in Java. sound and soundImmediate check
 * the tone properties, place a ToneIndicatorRequest on myRequestQueue and, when synchronous, poll
 * mySoundComplete until the request has played. A RequestThread takes requests off that queue and
 * plays them; in async mode it also puts OutputComplete or Error events on myEventQueue. The run
 * loop delivers those events to the listeners and then handles error responses. open must come
 * first, because it creates both queues; setDeviceEnabled(true) starts the two threads and
 * setDeviceEnabled(false) stops them.
 */
package com.cyvenia.jpos;

import java.util.Collections;
import java.util.LinkedList;

import jpos.JposConst;
import jpos.JposException;
import jpos.config.JposEntry;
import jpos.config.JposEntryRegistry;
import jpos.events.DirectIOEvent;
import jpos.events.ErrorEvent;
import jpos.events.OutputCompleteEvent;
import jpos.events.StatusUpdateEvent;
import jpos.loader.JposServiceLoader;
import jpos.services.EventCallbacks;
import jpos.services.ToneIndicatorService16;

//
// Class definitions
//

public class PrehToneIndicatorService extends DeviceService implements ToneIndicatorService16, Runnable
{
	// Public methods
	public native int  OpenToneIndicator();
	public native void CloseToneIndicator();
	/**
	 * Returns the number of bytes written; each sender counts the call a success only when this
	 * equals the length it asked for.
	 */
	public native int  WriteToneIndicator(byte[] Command, int Length);
	public native void enableToneIndicator(boolean DeviceEnabled);
	public native void claimToneIndicator(boolean DeviceClaimed);
	public native boolean isToneIndicatorClaimed();

	/**
	 * Stores the code that sound and soundImmediate turn into exceptions after a synchronous wait:
	 * code 1 and code 2 each throw, any other code throws nothing. It returns 0 in every case.
	 */
	public int callbackErrorEvent(int errorCode)
	{
		iErrorCode = errorCode;
		isError = true;
		return 0;
	}



    /**
     * The arguments are never read; every call is answered with JPOS_E_ILLEGAL through
     * SetResultCode.
     */
    public void directIO(int eventNumber, int[] data, Object object) throws JposException
    {
        SetResultCode (JposConst.JPOS_E_ILLEGAL, "function not supported by DirectIO");
    }

    public void open(String logicalName, EventCallbacks cb) throws JposException
    {
        super.open(logicalName, cb);
        CheckHealthText = "All is well and dandy!";
        deviceServiceDescription = "JavaPOS ToneIndicatorService version 1.6.066 $Revision: 1.18 $";
        deviceServiceVersion = 1006066;
        physicalDeviceDescription = "Preh JavaPOS ToneIndicator Service";
        physicalDeviceName = "com.cyvenia.jpos.PrehToneIndicatorService";
        
        // Initialize Toneindicator Module.
        if (jni_not_found)
            throw new JposException(JposConst.JPOS_E_NOSERVICE, "Could not load PrehJPOS JNI library");
		
		// A nonzero result of the native open becomes the error code of the JposException, so the
		// caller sees the native value itself.
		int result = OpenToneIndicator();
		if (result != 0)
		{
			throw new JposException(result, "open(): Could not open Preh ToneIndicator Service");   
		}

		// Both queues exist only after open gets this far; the worker threads and the sound
		// methods all use them.
		myEventQueue = Collections.synchronizedList(new LinkedList<Object>());
		myRequestQueue = Collections.synchronizedList(new LinkedList<Object>());

        myLogicalName = logicalName;
		JposEntryRegistry myEntryRegistry = JposServiceLoader.getManager().getEntryRegistry();

        // The registry is loaded on first use only, so a registry already loaded is not read
        // again.
        if (!myEntryRegistry.isLoaded())
            myEntryRegistry.load();
    
        JposEntry ToneIndicatorJposEntry = myEntryRegistry.getJposEntry(logicalName);

        String propName;
        propName = "ToneDeviceType";
        // The value is parsed as a decimal integer, so a non-numeric entry makes open fail with
        // NumberFormatException. A missing property keeps the field's current value, which is 0 on
        // the first open.
        if (ToneIndicatorJposEntry.hasPropertyWithName (propName))
        {
            Object value = ToneIndicatorJposEntry.getPropertyValue (propName);
            String temp = value.toString();			
            myToneDeviceType = Integer.parseInt (temp);
        }

		
		// Only a positive type enables pitch and volume here, while sendSoundParameters and
		// sendToneStatus use the parameterised commands for any non-zero type.
		if (myToneDeviceType > 0)
		{
			myCapPitch = true;
			myCapVolume = true;
		}
		else
		{
			myCapPitch = false;
			myCapVolume = false;
		}


		// These fields are static, so each open resets them for every instance of the service in
		// the JVM.
		myAsyncMode         = false;
		myTone1Pitch         = 0;
		myTone1Volume        = 100;
		myTone1Duration          = 0;

		myTone2Pitch         = 0;
		myTone2Volume        = 100;
		myTone2Duration          = 0;

		myInterToneWait      = 0;

		// sound and soundImmediate increment OutputID before queuing, so the first request after
		// open carries ID 1.
		OutputID             = 0;

		State                = JposConst.JPOS_S_IDLE;
    }

    public void close() throws JposException
    {
        // Disabling comes before the native close, so both worker threads have stopped before the
        // device is closed under them.
        if (getDeviceEnabled())
            setDeviceEnabled (false);
            
		if (ClaimedByMe())
			release();

		if (!jni_not_found)
			CloseToneIndicator();
        
        super.close();
    }

    // Put ToneIndicator Device Into A Ready-To-Use State
    public void setDeviceEnabled (boolean deviceEnabled) throws JposException
    {
        // A claim held by another user blocks both enabling and disabling.
        if (ClaimedByOther())
            throw new JposException(JposConst.JPOS_E_CLAIMED, "setDeviceEnabled(): ToneIndicator Device is claimed by other");
        
        // Returning when nothing changes keeps a second enable from starting another pair of
        // threads.
        if (getDeviceEnabled() == deviceEnabled)
        	return;
        
        super.setDeviceEnabled (deviceEnabled);
		if (!jni_not_found)
			enableToneIndicator(deviceEnabled);

        if (deviceEnabled)
        { 
			// The null checks keep at most one event thread and one request thread per instance;
			// disabling sets both back to null.
			if (myToneIndicatorThread == null)
			{
				myToneIndicatorThread = new Thread(this);
				myToneIndicatorThread.start();
			}
			if (myToneIndicatorRequestThread == null)
			{
				myToneIndicatorRequestThread = new RequestThread(this);
				myToneIndicatorRequestThread.start();
			}
        }
        else
        { 
            if (myToneIndicatorThread != null)
            {
                // The field is cleared before waiting. That clearing is what makes the worker's
                // loop condition fail, even when the interrupt is lost. A listener that disables
                // the device runs on that thread, which is then not waited for.
                myToneIndicatorThread.interrupt();
                Thread myThread = myToneIndicatorThread;
                myToneIndicatorThread = null;
                while (myThread != Thread.currentThread() && myThread.isAlive())
                {
                    try
                    {
                        Thread.sleep (100);
                    }
                    catch (InterruptedException e) {}
                }
            }
            if (myToneIndicatorRequestThread != null)
            {
                // The sleeps in doSoundRequest swallow the interrupt, so myCancelOutput is what
                // makes a playing sound, even a FOREVER one, stop.
                myCancelOutput = true;
                myToneIndicatorRequestThread.interrupt();
                Thread myThread = myToneIndicatorRequestThread;
                myToneIndicatorRequestThread = null;
                while (myThread.isAlive())
                {
                    try
                    {
                        Thread.sleep (100);
                    }
                    catch (InterruptedException e) {}
                }
                // The cancel flag is cleared only after the request thread has ended, so no new
                // request can start while the old one is stopping.
                myCancelOutput = false;

				return;
            }
        }
    }

	private void addOutputCompleteEvent (int iOutputID)
	{
		myEventQueue.add(new OutputCompleteEvent (this, iOutputID));
	}

	/**
	 * Sets State to JPOS_S_ERROR and queues an ErrorEvent with JPOS_ER_RETRY as its default
	 * response; run later acts on whatever response the listener leaves in the event.
	 */
	private void addErrorEvent (int iResultCode,   int iResultCodeExtended,   int iErrorLocus)
	{
		State = JposConst.JPOS_S_ERROR;

		int iErrorResponse = JposConst.JPOS_ER_RETRY;
		
		myEventQueue.add(new ToneIndicatorData(new ErrorEvent (this, iResultCode,  iResultCodeExtended,  iErrorLocus,  iErrorResponse)));
	}

    public void run()
    {
        int item_index;
        // With a 200 ms poll an event can reach the listeners up to about 200 ms after it was
        // queued.
        final long wait = 200;
        Object removed_item;
        Thread thisThread = Thread.currentThread();
        while (
               myToneIndicatorThread == thisThread &&
               !thisThread.isInterrupted()
              )
        {
            try
            {
                Thread.sleep (wait);
            }
            catch (InterruptedException e){}

            // Skip event delivery while events are frozen
            if (FreezeEvents) continue;
            
            // DataEventPresent gives index 0 or -1, so events always leave from the head, in the
            // order they were queued.
            if ((item_index = DataEventPresent()) < 0) continue;     
            try
            {
                removed_item = myEventQueue.remove (item_index);
            }
            catch (Exception e)
            {
                // queue changed meanwhile, try again on the next pass
                continue;
            }

            // The cast requires every item on myEventQueue to be wrapped in ToneIndicatorData.
            ToneIndicatorData myItem = (ToneIndicatorData)removed_item;

			if (myItem.getToneIndicatorEvent() instanceof StatusUpdateEvent)
			{
				eventCallbacks.fireStatusUpdateEvent((StatusUpdateEvent) myItem.getToneIndicatorEvent());
				continue;
			}
			if (myItem.getToneIndicatorEvent() instanceof OutputCompleteEvent)
			{
				eventCallbacks.fireOutputCompleteEvent((OutputCompleteEvent) myItem.getToneIndicatorEvent());
				continue;
			}
			if (myItem.getToneIndicatorEvent() instanceof ErrorEvent)
			{
				ErrorEvent Event = (ErrorEvent) myItem.getToneIndicatorEvent();
				eventCallbacks.fireErrorEvent((ErrorEvent) myItem.getToneIndicatorEvent());
				// The response is read after the listener has run, so a listener that changes it
				// chooses the handling. RETRY sets State to idle; CLEAR also calls clearOutput
				// first.
				switch (Event.getErrorResponse())
				{
				case JposConst. JPOS_ER_RETRY:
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
				continue;
			}
			if (myItem.getToneIndicatorEvent() instanceof DirectIOEvent)
			{
				eventCallbacks.fireDirectIOEvent((DirectIOEvent) myItem.getToneIndicatorEvent());
			}
			
        }
    }

    /**
     * Returns -1 for an empty queue and 0 otherwise, never a later index.
     */
    private synchronized int DataEventPresent()
    {
        int EventCount = myEventQueue.size();
                
        if (0 == EventCount)
            return -1;
        else
            return 0;
    }

 
    private void doErrorEventRetry ( ErrorEvent Event )
	{
		State = JposConst.JPOS_S_IDLE;
	}

    /**
     * A failing clearOutput is ignored here; State becomes idle in either case.
     */
    private void doErrorEventClear ( ErrorEvent Event )
	{
		try 
		{
			clearOutput();
		} 
		catch (JposException e1) 
		{
		}
		State = JposConst.JPOS_S_IDLE;
	}

	/**
	 * Nothing is done, so State stays JPOS_S_ERROR.
	 */
	private void doErrorEventContinueInput ( ErrorEvent Event )
	{
	}

	/**
	 * Reached when the listener picked a response not handled above; the error locus then picks
	 * the handling: output retries, input clears, input-data continues, and any other locus leaves
	 * State unchanged.
	 */
	private void doErrorEventDefault ( ErrorEvent Event )
	{
		switch ( Event.getErrorLocus()){
		case JposConst.JPOS_EL_OUTPUT:
			doErrorEventRetry(Event);
			break;
		case JposConst.JPOS_EL_INPUT:
			doErrorEventClear(Event);
			break;
		case JposConst.JPOS_EL_INPUT_DATA:
			doErrorEventContinueInput(Event);
			break;
		default:
			break;           
		}

	}

    /**
     * Without the native library this is always false, so every claim check then passes.
     */
    protected boolean ClaimedByOther()
	{
		if (!ClaimedByMe() && !jni_not_found && isToneIndicatorClaimed())
			return true;
		return false;
	}

	public void claim (int timeOut) throws JposException
	{
		// The native claim is set only after super.claim returns; if super.claim throws, the
		// device is not marked claimed.
		super.claim (timeOut);

		if (!jni_not_found)
			claimToneIndicator(true);
	}

	public void release() throws JposException
	{
		super.release();
		if (!jni_not_found)
			claimToneIndicator(false);     
	}

    public void checkHealth (int level) throws JposException
    {
        super.checkHealth (level);
    }

    /**
     * First stops a playing request: it sets myCancelOutput and polls every 300 ms until the
     * request thread clears myOutputActive. It then drops the requests that were queued and the
     * queued OutputComplete and Error events, and finally allows playing again.
     */
    public void clearOutput() throws JposException
    {
		if ( !PropertyMyBeSet(JposConst.JPOS_S_IDLE) )
			throw new JposException (JposConst.JPOS_E_DISABLED, "clearOutput(): Device is disabled");

		while (myOutputActive)
		{
			myCancelOutput = true;

			while (myOutputActive)
			{
				try {
					Thread.sleep (300);
				}
				catch (InterruptedException e1) 
				{
				};
			};
		}
		int RequestCount;

		try
		{
			// Before open the queue does not exist, and the NullPointerException catch treats it
			// as empty.
			RequestCount =  myRequestQueue.size();
		}
		catch ( NullPointerException e )
		{
			RequestCount = 0;
		}

		if ( 0 < RequestCount )
		{
			// Removes exactly the number counted above from the head. This cannot race with the
			// request thread, which dequeues nothing while myCancelOutput is set.
			for (int Index=0; Index < RequestCount; Index ++)
			{
				myRequestQueue.remove(0);
			}
		}

		int EventCount;

		try
		{
			EventCount =  myEventQueue.size();
		}
		catch ( NullPointerException e )
		{
			EventCount = 0;
		}

		int suchIndex = 0;

		if (0 < EventCount )
		{
			// Only OutputComplete and Error events are removed. Example: [Status, OutputComplete,
			// Error, DirectIO]. Index 0 keeps Status and moves suchIndex to 1; indexes 1 and 2
			// each remove the item at 1; index 3 keeps DirectIO. Result: [Status, DirectIO].
			for (int Index=0; Index < EventCount; Index ++)
			{
				ToneIndicatorData myEvent = (ToneIndicatorData)myEventQueue.get(suchIndex);
				if (myEvent.getToneIndicatorEvent() instanceof OutputCompleteEvent
						|| myEvent.getToneIndicatorEvent() instanceof ErrorEvent)
				{
					myEventQueue.remove(suchIndex);
				}
				else
					suchIndex++ ;
			}
		}
		// Clearing the flag lets the request thread take requests from the queue again.
		myCancelOutput = false;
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
        return super.getDataCount ();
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

    public void setAutoDisable(boolean autoDisable)
		throws JposException
	{
		super.setAutoDisable(autoDisable);
	}

    public void setFreezeEvents(boolean freezeEvents)
		throws JposException
	{
		super.setFreezeEvents(freezeEvents);
	}

    public void setPowerNotify(int powerNotify)
		throws JposException
	{
		super.setPowerNotify(powerNotify);
	}


	public boolean getAsyncMode() throws JposException
	{
		return myAsyncMode;
	}

	public boolean getCapPitch() throws JposException
	{
		return myCapPitch;
	}

	public boolean getCapVolume() throws JposException
	{
		return myCapVolume;
	}

	public int getInterToneWait() throws JposException
	{
		return myInterToneWait;
	}

	public int getTone1Duration() throws JposException
	{
		return myTone1Duration;
	}

	public int getTone1Pitch() throws JposException
	{
		return myTone1Pitch;
	}

	public int getTone1Volume() throws JposException
	{
		return myTone1Volume;
	}

	public int getTone2Duration() throws JposException
	{
		return myTone2Duration;
	}

	public int getTone2Pitch() throws JposException
	{
		return myTone2Pitch;
	}

	public int getTone2Volume() throws JposException
	{
		return myTone2Volume;
	}

	/**
	 * This setter and the ones below store the value only when PropertyMyBeSet(JPOS_S_IDLE) is
	 * true; otherwise the call has no effect and throws nothing. Ranges are not checked here;
	 * sound and soundImmediate check them when they run.
	 */
	public void setAsyncMode(boolean asyncMode) throws JposException
	{
		if (PropertyMyBeSet(JposConst.JPOS_S_IDLE))
			myAsyncMode = asyncMode;
	}

	public void setInterToneWait(int interToneWait) throws JposException
	{
		if (PropertyMyBeSet(JposConst.JPOS_S_IDLE))
			myInterToneWait = interToneWait;
	}

	public void setTone1Duration(int tone1Duration) throws JposException
	{
		if (PropertyMyBeSet(JposConst.JPOS_S_IDLE))
			myTone1Duration = tone1Duration;
	}

	public void setTone1Pitch(int tone1Pitch) throws JposException
	{
		if (PropertyMyBeSet(JposConst.JPOS_S_IDLE))
			myTone1Pitch = tone1Pitch;
	}

	public void setTone1Volume(int tone1Volume) throws JposException
	{
		if (PropertyMyBeSet(JposConst.JPOS_S_IDLE))
			myTone1Volume = tone1Volume;
	}

	public void setTone2Duration(int tone2Duration) throws JposException
	{
		if (PropertyMyBeSet(JposConst.JPOS_S_IDLE))
			myTone2Duration = tone2Duration;
	}

	public void setTone2Pitch(int tone2Pitch) throws JposException
	{
		if (PropertyMyBeSet(JposConst.JPOS_S_IDLE))
			myTone2Pitch = tone2Pitch;
	}

	public void setTone2Volume(int tone2Volume) throws JposException
	{
		if (PropertyMyBeSet(JposConst.JPOS_S_IDLE))
			myTone2Volume = tone2Volume;
	}

	public void sound(int numberOfCycles, int interSoundWait) throws JposException
	{
		if ( !PropertyMyBeSet(JposConst.JPOS_S_IDLE) )
			throw new JposException (JposConst.JPOS_E_DISABLED, "sound(): Device is disabled");

		if (ClaimedByOther())
			throw new JposException (JposConst.JPOS_E_CLAIMED, "sound(): Device is claimed by other");

		// These are static fields, so the values go into shared state before any of the checks
		// below run.
		myNumberOfCycles = numberOfCycles;
		myInterSoundWait = interSoundWait;

		// The checks run in a fixed order: pitch, duration, cycle count, FOREVER only in async
		// mode, then the wait values. The duration test passes only when no duration is negative
		// and one is positive; the wait test only when both waits are non-negative.
		if  ( myTone1Pitch > 0  ||  myTone2Pitch > 0 )
		{
			// Example: durations 0 and 300 pass; 0 and 0 fail; -5 and 300 fail even though one
			// duration is positive.
			if  ( (myTone1Duration <= 0  &&  myTone2Duration <= 0)  ||  myTone1Duration < 0  ||  myTone2Duration < 0 )
			{
				throw new JposException(JposConst.JPOS_E_ILLEGAL, "sound(): invalid ToneDuration");
			}
			if ( myNumberOfCycles > 0  ||  myNumberOfCycles == JposConst.JPOS_FOREVER )
			{
				if ( myNumberOfCycles == JposConst.JPOS_FOREVER  &&  !myAsyncMode )
					throw new JposException(JposConst.JPOS_E_ILLEGAL, "sound(): FOREVER not allowed");

				if ( myInterSoundWait >= 0  &&  myInterToneWait >= 0 )
				{
					State = JposConst.JPOS_S_BUSY;

					mySoundComplete = false;                  
 
					// The request carries this ID, and doSoundRequest sets mySoundComplete only
					// when the ID still equals OutputID, so only the latest request ends a
					// synchronous wait.
					OutputID ++;

					myRequestQueue.add(new ToneIndicatorRequest(JPOS_SOUND, 
						myTone1Pitch, myTone1Volume, myTone1Duration, 
						myTone2Pitch, myTone2Volume, myTone2Duration, 
						myInterToneWait, myInterSoundWait, 
						myNumberOfCycles, OutputID));

					if (!myAsyncMode)
					{
						// Polling every 500 ms means a synchronous sound returns up to about half
						// a second after it has finished playing.
						while (!mySoundComplete)
						{
							try {Thread.sleep(500);}
							catch (InterruptedException e) {}
						};  
					}

					// In async mode an error of the output is reported by an ErrorEvent, so
					// the flag is only read for the request just played synchronously.
					if (!myAsyncMode && isError)
					{
						switch (iErrorCode)
						{
						case 1: throw new JposException(JposConst.JPOS_E_ILLEGAL, "sound(): ToneIndicator device not found");
						case 2: throw new JposException(JposConst.JPOS_E_ILLEGAL, "sound(): error during output");
						}
					}

					// In async mode this line runs right after queuing, so State is already idle
					// while the request waits or plays.
					State = JposConst.JPOS_S_IDLE; 
				}               
				else
				{
					throw new JposException(JposConst.JPOS_E_ILLEGAL, "sound(): invalid wait parameters");
				}
			}
			else
			{
				throw new JposException(JposConst.JPOS_E_ILLEGAL, "sound(): invalid NuberOfCycles");
			}                    
		}
		else
		{
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "sound(): invalid TonePitch");
		}
 	}

	public void soundImmediate() throws JposException
	{
		if ( !PropertyMyBeSet(JposConst.JPOS_S_IDLE) )
			throw new JposException (JposConst.JPOS_E_DISABLED, "soundImmediate(): Device is disabled");

		if (ClaimedByOther())
			throw new JposException (JposConst.JPOS_E_CLAIMED, "soundImmediate(): Device is claimed by other");

		// Clearing first stops any sound that is playing and drops the queued requests, so the
		// immediate sound is played next.
		clearOutput();

		// The cycle count is fixed at 1 and the inter-sound wait at 0; only the tone properties
		// come from the caller.
		myNumberOfCycles = 1;
		myInterSoundWait = 0;

		if  ( myTone1Pitch > 0  ||  myTone2Pitch > 0 )
		{
			if  ( (myTone1Duration <= 0  &&  myTone2Duration <= 0)  ||  myTone1Duration < 0  ||  myTone2Duration < 0 )
			{
				throw new JposException(JposConst.JPOS_E_ILLEGAL, "soundImmediate(): invalid ToneDuration");
			}
			if ( myNumberOfCycles > 0  ||  myNumberOfCycles == JposConst.JPOS_FOREVER )
			{
				if ( myNumberOfCycles == JposConst.JPOS_FOREVER  &&  !myAsyncMode )
					throw new JposException(JposConst.JPOS_E_ILLEGAL, "soundImmediate(): FOREVER not allowed");

				if ( myInterSoundWait >= 0  &&  myInterToneWait >= 0 )
				{
					State = JposConst.JPOS_S_BUSY;

					mySoundComplete = false;                  

					OutputID ++;

					myRequestQueue.add(new ToneIndicatorRequest(
						JPOS_IMMEDIATESOUND, 
						myTone1Pitch, myTone1Volume, myTone1Duration, 
						myTone2Pitch, myTone2Volume, myTone2Duration, 
						myInterToneWait, myInterSoundWait, 
						myNumberOfCycles, OutputID));

					// Unlike sound, this wait happens in async mode as well, so soundImmediate
					// always returns only after playing.
					while (!mySoundComplete)
					{
						try {Thread.sleep(500);}
						catch (InterruptedException e) {}
					};  

					if (isError)
					{
						switch (iErrorCode)
						{
						case 1: throw new JposException(JposConst.JPOS_E_ILLEGAL, "soundImmediate(): ToneIndicator device not found");
						case 2: throw new JposException(JposConst.JPOS_E_ILLEGAL, "soundImmediate(): error during output");
						}
					}

					State = JposConst.JPOS_S_IDLE;               
				}
				else
				{
					throw new JposException(JposConst.JPOS_E_ILLEGAL, "soundImmediate(): invalid wait parameters");
				}
			}
			else
			{
				throw new JposException(JposConst.JPOS_E_ILLEGAL, "soundImmediate(): invalid NuberOfCycles");
			}                    
		}
		else
		{
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "soundImmediate(): invalid TonePitch");
		}
	}

  	/**
  	 * Plays queued requests one at a time on its own thread and shares its state with the owning
  	 * service through owner.
  	 */
  	static class RequestThread extends Thread
	{
		private final PrehToneIndicatorService owner;

		RequestThread (PrehToneIndicatorService owner)
		{
			this.owner = owner;
		}

		public void run()
		{
			// A new request is taken up to about 200 ms after it was queued.
			final long wait = 200;
			Object removed_item;
			Thread thisThread = Thread.currentThread();
			while (
				owner.myToneIndicatorRequestThread == thisThread &&
				!isInterrupted() &&      
				!thisThread.isInterrupted()
				)
			{
				try
				{
					Thread.sleep (wait);
				}
				catch (InterruptedException e) { }

				// While clearOutput is cancelling, requests stay on the queue so that clearOutput
				// can remove them itself.
				if ( owner.myCancelOutput )
					continue;

				if (owner.myRequestQueue.size() <= 0) continue;

				try
				{
					removed_item =  owner.myRequestQueue.remove (0);
				}
				catch (Exception e)
				{
					continue;
				}

				ToneIndicatorRequest myItem = (ToneIndicatorRequest)removed_item;
			
				// A request of any other type is dropped without playing.
				switch (myItem.getRequestType())
				{
					case JPOS_SOUND:
						doSoundRequest(myItem); 
						break;
					case JPOS_IMMEDIATESOUND:
						doImmediateSoundRequest(myItem); 
						break;
				}
			}
		}

		private void doSoundRequest(ToneIndicatorRequest myItem)
		{
			// isError is reset for each request, so an error from an earlier request does not
			// carry into the result of this one.
			owner.isError = false;

			owner.myOutputActive = true;

			long lTone1Pitch    = myItem.getTone1Pitch();
			long lTone1Volume   = myItem.getTone1Volume();
			long lTone1Duration = myItem.getTone1Duration();
			long lTone2Pitch    = myItem.getTone2Pitch();
			long lTone2Volume   = myItem.getTone2Volume();
			long lTone2Duration = myItem.getTone2Duration();

			long lInterToneWait = myItem.getInterToneWait();
			long lInterSoundWait = myItem.getInterSoundWait();

			long lNumberOfCycles = myItem.getNumberOfCycles();

			// With JPOS_FOREVER (-1) the count only moves further below zero and never reaches 0,
			// so such a sound plays until myCancelOutput stops it.
			while (lNumberOfCycles != 0 && !owner.myCancelOutput)
			{
				// A cycle whose tone 1 has zero pitch or volume plays nothing, not even tone 2,
				// but it still counts and takes the time of its tones.
				if(lTone1Volume > 0 && lTone1Pitch > 0)
				{
					// Both tones' pitch and volume go in one command; sendToneStatus(1) then
					// starts tone 1 and sendToneStatus(0) stops it.
					if (!sendSoundParameters(lTone1Pitch, lTone1Volume, lTone2Pitch, lTone2Volume))
						owner.isError = true;

					if (!owner.isError && !sendToneStatus(1))
						owner.isError = true;
               
					try { Thread.sleep(lTone1Duration); } catch (InterruptedException e) {}

					if (!owner.isError && !sendToneStatus(0))
						owner.isError = true;

					// A break here skips tone 2 and every cycle still to come.
					if (owner.isError || owner.myCancelOutput)
						break;

					if(lTone2Volume > 0 && lTone2Pitch > 0)
					{
						try { Thread.sleep(lInterToneWait); } catch (InterruptedException e){}
						if (!sendToneStatus(2))
							owner.isError = true;

						try { Thread.sleep(lTone2Duration); } catch (InterruptedException e){};
						if (!sendToneStatus(0))
							owner.isError = true;
					}

					if (owner.isError || owner.myCancelOutput)
						break;

					// No inter-sound wait follows the last cycle. Example: 3 cycles of a 100 ms
					// tone 1 with no tone 2 and a 50 ms wait take 100+50+100+50+100 = 400 ms of
					// sleeps.
					if(lNumberOfCycles != 1)
					{
						try { Thread.sleep(lInterSoundWait); } catch (InterruptedException e){}
					}
				}
				else
				{
					try { Thread.sleep(lTone1Duration + lInterToneWait + lTone2Duration); } catch (InterruptedException e){}
				}

				lNumberOfCycles--;
			} // endwhile

			// A cancelled request queues no event. myAsyncMode is read now, not when the request
			// was queued, and the event source is this RequestThread, not the service.
			if (!owner.myCancelOutput)
			{
				if (myAsyncMode && !owner.isError)
					owner.myEventQueue.add(new ToneIndicatorData(new OutputCompleteEvent (this, myItem.getOutputID())));

				if (myAsyncMode && owner.isError)
				{
					int iResultCode         = JposConst.JPOS_E_EXTENDED;
					// The extended code is the last value stored by callbackErrorEvent, or 0 if it
					// was never called, even when the error came from a failed write.
					int iResultCodeExtended = owner.iErrorCode;
					int iErrorLocus         = JposConst.JPOS_EL_OUTPUT;

					owner.State = JposConst.JPOS_S_ERROR;
					owner.myEventQueue.add(new ToneIndicatorData(new ErrorEvent(this, iResultCode, iResultCodeExtended, iErrorLocus, JposConst.JPOS_ER_RETRY)));
				}
			}
			// myOutputActive must drop before mySoundComplete is set. clearOutput waits on the
			// first flag, and a synchronous caller waits on the second, which only the request
			// issued last sets, so an earlier async request cannot end that wait.
			owner.myOutputActive = false;
			owner.mySoundComplete = myItem.getOutputID() == owner.OutputID;
		}

		/**
		 * Plays one cycle. A failure while setting up returns early but still sets the completion
		 * flags, so the waiting soundImmediate is released. The results of the stop and tone-2
		 * writes are not checked.
		 */
		private void doImmediateSoundRequest(ToneIndicatorRequest myItem)
		{
			owner.isError = false;
			owner.myOutputActive = true;

			long lTone1Pitch    = myItem.getTone1Pitch();
			long lTone1Volume   = myItem.getTone1Volume();
			long lTone1Duration = myItem.getTone1Duration();
			long lTone2Pitch    = myItem.getTone2Pitch();
			long lTone2Volume   = myItem.getTone2Volume();
			long lTone2Duration = myItem.getTone2Duration();

			long lInterToneWait = myItem.getInterToneWait();

			if (!owner.myCancelOutput)
			{
				if(lTone1Volume > 0 && lTone1Pitch > 0)
				{
					if (!sendSoundParameters(lTone1Pitch, lTone1Volume, lTone2Pitch, lTone2Volume))
					{
						owner.isError = true;
						owner.myOutputActive = false;
						owner.mySoundComplete = true;
						return;
					}

					if (!sendToneStatus(1))
					{
						owner.isError = true;
						owner.myOutputActive = false;
						owner.mySoundComplete = true;
						return;
					}

					try { Thread.sleep(lTone1Duration); } catch (InterruptedException e){}
					sendToneStatus(0);

					if (!owner.myCancelOutput && lTone2Volume > 0 && lTone2Pitch > 0)
					{
						try { Thread.sleep(lInterToneWait); } catch (InterruptedException e){}

						sendToneStatus(2);
						try { Thread.sleep(lTone2Duration); } catch (InterruptedException e){}
						sendToneStatus(0);
					}
				}
			}
			owner.myOutputActive = false;
			// Set whatever the OutputID, because soundImmediate always waits and nothing else can
			// be queued behind it after clearOutput.
			owner.mySoundComplete = true;
		}

		/**
		 * Builds four bytes but writes only the first 2, and succeeds only if exactly 2 are
		 * written. Without the native library it returns false, but sendToneStatus ignores the
		 * result.
		 */
		boolean sendSound()
		{
			int bytesTransmitted = 0;

			byte[] sCmd = new byte[4];
			sCmd[0] = (byte)0xEF;
			sCmd[1] = 0x2B;
			sCmd[2] = 0;

			if (!jni_not_found)
				bytesTransmitted = owner.WriteToneIndicator(sCmd, 2);
			return bytesTransmitted == 2;
		}

		boolean sendSoundParameters(long f1, long v1, long f2, long v2 )
		{

			int bytesTransmitted = 0;

			byte[] sCmd = new byte[10];

			long freq1;
			long vol1;
			if ( f1 == 0 )
			{
				freq1 = 2;
				vol1 = 1;
			}
			else
			{
				// Pitch becomes 1000000 / (pitch * 16) with integer division, and volume scales
				// that by percent. Example: 1000 and 100 give 62 and 62; volume 50 gives 31. Pitch
				// 200 gives 312, which the clamp below cuts to 235.
				freq1 = 1000000/(f1*16);
				vol1 = (v1 * (1000000/(f1*16)))/100;
			}


			long freq2;
			long vol2;
			if ( f2 == 0 )
			{
				freq2 = 2;
				vol2 = 1;
			}
			else
			{
				freq2 = 1000000/(f2*16);
				vol2 = (v2 * (1000000/(f2*16)))/100;
			}
			if (freq1 > 235)
				freq1 = 235;
			if (freq2 > 235)
				freq2 = 235;
			if (vol1 > 235)
				vol1 = 235;
			if (vol2 > 235)
				vol2 = 235;
			// Only 9 of the 10 bytes are written. With device type 0 nothing is sent and the
			// result is true. Without the library a non-zero type reports failure, because
			// bytesTransmitted stays 0.
			if (owner.myToneDeviceType != 0)
			{
				sCmd[0] = (byte)0xEF;
				sCmd[1] = (byte)0x47;
				sCmd[2] = 0x30;
				sCmd[3] = (byte)freq1;
				sCmd[4] = (byte)freq2;
				sCmd[5] = (byte)freq1;
				sCmd[6] = (byte)vol1;
				sCmd[7] = (byte)vol2;
				sCmd[8] = (byte)vol1;
				sCmd[9] = (byte)0;

				if (!jni_not_found)
					bytesTransmitted = owner.WriteToneIndicator(sCmd, 9);
				return bytesTransmitted == 9;
			}
			return true;
		}


		/**
		 * Tone numbers 1 and 2 send a 5-byte start; any other number sends a 4-byte stop.
		 */
		boolean sendToneStatus(int tonenumber)
		{
			int bytesTransmitted = 0;

			byte[] sCmd = new byte[6];
			sCmd[0] = (byte)0xEF;
			sCmd[1] = 0x47;
			sCmd[2] = 0x31;
			switch (tonenumber)
			{
			case 1:
				sCmd[3] = 0x31;
				break;
			case 2:
				sCmd[3] = 0x32;
				break;
			default: // stop
				sCmd[2] = 0x7f;
				sCmd[3] = 0x2F;
				break;

			}
			sCmd[4] = 0;
			int byteCount = 5;
			if (tonenumber == 0)
				byteCount = 4;

			if (owner.myToneDeviceType != 0)
			{
				if (!jni_not_found)
					bytesTransmitted = owner.WriteToneIndicator(sCmd, byteCount);
				return bytesTransmitted == byteCount;
			}
			else
			{
				// For device type 0 every start becomes sendSound, with no pitch or volume; a stop
				// sends nothing, and the result is true either way.
				if (tonenumber > 0)
					sendSound();
				return true;
			}
		}
	}

	/**
	 * Set once by the static initializer; each native call in the class is guarded by it, and open
	 * refuses with JPOS_E_NOSERVICE when it is set.
	 */
	protected static boolean jni_not_found = false;
	/**
	 * The worker loops compare these fields with their own thread, so setting a field to null ends
	 * that loop even when an interrupt is lost.
	 */
	protected Thread myToneIndicatorThread = null;
	protected RequestThread myToneIndicatorRequestThread = null;

    private String myLogicalName = "";
 	private int myToneDeviceType = 0;
    /**
     * These flags are shared by the caller's thread and the request thread: cancel pauses and
     * stops playing, active tells clearOutput when to stop waiting, and complete releases a
     * synchronous caller.
     */
    private volatile boolean myCancelOutput = false;
	private volatile boolean myOutputActive = false;
	private volatile boolean mySoundComplete = false;

	/**
	 * Because these are static, every instance shares one set of tone properties, and a request
	 * copies them when it is created.
	 */
	protected static volatile boolean myAsyncMode;
	protected static boolean   myCapPitch;
	protected static boolean   myCapVolume;
	protected static volatile int     myTone1Pitch;
	protected static volatile int     myTone1Volume;
	protected static volatile int     myTone1Duration;
	protected static volatile int     myTone2Pitch;
	protected static volatile int     myTone2Volume;
	protected static volatile int     myTone2Duration;
	protected static volatile int     myInterToneWait;
	protected static volatile int     myNumberOfCycles;
	protected static volatile int     myInterSoundWait;

	private static final int JPOS_SOUND = 0;
	private static final int JPOS_IMMEDIATESOUND = 1;

	/**
	 * Set by callbackErrorEvent or by a failed write on the request thread, and reset when each
	 * request starts; read after a synchronous wait and by the async error path.
	 */
	private boolean isError = false;

	private int iErrorCode = 0;


    /**
     * A failed library load is recorded instead of thrown, so the class still loads, open reports
     * JPOS_E_NOSERVICE, and the other methods skip their native calls.
     */
    static
    {
        try
        {
            System.loadLibrary ("PrehJPOS");
        }
        catch (UnsatisfiedLinkError e)
        {
            DeviceService.showLoadErrorText(e);
            jni_not_found = true;
        }
    }
}
