/*
 * Keylock JavaPOS service over a native library that is loaded once per class. open sets up an
 * event queue and reads the position count and per-position report values from the registry entry.
 * keylockStatusUpdateEvent and keylockDirectIOEvent add events to that queue. Enabling starts a
 * thread that delivers one queued event per 200 ms pass through the stored callbacks, and
 * disabling stops that thread. claim and release always throw, so the device stays unclaimed and
 * works only while open and enabled.
 */
package com.cyvenia.jpos;

import static jpos.JposConst.*;

import java.util.Collections;
import java.util.LinkedList;

import jpos.JposException;
import jpos.config.JposEntry;
import jpos.config.JposEntryRegistry;
import jpos.events.DirectIOEvent;
import jpos.events.StatusUpdateEvent;
import jpos.loader.JposServiceLoader;
import jpos.services.EventCallbacks;
import jpos.services.KeylockService16;

/**
 * This class is the JavaPOS Service for the Keylock.<br>
 * It has corresponding (native) counterparts in the PrehJPOS library.
 */

public class PrehKeylockService extends DeviceService implements KeylockService16, Runnable
{
        private String myLogicalName = "";
	/**
	 * false if the native library is loaded, true if not.
	 */
	protected static boolean jni_not_found = false;
	
	/**
	 * Holds the reported value, not the physical position, and is 0 for out-of-range positions. It
	 * is volatile so the polling loops in getKeyPosition and waitForKeylockChange see updates from
	 * the thread that calls keylockStatusUpdateEvent.
	 */
	protected volatile int currentPosition = 0;
	// default values reported for the physical key positions 1..5
	protected int[] keyPositionValue = { 
		1, 
		2, 
		3,
		4,
		5
    };
	/**
	 * The default of 5 matches the length of keyPositionValue. open can change it from the
	 * PositionCount property.
	 */
	protected int positionCount = 5;
	
	/**
	 * Returns 0 on success. Any other value becomes the error code of the exception thrown in
	 * open.
	 */
	public native int OpenKeylock();
	public native void CloseKeylock();
    	public native void enableKeylock(boolean enable);
    	public native void claimKeylock(boolean claim);
    	public native boolean isKeylockClaimed();
    	
	
	static{
		// A missing library only sets jni_not_found, so the class still loads and open reports
		// JPOS_E_NOSERVICE. Any other Error ends the JVM.
		try {
		    	System.loadLibrary("PrehJPOS");
		} catch(UnsatisfiedLinkError e) {
		    	DeviceService.showLoadErrorText(e);
		    	jni_not_found = true;
		} catch (Error problem) {
			System.out.println("failed to load the library");
				System.exit(1);
		}
	}
	       
	/**
	 * Maps a physical position in 1..positionCount through keyPositionValue. With the defaults, 3
	 * reports 3, while 0 or 6 with a count of 5 reports 0. It needs the queue created by open and
	 * always returns 0.
	 */
	public int keylockStatusUpdateEvent (int KLPosition) 
	{
		if ((KLPosition > 0) && (KLPosition <= positionCount))
		{
			currentPosition = keyPositionValue[KLPosition-1];
		} else {
			currentPosition = 0;
		}
			
		// Queued only. The listener sees it when run next picks it up, and only while the device
		// is enabled and events are not frozen.
		myEventQueue.add(new StatusUpdateEvent(this,currentPosition));
		
		return 0;
	}
	
	/**
	 * The buffer is stored in the event as passed, without a copy made here.
	 */
	public int keylockDirectIOEvent(int EventNumber, int Data, byte[] buf)
	{
		myEventQueue.add(new DirectIOEvent(this, EventNumber, Data, buf));
	
		return 0;
	}

	public void directIO (int command, int[] values, Object obj) throws JposException
	{
		
	} // end directIO
    
	public void open (String logicalName, EventCallbacks eventCallbacks) throws JposException
	{ 
    		super.open (logicalName, eventCallbacks);

		CheckHealthText = "All is well and dandy!";
		deviceServiceDescription = "JavaPOS KeylockService version 1.6.066 $Revision: 1.21 $";	// must subtract 1000 twice to get version$revision.$number to interpret
		// Encodes 1.6.066 as 1 * 1000000 + 6 * 1000 + 66 = 1006066.
		deviceServiceVersion = 1006066;
		physicalDeviceDescription = "Example JavaPOS Keylock Service";
		physicalDeviceName = "com.cyvenia.jpos.PrehKeylockService";
		
		// The base open has already set the state to idle and stored the callbacks before this
		// check.
		if (jni_not_found)
		{
		    throw new JposException(JPOS_E_NOSERVICE, "Could not load PrehJPOS JNI library");
		}
		
		// The native device must open before the queue exists, so a failure here leaves
		// myEventQueue as it was.
		int result = OpenKeylock();
    		if (result != 0)
    		{
    			throw new JposException(result, "Could not open Example Keylock Service");
    		}
		
		// Synchronized because the event methods add to the queue while the run thread reads and
		// removes from it.
		myEventQueue = Collections.synchronizedList(new LinkedList());
                        
                //read the logicalname of the device ...
                Object value;
                String temp;
                myLogicalName = logicalName;
                JposEntryRegistry registry = JposServiceLoader.getManager().getEntryRegistry();
                if (!registry.isLoaded())
                        registry.load();
                //read properties
                JposEntry jposEntry = registry.getJposEntry(logicalName);
                
                String key = "PositionCount";
                if(jposEntry.hasPropertyWithName(key)) {
                	value = jposEntry.getPropertyValue(key);
                	temp = value.toString();
                	// A non-numeric value makes parseInt throw NumberFormatException out of open.
                	positionCount = Integer.parseInt(temp);
                }
                // Positions beyond the five defaults report their own number as well.
                if (positionCount > keyPositionValue.length) {
                	// With PositionCount 7, the array becomes {1,...,7}. A count below 5 keeps the
                	// five-element default array, and the extra slots are never used.
                	keyPositionValue = new int[positionCount];
                	for (int i=0; i<positionCount; i++) {
                		keyPositionValue[i] = i + 1;
                	}
                }
                
                for (int i=0; i<positionCount; i++) {
                	// Keys are zero-based: KeyPosition2=10 makes physical position 3 report 10.
                	key = "KeyPosition" + i;
                	if(jposEntry.hasPropertyWithName(key)) {
                		value = jposEntry.getPropertyValue(key);
                		temp = value.toString();
                		keyPositionValue[i] = Integer.parseInt(temp);
                	}
                }

		return ;
	}

  //-------------------------------------------------------------------------
  // Ueberschreiben von DeviceEnabled und DeviceEnabled_Write
  //-------------------------------------------------------------------------
  public void setDeviceEnabled(boolean enabled) throws JposException
  {
    
    // Returning on no change stops a second enable from starting another thread or repeating the
    // native call.
    if (super.getDeviceEnabled() == enabled) 
    {
      return; 
    } // end if (super.getDeviceEnabled() == enabled) 
        
        super.setDeviceEnabled(enabled);
        if(jni_not_found == false) {
        	enableKeylock(enabled);
        }
        if (enabled) 
        {
                //create thread which handles events
                if (KeylockThread == null) 
                {
                        // One thread per enable. run keeps looping only while this field still
                        // refers to it.
                        KeylockThread = new Thread(this);
                        KeylockThread.start();
                }
        } else {
                if (KeylockThread != null) 
                {
                        Thread myThread = KeylockThread;
                        // Clearing the field is what ends run's loop, so it must happen before the
                        // wait below.
                        KeylockThread = null;
                        // Waits until the thread has ended, unless this is that thread, as when a
                        // listener disables the device. run sleeps 200 ms per pass, so this
                        // usually takes up to about 200 ms; interrupts are ignored.
                        while (myThread != Thread.currentThread() && myThread.isAlive()) {
                                try {
                                        Thread.sleep(100);
                                } catch (InterruptedException ex) {
                                }
                        }
                }
        }
  
    return;
  } // end setDeviceEnabled

  public int getKeyPosition() throws JposException
  {
	  // The device must be open and enabled
	  if (!PropertyMyBeSet(0))
	  {
	    	throw new JposException(JPOS_E_CLOSED,"getKeyPosition: Keylock is closed");
	  }
	  
	  if (!super.getDeviceEnabled())
	  {
	      throw new JposException(JPOS_E_DISABLED,"getKeyPosition: Keylock is not enabled");
	  }
	  
	  // Stays 0 until the first status event after open.
	  return currentPosition;
  }

  public int getPositionCount() throws JposException
  {
    return positionCount;
  }

  public void waitForKeylockChange (int keyPosition, int timeout) throws JposException
  {
	  int result = JPOS_SUCCESS;
	  int zeit = 0, waitKeylockPosition = 0;
	  
	  if (!PropertyMyBeSet(0))
      {
          	throw new JposException(JPOS_E_CLOSED, "waitForKeylockChange: Keylock is closed");
      } // end if (!PropertyMyBeSet(0))

      if (!super.getDeviceEnabled())
      {
	      throw new JposException(JPOS_E_DISABLED, "waitForKeylockChange: Keylock is not enabled");
      }
      // Only the upper bound is checked, so 0 passes; with 0 the loop waits for any change from
      // the starting value.
      if (keyPosition > positionCount) {
    	  throw new JposException(JPOS_E_ILLEGAL, "waitForKeylockChange: requested keyPosition > positionCount");
      }
      // timeout is given in ms and polled in steps of 100 ms; -1 waits forever
      waitKeylockPosition = currentPosition;
      // With a timeout of 500, zeit is 5. Each pass sleeps 100 ms and decrements, and the sixth
      // pass finds 0, so the timeout arrives after about 600 ms. A timeout of 50 gives zeit 0,
      // which fails after one sleep. With -1, zeit never reaches 0.
      zeit = timeout/100;
      if (timeout == -1) {
    	  zeit = timeout;
      }
      // For keyPosition 0, the loop runs while the value equals its starting value and is not 0,
      // so a starting value of 0 returns at once. For other positions, it runs until the reported
      // value equals keyPosition.
      while (
		      ((keyPosition != 0) || (currentPosition == waitKeylockPosition)) &&
		      (currentPosition != keyPosition) 
            )
      {
		  //wait a moment before next statusrequest
		  try {
			  Thread.sleep(100);
		  } catch (InterruptedException ex) {
		  }
		  // Checked after the sleep, so even a zero timeout waits 100 ms once.
		  if (zeit == 0) {
			  result = JPOS_E_TIMEOUT;
			  break;
		  }
		  if (timeout != -1) {
			  zeit--;
		  }
      }
      if (result != JPOS_SUCCESS) {
    	  throw new JposException(result, "waitForKeylockChange reports an error");
      } 
  }
  
  public void close() throws JposException
  {
        // Disabling first stops the event thread before the native device is closed.
        if (getDeviceEnabled()) {
                setDeviceEnabled(false);
        }
		if (jni_not_found == false) {
                	CloseKeylock();
		}
		// Claimed is never left true, so the base close never reaches the release override, which
		// always throws.
		super.close();
	} // end close
    
  // run-Methode vom Interface Runnable.
  public void run() 
  {
      int item_index;
      int oldPosition = 0;
      
      Object removed_item;
      Thread thisThread = Thread.currentThread();
      // Ends once setDeviceEnabled(false) clears KeylockThread or a later enable stores a
      // different thread.
      while(KeylockThread == thisThread)
      {
              try {
                      // At most one event is delivered per pass, so events drain at about five per
                      // second.
                      Thread.sleep(200);
              } catch (InterruptedException ex) {
              }
              //only if events are not freezed
              if (!FreezeEvents) {
                  //Check if an event is in the list.
                  item_index = DataEventPresent();
              
                  //If an event found process it
                  if (item_index >= 0)
                  {
                      //Here removed_item contains the message 
                      //which was used to start the action
                      try
                      {
                          // If the queue changed since DataEventPresent ran, the failure is caught
                          // and the pass skips delivery.
                          removed_item = myEventQueue.remove(item_index);
                      }
                      catch(Exception e)
                      {
                          removed_item = null;
                      } // end catch
                      
                      if (removed_item != null)
                      {
                              // eventCallbacks comes from open. Queue entries of any other type
                              // are left in place.
                              if (removed_item instanceof StatusUpdateEvent) {
                                      eventCallbacks.fireStatusUpdateEvent((StatusUpdateEvent) removed_item);
                              } else {
                                      if (removed_item instanceof DirectIOEvent) {
                                                      eventCallbacks.fireDirectIOEvent((DirectIOEvent) removed_item);
                                      }
                              } // end didn't find an event type
                      } // end if (removed_item != null)
                  } // end if (item_index >= 0)
              } // end if (!FreezeEvents)
      } // end while(KeylockThread == thisThread)
  } // end run
    
  /**
   * Returns the index of the first status or DirectIO event, or -1 for an empty queue or none
   * found. It is synchronized on the service object, not on the list.
   */
  private synchronized int DataEventPresent() 
  {
          int EventCount = 0;
          int Index = 0;
          Object myEvent;
          
          EventCount = myEventQueue.size();
          if (EventCount == 0) {
                  return -1;
          } // end if (EventCount == 0)
          for (Index = 0; Index < EventCount; Index++) {
                  myEvent = myEventQueue.get(Index);
                  if (myEvent instanceof StatusUpdateEvent || 
                          myEvent instanceof DirectIOEvent) {
                          //return index where event was found
                          return Index;
                  } 
          } // end for
          return -1;
  } // end DataEventPresent

  /**
   * Because Claimed never stays true, this rests on the native report alone, and it is always
   * false when the library is missing.
   */
  protected boolean ClaimedByOther() 
  {
	  // claimed by another process if not claimed here but the native layer reports a claim
	  if ((ClaimedByMe() == false) && (!jni_not_found) && isKeylockClaimed())
	  {
		  return true;
	  }
	  
      return false;
  }
  
  public void checkHealth(int level) throws JposException
  {
    super.checkHealth(level);
  }
  
  /**
   * The base claim runs first, so a closed device or a native claim reports its own error.
   * Otherwise Claimed is set and immediately reset, and JPOS_E_ILLEGAL is thrown.
   */
  public void claim(int timeout) throws JposException
  {
	  super.claim(timeout);
	  Claimed = false;
	  throw new JposException(JPOS_E_ILLEGAL,"claim(): Keylock Device is not claimable");
  }
  
  public void deleteInstance() throws JposException
  {
    super.deleteInstance();
  }

  /**
   * These overrides and the ones below only delegate to the base class.
   */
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
  
  public void release() throws JposException
  {
     throw new JposException(JPOS_E_ILLEGAL,"release(): Keylock Device is not claimable");
  }
  
  public void setFreezeEvents(boolean freezeEvents) throws JposException
  {
    super.setFreezeEvents(freezeEvents);
  }
  
  public void setPowerNotify(int powerState) throws JposException
  {
    super.setPowerNotify(powerState);
  }

	/**
	 * Written by setDeviceEnabled and read by the run loop on another thread, hence volatile.
	 */
	protected volatile Thread KeylockThread;
}
