// Stand-in for the JavaPOS device controls (javapos-controls), which no registry serves here.
package jpos;

import jpos.services.KeylockService16;

/**
 * Stand-in for the JavaPOS Keylock device control (javapos-controls, not served here), with the
 * members that TestKeylockFrame calls, forwarded to the KeylockService16 that open finds.
 */
public class Keylock extends BaseDeviceControl<KeylockService16>
{
	public Keylock()
	{
		super(KeylockService16.class);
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

	public int getKeyPosition() throws JposException
	{
		return service().getKeyPosition();
	}

	public int getPositionCount() throws JposException
	{
		return service().getPositionCount();
	}

	public void waitForKeylockChange(int keyPosition, int timeout) throws JposException
	{
		service().waitForKeylockChange(keyPosition, timeout);
	}
}
