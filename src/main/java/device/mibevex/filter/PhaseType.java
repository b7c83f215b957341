/*
 * Three phase kinds with text conversion. getPhaseType matches case-insensitively and returns null
 * for null or unknown text; toString gives the capitalized names.
 */
package device.mibevex.filter;

public enum PhaseType
{
    PHASE,
    DELAY,
    DISPERSION;
	
	public static PhaseType getPhaseType(String type)
	{
		PhaseType phaseType = null;

		if (type != null)
		{
			String lowerCase = type.toLowerCase();
			if (lowerCase.equals("phase"))
			{
				phaseType = PhaseType.PHASE;
			}
			else if (lowerCase.equals("delay"))
			{
				phaseType = PhaseType.DELAY;
			}
			else if (lowerCase.equals("dispersion"))
			{
				phaseType = PhaseType.DISPERSION;
			}
		}

		return phaseType;
	}
	
	public static String toString(PhaseType phaseType)
	{
		String type = "Phase";
		
		// A null argument makes this switch throw NullPointerException.
		switch (phaseType)
		{
		case DELAY:
			type = "Delay";
			break;
		case DISPERSION:
			type = "Dispersion";
			break;
		case PHASE:
			type = "Phase";
			break;
		default:
			type = "Phase";
			break;
		}
		
		return type;
	}
}
