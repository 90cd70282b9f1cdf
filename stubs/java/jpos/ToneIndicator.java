// Stand-in for the JavaPOS device controls (javapos-controls), which no registry serves here.
package jpos;

import jpos.events.ErrorListener;
import jpos.events.OutputCompleteListener;
import jpos.services.ToneIndicatorService16;

/**
 * Stand-in for the JavaPOS ToneIndicator device control (javapos-controls, not served here), with
 * the members that TestToneIndicatorFrame calls, forwarded to the ToneIndicatorService16 that open
 * finds.
 */
public class ToneIndicator extends BaseDeviceControl<ToneIndicatorService16>
{
	public ToneIndicator()
	{
		super(ToneIndicatorService16.class);
	}

	public int getCapPowerReporting() throws JposException
	{
		return service().getCapPowerReporting();
	}

	public int getPowerState() throws JposException
	{
		return service().getPowerState();
	}

	public void setPowerNotify(int powerNotify) throws JposException
	{
		service().setPowerNotify(powerNotify);
	}

	public void addErrorListener(ErrorListener listener)
	{
		myErrorListeners.add(listener);
	}

	public void addOutputCompleteListener(OutputCompleteListener listener)
	{
		myOutputCompleteListeners.add(listener);
	}

	public int getOutputID() throws JposException
	{
		return service().getOutputID();
	}

	public boolean getCapPitch() throws JposException
	{
		return service().getCapPitch();
	}

	public boolean getCapVolume() throws JposException
	{
		return service().getCapVolume();
	}

	public boolean getAsyncMode() throws JposException
	{
		return service().getAsyncMode();
	}

	public void setAsyncMode(boolean asyncMode) throws JposException
	{
		service().setAsyncMode(asyncMode);
	}

	public int getTone1Pitch() throws JposException
	{
		return service().getTone1Pitch();
	}

	public void setTone1Pitch(int tone1Pitch) throws JposException
	{
		service().setTone1Pitch(tone1Pitch);
	}

	public int getTone1Volume() throws JposException
	{
		return service().getTone1Volume();
	}

	public void setTone1Volume(int tone1Volume) throws JposException
	{
		service().setTone1Volume(tone1Volume);
	}

	public int getTone1Duration() throws JposException
	{
		return service().getTone1Duration();
	}

	public void setTone1Duration(int tone1Duration) throws JposException
	{
		service().setTone1Duration(tone1Duration);
	}

	public int getTone2Pitch() throws JposException
	{
		return service().getTone2Pitch();
	}

	public void setTone2Pitch(int tone2Pitch) throws JposException
	{
		service().setTone2Pitch(tone2Pitch);
	}

	public int getTone2Volume() throws JposException
	{
		return service().getTone2Volume();
	}

	public void setTone2Volume(int tone2Volume) throws JposException
	{
		service().setTone2Volume(tone2Volume);
	}

	public int getTone2Duration() throws JposException
	{
		return service().getTone2Duration();
	}

	public void setTone2Duration(int tone2Duration) throws JposException
	{
		service().setTone2Duration(tone2Duration);
	}

	public int getInterToneWait() throws JposException
	{
		return service().getInterToneWait();
	}

	public void setInterToneWait(int interToneWait) throws JposException
	{
		service().setInterToneWait(interToneWait);
	}

	public void sound(int numberOfCycles, int interSoundWait) throws JposException
	{
		// Like each forwarder in this stub, this passes any exception from the service straight
		// up, where the JavaPOS control wraps any exception other than a JposException in a
		// JposException with JPOS_E_FAILURE.
		service().sound(numberOfCycles, interSoundWait);
	}

	public void soundImmediate() throws JposException
	{
		service().soundImmediate();
	}

	public void clearOutput() throws JposException
	{
		service().clearOutput();
	}
}
