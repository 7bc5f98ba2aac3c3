/*
 * Runs the program end to end under a real display. Each test writes the XML files into the
 * working directory through files(), starts the program through CL_Application.main, finds its
 * windows in Window.getWindows() and acts on their components on the event thread, with edt when
 * the action returns and later when it opens a modal dialog. Key presses come from xdotool, and
 * results are checked on the components, on the button file through CL_Buttons, and on text files
 * that the opened or launched programs write. After each test every window is disposed, so the
 * next start() finds only new ones.
 */
package Application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Application.Model.CL_Buttons;
import Application.View.CL_ParametersDialog;
import Application.View.CL_ToolbarDialog;

import Bean.CL_BeanButton;

import Buttons.CL_AddButtonDialog;
import Buttons.CL_ModifyButtonDialog;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

import org.jnativehook.GlobalScreen;
import org.jnativehook.keyboard.NativeKeyListener;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The jobs of the program, run in a scratch program folder (the build's target/work) under a
 * display. GIO opens URLs and files there with a stand-in opener that writes down what it got.
 */
class CL_JobsTest {
	/**
	 * The working directory, the same folder CL_Path.getDefault() gives, so files written here are
	 * the ones the program reads and writes.
	 */
	static final String WORK = System.getProperty("user.dir")+File.separator;
	static final String ICON = WORK+"icons/a.png";

	/**
	 * Runs once: a 40 by 40 PNG used as every record's icon, a shell script that appends its first
	 * argument to opened.txt, and a desktop entry and mimeapps.list that make that script the
	 * default for http, https and plain text, so what the toolbar opens ends up listed in
	 * opened.txt. XDG_DATA_HOME and XDG_CONFIG_HOME must name folders the desktop lookup reads.
	 */
	@BeforeAll
	static void opener() throws Exception {
		Files.createDirectories(Paths.get(WORK, "icons"));
		ImageIO.write(new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "png", new File(ICON));
		write(WORK+"opener", "#!/bin/sh\necho \"$1\" >> "+WORK+"opened.txt\n");
		new File(WORK+"opener").setExecutable(true);
		write(System.getenv("XDG_DATA_HOME")+"/applications/opener.desktop", "[Desktop Entry]\nType=Application\nName=opener\nExec="+WORK+"opener %u\n");
		write(System.getenv("XDG_CONFIG_HOME")+"/mimeapps.list", "[Default Applications]\nx-scheme-handler/http=opener.desktop\nx-scheme-handler/https=opener.desktop\ntext/plain=opener.desktop\n");
	}

	@AfterEach
	void close() throws Exception {
		// The toolbar's shutdown() is not called here: with jnativehook 2.1.0 under X11, unregistering
		// the hook ends the JVM. The hook stays, without the old toolbars' listeners.
		edt(() -> {
			// The toolbar is a NativeKeyListener; removing it keeps an old toolbar from reacting
			// to later tests' key presses. Disposing also makes window() skip these windows, since
			// it wants displayable ones.
			for (Window w : Window.getWindows()) {
				if (w instanceof NativeKeyListener) GlobalScreen.removeNativeKeyListener((NativeKeyListener) w);
				w.dispose();
			}
		});
	}

	@Test
	void startShowsTheSettingsWindowWithTheHiddenToolbarAndAddDialog() throws Exception {
		files("");
		CL_ParametersDialog settings = start();
		assertEquals("Toolbar settings", settings.getTitle());
		CL_AddButtonDialog add = window(CL_AddButtonDialog.class, false);
		assertEquals("Add a button", add.getTitle());
		// translateByID gives an empty string for an ID with no text, so an empty label or button
		// text means the shipped translations lack it.
		for (JLabel label : find(add, JLabel.class)) assertFalse(label.getText().isEmpty());
		for (JButton button : find(add, JButton.class)) assertFalse(button.getText().isEmpty());
		window(CL_ToolbarDialog.class, false);
		// The key hook is registered during start-up, before any key is pressed.
		assertTrue(GlobalScreen.isNativeHookRegistered());
	}

	@Test
	void doubleCtrlTogglesTheSelectedButtonsInRankOrderAtTheChosenEdge() throws Exception {
		// Ranks 5, 1 and 2: the unticked N is left out, and A with rank 2 comes before B with rank
		// 5.
		files(record("1", true, "B", "http://b", "", 5)+record("2", false, "N", "http://n", "", 1)+record("3", true, "A", "http://a", "", 2));
		// Position 1 puts the toolbar at the right edge, 7 pixels in and centred vertically, as
		// the location check below works out.
		write(WORK+"XML/PARAMETERS.XML", "<PARAMETERS><PAR_ROWS>2</PAR_ROWS><PAR_COLUMNS>0</PAR_COLUMNS><PAR_ICONSIZE>20</PAR_ICONSIZE>"
				+"<PAR_POSITION>1</PAR_POSITION><PAR_OFFSET>7</PAR_OFFSET><PAR_ALWAYSONTOP>true</PAR_ALWAYSONTOP></PARAMETERS>");
		start();
		CL_ToolbarDialog toolbar = window(CL_ToolbarDialog.class, false);
		// Ctrl then Shift is no double Ctrl; the pause gives the hook time to act before checking
		// that it did not show the toolbar.
		xdotool("key", "ctrl", "shift");
		Thread.sleep(600);
		assertFalse(toolbar.isVisible());
		xdotool("key", "ctrl", "ctrl");
		waitFor(toolbar::isVisible);
		List<JButton> buttons = find(toolbar, JButton.class);
		assertEquals(List.of("A", "B"), List.of(buttons.get(0).getText(), buttons.get(1).getText()));
		// The 40-pixel icon is shown at the saved size of 20.
		assertEquals(20, buttons.get(0).getIcon().getIconWidth());
		GridLayout layout = (GridLayout) buttons.get(0).getParent().getLayout();
		assertEquals(List.of(2, 0), List.of(layout.getRows(), layout.getColumns()));
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		assertEquals(new Point(screen.width-toolbar.getWidth()-7, (screen.height-toolbar.getHeight())/2), toolbar.getLocation());
		assertTrue(toolbar.isAlwaysOnTop());
		Thread.sleep(400);
		xdotool("key", "ctrl", "ctrl");
		waitFor(() -> !toolbar.isVisible());
	}

	@Test
	void toolbarButtonsOpenUrlsAndFilesRunJarsAndProgramsAndReportFailures() throws Exception {
		write(WORK+"notes.txt", "notes");
		write(WORK+"program.sh", "#!/bin/sh\nhead -c 100000 /dev/zero >&2\necho \"$#:$1\" > "+WORK+"program.txt\n");
		new File(WORK+"program.sh").setExecutable(true);
		files(record("1", true, "U", "https://example.org/{LANGUAGE}/", "", 1)+record("2", true, "F", WORK+"notes.txt", "", 2)
				+record("3", true, "J", jar(), "a b", 3)+record("4", true, "P", WORK+"program.sh", "a b", 4)+record("5", true, "X", "/no/program", "a", 5)+record("6", true, "M", "/no/file", "", 6));
		start();
		List<JButton> buttons = find(window(CL_ToolbarDialog.class, false), JButton.class);
		// The first four open or run without a dialog, so they can all be clicked in one call that
		// waits.
		edt(() -> { for (int i=0; i<4; i++) buttons.get(i).doClick(); });
		waitFor(() -> read("opened.txt").contains("notes.txt") && read("opened.txt").contains("https://example.org/EN/"));
		// 1:a b shows that both launched programs got a b as one argument; echo adds the newline
		// in program.txt. Each writes this only after its 100000 bytes of output, on stderr for
		// the script.
		waitFor(() -> read("jar.txt").equals("1:a b") && read("program.txt").equals("1:a b\n"));
		// The error dialog is modal, so the click is queued with later and message() closes it.
		later(buttons.get(4)::doClick);
		assertEquals("Could not be opened (/no/program)", message());
		later(buttons.get(5)::doClick);
		// A program and a file that do not exist give the same message.
		assertEquals("Could not be opened (/no/file)", message());
	}

	@Test
	void addSavesAValidButtonWithTheNextIdAndRefusesBadFields() throws Exception {
		// ID 4 and rank 2, so the saved button should get ID 5 and rank 3 from maxID and maxRank.
		files(record("4", false, "A", "http://a", "", 2));
		CL_ParametersDialog settings = start();
		later(button(settings, "Add...")::doClick);
		CL_AddButtonDialog add = window(CL_AddButtonDialog.class, true);
		List<JTextField> fields = find(add, JTextField.class); // description, text, icon, file, parameters
		assertEquals("http://", fields.get(3).getText());
		// Description empty, icon and file not found: those three fields turn red and nothing is
		// written.
		edt(() -> { fields.get(2).setText("icons/missing.png"); fields.get(3).setText(WORK+"missing"); button(add, "Save").doClick(); });
		for (int i : new int[] {0, 2, 3}) assertEquals(Color.RED, fields.get(i).getBackground());
		assertTrue(add.isVisible());
		assertEquals(1, CL_Buttons.selectAll().size());
		// A description plus an icon and a file path that exist is enough to save.
		edt(() -> { fields.get(0).setText("Docs"); fields.get(2).setText("icons/a.png"); fields.get(3).setText("https://example.org/"); button(add, "Save").doClick(); });
		waitFor(() -> !add.isVisible());
		// Rank 3 sorts after the existing rank 2, hence index 1; a new button starts unticked.
		CL_BeanButton added = CL_Buttons.selectAll().get(1);
		assertEquals(List.of("5", 3, "Docs", false), List.of(added.getID(), added.getRank(), added.getDescription(), added.isSelected()));
		// Column 1 holds the description, and the settings table already shows the new row.
		assertEquals("Docs", find(settings, JTable.class).get(0).getValueAt(1, 1));
	}

	@Test
	void browseFillsItsFieldCancelLeavesItAndTestReportsAFailure() throws Exception {
		files("");
		later(button(start(), "Add...")::doClick);
		CL_AddButtonDialog add = window(CL_AddButtonDialog.class, true);
		List<JTextField> fields = find(add, JTextField.class);
		// The two browse buttons come first in component order, icon before file.
		List<JButton> browse = find(add, JButton.class).subList(0, 2);
		later(browse.get(0)::doClick);
		JFileChooser icons = shown(JFileChooser.class);
		FileFilter[] filters = icons.getChoosableFileFilters();
		assertEquals(4, filters.length);
		// The fourth filter passes a.PNG whatever its case and the folder, but not a.txt.
		assertTrue(filters[3].accept(new File("a.PNG")) && filters[3].accept(new File(WORK)) && !filters[3].accept(new File("a.txt")));
		// Approving puts the chosen file's absolute path into the icon field.
		edt(() -> { icons.setSelectedFile(new File(ICON)); icons.approveSelection(); });
		waitFor(() -> fields.get(2).getText().equals(ICON));
		later(browse.get(1)::doClick);
		JFileChooser files = shown(JFileChooser.class);
		assertEquals(JFileChooser.FILES_AND_DIRECTORIES, files.getFileSelectionMode());
		edt(files::cancelSelection);
		waitFor(() -> !files.isShowing());
		assertEquals("http://", fields.get(3).getText());
		edt(() -> { fields.get(3).setText("/no/program"); fields.get(4).setText("a"); });
		later(button(add, "Test")::doClick);
		assertEquals("Could not be opened (/no/program)", message());
		String sJar = jar();
		edt(() -> { fields.get(3).setText(sJar); fields.get(4).setText(""); button(add, "Test").doClick(); });
		// 0: means the jar ran with no arguments when the parameters field is empty.
		waitFor(() -> read("jar.txt").equals("0:"));
	}

	@Test
	void modifyRewritesTheChosenButtonAndKeepsItsSelectionAndRank() throws Exception {
		// Sorted by rank, B with rank 2 is row 0 and Old with rank 7 is row 1, which is selected
		// below.
		files(record("4", true, "Old", "http://a", "", 7)+record("5", false, "B", "http://b", "", 2));
		CL_ParametersDialog settings = start();
		JTable table = find(settings, JTable.class).get(0);
		edt(() -> table.setRowSelectionInterval(1, 1));
		later(button(settings, "Modify...")::doClick);
		CL_ModifyButtonDialog modify = window(CL_ModifyButtonDialog.class, true);
		List<JTextField> fields = find(modify, JTextField.class);
		// The fields start from the chosen record; record() gives each description the text
		// followed by tip.
		assertEquals(List.of("Old tip", "Old", ICON, "http://a"), List.of(fields.get(0).getText(), fields.get(1).getText(), fields.get(2).getText(), fields.get(3).getText()));
		String sJar = jar();
		edt(() -> { fields.get(3).setText(sJar); button(modify, "Test").doClick(); });
		// Test runs the edited path without saving it.
		waitFor(() -> read("jar.txt").equals("0:"));
		edt(() -> { fields.get(0).setText("New"); button(modify, "Save").doClick(); });
		waitFor(() -> !modify.isVisible());
		CL_BeanButton modified = CL_Buttons.selectAll().get(1);
		// Only the five edited fields are rewritten, so ID 4, the tick and rank 7 stay.
		assertEquals(List.of("4", "New", true, 7), List.of(modified.getID(), modified.getDescription(), modified.isSelected(), modified.getRank()));
		assertEquals("New", table.getValueAt(1, 1));
	}

	@Test
	void settingsAndTicksAreSavedPlaceTheToolbarAndSurviveARestart() throws Exception {
		files(record("1", true, "A", "http://a", "", 1));
		CL_ParametersDialog settings = start();
		CL_ToolbarDialog toolbar = window(CL_ToolbarDialog.class, false);
		List<JSpinner> spinners = find(settings, JSpinner.class); // rows, columns, icon size, offset
		JComboBox<?> position = find(settings, JComboBox.class).get(0);
		// The always-on-top box is taken as the last check box found, the settings panel being
		// added after the table.
		List<JCheckBox> checkBoxes = find(settings, JCheckBox.class);
		JButton save = button(settings, "Save");
		edt(() -> { spinners.get(0).setValue(0); spinners.get(1).setValue(0); });
		later(save::doClick);
		assertEquals("Rows and columns cannot both be 0.", message());
		// The refused Save left the saved rows at the shipped value of 1.
		assertEquals(1, settings.getRows());
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		for (int p=0; p<4; p++) {
			int iPosition = p;
			// Three rows, icon size 24, offset 9 and always-on-top off, saved at each position in
			// turn; columns stay at the 0 set before the refused Save.
			edt(() -> { spinners.get(0).setValue(3); spinners.get(2).setValue(24); spinners.get(3).setValue(9); position.setSelectedIndex(iPosition);
				checkBoxes.get(checkBoxes.size()-1).setSelected(false); save.doClick(); });
			// X may report an earlier placement after this one: the bounds settle on the last.
			waitFor(() -> { int w = toolbar.getWidth(), h = toolbar.getHeight();
				// Left, right, bottom and top: 9 pixels from that edge and centred along it, from
				// the toolbar's current size.
				Point[] expected = {new Point(9, (screen.height-h)/2), new Point(screen.width-w-9, (screen.height-h)/2), new Point((screen.width-w)/2, screen.height-h-9), new Point((screen.width-w)/2, 9)};
				return expected[iPosition].equals(toolbar.getLocation()); });
		}
		// Unticking row 0 updates its record and rebuilds the toolbar inside this call, so the
		// toolbar has no buttons right after.
		edt(() -> find(settings, JTable.class).get(0).setValueAt(false, 0, 0));
		assertEquals(0, find(toolbar, JButton.class).size());
		// Disposing and starting again makes the new window read everything back from the files.
		close();
		CL_ParametersDialog restarted = start();
		assertEquals(List.of(3, 0, 24, 3, 9, false), List.of(restarted.getRows(), restarted.getColumns(), restarted.getIconSize(), restarted.getPosition(), restarted.getOffset(), restarted.getIsAlwaysOnTop()));
		assertEquals(false, find(restarted, JTable.class).get(0).getValueAt(0, 0));
	}

	/**
	 * Closing ends the JVM through System.exit, so the program runs in a JVM of its own.
	 * --add-exports lets CL_Buttons reach the xerces DOMParser inside java.xml, which that module
	 * does not export.
	 */
	@Test
	void closingTheSettingsWindowEndsTheProgram() throws Exception {
		files("");
		Process process = new ProcessBuilder(System.getProperty("java.home")+"/bin/java", "--add-exports", "java.xml/com.sun.org.apache.xerces.internal.parsers=ALL-UNNAMED",
				"-cp", System.getProperty("surefire.test.class.path"), Closer.class.getName()).redirectOutput(new File(WORK+"closer.txt")).redirectErrorStream(true).start();
		// Up to 30 seconds for the program to end; destroyForcibly stops it if it did not, and the
		// assertion shows its output.
		boolean isEnded = process.waitFor(30, TimeUnit.SECONDS);
		process.destroyForcibly();
		assertTrue(isEnded, read("closer.txt"));
	}

	@Test
	void buttonFileGivesTheNextIdAndRankAndAppendsIndentedUtf8Records() throws Exception {
		files("");
		// An empty button file gives 1 for both.
		assertEquals(List.of("1", "1"), List.of(CL_Buttons.maxID(), CL_Buttons.maxRank()));
		files(record("3", true, "A", "http://a", "", 1)+record("7", false, "B", "http://b", "", 5));
		assertEquals(List.of("8", "6"), List.of(CL_Buttons.maxID(), CL_Buttons.maxRank()));
		CL_BeanButton bean = new CL_BeanButton();
		bean.setText("été");
		// importRecord takes ID 8 and rank 6 from the file before its own record is added.
		assertEquals("8", CL_Buttons.importRecord(bean));
		CL_BeanButton added = CL_Buttons.selectAll().get(2);
		assertEquals(List.of("8", 6, "été"), List.of(added.getID(), added.getRank(), added.getText()));
		String xml = Files.readString(Paths.get(WORK, "XML/BUTTONS3.XML"), StandardCharsets.UTF_8);
		// The written file declares UTF-8 and is indented, so é survives and BTN_ID sits on its
		// own indented line.
		assertTrue(xml.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"") && xml.contains("\n        <BTN_ID>8</BTN_ID>"), xml);
	}

	@Test
	void anUnreadableButtonFileIsReportedAndGivesNoButtons() throws Exception {
		files("");
		// An unclosed root element makes parsing fail.
		write(WORK+"XML/BUTTONS3.XML", "<BUTTONS3>");
		// Runs on another thread because the error dialog is modal and would block this one;
		// message() closes it, and then the list comes back empty.
		CompletableFuture<ArrayList<CL_BeanButton>> buttons = CompletableFuture.supplyAsync(CL_Buttons::selectAll);
		assertTrue(message().endsWith("[BUTTONS3.XML]"));
		assertTrue(buttons.get().isEmpty());
	}

	/** Started by the end job's test in a JVM of its own: it closes the settings window. */
	public static class Closer {
		public static void main(String[] _args) throws Exception {
			// main queues the windows' creation, so the runnable below, queued after it, finds the
			// settings window built. If closing does not end the program, this JVM keeps running
			// and the test times out.
			CL_Application.main(_args);
			SwingUtilities.invokeAndWait(() -> {
				for (Window w : Window.getWindows()) if (w instanceof CL_ParametersDialog) w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING));
			});
		}
	}

	/** The program in the jar that a toolbar button runs: past more output than a pipe holds, it writes down its arguments. */
	public static class Launched {
		public static void main(String[] _args) throws Exception {
			System.out.write(new byte[100000]);
			System.out.flush();
			// jar.txt is resolved against the process's working directory and the test reads it
			// from WORK, so the jar must start there. Arguments are joined with |, so a and b as
			// two arguments would read 2:a|b.
			Files.writeString(Paths.get("jar.txt"), _args.length+":"+String.join("|", _args));
		}
	}

	static String jar() throws Exception {
		Manifest manifest = new Manifest();
		// Without Manifest-Version the main attributes are not written, and the jar would have no
		// Main-Class.
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		manifest.getMainAttributes().put(Attributes.Name.MAIN_CLASS, Launched.class.getName());
		String sEntry = Launched.class.getName().replace('.', '/')+".class";
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(WORK+"launched.jar"), manifest)) {
			out.putNextEntry(new JarEntry(sEntry));
			// The jar holds only Launched's class file, copied from the test classpath.
			out.write(CL_JobsTest.class.getResourceAsStream("/"+sEntry).readAllBytes());
		}
		return WORK+"launched.jar";
	}

	static String record(String _sID, boolean _isSelected, String _sText, String _sFilePath, String _sParameters, int _iRank) {
		// Values go in unescaped, so they must not contain < or &. Every record gets ICON as its
		// icon and its text plus tip as its description.
		return "<RECORD><BTN_ID>"+_sID+"</BTN_ID><BTN_SELECTED>"+_isSelected+"</BTN_SELECTED><BTN_TEXT>"+_sText+"</BTN_TEXT><BTN_DESCRIPTION>"+_sText+" tip</BTN_DESCRIPTION><BTN_ICONPATH>"+ICON
				+"</BTN_ICONPATH><BTN_FILEPATH>"+_sFilePath+"</BTN_FILEPATH><BTN_FILEPARAMETERS>"+_sParameters+"</BTN_FILEPARAMETERS><BTN_RANK>"+_iRank+"</BTN_RANK></RECORD>";
	}

	/** The shipped XML files, with these records in the button file. */
	static void files(String _sRecords) throws Exception {
		for (String sName : new String[] {"TRANSLATIONS.XML", "PARAMETERS.XML"}) {
			Files.createDirectories(Paths.get(WORK, "XML"));
			// Copied from the project folder over any earlier copy, so each test starts from the
			// shipped settings and texts.
			Files.copy(Paths.get(System.getProperty("basedir"), "XML", sName), Paths.get(WORK, "XML", sName), StandardCopyOption.REPLACE_EXISTING);
		}
		write(WORK+"XML/BUTTONS3.XML", "<BUTTONS3>"+_sRecords+"</BUTTONS3>");
		// Output of earlier tests is removed so that waitFor sees only this test's writes.
		for (String sName : new String[] {"opened.txt", "jar.txt", "program.txt"}) Files.deleteIfExists(Paths.get(WORK, sName));
	}

	static void write(String _sPath, String _sText) throws Exception {
		Files.createDirectories(Paths.get(_sPath).getParent());
		Files.writeString(Paths.get(_sPath), _sText, StandardCharsets.UTF_8);
	}

	static String read(String _sName) {
		// A file not yet written reads as empty, so waitFor keeps polling.
		try { return Files.readString(Path.of(WORK, _sName)); } catch (Exception e) { return ""; }
	}

	static CL_ParametersDialog start() throws Exception {
		// main only queues the windows' creation; window() then waits until the settings window
		// shows.
		CL_Application.main(new String[0]);
		return window(CL_ParametersDialog.class, true);
	}

	static void xdotool(String... _args) throws Exception {
		List<String> command = new ArrayList<String>(List.of("xdotool"));
		command.addAll(List.of(_args));
		// A non-zero exit fails the test; key ctrl ctrl presses and releases Ctrl twice.
		assertEquals(0, new ProcessBuilder(command).start().waitFor());
	}

	/**
	 * Blocks until the runnable ends, so it must not click anything that opens a modal dialog.
	 */
	static void edt(Runnable _run) throws Exception { SwingUtilities.invokeAndWait(_run); }

	/** For a click that opens a modal dialog: it returns only once the dialog closes. */
	static void later(Runnable _run) { SwingUtilities.invokeLater(_run); }

	static void waitFor(BooleanSupplier _condition) throws Exception {
		// Up to 100 checks 100 ms apart, about ten seconds; the final assertion reports a
		// condition that is still false.
		for (int i=0; i<100 && !_condition.getAsBoolean(); i++) Thread.sleep(100);
		assertTrue(_condition.getAsBoolean());
	}

	static <T extends Window> T window(Class<T> _class, boolean _isVisible) throws Exception {
		for (int i=0; i<100; i++) {
			// Windows disposed by earlier tests are skipped because they are no longer
			// displayable.
			for (Window w : Window.getWindows()) if (_class.isInstance(w) && w.isDisplayable() && w.isVisible()==_isVisible) return _class.cast(w);
			Thread.sleep(100);
		}
		throw new AssertionError(_class.getName());
	}

	/** The first component of that class in a shown dialog. */
	static <T extends Component> T shown(Class<T> _class) throws Exception {
		for (int i=0; i<100; i++) {
			// Looks only in showing JDialogs, where the JOptionPane and JFileChooser dialogs
			// appear.
			for (Window w : Window.getWindows()) if (w instanceof JDialog && w.isShowing() && !find(w, _class).isEmpty()) return find(w, _class).get(0);
			Thread.sleep(100);
		}
		throw new AssertionError(_class.getName());
	}

	/** The text of the message shown through CL_OptionPane, which is then closed. */
	static String message() throws Exception {
		JOptionPane pane = shown(JOptionPane.class);
		// Setting the value closes the dialog that JOptionPane.showMessageDialog opened, and the
		// modal call behind it returns.
		edt(() -> pane.setValue(JOptionPane.OK_OPTION));
		// A String message comes back as it is; a JLabel message gives its text.
		return pane.getMessage() instanceof JLabel ? ((JLabel) pane.getMessage()).getText() : pane.getMessage()+"";
	}

	static JButton button(Container _container, String _sText) {
		// Exact text match; the first button with that text wins.
		for (JButton button : find(_container, JButton.class)) if (_sText.equals(button.getText())) return button;
		throw new AssertionError(_sText);
	}

	static <T> List<T> find(Container _container, Class<T> _class) {
		List<T> found = new ArrayList<T>();
		// Depth-first in component order, so indexes such as fields.get(3) follow the order in
		// which each dialog added its components.
		for (Component c : _container.getComponents()) {
			if (_class.isInstance(c)) found.add(_class.cast(c));
			if (c instanceof Container) found.addAll(find((Container) c, _class));
		}
		return found;
	}
}
