/*
 * Shows an error event's code, extended code and locus in a modal option dialog while the object
 * is being constructed, then turns the button the user picks into a JavaPOS error response. The
 * buttons depend on the locus: output offers retry or clear, input offers clear or retry, and
 * input data offers continue-input or clear. The caller reads the outcome afterwards through
 * getErrorResponse, and the response array passed in is only read, never written. The nested
 * listener maps option positions 0, 1 and 2 to retry, clear and continue-input and then disposes
 * the dialog.
 */
package com.cyvenia;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JOptionPane;

import jpos.JposConst;

/**
 * Shows the data of an error event in an option dialog and lets the user
 * choose the error response to continue with.
 */
class ErrorEventDlg extends Frame
{
    private JOptionPane optionPane;
    private String btnString1 = "JPOS_ER_RETRY";
    private String btnString2 = "JPOS_ER_CLEAR";
    private String btnString3 = "JPOS_ER_CONTINUEINPUT";
    /**
     * Starts as the caller's current response and is replaced by the user's choice before the
     * constructor returns; -1 marks a choice that could not be mapped.
     */
    private int errorResponse;

    /**
     * Constructor
     */
    public ErrorEventDlg(
        Frame frame,
        String dialogTitle,
        int errorCode,
        int errorCodeExtended,
        int errorLocus,
        int[] errorResponseRef) {
        // Save off passed in values
        errorResponse = errorResponseRef[0];
        // Each part ends with a newline, so the three values and the prompt appear on separate
        // lines in the dialog.
        String ErrorCodeString = "ErrorCode = " + errorCode + "\n";
        String ErrorCodeExtendedString = "ErrorCodeExtended = " + errorCodeExtended + "\n";
        String ErrorLocusString = "ErrorLocus = " + errorLocus + "\n";
        // The locus must be 1 to 3, because it selects row errorLocus - 1 of the button sets
        // below; any other value fails with an index error before the dialog opens.
        String ErrorCommandString = "\nPlease select an ErrorResponse value to continue:\n";

        // Set up the locus buton sets
        Object[][] valueButtonSets =
        {
            { btnString1, btnString2 },
            { btnString2, btnString1 },
            { btnString3, btnString2 }
        };

        // Preselect the option matching the current error response
        int auswahl = 3;
        // Maps the incoming response to the position of its button, 0 to 2, or to 3 for any other
        // value.
        switch(errorResponse)
        {
            case JposConst.JPOS_ER_RETRY:
                auswahl = 0;
                break;
            case JposConst.JPOS_ER_CLEAR:
                auswahl = 1;
                break;
            case JposConst.JPOS_ER_CONTINUEINPUT:
                auswahl = 2;
                break;
            default:
                auswahl = 3;
                break;
        }
        // Show the input dialog
        auswahl = JOptionPane.showOptionDialog(
            this,
            ErrorCodeString + ErrorCodeExtendedString + ErrorLocusString + ErrorCommandString,
            dialogTitle,
            JOptionPane.YES_NO_OPTION,
            JOptionPane.QUESTION_MESSAGE,
            null,
            valueButtonSets[errorLocus - 1],
            valueButtonSets[errorLocus - 1][0]);

        // Set error response to user selection
        switch (errorLocus)
        {
            // For the output locus the buttons are retry then clear, so index 0 means retry and
            // anything else, including -1 from closing the dialog, means clear.
            case JposConst.JPOS_EL_OUTPUT:
                if (auswahl == 0)
                {
                    errorResponse = JposConst.JPOS_ER_RETRY;
                }
                else
                {
                    errorResponse = JposConst.JPOS_ER_CLEAR;
                }
                break;
            // The input row lists clear first, so the mapping is reversed: a click on the first
            // button returns 0 and gives clear, while the second button or a closed dialog gives
            // retry.
            case JposConst.JPOS_EL_INPUT:
                if (auswahl == 0)
                {
                    errorResponse = JposConst.JPOS_ER_CLEAR;
                }
                else
                {
                    errorResponse = JposConst.JPOS_ER_RETRY;
                }
                break;
            // For input data index 0 is continue-input; the second button or a closed dialog gives
            // clear.
            case JposConst.JPOS_EL_INPUT_DATA:
                if (auswahl == 0)
                {
                    errorResponse = JposConst.JPOS_ER_CONTINUEINPUT;
                }
                else
                {
                    errorResponse = JposConst.JPOS_ER_CLEAR;
                }
                break;
            default:
                errorResponse = -1;
        }
    }

    /**
     * Returns the error response
     */
    int getErrorResponse() { return errorResponse; }

    /**
     * This is the window adapter used by the ErrorEvent dialog
     */
    static class ErrorEventDlgWindowAdapter extends WindowAdapter {
        private final ErrorEventDlg dialog;
        ErrorEventDlgWindowAdapter(ErrorEventDlg dialog) {
            this.dialog = dialog;
        }
        /**
         * Left empty, so a closing event passed to this adapter changes neither the response nor
         * the window.
         */
        public void windowClosing(WindowEvent e) {
        }
    }

    /**
     * This is the action listener used by the ErrorEvent dialog
     */
    static class ErrorEventDlgActionListener implements ActionListener {
        private final ErrorEventDlg dialog;
        ErrorEventDlgActionListener(ErrorEventDlg dialog) {
            this.dialog = dialog;
        }
        public void actionPerformed(ActionEvent e) {
            // Finds the position of the selected value among the options; indexOf gives -1 when
            // the value is not one of them, which leads to the -1 response.
            switch (java.util.Arrays.asList(dialog.optionPane.getOptions()).indexOf(dialog.optionPane.getValue())) {
                case 0:
                    dialog.errorResponse = JposConst.JPOS_ER_RETRY;
                    break;
                case 1:
                    dialog.errorResponse = JposConst.JPOS_ER_CLEAR;
                    break;
                case 2:
                    dialog.errorResponse = JposConst.JPOS_ER_CONTINUEINPUT;
                    break;
                default:
                    dialog.errorResponse = -1;
                    break;
            }
            // The response is stored before dispose, so getErrorResponse returns it after the
            // dialog is gone.
            dialog.dispose();
        }
    }
}
