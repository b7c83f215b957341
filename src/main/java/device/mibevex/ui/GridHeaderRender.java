/*
 * Paints a table header cell as two text lines, one in each half of the cell's height, with a grey
 * separator at its right edge. getTableCellRendererComponent stores the lines, font and separator
 * style in fields and returns the component itself, which paint then draws.
 */
package device.mibevex.ui;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class GridHeaderRender extends Canvas implements TableCellRenderer {

	String value1, value2;
	Font font;
	boolean fullLine = true;
	
	public Component getTableCellRendererComponent(JTable  table, Object  value, boolean isSelected, boolean hasFocus, 
			int row, int column)
	{		
		String strValue = value.toString();
		// Text without " \n" goes on the bottom line and leaves the top line blank.
		if (strValue.contains(" \n")) {
			value1 = strValue.split("\n")[0];
			value2 = strValue.split("\n")[1];
		} else {
			value1 = " ";
			value2 = strValue;
		}
		font = new Font("SansSerif", Font.BOLD, 10);
		
		// For columns 1, 2, 4 and 5 the separator covers only the lower half, so the Slice and
		// Frequency labels appear to span their groups. Once false, fullLine is never set back to
		// true.
		if (column == 1 || column == 2 || column == 4 || column == 5) fullLine = false;
		
		return this;
	}

	@Override
	public void paint(Graphics g)
	{
		FontMetrics fm = g.getFontMetrics(font);
		int fh = fm.getHeight();
		int tw1 = fm.stringWidth(value1);				
		int width = getWidth();				
		int height = getHeight();
		
		g.setColor(Color.BLACK);
		g.setFont(font);		
	
		if (value1.startsWith("(")) {
			// A top line starting with "(" is drawn flush left at x=2; other lines are centred.
			// With a height of 36 and a font height of 13, the baselines fall at 15 and 31.
			g.drawString(value1, 2, ((height/2 - fh)/2) + fh);
		} else {
			g.drawString(value1, (width-tw1)/2, ((height/2 - fh)/2) + fh);
		}
		int tw2 = fm.stringWidth(value2);
		
		g.drawString(value2, (width-tw2)/2, (height/2)+((height/2 - fh)/2) + fh-2);
		
		g.setColor(Color.GRAY);
		g.drawLine(width-1, fullLine ? 0 : height/2, width-1, height);
	}

	@Override
	protected void firePropertyChange(String propertyName, Object oldValue,
			Object newValue)
	{
	}

	@Override
	public void validate()
	{
		// optimization, invalidate call no effect
	}

	@Override
	public void revalidate()
	{
		// optimization, invalidate call no effect
	}

	@Override
	public void firePropertyChange(String propertyName, boolean oldValue,
			boolean newValue)
	{
		// optimization, invalidate call no effect
	}

	
}
