package common.swing.dialog;

import common.swing.VerificationException;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * A modal dialog with OK and Cancel buttons. A subclass calls build() from its constructor once
 * its fields are set: buildContent() gives the body, initialize() runs after it, and the buttons
 * of declareAdditionalButtons() stand beside OK and Cancel. OK closes the dialog only when
 * verify() passes.
 */
public abstract class OKCancelDialog extends JDialog
{
	private boolean _okPressed;

	/**
	 * The parent may be a frame, a dialog or a component inside one.
	 */
	public OKCancelDialog(Component parent)
	{
		super(parent instanceof Window ? (Window) parent : SwingUtilities.getWindowAncestor(parent),
			  ModalityType.APPLICATION_MODAL);
	}

	protected void build()
	{
		JButton okButton = new JButton("OK");
		okButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				try
				{
					verify();
				}
				catch (VerificationException ve)
				{
					JOptionPane.showMessageDialog(OKCancelDialog.this, ve.getMessage(), "Error",
												  JOptionPane.ERROR_MESSAGE);
					if (ve.getComponent() != null)
						ve.getComponent().requestFocus();
					return;
				}
				_okPressed = true;
				dispose();
			}
		});
		JButton cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				dispose();
			}
		});

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		for (JButton button : declareAdditionalButtons())
			buttons.add(button);
		buttons.add(okButton);
		buttons.add(cancelButton);

		setLayout(new BorderLayout());
		add(buildContent(), BorderLayout.CENTER);
		add(buttons, BorderLayout.SOUTH);
		getRootPane().setDefaultButton(okButton);
		initialize();
		setLocationRelativeTo(getOwner());
	}

	protected abstract JComponent buildContent();

	protected abstract void initialize();

	protected abstract void verify() throws VerificationException;

	/**
	 * Buttons to show beside OK and Cancel; none by default.
	 */
	protected JButton[] declareAdditionalButtons()
	{
		return new JButton[0];
	}

	/**
	 * Tells whether the dialog was closed by OK.
	 */
	public boolean okPressed()
	{
		return _okPressed;
	}
}
