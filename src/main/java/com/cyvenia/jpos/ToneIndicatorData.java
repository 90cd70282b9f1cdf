/*
 * Wraps one event object for the tone indicator behind a package-private getter and setter. The
 * no-argument constructor leaves it null.
 */
package com.cyvenia.jpos;

public class ToneIndicatorData 
{
	public ToneIndicatorData()
	{};

	public ToneIndicatorData (Object iToneIndicatorEvent)
	{
		ToneIndicatorEvent = iToneIndicatorEvent;
	}

	Object getToneIndicatorEvent()
	{
		return ToneIndicatorEvent;
	}

	void setToneIndicatorEvent(Object iToneIndicatorEvent)
	{
		ToneIndicatorEvent = iToneIndicatorEvent;
	}

	private Object ToneIndicatorEvent;
}
