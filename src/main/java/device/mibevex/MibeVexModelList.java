/*
 * Holds a fixed table that maps part-number strings to MibeVexModel records (part number, model
 * code, description), and turns a part number into a MibeVexDevice type constant. The constructor
 * fills the table once through initList. The shared instance comes from getInstance through a
 * nested holder class, so getModel always reads a map that is already complete. getModel finds the
 * record by exact key, then classifies its model string by substring tests taken in a fixed order.
 * A separate command-line path, main with parseModelList, reads a whitespace-separated text file
 * and prints Java put statements in the form that initList uses.
 */
package device.mibevex;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.LinkedHashMap;

public class MibeVexModelList {
	/**
	 * Keyed by part number. LinkedHashMap keeps insertion order, so iteration follows the order of
	 * the put calls in initList. A put with a key already present replaces the earlier record
	 * without changing its position.
	 */
	LinkedHashMap<String, MibeVexModel> modelList = new LinkedHashMap<String, MibeVexModel>();

	/**
	 * Returns the one instance held by MibeVexModelListSingleton. The JVM initializes that holder
	 * class at its first use, so the table is built on the first call rather than when this class
	 * loads.
	 */
	public static MibeVexModelList getInstance(){
		return MibeVexModelListSingleton.g_object;
	}
	
	/**
	 * Protected, so callers outside the package and its subclasses go through getInstance. main
	 * still creates its own instance here, and that instance runs initList as well.
	 */
	protected MibeVexModelList(){
		initList();
	}

	// Reads lines of "partno model description" and prints them as modelList.put(...) statements.
	void parseModelList(String modelListFile) throws FileNotFoundException {
		// The FileReader is opened before the try block, so a missing file throws
		// FileNotFoundException to the caller instead of being caught below.
		BufferedReader reader = new BufferedReader(new FileReader(new File(
				modelListFile)));
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {

				// Each line gets fresh builders and is split into three fields: the first token,
				// the second token and the rest of the line.
				StringBuilder part = new StringBuilder();
				StringBuilder type = new StringBuilder();
				StringBuilder desc = new StringBuilder();
				int pos = 0;

				// The first token is every character up to the first whitespace. A line that
				// begins with whitespace leaves part empty, and its first word then lands in type.
				while (pos < line.length()) {
					if (Character.isWhitespace(line.charAt(pos))) {
						break;
					} else {
						part.append(line.charAt(pos++));
					}
				}
				// Skips the whole run of whitespace between fields, so several spaces or tabs
				// count as one separator.
				while (pos < line.length()) {
					if (Character.isWhitespace(line.charAt(pos))) {
						pos++;
					} else {
						break;
					}
				}
				// The second token is read the same way as the first and stops at the next
				// whitespace or at the end of the line.
				while (pos < line.length()) {
					if (Character.isWhitespace(line.charAt(pos))) {
						break;
					} else {
						type.append(line.charAt(pos++));
					}
				}
				while (pos < line.length()) {
					if (Character.isWhitespace(line.charAt(pos))) {
						pos++;
					} else {
						break;
					}
				}
				// Everything left, including inner spaces and any trailing whitespace, becomes the
				// description. Example: "1097198   WS-AA-1000S-ZZ-H   MIBEVEX 1000S FILTER" gives
				// part "1097198", type "WS-AA-1000S-ZZ-H" and desc "MIBEVEX 1000S FILTER".
				while (pos < line.length()) {
					desc.append(line.charAt(pos++));
				}
				// The part number appears twice, as the map key and as the first constructor
				// argument, which matches the layout of the entries in initList. An empty line
				// still prints a statement, with three empty strings.
				System.out.println("modelList.put(\"" + part.toString() + "\""
						+ ", new MibeVexModel(" + "\"" + part.toString()
						+ "\"" + ",\"" + type.toString() + "\"" + ",\""
						+ desc.toString() + "\"" + "));");
			}
		} catch (IOException e) {
			// A read failure ends the loop after the stack trace is printed. Lines already printed
			// stay printed, and the method returns normally.
			e.printStackTrace();
		}
	}
	
	/**
	 * Called once, from the constructor. Each key equals the partno of its record. Several part
	 * numbers share one model string, for example 1169553 and 1196383, or 1247884 through 1247887,
	 * and getModel gives them the same device constant.
	 */
	public void initList(){
		
		modelList.put("10500001", new MibeVexModel("10500001","WS-AA-1000E-ZZ-H","MIBEVEX 1000E PROGRAMMABLE OPTICAL FILTER, C-BAND, FC-APC CONNECTORS"));
		modelList.put("10500002", new MibeVexModel("10500002","WS-AA-1000E-LB-H","MIBEVEX 1000E PROGRAMMABLE OPTICAL FILTER, L-BAND, FC-APC CONNECTORS"));
		modelList.put("10500003", new MibeVexModel("10500003","WS-AA-4000E-ZZ-H","MIBEVEX 4000E MULTIPORT OPTICAL PROCESSOR, C-BAND, FC-APC CONNECTORS"));
		modelList.put("10500004", new MibeVexModel("10500004","WS-AA-4000E-LB-H","MIBEVEX 4000E MULTIPORT OPTICAL PROCESSOR, L-BAND, FC-APC CONNECTORS"));
		modelList.put("1114034", new MibeVexModel("1114034","WS-AA-4000E-HU-H","UPGRADE MIBEVEX 4000E HIGH-RES CONFIGURATION, C-BAND, FC-APC"));
		modelList.put("1097198", new MibeVexModel("1097198","WS-AA-1000S-ZZ-H","MIBEVEX 1000S PROGRAMMABLE OPTICAL FILTER, C-BAND, SMALL FORM FACTOR, FC-APC CONNECTORS"));
		modelList.put("1102268", new MibeVexModel("1102268","WS-AA-1000S-LB-H","MIBEVEX 1000S PROGRAMMABLE OPTICAL FILTER, L-BAND,HIGH-RES, FC-APC CONNECTORS"));
		modelList.put("1140712", new MibeVexModel("1140712","WS-AA-1000S-LB-F","MIBEVEX 1000S PROGRAMMABLE FILTER, L-BAND, SMALL F. FACTOR, FC-PC CONNECTORS"));
		modelList.put("1102302", new MibeVexModel("1102302","WS-AA-4000S-ZZ-H","MIBEVEX 4000S MULTIPORT OPTICAL PROCESSOR, C-BAND, HIGH-RES, FC-APC CONNECTORS"));
		modelList.put("1102303", new MibeVexModel("1102303","WS-AA-4000S-LB-H","MIBEVEX 4000S MULTIPORT OPTICAL PROCESSOR, L-BAND,HIGH-RES,FC-APC CONNECTORS"));
		modelList.put("1111605", new MibeVexModel("1111605","WS-AA-4000S-RM-H","MIBEVEX 4000S WITH RACK MOUNT KIT"));
		modelList.put("1111606", new MibeVexModel("1111606","WS-AA-1000S-RM-H","MIBEVEX 1000S WITH RACKMOUNT KIT"));
		modelList.put("1134295", new MibeVexModel("1134295","WS-AA-1000S-ZZ-F","MIBEVEX 1000S PROGRAMMABLE FILTER, C-BAND,SMALL F. FACTOR, FC-PC CONN"));
		modelList.put("1126428", new MibeVexModel("1126428","WS-AA-0100S-ZZ-H","MIBEVEX 100S CHANNEL SELECTOR, C-BAND, FC-APC CONNECTORS"));
		modelList.put("1139583", new MibeVexModel("1139583","WS-AA-0120S-ZZ-H","MIBEVEX 120S PROGRAMMABLE GAIN EQUALISER, FC-APC CONNECTORS " ));
		modelList.put("1139587", new MibeVexModel("1139587","WS-AA-1000S-XB-H","MIBEVEX 1000S PROGRAMMABLE OPTICAL FILTER, C+ L-BAND " ));
		modelList.put("1139589", new MibeVexModel("1139589","WS-AA-1000S-SP-H","MIBEVEX 1000S PROGRAMMABLE OPTICAL FILTER, SINGLE POLARISATION " ));
		modelList.put("1140996", new MibeVexModel("1140996","WS-AA-4000S-XB-H","MIBEVEX 4000S PROGRAMMABLE OPTICAL PROCESSOR, C+L BAND " ));
		modelList.put("1140064", new MibeVexModel("1140064","WS-T9-1000S-EB-H","MIBEVEX 1000S, EXTENDED BANDWIDTH, NORTHWIND" ));
		modelList.put("1142398", new MibeVexModel("1142398","WS-AA-4000S-ZZ-F","MIBEVEX 4000S MULTIPORT OPTICAL PROCESSOR, C-BAND, HIGH-RES, FC-UPC CONNECTORS" ));
		modelList.put("1148770", new MibeVexModel("1148770","WS-AA-0100S-RM-H","MIBEVEX 100S CHANNEL SELECTOR, C-BAND, FC-APC CONNECTORS, RACK MOUNT" ));
		modelList.put("1149962", new MibeVexModel("1149962","WS-AA-0120S-RM-H","MIBEVEX 120S PROGRAMMABLE GAIN EQUALISER, FC-APC CONNECTORS, RACK MOUNT" ));
		modelList.put("1116811", new MibeVexModel("1116811","WS-AA-1000M-ZZ-H","MIBEVEX 1000M PROGRAMMABLE OPTICAL FILTER, C-BAND, FC-APC CONNECTORS" ));
		modelList.put("1123167", new MibeVexModel("1123167","WS-AA-4000M-ZZ-H","MIBEVEX 4000M PROGRAMMABLE OPTICAL PROCESSOR, C-BAND, FC-APC CONNECTORS" ));
		modelList.put("1123168", new MibeVexModel("1123168","WS-AA-1000M-LB-H","MIBEVEX 1000M PROGRAMMABLE OPTICAL FILTER, L-BAND, FC-APC CONNECTORS" ));
		modelList.put("1140071", new MibeVexModel("1140071","WS-AA-1000M-ZZ-F","MIBEVEX 1000M PROGRAMMABLE FILTER, C-BAND,SMALL F. FACTOR, FC-PC CONNECTORS" ));
		modelList.put("1140711", new MibeVexModel("1140711","WS-AA-1000M-LB-F","MIBEVEX 1000M PROGRAMMABLE FILTER, L-BAND,SMALL F. FACTOR, FC-PC CONNECTORS" ));
		modelList.put("1123169", new MibeVexModel("1123169","WS-AA-4000M-LB-H","MIBEVEX 4000M PROGRAMMABLE OPTICAL PROCESSOR, L-BAND, FC-APC CONNECTORS" ));
		modelList.put("1132579", new MibeVexModel("1132579","WS-AA-0120M-ZZ-H","MIBEVEX 0120M PROGRAMMABLE GAIN EQUALISER, FC-APC CONNECTORS" ));
		modelList.put("1139584", new MibeVexModel("1139584","WS-AA-0100M-ZZ-H","MIBEVEX 0100M CHANNEL SELECTOR, C-BAND, FC-APC CONNECTORS" ));
		modelList.put("1139588", new MibeVexModel("1139588","WS-AA-1000M-XB-H","MIBEVEX 1000M PROGRAMMABLE OPTICAL FILTER, C+L-BAND " ));
		modelList.put("1139590", new MibeVexModel("1139590","WS-AA-1000M-SP-H","MIBEVEX 1000M PROGRAMMABLE OPTICAL FILTER, SINGLE POLARISATION " ));
		modelList.put("1140997", new MibeVexModel("1140997","WS-AA-4000M-XB-H","MIBEVEX 4000M PROGRAMMABLE OPTICAL PROCESSOR, C+L BAND " ));
		modelList.put("1123383", new MibeVexModel("1123383","WS-CD-8000M-ZZ-M","MIBEVEX 8000M PROGRAMMABLE OPTICAL PROCESSOR, C-BAND, MTP8+LC CONNECTORS" ));
		modelList.put("1154911", new MibeVexModel("1154911","WS-CD-8001M-ZZ-M","MIBEVEX 8001M PROGRAMMABLE OPTICAL PROCESSOR,C-BAND,LOW PDL,MTP8+LC CONNECTORS" ));
		modelList.put("1139591", new MibeVexModel("1139591","WS-CD-8008M-ZZ-M","MIBEVEX 8008M PROGRAMMABLE DEMUX, C-BAND, MTP8+LC CONNECTORS " ));
		modelList.put("1140065", new MibeVexModel("1140065","WS-T9-1000M-EB-H","MIBEVEX 1000M, EXTENDED BANDWIDTH, NORTHWIND" ));
		modelList.put("1142399", new MibeVexModel("1142399","WS-AA-4000M-ZZ-F","MIBEVEX 4000M PROGRAMMABLE OPTICAL PROCESSOR, C-BAND, FC-UPC CONNECTORS" ));
		modelList.put("1152238", new MibeVexModel("1152238","WS-RY-1000M-SP-H","MIBEVEX 1000M PROGRAMMABLE OPTICAL FILTER, SINGLE POLARISATION, CONTOSO SPEC, 25NM BW" ));
		// Warranty entries put a W after the number (1000W, 4000W, 0100W, 0120W). getModel maps
		// each of these to the matching S-series constant, for example 0120W to MIBEVEX_120S.
		modelList.put("1139506", new MibeVexModel("1139506","WS-AA-0100W-W3-Z","Warranty extension 100S: 3 years instead of 1 year" ));
		modelList.put("1139507", new MibeVexModel("1139507","WS-AA-0120W-W3-Z","Warranty extension 120S/M: 3 years instead of 1 year" ));
		modelList.put("1139510", new MibeVexModel("1139510","WS-AA-1000W-W3-Z","Warranty extension 1000S/M: 3 years instead of 1 year " ));
		modelList.put("1139515", new MibeVexModel("1139515","WS-AA-4000W-W3-Z","Warranty extension 4000S/M: 3 years instead of 1 year " ));
		// The WaveSource entries use WO- codes such as 00400 and 00800. These match none of the
		// substrings tested in getModel, so their part numbers resolve to MIBEVEX_UNKNOWN.
		modelList.put("1132158", new MibeVexModel("1132158","WO-AA-00400-ZZ-H","WaveSource 400 4-channel Programmable Laser Source, FC-APC Connectors" ));
		modelList.put("1132159", new MibeVexModel("1132159","WO-AA-00800-ZZ-H","WaveSource 800 8-channel Programmable Laser Source, FC-APC Connectors" ));
		modelList.put("1132160", new MibeVexModel("1132160","WO-AA-00400-LB-H","WaveSource 400/L 4-channel Programmable Laser Source, L-Band, FC-APC Connectors" ));
		modelList.put("1132161", new MibeVexModel("1132161","WO-AA-00800-LB-H","WaveSource 800/L 8-channel Programmable Laser Source, L-Band, FC-APC Connectors" ));
		modelList.put("1169552", new MibeVexModel("1169552","WS-AA-0100S-LB-H","MibeVex 100S Channel Selector, L-Band, FC-APC Connectors" ));
		modelList.put("1169553", new MibeVexModel("1169553","WS-AA-0100M-LB-H","MibeVex 100M Channel Selector, L-Band, FC-APC Connectors" ));
		modelList.put("1196383", new MibeVexModel("1196383","WS-AA-0100M-LB-H","MibeVex 100M Channel Selector, L-Band, FC-APC Connectors" ));

		// getModel matches the A-series codes on 100A, 500A, 1000A, 4000A and 16000A and maps them
		// to S-series constants. For example, 1247874 (WS-00500A-C-M-1-AA-00) gives MIBEVEX_500S.
		modelList.put("1247870", new MibeVexModel("1247870","WS-00100A-C-S-1-AA-00","MibeVex 100A" ));
		modelList.put("1247871", new MibeVexModel("1247871","WS-00100A-C-M-1-AA-00","MibeVex 100A" ));
		modelList.put("1247872", new MibeVexModel("1247872","WS-00100A-C-R-1-AA-00","MibeVex 100A" ));

		modelList.put("1247873", new MibeVexModel("1247873","WS-00500A-C-S-1-AA-00","MibeVex 500A" ));
		modelList.put("1247874", new MibeVexModel("1247874","WS-00500A-C-M-1-AA-00","MibeVex 500A" ));
		modelList.put("1247875", new MibeVexModel("1247875","WS-00500A-C-R-1-AA-00","MibeVex 500A" ));

		modelList.put("1247876", new MibeVexModel("1247876","WS-01000A-C-S-1-AA-00","MibeVex 1000A" ));
		modelList.put("1247879", new MibeVexModel("1247879","WS-01000A-C-R-1-AA-00","MibeVex 1000A" ));
		modelList.put("1247877", new MibeVexModel("1247877","WS-01000A-C-S-2-AA-00","MibeVex 1000A" ));
		modelList.put("1247878", new MibeVexModel("1247878","WS-01000A-C-M-1-AA-00","MibeVex 1000A" ));

		modelList.put("1247884", new MibeVexModel("1247884","WS-04000A-C-S-1-AA-00","MibeVex 4000A" ));
		modelList.put("1247887", new MibeVexModel("1247887","WS-04000A-C-S-1-AA-00","MibeVex 4000A" ));
		modelList.put("1247885", new MibeVexModel("1247885","WS-04000A-C-S-1-AA-00","MibeVex 4000A" ));
		modelList.put("1247886", new MibeVexModel("1247886","WS-04000A-C-S-1-AA-00","MibeVex 4000A" ));

		modelList.put("1247892", new MibeVexModel("1247892","WS-16000A-C-S-3-AA-00","MibeVex 16000A" ));
		modelList.put("1247894", new MibeVexModel("1247894","WS-16000A-C-R-1-AA-00","MibeVex 16000A" ));
		modelList.put("1247893", new MibeVexModel("1247893","WS-16000A-C-M-3-AA-00","MibeVex 16000A" ));

		modelList.put("1247880", new MibeVexModel("1247880","WS-01000A-L-S-1-AA-00","MibeVex 1000A" ));
		modelList.put("1247888", new MibeVexModel("1247888","WS-04000A-L-S-1-AA-00","MibeVex 4000A" ));
		modelList.put("1247881", new MibeVexModel("1247881","WS-01000A-L-M-1-AA-00","MibeVex 1000A" ));
		modelList.put("1247889", new MibeVexModel("1247889","WS-04000A-L-M-1-AA-00","MibeVex 4000A" ));
		modelList.put("1247882", new MibeVexModel("1247882","WS-01000A-X-S-1-AA-00","MibeVex 1000A C+L" ));
		modelList.put("1247890", new MibeVexModel("1247890","WS-04000A-X-S-1-AA-00","MibeVex 4000A C+L" ));
		modelList.put("1247883", new MibeVexModel("1247883","WS-01000A-X-M-1-AA-00","MibeVex 1000A C+L" ));
		modelList.put("1247891", new MibeVexModel("1247891","WS-04000A-X-M-1-AA-00","MibeVex 4000A C+L" ));

		// The -01 variants and the Y entry still contain 1000A, so they resolve to MIBEVEX_1000S
		// like the plain 1000A entries.
		modelList.put("1247895", new MibeVexModel("1247895","WS-01000A-C-S-1-AA-01","MibeVex 1000A SP" ));
		modelList.put("1247896", new MibeVexModel("1247896","WS-01000A-C-M-1-AA-01","MibeVex 1000A SP" ));
		modelList.put("1247897", new MibeVexModel("1247897","WS-01000A-Y-S-1-AA-01","MibeVex 1000A 1um" ));

		// WS-16000S-TEST fails every earlier test in getModel, because 16000S does not contain the
		// substring 1000S. It therefore reaches the 16000S branch.
		modelList.put("1202138", new MibeVexModel("1202138","WS-16000S-TEST","MibeVex 16000S TEST" ));
		
	}

	/**
	 * Reads the model list text file from a path relative to the working directory and prints put
	 * statements to standard output. It does not change the instance returned by getInstance.
	 */
	public static void main(String[] args) throws FileNotFoundException {
		new MibeVexModelList().parseModelList("./doc/waveshapermodellist.txt");
	}

	// Maps a part number to its device model code, 0 if unknown.
	public int getModel(String partno) {
		// A null part number returns before the map lookup. A part number not in the table gets
		// the same result at the next check.
		if(partno == null) return MibeVexDevice.MIBEVEX_UNKNOWN;
		
		MibeVexModel model = modelList.get(partno);
		if (model == null)
			return MibeVexDevice.MIBEVEX_UNKNOWN;
		String mdl = model.getModel();

		// The first match wins, so the order of the tests matters wherever one code could contain
		// another. Example: part 1139510 has model WS-AA-1000W-W3-Z, which fails the 1000E and
		// 4000E tests and matches 1000W, giving MIBEVEX_1000S. Codes such as 8001M and 0100S do
		// not contain 1000M or 1000S, so they fall through to their own branches.
		if (mdl.contains("1000E")) {
			return MibeVexDevice.MIBEVEX_1000E;
		} else if (mdl.contains("4000E")) {
			return MibeVexDevice.MIBEVEX_4000E;
		} else if (mdl.contains("1000S") || mdl.contains("1000W")) {
			return MibeVexDevice.MIBEVEX_1000S;
		} else if (mdl.contains("4000S") || mdl.contains("4000W")) {
			return MibeVexDevice.MIBEVEX_4000S;
		} else if (mdl.contains("8000S")) {
			return MibeVexDevice.MIBEVEX_8000S;
		} else if (mdl.contains("1000M")) {
			return MibeVexDevice.MIBEVEX_1000M;
		} else if (mdl.contains("4000M")) {
			return MibeVexDevice.MIBEVEX_4000M;
		} else if (mdl.contains("8000M")) {
			return MibeVexDevice.MIBEVEX_8000M;
		} else if (mdl.contains("8001M")) {
			return MibeVexDevice.MIBEVEX_8001M;
		} else if (mdl.contains("8008M")) {
			return MibeVexDevice.MIBEVEX_8008M;
		} else if (mdl.contains("0100S") || mdl.contains("0100W")) {
			return MibeVexDevice.MIBEVEX_100S;
		} else if (mdl.contains("0120S") || mdl.contains("0120W")) {
			return MibeVexDevice.MIBEVEX_120S;
		} else if (mdl.contains("0100M")) {
			return MibeVexDevice.MIBEVEX_100M;
		} else if (mdl.contains("0120M")) {
			return MibeVexDevice.MIBEVEX_120M;
		} else if (mdl.contains("16000S")) {
			return MibeVexDevice.MIBEVEX_16000S;
		}else if (mdl.contains("100A")) {
			return MibeVexDevice.MIBEVEX_100S;
		}else if (mdl.contains("500A")) {
			return MibeVexDevice.MIBEVEX_500S;
		}else if (mdl.contains("1000A")) {
			return MibeVexDevice.MIBEVEX_1000S;
		}else if (mdl.contains("4000A")) {
			return MibeVexDevice.MIBEVEX_4000S;
		}else if (mdl.contains("16000A")) {
			return MibeVexDevice.MIBEVEX_16000S;
		}else {
			return MibeVexDevice.MIBEVEX_UNKNOWN;
		}
	}
	
	
	/**
	 * Plain record for one table row. The setters change fields in place but do not re-key
	 * modelList, so changing partno leaves the record under its old key.
	 */
	static class MibeVexModel {
		String partno;
		String model;
		String desc;

		public MibeVexModel(String partno, String model, String desc) {
			this.partno = partno;
			this.model = model;
			this.desc = desc;
		}

		public String getPartno() {
			return partno;
		}

		public void setPartno(String partno) {
			this.partno = partno;
		}

		public String getModel() {
			return model;
		}

		public void setModel(String model) {
			this.model = model;
		}

		public String getDesc() {
			return desc;
		}

		public void setDesc(String desc) {
			this.desc = desc;
		}
	}
	
	/**
	 * Holder for the shared instance. Its field is created when this class is first initialized,
	 * which happens inside getInstance.
	 */
	private static class MibeVexModelListSingleton{
		 public static final MibeVexModelList g_object = new MibeVexModelList();
	}
}
