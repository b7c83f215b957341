package device.mibevex;

/**
 * Calibration data of a MibeVex, kept by the MibeVexResourceManager.
 */
public class MibeVexCalibration {
}
