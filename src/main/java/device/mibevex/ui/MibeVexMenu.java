/*
 * Adds a MibeVex menu, extra File menu entries and a row of toolbar buttons to the main window,
 * and keeps their visibility and enabled state in step with the view shown in the center area.
 * Construction only subscribes to event channels; the widgets are built when the "init6" event
 * arrives, and every later view-selection or undo/redo event re-reads the active view's model.
 * Each save, open, undo, redo, block and transmit action becomes a command object handed to the
 * application context, tagged with the device id captured from the last active MibeVex view.
 */
package device.mibevex.ui;

import device.mibevex.BlockTransmitCmd;
import device.mibevex.ConnectRemoteMibeVexCmd;
import device.mibevex.LoadSaveWSPCmd;
import device.mibevex.UndoRedoCmd;
import device.mibevex.MibeVexConfigChangedEvent;
import device.mibevex.MibeVexConfiguration;
import device.mibevex.MibeVexGlobalConfiguration;
import device.mibevex.MibeVexModule;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JToolBar;
import javax.swing.border.Border;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import wavemanager.AppContext;
import wavemanager.IEvent;
import wavemanager.IEventListener;
import wavemanager.IView;
import wavemanager.ui.IconManager;
import wavemanager.ui.MainWindow;

public class MibeVexMenu implements IEventListener {
    private JMenu fFileMenu;
    private JMenu fMibeVexMenu;
    private JMenuItem saveMenuItem;
    private JMenuItem restoreMenuItem;
    private JMenuItem nmMenuItem;
    private JMenuItem wsketchMenuItem;
    private JMenuItem fourierMenuItem;
    private JButton saveButton;
    private JMenuItem saveModelMenuItem;
    private JButton restoreButton;
    private JButton undoButton;
    private JButton redoButton;
    private JButton blockButton;
    private JButton transmitButton;
    private JButton FinisarButton;
    /**
     * Device id of the MibeVex view last seen active. It is null before the first refresh and
     * while another kind of view is active. Every command handler below passes it along, and
     * displayToolButtons sets it before showing or enabling the widgets that use it.
     */
    private String fCurrentDeviceId = null;
    private static Logger logger = LoggerFactory.getLogger("wsmenu");



    /**
     * The module argument is not stored and no widgets are built here; every widget field stays
     * null until initialize runs from onEvent.
     */
    public MibeVexMenu(MibeVexModule module) {
        AppContext.getInstance().registerEvent("sys", this);
        AppContext.getInstance().registerEvent("viewsel", this);
        AppContext.getInstance().registerEvent("wspmodule", this);
    }

    /**
     * Nothing here checks for existing items, so each call would add another MibeVex menu, more
     * File entries and another set of toolbar buttons.
     */
    private void initialize() {
        JMenuBar mb = AppContext.getInstance().getMainWinow().getMenuBar();
        fMibeVexMenu = new JMenu("MibeVex");
        fMibeVexMenu.setMnemonic('W');
        mb.add(fMibeVexMenu);

        // Finds the File menu by exact title. If several match, the last one wins; if none
        // matches, the File entries below are not created.
        for (int i = 0; i < mb.getMenuCount(); ++i) {
            JMenu m = mb.getMenu(i);
            if (m != null) {
                if (m.getText().equals("File")) {
                    fFileMenu = m;
                }
            }
        }

        if (fFileMenu != null) {
            JMenuItem saveItem = new JMenuItem("Save", KeyEvent.VK_S);
            saveMenuItem = saveItem;
            // Starts hidden; displayToolButtons shows it only while a MibeVex view is active, and
            // the same holds for Open and Save Model.
            saveMenuItem.setVisible(false);
            fFileMenu.add(saveItem);
            saveItem.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // The two flags on LoadSaveWSPCmd differ by entry: Save passes false,false,
                    // Open passes false,true and Save Model passes true,false.
                    AppContext.getInstance().handleCommand(new LoadSaveWSPCmd(fCurrentDeviceId, false, false));
                }
            });

            JMenuItem restoreItem = new JMenuItem("Open", KeyEvent.VK_O);
            restoreMenuItem = restoreItem;
            restoreMenuItem.setVisible(false);
            fFileMenu.add(restoreItem);
            restoreItem.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    AppContext.getInstance().handleCommand(new LoadSaveWSPCmd(fCurrentDeviceId, false, true));
                }
            });

            JMenu importMenu = new JMenu("Import");
            importMenu.setMnemonic(KeyEvent.VK_I);
            fFileMenu.add(importMenu);

            JMenuItem ucfItem = new JMenuItem("Import User Configured Filter (UCF)", KeyEvent.VK_U);
            importMenu.add(ucfItem);
            ucfItem.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // One dialog class serves both import entries, told apart by the "ucf" or
                    // "wsp" type string.
                    new AddUCFDlg(AppContext.getInstance().getMainWinow().getMainFrame(), "ucf").show();
                }
            });

            JMenuItem wspItem = new JMenuItem("Import MibeVex Preset (WSP)", KeyEvent.VK_W);
            importMenu.add(wspItem);
            wspItem.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    new AddUCFDlg(AppContext.getInstance().getMainWinow().getMainFrame(), "wsp").show();
                }
            });

            JMenuItem saveModelItem = new JMenuItem("Save Model");
            saveModelMenuItem = saveModelItem;
            saveModelMenuItem.setVisible(false);
            fFileMenu.add(saveModelItem);
            saveModelItem.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    AppContext.getInstance().handleCommand(new LoadSaveWSPCmd(fCurrentDeviceId, true, false));
                }
            });
        }

        JMenuItem item;
        item = new JMenuItem("Options", KeyEvent.VK_O);
        fMibeVexMenu.add(item);
        item.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                new MibeVexOptionDialog().show();
            }
        });

        item = new JMenuItem("Add MibeVex Configuration File (*.wsconfig)", KeyEvent.VK_C);
        fMibeVexMenu.add(item);
        item.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                new AddMibeVexConfigDlg(AppContext.getInstance().getMainWinow().getMainFrame()).show();
            }
        });

        item = new JMenuItem("Connect Remote MibeVex", KeyEvent.VK_R);
        // The entry stays hidden unless the global configuration names a remote extension class.
        if (MibeVexGlobalConfiguration.getInstance().getRemoteExtensionClass() != null) {
            item.setVisible(true);
        } else {
            item.setVisible(false);
        }
        fMibeVexMenu.add(item);
        item.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                ConnectRemoteMibeVexDlg dlg = new ConnectRemoteMibeVexDlg();
                dlg.setVisible(true);
                // The connect command is issued only when the dialog reports Apply; closing it any
                // other way does nothing.
                if (dlg.isApplySelected()) {
                    AppContext.getInstance().handleCommand(new ConnectRemoteMibeVexCmd(dlg.getURL()));
                }
            }
        });

        JMenuItem nmItem = new JCheckBoxMenuItem("In nm");
        nmItem.setMnemonic('N');
        // The check mark reflects the stored unit when the menu is built: checked means NM,
        // unchecked means THZ.
        nmItem.setSelected(MibeVexConfiguration.getInstance().getWavelengthUnit() == MibeVexConfiguration.NM);
        fMibeVexMenu.add(nmItem);
        nmMenuItem = nmItem;
        nmItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    // Reads the item's new check state and stores the matching unit, then persists
                    // the configuration; any failure, Errors included, is only logged.
                    MibeVexConfiguration.getInstance().setWavelengthUnit(nmMenuItem.isSelected() ? MibeVexConfiguration.NM : MibeVexConfiguration.THZ);
                    MibeVexConfiguration.saveConfiguration(MibeVexConfiguration.getInstance());
                } catch (Throwable e1) {
                    logger.error("Failed to save configuration, when set wavelength unit", e1);
                }

                // Posted even when saving failed, so listeners on the module channel still refresh
                // after the toggle.
                AppContext.getInstance().postEvent("wspmodule", new MibeVexConfigChangedEvent());
            }
        });


        // An unset variable and an empty one both give null. The value is read once while the menu
        // is built, so later changes to the environment are not seen by the handler.
        final String wsketchpath = ((System.getenv("WAVESKETCH_HOME") != null) && (!System.getenv("WAVESKETCH_HOME").isEmpty())) ? System.getenv("WAVESKETCH_HOME") : null;
        final String wsfourierpath = ((System.getenv("WSFOURIER_HOME") != null) && (!System.getenv("WSFOURIER_HOME").isEmpty())) ? System.getenv("WSFOURIER_HOME") : null;

        wsketchMenuItem = new JMenuItem("Run WaveSketch");
        wsketchMenuItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                final String[] commandAndArgs = {wsketchpath};
                try {
                    // First treats the configured value as an executable path; any failure falls
                    // through to the retry below.
                    Runtime.getRuntime().exec(commandAndArgs);
                } catch (Throwable e1) {
                    // The path may name the install directory rather than the executable
                    final String[] commandAndArgsExe = {wsketchpath + "\\WaveSketch.exe"};
                    try {
                        Runtime.getRuntime().exec(commandAndArgsExe);
                    } catch (Throwable e2) {
                        Object[] options = {"Close"};
                        // Shown only after both launch attempts fail; with a null parent the
                        // dialog is not tied to the main frame.
                        JOptionPane.showOptionDialog(null, "WaveSketch is not found.\nPlease reinstall WaveManager package.",
                                "Warning",
                                JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE,
                                null, options, options[0]);
                    }
                }
            }
        });

        fourierMenuItem = new JMenuItem("Run Fourier Processor");
        fourierMenuItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                final String[] commandAndArgs = {wsfourierpath};
                try {
                    Runtime.getRuntime().exec(commandAndArgs);
                } catch (Throwable e1) {
                    // Same two-step launch as above: the configured value as an executable first,
                    // then with the processor's executable name appended after a backslash.
                    final String[] commandAndArgsExe = {wsfourierpath + "\\WSFourierProcessor.exe"};
                    try {
                        Runtime.getRuntime().exec(commandAndArgsExe);
                    } catch (Throwable e2) {
                        Object[] options = {"Close"};
                        JOptionPane.showOptionDialog(null, "Fourier Processor is not found.\nPlease reinstall WaveManager package.",
                                "Warning",
                                JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE,
                                null, options, options[0]);
                    }
                }
            }
        });

        fMibeVexMenu.addSeparator();
        fMibeVexMenu.add(wsketchMenuItem);
        fMibeVexMenu.add(fourierMenuItem);




        // The toolbar buttons each take a normal icon and a separate icon for the disabled state.
        final JToolBar toolBar = AppContext.getInstance().getMainWinow().getToolBar();
        saveButton = new JButton(IconManager.getIcon("Save.bmp"));
        saveButton.setDisabledIcon(IconManager.getIcon("Save_disable.bmp"));
        restoreButton = new JButton(IconManager.getIcon("Restore.bmp"));
        restoreButton.setDisabledIcon(IconManager.getIcon("Restore_disable.bmp"));

        undoButton = new JButton(IconManager.getIcon("Undo.bmp"));
        undoButton.setDisabledIcon(IconManager.getIcon("Undo_disable.bmp"));
        redoButton = new JButton(IconManager.getIcon("Redo.bmp"));
        redoButton.setDisabledIcon(IconManager.getIcon("Redo_disable.bmp"));
        blockButton = new JButton(IconManager.getIcon("BlockAll.bmp"));
        blockButton.setDisabledIcon(IconManager.getIcon("BlockAll_disable.bmp"));
        transmitButton = new JButton(IconManager.getIcon("TransmitAll.bmp"));
        transmitButton.setDisabledIcon(IconManager.getIcon("TransmitAll_disable.bmp"));


        FinisarButton = new JButton(IconManager.getIcon("finisar_small.bmp"));
        Border margin = BorderFactory.createEmptyBorder();
        FinisarButton.setBorder(margin);
        FinisarButton.setFocusable(false);


        // All six action buttons start disabled; displayToolButtons enables each one from the view
        // model once a MibeVex view is active.
        saveButton.setEnabled(false);
        restoreButton.setEnabled(false);
        undoButton.setEnabled(false);
        redoButton.setEnabled(false);
        blockButton.setEnabled(false);
        transmitButton.setEnabled(false);


        toolBar.add(saveButton);
        toolBar.add(restoreButton);
        toolBar.add(undoButton);
        toolBar.add(redoButton);
        toolBar.add(blockButton);
        toolBar.add(transmitButton);

        // The glue takes the free space, pushing the last button to the right end of the toolbar.
        toolBar.add(Box.createHorizontalGlue());
        toolBar.add(FinisarButton);

        saveButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The toolbar Save and Open buttons send the same commands as the matching File
                // menu entries.
                AppContext.getInstance().handleCommand(new LoadSaveWSPCmd(fCurrentDeviceId, false, false));
            }
        });
        restoreButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                AppContext.getInstance().handleCommand(new LoadSaveWSPCmd(fCurrentDeviceId, false, true));
            }
        });

        undoButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The flag on UndoRedoCmd is false for undo and true for redo.
                AppContext.getInstance().handleCommand(new UndoRedoCmd(fCurrentDeviceId, false));
            }
        });

        redoButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                AppContext.getInstance().handleCommand(new UndoRedoCmd(fCurrentDeviceId, true));

            }
        });

        blockButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The flag on BlockTransmitCmd is true for block-all and false for transmit-all.
                AppContext.getInstance().handleCommand(new BlockTransmitCmd(fCurrentDeviceId, true));
            }
        });

        transmitButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                AppContext.getInstance().handleCommand(new BlockTransmitCmd(fCurrentDeviceId, false));
            }
        });

        FinisarButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Opens a fixed web page in the system browser. I/O and URI errors are only
                // printed to standard error.
                Desktop desktop = Desktop.getDesktop();

                try {
                    URI uri = new URI("http://www.instrument-vendor.example/instruments");
                    desktop.browse(uri);
                } catch (IOException ea){
                    ea.printStackTrace();
                } catch (URISyntaxException ei) {
                    ei.printStackTrace();
                }
            }
        });
    }

    /**
     * Re-reads the center view on every call. For a MibeVex view it captures the device id, shows
     * the buttons and File entries and enables each one from the matching permission on the view
     * model; Save Model follows the modeling flag. For any other view it clears the id and hides
     * them all.
     */
    private void displayToolButtons() {
        IView view = AppContext.getInstance().getMainWinow().getActiveView(MainWindow.CENTER);
        if (view instanceof MibeVexView) {
            MibeVexViewModel wspVm = ((MibeVexView) view).getViewModel();
            fCurrentDeviceId = wspVm.getDeviceId();

            saveButton.setVisible(true);
            restoreButton.setVisible(true);

            undoButton.setVisible(true);
            redoButton.setVisible(true);
            blockButton.setVisible(true);
            transmitButton.setVisible(true);

            saveButton.setEnabled(wspVm.isSaveAllowed());
            restoreButton.setEnabled(wspVm.isRestoreAllowed());

            saveMenuItem.setVisible(true);
            saveMenuItem.setEnabled(wspVm.isSaveAllowed());
            restoreMenuItem.setEnabled(wspVm.isRestoreAllowed());
            restoreMenuItem.setVisible(true);
            saveModelMenuItem.setEnabled(wspVm.isModelingEabled());
            saveModelMenuItem.setVisible(true);

            undoButton.setEnabled(wspVm.isUndoAllowed());
            redoButton.setEnabled(wspVm.isRedoAllowed());
            blockButton.setEnabled(wspVm.isBlockallAllowed());
            transmitButton.setEnabled(wspVm.isTransmitAllowed());


        } else {
            // Toolbar buttons in this branch are only hidden, not disabled; the branch above
            // resets their enabled state from the model when a MibeVex view returns.
            fCurrentDeviceId = null;
            saveMenuItem.setEnabled(false);
            saveMenuItem.setVisible(false);
            restoreMenuItem.setEnabled(false);
            restoreMenuItem.setVisible(false);
            saveModelMenuItem.setEnabled(false);
            saveModelMenuItem.setVisible(false);
            saveButton.setVisible(false);
            restoreButton.setVisible(false);

            undoButton.setVisible(false);
            redoButton.setVisible(false);
            blockButton.setVisible(false);
            transmitButton.setVisible(false);
        }
    }


    /**
     * Initialization happens only on "init6": other ids starting with "init" are ignored.
     * initialize must run before displayToolButtons, because the latter uses the fields the former
     * sets. "start" is accepted but does nothing. Both view selection and undo/redo trigger a full
     * refresh, which keeps undo and redo enablement current after each command.
     */
    @Override
    public void onEvent(IEvent ev) {
        if (ev.getId().startsWith("init")) {
            if (ev.getId().equals("init6")) {
                initialize();
                displayToolButtons();
            }
        } else if (ev.getId().equals("start")) {

        } else if (ev.getId().equals("viewsel")) {
            displayToolButtons();
        } else if (ev.getId().equals("undoredo")) {
            displayToolButtons();
        }
    }
}
