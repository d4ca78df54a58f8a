/*
 * Checks how the editor starts. With no argument it shows one unsaved window holding a single cue
 * stream tab. A missing file or a second argument ends the start with a message. Those failing
 * starts run in a new JVM through runMain, so their exit code can be checked.
 */
package gui;

import static gui.SwingDriver.closeAll;
import static gui.SwingDriver.find;
import static gui.SwingDriver.findAll;
import static gui.SwingDriver.onEdt;
import static gui.SwingDriver.runMain;
import static gui.SwingDriver.showing;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Window;

import javax.swing.JTabbedPane;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class StartTest
{
	@AfterEach
	void close()
	{
		// Disposes every window, so a frame left from one test cannot answer the next test's title
		// lookup.
		closeAll();
	}

	@Test
	void startsWithAnEmptyWindowHoldingOneCueStream() throws Exception
	{
		QualmEdit.main(new String[0]);
		Window window = showing("QualmEdit - [unsaved]");
		JTabbedPane tabs = find(window, JTabbedPane.class);
		assertEquals(1, (int) onEdt(tabs::getTabCount));
		assertEquals("Cue Stream 1", onEdt(() -> tabs.getTitleAt(0)));
		assertEquals(1, findAll(window, PatchEditor.class).size());
		assertEquals(1, findAll(window, TriggerEditor.class).size());
	}

	@Test
	void aMissingFileOrASecondArgumentEndsTheStart() throws Exception
	{
		assertEquals("File 'missing.qualm' does not exist.", runMain(255, "gui.QualmEdit", "missing.qualm"));
		assertEquals("Too many arguments; Only one argument, the filename, is allowed.",
			runMain(255, "gui.QualmEdit", "a.qualm", "b.qualm"));
	}
}
