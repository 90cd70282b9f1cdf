package com.cyvenia.jpos;

import static jpos.JposConst.*;

import java.util.List;

import jpos.JposException;
import jpos.config.JposEntry;
import jpos.events.DataEvent;
import jpos.events.ErrorEvent;
import jpos.events.OutputCompleteEvent;
import jpos.loader.JposServiceInstance;
import jpos.services.BaseService;
import jpos.services.EventCallbacks;

/**
 * Base for the device services. It keeps the common JavaPOS properties as plain fields, and each
 * subclass must supply ClaimedByOther.
 */
public abstract class DeviceService implements BaseService, JposServiceInstance 
{
	//-------------------------------------------------------------------------
	// Properties für das basis Device Service
	//-------------------------------------------------------------------------

	public boolean getAutoDisable() throws JposException 
	{
		return AutoDisable;
	}

	public void setAutoDisable(boolean autoDisable) throws JposException 
	{
		// Level 0 only needs the device to be open; when it is closed the new value is silently
		// dropped and nothing is thrown.
		if (PropertyMyBeSet(0))
		{
			AutoDisable = autoDisable;
		}
	}

	public int getBinaryConversion() throws JposException 
	{
		return BinaryConversion;
	}

	public void setBinaryConversion(int binaryConversion) throws JposException 
	{
		if (PropertyMyBeSet(0))
		{
			BinaryConversion = binaryConversion;
		}
	}

	public int getCapPowerReporting() throws JposException 
	{
		return CapPowerReporting;
	}

	public String getCheckHealthText() throws JposException 
	{
		return CheckHealthText;
	}

	public boolean getClaimed() throws JposException 
	{
		return Claimed;
	}

	public int getDataCount() throws JposException 
	{
		return DataCount;
	}

	public boolean getDataEventEnabled() throws JposException 
	{
		return DataEventEnabled;
	}

	public void setDataEventEnabled(boolean dataEventEnabled) throws JposException 
	{
		// Data events may only be switched while the device is claimed.
		if (!Claimed)
			throw new JposException(JPOS_E_NOTCLAIMED, "setDataEventEnabled(): Device is not claimed");
		
		DataEventEnabled = dataEventEnabled;
	}

	public boolean getDeviceEnabled() throws JposException 
	{
		return (DeviceEnabled);
	}

	public void setDeviceEnabled(boolean deviceEnabled) throws JposException 
	{
		// Any call, enabling or disabling, first turns data events off. If they are on and the
		// device is not claimed, this throws NOTCLAIMED before DeviceEnabled changes.
		if (DataEventEnabled) 
			setDataEventEnabled(false);
    
		DeviceEnabled = deviceEnabled;
		
		return;
	}

	public boolean getFreezeEvents() throws JposException 
	{
		return FreezeEvents;
	}

	public void setFreezeEvents(boolean freezeEvents) throws JposException
	{
		FreezeEvents = freezeEvents;
	}

	public int getOutputID() throws JposException 
	{
		return OutputID;
	}

	public int getPowerNotify() throws JposException 
	{
		return PowerNotify;
	}

	public void setPowerNotify(int powerNotify) throws JposException 
	{
		PowerNotify = powerNotify;
	}

	public int getPowerState() throws JposException 
	{
		return PowerState;
	}

	public int getResultCode() throws JposException 
	{
		return ResultCode;
	}

	public int getResultCodeExtended() throws JposException 
	{
		return ResultCodeExtended;
	}

	public int getState() throws JposException
	{
		return State;
	}

	//
	// Die Version
	//

	public String getDeviceServiceDescription() throws JposException 
	{
		return deviceServiceDescription;
	}

	public int getDeviceServiceVersion() throws JposException 
	{
		return deviceServiceVersion;
	}

	public String getPhysicalDeviceDescription() throws JposException 
	{
		return physicalDeviceDescription;
	}

	public String getPhysicalDeviceName() throws JposException 
	{
		return physicalDeviceName;
	}

	//
	// Das oeffnen des Devices
	//

	public void open(String logicalName, EventCallbacks eventCallbacks) throws JposException 
	{
		// If Device == Open, raise an Exception
		if (State != JPOS_S_CLOSED)
		{
			throw new JposException(JPOS_E_ILLEGAL, "open(): Device is already opened");
		}

		//Save eventCallbacks
		this.eventCallbacks = eventCallbacks;

		Claimed = false;
		DeviceEnabled = false;
		FreezeEvents = false;

		// Change State and return
		State = JPOS_S_IDLE;
		
		return;
	}

	public void close() throws JposException 
	{
		// If Device == Closed, raise an Exception
		if (State == JPOS_S_CLOSED)
		{
			// Closing twice is an error rather than a no-op.
			throw new JposException(JPOS_E_CLOSED, "close(): Device is already closed");
		}

		// If Device is Claimed by myself, unclaim it
		if (ClaimedByMe())
		{
			release();
		}

		// Set controlled start values and State
		CheckHealthText = "";
		Claimed = false;
		DeviceEnabled = false;
		deviceServiceDescription = "";
		deviceServiceVersion = 1006000;
		FreezeEvents = false;
		physicalDeviceDescription = "";
		physicalDeviceName = "";

		// Change State and return.
		State = JPOS_S_CLOSED;

		eventCallbacks = null;
		
		return;
	}

	/**
	 * timeout is not used: claim either succeeds at once or throws.
	 */
	public void claim(int timeout) throws JposException 
	{
		// If Device == Closed, raise an Exception
		if (State == JPOS_S_CLOSED)
			throw new JposException(JPOS_E_CLOSED, "claim(): Device is closed");
    
		// If Device is Claimed by myself, raise an Exception
		if (Claimed)
			throw new JposException(JPOS_E_CLAIMED, "claim(): Device is claimed");

		// If Device is Claimed by other, raise an Exception
		if (ClaimedByOther())
			throw new JposException(JPOS_E_ILLEGAL, "claim(): Device is claimed by others");

		// Change State and return
		Claimed = true;
   
		return;
	}

	public void release() throws JposException 
	{
		// Disable the device. The device's setDeviceEnabled decides whether anything is left to
		// stop, as after an AutoDisable that cleared only DeviceEnabled.
		setDeviceEnabled(false);

		// If Device is not Claimed by myself, raise an Exception
		if (!Claimed) 
			throw new JposException(JPOS_E_NOTCLAIMED, "release(): Device is not claimed");

		// Change State and return
		Claimed = false;
		
		return;
	}

  //
  // Lokale Dienste fuer die Basis-Driverklasse
  //
  
	public void checkHealth(int level) throws JposException
	{
		if(getDeviceEnabled() == false)
			throw new JposException(JPOS_E_DISABLED,"checkHealth(): ToneIndicator Device is not enabled");
		
		// The three standard levels are accepted without doing anything; any other level is
		// ILLEGAL.
		switch (level)
		{
			case JPOS_CH_INTERNAL:
			{
				return;
			} // end case JPOS_CH_INTERNAL
			case JPOS_CH_EXTERNAL:
			{
				return;
			} // end case JPOS_CH_EXTERNAL
			case JPOS_CH_INTERACTIVE:
			{
				return;
			} // end case JPOS_CH_INTERACTIVE
			
			default:
			{
				throw new JposException(JPOS_E_ILLEGAL, "checkHealth(): Illegal parameter");
			} // end case default:
		} // end switch (level)
	} // checkHealth

	public void directIO (int command,int[] data, Object object) throws JposException
	{
		// Overridden by the device classes.
	} // directIO

	/**
	 * Removes DataEvents and ErrorEvents and keeps all other events in their order. A queue that
	 * was never created counts as empty.
	 */
	public void clearInput() throws JposException 
	{
		int EventCount = 0;
		int Index = 0, suchIndex = 0;
		Object myEvent;
		
		try	{
			EventCount = myEventQueue.size();
		} catch (NullPointerException nix) {
			EventCount = 0;
		}
		
		if (EventCount == 0) {
			return;
		} // end if (EventCount == 0)

		// EventCount is taken once and suchIndex moves only past kept events. For [Data, Status,
		// Error], Data is removed, Status is kept at 0, Error is removed at 1, leaving [Status].
		for (Index=0; Index<EventCount; Index++) {
			myEvent = myEventQueue.get(suchIndex);
			if (myEvent instanceof DataEvent ||
					myEvent instanceof ErrorEvent) {
				//remove instance
				myEventQueue.remove(suchIndex);
			} else {
				suchIndex++;
			}
		} // end for
		return;
	} // clearInput

	/**
	 * Drops every pending request, then removes OutputCompleteEvents and ErrorEvents from the
	 * event queue.
	 */
	public void clearOutput() throws JposException
	{
		int     RequestCount, Index;
		int     EventCount;
		int     suchIndex = 0;
		Object	myEvent;

		//delete requests from requestqueue
		try	{
			RequestCount = myRequestQueue.size();
		} catch (NullPointerException nix) {
			RequestCount = 0;
		}
		
		if (RequestCount > 0) {
			// Taking the head RequestCount times empties the queue as it was when counted.
			for(Index=0; Index < RequestCount; Index++)	{
					myRequestQueue.remove(0);
			} // end for
		} // end if (RequestCount > 0)
		
		//delete events from eventqueue
		try	{
			EventCount = myEventQueue.size();
		} catch (NullPointerException nix) {
			EventCount = 0;
		}
		suchIndex = 0;
		if (EventCount > 0) {
			for(Index=0; Index < EventCount; Index++)	{
				myEvent = myEventQueue.get(suchIndex);
				if (myEvent instanceof OutputCompleteEvent ||
						myEvent instanceof ErrorEvent) {
					//remove instance
					myEventQueue.remove(suchIndex);
				} else {
					suchIndex++;
				}
			}
		} // end if (EventCount > 0)
    } // end clearOutput 

	void setJposEntry(JposEntry entry)
	{
		this.jposEntry = entry;
	}

	JposEntry getJposEntry()
	{
		return this.jposEntry;
	}
   
	public void deleteInstance() throws JposException 
	{
	}
	
	//
	// Einige Utility-Funktionen
	abstract boolean ClaimedByOther();

	protected boolean ClaimedByMe() 
	{
		// Claimed == Receiver Instance is claimed by ME!!!
		return Claimed;
	}

	/**
	 * Level 1 needs this instance's claim and no foreign claim, and records the failing code in
	 * ResultCode. Level 2 checks only DeviceEnabled. Level 9 and unknown levels always refuse.
	 */
	protected boolean PropertyMyBeSet(int AllowedState) 
	{
		// AllowedState = 0 For Properties that can be changed at all
		// 1 For Properties that need claim
		// 2 For Properties that need claim and enable

		// Return True # OK to write Property
		// Return False # NOT OK to write property
		switch (AllowedState) 
		{
			case 0: // Only Open needed
			{
				if (State == JPOS_S_CLOSED)
				{
					return false;
				} // end if
				return true;
			} // end case 0
			case 1: // I Claim needed
			{
				// If Device is claimed by me, go on, else raise an Exception
				if (!ClaimedByMe())
				{
					ResultCode = JPOS_E_NOTCLAIMED;
					return false;
				} // end if (!ClaimedByMe())

				// Next, check for Device being claimed by others, if Yes, raise an Exception
				if (ClaimedByOther()) 
				{
					ResultCode = JPOS_E_CLAIMED;
					return false;
				} // end if (ClaimedByOther())

				return true;
			} 
			case 2: // I Claim and Enabled needed
			{
				// Check for Device being enabled, 
				// if Yes = return true, if No set ResultCode, return false
				if (!(DeviceEnabled))
				{
					ResultCode = JPOS_E_DISABLED;
					return false;
				} // end if (!(DeviceEnabled))
				return true;
			} // end case 2
			case 9: // Optional only if something error happened
			{
				return false;
			} // end case 9
			default: 
			{
				return false;
			} // end case default:
		} // end switch (AllowedState)
    } // end PropertyMyBeSet

	/**
	 * Stores the code and returns it unchanged; only nonzero codes are traced, and only when debug
	 * is set.
	 */
	protected int SetResultCode(int Returncode, String RoutineName)
	{
		ResultCode = Returncode;
		if (debug == true && Returncode != 0)
		{
			trace("JavaPOS "  + "Returncode of " + RoutineName + " is " + Returncode);
		} // end if(debug == true)
		return Returncode;
	}

	private void trace(String Text) 
	{
		System.out.println(Text);
	} // end trace
	
  protected static void showLoadErrorText(Object inArg)
  {
      // mapLibraryName gives the platform file name, such as PrehJPOS.dll on Windows or
      // libPrehJPOS.so on Linux.
      System.out.println("Error during loading PrehJPOS library (= " + System.mapLibraryName ("PrehJPOS") + "):");
      System.out.println(inArg);
      System.out.println("");
      System.out.println("Please verify:");
      System.out.println("Step 1: This library should be found in the path being defined by 'java.library.path'.");
      System.out.println("        java.library.path is currently set to " + System.getProperty("java.library.path"));
      System.out.println("        If not found then change it.");
      System.out.println("Step 2: To run this library make sure that the hardware drivers are installed.");
      System.out.println("        PS/2 interface: Example Windows or Linux drivers have to be installed.");
      System.out.println("        USB interface: No special drivers are necessary.");
  }  
  
	protected boolean debug = false;

	// JavaPOS Properties of this class
	protected boolean AutoDisable = false;
	protected int BinaryConversion = JPOS_BC_NONE;
	protected int CapPowerReporting = JPOS_PR_NONE;
	protected String CheckHealthText = "???";
	protected boolean Claimed = false;
	protected int DataCount = 0;
	protected boolean DataEventEnabled = false;
	protected boolean DeviceEnabled = false;
	protected boolean FreezeEvents = false;
	protected int OutputID = 0;
	protected int PowerNotify = JPOS_PN_DISABLED;
	protected int PowerState = JPOS_PS_UNKNOWN;
	protected int ResultCode = 0;
	protected int ResultCodeExtended = 0;
	protected int State = JPOS_S_CLOSED;
	protected String deviceServiceDescription = "???";
	/**
	 * Versions use the JavaPOS encoding major * 1000000 + minor * 1000 + build, so 1006000 is
	 * 1.6.0.
	 */
	protected int deviceServiceVersion = 1006000;
	protected String physicalDeviceDescription = "???";
	protected String physicalDeviceName = "???";

	protected EventCallbacks eventCallbacks = null;
	protected JposEntry jposEntry = null;
	/**
	 * Both queues are null until a subclass creates them; clearInput and clearOutput treat null as
	 * empty.
	 */
	protected volatile List myEventQueue; //Generic JavaPOS events can be added here.
	protected volatile List myRequestQueue; //myRequestQueue for giving request to thread
} // end class DeviceService
