/*
 * Adapts one MibeVex device and the explorer tree for the UI. The constructor registers with both
 * sources, and onEvent re-fires every event they send to this model's own listeners, so
 * deinitialze must be called to detach it. Device getters use a fixed fallback when no device is
 * held. The selection and listing methods walk the explorer tree to find files by name or by
 * extension, load a match into a filter and then call notifyFilterUpdate.
 */
package device.mibevex.ui;

import device.mibevex.IFilter;
import device.mibevex.MibeVexDevice;
import device.mibevex.MibeVexException;
import device.mibevex.filter.FunctionFilter;
import device.mibevex.filter.GridFilter;
import device.mibevex.filter.ModelingFilter;
import device.mibevex.filter.WSPFilter;
import device.mibevex.filter.MibeVexFilter;

import java.io.File;
import java.util.ArrayList;

import module.system.ExplorerModel;
import module.system.ITreeNodeVisitor;
import module.system.TreeNode;

import wavemanager.AppContext;
import wavemanager.EventListenerRegistry;
import wavemanager.IEvent;
import wavemanager.IEventListener;
import wavemanager.IEventSource;

public class MibeVexViewModel implements IEventListener, IEventSource
{
	/**
	 * Device found by the constructor's name; read by every getter.
	 */
	private MibeVexDevice fDevice;
	/**
	 * The three child view models are built with this instance as their parent.
	 */
	private BasicFilterViewModel basicFilterViewModel;
	private AdvancedFilterViewModel advancedFilterViewModel;
	private GraphViewModel graphViewModel;

	/**
	 * Tree of managed files, walked by the selection and listing methods.
	 */
	private ExplorerModel fExplorerModel;
	/**
	 * Listeners of this view model; filled through addEventListener and fed by fireEvent.
	 */
	protected EventListenerRegistry fListenerRegistry = new EventListenerRegistry();

	/**
	 * The explorer model is fetched first, then the device, then the child view models; this model
	 * joins the device's listeners last.
	 */
	public MibeVexViewModel(final String deviceName)	{
		fExplorerModel = (ExplorerModel)AppContext.getInstance().getDevice( "expdev");
		fExplorerModel.addEventListener(this);
		
		fDevice = (MibeVexDevice)AppContext.getInstance().getDevice(deviceName);
		basicFilterViewModel = new BasicFilterViewModel(this);
		advancedFilterViewModel = new AdvancedFilterViewModel(this);
		graphViewModel = new GraphViewModel(this);
		fDevice.addEventListener(this);
	}

	/**
	 * Detaches from the device and the explorer model so this instance gets no more of their
	 * events.
	 */
	public void deinitialze() {
		if (fDevice != null) {
			fDevice.removeEventListener(this);
		}
		fExplorerModel.removeEventListener(this);
	}
	
	public BasicFilterViewModel getBasicFilterViewModel() {
		return basicFilterViewModel;
	}

	public AdvancedFilterViewModel getAdvancedFilterViewModel() {
		return advancedFilterViewModel;
	}
	
	public GraphViewModel getGraphViewModel() {
		return graphViewModel;
	}
	
	/**
	 * Builds the tab label: the serial part, the model name, then the band suffix. For example, id
	 * "123" with label "A", model MIBEVEX_8000S and band "L" gives "SN123A   WS8000S/L". With no
	 * driver the label is "SN" + id + four spaces. If the label lookup throws, the serial part
	 * becomes "remote  " with no SN. An unlisted model adds no name.
	 */
	public String getTabText()	{
		String text = "NULL Device";
		
		if (fDevice != null) {
			int model = fDevice.getMibeVexModel();
			String bandMode = fDevice.getBandMode();
			
			if (fDevice.getMibeVexDriver() == null)
			{
				String snID = fDevice.getId();
				snID = "SN" + snID;
				text = snID+"    ";
			} else {
				String snID = fDevice.getId();
				snID = "SN" + snID;
				// Removes "remote" from the id before the driver label is appended.
				snID = snID.replace("remote", "");
				try {
					snID += fDevice.getMibeVexDriver().getMibeVexLabel();
			
					text= snID + "   ";
				}
				catch (MibeVexException e) {
					text = "remote  ";
				}
			}
			
			switch( model) {
				case MibeVexDevice.MIBEVEX_100S:		text += "WS100S"; break;
				case MibeVexDevice.MIBEVEX_120S:		text += "WS120S"; break;
				case MibeVexDevice.MIBEVEX_500S:		text += "WS500S"; break;
				case MibeVexDevice.MIBEVEX_1000S:		text += "WS1000S"; break;
				case MibeVexDevice.MIBEVEX_4000S:		text += "WS4000S"; break;
				case MibeVexDevice.MIBEVEX_8000S:		text += "WS8000S"; break;
				case MibeVexDevice.MIBEVEX_8008S:		text += "WS8008S"; break;
				case MibeVexDevice.MIBEVEX_16000S:		text += "WS16000S"; 
													// Only the 16000S carries a port layout suffix: 64
													// ports give _4x16, 96 give _8x12 and 100 give
													// _10x10; any other count adds nothing.
													if( fDevice.getPortCount() == 64) 
													{text += "_4x16";}
													else if(fDevice.getPortCount() == 96)
													{text += "_8x12";}
													else if(fDevice.getPortCount() == 100)
													{text += "_10x10";}
													break;
													
				case MibeVexDevice.MIBEVEX_100M:		text += "WS100M"; break;
				case MibeVexDevice.MIBEVEX_120M:		text += "WS120M"; break;
				case MibeVexDevice.MIBEVEX_1000M:		text += "WS1000M"; break;
				case MibeVexDevice.MIBEVEX_4000M:		text += "WS4000M"; break;
				case MibeVexDevice.MIBEVEX_8000M:		text += "WS8000M"; break;
				case MibeVexDevice.MIBEVEX_8008M:		text += "WS8008M"; break;
													
				case MibeVexDevice.MIBEVEX_1000E:		text += "WS1000E"; break;
				case MibeVexDevice.MIBEVEX_4000E:		text += "WS4000E"; break;
			}
			
			// Only the band modes L, X and 1u add a suffix; any other mode leaves the text
			// unchanged.
			if(bandMode.equals("L")) {
				text += "/L";
			} else if(bandMode.equals("X"))	{
				text += "/X";
			} else if(bandMode.equals("1u")) {
				text += "/1u";
			}
		}
		
		return text;
	}
	
	/**
	 * Returns 191.25 when no device is held.
	 */
	public double getStartFrequency() {
		double frequency = 191.25;
		if (fDevice != null) {
			frequency = fDevice.getStartFrequency();
		}
		return frequency;
	}
	
	/**
	 * Returns 196.25 when no device is held.
	 */
	public double getStopFrequency() {
		double frequency = 196.25;
		if (fDevice != null) {
			frequency = fDevice.getStopFrequency();
		}
		return frequency;
	}
	
	/**
	 * Returns 1 when no device is held, so callers never see zero ports from this fallback.
	 */
	public int getPortCount() {
		int portCount = 1;
		if (fDevice != null) {
			portCount = fDevice.getPortCount();
		}
		return portCount;
	}
	
	public String getDeviceId() {
		String deviceId = null;
		if (fDevice != null) {
			deviceId = fDevice.getId();
		}
		return deviceId;
	}
	
	/**
	 * Falls back to MIBEVEX_1000S when no device is held.
	 */
	public int getMibeVexModel() {
		int mibeVexModel = MibeVexDevice.MIBEVEX_1000S;
		if (fDevice != null) {
			mibeVexModel = fDevice.getMibeVexModel();
		}
		return mibeVexModel;
	}
	
	public void setSelectedFilter(int selectedFilter) {
		if (fDevice != null) {
			fDevice.setSelectedFilter(selectedFilter);
		}
	}

	public IFilter getSelectedFilter() {
		IFilter filter = null;
		if (fDevice != null) {
			filter = fDevice.getSelectedFilter();
		}
		return filter;
	}
	
	/**
	 * Returns the device's selected filter id, or BASIC_FILTER with no device.
	 */
	public int getSelectedFilterType() {
		int selectedFilterType = MibeVexDevice.BASIC_FILTER;
		if (fDevice != null) {
			selectedFilterType = fDevice.getSelectFilterID();
		}
		return selectedFilterType;
	}
	
	/**
	 * Returns the device's MibeVex filter, which is separate from the selected filter of
	 * getSelectedFilter.
	 */
	public IFilter getCurrentFilter() {
		MibeVexFilter currentFilter = null;
		if (fDevice != null) {
			currentFilter = fDevice.getMibeVexFilter();
		}
		return currentFilter;
	}

	public IFilter[] getModelingFilters() {
		ModelingFilter[] modelingFilters = null;
		if (fDevice != null) {
			modelingFilters = fDevice.getModelingFilters();
		}
		return modelingFilters;
	}
	
	public FunctionFilter getBasicFilter() {
		FunctionFilter basicFilter = null;
		if (fDevice != null) {
			basicFilter = fDevice.getBasicFilter();
		}
		return basicFilter;
	}
	
	public FunctionFilter getAdvancedFilter() {
		FunctionFilter advancedFilter = null;
		if (fDevice != null) {
			advancedFilter = fDevice.getAdvancedFilter();
		}
		return advancedFilter;
	}
	
	public WSPFilter getPresetFilter() {
		WSPFilter presetFilter = null;
		if (fDevice != null) {
			presetFilter = fDevice.getPresetFilter();
		}
		return presetFilter;
	}
	
	public GridFilter getGridFilter() {
		GridFilter gridFilter = null;
		if (fDevice != null) {
			gridFilter = fDevice.getGridFilter();
		}
		return gridFilter;
	}
	
	public void notifyFilterUpdate() {
		if (fDevice != null) {
			fDevice.notifyFilterUpdate();
		}
	}
	
	/**
	 * Matches the file name only, with case-sensitive equals, against each file node of type 4.
	 * The first match loads into the preset filter and listeners are notified. Any exception
	 * inside the visitor makes that node count as a non-match.
	 */
	public void setWSPSelection( final String _wspfile) {
		fExplorerModel.walkTree(fExplorerModel.getRootNode(), new ITreeNodeVisitor(){
			
			@Override
			public boolean visitTreeNode(TreeNode _node) {
				if (_node != null){
					if( _node.getType() == 4)
					{
						File nodeFile = (File)_node.getData();
						try {
							if (nodeFile != null && nodeFile.isFile()) {
								String wspName = nodeFile.getName();
								if( wspName != null && wspName.equals(_wspfile))
								{
									getPresetFilter().loadWSPFile(nodeFile.getCanonicalPath());
									notifyFilterUpdate();
									return true;
								}
								
								return false;
							}
						} catch (Exception e) {
							return false;
						}
					}
						return false;
				}
				return false;
			}
		});
	}
	
	/**
	 * Same tree search as setWSPSelection, but the matched file's canonical path is set as the UCF
	 * file of the given filter.
	 */
	public void setUCFSelection( final String _ucffile, final FunctionFilter _filter) {
		fExplorerModel.walkTree(fExplorerModel.getRootNode(), new ITreeNodeVisitor(){
			
			@Override
			public boolean visitTreeNode(TreeNode _node) {
				if (_node != null){
					if( _node.getType() == 4)
					{
						File nodeFile = (File)_node.getData();
						try {
							if (nodeFile != null && nodeFile.isFile()) {
								String ucfName = nodeFile.getName();
								if( ucfName != null && ucfName.equals(_ucffile))
								{
									_filter.setUCFFile(nodeFile.getCanonicalPath());
									notifyFilterUpdate();
									return true;
								}
								
								return false;
							}
						} catch (Exception e) {
							return false;
						}
					}
						return false;
				}
				return false;
			}
		});
	}
	
	/**
	 * Reports the preset filter's UCF file name, or null when there is no preset filter.
	 */
	public String getWSPSelection() {
		String UCFFileName = null;
		
		if(getPresetFilter() != null) {
			UCFFileName = getPresetFilter().getUCFFile();
		}
		
		return UCFFileName;
	}
	
	/**
	 * Collects the canonical paths of file nodes of type 4 whose lowercased path ends in "wsp".
	 * The visitor returns false for every node and gathers the paths as a side effect. Returns an
	 * empty array when nothing matches.
	 */
	public String[] listAllManagedWSPFiles() {
		final ArrayList<String> fileNames = new ArrayList<String>();
		fExplorerModel.walkTree(fExplorerModel.getRootNode(), new ITreeNodeVisitor(){
			
			@Override
			public boolean visitTreeNode(TreeNode _node) {
				if (_node != null){
					if( _node.getType() == 4)
					{
						File nodeFile = (File)_node.getData();
						try {
							if (nodeFile != null && nodeFile.isFile()) {
								String sCanonicalPath = nodeFile.getCanonicalPath();
								if(	sCanonicalPath != null &&
									sCanonicalPath.toLowerCase().endsWith("wsp")){
									fileNames.add(sCanonicalPath);
								}
							}
						} catch (Exception e) {
							return false;
						}
					}
				}
				return false;
			}
		});

		return fileNames.toArray(new String[0]);
	}
	
	/**
	 * Same collection as listAllManagedWSPFiles, for paths ending in "ucf".
	 */
	public String[] listAllManagedUCFFiles() {
		final ArrayList<String> fileNames = new ArrayList<String>();
		fExplorerModel.walkTree(fExplorerModel.getRootNode(), new ITreeNodeVisitor(){
			
			@Override
			public boolean visitTreeNode(TreeNode _node) {
				if (_node != null){
					if( _node.getType() == 4)
					{
						File nodeFile = (File)_node.getData();
						try {
							if (nodeFile != null && nodeFile.isFile()) {
								String sCanonicalPath = nodeFile.getCanonicalPath();
								if(	sCanonicalPath != null &&
									sCanonicalPath.toLowerCase().endsWith("ucf")){
									fileNames.add(sCanonicalPath);
								}
							}
						} catch (Exception e) {
							return false;
						}
					}
				}
				return false;
			}
		});

		return fileNames.toArray(new String[0]);
	}
	
	/**
	 * Only the low 20 bits of the model are compared: saving is refused for 100S and 120S, and
	 * also when no device is held.
	 */
	public boolean isSaveAllowed() {
		boolean bResult = false;
		
		if (fDevice != null) 
		{
			int mibeVexModel = getMibeVexModel();
			if( (mibeVexModel & 0x000FFFFF) != MibeVexDevice.MIBEVEX_100S && 
				(mibeVexModel & 0x000FFFFF) != MibeVexDevice.MIBEVEX_120S)
			{	
				bResult = true;
			}
			else {
				bResult = false;
			}
		}
		
		return bResult;
	}
	
	/**
	 * Restore is refused only for 100S, by the same low 20 bit comparison, or when no device is
	 * held.
	 */
	public boolean isRestoreAllowed() {
		boolean bResult = false;
		
		if (fDevice != null) 
		{
			if( (getMibeVexModel() & 0x000FFFFF) == MibeVexDevice.MIBEVEX_100S) {
				bResult = false;
			}
			else {
				bResult = true;
			}
		}
		
		return bResult;
	}
	
	public boolean isUndoAllowed() {
		boolean bResult = false;
		
		if (fDevice != null) {
			bResult = fDevice.isUndoAllowed();
		}
		
		return bResult;
	}
	
	public boolean isRedoAllowed() {
		boolean bResult = false;
		
		if (fDevice != null) {
			bResult = fDevice.isRedoAllowed();
		}
		
		return bResult;
	}
	
	public boolean isBlockallAllowed() {
		return true;
	}
	
	public boolean isTransmitAllowed() {
		boolean bResult = false;
		
		if (fDevice != null) 
			bResult = (fDevice.getMibeVexModel() & 0x000FFFFF) != MibeVexDevice.MIBEVEX_100S;
		 
		return bResult;
	}

	/**
	 * Apply is offered only while the device reports its filter as not yet applied.
	 */
	public boolean isApplyAllowed() {
		boolean bResult = false;
		
		if (fDevice != null) 
			bResult = !fDevice.isFilterApplied();
		 
		return bResult;
	}
	
	public boolean isNM() {
		boolean bResult = false;
		
		if (fDevice != null) 
			bResult = fDevice.isNM();
		 
		return bResult;
	}
	
	/**
	 * Unlike the other flags, this one defaults to true when no device is held.
	 */
	public boolean isModelingEabled() {
		boolean bResult = true;
		
		if (fDevice != null) 
			bResult = fDevice.isModelingEabled();
		 
		return bResult;
	}
	
	/**
	 * Every event from the device or the explorer model is passed on unchanged, whatever its id.
	 */
	@Override
	public void onEvent(IEvent _event) {
		if( _event.getId().equals( "treeupdate")) {
		}
		
		fireEvent(_event);
	}

	@Override
	public void addEventListener(IEventListener _listener) {
		fListenerRegistry.addListener(_listener);
	}

	@Override
	public void removeEventListener(IEventListener _listener) {
		fListenerRegistry.removeListener(_listener);
	}

	public void fireEvent(IEvent _event) {
		fListenerRegistry.fireEvent(_event);
	}

}
