/*
 * Adapts the parent MibeVexViewModel's basic FunctionFilter for a filter-settings dialog. Getters
 * read the filter and the device model, and updateFilter writes edited values back. Each quantity
 * has a raw form whose name ends in 0, kept in THz, and a display form that converts it through
 * WavelengthUtil when isNM() is true. Bandwidth limits depend on the device model ID. The shape
 * names "Band Pass", "Band Stop" and "Gaussian", plus UCF file names, map to FilterType in both
 * directions.
 */
package device.mibevex.ui;

import device.mibevex.MibeVexDevice;
import device.mibevex.WavelengthUtil;
import device.mibevex.filter.FilterType;
import device.mibevex.filter.FunctionFilter;

import java.io.File;
import java.util.ArrayList;

/**
 * Define default parameters for UI Dlg initialization.
 */
public class BasicFilterViewModel {

    protected MibeVexViewModel fParentModel;
    /**
     * Reused across calls: getFilterShapeList clears and refills this one instance, so a list
     * returned earlier changes on the next call.
     */
    private ArrayList<String> filterShapeList = new ArrayList<String>();

    public BasicFilterViewModel(MibeVexViewModel pModel) {
        this.fParentModel = pModel;
    }

    // Get cached shape list
    public ArrayList<String> getFilterShapeList() {
        FunctionFilter f = fParentModel.getBasicFilter();
        this.filterShapeList.clear();
        if (f != null) {
            this.filterShapeList.add("Band Pass");
            // The 100S model offers no Band Stop here and, below, no UCF files.
            if (!is100S())
                this.filterShapeList.add("Band Stop");
            this.filterShapeList.add("Gaussian");
        }
        // UCF entries are added even when there is no filter. Only the file name is kept, without
        // its directory, which matches what getSelectedFilterShape returns for a UCF filter.
        if (!is100S()) {
            String[] fns = listAllManagedUCFFiles();
            for (String fn : fns)
                this.filterShapeList.add((new File(fn)).getName());
        }
        return filterShapeList;
    }

    // Freq bounds
    // For MibeVex model: always THz.
    // For User view below: THz or NM based on chart settings

    // START freq @ Tab 0
    public double getStartFrequency0() {
        return fParentModel.getStartFrequency();
    }

    // STOP freq @ Tab 0
    public double getStopFrequency0() {
        return fParentModel.getStopFrequency();
    }

    // CENTER freq @ Tab 0
    public double getCenterFrequency0() {
        // Falls back to 0 when the parent has no basic filter. The other filter getters follow the
        // same pattern.
        double freq = 0;
        FunctionFilter f0 = getFilter();
        if (f0 != null)
            freq = f0.getCenterFrequency();
        return freq;
    }

    // Max bandwidth @ Tab 0, overridden for known models
    public double getMaxBandwidth0() {
        // 10.001 survives only when there is no parent model. Otherwise the limit starts at 1.2
        // times the start-stop span, so 191 to 196 THz gives 6.0. The switch then replaces that
        // value for the 100 and 120 series models.
        double bw = 10.001;
        if (this.fParentModel != null) {
            double b = Math.abs(this.fParentModel.getStartFrequency() - this.fParentModel.getStopFrequency());
            bw = 1.2 * b;
            switch (this.fParentModel.getMibeVexModel()) {
                case MibeVexDevice.MIBEVEX_100S:
                case MibeVexDevice.MIBEVEX_100M:
                    bw = 1.001;
                    break;
                case MibeVexDevice.MIBEVEX_120S:
                case MibeVexDevice.MIBEVEX_120M:
                    bw = 10.001;
                    break;
                default:
                    break;
            }
        }
        return bw;
    }

    public double getMinBandwidth0() {
        // The 100S and 100M cases repeat this default. Only 120S and 120M raise the floor to
        // 0.9999, and other models keep 0.0099.
        double bw = 0.0099;

        if (this.fParentModel != null) {
            switch (this.fParentModel.getMibeVexModel()) {
                case MibeVexDevice.MIBEVEX_100S:
                case MibeVexDevice.MIBEVEX_100M:
                    bw = 0.0099;
                    break;
                case MibeVexDevice.MIBEVEX_120S:
                case MibeVexDevice.MIBEVEX_120M:
                    bw = 0.9999;
                    break;
                default:
                    break;
            }
        }
        return bw;
    }

    public double getBandwidth0() {
        double bw = 0;
        FunctionFilter f0 = getFilter();
        if (f0 != null)
            bw = f0.getBandwidth();
        return bw;
    }

    public double getMinWindow0() {
        return 0.00999;
    }

    public double getMaxWindow0() {
        return 10.000001;
    }

    // Freq range for User view based on Chart settings
    public double getStartFrequency() {
        // In nm the bounds swap: the start bound is computed from the stop frequency and the stop
        // bound from the start frequency, because wavelength falls as frequency rises.
        if (this.isNM()) {
            return WavelengthUtil.THz2NM(getStopFrequency0());
        }
        return getStartFrequency0();
    }

    public double getStopFrequency() {
        if (this.isNM()) {
            return WavelengthUtil.THz2NM(getStartFrequency0());
        }
        return getStopFrequency0();
    }

    // Get bandwidth config based on Chart setting

    // bandwidth min, converted at the stop frequency
    public double getMinBandwidth() {
        // The limits are converted with the stop frequency as reference, while getBandwidth and
        // getWindowSize convert at the filter's center. A limit and a value of equal THz width can
        // therefore convert against different reference frequencies.
        if (this.isNM()) {
            return WavelengthUtil.BandwidthTHz2NM(getStopFrequency0(), getMinBandwidth0());
        }
        return getMinBandwidth0();
    }

    // bandwidth max, converted at the stop frequency
    public double getMaxBandwidth() {
        if (this.isNM()) {
            return WavelengthUtil.BandwidthTHz2NM(getStopFrequency0(), getMaxBandwidth0());
        }
        return getMaxBandwidth0();
    }

    // window min, converted at the stop frequency
    public double getMinWindow() {
        if (this.isNM()) {
            return WavelengthUtil.BandwidthTHz2NM(getStopFrequency0(), getMinWindow0());
        }
        return getMinWindow0();
    }

    // window max, converted at the stop frequency
    public double getMaxWindow() {
        if (this.isNM()) {
            return WavelengthUtil.BandwidthTHz2NM(getStopFrequency0(), getMaxWindow0());
        }
        return getMaxWindow0();
    }

    public double getCenterFrequency() {
        if (this.isNM()) {
            return WavelengthUtil.THz2NM(getCenterFrequency0());
        }
        return getCenterFrequency0();
    }

    public double getBandwidth() {
        if (this.isNM()) {
            // A width converts at the filter's center frequency in THz, because the nm width
            // matching a given THz width depends on where in the spectrum it lies.
            return WavelengthUtil.BandwidthTHz2NM(getCenterFrequency0(), getBandwidth0());
        }
        return getBandwidth0();
    }

    public int getPortCount() {
        return this.fParentModel.getPortCount();
    }

    public boolean isFullSpectrum() {
        boolean full = false;
        FunctionFilter f = getFilter();
        // Full spectrum means the filter is not windowed. The result is false when there is no
        // filter.
        if (f != null)
            full = !f.isWindowed();
        return full;
    }

    public void updateFilter(
            String shapeName,
            float center,
            float bw,
            float attn, int port, boolean isFull, float win
    ) {
        FunctionFilter f0 = getFilter();
        // Nothing is changed or notified when the parent has no basic filter.
        if (f0 != null) {
            FilterType type = getFilterType(shapeName);

            if (this.isNM()) {
                // bw must be converted before center, because BandwidthNM2THz needs the center
                // while it is still in nm. Swapping these two lines would pass a THz value where
                // nm is expected.
                bw = (float) WavelengthUtil.BandwidthNM2THz(center, bw);
                center = (float) WavelengthUtil.NM2THz(center);
            }

            // Center and bandwidth always reach the filter in THz. The fifth argument is fixed at
            // 0, and the isNM() flag is passed along.
            f0.setupFilter(type, center, bw, attn, 0, port, win, this.isNM());
            f0.setWindowed(!isFull);
            // The UCF selection is registered with the parent before update(), and the parent is
            // notified only after update() has run.
            if (type == FilterType.UCF)
                this.fParentModel.setUCFSelection(shapeName, f0);
            f0.update();
            this.fParentModel.notifyFilterUpdate();
        }
    }

    public String getSelectedFilterShape() {
        String shapeName = null;
        FunctionFilter f = getFilter();
        if (f != null) {
            FilterType type = f.getType();

            // The result stays null for any other type, such as BLOCKALL, or when there is no
            // filter.
            if (type == FilterType.BANDPASS)
                shapeName = "Band Pass";
            else if (type == FilterType.BANDSTOP)
                shapeName = "Band Stop";
            else if (type == FilterType.GAUSSIAN)
                shapeName = "Gaussian";
            else if (type == FilterType.UCF)
                shapeName = (new File(f.getUCFxFilter())).getName();
        }
        return shapeName;
    }

    public double getWindowSize0() {
        double win = 0;
        FunctionFilter f0 = getFilter();
        if (f0 != null)
            win = f0.getWindow();
        return win;
    }

    public double getWindowSize() {
        if (this.isNM()) {
            return WavelengthUtil.BandwidthTHz2NM(getCenterFrequency0(), getWindowSize0());
        }
        return getWindowSize0();
    }

    public double getAttn() {
        double attn = 0;
        FunctionFilter f0 = getFilter();
        if (f0 != null)
            attn = f0.getAttn();
        return attn;
    }

    public int getPort() {
        int port = 0;
        FunctionFilter f0 = getFilter();
        if (f0 != null)
            port = f0.getPort();
        return port;
    }

    public FilterType getFilterType() {
        // Reports BANDPASS when there is no filter, whereas getSelectedFilterShape returns null in
        // that case.
        FilterType value = FilterType.BANDPASS;
        FunctionFilter filter = getFilter();
        if (filter != null)
            value = filter.getType();
        return value;
    }

    public FunctionFilter getFilter() {
        return this.fParentModel.getBasicFilter();
    }

    public String[] listAllManagedUCFFiles() {
        return this.fParentModel.listAllManagedUCFFiles();
    }

    public boolean is100S() {
        // Only the low 20 bits of the model value are compared. The switches in the
        // bandwidth-limit methods match the whole value.
        final int ID = this.fParentModel.getMibeVexModel() & 0x000FFFFF;
        return (ID == MibeVexDevice.MIBEVEX_100S);
    }


    public boolean isNM() {
        return this.fParentModel.isNM();
    }

    protected FilterType getFilterType(String shapeName) {
        // Unrecognised names map to BLOCKALL. The "ucf" suffix test is case-sensitive, and
        // shapeName must not be null.
        FilterType out = FilterType.BLOCKALL;
        if (shapeName.equals("Band Pass"))
            out = FilterType.BANDPASS;
        else if (shapeName.equals("Band Stop"))
            out = FilterType.BANDSTOP;
        else if (shapeName.equals("Gaussian"))
            out = FilterType.GAUSSIAN;
        else if (shapeName.endsWith("ucf"))
            out = FilterType.UCF;
        return out;
    }

}
