/*
 * Copies one or more files chosen by the user into a directory taken from the MibeVexConfiguration
 * singleton. A type of "ucf" selects the UCF directory, and any other type selects the preset
 * directory. The type string given at construction also sets the chooser's description and its
 * file matching. Each selected file is handled on its own. An existing file with the same name is
 * copied over only after the user confirms, and a failed copy shows a warning before moving on to
 * the next file.
 */
package device.mibevex.ui;

import device.mibevex.MibeVexConfiguration;

import java.awt.Component;
import java.io.File;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

import org.apache.commons.io.FileUtils;

public class AddUCFDlg{
	private Component fParent;
	private String fType;

	public AddUCFDlg( Component parent, String type ){
		fParent = parent;
		fType = type;
	}

	public void show(){
		JFileChooser chooser = new JFileChooser();
		chooser.setDialogTitle( "Add" );
		chooser.setMultiSelectionEnabled( true );

		String dir = null;
		if ( fType.equals( "ucf" ) ){
			dir = MibeVexConfiguration.getInstance().getUCFDir();
		} else{
			dir = MibeVexConfiguration.getInstance().getWSPDir();
		}

		chooser.setFileFilter( new FileFilter(){
			public String getDescription(){
				if ( fType.equals( "ucf" ) ){
					return "UCF File (.ucf)";
				}
				return "MibeVex Preset File (.wsp)";
			}

			public boolean accept( File file ){
				if ( file.isDirectory() )
					return true;

				// Matching ignores case, and a type other than "ucf" or "wsp" lists only
				// directories.
				if ( fType.equals( "ucf" ) && file.getName().toLowerCase().endsWith( "ucf" ) )
					return true;

				if ( fType.equals( "wsp" ) && file.getName().toLowerCase().endsWith( "wsp" ) ){
					return true;
				}

				return false;
			}
		} );

		if ( chooser.showOpenDialog( fParent ) == JFileChooser.APPROVE_OPTION ){
			File[] files = chooser.getSelectedFiles();

			for ( File f : files ){
				try {
					boolean doit = true;

					// The check uses the target path the file would take, so a same-named file
					// from any source folder triggers the prompt.
					File check = new File( dir + File.separator + f.getName() );
					if ( check.exists() ){
						doit = false;
						// The "Yes" option is at index 0, which equals YES_OPTION. Choosing "No"
						// or closing the dialog leaves doit false, so the file is skipped.
						int result = JOptionPane.showOptionDialog( fParent,
								"Are you sure that you want to over write existing file:" + f.getName() + "?", "WaveManager",
								JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null, new String[] { "Yes", "No" }, "No" );
						if ( result == JOptionPane.YES_OPTION )
							doit = true;
					}

					if ( doit ){
						FileUtils.copyFileToDirectory( f, new File( dir ) );
					}
				} catch ( IOException e ){
					String err = e.getMessage();
					JOptionPane.showMessageDialog( fParent, "Failed to copy file:" + f.getName() + "\n" + err, "Warning",
							JOptionPane.WARNING_MESSAGE );
				}
			}
		}
	}
}
