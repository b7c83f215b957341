/*
 * A modal dialog that either adds one channel entry to a GridConfig or edits one or more existing
 * entries. The two-argument constructor builds and lays out the controls: a channel ID list filled
 * from unused IDs, start and finish slice spinners, port selectors and an attenuation spinner. The
 * public constructors call it first, then set fIsAdd, fGridConfig and the rows, prefill the fields
 * and block on setVisible(true). Slice changes run updateChannelWidth, which tests the candidate
 * entry against the config and enables or disables OK. OK commits and sets fIsOK, which callers
 * read through isOK once the dialog is hidden.
 */
package device.mibevex.ui;

import device.mibevex.filter.GridConfig;
import device.mibevex.filter.GridEntry;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import wavemanager.AppContext;
import wavemanager.ui.IconManager;

public class GridEntryEditor extends JDialog
{
	protected JComboBox fChannelIDField;
	protected JSpinner fStartSliceField;
	protected JSpinner fFinishSliceField;
	protected JLabel fChannelWidthField;
	protected JLabel fChannelWidthGHzField;
	protected JComboBox fPortField;
	/**
	 * Created only for 64, 96 or 100 ports and null otherwise; getPort, setPort and
	 * applySpringLayout branch on that null check.
	 */
	protected JComboBox fPortField2;
	protected JSpinner fAttnField;
	protected JLabel fStartFrequency;
	protected JLabel fStopFrequency;
	protected JButton fOKButton;
	protected JButton fCancelButton;

	protected ImageCanvas fFlexCanvas;

	/**
	 * Parallel to fInputFields: the label at index i belongs to the input at index i, and both the
	 * layout and the multi-row disabling depend on that order.
	 */
	protected ArrayList<JComponent> fLables = new ArrayList<JComponent>();
	protected ArrayList<JComponent> fInputFields = new ArrayList<JComponent>();

	/**
	 * True only in the add constructor; it chooses tryAddGridEntry over tryReplaceGridEntry in the
	 * OK handler and in updateChannelWidth.
	 */
	protected boolean fIsAdd;

	protected GridConfig fGridConfig;

	/**
	 * Set only by the edit constructor and null in add mode, so the edit branches must not run
	 * when fIsAdd is true.
	 */
	protected ArrayList<GridEntry> fRowsToModify;
	protected GridEntry fRowToAdd;

	/**
	 * Becomes true only when OK commits; Cancel leaves it false.
	 */
	public boolean fIsOK = false;

	/**
	 * Leaves fGridConfig and fIsAdd unset, so updateChannelWidth cannot work until a public
	 * constructor assigns them after this call.
	 */
	public GridEntryEditor(GridConfig SGrid, int portCount)
	{
		super(AppContext.getInstance().getMainWinow().getMainFrame(), true);
		
		Point mainPos = AppContext.getInstance().getMainWinow().getMainFrame().getLocation();
		Dimension mainSize = AppContext.getInstance().getMainWinow().getMainFrame().getSize();

		setSize(280, 300);
		// Centers the 280x300 dialog over the main frame; a frame at (100,100) sized 800x600 gives
		// x = 100+400-140 = 360 and y = 100+300-150 = 250.
		setLocation(new Point(mainPos.x + mainSize.width / 2 - getSize().width / 2, mainPos.y + mainSize.height / 2
		        - getSize().height / 2));
		setResizable(false);
		setTitle("Flexgrid");
		setIconImage(IconManager.getImage("WaveManager.png"));

		fChannelIDField = new JComboBox();
		for (String i : SGrid.getAllUnusedIds())
			fChannelIDField.addItem(i);
		fFlexCanvas = new ImageCanvas(IconManager.getImage("flexgrid.png"));
		add(fFlexCanvas);
		fStartSliceField = new JSpinner(new SpinnerNumberModel(1, 1, 400, 1));
		((JSpinner.DefaultEditor) fStartSliceField.getEditor()).getTextField().setHorizontalAlignment(SwingConstants.LEFT);

		fFinishSliceField = new JSpinner(new SpinnerNumberModel(1, 1, 400, 1));
		((JSpinner.DefaultEditor) fFinishSliceField.getEditor()).getTextField().setHorizontalAlignment(SwingConstants.LEFT);

		fChannelWidthField = new JLabel("");
		fChannelWidthGHzField = new JLabel("");
		add(fChannelWidthGHzField);

		// Grouped numbering: 64 ports give groups A–D of 16, 96 give A–H of 12, and 100 give A–J
		// of 10, with BLOCK at index 0 of the group list.
		if (portCount == 64 || portCount == 96 || portCount == 100)
		{
			// ports are addressed as a group letter plus a number within the group
			String[] sizes = new String[portCount == 64 ? 5 : portCount == 96 ? 9 : 11];

			if (portCount == 64)
			{
				for (int i = 0; i <= 4; i++)
					sizes[i] = i == 0 ? "BLOCK" : "" + (char) ('A' + i - 1);
			}
			else if (portCount == 96)
			{
				for (int i = 0; i <= 8; i++)
					sizes[i] = i == 0 ? "BLOCK" : "" + (char) ('A' + i - 1);
			}
			else if (portCount == 100)
			{
				for (int i = 0; i <= 10; i++)
					sizes[i] = i == 0 ? "BLOCK" : "" + (char) ('A' + i - 1);
			}

			fPortField = new JComboBox(sizes);
			// The initial selection is made before the listener is attached, so the listener
			// cannot fire while fAttnField is still null (it is created further down).
			fPortField.setSelectedIndex(1);
			fPortField.addItemListener(new ItemListener()
			{

				public void itemStateChanged(ItemEvent arg0)
				{
					fAttnField.setEnabled(fPortField.getSelectedIndex() != 0);
				}
			});

			String[] sizes2 = new String[portCount == 64 ? 16 : portCount == 96 ? 12 : 10];

			if (portCount == 64)
			{
				for (int i = 0; i < 16; i++)
					sizes2[i] = "" + (i + 1);
			}
			else if (portCount == 96)
			{
				for (int i = 0; i < 12; i++)
					sizes2[i] = "" + (i + 1);
			}
			else if (portCount == 100)
			{
				for (int i = 0; i < 10; i++)
					sizes2[i] = "" + (i + 1);
			}

			fPortField2 = new JComboBox(sizes2);
			fPortField2.setSelectedIndex(0);

		}
		else
		{
			// Ungrouped ports use the combo index as the port number, with BLOCK as 0.
			String[] sizes = new String[portCount + 1];
			sizes[0] = "BLOCK";
			for (int i = 1; i <= portCount; i++)
				sizes[i] = "" + i;

			fPortField = new JComboBox(sizes);
			fPortField.setSelectedIndex(1);
			fPortField.addItemListener(new ItemListener()
			{

				public void itemStateChanged(ItemEvent arg0)
				{
					fAttnField.setEnabled(fPortField.getSelectedIndex() != 0);
				}
			});
		}

		// Steps by 0.1 between roughly 0 and 20; the setValue override narrows Doubles to float
		// precision and raises negatives to 0, so a typed -0.001 becomes 0.0.
		fAttnField = new JSpinner(new SpinnerNumberModel(0d, -0.001f, 20.001f, 0.1f) {

			@Override
			public void setValue(Object value)
			{
				// clamp negative values to zero
				if (value instanceof Double)
				{
					float mValue = (float) ((Double)value).doubleValue();
					if (mValue < 0)
						mValue = 0;
					value = new Double(mValue);
				}
				super.setValue(value);
			}

		});
		((JSpinner.DefaultEditor) fAttnField.getEditor()).getTextField().setHorizontalAlignment(SwingConstants.LEFT);
		((JSpinner.NumberEditor) fAttnField.getEditor()).getFormat().setMinimumFractionDigits(1);
		

		// Shared by both slice spinners, so any slice edit recomputes the width, the frequencies
		// and the OK state.
		ChangeListener changeEvent = new ChangeListener()
		{
			public void stateChanged(ChangeEvent e)
			{
				updateChannelWidth();
			}
		};
		
		fStartSliceField.addChangeListener(changeEvent);
		fFinishSliceField.addChangeListener(changeEvent);

		fInputFields.add(fChannelIDField);
		fInputFields.add(fStartSliceField);
		fInputFields.add(fFinishSliceField);
		fInputFields.add(fChannelWidthField);
		fInputFields.add(fPortField);
		fInputFields.add(fAttnField);

		fLables.add(new JLabel("Channel ID"));
		fLables.add(new JLabel("Start Slice"));
		fLables.add(new JLabel("Finish Slice"));
		fLables.add(new JLabel("Channel Width"));
		fLables.add(new JLabel("Port"));
		fLables.add(new JLabel("Attenuation"));

		fStartFrequency = new JLabel("");
		fStopFrequency = new JLabel("");

		add(fStartFrequency);
		add(fStopFrequency);

		for (JComponent i : fLables)
			add(i);
		for (JComponent i : fInputFields)
			add(i);

		fCancelButton = new JButton("Cancel");

		// Reports Cancel's preferred size so both buttons have the same width.
		fOKButton = new JButton("OK")
		{

			@Override
			public Dimension getPreferredSize()
			{
				return fCancelButton.getPreferredSize();
			}
		};

		add(fOKButton);
		add(fCancelButton);

		fOKButton.addActionListener(new ActionListener()
		{

			public void actionPerformed(ActionEvent e)
			{				
				// The entry length is finish - start + 1; for example, start 5 and finish 12 give
				// 8 slices. If tryAddGridEntry rejects the entry, the dialog stays open and
				// nothing is added.
				if (fIsAdd)
				{
					GridEntry row;
					row = new GridEntry(getChannelID(), getStartSlice(), getFinishSlice() - getStartSlice() + 1, getPort(),
					        getAttn());

					if (fGridConfig.tryAddGridEntry(row))
					{
						fGridConfig.addGridEntry(row);
						fIsOK = true;
						setVisible(false);
					}					
				}
				else
				{
					if (fRowsToModify.size() == 1)
					{
						GridEntry row = new GridEntry(getChannelID(), getStartSlice(), getFinishSlice() - getStartSlice() + 1, getPort(), getAttn());

						if (fGridConfig.tryReplaceGridEntry(fRowsToModify.get(0), row))
						{
							fGridConfig.replaceGridEntry(fRowsToModify.get(0), row);
							fIsOK = true;
							setVisible(false);
						}
					}
					else
					{
						// In multi-row mode the existing entries are changed in place, and only
						// port and attenuation are set, with no try check; the slice and ID inputs
						// are disabled in this mode.
						for(GridEntry row : fRowsToModify)
						{
							row.port = getPort();
							row.attenuation = getAttn();
						}
						fIsOK = true;
						setVisible(false);
					}
				}
			}
		});

		fCancelButton.addActionListener(new ActionListener()
		{

			public void actionPerformed(ActionEvent e)
			{
				setVisible(false);
			}
		});

		applySpringLayout();
	}

	public String getChannelID()
	{
		// Parses and re-formats the selection, so "007" becomes "7"; non-numeric text throws
		// NumberFormatException.
		return "" + Integer.parseInt((String) fChannelIDField.getSelectedItem());
	}

	public int getStartSlice()
	{
		return ((Number) fStartSliceField.getValue()).intValue();
	}

	public int getFinishSlice()
	{
		return ((Number) fFinishSliceField.getValue()).intValue();
	}

	public int getPort()
	{
		int port = fPortField.getSelectedIndex();

		if (fPortField2 != null)
		{
			// Grouped ports map to (group index - 1) * group size + number index + 1; with 64
			// ports, group C (index 3) and number 5 (index 4) give 2*16+4+1 = 37, and BLOCK gives
			// 0.
			port = ((String) fPortField.getSelectedItem()).equals("BLOCK") ? 0 : ((fPortField.getSelectedIndex() - 1)
			        * fPortField2.getItemCount() +
			        fPortField2.getSelectedIndex() + 1);
		}

		return port;
	}

	public float getAttn()
	{
		return ((Number) fAttnField.getValue()).floatValue();
	}

	public void setChannelID(String id)
	{
		fChannelIDField.setSelectedItem(id);
	}

	public void setStartSlice(int i)
	{
		fStartSliceField.setValue(i);
	}

	public void setFinishSlice(int i)
	{
		fFinishSliceField.setValue(i);
	}

	public void setPort(int i)
	{
		if(fPortField2 == null)
		{
			fPortField.setSelectedIndex(i);
		}
		else
		{
			// This inverts getPort: port 37 with 16 per group selects group (37+15)/16 = 3 (C) and
			// number index 36 % 16 = 4 ("5"); port 0 selects BLOCK and the first number.
			fPortField.setSelectedIndex(i == 0 ? 0 : ((i + fPortField2.getItemCount() - 1) / fPortField2.getItemCount()));
			fPortField2.setSelectedIndex(i == 0 ? 0 : ((i - 1) % fPortField2.getItemCount()));
		}
		
		// A BLOCK port has no attenuation, so the spinner is disabled for port 0.
		fAttnField.setEnabled(i != 0);
	}

	public void setAttn(float a1)
	{
		// Passing a Double routes the value through the model's clamping override.
		fAttnField.setValue((double) a1);
	}

	/**
	 * Add mode. fGridConfig must be set before setStartSlice, because the spinner listeners call
	 * updateChannelWidth, which reads it. Because the dialog is modal, setVisible(true) returns
	 * only after OK or Cancel hides it.
	 */
	public GridEntryEditor(int portcount, GridConfig SGrid, GridEntry row)
	{
		this(SGrid, portcount);
		fIsAdd = true;

		fGridConfig = SGrid;

		fRowToAdd = row;

		// The combo box already holds only unused IDs, so this preselects the lowest of them.
		setChannelID(""+fGridConfig.getLowestUnusedID());
		setStartSlice(fRowToAdd.startSlice);
		// Caps the proposed channel at 16 slices; a row spanning slices 10–40 (31 slices) gets
		// finish slice 25.
		setFinishSlice((fRowToAdd.getEndSlice() - fRowToAdd.startSlice + 1) > 16? fRowToAdd.startSlice + 15 : fRowToAdd.getEndSlice());
		setAttn(0);
		updateChannelWidth();

		setVisible(true);
	}

	/**
	 * Edit mode; rows must hold at least one entry because the first one supplies the prefilled
	 * values.
	 */
	public GridEntryEditor(int portcount, GridConfig SGrid, ArrayList<GridEntry> rows)
	{
		this(SGrid, portcount);
		fIsAdd = false;

		fGridConfig = SGrid;

		fRowsToModify = rows;
		GridEntry mRow = rows.get(0);

		if (rows.size() == 1)
		{
			// The row's own ID is not in the unused-ID list, so it is inserted at the top before
			// it can be selected.
			fChannelIDField.insertItemAt("" + mRow.id, 0);
			setChannelID("" + mRow.id);
			setStartSlice(mRow.startSlice);
			setFinishSlice(mRow.getEndSlice());
			updateChannelWidth();
		}
		else
		{
			// The first four inputs (channel ID, start, finish, width) are greyed or disabled for
			// multiple rows, so only port and attenuation can change; both are prefilled from the
			// first row.
			for (int i = 0; i < 4; i++)
			{
				fLables.get(i).setForeground(Color.GRAY);
				if (fInputFields.get(i) instanceof JTextField)
					((JTextField) fInputFields.get(i)).setEditable(false);
				else if (fInputFields.get(i) instanceof JComboBox)
					((JComboBox) fInputFields.get(i)).setEnabled(false);
				else if (fInputFields.get(i) instanceof JSpinner)
					((JSpinner) fInputFields.get(i)).setEnabled(false);
			}
		}

		setPort(mRow.port);
		setAttn(mRow.attenuation);

		setVisible(true);

	}

	protected void updateChannelWidth()
	{
		try
		{
			// A slice is 12.5 GHz, so slices 1–4 give width 4 and 50.0 GHz. The frequency labels
			// add (start-1)*12.5 and (start-1+width)*12.5 GHz, divided by 1000, to the config's
			// start frequency.
			int width = getFinishSlice() - getStartSlice() + 1;
			float widthGHz = width * 12.5f;
			String widthString = null;
			String widthGHzString="";
			
			fStartFrequency.setText(String.format("%10.4f THz", fGridConfig.getStartFrequency()+((getStartSlice()-1)*12.5f)/1000));
			fStopFrequency.setText(String.format("%10.4f THz", fGridConfig.getStartFrequency()+((getStartSlice()-1+width)*12.5f)/1000));
			
			// A non-positive width takes precedence over the overlap test; multi-row edits get no
			// overlap test at all.
			if (width <= 0)
				widthString = "Negative or zero channel width";
			else if (fIsAdd)
			{
				GridEntry TestRow = new GridEntry(getChannelID(), getStartSlice(), getFinishSlice() - getStartSlice() + 1,
				        getPort(), getAttn());
				boolean Success = fGridConfig.tryAddGridEntry(TestRow);
				if (!Success)
					widthString = "Channel Overlap";
			}
			else
			{
				if (fRowsToModify.size() == 1)
				{
					GridEntry TestRow = new GridEntry(getChannelID(), getStartSlice(), getFinishSlice() - getStartSlice() + 1,
					        getPort(), getAttn());
					boolean Success = fGridConfig.tryReplaceGridEntry(fRowsToModify.get(0), TestRow);
					if (!Success)
						widthString = "Channel Overlap";
				}
			}

			// Only a clean result enables OK and shows the GHz text; any error message turns the
			// width red, disables OK and clears the GHz label.
			if (widthString == null)
			{
				widthString = "" + width+" Slices";
				widthGHzString = "" + widthGHz+" GHz";
				fChannelWidthField.setForeground(Color.BLACK);
				fOKButton.setEnabled(true);
			}
			else
			{
				fChannelWidthField.setForeground(Color.RED);
				fOKButton.setEnabled(false);
			}

			fChannelWidthField.setText(widthString);
			fChannelWidthGHzField.setText(widthGHzString);
		}
		catch (Exception e)
		{
			fChannelWidthField.setText("N.A.");
		}

	}

	protected void applySpringLayout()
	{
		SpringLayout layout = new SpringLayout();

		setLayout(layout);

		int labelWidth = 90;
		int fieldBorder = 10;
		int fieldWidth = 160;
		int freqWidth = labelWidth + fieldWidth;

		// Centers the image horizontally using the dialog's fixed width.
		layout.putConstraint(SpringLayout.WEST, fFlexCanvas, (getSize().width - fFlexCanvas.getPreferredSize().width) / 2,
		        SpringLayout.WEST, this);
		layout.putConstraint(SpringLayout.NORTH, fFlexCanvas, 10, SpringLayout.NORTH, this);

		for (int i = 0; i < fLables.size(); i++)
		{
			JComponent mLabel;

			mLabel = fLables.get(i);

			// Labels are right-aligned 100 pixels from the left edge and stacked 10 pixels apart
			// below the image.
			layout.putConstraint(SpringLayout.EAST, mLabel, labelWidth + fieldBorder, SpringLayout.WEST, this);

			if (i == 0)
				layout.putConstraint(SpringLayout.NORTH, mLabel, 10, SpringLayout.SOUTH, fFlexCanvas);
			else
				layout.putConstraint(SpringLayout.NORTH, mLabel, 10, SpringLayout.SOUTH, fLables.get(i - 1));

			// After the last row, OK and Cancel are placed 25 pixels below it, with OK just left
			// of center and Cancel 30 pixels to its right.
			if (i == fInputFields.size()-1)
			{
				layout.putConstraint(SpringLayout.NORTH, fOKButton, 25, SpringLayout.SOUTH, mLabel);
				layout.putConstraint(SpringLayout.WEST, fOKButton,
				        getSize().width / 2 - fOKButton.getPreferredSize().width - 15, SpringLayout.WEST, this);
				layout.putConstraint(SpringLayout.NORTH, fCancelButton, 25, SpringLayout.SOUTH, mLabel);
				layout.putConstraint(SpringLayout.WEST, fCancelButton, 30, SpringLayout.EAST, fOKButton);
			}
		}

		for (int i = 0; i < fInputFields.size(); i++)
		{
			JComponent mField;

			mField = fInputFields.get(i);

			layout.putConstraint(SpringLayout.WEST, mField, labelWidth + 2 * fieldBorder, SpringLayout.WEST, this);
			// The width JLabel is aligned with its label's top and may extend to freqWidth;
			// editable inputs sit 2 pixels higher and stay 160 wide.
			if (mField instanceof JLabel)
			{
				layout.putConstraint(SpringLayout.NORTH, mField, 0, SpringLayout.NORTH, fLables.get(i));
				layout.putConstraint(SpringLayout.EAST, mField, freqWidth + fieldBorder, SpringLayout.WEST, this);
			}
			else
			{
				layout.putConstraint(SpringLayout.NORTH, mField, -2, SpringLayout.NORTH, fLables.get(i));
				layout.putConstraint(SpringLayout.EAST, mField, fieldWidth + fieldBorder, SpringLayout.WEST,
				        this);
			}
			// Rows 1, 2 and 3 carry extra right-aligned labels: the start frequency, the stop
			// frequency and the width in GHz.
			if (i == 1)
			{
				layout.putConstraint(SpringLayout.NORTH, fStartFrequency, 0, SpringLayout.NORTH, fLables.get(i));
				layout.putConstraint(SpringLayout.EAST, fStartFrequency, freqWidth + fieldBorder, SpringLayout.WEST, this);
			}
			else if (i == 2)
			{
				layout.putConstraint(SpringLayout.NORTH, fStopFrequency, 0, SpringLayout.NORTH, fLables.get(i));
				layout.putConstraint(SpringLayout.EAST, fStopFrequency, freqWidth + fieldBorder, SpringLayout.WEST, this);
			}
			else if (i == 3)
			{
				layout.putConstraint(SpringLayout.NORTH, fChannelWidthGHzField, 0, SpringLayout.NORTH, fLables.get(i));
				layout.putConstraint(SpringLayout.EAST, fChannelWidthGHzField, freqWidth + fieldBorder, SpringLayout.WEST,
				        this);
			}
		}

		// The second port combo is added here rather than in the constructor, and sits 10 pixels
		// right of the first with a fixed 60-pixel width.
		if (fPortField2 != null)
		{
			add(fPortField2);

			layout.putConstraint(SpringLayout.WEST, fPortField2, 10, SpringLayout.EAST, fPortField);
			layout.putConstraint(SpringLayout.EAST, fPortField2, 60, SpringLayout.WEST, fPortField2);
			layout.putConstraint(SpringLayout.NORTH, fPortField2, 0, SpringLayout.NORTH, fPortField);
		}
	}

	public boolean isOK()
	{
		return fIsOK;
	}

	/**
	 * Draws the image at its natural size from the top-left corner, and reports that size as its
	 * preferred size so the layout can center it.
	 */
	private class ImageCanvas extends JPanel
	{
		private Image fImage;

		public ImageCanvas(Image image)
		{
			fImage = image;
		}

		@Override
		public void paint(Graphics g)
		{
			g.drawImage(fImage, 0, 0, null);
		}

		@Override
		public Dimension getPreferredSize()
		{
			return new Dimension(fImage.getWidth(null), fImage.getHeight(null));
		}
	}
}
