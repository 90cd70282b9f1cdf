/*
 * Holds one key code, its event type and an associated event object. The no-argument constructor
 * leaves both codes at 0 and the event null, and all accessors are package-private.
 */
package com.cyvenia.jpos;

public class POSKeyboardData 
{
	public POSKeyboardData()
	{};

	public POSKeyboardData (int iPOSKeyData, int iPOSKeyEventType, Object iPOSKeyEvent)
	{
		POSKeyData = iPOSKeyData;
		POSKeyEventType = iPOSKeyEventType;
		POSKeyEvent = iPOSKeyEvent;
	}


	int getPOSKeyData()
	{
		return POSKeyData;
	};

	void setPOSKeyData(int iPOSKeyData)
	{
		POSKeyData = iPOSKeyData;
	};	

	int getPOSKeyEventType()
	{
		return POSKeyEventType;
	};

	void setPOSKeyEventType(int iPOSKeyEventType)
	{
		POSKeyEventType = iPOSKeyEventType;
	};

	Object getPOSKeyEvent()
	{
		return POSKeyEvent;
	};

	void setPOSKeyEvent(Object iPOSKeyEvent)
	{
		POSKeyEvent = iPOSKeyEvent;
	};		

	int POSKeyData;
	int POSKeyEventType;
	Object POSKeyEvent;
}
