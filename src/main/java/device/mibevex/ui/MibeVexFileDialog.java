/*
 * Builds preconfigured Swing file choosers for saving and loading preset and grid files. Each
 * static show method creates a fresh chooser, points it at a directory taken from the MibeVex
 * configuration, applies one extension filter and shows it modally over the application's main
 * frame. It returns the chosen absolute path, or null when the user backs out. The two save
 * variants also append the filter's extension when it is missing and ask before overwriting an
 * existing file, reopening the chooser when the user picks Cancel in that prompt.
 */
package device.mibevex.ui;

import device.mibevex.MibeVexConfiguration;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

import wavemanager.AppContext;

public class MibeVexFileDialog extends JFileChooser {
    /**
     * Lists directories so the user can still navigate, plus files whose name ends in .wsp in any
     * letter case, so PRESET.WSP matches as well as preset.wsp.
     */
    public static class UCFXFileFilter extends FileFilter {
        @Override
        public boolean accept(File f) {
            if (f.isDirectory()) {
                return true;
            }

            if (f.getName().toLowerCase().endsWith(".wsp")) {
                return true;
            }

            return false;
        }

        @Override
        public String getDescription() {
            return "MibeVex Preset File (*.wsp)";
        }
    }

    /**
     * Same pattern as the preset filter: directories always pass, other files only when the
     * lower-cased name ends in .xml.
     */
    public static class XmlFileFilter extends FileFilter {
        @Override
        public boolean accept(File f) {
            if (f.isDirectory()) {
                return true;
            }

            if (f.getName().toLowerCase().endsWith(".xml")) {
                return true;
            }

            return false;
        }

        @Override
        public String getDescription() {
            return "XML File (*.xml)";
        }
    }

    /**
     * Directories pass, and files whose lower-cased name ends in .wsstate.
     */
    public static class StateFileFilter extends FileFilter {
        @Override
        public boolean accept(File f) {
            if (f.isDirectory()) {
                return true;
            }

            if (f.getName().toLowerCase().endsWith(".wsstate")) {
                return true;
            }

            return false;
        }

        @Override
        public String getDescription() {
            return "MibeVex state (*.wsstate)";
        }
    }

    /**
     * Directories pass, and files whose lower-cased name ends in .wsgrid; both grid dialogs below
     * install this filter.
     */
    public static class GridFileFilter extends FileFilter {
        @Override
        public boolean accept(File f) {
            if (f.isDirectory()) {
                return true;
            }

            if (f.getName().toLowerCase().endsWith(".wsgrid")) {
                return true;
            }

            return false;
        }

        @Override
        public String getDescription() {
            return "MibeVex Grid File (*.wsgrid)";
        }
    }

    /**
     * Asks for a preset path to save to. The ucfx flag only changes the title, to "Save Model"
     * when true; the directory, filter and extension handling are the same either way.
     */
    public static String showSaveState(boolean ucfx) {
        MibeVexFileDialog fd = new MibeVexFileDialog();
        fd.setDialogTitle("Save" + (ucfx ? " Model" : ""));
        fd.setDialogType(SAVE_DIALOG);
        fd.setCurrentDirectory(new File(MibeVexConfiguration.getInstance().getWSPDir()));
        fd.setFileFilter(new UCFXFileFilter());
        File selectedFile = null;
        if (fd.showDialog(AppContext.getInstance().getMainWinow().getMainFrame(), "Save") == JFileChooser.APPROVE_OPTION) {
            selectedFile = fd.getSelectedFile();
        }
        // The suffix is chosen from the filter still active when the dialog closed. If the user
        // switched to the chooser's accept-all filter, neither branch matches and the name is kept
        // as typed. Example: typing mine in folder p with the preset filter returns p/mine.wsp.
        String fileName = selectedFile == null ? null : selectedFile.getAbsolutePath();
        if (fileName != null) {
            if (fd.getFileFilter() instanceof StateFileFilter) {
                if (!fileName.toLowerCase().endsWith(".wsstate")) {
                    fileName += ".wsstate";
                }
            } else if (fd.getFileFilter() instanceof UCFXFileFilter) {
                if (!fileName.toLowerCase().endsWith(".wsp")) {
                    fileName += ".wsp";
                }
            }
            // The existence check runs on the name after the suffix was added, so typing a warns
            // when a.wsp already exists.
            if (new File(fileName).exists()) {
                int answer = JOptionPane.showOptionDialog(AppContext.getInstance().getMainWinow().getMainFrame(),
                        "Are you sure that you want to over write existing file?", "WaveManager",
                        JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null, new String[]{"Yes", "No",
                                "Cancel"}, "Yes");

                // Closing the prompt window counts as No: the save is abandoned and null is
                // returned.
                if (answer == JOptionPane.NO_OPTION || answer == JOptionPane.CLOSED_OPTION) {
                    fileName = null;
                } else if (answer == JOptionPane.CANCEL_OPTION) {
                    // Cancel opens a new chooser by recursion, starting again from the configured
                    // directory; its result, null included, becomes this call's result. Yes falls
                    // through and returns the path.
                    return showSaveState(ucfx);
                }
            }
        }

        return fileName;
    }

    /**
     * Returns the selected path exactly as chosen: no suffix is appended and no existence check is
     * made; null when the dialog is dismissed.
     */
    public static String showLoadState() {
        MibeVexFileDialog fd = new MibeVexFileDialog();
        fd.setDialogTitle("Open");
        fd.setDialogType(OPEN_DIALOG);
        fd.setCurrentDirectory(new File(MibeVexConfiguration.getInstance().getWSPDir()));
        fd.setFileFilter(new UCFXFileFilter());
        File selectedFile = null;
        if (fd.showDialog(AppContext.getInstance().getMainWinow().getMainFrame(), "Load") == JFileChooser.APPROVE_OPTION) {
            selectedFile = fd.getSelectedFile();
        }
        return selectedFile == null ? null : selectedFile.getAbsolutePath();
    }

    /**
     * Same flow as the preset save, but rooted in the grid directory, using the grid filter and
     * the .wsgrid suffix.
     */
    public static String showSaveGrid() {
        MibeVexFileDialog fd = new MibeVexFileDialog();
        fd.setDialogTitle("Save");
        fd.setDialogType(SAVE_DIALOG);
        fd.setCurrentDirectory(new File(MibeVexConfiguration.getInstance().getGridDir()));
        fd.setFileFilter(new GridFileFilter());
        File selectedFile = null;
        if (fd.showDialog(AppContext.getInstance().getMainWinow().getMainFrame(), "Save") == JFileChooser.APPROVE_OPTION) {
            selectedFile = fd.getSelectedFile();
        }
        String fileName = selectedFile == null ? null : selectedFile.getAbsolutePath();
        if (fileName != null) {
            if (fd.getFileFilter() instanceof GridFileFilter) {
                if (!fileName.toLowerCase().endsWith(".wsgrid")) {
                    fileName += ".wsgrid";
                }
            }

            if (new File(fileName).exists()) {
                int answer = JOptionPane.showOptionDialog(AppContext.getInstance().getMainWinow().getMainFrame(),
                        "Are you sure that you want to over write existing file?", "WaveManager",
                        JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null, new String[]{"Yes", "No",
                                "Cancel"}, "Yes");

                if (answer == JOptionPane.NO_OPTION || answer == JOptionPane.CLOSED_OPTION) {
                    fileName = null;
                } else if (answer == JOptionPane.CANCEL_OPTION) {
                    // Cancel in the overwrite prompt reopens a fresh grid chooser, and whatever it
                    // returns is returned here.
                    return showSaveGrid();
                }
            }
        }

        return fileName;
    }

    /**
     * Grid counterpart of the preset load: configured grid directory, grid filter, and the path
     * returned unchanged or null.
     */
    public static String showLoadGrid() {
        MibeVexFileDialog fd = new MibeVexFileDialog();
        fd.setDialogTitle("Load");
        fd.setDialogType(OPEN_DIALOG);
        fd.setCurrentDirectory(new File(MibeVexConfiguration.getInstance().getGridDir()));
        fd.setFileFilter(new GridFileFilter());
        File selectedFile = null;
        if (fd.showDialog(AppContext.getInstance().getMainWinow().getMainFrame(), "Load") == JFileChooser.APPROVE_OPTION) {
            selectedFile = fd.getSelectedFile();
        }
        return selectedFile == null ? null : selectedFile.getAbsolutePath();
    }
}
