package common.swing.dialog;

import java.awt.Component;

import javax.swing.JOptionPane;

public class Dialog
{
	/**
	 * Asks a yes/no question and returns true for yes.
	 */
	public static boolean confirm(Component parent, String message, String title)
	{
		return JOptionPane.showConfirmDialog(parent, message, title, JOptionPane.YES_NO_OPTION)
				== JOptionPane.YES_OPTION;
	}
}
