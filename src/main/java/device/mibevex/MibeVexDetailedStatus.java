/*
 * Records one state of a MibeVex device for undo and redo. Every field is set once, in the
 * constructor, from the device's getters, and only getters follow. The four filters are taken
 * through cloneFilter, and the loaded profile through toWSPFilter.
 */
package device.mibevex;

import device.mibevex.filter.FunctionFilter;
import device.mibevex.filter.GridFilter;
import device.mibevex.filter.WSPFilter;

/**
 * Snapshot of a MibeVex device for undo and redo: its filters, the filter selection
 * and the profile loaded on the device.
 */
public class MibeVexDetailedStatus {
	private FunctionFilter fBasicFilter;
	private FunctionFilter fAdvancedFilter;
	private GridFilter fGridFilter;
	private WSPFilter fPresetFilter;
	private int fFilterSelection;
	private WSPFilter fLoadedFilter;

	public MibeVexDetailedStatus(MibeVexDevice device) {
		fBasicFilter = device.getBasicFilter().cloneFilter();
		fAdvancedFilter = device.getAdvancedFilter().cloneFilter();
		fGridFilter = device.getGridFilter().cloneFilter();
		fPresetFilter = device.getPresetFilter().cloneFilter();
		// The selection is kept as the device's numeric filter id, not as a filter object.
		fFilterSelection = device.getSelectFilterID();
		// The profile on the device is stored as a WSPFilter, the same type as the preset filter.
		fLoadedFilter = device.getMibeVexFilter().toWSPFilter();
	}

	public FunctionFilter getBasicFilter() {
		return fBasicFilter;
	}

	public FunctionFilter getAdvancedFilter() {
		return fAdvancedFilter;
	}

	public GridFilter getGridFilter() {
		return fGridFilter;
	}

	public WSPFilter getPresetFilter() {
		return fPresetFilter;
	}

	public int getFilterSelection() {
		return fFilterSelection;
	}

	public WSPFilter getLoadedFilter() {
		return fLoadedFilter;
	}
}
