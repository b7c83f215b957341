/*
 * The states a MibeVex can report: unknown, ready, applying, error and offline.
 */
package device.mibevex;

public enum MibeVexStatus {
	UNKNOWN,
	READY,
	APPLYING,
	ERROR,
	OFFLINE, // mibevex offline
}
