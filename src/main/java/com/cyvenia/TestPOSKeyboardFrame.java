/*
 * Builds a Swing window that drives one JavaPOS POSKeyboard through open, claim, enable, release
 * and close, and shows its properties and events. Each button or checkbox handler makes one call
 * on the shared myPOSKeyboard, shows any JposException in a message dialog, and then calls
 * updateDialog, so the checkboxes and state fields follow the device's properties rather than the
 * user's clicks. Device events come in through four listeners registered in the constructor. Data
 * events also read POSKeyData, and error events let the tester choose the error response.
 * User-defined key values and TCO counters are read or set through directIO, with a command number
 * and a one-element int array that carries the value.
 */
package com.cyvenia;

import java.awt.Choice;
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
import javax.swing.JSeparator;
import javax.swing.JTextField;

import jpos.JposConst;
import jpos.JposException;
import jpos.POSKeyboard;
import jpos.POSKeyboardConst;
import jpos.config.simple.editor.JposEntryEditor;
import jpos.events.DataEvent;
import jpos.events.DataListener;
import jpos.events.DirectIOEvent;
import jpos.events.DirectIOListener;
import jpos.events.ErrorEvent;
import jpos.events.ErrorListener;
import jpos.events.StatusUpdateEvent;
import jpos.events.StatusUpdateListener;

class TestPOSKeyboardFrame extends JFrame {
	
	/**
	 * Created once with the frame and reused for every open and close; every handler and listener
	 * works on this same instance.
	 */
	private POSKeyboard myPOSKeyboard = new POSKeyboard();

	public TestPOSKeyboardFrame() {
		super("Sample com.cyvenia.POSKeyboard Test Application");
	
		////////////////////
		// Build the layout
		////////////////////
		getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));
		
		// The jPanel variable is reused; each row gets a new panel, and the old panel has already
		// been added to the content pane.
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
		// open() enables this box only when CapPowerReporting is not JPOS_PR_NONE; close() and a
		// failed open disable it again.
		powerNotifyCheckBox.setEnabled(false); // until the open is called
		jPanel.add(powerNotifyCheckBox);
		jPanel.add(new JLabel("  PowerState:"));
		PowerStateField.setEditable(false);
		jPanel.add(PowerStateField);
		getContentPane().add(jPanel);
																    
		jPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		enableCheckBox.setToolTipText("<html>Set/reset <b>DeviceEnabled</b> property</html>");
		dataEventEnabledCheckBox.setToolTipText("<html>Set/reset <b>DataEventEnabled</b> property</html>");
		autoDisableCheckBox.setToolTipText("<html>Set/reset <b>AutoDisable</b> property</html>");
		// Checked maps to EventTypes KBD_ET_DOWN_UP and unchecked maps to KBD_ET_DOWN, in both
		// upDownEvents and updateDialog.
		upDownCheckBox.setToolTipText("<html>Set/reset <b>EventTypes</b> property</html>");
		jPanel.add(enableCheckBox);	
		jPanel.add(dataEventEnabledCheckBox);
		jPanel.add(autoDisableCheckBox);
		jPanel.add(upDownCheckBox);
		getContentPane().add(jPanel);

		jPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		ResultField.setToolTipText("<html>Result value of events</html>");
		StateField.setToolTipText("<html>Value of <b>State</b> property</html>");
		jPanel.add(new JLabel("Result:"));
		ResultField.setEditable(false);
		jPanel.add(ResultField);
		jPanel.add(new JLabel("  State:"));
		StateField.setEditable(false);
		jPanel.add(StateField);
		getContentPane().add(jPanel);

		jPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		POSKeyDataField.setToolTipText("<html>Value of <b>POSKeyData</b> property</html>");
		POSKeyEventTypeField.setToolTipText("<html>Value of <b>POSKeyEventType</b> property</html>");
		jPanel.add(new JLabel("POSKeyData:"));
		POSKeyDataField.setEditable(false);
		jPanel.add(POSKeyDataField);
		jPanel.add(new JLabel("POSKeyEventType:"));
		POSKeyEventTypeField.setEditable(false);
		jPanel.add(POSKeyEventTypeField);
		jPanel.add(getKeyDataButton);
		getContentPane().add(jPanel);

		jPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		jPanel.add(separator1);
		getContentPane().add(jPanel);
		
		jPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		POSKeyField.setToolTipText("<html><b>POSKeyName</b> parameter for get/assign user defined key value function.</html>");
		POSKeyValueField.setToolTipText("<html><b>POSKeyValue</b> parameter (0 = unassigned)</html>");
		jPanel.add(new JLabel("POSKey Name:"));
		jPanel.add(POSKeyField);
		jPanel.add(new JLabel("Value:"));
		jPanel.add(POSKeyValueField);
		getButton.setToolTipText("<html>Get user defined key value.</html>");
		jPanel.add(getButton);
		assignButton.setToolTipText("<html>Set user defined key value.</html>");
		jPanel.add(assignButton);
		getContentPane().add(jPanel);
		
		jPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		jPanel.add(separator2);
		getContentPane().add(jPanel);
		
		jPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		jPanel.add(new JLabel("TCO Counter:"));		   
		// getTCOValue adds the item's position to 100 to form the directIO command, so the order
		// of these items fixes the command each one sends; for example "3 - MSR bad" at index 3
		// sends command 103.
		TCOCounterField.addItem("0 - All keys");
		TCOCounterField.addItem("1 - Minutes");
		TCOCounterField.addItem("2 - MSR good");
		TCOCounterField.addItem("3 - MSR bad");
		TCOCounterField.addItem("4 - Keylock");
		TCOCounterField.addItem("5 - N0 (11)");
		TCOCounterField.addItem("6 - N1 (35)");
		TCOCounterField.addItem("7 - N2 (36)");
		TCOCounterField.addItem("8 - N3 (37)");
		TCOCounterField.addItem("9 - N4 (38)");
		TCOCounterField.addItem("10 - N5 (57)");
		TCOCounterField.addItem("11 - N6 (58)");
		TCOCounterField.addItem("12 - N7 (77)");
		TCOCounterField.addItem("13 - N8 (78)");
		TCOCounterField.addItem("14 - N9 (79)");
		TCOCounterField.addItem("15 - A (43)");
		TCOCounterField.addItem("16 - E (66)");
		TCOCounterField.addItem("17 - Tab (63)");
		TCOCounterField.addItem("18 - ESC (105)");
		TCOCounterField.addItem("19 - Enter (55)");
		TCOCounterField.addItem("20 - L-Shift (21)");
		TCOCounterField.addItem("21 - R-Shift (33)");
		TCOCounterField.addItem("22 - Down (9)");
		TCOCounterField.addItem("23 - Right (10)");
		TCOCounterField.addItem("24 - OPOS 1 (126)");
		TCOCounterField.addItem("25 - Free");
		TCOCounterField.addItem("26 - Free");
		TCOCounterField.addItem("27 - Free");
		TCOCounterField.addItem("28 - Free");
		TCOCounterField.addItem("29 - Free");
		jPanel.add(TCOCounterField);
		getTCOButton.setToolTipText("<html>Read selected TCO counter.</html>");
		TCOValueField.setToolTipText("<html>Value of selected TCO counter.</html>");
		jPanel.add(getTCOButton);
		jPanel.add(new JLabel("  Value:"));
		TCOValueField.setEditable(false);
		jPanel.add(TCOValueField);
		getContentPane().add(jPanel);
		
		////////////////
		// build the menu
		////////////////
		JMenu fileMenu = new JMenu("File");
		JMenuItem editorMenuItem = new JMenuItem("Editor...");
		JMenuItem exitMenuItem = new JMenuItem("Exit");
		fileMenu.add(editorMenuItem);
		fileMenu.addSeparator();
		fileMenu.add(exitMenuItem);
		JMenuBar menuBar = new JMenuBar();
		menuBar.add(fileMenu);
		setJMenuBar(menuBar);

		/////////////////////////////////
		// add the anonymous listeners
		/////////////////////////////////
		addWindowListener( new WindowAdapter() {
			// Closing the window goes through exit(), so a device that is still open is closed
			// before System.exit ends the JVM.
			public void windowClosing(WindowEvent e) {
				exit();
			}
		});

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
	   // Each checkbox handler pushes the box's new selection to the matching property;
	   // updateDialog then rereads the property, so a rejected change puts the box back when the
	   // getter succeeds.
	   enableCheckBox.addActionListener(new ActionListener() {
				   public void actionPerformed(ActionEvent e) {
					   deviceEnabled();
				   }
				});

        autoDisableCheckBox.addActionListener(new ActionListener() {
				   public void actionPerformed(ActionEvent e) {
					   autoDisable();
				   }
				});		   
		
		upDownCheckBox.addActionListener(new ActionListener() {
				   public void actionPerformed(ActionEvent e) {
					   upDownEvents();
				   }
				});
		
		powerNotifyCheckBox.addActionListener(new ActionListener() {
				   public void actionPerformed(ActionEvent e) {
					   powerNotify();
				   }
				});
		
		dataEventEnabledCheckBox.addActionListener(new ActionListener() {
				    public void actionPerformed(ActionEvent e) {
					   enableDataEvent();
				    }
				});
		
		getKeyDataButton.addActionListener(new ActionListener() {
					  public void actionPerformed(ActionEvent e) {
						   getPOSKeyData();
					  }
				  });
		
		getButton.addActionListener(new ActionListener() {
						 public void actionPerformed(ActionEvent e) {
							  getPOSKey();
						 }
					 });
				  
		assignButton.addActionListener(new ActionListener() {
					  public void actionPerformed(ActionEvent e) {
						  assignPOSKey();
					  }
				  });
						
		getTCOButton.addActionListener(new ActionListener() {
					   public void actionPerformed(ActionEvent e) {
						 getTCOValue();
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
		
	   ////////////////////////////////////////////////////////////
	   ////// JavaPOS anonymous listeners
	   ////////////////////////////////////////////////////////////
	   myPOSKeyboard.addDirectIOListener(new DirectIOListener() {
							   // Each JavaPOS listener only forwards its event to the matching
							   // private handler below, which updates the Result field and
							   // refreshes the dialog.
							   public void directIOOccurred(DirectIOEvent evt) {
								   myPOSKeyboardDirectIOOccurred(evt);
							   }

							});

	   myPOSKeyboard.addStatusUpdateListener(new StatusUpdateListener() {
							 public void statusUpdateOccurred(StatusUpdateEvent evt) {
								 myPOSKeyboardStatusUpdateOccurred(evt);
							 }

							 });

	   myPOSKeyboard.addDataListener(new DataListener() {
						 public void dataOccurred(DataEvent evt) {
							 myPOSKeyboardDataOccurred(evt);
						 }
					 });

	   myPOSKeyboard.addErrorListener(new ErrorListener() {
						  public void errorOccurred(ErrorEvent evt) {
							  myPOSKeyboardErrorOccurred(evt);
						  }
					  });
		pack(); // resize the frame according to the preferred sizes of its components
		centerFrame();
		// The logical name field is prefilled from TestPOSKeyboard.TEST_LOGICAL_NAME; the user can
		// edit it before pressing Open.
		logicalNameTextField.setText(TestPOSKeyboard.TEST_LOGICAL_NAME);
		// The first refresh runs while the device is still closed. Getters that throw are ignored,
		// so the boxes keep their initial unchecked state and State shows "closed".
		updateDialog();
	}

   ////////////////////////////////////////////////////////////
   ////// DirectIO Occurred Event
   ////////////////////////////////////////////////////////////	
   private void myPOSKeyboardDirectIOOccurred(DirectIOEvent evt) {
	   // The DirectIO event's data number is shown as it arrives, without interpretation.
	   int data = evt.getData();

	   ResultField.setText("DirectIOEvent = " + data);
	   updateDialog();
   }

   ////////////////////////////////////////////////////////////
   ////// StatusUpdate Occurred Event
   ////////////////////////////////////////////////////////////
   private void myPOSKeyboardStatusUpdateOccurred(StatusUpdateEvent evt) {
	   int status = evt.getStatus();
	   ResultField.setText("StatusUpdateEvent = " + status);
	   updateDialog();
   }
   
   ////////////////////////////////////////////////////////////
   ////// myPOSKeyboard Data  Occurred Event
   ////////////////////////////////////////////////////////////
   private void myPOSKeyboardDataOccurred(DataEvent evt) {
	   // After showing the DataEvent status, getPOSKeyData reads the key code and event type that
	   // this event delivered, so they appear in their fields without pressing the button.
	   int status = evt.getStatus();

	   ResultField.setText("DataEvent = " + status);
	   getPOSKeyData();
	   updateDialog();
   }

   ////////////////////////////////////////////////////////////
   ////// myPOSKeyboard Error OccurredEvent
   ////////////////////////////////////////////////////////////
   private void myPOSKeyboardErrorOccurred(ErrorEvent evt) {
	   int errorCode = evt.getErrorCode();
	   int errorCodeExtended = evt.getErrorCodeExtended();
	   int errorLocus = evt.getErrorLocus();
	   // The one-element array lets ErrorEventDlg receive the service's default response. The
	   // value returned by dlg.getErrorResponse() is then written back into the event.
	   int errorResponse[] = new int[1];
	   errorResponse[0] = evt.getErrorResponse();

	   // Shows the error code, the extended code and the default response; the error locus is
	   // passed only to the dialog.
	   ResultField.setText("ErrorEvent = " + errorCode + " " + errorCodeExtended + " " + errorResponse[0]);
	   updateDialog();
	   // create & display a dialog to allow tester to choose response
	   ErrorEventDlg dlg = new ErrorEventDlg(this, "POSKeyboard ErrorEvent", errorCode, errorCodeExtended, errorLocus, errorResponse);
	   // set the errorResponse to the possibly new value
	   int result = dlg.getErrorResponse();
	   // The tester's choice is stored in the event object this listener received, which is how
	   // the response reaches the service.
	   evt.setErrorResponse(result);
   }

   /**
    * Every device call routes its JposException here. The modal dialog shows the message and
    * errorCode, and the caller goes on once the tester closes it.
    */
   private void handleJposException(JposException e) {
	   JOptionPane.showMessageDialog(this,
									 "JposException with message = " + e.getMessage() + " and errorCode = " + e.getErrorCode(),
									 "JposException occurred",
									 JOptionPane.ERROR_MESSAGE );
   }

   private void centerFrame() {
	   Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
	   Dimension windowSize = getSize();

	   // Centers the frame from its current size, so it has to run after pack(). For example, a
	   // 1920x1080 screen and a 600x400 window give a location of (660, 340).
	   setLocation(screenSize.width/2 - windowSize.width/2, screenSize.height/2 - windowSize.height/2);
   }

   // ////////////////////////////////////////////////////////////
   // //  Pushbutton processing
   // ////////////////////////////////////////////////////////////

   void exit() {
	   // The state check avoids calling close on a device that is already closed. System.exit sits
	   // outside the try, so the program still ends after a failed close has been reported.
	   try {
			// close the device if it is still open
		   if (myPOSKeyboard.getState() != JposConst.JPOS_S_CLOSED)
			   myPOSKeyboard.close();
	   } catch (JposException e) {
		   handleJposException(e);
	   }
	   System.exit(0);
   }

   ////////////////////////////////////////////////////////////
   // Device Control Methods 
   ////////////////////////////////////////////////////////////

   void open() {
		// powerNotify checkbox is enabled only if the device reports power
	   try {
		   // The text in the field is the logical name. CapPowerReporting is read only after a
		   // successful open, and that capability alone decides whether the PowerNotify box can be
		   // used.
		   myPOSKeyboard.open(logicalNameTextField.getText());				
		   if (myPOSKeyboard.getCapPowerReporting() != JposConst.JPOS_PR_NONE) {
			   capPowerReportingField.setText("<supported>");
			   powerNotifyCheckBox.setToolTipText("<html>Enable/disable power notify.</html>");
			   powerNotifyCheckBox.setEnabled(true); 
		   } else {
			   powerNotifyCheckBox.setToolTipText("<html>Enable/disable power notify.<br><i>PowerNotify is not supported by this devcie</i></html>");
			   capPowerReportingField.setText("<not supported>");
			   powerNotifyCheckBox.setEnabled(false); 
		   }
	   } catch (JposException e) {
		   // Reached if either open or getCapPowerReporting throws; the capability is then shown
		   // as unknown and PowerNotify stays disabled.
		   powerNotifyCheckBox.setToolTipText("<html>Enable/disable power notify.<br><i>PowerNotify is not supported by this devcie</i></html>");
		   capPowerReportingField.setText("<unknown>");
		   powerNotifyCheckBox.setEnabled(false); 
		   handleJposException(e);
	   }
		// Runs after both success and failure, so State shows whether the open took effect.
		updateDialog();
   }

   void close() {
	   try {
		   myPOSKeyboard.close();
	   } catch (JposException e) {
		   handleJposException(e);
	   }
	   // The UI is reset even when close threw. The two boxes are unchecked here because on a
	   // closed device the getters in updateDialog may throw and leave them as they are.
	   powerNotifyCheckBox.setToolTipText("<html>Enable/disable power notify.<br><i>PowerNotify is not supported by this devcie</i></html>");
	   capPowerReportingField.setText("<unknown>");
	   powerNotifyCheckBox.setEnabled(false); 
	   enableCheckBox.setSelected(false);
	   dataEventEnabledCheckBox.setSelected(false);		 
	   updateDialog();
   }

   void claim() {
	   try {
		  // The claim waits at most 1000 milliseconds for exclusive access before the service
		  // reports failure.
		  myPOSKeyboard.claim(1000);
	   } catch (JposException e) {
		  handleJposException(e);
	   }
	   updateDialog();
   }

   void release() {
	   try {
		  myPOSKeyboard.release();
	   } catch (JposException e) {
		  handleJposException(e);
	   }
	   updateDialog();
   }

   void deviceEnabled() {
   	try {
		  // Sends the box's new value. If the service refuses, the error dialog appears and
		  // updateDialog rereads DeviceEnabled.
		  myPOSKeyboard.setDeviceEnabled(enableCheckBox.isSelected());
	   } catch (JposException e) {
		  handleJposException(e);
	   }
	   updateDialog();
   }

    void autoDisable() {
   	try {
		  myPOSKeyboard.setAutoDisable(autoDisableCheckBox.isSelected());
	   } catch (JposException e) {
		  handleJposException(e);
	   }
	   updateDialog();
   }
   
   void upDownEvents() {
	   try {
		  // Only these two EventTypes values are sent; a checked box asks for both key-down and
		  // key-up events.
		  myPOSKeyboard.setEventTypes(
							 (upDownCheckBox.isSelected()) ? POSKeyboardConst.KBD_ET_DOWN_UP :
							 POSKeyboardConst.KBD_ET_DOWN);
	   } catch (JposException e) {
		  handleJposException(e);
	   }
	   updateDialog();
   }

   void powerNotify() {
	   try 
	   {
		   // Maps the box to JPOS_PN_ENABLED or JPOS_PN_DISABLED. The box is enabled only after
		   // open finds power reporting support.
		   myPOSKeyboard.setPowerNotify(powerNotifyCheckBox.isSelected() ? JposConst.JPOS_PN_ENABLED : JposConst.JPOS_PN_DISABLED); 
		   
	   } catch (JposException e) {
		   handleJposException(e);
	   }
	   updateDialog();
	} 

   void enableDataEvent() {
	   try {
		  myPOSKeyboard.setDataEventEnabled(dataEventEnabledCheckBox.isSelected());
	   } catch (JposException e) {
		  handleJposException(e);
	   }
	   updateDialog();
   }

   void getPOSKeyData() {
	   try {
			// Reads the key code first and then its event type; both properties describe the most
			// recent data event.
			int keyData = myPOSKeyboard.getPOSKeyData();
			POSKeyDataField.setText(keyData+"");
			int eventType = myPOSKeyboard.getPOSKeyEventType();
			// A value other than key down or key up is shown as its number.
			if (eventType == POSKeyboardConst.KBD_KET_KEYDOWN)
				POSKeyEventTypeField.setText("DOWN");
			else if (eventType == POSKeyboardConst.KBD_KET_KEYUP)
				POSKeyEventTypeField.setText("UP");
			else
				POSKeyEventTypeField.setText(eventType+"");
	   } catch(JposException e) {
			handleJposException(e);
	   }
	   updateDialog();
	}

	void getPOSKey() {
		// The key name in the field is passed as directIO's string argument, and the value comes
		// back in iTemp[0].
		String sTemp = POSKeyField.getText();
		int iTemp[] = new int[1];
		try {
			// directIO command 4: get user defined key value
			myPOSKeyboard.directIO(4, iTemp, sTemp);
		} catch (JposException e) {
			handleJposException(e);
		}
		// Runs even when directIO threw; iTemp starts at 0, so a failed read shows 0.
		POSKeyValueField.setText(iTemp[0]+"");
		updateDialog();
	}
	
	void assignPOSKey() {
		// The key name and the parsed value are both sent. For example, "POSKey001" with a value
		// of 42 sends data {42} with that name.
		String sTemp = POSKeyField.getText();
		int iTemp[] = new int[1];
		try {
			// Empty or non-numeric text throws NumberFormatException here, before directIO is
			// reached.
			iTemp[0] = Integer.parseInt(POSKeyValueField.getText());
			// directIO command 5: assign user defined key value
			myPOSKeyboard.directIO(5, iTemp, sTemp);
		} catch (JposException e) {
			handleJposException(e);
		} catch (NumberFormatException e) {
			JOptionPane.showMessageDialog(this,
					"Value is wrong " + e.getMessage(),
					"NumberFormatException occurred",
					JOptionPane.ERROR_MESSAGE);
		}
		updateDialog();
	}
	
   
	void getTCOValue() {
		// A Choice selects its first item as soon as items are added, so the index is 0 to 29 here
		// and the command is 100 to 129.
		int counter = TCOCounterField.getSelectedIndex();
		// An empty StringBuffer fills directIO's object argument; only the int result in iTemp[0]
		// is shown.
		StringBuffer sTemp = new StringBuffer("");
		int iTemp[] = new int[1];
		try {
			// TCO counters are read with directIO commands starting at 100
			myPOSKeyboard.directIO(100 + counter, iTemp, sTemp);
		} catch (JposException e) {
			handleJposException(e);
		}
		// Runs after a failure too, and then shows the initial 0 from iTemp.
		TCOValueField.setText(iTemp[0]+"");
		updateDialog();
	}

    void editor() {
        // The current cursor is saved so that it can be put back after the editor frame has been
        // shown.
        Cursor currentCursor = getCursor();
        setCursor(new Cursor(Cursor.WAIT_CURSOR));
        // HIDE_ON_CLOSE is set before the editor frame is made visible, so closing it hides that
        // frame.
        JposEntryEditor.setDefaultFrameCloseOperation(JFrame.HIDE_ON_CLOSE);
        JposEntryEditor.setFrameVisible(true);
        setCursor(currentCursor);
	}

	
	
	// /////////////////////////////////////////////////////
	// //  Utility methods
	// /////////////////////////////////////////////////////

	private void updateDialog() 
	{
		// Each property is read in its own try, so one failing getter does not stop the others; a
		// box whose getter throws keeps its current selection.
		StateField.setText(displayState());
		PowerStateField.setText(displayPowerState());
		try {
			enableCheckBox.setSelected(myPOSKeyboard.getDeviceEnabled());
		} catch (JposException e) {
			// ignore exception ...
		}
		try {
			dataEventEnabledCheckBox.setSelected(myPOSKeyboard.getDataEventEnabled());
		} catch (JposException e) {
			// ignore exception ...
		}
		try {
			autoDisableCheckBox.setSelected(myPOSKeyboard.getAutoDisable());
		} catch (JposException e) {
			// ignore exception ...
		}
		try {
			// The box is checked only when EventTypes equals KBD_ET_DOWN_UP exactly.
			upDownCheckBox.setSelected((myPOSKeyboard.getEventTypes() == 
							   POSKeyboardConst.KBD_ET_DOWN_UP));
		} catch (JposException e) {
			// ignore exception ...
		}		
	}
													

   private String displayState() 
   {
	   String s = "unknown";
	   // getState is called without a try block. A value that matches none of the four cases keeps
	   // the "unknown" label.
	   int state = myPOSKeyboard.getState();
	   switch(state) 
	   {
		case JposConst.JPOS_S_CLOSED:
		   s = "closed";
		   break;
		case JposConst.JPOS_S_BUSY:
		   s = "busy";
		   break;
		case JposConst.JPOS_S_IDLE:
		   s = "idle";
		   break;
		case JposConst.JPOS_S_ERROR:
		   s = "error";
	   }
	   return(s);
   }

   private String displayPowerState() 
   {
	   String s = "unknown";
	   int state = 0;
	   try {
		   // If the getter throws, state stays 0. The label starts as "unknown", so a value that
		   // matches no case also shows "unknown".
		   state = myPOSKeyboard.getPowerState();
	   } catch (JposException e) {
		   // ignore exception ...
	   }
	   switch(state) 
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
	   }
	   return(s);
   }

	/**
	 * These fields are declared after the constructor, but their initializers run before the
	 * constructor body, so every component exists when the layout code uses it.
	 */
	private JTextField logicalNameTextField = new JTextField(20);
	private JTextField ResultField = new JTextField(20);
	private JTextField StateField = new JTextField(7);
	private JTextField POSKeyDataField = new JTextField(10);
	private JTextField POSKeyEventTypeField = new JTextField(5);
	
	private JButton refreshButton = new JButton("Refresh");
	private JButton openButton = new JButton("Open");
	private JButton closeButton = new JButton("Close");
	private JButton claimButton = new JButton("Claim");
	private JButton releaseButton = new JButton("Release");
	private JCheckBox enableCheckBox  = new JCheckBox("DeviceEnabled");
	private JCheckBox autoDisableCheckBox = new JCheckBox("AutoDisable");
	private JCheckBox upDownCheckBox = new JCheckBox("Up/Down");
	private JCheckBox dataEventEnabledCheckBox = new JCheckBox("DataEventEnabled");
	private JButton getKeyDataButton = new JButton("getPOSKeyData");

	/**
	 * Prefilled key name used by Get and Assign until the user edits it.
	 */
	private JTextField POSKeyField = new JTextField("POSKey001",10);
	private JTextField POSKeyValueField = new JTextField(10);
	private JButton assignButton = new JButton("Assign");
	private JButton getButton = new JButton("Get");

	private Choice TCOCounterField = new Choice();
	private JTextField TCOValueField = new JTextField(10);
	private JButton getTCOButton = new JButton("Read TCO");
	
	private JCheckBox powerNotifyCheckBox = new JCheckBox("PowerNotify");
	private JTextField PowerStateField = new JTextField(10);
	/**
	 * Receives the CapPowerReporting text written by open and close.
	 */
	private JTextField capPowerReportingField = new JTextField(10);
	
	/**
	 * Two spaces of text that separate the Release button from the Refresh button in the button
	 * row.
	 */
	private JLabel filler = new JLabel("  ");		
	/**
	 * Each separator sits in a row of its own between the sections of the window.
	 */
	private JSeparator separator1 = new JSeparator();
	private JSeparator separator2 = new JSeparator();
}
