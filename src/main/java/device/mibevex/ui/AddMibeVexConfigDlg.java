/*
 * Lets the user pick one configuration file and copies it into the configuration directory
 * reported by the MibeVexConfiguration singleton. The chooser is modal, so show returns only after
 * the copy has finished or failed. A failed copy is reported in a warning dialog rather than
 * thrown.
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

public class AddMibeVexConfigDlg{
	private Component fParent;

	public AddMibeVexConfigDlg( Component parent ){
		fParent = parent;
	}

	public void show(){
		JFileChooser chooser = new JFileChooser();
		chooser.setDialogTitle( "Add" );

		// The target directory is read before the chooser opens, and the copy below uses this
		// path.
		String dir = MibeVexConfiguration.getInstance().getWsconfigDir();

		chooser.setFileFilter( new FileFilter(){
			public String getDescription(){
				return "MibeVex Configuration (.wsconfig)";
			}

			public boolean accept( File file ){
				if ( file.isDirectory() )
					return true;

				// Matching is on the lower-cased name, so a file named CONFIG.WSCONFIG is listed
				// as well.
				if ( file.getName().toLowerCase().endsWith( "wsconfig" ) )
					return true;

				return false;
			}
		} );

		// Pressing Cancel or closing the chooser skips the copy entirely.
		if ( chooser.showOpenDialog( fParent ) == JFileChooser.APPROVE_OPTION ){
			File f = chooser.getSelectedFile();

			try {
				FileUtils.copyFileToDirectory( f, new File( dir ) );
			} catch ( IOException e ){
				String err = e.getMessage();
				JOptionPane.showMessageDialog( fParent, "Failed to copy MibeVex configuration\n" + err, "Warning",
						JOptionPane.WARNING_MESSAGE );
			}
		}
	}
}
