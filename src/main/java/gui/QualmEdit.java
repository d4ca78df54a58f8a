/*
 * Builds a Swing window that edits one QualmData: its title, device type, patches, triggers and
 * cue streams. The three lists are held in NotifyingLists, and Dirtyer listeners on those lists,
 * on each cue list and on both text fields mark the window dirty and add an asterisk to the window
 * title. Save and Save As write a fresh QualmData by Java object serialization. Open reads one
 * back through a class filter into a new window, and Create Qualm File exports XML through
 * QualmData.writeToFile. A static list of open windows lets Quit prompt each window before it
 * closes.
 */
package gui;

import common.collection.ListAdapter;
import common.collection.ListEvent;
import common.collection.NotifyingList;

import core.Cue;
import core.CueStream;
import core.Patch;
import core.QualmData;
import core.Trigger;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.filechooser.FileFilter;

import net.miginfocom.swing.MigLayout;

public class QualmEdit extends JFrame 
{
	private final NotifyingList<Patch> _patches;
	private final NotifyingList<Trigger> _triggers;
	private final NotifyingList<CueStream> _cueStreams;
	private JTextField _titleField;
	private JTextField _deviceField;
	private PatchEditor _patchEditor;
	private TriggerEditor _triggerEditor;
	/**
	 * Filled in init with one editor per cue stream present at construction, and read by
	 * createCueStreamTabs to build the first tabs.
	 */
	private List<CueStreamEditor> _cueStreamEditors;
	/**
	 * Tab i must hold the editor for _cueStreams element i, because removeCueStream uses a list
	 * index as a tab index.
	 */
	private JTabbedPane _cueStreamPane; 
	/**
	 * The .qualm file that Save writes to; while it is null, Save behaves as Save As and the title
	 * shows "[unsaved]".
	 */
	private File _associatedSave;
	/**
	 * Shared by every window: the last file chosen in any chooser. JFileChooser opens in that
	 * file's parent folder, or in its default folder while this is null.
	 */
	private static File _lastPath;
	/**
	 * Set by makeDirty and cleared by makeClean. safeClose reads it after save() to tell whether
	 * the write succeeded.
	 */
	private boolean _dirty;
	/**
	 * Every window registers here during construction and leaves when it closes, so Quit can
	 * prompt each one that is still open in turn.
	 */
	private static final List<QualmEdit> _allWindows = new LinkedList<>();

	/** 
	 * Creates a new, empty QualmEdit instance.
	 */
	public QualmEdit()
	{
		this(new QualmData());
	}

	/**
	 * Creates a QualmEdit instance to edit the given data.
	 */
	public QualmEdit(QualmData data)
	{
		_associatedSave = null;
		_patches = new NotifyingList<>(data.patches);
		_cueStreams = new NotifyingList<>(data.cueStreams);
		_triggers = new NotifyingList<>(data.triggers);
		// Seeds one stream, so there is always at least one tab; updateDeleteButtons then keeps
		// the last one from being deleted.
		if (_cueStreams.isEmpty()) {
			_cueStreams.add(new CueStream("Cue Stream 1"));
		}

		_patches.addListener(new Dirtyer<Patch>());
		_cueStreams.addListener(new Dirtyer<CueStream>());
		_triggers.addListener(new Dirtyer<Trigger>());

		// init ends with makeClean, so any change made while the window is being built does not
		// leave it dirty.
		init(data);
	}

	private void init(QualmData data)
	{
		// Registered before anything else, so Quit can reach this window as soon as it is shown.
		_allWindows.add(this);

		JPanel panel;
		JPanel subpanel;

		// Sub-components
		_patchEditor = new PatchEditor(this, _patches, _cueStreams);
		_triggerEditor = new TriggerEditor(this, _triggers, _cueStreams);
		_cueStreamEditors = new ArrayList<>();
		for (CueStream cs : _cueStreams) {
			// Cue lists have their own listeners. Edits to the cues inside a stream mark the
			// window dirty through this listener, not through _cueStreams.
			cs.getCues().addListener(new Dirtyer<Cue>());
			_cueStreamEditors.add(new CueStreamEditor(this, cs, _patches, _triggers));
		}
		_titleField = new JTextField(data.title, 24);
		_deviceField = new JTextField(data.deviceType, 24);

		panel = new JPanel(new MigLayout());
		subpanel = new JPanel(new MigLayout());
		subpanel.add(new JLabel("Title:"), "split 4");
		subpanel.add(_titleField);
		subpanel.add(new JLabel("Device:"), "gap unrelated");
		subpanel.add(_deviceField);
		// The title row spans the full width. Below it, MigLayout cells are given as column, row,
		// column span, row span.
		panel.add(subpanel, "span"); // Top part

		panel.add(new JLabel(" "), "cell 0 1 2 1");
		panel.add(createCueStreamHeader(), "cell 0 2"); // Cue Streams header
		// Column 0, row 3, one column wide and four rows tall, so the tabs run beside both the
		// patch and trigger editors.
		panel.add(createCueStreamTabs(), "cell 0 3 1 4"); // Cue Streams tabs

		panel.add(new JLabel("Patches:"), "cell 1 2");
		panel.add(_patchEditor, "cell 1 3"); // Patch editor

		panel.add(new JLabel("Triggers:"), "cell 1 4");
		panel.add(_triggerEditor, "cell 1 5"); // Trigger editor

		add(panel); // Main layout

		createMenuBar();

		// Listeners
		_titleField.getDocument().addDocumentListener(new Dirtyer<Character>());
		_deviceField.getDocument().addDocumentListener(new Dirtyer<Character>());

		// Resets the title as well as the flag; the title is first set here.
		makeClean();
		setSize(1600, 1000);
		setLocationRelativeTo(null); // Centers the window
		// The title bar's close asks to save, as File > Close does.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				safeClose(true);
			}
		});
		// Shown last, after the menu and listeners are in place.
		setVisible(true);
	}

	private JPanel createCueStreamHeader()
	{
		JPanel result = new JPanel(new MigLayout());
		result.add(new JLabel("Cue Streams:"));
		// The fixed preferred height of 12 keeps the header row short.
		result.add(new JButton(new AddCueStreamAction()), "gapleft 32");
		result.setPreferredSize(new Dimension(400, 12));
		return result;
	}

	private JTabbedPane createCueStreamTabs()
	{
		_cueStreamPane = new JTabbedPane();
		for (CueStreamEditor cse : _cueStreamEditors) {
			// Tabs are added in list order and titled with each stream's ID; setTabTitle later
			// finds a tab by this title.
			_cueStreamPane.addTab(cse.getCueStream().getID(), cse);
		}
		// At this point only one stream can be present if the list was just seeded, which leaves
		// its delete button disabled.
		updateDeleteButtons();
		return _cueStreamPane;
	}

	private class AddCueStreamAction extends AbstractAction
	{
		public AddCueStreamAction()
		{
			super("New Cue Stream");
		}

		@Override
		public void actionPerformed(ActionEvent ae)
		{
			String title = JOptionPane.showInputDialog(QualmEdit.this, "Enter new cue stream name:");
			// Cancel returns null, and a name that is empty after trimming is ignored, so no
			// stream is created in either case.
			if (title == null) return;
			title = title.trim();
			if (title.isEmpty()) return;

			CueStream newStream = new CueStream(title);
			// The listener is attached before the stream is added, so later edits to its cues mark
			// the window dirty.
			newStream.getCues().addListener(new Dirtyer<Cue>());
			_cueStreams.add(newStream);
			_cueStreamPane.addTab(title, new CueStreamEditor(QualmEdit.this, newStream, _patches, _triggers));
			// The stream was appended to both the list and the pane, so its tab is the last one;
			// with 3 streams it is index 2.
			_cueStreamPane.setSelectedIndex(_cueStreams.size() - 1);
			updateDeleteButtons();
		}
	}

	/**
	 * Called by child editors when the cue stream's title is changed.
	 */
	public void setTabTitle(String oldTitle, String newTitle)
	{
		// Looks up the first tab whose title equals oldTitle; renaming a stream changes no other
		// state here.
		_cueStreamPane.setTitleAt(_cueStreamPane.indexOfTab(oldTitle), newTitle);
		makeDirty();
	}

	/**
	 * Called by child editors when cue streams are removed.
	 * @param cueStream the cue stream to remove
	 */
	public void removeCueStream(CueStream cueStream)
	{
		// The list index is also the tab index, because tabs are created and appended in the same
		// order as the list.
		int index = _cueStreams.indexOf(cueStream);
		_cueStreamPane.removeTabAt(index);
		// Removing from the NotifyingList fires the Dirtyer, so no explicit makeDirty is needed
		// here.
		_cueStreams.remove(index);
		updateDeleteButtons();
	}

	/**
	 * Updates all the cue streams' delete buttons to be disabled if there is only one cue stream.
	 */
	private void updateDeleteButtons()
	{
		// With one stream left every delete button is disabled, so at least one stream always
		// remains.
		boolean enabled = _cueStreams.size() > 1;
		for (int i = 0; i < _cueStreamPane.getTabCount(); ++i) {
			// Each tab's component is a CueStreamEditor, since both tab builders add only those.
			CueStreamEditor cse = (CueStreamEditor)_cueStreamPane.getComponentAt(i);
			cse.setDeleteEnabled(enabled);
		}
	}

	private void createMenuBar()
	{
		JMenuBar menuBar = new JMenuBar();

		// FILE MENU
		{
			JMenu fileMenu = new JMenu("File");

			// New
			{
				JMenuItem newFileItem = new JMenuItem("New");
				// META_MASK is the Command key on macOS; N opens a fresh empty window beside this
				// one.
				newFileItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, InputEvent.META_MASK));
				newFileItem.addActionListener(new ActionListener()
				{

					@Override
					public void actionPerformed(ActionEvent ae)
					{
						// Each window is independent; the new one registers itself in _allWindows.
						new QualmEdit();
					}
				});
				fileMenu.add(newFileItem);
			}

			// Open File
			{
				JMenuItem openFileItem = new JMenuItem("Open File...");
				openFileItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.META_MASK));
				openFileItem.addActionListener(new OpenFileAction());
				fileMenu.add(openFileItem);
			}

			fileMenu.addSeparator();

			// Close File
			{
				JMenuItem closeFileItem = new JMenuItem("Close");
				closeFileItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W, InputEvent.META_DOWN_MASK));
				closeFileItem.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						// Passing true offers Cancel, so the user can keep this window open.
						safeClose(true);
					}
				});
				fileMenu.add(closeFileItem);
			}

			// Save File
			{
				JMenuItem saveFileItem = new JMenuItem("Save");
				saveFileItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.META_MASK));
				saveFileItem.addActionListener(new SaveFileAction());
				fileMenu.add(saveFileItem);
			}

			// Save As
			{
				JMenuItem saveAsFileItem = new JMenuItem("Save As...");
				saveAsFileItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.META_MASK | InputEvent.SHIFT_MASK));
				saveAsFileItem.addActionListener(new SaveAsFileAction());
				fileMenu.add(saveAsFileItem);
			}
			
			fileMenu.addSeparator();
			
			// Create QUALM
			{
				JMenuItem createQualmFileItem = new JMenuItem("Create Qualm File...");
				createQualmFileItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, InputEvent.META_DOWN_MASK));
				createQualmFileItem.addActionListener(new CreateQualmFileAction());
				fileMenu.add(createQualmFileItem);
			}

			fileMenu.addSeparator();

			// Quit
			{
				JMenuItem quitFileItem = new JMenuItem("Quit");
				quitFileItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q, InputEvent.META_MASK));
				quitFileItem.addActionListener(new ActionListener()
				{
					@Override
					public void actionPerformed(ActionEvent e)
					{
						// Asked once for the whole application, before any per-window save
						// prompts.
						int result = JOptionPane.showConfirmDialog(QualmEdit.this, "Are you sure you want to quit?", "Quit", JOptionPane.YES_NO_OPTION);
						if (result == JOptionPane.YES_OPTION) {
							// Cancel is not offered here, so each window closes after its own save
							// prompt. Windows already closed are skipped. A copy is walked, since a
							// window leaves the list as it closes.
							for (QualmEdit qe : new ArrayList<>(_allWindows)) {
								if (qe.isDisplayable())
									qe.safeClose(false);
							}
						}
					}
				});
				fileMenu.add(quitFileItem);
			} // QUIT

			menuBar.add(fileMenu);
		} // FILE MENU

		setJMenuBar(menuBar);
	}

	private void makeDirty()
	{
		_dirty = true;
		// With a file called show.qualm the title reads "QualmEdit - show.qualm *".
		this.setTitle("QualmEdit - " + (_associatedSave == null ? "[unsaved]" : _associatedSave.getName()) + " *");
	}

	private void makeClean()
	{
		_dirty = false;
		// Same title as makeDirty without the trailing " *".
		this.setTitle("QualmEdit - " + (_associatedSave == null ? "[unsaved]" : _associatedSave.getName()));
	}

	/**
	* Utility method for asking the user before closing.
	* @param allowCancel If true, the user will be able to optionally cancel close. If false, that option will not be shown.
	*/
	private void safeClose(boolean allowCancel)
	{
		// YES with no file runs Save As, and the window stays open if that is cancelled or fails.
		// YES with a file saves first, and the window stays open if that fails. NO closes without
		// saving. Closing the dialog box itself returns CLOSED_OPTION, which keeps the window
		// open as CANCEL does.
		if (_dirty) {
			int result = JOptionPane.showConfirmDialog(QualmEdit.this, "Warning: This file has unsaved changes.  Save before quitting?", "Unsaved Changes",
					allowCancel ? JOptionPane.YES_NO_CANCEL_OPTION : JOptionPane.YES_NO_OPTION);
			if (result == JOptionPane.CANCEL_OPTION || result == JOptionPane.CLOSED_OPTION) {
				return;
			} else if (result == JOptionPane.YES_OPTION) {
				if (_associatedSave == null) {
					if (saveAs()) {
						dispose();
					} else {
						return;
					}
				} else {
					save();
					if (_dirty) return;
				}
			}
		}
		// Reached after NO, after a successful save, or when the window is clean.
		_allWindows.remove(this);
		dispose();
	}

	private class OpenFileAction extends AbstractAction
	{
		@Override
		public void actionPerformed(ActionEvent ae)
		{
			JFileChooser chooser = new JFileChooser();
			chooser.setCurrentDirectory(_lastPath);
			chooser.setFileFilter(new QualmEditFileFilter());
			int result = chooser.showOpenDialog(QualmEdit.this);
			// Cancelling the chooser does nothing.
			if (result == JFileChooser.APPROVE_OPTION) {
				File file = chooser.getSelectedFile();
				_lastPath = file;
				try {
					// loadFile runs before the constructor, so no window appears if reading fails.
					// The file opens in a new window and this one stays as it is.
					QualmEdit window = new QualmEdit(loadFile(file));
					// The constructor starts with no file; makeClean then puts the file name in
					// the new window's title.
					window._associatedSave = file;
					window.makeClean();
				} catch (Exception e) {
					JOptionPane.showMessageDialog(QualmEdit.this, "Unable to read file", "Error", JOptionPane.ERROR_MESSAGE);
					e.printStackTrace();
				}
			}
		}
	}

	private static QualmData loadFile(File file) throws FileNotFoundException, IOException, ClassNotFoundException 
	{
		// The file is closed whether or not it could be read.
		try (FileInputStream in = new FileInputStream(file)) {
			ObjectInputStream ois = new ObjectInputStream(in);
			// The filter accepts classes in core and common and their subpackages, plus classes
			// directly in java.lang and java.util; the trailing !* rejects every other class in
			// the stream.
			ois.setObjectInputFilter(ObjectInputFilter.Config.createFilter("core.**;common.**;java.lang.*;java.util.*;!*"));
			// Throws ClassCastException if the stream holds some other allowed type.
			return (QualmData)ois.readObject();
		}
	}

	private class SaveFileAction extends AbstractAction
	{
		@Override
		public void actionPerformed(ActionEvent ae)
		{
			// Save with no file behaves as Save As.
			if (_associatedSave == null) {
				saveAs();
			} else {
				save();
			}
		}
	}

	private class SaveAsFileAction extends AbstractAction
	{
		@Override
		public void actionPerformed(ActionEvent ae)
		{
			saveAs();
		}
	}

	private void save()
	{
		// Overwrites the associated file with a snapshot built from the current field text and
		// lists.
		try (ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(_associatedSave))) {
			oos.writeObject(new QualmData(_titleField.getText(), _deviceField.getText(), _patches, _triggers, _cueStreams));
			// Reached only after writeObject returns, so a failed write leaves _dirty set;
			// safeClose checks that to keep the window open.
			makeClean();
		} catch (Exception e) {
			JOptionPane.showMessageDialog(this, "Unable to write file", "Error", JOptionPane.ERROR_MESSAGE);
			e.printStackTrace();
		}
	}

	/**
	 * Returns true only after a successful write; a cancelled chooser or a failed write returns
	 * false and leaves the associated file unchanged.
	 */
	private boolean saveAs()
	{
		JFileChooser chooser = new JFileChooser();
		chooser.setCurrentDirectory(_lastPath);
		int result = chooser.showSaveDialog(QualmEdit.this);
		if (result == JFileChooser.APPROVE_OPTION) {
			File file = chooser.getSelectedFile();
			// The suffix check ignores case: "Show" becomes "Show.qualm", while "Show.QUALM" is
			// kept as it is.
			if (!file.getName().toLowerCase().endsWith(".qualm")) {
				file = new File(file.getAbsolutePath() + ".qualm");
			}
			// Updated before the write, so the next chooser opens here even if the write fails.
			_lastPath = file;
			try (ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(file))) {
				oos.writeObject(new QualmData(_titleField.getText(), _deviceField.getText(), _patches, _triggers, _cueStreams));
				// The file becomes the window's save target only once it has been written.
				_associatedSave = file;
				makeClean();
				return true;
			} catch (Exception e) {
				JOptionPane.showMessageDialog(QualmEdit.this, "Unable to write file", "Error", JOptionPane.ERROR_MESSAGE);
				e.printStackTrace();
				return false;
			}
		}
		return false;
	}

	/**
	 * Exports XML without changing the associated .qualm file or the dirty flag.
	 */
	private class CreateQualmFileAction extends AbstractAction
	{
		@Override
		public void actionPerformed(ActionEvent e) 
		{
			JFileChooser chooser = new JFileChooser();
			chooser.setCurrentDirectory(_lastPath);
			int result = chooser.showSaveDialog(QualmEdit.this);
			if (result == JFileChooser.APPROVE_OPTION) {
				String filename = chooser.getSelectedFile().getAbsolutePath();
				_lastPath = chooser.getSelectedFile();
				// Appends ".xml" unless the name already ends with it, ignoring case; "show"
				// becomes "show.xml".
				if (!filename.toLowerCase().endsWith(".xml")) {
					filename += ".xml";
				}
				try {
					writeToFile(filename);
					JOptionPane.showMessageDialog(QualmEdit.this, "File successfully created at:\n" + filename, "Success!", JOptionPane.PLAIN_MESSAGE);
				}
				catch (IOException ioe) {
					JOptionPane.showMessageDialog(QualmEdit.this, "File creation failed due to exception:\n" + ioe.getLocalizedMessage(), "Failure", JOptionPane.PLAIN_MESSAGE);
				}
			}
		}	
	}
	
	/**
	 * Builds the same snapshot that save uses and passes the file name to QualmData.writeToFile.
	 */
	public void writeToFile(String filename) throws IOException {
		QualmData data = new QualmData(_titleField.getText(), _deviceField.getText(), _patches, _triggers, _cueStreams);
		data.writeToFile(filename);
	}
	
	/**
	 * Used only by the Open dialog; Save As has no filter and adds the suffix itself.
	 */
	private static class QualmEditFileFilter extends FileFilter
	{
		@Override
		public boolean accept(File file)
		{
			// Folders are shown so the user can browse into them. The match ignores case.
			if (file.isDirectory()) return true;
			if (!file.getName().toLowerCase().endsWith(".qualm")) return false;
			return true;
		}

		@Override
		public String getDescription()
		{
			// The label shown in the chooser's file type box.
			return "QualmEdit Files (.qualm)";
		}
	}

	/**
	 * One class serves both NotifyingLists and text documents; every event of either kind marks
	 * the window dirty. T only matters for list events, so the text fields pass Character to
	 * satisfy the generic type.
	 */
	private class Dirtyer<T> extends ListAdapter<T> implements DocumentListener
	{
		/**
		 * Overrides ListAdapter's catch-all hook, so adds, removals and change notices all count
		 * as edits.
		 */
		public void anyChange(ListEvent<T> event) 
		{
			makeDirty();
		}

		/**
		 * Attribute changes count as edits too, as well as inserted and removed text.
		 */
		@Override
		public void changedUpdate(DocumentEvent e)
		{
			makeDirty();
		}

		@Override
		public void insertUpdate(DocumentEvent e)
		{
			makeDirty();
		}

		@Override
		public void removeUpdate(DocumentEvent e)
		{
			makeDirty();
		}
	}

	/**
	 * Loading errors from a named file are not caught here; they leave main as the declared
	 * exceptions.
	 */
	public static void main(String[] args) throws FileNotFoundException, IOException, ClassNotFoundException
	{
		if (args.length == 0) {
			new QualmEdit();
		} else if (args.length == 1) {
			File file = new File(args[0]);
			// Exits with status -1 before any window is built.
			if (!file.exists()) {
				System.out.println("File '" + args[0] + "' does not exist.");
				System.exit(-1);
			}
			QualmEdit window = new QualmEdit(loadFile(file));
			// Set after construction, because the constructor always starts with no associated
			// file. makeClean runs again so the title shows the file name.
			window._associatedSave = file;
			window.makeClean();
		} else {
			// Any second argument is rejected with status -1.
			System.out.println("Too many arguments; Only one argument, the filename, is allowed.");
			System.exit(-1);
		}		
	}
}
