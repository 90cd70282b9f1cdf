// Stand-in for the JavaPOS device controls (javapos-controls), which no registry serves here.
package jpos;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import jpos.events.DataEvent;
import jpos.events.DataListener;
import jpos.events.DirectIOEvent;
import jpos.events.DirectIOListener;
import jpos.events.ErrorEvent;
import jpos.events.ErrorListener;
import jpos.events.OutputCompleteEvent;
import jpos.events.OutputCompleteListener;
import jpos.events.StatusUpdateEvent;
import jpos.events.StatusUpdateListener;
import jpos.loader.JposServiceConnection;
import jpos.loader.JposServiceLoader;
import jpos.services.BaseService;
import jpos.services.EventCallbacks;

/**
 * Stand-in for the JavaPOS device controls (javapos-controls), which no registry serves here:
 * what Keylock, MSR, POSKeyboard and ToneIndicator have in common. open finds the service through
 * the JavaPOS config loader and hands it callbacks that pass each event on to the added listeners.
 * While the control is not open, getState() returns JPOS_S_CLOSED and every other member throws
 * JposException(JPOS_E_CLOSED).
 */
public abstract class BaseDeviceControl<S extends BaseService>
{
	private final Class<S> myServiceType;
	private JposServiceConnection myConnection;
	private S myService;

	protected final List<DataListener> myDataListeners = new CopyOnWriteArrayList<>();
	protected final List<DirectIOListener> myDirectIOListeners = new CopyOnWriteArrayList<>();
	protected final List<ErrorListener> myErrorListeners = new CopyOnWriteArrayList<>();
	protected final List<OutputCompleteListener> myOutputCompleteListeners = new CopyOnWriteArrayList<>();
	protected final List<StatusUpdateListener> myStatusUpdateListeners = new CopyOnWriteArrayList<>();

	protected BaseDeviceControl(Class<S> serviceType)
	{
		myServiceType = serviceType;
	}

	/** The open service, or JposException(JPOS_E_CLOSED) while the control is not open. */
	protected S service() throws JposException
	{
		if (myService == null)
			throw new JposException(JposConst.JPOS_E_CLOSED, "Control not opened");
		return myService;
	}

	public void open(String logicalName) throws JposException
	{
		if (myService != null)
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "Control already opened");

		JposServiceConnection connection = JposServiceLoader.findService(logicalName);
		connection.connect();
		try
		{
			if (!myServiceType.isInstance(connection.getService()))
				throw new JposException(JposConst.JPOS_E_NOSERVICE, "Service of " + logicalName + " is no " + myServiceType.getName());
			S service = myServiceType.cast(connection.getService());
			service.open(logicalName, new Callbacks());
			myService = service;
			myConnection = connection;
		}
		finally
		{
			if (myService == null)
				connection.disconnect();
		}
	}

	public void close() throws JposException
	{
		service().close();
		JposServiceConnection connection = myConnection;
		myService = null;
		myConnection = null;
		connection.disconnect();
	}

	public int getState()
	{
		try
		{
			return myService == null ? JposConst.JPOS_S_CLOSED : myService.getState();
		}
		catch (JposException e)
		{
			return JposConst.JPOS_S_CLOSED;
		}
	}

	public void claim(int timeout) throws JposException
	{
		service().claim(timeout);
	}

	public void release() throws JposException
	{
		service().release();
	}

	public boolean getDeviceEnabled() throws JposException
	{
		return service().getDeviceEnabled();
	}

	public void setDeviceEnabled(boolean deviceEnabled) throws JposException
	{
		service().setDeviceEnabled(deviceEnabled);
	}

	public void addDirectIOListener(DirectIOListener listener)
	{
		myDirectIOListeners.add(listener);
	}

	public void addStatusUpdateListener(StatusUpdateListener listener)
	{
		myStatusUpdateListeners.add(listener);
	}

	/** Hands each event that the service fires to the listeners added for its kind. */
	private class Callbacks implements EventCallbacks
	{
		public void fireDataEvent(DataEvent e)
		{
			for (DataListener l : myDataListeners)
				l.dataOccurred(e);
		}

		public void fireDirectIOEvent(DirectIOEvent e)
		{
			for (DirectIOListener l : myDirectIOListeners)
				l.directIOOccurred(e);
		}

		public void fireErrorEvent(ErrorEvent e)
		{
			for (ErrorListener l : myErrorListeners)
				l.errorOccurred(e);
		}

		public void fireOutputCompleteEvent(OutputCompleteEvent e)
		{
			for (OutputCompleteListener l : myOutputCompleteListeners)
				l.outputCompleteOccurred(e);
		}

		public void fireStatusUpdateEvent(StatusUpdateEvent e)
		{
			for (StatusUpdateListener l : myStatusUpdateListeners)
				l.statusUpdateOccurred(e);
		}

		public BaseControl getEventSource()
		{
			// No service asks for it; these controls are no BaseControl.
			throw new UnsupportedOperationException("getEventSource");
		}
	}
}
