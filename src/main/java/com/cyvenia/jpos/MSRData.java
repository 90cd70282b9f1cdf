/*
 * Holds the raw bytes of up to four magnetic stripe tracks together with one associated event
 * object. The no-argument constructor leaves all five fields null. Getters and setters are
 * package-private and store and return the arrays by reference, so changes made through a returned
 * array are seen by every holder.
 */
package com.cyvenia.jpos;

public class MSRData 
{
	public MSRData()
	{};

	public MSRData (byte[] iTrack1Data, byte[] iTrack2Data, byte[] iTrack3Data, byte[] iTrack4Data, Object iMSREvent)
	{
		Track1Data = iTrack1Data;
		Track2Data = iTrack2Data;
		Track3Data = iTrack3Data;
		Track4Data = iTrack4Data;
		MSREvent = iMSREvent;
	}


	byte[] getTrack1Data()
	{
		return Track1Data;
	};

	byte[] getTrack2Data()
	{
		return Track2Data;
	};	

	byte[] getTrack3Data()
	{
		return Track3Data;
	};

	byte[] getTrack4Data()
	{
		return Track4Data;
	};

	void setTrack1Data(byte[] iTrack1Data)
	{
		Track1Data = iTrack1Data;
	};

	void setTrack2Data(byte[] iTrack2Data)
	{
		Track2Data = iTrack2Data;
	};	

	void setTrack3Data(byte[] iTrack3Data)
	{
		Track3Data = iTrack3Data;
	};

	void setTrack4Data(byte[] iTrack4Data)
	{
		Track4Data = iTrack4Data;
	};

	Object getMSREvent()
	{
		return MSREvent;
	};

	void setMSREvent(Object iMSREvent)
	{
		MSREvent = iMSREvent;
	};		

	byte[] Track1Data;		// Data from Track 1
 	byte[] Track2Data;		// Data from Track 2
 	byte[] Track3Data;		// Data from Track 3
 	byte[] Track4Data;		// Data from Track 4	
	/**
	 * Typed as Object, so callers must cast it back to the event class they stored.
	 */
	Object MSREvent;
}
