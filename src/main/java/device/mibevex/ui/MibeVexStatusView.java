/*
 * Paints a small status LED, a 20x10 rectangle centered in the component, whose color follows
 * StatusChangedEvent events. OFFLINE shows red, READY shows green and any other status shows
 * orange. Green is also drawn before the first event arrives. The color is shared between the
 * event thread and paint under a private lock.
 */
package device.mibevex.ui;

import device.mibevex.StatusChangedEvent;
import device.mibevex.MibeVexStatus;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;

import wavemanager.IEvent;
import wavemanager.IEventListener;

public class MibeVexStatusView extends JComponent implements IEventListener {

	private static final long serialVersionUID = 1L;
	private int ledwidth = 20;
	private int ledheight = 10;
	private Color ledcolor = null;
	/**
	 * A new String instance, so this lock is not shared with any interned "ledlock" literal
	 * elsewhere.
	 */
	private String ledlock = new String("ledlock");

	@Override
	public void paint(Graphics g) {
		Color c;
		synchronized(ledlock) {
			c = ledcolor;
			if (c == null) {
				c = Color.GREEN;
			}
		}
		Dimension d = getSize();
		int x = (d.width-ledwidth)/2;
		// Centers the LED; e.g. a 100x30 component gives x = (100-20)/2 = 40 and y = (30-10)/2 =
		// 10.
		int y = (d.height-ledheight)/2;
		g.setColor(c);
		g.fillRect(x, y, ledwidth, ledheight);
	}
	
	@Override
	public void onEvent(IEvent evt) {
		if (evt.getId().equals(StatusChangedEvent.EVENTID)) {
			StatusChangedEvent sce = (StatusChangedEvent)evt;
			Color c;
			if (sce.getNewstatus()==MibeVexStatus.OFFLINE) {
				c = Color.RED;
			} else if (sce.getNewstatus()==MibeVexStatus.READY) {
				c = Color.GREEN;
			} else {
				c = Color.ORANGE;
			}
			synchronized(ledlock) {
				// Repaints only when the color actually changes, so repeated events with the same
				// status cause no redraw.
				if (!c.equals(ledcolor)) {
					ledcolor = c;
					repaint();
				}
			}
		}
	}
}
