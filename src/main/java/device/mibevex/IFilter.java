/*
 * Contract for a filter made of indexed points, each with frequency, attenuation, phase and port,
 * spanning a start to stop frequency range.
 */
package device.mibevex;

public interface IFilter {
	float getStartFrequency();
	float getStopFrequency();
	int getSize();
	float getFrequency(int index);
	float getAttn(int index);
	float getPhase(int index);
	int getPort(int index);
	String getUCFXString();
	int update();
	boolean isValid();
}
