/*
 * Java binding to the native wsjni library, which is loaded once when the class initializes; if it
 * cannot be loaded the program shows an error dialog and exits. Every call is a static native
 * method keyed by a device id string, and most return an int result code such as WS_SUCCESS (0) or
 * WS_ERROR (-1). ws_get_result_description turns such a code into text. Extra results come back
 * through array parameters that the native side fills. The bundled main calls ws_init first and
 * then creates device "ws1".
 */
package mibevex.device;

import javax.swing.JOptionPane;

public class MibeVexAPI {
    /* return codes */
    public static final int WS_SUCCESS = 0;
    public static final int WS_ERROR = -1;
    public static final int WS_INVALID_FILTERFORMAT = -32;

    /* for loading the filter file */
    public final static int LOADFLAG_DEFAULT = 0;
    public final static int LOADFLAG_MIBEVEX = 1;
    public final static int LOADFLAG_FLEXGRID = 2;
	 
	// try the fixed build location first, then the library path
	static {
		// System.load needs an absolute file path. Any Throwable, not just UnsatisfiedLinkError,
		// falls through to loadLibrary, which searches java.library.path for the platform file
		// name of wsjni.
		try {
			System.load("c:\\home.dev\\project\\wavemanager\\MibeVexAPP\\build\\src\\wsjni.dll");
		} catch(Throwable e1) {
			try {
				System.loadLibrary("wsjni");
			} catch (Throwable t) {
				// Both loads failed, and no native method below could run without the library. The
				// dialog uses a null parent so it centres on screen, and the process then exits
				// with status -1.
				JOptionPane.showMessageDialog(null,"Failed to load mibevex library.\nExiting ...", "Error", JOptionPane.ERROR_MESSAGE);
				t.printStackTrace();
				System.exit(-1);	
			}
		}
		

	}
	
    public static native int ws_init(String path);
    
    public static native int ws_deinit();

    public static native int ws_create_mibevex2(String deviceId, String connectionString, String userName, String password);

    /**
     * Same arguments as ws_create_mibevex2 plus loadFlags, which matches the LOADFLAG_* constants
     * defined above.
     */
    public static native int ws_create_mibevex3(String deviceId, String connectionString, String userName, String password, int loadFlags);
    
    public static native int ws_load_config(String file, String deviceId);
    
    public static native int ws_delete_mibevex(String deviceId);
    
    public static native int ws_open_mibevex(String deviceId);
    
    public static native int ws_close_mibevex(String deviceId);
    
    public static native int ws_prepare_filter(String deviceId, String file);
    
    public static native int ws_load_filter(String deviceId);
    
    public static native int ws_load_ucfx(String deviceId, String file);
    
    public static native int ws_asyncload_filter(String deviceId);
    
    public static native int ws_save_filter(String deviceId, String file);
    
    /**
     * cmd holds the outgoing bytes and buffer receives the reply. bufsize is passed as int[] so
     * the native code can write a value such as the reply length back to the caller.
     */
    public static native int ws_send_command(String deviceId, byte[] cmd, byte[] buffer, int[] bufsize);
    
    public static native int ws_recover(String deviceId, int mode);
    
    public static native int ws_read_sno(String deviceId, byte[] buffer, int bufsize);
    
    public static native int ws_get_sno(String deviceId, byte[] buffer, int bufsize);
    
    /**
     * The lowest and highest frequency are returned by writing into freqMin and freqMax rather
     * than through the return value, which stays a result code.
     */
    public static native int ws_get_frequencyrange(String deviceId, float[] freqMin, float[] freqMax);
    
    public static native int ws_get_portcount(String deviceId, int[] portcount);
    
    public static native int ws_get_partno(String deviceId, byte[] buffer, int bufsize);
    
    public static native int ws_get_status(String deviceId);
    
    public static native int ws_load_firmware(String deviceId, String file);
    
    public static native int ws_get_ucfxtext(String deviceId, byte[] buffer, int bufsize);

    public static native String ws_get_result_description(int resultCode);
    
    public static native int ws_load_predefinedprofile(String deviceId, int profile, float CenterFrequency, float Width, float Delta, int Flags);

    public static native int ws_log_message(int priority, String facility, String message);

    public static native int ws_list_devices(byte[] buffer, int bufsize);
    
    public static native int ws_compute_nextstep(String deviceId);

    public static native int ws_update_currentspectrum(String deviceId, int measurementTimeout);
    
    /**
     * The attenuation, phase and avg arrays receive the values for the given freq. compensated is
     * passed as a plain int flag.
     */
    public static native int ws_get_freqpointsetting(String deviceId, float freq, float[] attenuation, float[] phase , int[] avg, int compensated);

    public static native int ws_write_nvdata(String deviceId, byte[] buffer, int bufsize);

    public static native int ws_read_nvdata(String deviceId, byte[] buffer, int bufsize);
    
    
    /**
     * Smoke test that prints the raw return codes from init and from creating device ws1 with a
     * blank connection string.
     */
    public static void main(String[] args) {
		int rc = ws_init("");
		System.out.println("rc=" + rc);
		
		rc = ws_create_mibevex2("ws1", "", "simport", "simport");
		System.out.println("rc=" + rc);
	}
}
