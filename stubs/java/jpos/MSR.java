// Stand-in for the JavaPOS device controls (javapos-controls), which no registry serves here.
package jpos;

import jpos.events.DataListener;
import jpos.events.ErrorListener;
import jpos.services.MSRService16;

/**
 * Stand-in for the JavaPOS MSR device control (javapos-controls, not served here), with the
 * members that TestMSRFrame calls, forwarded to the MSRService16 that open finds.
 */
public class MSR extends BaseDeviceControl<MSRService16>
{
	public MSR()
	{
		super(MSRService16.class);
	}

	public int getCapPowerReporting() throws JposException
	{
		// Unlike the JavaPOS control, which turns any exception from the service other than a
		// JposException into a JposException with JPOS_E_FAILURE, this stub forwards this call and
		// the ones below with no catch of its own, so a runtime exception from the service reaches
		// the caller unchanged.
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

	public int getErrorReportingType() throws JposException
	{
		return service().getErrorReportingType();
	}

	public void setErrorReportingType(int errorReportingType) throws JposException
	{
		service().setErrorReportingType(errorReportingType);
	}

	public int getTracksToRead() throws JposException
	{
		return service().getTracksToRead();
	}

	public void setTracksToRead(int tracksToRead) throws JposException
	{
		service().setTracksToRead(tracksToRead);
	}

	public boolean getCapTransmitSentinels() throws JposException
	{
		return service().getCapTransmitSentinels();
	}

	public boolean getTransmitSentinels() throws JposException
	{
		return service().getTransmitSentinels();
	}

	public void setTransmitSentinels(boolean transmitSentinels) throws JposException
	{
		service().setTransmitSentinels(transmitSentinels);
	}

	public byte[] getTrack1Data() throws JposException
	{
		return service().getTrack1Data();
	}

	public byte[] getTrack2Data() throws JposException
	{
		return service().getTrack2Data();
	}

	public byte[] getTrack3Data() throws JposException
	{
		return service().getTrack3Data();
	}

	public byte[] getTrack4Data() throws JposException
	{
		return service().getTrack4Data();
	}

	public byte[] getTrack1DiscretionaryData() throws JposException
	{
		return service().getTrack1DiscretionaryData();
	}

	public byte[] getTrack2DiscretionaryData() throws JposException
	{
		return service().getTrack2DiscretionaryData();
	}

	public String getAccountNumber() throws JposException
	{
		return service().getAccountNumber();
	}

	public String getExpirationDate() throws JposException
	{
		return service().getExpirationDate();
	}

	public String getTitle() throws JposException
	{
		return service().getTitle();
	}

	public String getFirstName() throws JposException
	{
		return service().getFirstName();
	}

	public String getMiddleInitial() throws JposException
	{
		return service().getMiddleInitial();
	}

	public String getSurname() throws JposException
	{
		return service().getSurname();
	}

	public String getSuffix() throws JposException
	{
		return service().getSuffix();
	}

	public String getServiceCode() throws JposException
	{
		return service().getServiceCode();
	}
}
