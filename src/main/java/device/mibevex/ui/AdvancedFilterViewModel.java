/*
 * Exposes the parent view model's advanced filter to the UI, adding phase, delay, dispersion and
 * repeat settings to the inherited basic ones. updateFilter writes every setting in one pass. In
 * nanometre mode it first converts the input to terahertz, then updates the filter and notifies
 * the parent model. The getters read back from the same filter and convert the repeat interval and
 * its limits to nanometres when needed. They fall back to fixed defaults when the parent has no
 * advanced filter.
 */
package device.mibevex.ui;

import device.mibevex.WavelengthUtil;
import device.mibevex.filter.FilterType;
import device.mibevex.filter.FunctionFilter;
import device.mibevex.filter.PhaseType;

public class AdvancedFilterViewModel extends BasicFilterViewModel{

	public AdvancedFilterViewModel( MibeVexViewModel parentModel ){
		super( parentModel );
	}

	public FunctionFilter getFilter(){
		return this.fParentModel.getAdvancedFilter();
	}

	public void updateFilter( String filterType, float centerFrequency, float bandwidth, float attn, int port,
			boolean isFull, float windowBandwidth, String phaseType, float phaseValue, float delayValue, float dispersionValue,
			boolean repeat, float repeatInterval, int repeatTimes ){
		FunctionFilter filter = getFilter();
		if ( filter != null ){
			FilterType ftype = getFilterType( filterType );

			// The three bandwidth conversions use centerFrequency while it is still in nanometres,
			// so they must run before centerFrequency itself is converted.
			if ( isNM() ){
				// convert NM to THz
				bandwidth = (float) WavelengthUtil.BandwidthNM2THz( centerFrequency, bandwidth );
				repeatInterval = (float) WavelengthUtil.BandwidthNM2THz( centerFrequency, repeatInterval );
				windowBandwidth = (float) WavelengthUtil.BandwidthNM2THz( centerFrequency, windowBandwidth );

				centerFrequency = (float) WavelengthUtil.NM2THz( centerFrequency );
			}

			filter.setupFilter( ftype, centerFrequency, bandwidth, attn, 0.0f, port, windowBandwidth, isNM() );
			filter.setWindowed( !isFull );

			// UCF filters are also recorded in the parent model under the given type name.
			if ( ftype == FilterType.UCF ){
				fParentModel.setUCFSelection( filterType, filter );
			}

			// advanced settings
			filter.setPhaseType( PhaseType.getPhaseType( phaseType ) );
			filter.setPhaseValue( phaseValue );
			filter.setDelayValue( delayValue );
			filter.setDispersionValue( dispersionValue );

			filter.setRepeat( repeat );
			filter.setRepeatInterval( repeatInterval );
			filter.setRepeatTimes( repeatTimes );

			// Called after every setter, so the filter updates with the full set of values, and
			// the parent is notified last.
			filter.update();
			fParentModel.notifyFilterUpdate();
		}
	}

	/**
	 * These are the repeat-interval limits in terahertz, set just outside 0.01 and 10.
	 */
	public double getMinRepeat0(){
		return 0.00999;
	}

	public double getMaxRepeat0(){
		return 10.000001;
	}

	/**
	 * In nanometre mode the terahertz limit is converted as a bandwidth at the stop frequency,
	 * while getRepeatInterval converts at the centre frequency.
	 */
	public double getMinRepeat(){
		if ( isNM() ){
			return WavelengthUtil.BandwidthTHz2NM( getStopFrequency0(), getMinRepeat0() );
		}
		return getMinRepeat0();
	}

	public double getMaxRepeat(){
		if ( isNM() ){
			return WavelengthUtil.BandwidthTHz2NM( getStopFrequency0(), getMaxRepeat0() );
		}
		return getMaxRepeat0();
	}

	public String getPhaseType(){
		FunctionFilter filter = getFilter();
		if ( filter != null ){
			return PhaseType.toString( filter.getPhaseType() );
		}

		return null;
	}

	public double getPhaseValue(){
		FunctionFilter filter = getFilter();
		if ( filter != null ){
			return filter.getPhaseValue();
		}

		return 0;
	}

	public double getDelayValue(){
		FunctionFilter filter = getFilter();
		if ( filter != null ){
			return filter.getDelayValue();
		}

		return 0;
	}

	public double getDispersionValue(){
		FunctionFilter filter = getFilter();
		if ( filter != null ){
			return filter.getDispersionValue();
		}

		return 0;
	}

	public boolean isRepeatFilter(){
		FunctionFilter filter = getFilter();
		if ( filter != null ){
			return filter.isRepeat();
		}

		return false;
	}

	public double getRepeatInterval0(){
		FunctionFilter filter = getFilter();
		if ( filter != null ){
			return filter.getRepeatInterval();
		}

		return 0;
	}

	public double getRepeatInterval(){

		if ( isNM() ){
			return WavelengthUtil.BandwidthTHz2NM( getCenterFrequency0(), getRepeatInterval0() );
		}

		return getRepeatInterval0();
	}

	public int getRepeatTimes(){
		FunctionFilter filter = getFilter();
		if ( filter != null ){
			return filter.getRepeatTimes();
		}

		// With no filter the count defaults to 1, while the other getters fall back to 0, false or
		// null.
		return 1;
	}
}
