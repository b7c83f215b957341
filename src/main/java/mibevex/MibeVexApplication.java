/*
 * Program entry point that only builds a WaveManagerApp and calls its start method.
 */
package mibevex;

import wavemanager.WaveManagerApp;

public class MibeVexApplication {

	public static void main(String[] args) {

		WaveManagerApp app = new WaveManagerApp();
		app.start();

	}

}
