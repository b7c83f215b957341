package wavemanager;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.concurrent.Callable;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.commons.io.FileUtils;

import device.mibevex.MibeVexConfiguration;
import device.mibevex.MibeVexGlobalConfiguration;

/**
 * Starts the program once for all tests, as WaveManagerApp does, with the configuration files
 * that the tests' devices need, and waits for what the program does in the background.
 */
public class TestApp
{
	/** serial number of the simulated MibeVex */
	public static final String SIM_SNO = "123456";
	/** serial number the driver stand-in lists (WSJNI_DEVICES, set by the build) */
	public static final String DETECTED_SNO = "654321";

	/**
	 * Synchronized so that two tests starting at once do not write the same configuration files
	 * together.
	 */
	public static synchronized AppContext start() throws Exception
	{
		File wsconfig = new File(MibeVexConfiguration.getInstance().getWsconfigDir());
		// Each serial number gets its own SN<serial>.wsconfig, e.g. SN123456.wsconfig for the
		// simulated device.
		FileUtils.writeStringToFile(new File(wsconfig, "SN" + SIM_SNO + ".wsconfig"), "config", "UTF-8");
		FileUtils.writeStringToFile(new File(wsconfig, "SN" + DETECTED_SNO + ".wsconfig"), "config", "UTF-8");
		// If basedir is not set, the path resolves against the working directory.
		FileUtils.copyFileToDirectory(new File(System.getProperty("basedir"), "stubs/remote/" + MibeVexGlobalConfiguration.CONFIG_FILE_NAME),
				new File(WaveManagerConfiguration.getInstance().getConfigurationDir()));
		return AppContext.getInstance();
	}

	public static void waitFor(String what, Callable<Boolean> condition) throws Exception
	{
		// 300 checks with 100 ms pauses give about 30 seconds, plus the time the condition takes.
		// A condition that throws ends the wait with that exception.
		for (int i = 0; i < 300; i++) {
			if (condition.call()) {
				return;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("timed out waiting for " + what);
	}

	/**
	 * invokeAndWait throws an Error if called on the event dispatch thread itself, so call this
	 * only from a test thread.
	 */
	public static void onEdt(Runnable r) throws Exception
	{
		SwingUtilities.invokeAndWait(r);
	}

	/** The option pane of a dialog now showing whose message contains the text, or null. */
	public static JOptionPane findOptionPane(String text)
	{
		for (Window w : Window.getWindows()) {
			if (w instanceof JDialog && w.isShowing()) {
				// Only direct children of the content pane are checked, which is where
				// JOptionPane.createDialog puts the pane.
				for (Component c : ((JDialog) w).getContentPane().getComponents()) {
					// A null message becomes "null" here, so it matches only text contained in
					// "null".
					if (c instanceof JOptionPane && String.valueOf(((JOptionPane) c).getMessage()).contains(text)) {
						return (JOptionPane) c;
					}
				}
			}
		}
		return null;
	}

	/** The component of the type in the container's tree, or null. */
	public static <T> T find(Container container, Class<T> type)
	{
		for (Component c : container.getComponents()) {
			// This is a depth-first search that returns the first match in component order. It
			// does not search inside a container that matches itself.
			T found = type.isInstance(c) ? type.cast(c) : c instanceof Container ? find((Container) c, type) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Waits for a file chooser dialog and approves the files in it. */
	public static void chooseFiles(File... files) throws Exception
	{
		// A one-element array, because the lambda may only capture effectively final locals but
		// has to hand the chooser out.
		JFileChooser[] chooser = new JFileChooser[1];
		waitFor("a file chooser", () -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing() && (chooser[0] = find(w, JFileChooser.class)) != null) {
					return true;
				}
			}
			return false;
		});
		onEdt(() -> {
			chooser[0].setSelectedFiles(files);
			chooser[0].approveSelection();
		});
	}

	/** Waits for the dialog with the text, answers it with the option and gives back its message. */
	public static String answerDialog(String text, Object option) throws Exception
	{
		waitFor("dialog " + text, () -> findOptionPane(text) != null);
		JOptionPane pane = findOptionPane(text);
		String message = String.valueOf(pane.getMessage());
		// The message is read before answering. Setting the value closes a dialog made by
		// JOptionPane, and its show call returns the option.
		onEdt(() -> pane.setValue(option));
		return message;
	}
}
