/*
 * Checked exception for MibeVex failures, carrying only a message.
 */
package device.mibevex;

public class MibeVexException extends Exception {

	private static final long serialVersionUID = 1L;

	public MibeVexException(String message) {
		super(message);
	}
}
