/*
 * Holds the graph view's own state and forwards port count, filters, unit and modelling queries to
 * the parent MibeVexViewModel. That state is one selection flag per real port, a simulation flag
 * driven by the extra model row, and whether phase is currently shown. Ports are numbered from 1,
 * and any port above the port count reads or writes the simulation flag instead.
 */
package device.mibevex.ui;

import device.mibevex.IFilter;
import device.mibevex.MibeVexDevice;
import device.mibevex.filter.GridFilter;

public class GraphViewModel {
	private MibeVexViewModel fParentViewModel;
	protected boolean fIsShowPhase = true;
	protected boolean fIsShowSimulation = false;

	public GraphViewModel(MibeVexViewModel parent) {
		fParentViewModel = parent;

		// create the arrays for port selection
		fSelectedPorts = new boolean[fParentViewModel.getPortCount()];
		// The array is sized from the port count at construction, and every real port starts
		// selected.
		for (int index = 0; index < fSelectedPorts.length; index++)
			fSelectedPorts[index] = true;
	}

	public int getPortCount() {
		return fParentViewModel.getPortCount();
	}

	private boolean fSelectedPorts[];

	public boolean getPortSelection(int port) {
		// Port 1 maps to index 0. A port of 0 or below would fall outside the array.
		return port > getPortCount() ? fIsShowSimulation
				: fSelectedPorts[port - 1];
	}

	public boolean isShowSimuatlion() {
		return fIsShowSimulation;
	}

	/**
	 * Counts real ports only. The simulation flag does not count toward the at-least-one-port
	 * rule.
	 */
	public int getSelectedPortCount() {
		int count = 0;
		for (int index = 0; index < fSelectedPorts.length; index++)
			if (fSelectedPorts[index])
				count++;

		return count;
	}

	public void setPortSelection(int port, boolean state) {
		if (port > getPortCount())
			fIsShowSimulation = state;
		else
			fSelectedPorts[port - 1] = state;
	}

	public IFilter getSelectedFilter() {
		return fParentViewModel.getSelectedFilter();
	}

	public IFilter getCurrentFilter() {
		return fParentViewModel.getCurrentFilter();
	}

	public IFilter[] getModelingFilters() {
		return fParentViewModel.getModelingFilters();
	}

	public boolean getIsShowPhase() {
		return fIsShowPhase;
	}

	public void setShowPhase(boolean show) {
		fIsShowPhase = show;
	}

	public boolean isNM() {
		return fParentViewModel.isNM();
	}

	public boolean isPhaseNeeded() {
		// Phase is not needed when the low 20 bits of the device model equal this constant, or
		// when the selected filter is a GridFilter.
		if ((fParentViewModel.getMibeVexModel() & 0xfffff) == MibeVexDevice.MIBEVEX_100S)
			return false;

		return getSelectedFilter() instanceof GridFilter ? false : true;
	}

	public boolean isModelingEabled() {
		return fParentViewModel.isModelingEabled();
	}
}
