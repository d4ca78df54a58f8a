package common.swing;

import java.awt.Component;

/**
 * Thrown when a dialog's input fails a check. The component, when there is one, is where the user
 * must correct the input.
 */
public class VerificationException extends Exception
{
	private final Component _component;

	public VerificationException(String message, Component component)
	{
		super(message);
		_component = component;
	}

	public Component getComponent()
	{
		return _component;
	}
}
