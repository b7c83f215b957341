/*
 * A checked exception that carries a message and an optional cause, adding nothing else to
 * Exception.
 */
package device.mibevex;

public class MibeVexRemoteException extends Exception {

	private static final long serialVersionUID = 1L;

	
	public MibeVexRemoteException(String message) {
		super(message);
	}
	
	public MibeVexRemoteException(String message, Throwable cause) {
		super(message, cause);
	}
	
}
