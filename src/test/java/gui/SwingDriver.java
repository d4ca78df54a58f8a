package gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.fail;

import gui.components.PatchSelectionEditor;
import gui.components.TriggerSelectionEditor;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Drives the real Swing windows from a test thread: presses buttons with doClick, and answers
 * modal dialogs by finding the showing window, filling its fields and pressing its buttons.
 */
public class SwingDriver
{
	private static final long TIMEOUT = 10000;

	public static <T> T onEdt(Callable<T> callable)
	{
		AtomicReference<T> result = new AtomicReference<>();
		try
		{
			if (SwingUtilities.isEventDispatchThread())
				return callable.call();
			SwingUtilities.invokeAndWait(() -> {
				try
				{
					result.set(callable.call());
				}
				catch (Exception e)
				{
					throw new RuntimeException(e);
				}
			});
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
		return result.get();
	}

	public static void onEdt(Runnable runnable)
	{
		onEdt(() -> {
			runnable.run();
			return null;
		});
	}

	/**
	 * Runs the action later on the event thread, where it may open a modal dialog, and returns
	 * once the event thread has taken it up.
	 */
	public static void start(Runnable runnable)
	{
		SwingUtilities.invokeLater(runnable);
		onEdt(() -> {});
	}

	public static void waitFor(BooleanSupplier condition, String what)
	{
		long end = System.currentTimeMillis() + TIMEOUT;
		while (!onEdt(condition::getAsBoolean))
		{
			if (System.currentTimeMillis() > end)
				fail("Timed out waiting for " + what);
			try
			{
				Thread.sleep(20);
			}
			catch (InterruptedException e)
			{
				throw new RuntimeException(e);
			}
		}
	}

	public static String titleOf(Window window)
	{
		return window instanceof Frame ? ((Frame) window).getTitle()
			: window instanceof Dialog ? ((Dialog) window).getTitle() : null;
	}

	public static Window showing(String title)
	{
		AtomicReference<Window> found = new AtomicReference<>();
		waitFor(() -> {
			for (Window window : Window.getWindows())
			{
				if (window.isShowing() && title.equals(titleOf(window)))
					found.set(window);
			}
			return found.get() != null;
		}, "window '" + title + "'");
		return found.get();
	}

	/**
	 * The QualmEdit windows that are showing now.
	 */
	public static List<QualmEdit> editors()
	{
		return onEdt(() -> {
			List<QualmEdit> result = new ArrayList<>();
			for (Window window : Window.getWindows())
			{
				if (window instanceof QualmEdit && window.isShowing())
					result.add((QualmEdit) window);
			}
			return result;
		});
	}

	public static <T extends Component> List<T> findAll(Container root, Class<T> type)
	{
		return onEdt(() -> {
			List<T> result = new ArrayList<>();
			collect(root, type, result);
			return result;
		});
	}

	private static <T extends Component> void collect(Component component, Class<T> type, List<T> result)
	{
		if (type.isInstance(component))
			result.add(type.cast(component));
		if (component instanceof Container)
		{
			for (Component child : ((Container) component).getComponents())
				collect(child, type, result);
		}
	}

	public static <T extends Component> T find(Container root, Class<T> type)
	{
		return findAll(root, type).get(0);
	}

	public static AbstractButton button(Container root, String text)
	{
		return button(root, b -> text.equals(b.getText()));
	}

	public static AbstractButton button(Container root, Predicate<AbstractButton> test)
	{
		for (AbstractButton button : findAll(root, AbstractButton.class))
		{
			if (test.test(button))
				return button;
		}
		throw new AssertionError("No such button in " + root);
	}

	public static void press(Container root, String text)
	{
		press(button(root, text));
	}

	public static void press(AbstractButton button)
	{
		start(button::doClick);
	}

	/**
	 * Chooses an item of the window's File menu.
	 */
	public static void menu(JFrame frame, String text)
	{
		for (Component item : frame.getJMenuBar().getMenu(0).getMenuComponents())
		{
			if (item instanceof JMenuItem && text.equals(((JMenuItem) item).getText()))
			{
				press((JMenuItem) item);
				return;
			}
		}
		throw new AssertionError("No menu item " + text);
	}

	/**
	 * Sets the window's text fields in order; a null value leaves its field as it is.
	 */
	public static void fill(Container root, String... values)
	{
		List<JTextField> fields = findAll(root, JTextField.class);
		onEdt(() -> {
			for (int i = 0; i < values.length; i++)
			{
				if (values[i] != null)
					fields.get(i).setText(values[i]);
			}
		});
	}

	/**
	 * Answers the showing dialog with this title by pressing one of its buttons.
	 */
	public static void answer(String title, String buttonText)
	{
		press(showing(title), buttonText);
	}

	/**
	 * Presses OK on a dialog whose input is wrong, checks the message it shows and closes it.
	 */
	public static void refused(Window dialog, String message)
	{
		press(dialog, "OK");
		Window error = showing("Error");
		assertEquals(message, find(error, JOptionPane.class).getMessage());
		press(error, "OK");
		waitFor(() -> !error.isShowing(), "error message to close");
	}

	/**
	 * Picks the file in the showing file chooser.
	 */
	public static void choose(String title, File file)
	{
		JFileChooser chooser = find(showing(title), JFileChooser.class);
		start(() -> {
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
	}

	/**
	 * Clicks a table row with the mouse, as a user selects it, so the panel's buttons follow.
	 */
	public static void clickRow(JTable table, int row, int clickCount)
	{
		start(() -> {
			Rectangle cell = table.getCellRect(row, 0, true);
			int x = cell.x + 2, y = cell.y + 2;
			long now = System.currentTimeMillis();
			for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED})
				table.dispatchEvent(new MouseEvent(table, id, now, id == MouseEvent.MOUSE_PRESSED ? InputEvent.BUTTON1_DOWN_MASK : 0,
					x, y, clickCount, false, MouseEvent.BUTTON1));
		});
	}

	/**
	 * The cells of one table column, as the table shows them.
	 */
	public static List<String> column(JTable table, int column)
	{
		return onEdt(() -> {
			List<String> result = new ArrayList<>();
			for (int row = 0; row < table.getRowCount(); row++)
				result.add(String.valueOf(table.getValueAt(row, column)));
			return result;
		});
	}

	public static String cell(JTable table, int row, int column)
	{
		return column(table, column).get(row);
	}

	/**
	 * Adds a patch through the Patches panel's + and its dialog.
	 */
	public static void addPatch(Container window, String name, String bank, String number, String volume)
	{
		press(find(window, PatchEditor.class), "+");
		Window dialog = showing("Create Patch");
		fill(dialog, name, bank, number, volume);
		press(dialog, "OK");
	}

	/**
	 * Adds a trigger through the Triggers panel's +, choosing a single note in the Note Range
	 * dialog.
	 */
	public static void addTrigger(Container window, String delay, String note, boolean reverse)
	{
		press(find(window, TriggerEditor.class), "+");
		Window dialog = showing("Create Trigger");
		fill(dialog, delay);
		pickNote(dialog, note);
		if (reverse)
			press(dialog, "Reverse");
		press(dialog, "OK");
	}

	public static void pickNote(Window dialog, String note)
	{
		press(dialog, b -> b.getText().startsWith("Note Range:"));
		Window range = showing("Select Note Range");
		press(range, "Single Note");
		fill(range, note);
		press(range, "OK");
	}

	public static void press(Container root, Predicate<AbstractButton> test)
	{
		press(button(root, test));
	}

	/**
	 * Adds a cue through the stream's +, ticking the patch and trigger with these labels in their
	 * selection dialogs.
	 */
	public static void addCue(CueStreamEditor stream, String song, String measure, String patch, String trigger)
	{
		press(stream, "+");
		Window dialog = showing("Create Cue");
		fill(dialog, song, measure);
		select(dialog, PatchSelectionEditor.class, "Select Patches", patch);
		select(dialog, TriggerSelectionEditor.class, "Select Triggers", trigger);
		press(dialog, "OK");
	}

	public static void select(Window dialog, Class<? extends AbstractButton> editor, String title, String label)
	{
		if (label == null)
			return;
		press(find(dialog, editor));
		Window selection = showing(title);
		press(selection, label);
		press(selection, "OK");
	}

	/**
	 * Runs a main class in a new JVM, as a user runs it, and returns what it printed.
	 */
	public static String runMain(int expectedExitCode, String mainClass, String... args) throws Exception
	{
		List<String> command = new ArrayList<>(List.of(
			System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"), mainClass));
		command.addAll(List.of(args));
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		String output = new String(process.getInputStream().readAllBytes()).trim();
		assertEquals(expectedExitCode, process.waitFor(), output);
		return output;
	}

	public static void closeAll()
	{
		onEdt(() -> {
			for (Window window : Window.getWindows())
				window.dispose();
		});
	}
}
