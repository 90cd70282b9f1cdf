// Stand-in for the JavaPOS device controls (javapos-controls), which no registry serves here.
package jpos;

import jpos.events.DataListener;
import jpos.events.ErrorListener;
import jpos.services.POSKeyboardService16;

/**
 * Stand-in for the JavaPOS POSKeyboard device control (javapos-controls, not served here), with
 * the members that TestPOSKeyboardFrame calls, forwarded to the POSKeyboardService16 that open
 * finds.
 */
public class POSKeyboard extends BaseDeviceControl<POSKeyboardService16>
{
	public POSKeyboard()
	{
		super(POSKeyboardService16.class);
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

	public void addDataListener(DataListener listener)
	{
		myDataListeners.add(listener);
	}

	public void addErrorListener(ErrorListener listener)
	{
		myErrorListeners.add(listener);
	}

	public boolean getAutoDisable() throws JposException
	{
		return service().getAutoDisable();
	}

	public void setAutoDisable(boolean autoDisable) throws JposException
	{
		service().setAutoDisable(autoDisable);
	}

	public boolean getDataEventEnabled() throws JposException
	{
		return service().getDataEventEnabled();
	}

	public void setDataEventEnabled(boolean dataEventEnabled) throws JposException
	{
		service().setDataEventEnabled(dataEventEnabled);
	}

	public int getEventTypes() throws JposException
	{
		return service().getEventTypes();
	}

	public void setEventTypes(int eventTypes) throws JposException
	{
		service().setEventTypes(eventTypes);
	}

	public int getPOSKeyData() throws JposException
	{
		return service().getPOSKeyData();
	}

	public int getPOSKeyEventType() throws JposException
	{
		return service().getPOSKeyEventType();
	}

	public void directIO(int command, int[] data, Object object) throws JposException
	{
		// This stub forwards directIO with no catch of its own, while the JavaPOS control wraps
		// any exception from the service other than a JposException in a JposException with
		// JPOS_E_FAILURE.
		service().directIO(command, data, object);
	}
}
