/*
 * Provides a Swing test window for one JavaPOS ToneIndicator control. Its buttons and check boxes
 * call the device lifecycle methods (open, claim, enable, release, close) and the sound methods.
 * Each action catches JposException, shows it in a message box, then calls updateDialog to read
 * the device properties back into the fields. Tone parameter fields are parsed with Integer.decode
 * and written to the device, except NumberOfCycles and InterSoundWait, which are kept in frame
 * fields and passed to sound. Device events go to handlers that write into ResultField; an error
 * event also opens ErrorEventDlg and writes the chosen response back into the event.
 */
package com.cyvenia;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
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
import jpos.ToneIndicator;
import jpos.config.simple.editor.JposEntryEditor;
import jpos.events.DirectIOEvent;
import jpos.events.DirectIOListener;
import jpos.events.ErrorEvent;
import jpos.events.ErrorListener;
import jpos.events.OutputCompleteEvent;
import jpos.events.OutputCompleteListener;
import jpos.events.StatusUpdateEvent;
import jpos.events.StatusUpdateListener;

/** Class for testing the jpos.ToneIndicator */
class TestToneIndicatorFrame extends JFrame implements ActionListener {

    /** We have only one ToneIndicator */
    private ToneIndicator myToneIndicator = new ToneIndicator();

    /** Constructor */
    public TestToneIndicatorFrame() {
        // Sets the window title; the superclass constructor must run before anything else in this
        // constructor.
        super("Sample com.cyvenia.ToneIndicator Test Application");

        // A vertical BoxLayout stacks the row panels in the order they are added, so the order of
        // the getContentPane().add calls below sets the row order on screen.
        getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));

        // The jPanel variable is reused for every row; reassigning it later does not affect a
        // panel already added to the content pane.
        JPanel jPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));

        // The component fields are declared at the end of the class, but field initializers run
        // before the constructor body, so they are already non-null here.
        logicalNameTextField.setToolTipText("<html><b>logicalDeviceName</b> parameter used by <b>open</b> method</html>");
        jPanel.add(new JLabel("Logical name:"));
        jPanel.add(logicalNameTextField);

        getContentPane().add(jPanel);


        // create button bar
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
        // filler1 is a label of spaces that only adds a visual gap before the Refresh button.
        jPanel.add(filler1);
        jPanel.add(refreshButton);

        getContentPane().add(jPanel);

        // power state and power notiy
        jPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));

        powerNotifyCheckBox.setToolTipText("<html>Enable/disable power notify.<br><i>PowerNotify is not supported by this devcie</i></html>");
        PowerStateField.setToolTipText("<html>Value of <b>PowerState</b> property</html>");

        // Power notify starts disabled; open() enables it only when the device reports
        // power-reporting capability.
        powerNotifyCheckBox.setEnabled(false);

        jPanel.add(powerNotifyCheckBox);
        jPanel.add(new JLabel("  PowerState:"));
        // PowerState is display-only; updateDialog fills it through displayPowerState.
        PowerStateField.setEditable(false);
        jPanel.add(PowerStateField);

        getContentPane().add(jPanel);

        // create device bar (DeviceEnabled, AsyncMode)
        jPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));

        enableCheckBox.setToolTipText("<html>Set/reset <b>DeviceEnabled</b> property</html>");
        asyncModeCheckBox.setToolTipText("<html>Set/reset <b>AsyncModed</b> property</html>");

        jPanel.add(enableCheckBox);
        jPanel.add(asyncModeCheckBox);

        getContentPane().add(jPanel);

        jPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));

        // Both capability labels show "<unknown>" until open() reads CapPitch and CapVolume from
        // the device.
        jPanel.add(capPitchLabel);
        jPanel.add(filler);
        jPanel.add(capVolumeLabel);

        getContentPane().add(jPanel);

// create result/state bar
        jPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));

        ResultField.setToolTipText("<html>Result value of events</html>");
        StateField.setToolTipText("<html>Value of <b>State</b> property</html>");

        jPanel.add(new JLabel("Result:"));
        // ResultField is not typed into; event handlers and the sound methods write status text
        // into it.
        ResultField.setEditable(false);
        jPanel.add(ResultField);
        jPanel.add(new JLabel("  State:"));
        StateField.setEditable(false);
        jPanel.add(StateField);

        getContentPane().add(jPanel);

// create output ID bar
        jPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));

        OutputIDField.setToolTipText("<html>Value of <b>OutputID</b> property</html>");

        jPanel.add(new JLabel("OutputID:"));
        OutputIDField.setEditable(false);
        jPanel.add(OutputIDField);

        getContentPane().add(jPanel);

// create default parameters bar
        jPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));

        // defaultButton has no anonymous listener; it reaches setToDefaults through this frame's
        // actionPerformed.
        defaultButton.setToolTipText("<html>Set sound parameters to 'non zero' values</html>");

        jPanel.add(defaultButton);

        getContentPane().add(jPanel);

// create tone 1 bar
        jPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));

        Tone1PitchField.setToolTipText("<html>Set <b>Tone1Pitch</b> value.<br><i>This value defines the frequency in hertz (0 means no sound)</i></html>");
        Tone1VolumeField.setToolTipText("<html>Set <b>Tone1Volume</b> value.<br><i>This value defines the volume in percent (0 .. 100)</i></html>");
        Tone1DurationField.setToolTipText("<html>Set <b>Tone1Duration</b> value.<br><i>This value defines the duration in milliseconds (0 means no sound)</i></html>");

        jPanel.add(new JLabel("Tone1:"));
        jPanel.add(new JLabel(" Pitch ="));
        jPanel.add(Tone1PitchField);
        jPanel.add(new JLabel(" Volume ="));
        jPanel.add(Tone1VolumeField);
        jPanel.add(new JLabel(" Duration ="));
        jPanel.add(Tone1DurationField);

        getContentPane().add(jPanel);

// create inter tone wait bar
        jPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));

        InterToneWaitField.setToolTipText("<html>Set <b>InterToneWait</b> value.<br><i>This value defines the number of milliseconds of silence between tone-1 and tone-2</i></html>");

        jPanel.add(new JLabel("InterToneWait ="));
        jPanel.add(InterToneWaitField);

        getContentPane().add(jPanel);

// create tone 2 bar
        jPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));

        Tone2PitchField.setToolTipText("<html>Set <b>Tone2Pitch</b> value.<br><i>This value defines the frequency in hertz (0 means no sound)</i></html>");
        Tone2VolumeField.setToolTipText("<html>Set <b>Tone2Volume</b> value.<br><i>This value defines the volume in percent (0 .. 100)</i></html>");
        Tone2DurationField.setToolTipText("<html>Set <b>Tone2Duration</b> value.<br><i>This value defines the duration in milliseconds (0 means no sound)</i></html>");

        jPanel.add(new JLabel("Tone2:"));
        jPanel.add(new JLabel(" Pitch ="));
        jPanel.add(Tone2PitchField);
        jPanel.add(new JLabel(" Volume ="));
        jPanel.add(Tone2VolumeField);
        jPanel.add(new JLabel(" Duration ="));
        jPanel.add(Tone2DurationField);

        getContentPane().add(jPanel);
// create sound immediate bar
        jPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));

        soundImmediateButton.setToolTipText("<html>Call <b>SoundImmediate</b> method</html>");

        jPanel.add(soundImmediateButton);

        getContentPane().add(jPanel);
// cretae sound bar
        jPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));

        soundButton.setToolTipText("<html>Call <b>Sound</b> method</html>");
        // The field text is parsed with Integer.decode, so a signed value such as "-1" is accepted
        // here.
        NumberOfCyclesField.setToolTipText("<html>Set <b>NumberOfCycles</b> parameter of <b>sound</b> method.<br><i>This value defines the number of cycles to sound (0 = no cycle, -1 = JPOS_FOREVER)</i></html>");
        InterSoundWaitField.setToolTipText("<html>Set <b>InterSoundWait</b> parameter of <b>sound</b> method.<br><i>This value defines the number of milliseconds of silence before repeating the tone cycle.</i></html>");

        jPanel.add(new JLabel("NumberOfCycles ="));
        jPanel.add(NumberOfCyclesField);
        jPanel.add(new JLabel("InterSoundWait ="));
        jPanel.add(InterSoundWaitField);
        jPanel.add(soundButton);

        getContentPane().add(jPanel);

        // clear output bar
        jPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));

        clearOutputButton.setToolTipText("<html>Call <b>ClearOutput</b> method</html>");

        jPanel.add(clearOutputButton);

        getContentPane().add(jPanel);


        JMenu fileMenu = new JMenu("File");

        JMenuItem editorMenuItem = new JMenuItem("Editor...");
        JMenuItem exitMenuItem = new JMenuItem("Exit");

        fileMenu.add(editorMenuItem);
        fileMenu.addSeparator();
        fileMenu.add(exitMenuItem);

        JMenuBar menuBar = new JMenuBar();

        menuBar.add(fileMenu);

        setJMenuBar(menuBar);

        // Closing the window goes through exit(), which closes the device if it is open and then
        // ends the JVM.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                exit();
            }
        });

        // Lifecycle buttons each get their own anonymous listener that calls one action method;
        // the parameter fields below share actionPerformed instead.
        refreshButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                updateDialog();
            }
        });

        openButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                open();
            }
        });

        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                close();
            }
        });

        claimButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                claim();
            }
        });

        releaseButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                release();
            }
        });

        enableCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                deviceEnabled();
            }
        });

        asyncModeCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                asyncModeEvents();
            }
        });

        soundButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                sound();
            }
        });

        soundImmediateButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                soundImmediate();
            }
        });

        clearOutputButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                clearOutput();
            }
        });

        powerNotifyCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                powerNotify();
            }
        });

        // Registering the frame itself means a button click, or Enter in one of these text fields,
        // arrives in actionPerformed, which dispatches on the event source.
        defaultButton.addActionListener(this);

        Tone1PitchField.addActionListener(this);
        Tone1VolumeField.addActionListener(this);
        Tone1DurationField.addActionListener(this);
        Tone2PitchField.addActionListener(this);
        Tone2VolumeField.addActionListener(this);
        Tone2DurationField.addActionListener(this);
        InterToneWaitField.addActionListener(this);
        InterSoundWaitField.addActionListener(this);
        NumberOfCyclesField.addActionListener(this);

        // These two read-only fields are also routed to actionPerformed, where they map to
        // updateResult and updateState.
        ResultField.addActionListener(this);
        StateField.addActionListener(this);

        editorMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                editor();
            }
        });

        exitMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                exit();
            }
        });

        // The four device listeners are attached to the control in the constructor, before any
        // open call, and each one forwards the event to a private handler method of this frame.
        myToneIndicator.addDirectIOListener(new DirectIOListener() {
            public void directIOOccurred(DirectIOEvent evt) {
                myToneIndicatorDirectIOOccurred(evt);
            }
        });

        myToneIndicator.addStatusUpdateListener(new StatusUpdateListener() {
            public void statusUpdateOccurred(StatusUpdateEvent evt) {
                myToneIndicatorStatusUpdateOccurred(evt);
            }
        });

        myToneIndicator.addOutputCompleteListener(new OutputCompleteListener() {
            public void outputCompleteOccurred(OutputCompleteEvent evt) {
                myToneIndicatorOutputCompleteOccurred(evt);
            }
        });

        myToneIndicator.addErrorListener(new ErrorListener() {
            public void errorOccurred(ErrorEvent evt) {
                myToneIndicatorErrorOccurred(evt);
            }
        });

        // pack must come before centerFrame, because centering uses getSize; before pack the frame
        // size would be zero and the window would sit off-center.
        pack();

        centerFrame();

        // Pre-fills the logical name that open() passes to the control.
        logicalNameTextField.setText(TestToneIndicator.TEST_LOGICAL_NAME);

        // Initial refresh; while the device is closed, any getter that throws ends the refresh
        // early through the empty catch in updateDialog.
        updateDialog();
    }

    // Members of the Keylock1 Listeners

    private void keylock1DirectIOOccurred(DirectIOEvent evt) {
        // Shows the event's data value in ResultField, in the same format as the ToneIndicator
        // DirectIO handler.
        int data = evt.getData();
        ResultField.setText("DirectIOEvent = " + data);
    }

    private void keylock1StatusUpdateOccurred(StatusUpdateEvent evt) {
        // Shows the status value in ResultField, in the same format as the ToneIndicator status
        // handler.
        int status = evt.getStatus();
        ResultField.setText("StatusUpdateEvent = " + status);
    }


    // Members of the ToneIndicator Listeners
    private void myToneIndicatorDirectIOOccurred(DirectIOEvent evt) {
        int data = evt.getData();
        // Only the data integer of a DirectIOEvent is shown; the event's other contents are not
        // displayed.
        ResultField.setText("DirectIOEvent = " + data);
    }

    private void myToneIndicatorStatusUpdateOccurred(StatusUpdateEvent evt) {
        int status = evt.getStatus();
        // The raw status code is shown as a number, not translated to a name.
        ResultField.setText("StatusUpdateEvent = " + status);
    }

    private void myToneIndicatorOutputCompleteOccurred(OutputCompleteEvent evt) {
        // The event's OutputID can be compared with the OutputID field, which updateDialog reads
        // after an asynchronous request.
        int outputId = evt.getOutputID();
        ResultField.setText("OutputCompleteEvent = " + outputId);
    }

    private void myToneIndicatorErrorOccurred(ErrorEvent evt) {
        int errorCode = evt.getErrorCode();
        int errorCodeExtended = evt.getErrorCodeExtended();
        int errorLocus = evt.getErrorLocus();
        // The current response is wrapped in a one-element array for the ErrorEventDlg
        // constructor; the value written back to the event is taken from dlg.getErrorResponse().
        int errorResponse[] = new int[1];
        errorResponse[0] = evt.getErrorResponse();

        // Result text has the form code/extended/response; the error locus goes to the dialog but
        // is not shown here.
        ResultField.setText("ErrorEvent = " + errorCode + "/" + errorCodeExtended + "/" + errorResponse[0]);

        // Refreshing before opening the dialog lets the State and other fields reflect the device
        // while the user chooses a response.
        updateDialog();
        ErrorEventDlg dlg =
                new ErrorEventDlg(this, "ToneIndicator ErrorEvent",
                        errorCode, errorCodeExtended, errorLocus, errorResponse);

        int result = dlg.getErrorResponse();

        // Setting the response on the event passes the user's choice back to the service, which
        // acts on it after this handler returns.
        evt.setErrorResponse(result);
    }

    /**
     * Utility for handling JposExceptions
     */
    private void handleJposException(JposException e) {
        // Shows the exception message and its JavaPOS error code in an error message box; the
        // caller continues with its own refresh after the box is dismissed.
        JOptionPane.showMessageDialog(this, "JposException with message = " + e.getMessage() + " and errorCode = " + e.getErrorCode(),
                "JposException occurred", JOptionPane.ERROR_MESSAGE);
    }

    /* Utility for centering the frame */

    private void centerFrame() {
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

        // Centers using half-sizes, e.g. a 1920x1080 screen and a 600x700 frame give (960-300,
        // 540-350) = (660, 190).
        setLocation(screenSize.width / 2 - getSize().width / 2, screenSize.height / 2 -
                getSize().height / 2);
    }

    // *** action methods --------------------------------------------------------------------
    void exit() {
        try {
            // getState does not throw, so this check avoids calling close on a device that was
            // never opened or is already closed.
            if (myToneIndicator.getState() != JposConst.JPOS_S_CLOSED) {
                myToneIndicator.close();
            }
        } catch (JposException e) {
            handleJposException(e);
        }

        // Ends the JVM with status 0 even if close failed, after the error box has been dismissed.
        System.exit(0);
    }

    /** 1. open() */

    void open() {
        try {
            // Capabilities are read only after open succeeds; if open or any capability read
            // throws, the catch below sets all of them to unknown.
            myToneIndicator.open(logicalNameTextField.getText());
            if (myToneIndicator.getCapPitch()) {
                capPitchLabel.setText("CapPitch: <supported>");
            } else {
                capPitchLabel.setText("CapPitch: <not supported>");
            }
            if (myToneIndicator.getCapVolume()) {
                capVolumeLabel.setText("CapVolume: <supported>");
            } else {
                capVolumeLabel.setText("CapVolume: <not supported>");
            }
            // The PowerNotify check box becomes usable only when CapPowerReporting is anything
            // other than JPOS_PR_NONE.
            if (myToneIndicator.getCapPowerReporting() != JposConst.JPOS_PR_NONE) {
                capPowerReportingField.setText("<supported>");
                powerNotifyCheckBox.setToolTipText("<html>Enable/disable power notify.</html>");
                powerNotifyCheckBox.setEnabled(true);
            } else {
                capPowerReportingField.setText("<not supported>");
                powerNotifyCheckBox.setToolTipText("<html>Enable/disable power notify.<br><i>PowerNotify is not supported by this devcie</i></html>");
                powerNotifyCheckBox.setEnabled(false);
            }
        } catch (JposException e) {
            capPitchLabel.setText("CapPitch: <unknown>");
            capVolumeLabel.setText("CapVolume: <unknown>");
            capPowerReportingField.setText("<unknown>");
            powerNotifyCheckBox.setToolTipText("<html>Enable/disable power notify.<br><i>PowerNotify is not supported by this devcie</i></html>");
            powerNotifyCheckBox.setEnabled(false);
            handleJposException(e);
        }
        updateDialog();
    }

    /** 2. close */

    void close() {
        try {
            // The capability labels are reset only when close succeeds, while the power-reporting
            // items after the catch are reset in every case.
            myToneIndicator.close();
            capPitchLabel.setText("CapPitch: <unknown>");
            capVolumeLabel.setText("CapVolume: <unknown>");
        } catch (JposException e) {
            handleJposException(e);
        }
        // The enable box is cleared explicitly because updateDialog may stop at a throwing getter
        // before it reaches DeviceEnabled.
        enableCheckBox.setSelected(false);
        capPowerReportingField.setText("<unknown>");
        powerNotifyCheckBox.setToolTipText("<html>Enable/disable power notify.<br><i>PowerNotify is not supported by this devcie</i></html>");
        powerNotifyCheckBox.setEnabled(false);
        updateDialog();
    }

    /** 3. claim */

    void claim() {
        try {
            // Claims the device with a 1000 ms timeout.
            myToneIndicator.claim(1000);
        } catch (JposException e) {
            handleJposException(e);
        }
        updateDialog();
    }

    /** 4. release */

    void release() {
        try {
            myToneIndicator.release();
        } catch (JposException e) {
            handleJposException(e);
        }
        updateDialog();
    }

    /** 5. deviceEnable */

    void deviceEnabled() {
        try {
            // Swing has already toggled the box before the listener runs, so isSelected is the
            // requested new value; updateDialog then rereads DeviceEnabled so the box follows the
            // device when that read succeeds.
            myToneIndicator.setDeviceEnabled(enableCheckBox.isSelected());
        } catch (JposException e) {
            handleJposException(e);
        }
        updateDialog();
    }

    /** 6. asyncModeEvents */

    void asyncModeEvents() {
        try {
            // The check box value is passed directly to AsyncMode; the following refresh reads it
            // back.
            myToneIndicator.setAsyncMode(asyncModeCheckBox.isSelected());
        } catch (JposException e) {
            handleJposException(e);
        }
        updateDialog();
    }

    /** 7. sound */

    void sound() {
        // setup all tone-parameters
        updateTone1Pitch();
        // Each update call reads one field and writes it to the device or a local value; none
        // refreshes the dialog, so every field is read as typed before the single refresh below.
        updateTone1Volume();
        // Each setter is its own try, so one bad field shows its dialog and the remaining
        // parameters are still applied.
        updateTone1Duration();
        updateTone2Pitch();
        updateTone2Volume();
        updateTone2Duration();
        updateInterToneWait();
        updateInterSoundWait();
        // If NumberOfCycles or InterSoundWait text does not parse, the previous value stays in the
        // frame field and is used; e.g. "abc" shows a dialog and the earlier 5 is sent.
        updateNumberOfCycles();
        // start sounding
        try {
            // Uses the frame fields, not the text fields, e.g. 5 cycles with 1250 ms of silence
            // between cycles after setup defaults.
            myToneIndicator.sound(myNumberOfCycles, myInterSoundWait);
        } catch (JposException e) {
            handleJposException(e);
        }
        // This text is written even when sound threw; an OutputCompleteEvent arriving later
        // replaces it.
        ResultField.setText("Sound() returned");
        updateDialog();
    }

    /** 8. soundImmediate */

    void soundImmediate() {
        // setup all tone-parameters
        updateTone1Pitch();
        // Runs the same nine updates as sound(); the last two only set frame fields that
        // soundImmediate does not take, but they can still show parse-error dialogs.
        updateTone1Volume();
        updateTone1Duration();
        updateTone2Pitch();
        updateTone2Volume();
        updateTone2Duration();
        updateInterToneWait();
        updateInterSoundWait();
        updateNumberOfCycles();
        // start sounding
        try {
            // soundImmediate takes no arguments, so the cycle count and inter-sound wait do not
            // apply to this call.
            myToneIndicator.soundImmediate();
        } catch (JposException e) {
            handleJposException(e);
        }
        // Written whether or not soundImmediate threw, so the exception dialog is the only sign of
        // failure.
        ResultField.setText("soundImmediate() returned");
        updateDialog();
    }

    /** 9. clear output */

    void clearOutput() {
        try {
            // Asks the device to clear its output; errors are reported and the dialog is refreshed
            // either way.
            myToneIndicator.clearOutput();
        } catch (JposException e) {
            handleJposException(e);
        }
        updateDialog();
    }

    /** update Tone1Pitch */

    void updateTone1Pitch() {
        try {
            // Integer.decode accepts decimal, "0x"/"#" hex and a sign, and treats a leading 0 as
            // octal: "0x960" gives 2400, but "0250" gives 168, not 250; empty text throws
            // NumberFormatException.
            myToneIndicator.setTone1Pitch(Integer.decode(Tone1PitchField.getText()));
        } catch (JposException e) {
            // Device rejection and bad text get separate dialogs; neither stops later update calls
            // in sound() or soundImmediate().
            handleJposException(e);
        } catch (NumberFormatException e) {
            JOptionPane.showMessageDialog(this,
                    "Tone1Pitch is wrong " + e.getMessage(),
                    "NumberFormatException occurred",
                    JOptionPane.ERROR_MESSAGE);
        }
    }

    /** update Tone1Volume */

    void updateTone1Volume() {
        try {
            // Parsed the same way as Tone1Pitch; the tooltip's 0..100 range is not checked here,
            // so range errors can only come back from the device as JposException.
            myToneIndicator.setTone1Volume(Integer.decode(Tone1VolumeField.getText()));
        } catch (JposException e) {
            handleJposException(e);
        } catch (NumberFormatException e) {
            JOptionPane.showMessageDialog(this,
                    "Tone1Volume is wrong " + e.getMessage(),
                    "NumberFormatException occurred",
                    JOptionPane.ERROR_MESSAGE);
        }
    }

    /** update Tone1Duration */

    void updateTone1Duration() {
        try {
            // Same parse-and-set pattern; a duration of 0 is passed on as typed.
            myToneIndicator.setTone1Duration(Integer.decode(Tone1DurationField.getText()));
        } catch (JposException e) {
            handleJposException(e);
        } catch (NumberFormatException e) {
            JOptionPane.showMessageDialog(this,
                    "Tone1Duration is wrong " + e.getMessage(),
                    "NumberFormatException occurred",
                    JOptionPane.ERROR_MESSAGE);
        }
    }

    /** update Tone2Pitch */

    void updateTone2Pitch() {
        try {
            // Tone2 parameters follow the same pattern as Tone1, each in its own try.
            myToneIndicator.setTone2Pitch(Integer.decode(Tone2PitchField.getText()));
        } catch (JposException e) {
            handleJposException(e);
        } catch (NumberFormatException e) {
            JOptionPane.showMessageDialog(this,
                    "Tone2Pitch is wrong " + e.getMessage(),
                    "NumberFormatException occurred",
                    JOptionPane.ERROR_MESSAGE);
        }
    }

    /** update Tone2Volume */

    void updateTone2Volume() {
        try {
            // Volume text goes straight to the device with no local range check.
            myToneIndicator.setTone2Volume(Integer.decode(Tone2VolumeField.getText()));
        } catch (JposException e) {
            handleJposException(e);
        } catch (NumberFormatException e) {
            JOptionPane.showMessageDialog(this,
                    "Tone2Volume is wrong " + e.getMessage(),
                    "NumberFormatException occurred",
                    JOptionPane.ERROR_MESSAGE);
        }
    }

    /** update Tone2Duration */

    void updateTone2Duration() {
        try {
            // A failure here does not stop the inter-tone and cycle updates that follow in the
            // sound methods.
            myToneIndicator.setTone2Duration(Integer.decode(Tone2DurationField.getText()));
        } catch (JposException e) {
            handleJposException(e);
        } catch (NumberFormatException e) {
            JOptionPane.showMessageDialog(this,
                    "Tone2Duration is wrong " + e.getMessage(),
                    "NumberFormatException occurred",
                    JOptionPane.ERROR_MESSAGE);
        }
    }

    /** update InterToneWait */

    void updateInterToneWait() {
        try {
            // InterToneWait is a device property, so it is set on the control, unlike
            // InterSoundWait below.
            myToneIndicator.setInterToneWait(Integer.decode(InterToneWaitField.getText()));
        } catch (JposException e) {
            handleJposException(e);
        } catch (NumberFormatException e) {
            JOptionPane.showMessageDialog(this,
                    "InterToneWait is wrong " + e.getMessage(),
                    "NumberFormatException occurred",
                    JOptionPane.ERROR_MESSAGE);
        }
    }

    /** update InterSoundWait */

    void updateInterSoundWait() {
        try {
            // Only a frame field is assigned and no device call is made, so there is no
            // JposException to catch; the value is used at the next sound() call.
            myInterSoundWait = Integer.decode(InterSoundWaitField.getText());
        } catch (NumberFormatException e) {
            JOptionPane.showMessageDialog(this,
                    "InterSoundWait is wrong " + e.getMessage(),
                    "NumberFormatException occurred",
                    JOptionPane.ERROR_MESSAGE);

        }
    }

    /** update NumberOfCycles */

    void updateNumberOfCycles() {
        try {
            // The tooltip names -1 for sounding forever; any integer that parses is stored without
            // checking.
            myNumberOfCycles = Integer.decode(NumberOfCyclesField.getText());
        } catch (NumberFormatException e) {
            JOptionPane.showMessageDialog(this,
                    "NumberOfCycles is wrong " + e.getMessage(),
                    "NumberFormatException occurred",
                    JOptionPane.ERROR_MESSAGE);

        }
    }

    /** set parameter to default values */

    void setToDefaults() {
        try {
            // All setters share one try, so if one throws, the rest and the two frame-field
            // assignments are skipped; e.g. a failure at setTone1Volume leaves Tone1Pitch at 2400
            // and everything else as it was.
            myToneIndicator.setTone1Pitch(2400);
            myToneIndicator.setTone1Volume(50);
            myToneIndicator.setTone1Duration(250);
            myToneIndicator.setTone2Pitch(600);
            myToneIndicator.setTone2Volume(50);
            myToneIndicator.setTone2Duration(250);
            myToneIndicator.setInterToneWait(250);
            // 1250 replaces the initial field value of 250 only when every device setter above
            // succeeded.
            myInterSoundWait = 1250;
            myNumberOfCycles = 5;
        } catch (JposException e) {
            handleJposException(e);
        }
        updateDialog();
    }

    /** update result */
    void updateResult() {
        // Only refreshes; actionPerformed refreshes again afterwards.
        updateDialog();
    }

    void updateState() {
        // Sets the state text directly from getState, which does not throw, before the full
        // refresh that writes it again.
        StateField.setText(displayState());
        updateDialog();
    }

    /** turn power notify on/off */
    void powerNotify() {
        try {
            // Maps the check box to JPOS_PN_ENABLED or JPOS_PN_DISABLED; the box is enabled only
            // after open() finds power-reporting capability.
            myToneIndicator.setPowerNotify(
                    powerNotifyCheckBox.isSelected()
                            ? JposConst.JPOS_PN_ENABLED : JposConst.JPOS_PN_DISABLED);
        } catch (JposException e) {
            handleJposException(e);
        }
        updateDialog();
    }

    /** open JavaPOS-Editor */

    void editor() {
        // The current cursor is kept so it can be restored after the editor frame is shown.
        java.awt.Cursor currentCursor = this.getCursor();

        this.setCursor(new java.awt.Cursor(java.awt.Cursor.WAIT_CURSOR));

        // HIDE_ON_CLOSE makes closing the editor window only hide it instead of ending the
        // application.
        JposEntryEditor.setDefaultFrameCloseOperation(JFrame.HIDE_ON_CLOSE);
        JposEntryEditor.setFrameVisible(true);

        this.setCursor(currentCursor);

    }
    // *** helper ---------------------------------------------------------------------------

    /** update the Dialog */
    private void updateDialog() {
        try {
            // displayPowerState catches its own exception and displayState has no throwing call,
            // so these two rows are always refreshed before any getter below can abort the rest.
            PowerStateField.setText(displayPowerState());
            StateField.setText(displayState());
            // From here on, the first getter that throws skips every later row; the empty catch
            // leaves those fields showing their previous text.
            enableCheckBox.setSelected(myToneIndicator.getDeviceEnabled());
            asyncModeCheckBox.setSelected(myToneIndicator.getAsyncMode());
            Tone1PitchField.setText("" + myToneIndicator.getTone1Pitch());
            Tone1VolumeField.setText("" + myToneIndicator.getTone1Volume());
            Tone1DurationField.setText("" + myToneIndicator.getTone1Duration());
            Tone2PitchField.setText("" + myToneIndicator.getTone2Pitch());
            Tone2VolumeField.setText("" + myToneIndicator.getTone2Volume());
            Tone2DurationField.setText("" + myToneIndicator.getTone2Duration());
            InterToneWaitField.setText("" + myToneIndicator.getInterToneWait());
            // Both values come from frame fields, not the device, so they would refresh even
            // without an open device if the rows above had not thrown.
            InterSoundWaitField.setText("" + myInterSoundWait);
            NumberOfCyclesField.setText("" + myNumberOfCycles);
            // OutputID is read last, so it updates only when every device getter above succeeded.
            OutputIDField.setText("" + myToneIndicator.getOutputID());
        } catch (JposException e) {
        }
    }

    /** display status as a string
     * @return  string representation of status
     */

    private String displayState() {
        // Starts as "unknown" so any state value not matched below still yields text.
        String s = "unknown";
        // getState is read without a try, so this method also works while the device is closed.
        int state = myToneIndicator.getState();
        switch (state) {
            case JposConst.JPOS_S_IDLE:
                s = "idle";
                break;
            case JposConst.JPOS_S_BUSY:
                s = "busy";
                break;
            case JposConst.JPOS_S_ERROR:
                s = "error";
                break;
            case JposConst.JPOS_S_CLOSED:
                s = "closed";
                break;
            default:
                break;
        }
        return s;
    }

    // *** implementation of interface ActionListener ---------------------------------------
    public void actionPerformed(ActionEvent actionEvent) {
        // Dispatches by reference identity of the source component; each branch handles one field
        // or button.
        if (actionEvent.getSource() == defaultButton) {
            setToDefaults();
        } else if (actionEvent.getSource() == Tone1PitchField) {
            updateTone1Pitch();
        } else if (actionEvent.getSource() == Tone1VolumeField) {
            updateTone1Volume();
        } else if (actionEvent.getSource() == Tone1DurationField) {
            updateTone1Duration();
        } else if (actionEvent.getSource() == Tone2PitchField) {
            updateTone2Pitch();
        } else if (actionEvent.getSource() == Tone2VolumeField) {
            updateTone2Volume();
        } else if (actionEvent.getSource() == Tone2DurationField) {
            updateTone2Duration();
        } else if (actionEvent.getSource() == InterToneWaitField) {
            updateInterToneWait();
        } else if (actionEvent.getSource() == InterSoundWaitField) {
            updateInterSoundWait();
        } else if (actionEvent.getSource() == NumberOfCyclesField) {
            updateNumberOfCycles();
        } else if (actionEvent.getSource() == ResultField) {
            updateResult();
        } else if (actionEvent.getSource() == StateField) {
            updateState();
        } else {
            // Any source not matched above is printed to standard output instead of being handled.
            System.out.println(actionEvent);
        }
        // This refresh runs after every branch, so a value the device rejected is replaced in its
        // field by the device's current value when the reads succeed; setToDefaults, updateResult
        // and updateState already refresh, so they refresh twice.
        updateDialog();
    }

    private String displayPowerState() {
        String s = "unknown";
        // If getPowerState throws, powerState stays 0 and the switch maps it like any unmatched
        // value.
        int powerState = 0;
        try {
            powerState = myToneIndicator.getPowerState();
        } catch (JposException e) {
        }
        switch (powerState) {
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
            // JPOS_PS_UNKNOWN and every unmatched value share the "unknown" text.
            case JposConst.JPOS_PS_UNKNOWN:
            default:
                s = "unknown";
                break;
        }
        return s;
    }

    /**
     * text field logical name
     */
    private JTextField logicalNameTextField = new JTextField(20);
    /**
     * ResultField holds the text of the last event or sound call, as written by the handlers.
     */
    private JTextField ResultField = new JTextField(20);
    /**
     * StateField is sized for the short state names returned by displayState.
     */
    private JTextField StateField = new JTextField(7);

    /**  top level buttons for managing device */
    private JButton refreshButton = new JButton("Refresh");
    private JButton openButton = new JButton("Open");
    private JButton closeButton = new JButton("Close");
    private JButton claimButton = new JButton("Claim");
    private JButton releaseButton = new JButton("Release");

    private JCheckBox enableCheckBox = new JCheckBox("DeviceEnabled");
    private JCheckBox asyncModeCheckBox = new JCheckBox("AsyncMode");

    /**
     * These labels show capability text set in open() and close().
     */
    private JLabel capPitchLabel = new JLabel("CapPitch: <unknown>");
    private JLabel capVolumeLabel = new JLabel("CapVolume: <unknown>");
    private JLabel filler = new JLabel("     ");
    /**
     * OutputIDField shows the control's OutputID as read by updateDialog.
     */
    private JTextField OutputIDField = new JTextField(10);
    /**
     * The nine parameter fields are both input and output: actions parse them, and updateDialog
     * rewrites them from the device or the frame fields.
     */
    private JTextField Tone1PitchField = new JTextField(6);
    private JTextField Tone1VolumeField = new JTextField(6);
    private JTextField Tone1DurationField = new JTextField(6);
    private JTextField Tone2PitchField = new JTextField(6);
    private JTextField Tone2VolumeField = new JTextField(6);
    private JTextField Tone2DurationField = new JTextField(6);
    private JTextField InterToneWaitField = new JTextField(6);
    private JTextField InterSoundWaitField = new JTextField(6);
    private JTextField NumberOfCyclesField = new JTextField(6);
    private JButton defaultButton = new JButton("setup sound parameters");
    private JButton soundButton = new JButton("Sound");
    private JButton soundImmediateButton = new JButton("SoundImmediate");
    private JButton clearOutputButton = new JButton("ClearOutput");
    /**
     * myNumberOfCycles and myInterSoundWait hold the arguments for sound(), because they are
     * passed to that call instead of being set on the device; they start at 5 and 250.
     */
    private int myNumberOfCycles = 5;
    private int myInterSoundWait = 250;

    /**
     * The PowerNotify box starts disabled and is enabled only by a successful open() on a device
     * with power reporting.
     */
    private JCheckBox powerNotifyCheckBox = new JCheckBox("PowerNotify");
    private JTextField PowerStateField = new JTextField(10);
    /**
     * capPowerReportingField is written by open() and close() but is not added to any panel in the
     * constructor.
     */
    private JTextField capPowerReportingField = new JTextField(10);
    /**
     * filler1 is the spacer placed between the Release and Refresh buttons.
     */
    private JLabel filler1 = new JLabel("   ");

}
