/*
 * Lists the names of the view model's managed WSP files and keeps the list's selection in step
 * with the model's WSP selection. Picking an item passes its name to setWSPSelection. View-model
 * events rebuild the list and move the selection to the model's current file. At start-up the
 * first file, if there is one, is selected, and the selection listener pushes it to the model.
 */
package device.mibevex.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.io.File;
import java.util.ArrayList;

import javax.swing.AbstractListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import wavemanager.IEvent;
import wavemanager.IEventListener;

/**
 * Preset filter panel
 *
 */
public class PresetFilterView implements IEventListener
{

	private static Logger logger = LoggerFactory.getLogger("presetview");
	private JList fFileList;
	private JPanel fBackPanel;
	private FileListModel fListModel;
	private MibeVexViewModel fViewModel;


	public PresetFilterView(MibeVexViewModel viewModel)
	{
		fViewModel = viewModel;
		fViewModel.addEventListener(this);		
		initialize();
	}	
	
	private void initialize()
	{	
		fBackPanel = new JPanel();
		fBackPanel.setLayout(new BorderLayout());		
		
		fListModel = new FileListModel();
		fFileList = new JList(fListModel);
		JScrollPane scrollPane = new JScrollPane(fFileList);
		fBackPanel.add(scrollPane, BorderLayout.CENTER);
	
		fFileList.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// Fires for every selection change, including the ones made by code in initialize
				// and updateView. With nothing selected the value is null and is passed on as is.
				String filename = (String)fFileList.getSelectedValue();
				updateFilter(filename);				
			}
		});		
		
		// update file list
		fListModel.changed();
		// select first item
		if (fListModel.getSize() > 0) {
			fFileList.setSelectedIndex(0);
		}		
	}
	
	public Component getComponent()
	{
		return fBackPanel;
	}
			
	private void updateFilter(String filename)
	{
		fViewModel.setWSPSelection(filename);		
	}
	
	@Override
	public void onEvent(IEvent event)
	{
		updateView();		
	}
	
	private void updateView() 
	{		
		String wsp = fViewModel.getWSPSelection();		
		fListModel.changed();
		// !if wsp is null the last selected item will be preserved!
		if (wsp != null) {
			try {
				// The model may hold a full path, but the list shows names only, so only the base
				// name is compared. Errors are logged rather than thrown.
				String file = new File(wsp).getName();
				// not to mess up file listbox
				if (!file.equals(fFileList.getSelectedValue())) {
					fFileList.setSelectedValue(file, true);
				}
			} catch (Throwable e) {
				logger.error("Failed to update PresetView", e);
			}
		}
	}
	
	class FileListModel extends AbstractListModel 
	{
		private static final long serialVersionUID = 1L;
		
		private ArrayList<String> filelist = new ArrayList<String>();
		
		/**
		 * An index past the end returns the placeholder "N.A." instead of throwing.
		 */
		public Object getElementAt(int index) 
		{
			if (index < filelist.size()) {
				return filelist.get(index);
			} else {
				return "N.A.";
			}			
		}

		public int getSize() 
		{
			return filelist.size();
		}

		public boolean contains(String filename)
		{
			return filelist.contains(filename);
		}
		
		public void changed() 
		{
			// Rebuilds the whole list from the model and keeps only each file's base name.
			String[] wspFiles = fViewModel.listAllManagedWSPFiles();
			filelist.clear();
			for (String file : wspFiles) {
				filelist.add(new File(file).getName());
			}
			// The change event covers the whole rebuilt list.
			fireContentsChanged(this, 0, filelist.size()-1);
		}
	}
}
