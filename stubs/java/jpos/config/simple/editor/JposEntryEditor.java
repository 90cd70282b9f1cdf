// Stand-in for the JavaPOS entry editor (javapos-config-editor), which no registry serves here.
package jpos.config.simple.editor;

import java.util.Enumeration;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import jpos.config.JposEntry;
import jpos.config.JposEntryRegistry;
import jpos.loader.JposServiceLoader;

/**
 * Stand-in for the JavaPOS entry editor (javapos-config-editor, not served here): a plain window
 * that lists the entries of the loaded registry, each logical name with its properties. It has
 * the two static members that the test frames call.
 */
public class JposEntryEditor
{
	private static int myCloseOperation = JFrame.DISPOSE_ON_CLOSE;
	private static JFrame myFrame;

	public static void setDefaultFrameCloseOperation(int closeOperation)
	{
		myCloseOperation = closeOperation;
	}

	/** Shows the window with the registry's entries as they are now, or hides it. */
	public static void setFrameVisible(boolean visible)
	{
		if (myFrame == null)
		{
			myFrame = new JFrame("JavaPOS entries");
			myFrame.setSize(600, 400);
			myFrame.setLocationRelativeTo(null);
		}
		JTextArea list = new JTextArea(listEntries());
		list.setEditable(false);
		myFrame.setContentPane(new JScrollPane(list));
		myFrame.setDefaultCloseOperation(myCloseOperation);
		myFrame.setVisible(visible);
	}

	private static String listEntries()
	{
		JposEntryRegistry registry = JposServiceLoader.getManager().getEntryRegistry();
		StringBuilder text = new StringBuilder();
		for (Enumeration<?> entries = registry.getEntries(); entries.hasMoreElements(); )
		{
			JposEntry entry = (JposEntry) entries.nextElement();
			text.append(entry.getLogicalName()).append('\n');
			for (Enumeration<?> names = entry.getPropertyNames(); names.hasMoreElements(); )
			{
				String name = (String) names.nextElement();
				text.append("    ").append(name).append(" = ").append(entry.getPropertyValue(name)).append('\n');
			}
		}
		return text.toString();
	}
}
