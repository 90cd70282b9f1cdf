/*
 * Swing test frame for a JavaPOS magnetic stripe reader: a single MSR control object is driven by
 * buttons and checkboxes, and its events fill read-only fields with results, raw track data and
 * parsed card fields. Each user action calls one MSR method or property setter and shows any
 * JposException in a message box. Most action and event handlers then call updateDialog, which
 * reads the device's properties back into the widgets, so the checkboxes show what the device
 * accepted rather than what was clicked. Data and error events refresh the track and card fields
 * through getTrackData. exit closes the device if it is not already closed, then ends the process.
 */
package com.cyvenia;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import jpos.JposConst;
import jpos.JposException;
import jpos.MSR;
import jpos.MSRConst;
import jpos.config.simple.editor.JposEntryEditor;
import jpos.events.DataEvent;
import jpos.events.DataListener;
import jpos.events.ErrorEvent;
import jpos.events.ErrorListener;

/**
 * The frame acts as its own controller: every widget and the MSR instance are instance fields,
 * initialized before the constructor body runs, so the constructor only arranges and wires them.
 */
class TestMSRFrame extends JFrame
{
  public TestMSRFrame()
  {
    super("Sample MSR Test Application");
    // The content pane stacks one centered FlowLayout row per group of controls, top to bottom in
    // the order the panels are added.
    getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));

    // Each reassignment of jPanel starts a new row; the previous panel is already held by the
    // content pane.
    JPanel jPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
    logicalNameTextField.setToolTipText("<html><b>logicalDeviceName</b> parameter used by <b>open</b> method</html>");
    jPanel.add(new JLabel("Logical name:"));
    jPanel.add(logicalNameTextField);
    getContentPane().add(jPanel);

    jPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
    openButton.setToolTipText("Open device");
    closeButton.setToolTipText("Close device");
    claimButton.setToolTipText("Claim device");
    releaseButton.setToolTipText("Release device");
    refreshButton.setToolTipText("Refresh this dialog");

    jPanel.add(openButton);
    jPanel.add(closeButton);
    jPanel.add(claimButton);
    jPanel.add(releaseButton);
    jPanel.add(filler);
    jPanel.add(refreshButton);

    getContentPane().add(jPanel);

    jPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
    powerNotifyCheckBox.setToolTipText("<html>Enable/disable power notify.<br><i>PowerNotify is not supported by this devcie</i></html>");
    PowerStateField.setToolTipText("<html>Value of <b>PowerState</b> property</html>");
    // PowerNotify starts disabled; open enables it only when CapPowerReporting is not
    // JPOS_PR_NONE.
    powerNotifyCheckBox.setEnabled(false);
    jPanel.add(powerNotifyCheckBox);
    jPanel.add(new JLabel("  " + "PowerState:"));
    // Display fields are made non-editable so that only updateDialog and the event handlers write
    // them.
    PowerStateField.setEditable(false);
    jPanel.add(PowerStateField);
    getContentPane().add(jPanel);

    jPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
    enableCheckBox.setToolTipText("<html>Set/reset <b>DeviceEnabled</b> property</html>");
    dataEventEnableCheckBox.setToolTipText("<html>Set/reset <b>DataEventEnabled</b> property</html>");
    autoDisableCheckBox.setToolTipText("<html>Set/reset <b>AutoDisable</b> property</html>");
    errorReportingTypeTrackCheckBox.setToolTipText("<html>Set <b>ErrorReportingType</b> property to <i>MSR_ERT_TRACK</i> or <i>MSR_ERT_CARD</i></html>");
    transmitSentinelsCheckBox.setToolTipText("<html>Set/reset <b>TransmitSentinels</b> property</html>");
    jPanel.add(enableCheckBox);
    jPanel.add(dataEventEnableCheckBox);
    jPanel.add(autoDisableCheckBox);
    jPanel.add(errorReportingTypeTrackCheckBox);
    jPanel.add(transmitSentinelsCheckBox);
    getContentPane().add(jPanel);

    jPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
    ResultField.setToolTipText("<html>Result value of events</html>");
    StateField.setToolTipText("<html>Value of <b>State</b> property</html>");
    jPanel.add(new JLabel("Result:"));
    ResultField.setEditable(false);
    jPanel.add(ResultField);
    jPanel.add(new JLabel("  " + "State:"));
    StateField.setEditable(false);
    jPanel.add(StateField);
    getContentPane().add(jPanel);

    jPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
    enableTrack1Checkbox.setToolTipText("<html>Enable/disable track 1 via <b>TracksToRead</b> property</html>");
    Track1Field.setToolTipText("<html>Value of <b>Track1Data</b> property</html>");
    jPanel.add(enableTrack1Checkbox);
    Track1Field.setEditable(false);
    jPanel.add(Track1Field);
    getContentPane().add(jPanel);

    jPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
    enableTrack2Checkbox.setToolTipText("<html>Enable/disable track 2 via <b>TracksToRead</b> property</html>");
    Track2Field.setToolTipText("<html>Value of <b>Track2Data</b> property</html>");
    jPanel.add(enableTrack2Checkbox);
    Track2Field.setEditable(false);
    jPanel.add(Track2Field);
    getContentPane().add(jPanel);

    jPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
    enableTrack3Checkbox.setToolTipText("<html>Enable/disable track 3 via <b>TracksToRead</b> property</html>");
    Track3Field.setToolTipText("<html>Value of <b>Track3Data</b> property</html>");
    jPanel.add(enableTrack3Checkbox);
    Track3Field.setEditable(false);
    jPanel.add(Track3Field);
    getContentPane().add(jPanel);

    jPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
    enableTrack4Checkbox.setToolTipText("<html>Enable/disable track 4 via <b>TracksToRead</b> property</html>");
    Track4Field.setToolTipText("<html>Value of <b>Track4Data</b> property</html>");
    jPanel.add(enableTrack4Checkbox);
    Track4Field.setEditable(false);
    jPanel.add(Track4Field);
    getContentPane().add(jPanel);

    jPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
    AccountNumberField.setToolTipText("<html>Value of <b>AccountNumber</b> property</html>");
    ExpirationDateField.setToolTipText("<html>Value of <b>ExpirationDate</b> property</html>");
    jPanel.add(new JLabel("AccountNumber:"));
    AccountNumberField.setEditable(false);
    jPanel.add(AccountNumberField);
    jPanel.add(new JLabel("ExpirationDate:"));
    ExpirationDateField.setEditable(false);
    jPanel.add(ExpirationDateField);
    getContentPane().add(jPanel);

    jPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
    TitleField.setToolTipText("<html>Value of <b>Title</b> property</html>");
    FirstNameField.setToolTipText("<html>Value of <b>FirstName</b> property</html>");
    MiddleInitialField.setToolTipText("<html>Value of <b>MiddleInitial</b> property</html>");
    SurnameField.setToolTipText("<html>Value of <b>Surname</b> property</html>");
    SuffixField.setToolTipText("<html>Value of <b>Suffix</b> property</html>");

    jPanel.add(new JLabel("Title:"));
    TitleField.setEditable(false);
    jPanel.add(TitleField);

    jPanel.add(new JLabel("FirstName:"));
    FirstNameField.setEditable(false);
    jPanel.add(FirstNameField);

    jPanel.add(new JLabel("MiddleInitial:"));
    MiddleInitialField.setEditable(false);
    jPanel.add(MiddleInitialField);

    jPanel.add(new JLabel("Surname:"));
    SurnameField.setEditable(false);
    jPanel.add(SurnameField);

    jPanel.add(new JLabel("Suffix:"));
    SuffixField.setEditable(false);
    jPanel.add(SuffixField);
    getContentPane().add(jPanel);

    jPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
    ServiceCodeField.setToolTipText("<html>Value of <b>ServiceCode</b> property</html>");
    Track1DiscretionaryDataField.setToolTipText("<html>Value of <b>Track1DiscretionaryData</b> property</html>");
    Track2DiscretionaryDataField.setToolTipText("<html>Value of <b>Track2DiscretionaryData</b> property</html>");
    jPanel.add(new JLabel("ServiceCode:"));
    ServiceCodeField.setEditable(false);
    jPanel.add(ServiceCodeField);
    jPanel.add(new JLabel("Track1DiscretionaryData:"));
    Track1DiscretionaryDataField.setEditable(false);
    jPanel.add(Track1DiscretionaryDataField);
    jPanel.add(new JLabel("Track2DiscretionaryData:"));
    Track2DiscretionaryDataField.setEditable(false);
    jPanel.add(Track2DiscretionaryDataField);
    getContentPane().add(jPanel);

    // Editor... opens the JposEntryEditor window; Exit takes the same path as closing the main
    // window.
    JMenu fileMenu = new JMenu("File");
    JMenuItem editorMenuItem = new JMenuItem("Editor...");
    JMenuItem exitMenuItem = new JMenuItem("Exit");
    fileMenu.add(editorMenuItem);
    fileMenu.addSeparator();
    fileMenu.add(exitMenuItem);
    JMenuBar menuBar = new JMenuBar();
    menuBar.add(fileMenu);
    setJMenuBar(menuBar);

    // Define anonymous (inner) classes to handle events
    addWindowListener(new WindowAdapter()
    {
      public void windowClosing(WindowEvent e)
      {
        // Closing the window goes through exit, so an open device is closed before the JVM stops.
        exit();
      }
    });

    refreshButton.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(java.awt.event.ActionEvent e)
      {
        // Refresh re-reads the track and card properties without waiting for a new DataEvent.
        getTrackData();
      }
    });

    openButton.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(java.awt.event.ActionEvent e)
      {
        open();
      }
    });

    closeButton.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(java.awt.event.ActionEvent e)
      {
        close();
      }
    });

    claimButton.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(java.awt.event.ActionEvent e)
      {
        claim();
      }
    });

    releaseButton.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(java.awt.event.ActionEvent e)
      {
        release();
      }
    });

    enableTrack1Checkbox.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(java.awt.event.ActionEvent e)
      {
        // All four track checkboxes share one handler, which rebuilds the whole TracksToRead mask
        // from their current states.
        trackxEnabled();
      }
    });

    enableTrack2Checkbox.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(java.awt.event.ActionEvent e)
      {
        trackxEnabled();
      }
    });

    enableTrack3Checkbox.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(java.awt.event.ActionEvent e)
      {
        trackxEnabled();
      }
    });

    enableTrack4Checkbox.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(java.awt.event.ActionEvent e)
      {
        trackxEnabled();
      }
    });

    enableCheckBox.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(java.awt.event.ActionEvent e)
      {
        deviceEnabled();
      }
    });

    errorReportingTypeTrackCheckBox.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(java.awt.event.ActionEvent e)
      {
        errorReportingTypeTrack();
      }
    });

    transmitSentinelsCheckBox.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(java.awt.event.ActionEvent e)
      {
        transmitSentinels();
      }
    });

    autoDisableCheckBox.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(java.awt.event.ActionEvent e)
      {
        autoDisable();
      }
    });

    dataEventEnableCheckBox.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(java.awt.event.ActionEvent e)
      {
        enableDataEvent();
      }
    });

    editorMenuItem.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(java.awt.event.ActionEvent e)
      {
        editor();
      }
    });

    exitMenuItem.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(java.awt.event.ActionEvent e)
      {
        exit();
      }
    });

    powerNotifyCheckBox.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(java.awt.event.ActionEvent e)
      {
        powerNotify();
      }
    });

    // Device listeners are registered once, here, on the single myMSR instance; each one just
    // forwards to a private handler below.
    myMSR.addDirectIOListener(new jpos.events.DirectIOListener()
    {
      public void directIOOccurred(jpos.events.DirectIOEvent evt)
      {
        myMSRDirectIOOccurred(evt);
      }
    });

    myMSR.addStatusUpdateListener(new jpos.events.StatusUpdateListener()
    {
      public void statusUpdateOccurred(jpos.events.StatusUpdateEvent evt)
      {
        myMSRStatusUpdateOccurred(evt);
      }
    });

    myMSR.addDataListener(new DataListener()
    {
      public void dataOccurred(DataEvent evt)
      {
        myMSRDataOccurred(evt);
      }
    });


    myMSR.addErrorListener(new ErrorListener()
    {
      public void errorOccurred(ErrorEvent evt)
      {
        myMSRErrorOccurred(evt);
      }
    });

    // pack must run before centerFrame, which uses getSize to compute the location; before pack
    // the size is zero, and the frame's top-left corner would land at the screen centre.
    pack();
    centerFrame();
    logicalNameTextField.setText(TestMSR.TEST_LOGICAL_NAME);
    // This first sync runs while the device is closed, so State shows closed; if a property getter
    // throws, the remaining widgets keep their default states.
    updateDialog();
  }

  // ///////////////////////////////////////////////////////////////////////////
  // private event handling implementation
  // ///////////////////////////////////////////////////////////////////////////

  private void myMSRDirectIOOccurred(jpos.events.DirectIOEvent evt)
  {
    // Only records that the event arrived; no DirectIO data from the event is shown.
    ResultField.setText("DirectIO Event occurred");
    updateDialog();
  }

  private void myMSRStatusUpdateOccurred(jpos.events.StatusUpdateEvent evt)
  {
    int status = evt.getStatus();
    // The status is shown in decimal, unlike the 8-digit hexadecimal used for data and error
    // events.
    ResultField.setText("StatusUpdateEvent = " + status);
    updateDialog();
  }

  private void myMSRDataOccurred(DataEvent evt)
  {
    int status = evt.getStatus();
    // toHexString32 pads the status to eight hex digits, for example 5 shown as 00000005.
    ResultField.setText("DataEvent = " + toHexString32(status));
    getTrackData();
    // updateDialog re-reads DeviceEnabled and DataEventEnabled afterwards, because the device may
    // have changed them while delivering the event, for example under AutoDisable.
    updateDialog();
  }

  private void myMSRErrorOccurred(ErrorEvent evt)
  {
    int errorCode = evt.getErrorCode();
    int errorCodeExtended = evt.getErrorCodeExtended();
    int errorLocus = evt.getErrorLocus();
    // er is a one-element array holding the event's current error response; it is passed to the
    // dialog along with the codes.
    int[] er = new int[1];
    er[0] = evt.getErrorResponse();

    // The Result field shows the error code, the extended code and the error response as 8-digit
    // hex; errorLocus goes only to the dialog.
    ResultField.setText("ErrorEvent = " +
            toHexString32(errorCode) + " " + toHexString32(errorCodeExtended) + " " + toHexString32(er[0]));
    // The fields are blanked before getTrackData re-reads whatever track data the device still
    // exposes after the error.
    Track1Field.setText("");
    Track2Field.setText("");
    Track3Field.setText("");
    Track4Field.setText("");
    AccountNumberField.setText("");
    ExpirationDateField.setText("");
    TitleField.setText("");
    FirstNameField.setText("");
    SurnameField.setText("");
    SuffixField.setText("");
    ServiceCodeField.setText("");
    Track1DiscretionaryDataField.setText("");
    Track2DiscretionaryDataField.setText("");
    getTrackData();
    // The widgets are synced before the dialog appears, so they show the device state while the
    // user chooses a response.
    updateDialog();

    // The response the dialog returns is written back to evt, which is how a JavaPOS application
    // tells the service how to proceed after an error.
    ErrorEventDlg dlg = new ErrorEventDlg(this, "MSR ErrorEvent", errorCode, errorCodeExtended, errorLocus, er);
    int result = dlg.getErrorResponse();
    evt.setErrorResponse(result);
    updateDialog();
  }

  // ///////////////////////////////////////////////////////////////////////////
  // private helper methods
  // ///////////////////////////////////////////////////////////////////////////
  private void handleJposException(JposException e)
  {
    // Device calls made from user actions and from getTrackData report failures through this modal
    // box, which shows the exception message and its JavaPOS error code.
    JOptionPane.showMessageDialog(this,
            "JposException with message = " + e.getMessage() +
            " and errorCode = " + e.getErrorCode(),
            "JposException occurred", JOptionPane.ERROR_MESSAGE);
  }

  private void centerFrame()
  {
    // Worked example: on a 1920x1080 screen, an 800x600 frame is placed at (960-400, 540-300) =
    // (560, 240).
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    setLocation(screenSize.width / 2 - (getSize().width / 2),
            screenSize.height / 2 - (getSize().height / 2));
  }

  // ///////////////////////////////////////////////////////////////////////////
  // GUI event implementation
  // ///////////////////////////////////////////////////////////////////////////
  void exit()
  {
    try
    {
      // close is attempted only when the device is not closed, so exiting without opening shows no
      // error box.
      if (myMSR.getState() != JposConst.JPOS_S_CLOSED)
      {
        myMSR.close();
      }
    }
    catch (JposException e)
    {
      handleJposException(e);
    }
    // The process ends even if close failed, once the user dismisses the error message.
    System.exit(0);
  }

  void open()
  {
    try
    {
      // The logical name is used exactly as typed in the text field.
      myMSR.open(logicalNameTextField.getText());
      // CapPowerReporting is read right after open; if this read throws, the catch reports
      // <unknown> and disables PowerNotify even though the device is open.
      if (myMSR.getCapPowerReporting() != JposConst.JPOS_PR_NONE)
      {
        capPowerReportingField.setText("<supported>");
        powerNotifyCheckBox.setToolTipText("<html>Enable/disable power notify.</html>");
        powerNotifyCheckBox.setEnabled(true);
      }
      else
      {
        capPowerReportingField.setText("<not supported>");
        powerNotifyCheckBox.setToolTipText("<html>Enable/disable power notify.<br><i>PowerNotify is not supported by this devcie</i></html>");
        powerNotifyCheckBox.setEnabled(false);
      }
    }
    catch (JposException e)
    {
      // A failed open leaves power reporting marked <unknown> and PowerNotify disabled, with the
      // same tooltip that close sets.
      capPowerReportingField.setText("<unknown>");
      powerNotifyCheckBox.setToolTipText("<html>Enable/disable power notify.<br><i>PowerNotify is not supported by this devcie</i></html>");
      powerNotifyCheckBox.setEnabled(false);
      handleJposException(e);
    }
    updateDialog();
  }

  void close()
  {
    try
    {
      // close is attempted whatever the current state; a failure only shows the message, and the
      // widget reset below still runs.
      myMSR.close();
    }
    catch (JposException e)
    {
      handleJposException(e);
    }
    // These are cleared directly so they show unchecked even if updateDialog stops early on a
    // JposException and never reaches them.
    enableCheckBox.setSelected(false);
    dataEventEnableCheckBox.setSelected(false);
    capPowerReportingField.setText("<unknown>");
    powerNotifyCheckBox.setToolTipText("<html>Enable/disable power notify.<br><i>PowerNotify is not supported by this devcie</i></html>");
    powerNotifyCheckBox.setEnabled(false);
    updateDialog();
  }

  void claim()
  {
    try
    {
      // claim waits up to 1000 milliseconds for exclusive access before failing with a
      // JposException.
      myMSR.claim(1000);
    }
    catch (JposException e)
    {
      handleJposException(e);
    }
    updateDialog();
  }

  void release()
  {
    try
    {
      myMSR.release();
    }
    catch (JposException e)
    {
      handleJposException(e);
    }
    updateDialog();
  }

  void deviceEnabled()
  {
    try
    {
      // The checkbox already shows the new value when this runs; if the setter fails, updateDialog
      // resets it from getDeviceEnabled.
      myMSR.setDeviceEnabled(enableCheckBox.isSelected());
    }
    catch (JposException e)
    {
      handleJposException(e);
    }
    updateDialog();
  }


  void trackxEnabled()
  {
    // The mask is built from scratch on every change. For example, with tracks 1 and 3 checked it
    // becomes MSR_TR_1 | MSR_TR_3, and with none checked it is 0.
    int enabledTracks = 0;
    if (enableTrack1Checkbox.isSelected())
      enabledTracks |= MSRConst.MSR_TR_1;
    if (enableTrack2Checkbox.isSelected())
      enabledTracks |= MSRConst.MSR_TR_2;
    if (enableTrack3Checkbox.isSelected())
      enabledTracks |= MSRConst.MSR_TR_3;
    if (enableTrack4Checkbox.isSelected())
      enabledTracks |= MSRConst.MSR_TR_4;
    try
    {
      // If the setter rejects the mask, updateDialog restores the four checkboxes from the
      // device's current TracksToRead.
      myMSR.setTracksToRead(enabledTracks);
    }
    catch (JposException e)
    {
      handleJposException(e);
    }
    updateDialog();
  }

  void errorReportingTypeTrack()
  {
    try
    {
      // Checked selects per-track error reporting (MSR_ERT_TRACK); unchecked selects whole-card
      // reporting (MSR_ERT_CARD).
      if (errorReportingTypeTrackCheckBox.isSelected())
      {
        myMSR.setErrorReportingType(MSRConst.MSR_ERT_TRACK);
      }
      else
      {
        myMSR.setErrorReportingType(MSRConst.MSR_ERT_CARD);
      }
    }
    catch (JposException e)
    {
      handleJposException(e);
    }
    updateDialog();
  }

  void transmitSentinels()
  {
    try
    {
      // updateDialog disables this checkbox when CapTransmitSentinels is false.
      myMSR.setTransmitSentinels(transmitSentinelsCheckBox.isSelected());
    }
    catch (JposException e)
    {
      handleJposException(e);
    }
    updateDialog();
  }

  void autoDisable()
  {
    try
    {
      // A failed set is corrected on screen when updateDialog reads AutoDisable back.
      myMSR.setAutoDisable(autoDisableCheckBox.isSelected());
    }
    catch (JposException e)
    {
      handleJposException(e);
    }
    updateDialog();
  }


  void enableDataEvent()
  {
    try
    {
      // The setter's outcome is not checked before the clear below, which is based only on the
      // checkbox state.
      myMSR.setDataEventEnabled(dataEventEnableCheckBox.isSelected());
    }
    catch (JposException e)
    {
      handleJposException(e);
    }
    // Turning data events on blanks the old card fields, so the next DataEvent's values can't be
    // confused with the previous swipe.
    if (dataEventEnableCheckBox.isSelected())
      clearTrackData();
    updateDialog();
  }

  void clearTrackData()
  {
    // Blanks all fourteen track and card fields; getTrackData calls it before each re-read, and
    // enableDataEvent calls it when data events are turned on.
    Track1Field.setText("");
    Track2Field.setText("");
    Track3Field.setText("");
    Track4Field.setText("");
    AccountNumberField.setText("");
    ExpirationDateField.setText("");
    TitleField.setText("");
    FirstNameField.setText("");
    MiddleInitialField.setText("");
    SurnameField.setText("");
    SuffixField.setText("");
    ServiceCodeField.setText("");
    Track1DiscretionaryDataField.setText("");
    Track2DiscretionaryDataField.setText("");
  }

  void getTrackData()
  {
    try
    {
      byte[] temp;
      StringBuffer s;
      // Clearing first means that if a getter throws, the fields it had not reached stay blank
      // rather than showing the previous card's values.
      clearTrackData();
      temp = myMSR.getTrack1Data();
      s = new StringBuffer("");
      // Each byte is widened to a char one for one, so 7-bit bytes appear as the same characters;
      // an empty array leaves the field empty.
      for (int i = 0; i < temp.length; i++) s.append((char)temp[i]);
      Track1Field.setText("" + s);
      temp = myMSR.getTrack2Data();
      s = new StringBuffer("");
      for (int i = 0; i < temp.length; i++) s.append((char)temp[i]);
      Track2Field.setText("" + s);
      temp = myMSR.getTrack3Data();
      s = new StringBuffer("");
      for (int i = 0; i < temp.length; i++) s.append((char)temp[i]);
      Track3Field.setText("" + s);
      temp = myMSR.getTrack4Data();
      s = new StringBuffer("");
      for (int i = 0; i < temp.length; i++) s.append((char)temp[i]);
      Track4Field.setText("" + s);
      // Concatenating with an empty string turns a null property value into the text null.
      AccountNumberField.setText("" + myMSR.getAccountNumber());
      ExpirationDateField.setText("" + myMSR.getExpirationDate());
      TitleField.setText("" + myMSR.getTitle());
      FirstNameField.setText("" + myMSR.getFirstName());
      MiddleInitialField.setText("" + myMSR.getMiddleInitial());
      SurnameField.setText("" + myMSR.getSurname());
      SuffixField.setText("" + myMSR.getSuffix());
      ServiceCodeField.setText("" + myMSR.getServiceCode());
      // The discretionary data fields come back as byte arrays, like the raw tracks, and are
      // converted the same way.
      temp = myMSR.getTrack1DiscretionaryData();
      s = new StringBuffer("");
      for (int i = 0; i < temp.length; i++) s.append((char)temp[i]);
      Track1DiscretionaryDataField.setText("" + s);
      temp = myMSR.getTrack2DiscretionaryData();
      s = new StringBuffer("");
      for (int i = 0; i < temp.length; i++) s.append((char)temp[i]);
      Track2DiscretionaryDataField.setText("" + s);
    }
    catch (JposException e)
    {
      handleJposException(e);
    }
    updateDialog();
  }


  void powerNotify()
  {
    try
    {
      // Checked maps to JPOS_PN_ENABLED and unchecked to JPOS_PN_DISABLED; updateDialog then shows
      // the resulting PowerState.
      myMSR.setPowerNotify(powerNotifyCheckBox.isSelected() ? JposConst.JPOS_PN_ENABLED : JposConst.JPOS_PN_DISABLED);
    }
    catch (JposException e)
    {
      handleJposException(e);
    }
    updateDialog();
  }

  // ///////////////////////////////////////////////////////////////////////////
  // GUI event implementation
  // ///////////////////////////////////////////////////////////////////////////
  void editor()
  {
    // The current cursor is saved so it can be restored after the wait cursor shown while the
    // editor window opens.
    Cursor currentCursor = getCursor();
    setCursor(new Cursor(Cursor.WAIT_CURSOR));
    // The close operation is set before the editor frame is made visible, so closing the editor
    // window hides it.
    JposEntryEditor.setDefaultFrameCloseOperation(JFrame.HIDE_ON_CLOSE);
    JposEntryEditor.setFrameVisible(true);
    setCursor(currentCursor);
  }


  // ///////////////////////////////////////////////////////////////////////////
  // GUI helper methods
  // ///////////////////////////////////////////////////////////////////////////
  private StringBuffer toHexString32(int number)
  {
    // Worked example: 26 is converted to the hex text 1a, which has length 2, so six zeros are
    // inserted in front to give 0000001a.
    StringBuffer s = new StringBuffer("");
    int l;
    s.append(Integer.toString(number, 16));
    l = s.length();
    for (int i = l; i < 8; i++)
      s.insert(0, "0");
    return s;
  }

  private void updateDialog()
  {
    try
    {
      // Pulls each displayed property back from the device. The first getter that throws ends the
      // sync without a message, so widgets later in the sequence keep their previous state.
      StateField.setText(displayState());
      PowerStateField.setText(displayPowerState());
      enableCheckBox.setSelected(myMSR.getDeviceEnabled());
      dataEventEnableCheckBox.setSelected(myMSR.getDataEventEnabled());
      autoDisableCheckBox.setSelected(myMSR.getAutoDisable());
      errorReportingTypeTrackCheckBox.setSelected(myMSR.getErrorReportingType() == MSRConst.MSR_ERT_TRACK);
      // Sentinels can be toggled only on devices that report the capability; otherwise the
      // checkbox is disabled and its checked state is left as it was.
      if (myMSR.getCapTransmitSentinels())
      {
        transmitSentinelsCheckBox.setEnabled(true);
        transmitSentinelsCheckBox.setSelected(myMSR.getTransmitSentinels());
      }
      else
        transmitSentinelsCheckBox.setEnabled(false);
      // A checkbox is checked when its bit is set in TracksToRead; for example, a mask of MSR_TR_1
      // | MSR_TR_2 checks tracks 1 and 2 and unchecks 3 and 4.
      enableTrack1Checkbox.setSelected((myMSR.getTracksToRead() & MSRConst.MSR_TR_1) != 0);
      enableTrack2Checkbox.setSelected((myMSR.getTracksToRead() & MSRConst.MSR_TR_2) != 0);
      enableTrack3Checkbox.setSelected((myMSR.getTracksToRead() & MSRConst.MSR_TR_3) != 0);
      enableTrack4Checkbox.setSelected((myMSR.getTracksToRead() & MSRConst.MSR_TR_4) != 0);
    }
    catch (JposException e)
    {
    }
  }

  private String displayState()
  {
    String s = "unknown";
    // getState declares no JposException, so it needs no try; a value outside the four listed
    // states leaves the text unknown.
    int state = myMSR.getState();
    switch (state)
    {
      case JposConst.JPOS_S_CLOSED:
        s = "closed";
        break;
      case JposConst.JPOS_S_IDLE:
        s = "idle";
        break;
      case JposConst.JPOS_S_BUSY:
        s = "busy";
        break;
      case JposConst.JPOS_S_ERROR:
        s = "error";
        break;
    }
    return s;
  }

  /**
   * A failed read leaves powerState at 0, which is not one of the JPOS_PS_* values, so the label
   * stays "unknown".
   */
  private String displayPowerState()
  {
    String s = "unknown";
    int powerState = 0;
    try
    {
      // Read failures are caught here rather than passed up, so a PowerState error does not stop
      // updateDialog from syncing the other widgets.
      powerState = myMSR.getPowerState();
    }
    catch (JposException e)
    {
    }

    switch (powerState)
    {
      case JposConst.JPOS_PS_UNKNOWN:
        s = "unknown";
        break;
      case JposConst.JPOS_PS_ONLINE:
        s = "online";
        break;
      case JposConst.JPOS_PS_OFF:
        s = "off";
        break;
      case JposConst.JPOS_PS_OFFLINE:
        s = "offline";
        break;
      case JposConst.JPOS_PS_OFF_OFFLINE:
        s = "off/offline";
        break;
    }
    return s;
  }


  // member variables
  private MSR myMSR = new MSR();
  /**
   * Holds the logical device name passed to open; the constructor seeds it from
   * TestMSR.TEST_LOGICAL_NAME.
   */
  private JTextField logicalNameTextField = new JTextField(16);
  private JTextField ResultField = new JTextField(30);
  private JTextField StateField = new JTextField(7);
  /**
   * The track checkboxes map one to one onto the MSR_TR_1 to MSR_TR_4 bits of TracksToRead.
   */
  private JCheckBox enableTrack1Checkbox = new JCheckBox("Track1:");
  private JCheckBox enableTrack2Checkbox = new JCheckBox("Track2:");
  private JCheckBox enableTrack3Checkbox = new JCheckBox("Track3:");
  private JCheckBox enableTrack4Checkbox = new JCheckBox("Track4:");
  /**
   * The column count sets only the preferred width and does not limit the length of the text.
   */
  private JTextField Track1Field = new JTextField(60);
  private JTextField Track2Field = new JTextField(60);
  private JTextField Track3Field = new JTextField(60);
  private JTextField Track4Field = new JTextField(60);
  private JTextField AccountNumberField = new JTextField(20);
  private JTextField ExpirationDateField = new JTextField(4);
  private JTextField TitleField = new JTextField(5);
  private JTextField FirstNameField = new JTextField(12);
  private JTextField MiddleInitialField = new JTextField(5);
  private JTextField SurnameField = new JTextField(15);
  private JTextField SuffixField = new JTextField(6);
  private JTextField ServiceCodeField = new JTextField(4);
  private JTextField Track1DiscretionaryDataField = new JTextField(16);
  private JTextField Track2DiscretionaryDataField = new JTextField(14);
  private JButton refreshButton = new JButton("Refresh");
  private JButton openButton = new JButton("Open");
  private JButton closeButton = new JButton("Close");
  private JButton claimButton = new JButton("Claim");
  private JButton releaseButton = new JButton("Release");
  private JCheckBox enableCheckBox = new JCheckBox("DeviceEnabled");
  /**
   * Checked corresponds to MSR_ERT_TRACK and unchecked to MSR_ERT_CARD.
   */
  private JCheckBox errorReportingTypeTrackCheckBox = new JCheckBox("MSR_ERT_TRACK");
  private JCheckBox transmitSentinelsCheckBox = new JCheckBox("Sentinels");
  private JCheckBox autoDisableCheckBox = new JCheckBox("AutoDisable");
  private JCheckBox dataEventEnableCheckBox = new JCheckBox("DataEventEnabled");
  /**
   * Enabled only after a successful open reports power reporting support; close disables it again.
   */
  private JCheckBox powerNotifyCheckBox = new JCheckBox("PowerNotify");
  private JTextField PowerStateField = new JTextField(10);
  private JTextField capPowerReportingField = new JTextField(10);
  /**
   * A spacer label in the button row that separates Refresh from the open, close, claim and
   * release buttons.
   */
  private JLabel filler = new JLabel("  ");
}
