/*
 * Maps known part numbers to their model constants. An unknown part number and null both give
 * MIBEVEX_UNKNOWN.
 */
package device.mibevex;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** Part numbers to model codes. */
public class MibeVexModelListTest
{
	@Test
	public void partNumbersGiveTheirModels()
	{
		MibeVexModelList list = MibeVexModelList.getInstance();
		assertEquals(MibeVexDevice.MIBEVEX_1000E, list.getModel("10500001"));
		assertEquals(MibeVexDevice.MIBEVEX_4000S, list.getModel("1140996"));
		assertEquals(MibeVexDevice.MIBEVEX_4000M, list.getModel("1142399"));
		assertEquals(MibeVexDevice.MIBEVEX_1000S, list.getModel("1247879"));
		assertEquals(MibeVexDevice.MIBEVEX_UNKNOWN, list.getModel("nosuchpart"));
		assertEquals(MibeVexDevice.MIBEVEX_UNKNOWN, list.getModel(null));
	}
}
