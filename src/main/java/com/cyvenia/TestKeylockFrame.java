/*
 * Builds a Swing window that drives one Keylock device control through its JavaPOS life cycle:
 * open with the typed logical name, claim, enable, then read or wait for key positions, and
 * release and close again. Each button or menu item calls one handler method, which calls the
 * control, reports any JposException in an error dialog and ends by calling updateDialog to
 * refresh the state, enabled and power state fields. Status update and direct IO events from the
 * device write into the same result and key position fields the buttons use. Closing the window or
 * choosing Exit closes the device if it is open and ends the program.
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
import jpos.Keylock;
import jpos.KeylockConst;
import jpos.config.simple.editor.JposEntryEditor;
import jpos.events.DirectIOEvent;
import jpos.events.DirectIOListener;
import jpos.events.StatusUpdateEvent;
import jpos.events.StatusUpdateListener;

/**
 * Sample Keylock test application. This is the JPOS Keylock test application,
 * written to demonstrate JPOS usage. This application provides a graphical
 * presentation or front end to a JPOS Keylock.
 */
class TestKeylockFrame extends JFrame

{

    /**
     * Default constructor.
     */
    public TestKeylockFrame() {

        // Set the Main frame title

        super("Sample com.cyvenia.Keylock Test Application");

        // Set up the default layout

        getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));

        // Place the logical name editor at the top of the screen
        // Note that the logical name editor should always be active.

        JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER));

        // The logical name field stays editable at all times, because open reads its text each
        // time it is called.
        logicalNameTextField.setToolTipText("<html><b>logicalDeviceName</b> parameter used by <b>open</b> method</html>");

        panel.add(new JLabel("Logical name:"));

        panel.add(logicalNameTextField);

        getContentPane().add(panel);

        // The open/close/claim/release row

        panel = new JPanel(new FlowLayout(FlowLayout.CENTER));

        openButton.setToolTipText("Open device");

        closeButton.setToolTipText("Close device");

        claimButton.setToolTipText("Claim device");

        releaseButton.setToolTipText("Release device");

        refreshButton.setToolTipText("Refresh this dialog");

        panel.add(openButton);

        panel.add(closeButton);

        panel.add(claimButton);

        panel.add(releaseButton);

        panel.add(filler);

        panel.add(refreshButton);

        getContentPane().add(panel);

        // The PowerReporting row

        panel = new JPanel(new FlowLayout(FlowLayout.CENTER));

        // Power notify starts disabled with a tooltip saying it is unsupported; open enables it
        // only when the device reports a power reporting capability.
        powerNotifyCheckBox.setToolTipText("<html>Enable/disable power notify.<br><i>PowerNotify is not supported by this devcie</i></html>");

        PowerStateField.setToolTipText("<html>Value of <b>PowerState</b> property</html>");

        powerNotifyCheckBox.setEnabled(false);

        panel.add(powerNotifyCheckBox);

        panel.add(new JLabel("  PowerState:"));

        // Output fields are read-only, since their values come from the device.
        PowerStateField.setEditable(false);

        panel.add(PowerStateField);

        getContentPane().add(panel);

        // The enable row

        panel = new JPanel(new FlowLayout(FlowLayout.CENTER));

        enableCheckBox.setToolTipText("<html>Set/reset <b>DeviceEnabled</b> property</html>");

        panel.add(enableCheckBox);

        getContentPane().add(panel);



        // The Result and State values

        panel = new JPanel(new FlowLayout(FlowLayout.CENTER));

        ResultField.setToolTipText("<html>Result value of events</html>");

        StateField.setToolTipText("<html>Value of <b>State</b> property</html>");

        panel.add(new JLabel("Result:"));

        ResultField.setEditable(false);

        panel.add(ResultField);

        panel.add(new JLabel("  State:"));

        StateField.setEditable(false);

        panel.add(StateField);

        getContentPane().add(panel);



        // The keyposition and positioncount values

        panel = new JPanel(new FlowLayout(FlowLayout.CENTER));

        keyPositionField.setToolTipText("<html>Value of <b>KeyPosition</b> property</html>");

        positionCountField.setToolTipText("<html>Value of <b>PositionCount</b> property</html>");

        panel.add(new JLabel("KeyPosition:"));

        keyPositionField.setEditable(false);

        panel.add(keyPositionField);

        panel.add(new JLabel("PositionCount:"));

        positionCountField.setEditable(false);

        panel.add(positionCountField);

        getContentPane().add(panel);


        // The waitForKeylockChange row

        panel = new JPanel(new FlowLayout(FlowLayout.CENTER));

        // The parameters named in this tooltip match the fixed values waitForKeylockChange passes
        // to the control.
        waitForKeylockChangeButton.setToolTipText(
                "<html>Call <b>waitForKeylockChange</b> method<br>" +
                "<i>Parameters used: keyPosition = JPOS_KP_ANY, timeout = 5000 milliseconds</i></html>");

        getKeyPositionButton.setToolTipText("<html>Read <b>KeyPosition</b> property</html>");

        panel.add(waitForKeylockChangeButton);

        panel.add(getKeyPositionButton);

        getContentPane().add(panel);



        // Create and add the File menu.

        JMenu fileMenu = new JMenu("File");

        JMenuItem editorMenuItem = new JMenuItem("Editor...");

        fileMenu.add(editorMenuItem);

        fileMenu.addSeparator();

        JMenuItem exitMenuItem = new JMenuItem("Exit");

        fileMenu.add(exitMenuItem);

        JMenuBar menuBar = new JMenuBar();

        menuBar.add(fileMenu);

        setJMenuBar(menuBar);


        // Set up the event handlers

        // Tell the system what to do about events

        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                // Closing the window goes through exit, so an open device is closed before the
                // program ends.
                exit();
            }
        });



        refreshButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                updateDialog();
            }
        });



        // Setup the event handling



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


        waitForKeylockChangeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                waitForKeylockChange();
            }
        });



        getKeyPositionButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                getKeyPosition();
            }
        });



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



        powerNotifyCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                powerNotify();
            }
        });

        // Listeners are registered before any open, so events that arrive once the device is
        // opened reach the handlers below.
        myKeylock.addDirectIOListener(new DirectIOListener() {
            public void directIOOccurred(DirectIOEvent evt) {
                keylock1DirectIOOccurred(evt);
            }
        });


        myKeylock.addStatusUpdateListener(new StatusUpdateListener() {
            public void statusUpdateOccurred(StatusUpdateEvent evt) {
                keylock1StatusUpdateOccurred(evt);
            }
        });

        // Set the size.

        pack();

        // Center the dialog.

        centerFrame();

        // Preset the logical name and show the current device state.

        logicalNameTextField.setText(TestKeylock.TEST_LOGICAL_NAME);

        // Runs once while the device is still closed, so the state field shows the initial state
        // before any button is pressed.
        updateDialog();

    }

    /**
     * The event's own data is not used; the handler reads the current key position from the
     * control and shows it as the result.
     */
    private void keylock1DirectIOOccurred(DirectIOEvent evt) {
        try {
            int keyPos = myKeylock.getKeyPosition();
            ResultField.setText("KeyPosition = " + keyPos);
        } catch (JposException e) {
            handleJposException(e);
        }
  }

  /**
   * The status value of a status update is shown both as the result and as the key position, so
   * the key position field follows key turns without a manual read.
   */
  private void keylock1StatusUpdateOccurred(StatusUpdateEvent evt) {
        int status = evt.getStatus();
        ResultField.setText("KeyPositionChange = " + status);
        keyPositionField.setText(status + "");
  }

  /**
   * Shows the exception message and error code in a modal error dialog; the handlers below report
   * their failures this way.
   */
  private void handleJposException(JposException e) {
    JOptionPane.showMessageDialog(this, "JposException with message = " + e.getMessage() + " and errorCode = " + e.getErrorCode(), "JposException occurred", JOptionPane.ERROR_MESSAGE);
  }

  private void centerFrame() {
    Dimension d = Toolkit.getDefaultToolkit().getScreenSize();

    // Subtracts half the frame size from half the screen size; for a 1920 by 1080 screen and a 400
    // by 300 frame the top-left corner lands at 760, 390. pack must have run first, or getSize
    // would still be zero.
    setLocation(d.width / 2 - this.getSize().width / 2, d.height / 2 - this.getSize().height / 2);
  }

    // A bunch of event handling code.
    void exit() {
        try {
            // Only a device that is not closed is closed, so exiting right after start raises no
            // error; a failing close is reported and the program still exits.
            if (myKeylock.getState() != JposConst.JPOS_S_CLOSED) {
                myKeylock.close();
            }
        } catch (JposException e) {
            handleJposException(e);
        }
        System.exit(0);
    }

    void open() {
      try {
            // Opens the device under the logical name currently in the text field.
            myKeylock.open(logicalNameTextField.getText());
            // Handle the PowerNotify state
            if (myKeylock.getCapPowerReporting() != JposConst.JPOS_PR_NONE) {
                // A device with power reporting lets the user switch power notify; otherwise the
                // checkbox is locked and its tooltip says so.
                capPowerReportingField.setText("<supported>");
                powerNotifyCheckBox.setToolTipText("<html>Enable/disable power notify.</html>");
                powerNotifyCheckBox.setEnabled(true);
            }
            else {
                capPowerReportingField.setText("<not supported>");
                powerNotifyCheckBox.setToolTipText("<html>Enable/disable power notify.<br><i>PowerNotify is not supported by this devcie</i></html>");
                powerNotifyCheckBox.setEnabled(false);
            }
            // Read the PositionCount property
            positionCountField.setText(myKeylock.getPositionCount() + "");
        } catch (JposException e) {
            // After a failed open the capability is unknown, so power notify is locked again
            // before the error is shown.
            capPowerReportingField.setText("<unknown>");
            powerNotifyCheckBox.setToolTipText("<html>Enable/disable power notify.<br><i>PowerNotify is not supported by this devcie</i></html>");
            powerNotifyCheckBox.setEnabled(false);

            handleJposException(e);
        }
        updateDialog();
    }



    void close() {

        try {
            myKeylock.close();
        } catch (JposException e) {
            handleJposException(e);
        }
        // These resets run whether or not close succeeded, so the checkbox and power notify
        // controls return to their closed-device look.
        enableCheckBox.setSelected(false);
        capPowerReportingField.setText("<unknown>");
        powerNotifyCheckBox.setToolTipText("<html>Enable/disable power notify.<br><i>PowerNotify is not supported by this devcie</i></html>");
        powerNotifyCheckBox.setEnabled(false);

        updateDialog();
    }



    void claim() {
        try {
            // Claims the device, waiting at most 1000 milliseconds for it to become available.
            myKeylock.claim(1000);
        } catch (JposException e) {
            handleJposException(e);
        }
        updateDialog();
    }



    void release() {
        try {
            myKeylock.release();
        } catch (JposException e) {
            handleJposException(e);
        }
        updateDialog();
    }



    void deviceEnabled() {
        try {
            // The checkbox already shows the new value when this runs; if the call fails,
            // updateDialog sets it back from the device's DeviceEnabled property, unless that read
            // fails too.
            myKeylock.setDeviceEnabled(enableCheckBox.isSelected());
        } catch (JposException e) {
            handleJposException(e);
        }
        updateDialog();
    }



  void waitForKeylockChange() {
      try {
          // Any key position is accepted, and 5000 is the timeout in milliseconds.
          myKeylock.waitForKeylockChange(KeylockConst.LOCK_KP_ANY, 5000);
      } catch (JposException e) {
          // Five seconds without a key change is a normal outcome here and is shown in the result
          // field instead of an error dialog.
          if (e.getErrorCode() == JposConst.JPOS_E_TIMEOUT) {
              ResultField.setText("Timeout");
          }
          else if (e.getErrorCode() == JposConst.JPOS_SUCCESS) {
              ResultField.setText("Keyposition changed");
          }
          else {
              // Any other error code is reported through the error dialog.
              handleJposException(e);
          }
      }
      updateDialog();
  }



    void getKeyPosition() {
        try {
            // Read the KeyPositionProperty
            int keyPosition = myKeylock.getKeyPosition();
            // And show it
            ResultField.setText("KeyPosition = " + keyPosition);
            // The key position is also copied to its own field, which status update events keep
            // current as well.
            keyPositionField.setText(keyPosition + "");
        } catch (JposException e) {
            handleJposException(e);
        }
        updateDialog();
    }


    void powerNotify() {
        try {
            // Maps the checkbox state to the enabled or disabled PowerNotify constant.
            myKeylock.setPowerNotify(powerNotifyCheckBox.isSelected() ? JposConst.JPOS_PN_ENABLED : JposConst.JPOS_PN_DISABLED);
        } catch (JposException e) {
            handleJposException(e);
        }
        updateDialog();
    }



    void editor() {

        // Start up the Entry Editor.

        Cursor cursor = getCursor();

        // A wait cursor is shown while the editor frame is being brought up, and the previous
        // cursor is restored afterwards.
        setCursor(new Cursor(Cursor.WAIT_CURSOR));

        // Hiding rather than exiting on close lets the editor window be closed without ending this
        // program.
        JposEntryEditor.setDefaultFrameCloseOperation(JFrame.HIDE_ON_CLOSE);

        JposEntryEditor.setFrameVisible(true);

        setCursor(cursor);

    }

    /**
     * The fields are refreshed in the order state, enabled, power state; if reading DeviceEnabled
     * throws, for example while the device is closed, the power state field keeps its previous
     * text.
     */
    private void updateDialog() {
        try {
            StateField.setText(displayState());
            enableCheckBox.setSelected(myKeylock.getDeviceEnabled());
            PowerStateField.setText(displayPowerState());
        }
        catch (JposException e) {
            // Ignore exceptions, the dialog keeps the previous values.
       }
    }


    /**
     * getState is called outside any try here; states other than the four listed show as unknown.
     */
    private String displayState() {
        // Set the default.
        String s = "unknown";
        // Get the -now- state.
        int state = myKeylock.getState();
        // and write it.
        switch (state) {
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

    private String displayPowerState() {
        // Set the default.
        String s = "unknown";
        // Get the powerState.
        int powerState = 0;
        // A failed read leaves powerState at 0, which matches none of the power state constants,
        // so the text stays unknown.
        try {
            powerState = myKeylock.getPowerState();
        } catch (JposException e) {

        }
        // and write it.
        switch (powerState) {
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


    // Internal state variables.


    private Keylock myKeylock = new Keylock();




    // Useful widgets needed everywhere
    private JTextField logicalNameTextField = new JTextField(16);
    /**
     * Written by button handlers and by device event handlers alike, so it shows whichever result
     * was written last.
     */
    private JTextField ResultField = new JTextField(15);
    private JTextField StateField = new JTextField(7);
    /**
     * Updated by getKeyPosition and by status update events.
     */
    private JTextField keyPositionField = new JTextField(3);
    /**
     * Filled only by open.
     */
    private JTextField positionCountField = new JTextField(3);

    // The buttons.
    private JButton refreshButton = new JButton("Refresh");
    private JButton openButton = new JButton("Open");
    private JButton closeButton = new JButton("Close");
    private JButton claimButton = new JButton("Claim");
    private JButton releaseButton = new JButton("Release");
    private JCheckBox enableCheckBox = new JCheckBox("DeviceEnabled");
    private JButton waitForKeylockChangeButton = new JButton("waitForKeylockChange");
    private JButton getKeyPositionButton = new JButton("getKeyPosition");
    private JCheckBox powerNotifyCheckBox = new JCheckBox("PowerNotify");
    /**
     * Filled by updateDialog from the PowerState property.
     */
    private JTextField PowerStateField = new JTextField(10);
    /**
     * Set by open and close to describe whether power reporting is supported.
     */
    private JTextField capPowerReportingField = new JTextField(10);
    /**
     * Blank label that spaces the refresh button apart from the device buttons.
     */
    private JLabel filler = new JLabel("  ");

}
