/*
 * Builds a Swing panel that shows the grid filter's entries as a table, with Add, Remove, Modify,
 * Clear, Save and Load buttons that edit the grid configuration held by the view model's grid
 * filter. The table rows are read from that configuration each time the table is drawn. Because of
 * that, every edit path ends in onFilterChanged, which clears the selection, refreshes the table,
 * updates the filter and notifies the view model. Selection changes drive setButtonStatus. Clear
 * and Save are enabled only while the configuration has entries.
 */
package device.mibevex.ui;

import device.mibevex.filter.GridConfig;
import device.mibevex.filter.GridEntry;
import device.mibevex.filter.GridFilter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import org.apache.commons.io.FileUtils;

import wavemanager.AppContext;
import wavemanager.IEvent;
import wavemanager.IEventListener;

public class GridFilterView implements IEventListener
{
	protected JPanel fBackPanel;
	protected JTable fGridTable;
	protected JPanel fButtonsPanel;			
	protected JButton addButton;
	protected JButton removeButton;
	protected JButton modifyButton;
	protected JButton clearButton;
	protected JButton saveButton;
	protected JButton loadButton;
	protected MibeVexViewModel fViewModel;
	
	public GridFilterView(MibeVexViewModel viewModel)
	{
		fViewModel = viewModel;
		initialize();
	}

	private void initialize()
	{
		fBackPanel = new JPanel();
		fBackPanel.setLayout(new BorderLayout());
		
		// The model reads straight from getGridConfig, so the table holds no copy of the entries
		// and must be refreshed after each change.
		fGridTable = new JTable(new GridTableModel());

		// Each column gets its own header renderer instance, because GridHeaderRender keeps
		// per-column drawing state in its fields.
		for (int i=0; i<fGridTable.getColumnModel().getColumnCount(); i++) {
			fGridTable.getColumnModel().getColumn(i).setHeaderRenderer(new GridHeaderRender());
		}
		JTableHeader tableHeader = fGridTable.getTableHeader();
		// A height of 36 leaves room for the two text lines that the header renderer draws, one in
		// each half.
		tableHeader.setPreferredSize(new Dimension(0, 36));
		tableHeader.setResizingAllowed(false);
		// With reordering off, the view column index that GridHeaderRender tests always matches
		// the model column.
		tableHeader.setReorderingAllowed(false);
		
		fGridTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e)
			{
				setButtonStatus();
			}
		});

		// This is a hand-made double-click: a click within 300 ms of the recorded click runs Add
		// if it is enabled, otherwise Modify if that is enabled.
		fGridTable.addMouseListener(new MouseAdapter() {
			private long lastclick = -1;
			public void mouseClicked(MouseEvent e)
			{
				if (lastclick == -1) {
					lastclick = e.getWhen();
				} else {
					// The recorded time moves only when the gap is longer than 300 ms. For clicks
					// at 1000 and 1200 ms, the 200 ms gap triggers the action. A next click at
					// 1500 ms is 500 ms after the recorded 1000, so 1500 becomes the new recorded
					// time.
					if (Math.abs(e.getWhen() - lastclick) <= 300) {
						if (addButton.isEnabled()) {
							performAdd();
						} else if (modifyButton.isEnabled()) {
							performModify();
						}
					} else {
						// too long
						lastclick = e.getWhen();
					}
				}
			}
		});		

		Enumeration<TableColumn> cols = fGridTable.getColumnModel().getColumns();
		while (cols.hasMoreElements()) {
			TableColumn col = cols.nextElement();
			// Every cell value here is a GridValue from GridTableModel. Gap rows are drawn grey
			// and italic; other rows use GraphView.PortColors indexed by the entry's port number.
			col.setCellRenderer(new TableCellRenderer() {
				public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
						boolean hasFocus, int row, int column)
				{
					GridValue v = (GridValue) value;
					JLabel label = new JLabel(v.toString());
					label.setFont(new Font("SansSerif", v.gap  ? Font.ITALIC : Font.PLAIN, 10));
					label.setHorizontalAlignment(JLabel.CENTER);			
					label.setForeground(v.gap ? Color.GRAY : GraphView.PortColors[v.port]);
					if (isSelected) {
						// The label must be opaque for the cyan selection background to show;
						// unselected cells stay transparent.
						label.setOpaque(true);
						label.setBackground(Color.CYAN);						
					} else { 
						label.setOpaque(false);
					}
					return label;
				}
			});
		}

		JScrollPane scrollpane = new JScrollPane(fGridTable);
		fBackPanel.add(scrollpane, BorderLayout.CENTER);
		
		addButton = new JButton("Add");
		removeButton = new JButton("Remove");
		modifyButton = new JButton("Modify");
		clearButton = new JButton("Clear");
		// Clear and Save start disabled and are switched on only by onFilterChanged or
		// reloadFilter once the configuration is non-empty.
		clearButton.setEnabled(false);
		saveButton = new JButton("Save");
		saveButton.setEnabled(false);
		loadButton = new JButton("Load");
		fButtonsPanel = new JPanel();
		fButtonsPanel.setLayout(new FlowLayout());
		fButtonsPanel.add(addButton);
		fButtonsPanel.add(removeButton);
		fButtonsPanel.add(modifyButton);
		fButtonsPanel.add(clearButton);
		fButtonsPanel.add(saveButton);
		fButtonsPanel.add(loadButton);
		
		addButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				performAdd();
			}
		});
		removeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				performRemove();
			}
		});
		modifyButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				performModify();
			}
		});
		saveButton.addActionListener(new ActionListener() {			
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// With a null path nothing is written.
				String saveFile = MibeVexFileDialog.showSaveGrid();
				if (saveFile != null) {
					// The whole grid filter is serialised to XML. On a write failure the stack
					// trace is printed and a warning names the file.
					String xmlText = fViewModel.getGridFilter().toXml();
					try {
						FileUtils.writeStringToFile(new File(saveFile), xmlText);
					} catch (IOException e1) {
						e1.printStackTrace();
						JOptionPane.showMessageDialog(AppContext.getInstance().getMainWinow().getMainFrame(),
								"The file " + new File(saveFile).getName() + " could not be saved", "Error", JOptionPane.WARNING_MESSAGE);
					}
				}
			}
		});
		loadButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e)
			{
				String loadFile = MibeVexFileDialog.showLoadGrid();
				boolean loaded = false;
				if (loadFile != null) {
					try {
						String xmlText = FileUtils.readFileToString(new File(loadFile));
						// A null result from fromXml and any exception while reading or parsing
						// both leave loaded false, so both give the same formatting warning.
						GridFilter gf = GridFilter.fromXml(xmlText);
						if (gf != null) {
							// Only the parsed grid configuration is copied into the current
							// filter; onFilterChanged then pushes it to the table and the view
							// model.
							fViewModel.getGridFilter().setGridConfig(gf.getGridConfig());
							onFilterChanged();
							loaded = true;
						}
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					
					if (!loaded) {
						String filename = new File(loadFile).getName();
						JOptionPane.showMessageDialog(AppContext.getInstance().getMainWinow().getMainFrame(), 
								"The file " + filename + " is incorrectly formatted", "Error", JOptionPane.WARNING_MESSAGE); 			            
					}
				}
				
			}
		});
		clearButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e)
			{
				String options[] = { "Yes", "No" };				
	            // showOptionDialog returns the chosen option's index, and index 0 ("Yes") equals
	            // YES_OPTION. Choosing No or closing the dialog leaves the configuration
	            // untouched.
	            if(JOptionPane.showOptionDialog(AppContext.getInstance().getMainWinow().getMainFrame(), 
	            		"Are you sure that you want to clear all FlexGrid entries?", 
	            		"WaveManager", 
	                    JOptionPane.YES_NO_OPTION, 
	                    JOptionPane.WARNING_MESSAGE, null, options, options[0]) == JOptionPane.YES_OPTION) {	            	
	            	// user click YES
	            	fViewModel.getGridFilter().clearGridConfig();
	            	onFilterChanged();
	            }				
			}
		});
		// With nothing selected yet, this disables Add, Remove and Modify.
		setButtonStatus();
		fBackPanel.add(fButtonsPanel, BorderLayout.SOUTH);
	}
	
	/**
	 * Applies the same rule as the Add button (exactly one selected gap), so in any other case it
	 * does nothing. The editor gets the gap entry and the shared configuration, and only a
	 * confirmed edit triggers onFilterChanged.
	 */
	protected void performAdd()
	{
		ArrayList<GridEntry> selectedEntries = getSelectedEntries();
		if (selectedEntries.size() == 1 && selectedEntries.get(0).isGap()) {
			// only single gap selected for add
			GridEntryEditor editor = new GridEntryEditor(fViewModel.getPortCount(),
					getGridConfig(), selectedEntries.get(0));
			if (editor.isOK()) {
				onFilterChanged();
			}
		}
	}
	
	/**
	 * Gap rows in the selection are ignored. Entries are collected before any deletion and removed
	 * by id rather than by row index. resetGaps runs once after all deletions, followed by a
	 * single onFilterChanged.
	 */
	protected void performRemove()
	{
		ArrayList<GridEntry> rows = getSelectedNonGapEntries();
		if (rows.size() > 0) {
			for (GridEntry e : rows) {
				getGridConfig().deleteEntry(e.id);
			}
			getGridConfig().resetGaps();
			onFilterChanged();
		} 		
	}
	
	/**
	 * Passes every selected non-gap entry to one editor, so several entries can be changed
	 * together; gaps in the selection are dropped.
	 */
	protected void performModify()
	{		
		ArrayList<GridEntry> selectedEntries = getSelectedNonGapEntries();
		if (selectedEntries.size() > 0) {
			GridEntryEditor editor = new GridEntryEditor(fViewModel.getPortCount(),					
					getGridConfig(), selectedEntries);
			if (editor.isOK()) {
				onFilterChanged();
			}
		}
	}
	
	/**
	 * When rows were selected, clearing the selection fires the selection listener, which disables
	 * Add, Remove and Modify. updateUI then makes the table re-read the model, and the filter's
	 * update runs before the view model is notified.
	 */
	protected void onFilterChanged()
	{		
		fGridTable.getSelectionModel().clearSelection();
		fGridTable.updateUI();
		fViewModel.getGridFilter().update();
		fViewModel.notifyFilterUpdate();
		clearButton.setEnabled(!getGridConfig().isEmpty());		
		saveButton.setEnabled(!getGridConfig().isEmpty());				
	}
	
	/**
	 * Remove and Modify need at least one selected non-gap entry; Add needs exactly one selected
	 * row, and that row must be a gap.
	 */
	protected void setButtonStatus()
	{
		ArrayList<GridEntry> rows = getSelectedNonGapEntries();		
		removeButton.setEnabled(rows.size() > 0);
		modifyButton.setEnabled(rows.size() > 0);		
		
		ArrayList<GridEntry> rows2 = getSelectedEntries();
		addButton.setEnabled(rows2.size() == 1 && rows2.get(0).isGap());		
	}

	public Component getComponent()
	{
		return fBackPanel;
	}
	
	protected GridConfig getGridConfig()
	{
		return fViewModel.getGridFilter().getGridConfig();
	}
	
	/**
	 * View row indexes go straight to getEntryAt, which relies on the table having no sorter, so a
	 * view row is a model row.
	 */
	protected ArrayList<GridEntry> getSelectedEntries()
	{
		GridConfig config = getGridConfig();
		ArrayList<GridEntry> entries = new ArrayList<GridEntry>();
		int[] rows = fGridTable.getSelectedRows();
		for (int row : rows) {
			entries.add(config.getEntryAt(row));
		}
		return entries;
	}
	
	protected ArrayList<GridEntry> getSelectedNonGapEntries()
	{
		GridConfig config = getGridConfig();
		ArrayList<GridEntry> entries = new ArrayList<GridEntry>();		
		int[] rows = fGridTable.getSelectedRows();
		for (int row : rows) {
			GridEntry e = config.getEntryAt(row);
			if (!e.isGap()) entries.add(e);
		}
		return entries;
	}
	
	/**
	 * Refreshes only the table and the Clear/Save state, without update or notifyFilterUpdate, so
	 * answering an event does not send a new notification.
	 */
	public void reloadFilter()
	{
		fGridTable.getSelectionModel().clearSelection();
		fGridTable.updateUI();		
		clearButton.setEnabled(!getGridConfig().isEmpty());	
		saveButton.setEnabled(!getGridConfig().isEmpty());				
	}

	@Override
	public void onEvent(IEvent event)
	{		
		reloadFilter();
	}
	
	protected class GridTableModel extends AbstractTableModel
	{		
		private static final long serialVersionUID = 1L;
		/**
		 * A " \n" in a name makes GridHeaderRender split it into a top and a bottom line. The top
		 * words Slice, Frequency and (THz) label the column groups below them.
		 */
		public final String[] columnNames = { 
			"Channel \nID", 		
			"Start", "Slice \nFinish", "Width", 
			"Start", "Frequency \nFinish", "(THz) \nWidth", 
			"Port", "Atten(dB)"
		};

		@Override
		public int getColumnCount()
		{
			return columnNames.length;
		}

		@Override
		public int getRowCount()
		{
			// The last entry in the configuration's list is never shown as a row: a list of 5
			// entries gives 4 rows.
			return getGridConfig().getGridEntries().size()-1;
		}
	
		@Override
		public Object getValueAt(int rowIndex, int columnIndex)
		{			
			GridEntry entry = getGridConfig().getGridEntries().get(rowIndex);
						
			// Each cell carries its entry so the renderer can colour it by port and grey out gaps.
			if (columnIndex == 0) return new GridValue(entry.id, entry);
			if (columnIndex == 1) return new GridValue(entry.startSlice, entry);
			if (columnIndex == 2) return new GridValue(entry.getEndSlice(), entry);
			if (columnIndex == 3) return new GridValue(entry.sliceCount, entry);
			// Frequencies are formatted with %10.4f and then trimmed in GridValue, so 193.1 shows
			// as 193.1000.
			if (columnIndex == 4) return new GridValue(getGridConfig().getChannelStartFrequency(entry), entry, "%10.4f");
			if (columnIndex == 5) return new GridValue(getGridConfig().getChannelStopFrequency(entry), entry, "%10.4f");
			if (columnIndex == 6) return new GridValue(getGridConfig().getChannelFrequencySpan(entry), entry, "%10.4f");
			if (columnIndex == 7) {
				int outputPort = entry.port;
				String value = "" + outputPort;
				// For 64 ports, port 20 gives (19)/16 = 1, which is 'B', and 19%16+1 = 4, so it
				// shows as "B - 4". For 96 ports, port 13 shows as "B - 1". Other port counts show
				// the plain number.
				if (outputPort > 0) {
					if (fViewModel.getPortCount() == 64) { 
						value = "" + (char)('A' + (outputPort - 1) / 16) + " - " + (((outputPort - 1) % 16) + 1);
					} else if (fViewModel.getPortCount() == 96) {
						value = "" + (char)('A' + (outputPort - 1) / 12) + " - " + (((outputPort - 1) % 12) + 1);
					} else if (fViewModel.getPortCount() == 100) {
						value = "" + (char)('A' + (outputPort - 1) / 10) + " - " + (((outputPort - 1) % 10) + 1);
					}
				}
				return new GridValue(entry.isGap() ? "n/a" : (entry.port == 0 ? "BLOCK" : value), entry);
			}
			if (columnIndex == 8) {
				// Gaps show "Unassigned" and port 0 shows "BLOCK"; any other entry shows its
				// attenuation to one decimal place.
				if (entry.isGap()) return new GridValue("Unassigned", entry);			
				if (entry.port == 0) return new GridValue("BLOCK", entry);
				return new GridValue(entry.attenuation, entry, "%10.1f");
			}
			return "test";
		}
		
		public String getColumnName(int column)
		{
			return columnNames[column];
		}		
		
	}
	
	/**
	 * Holds the text to display together with the entry's port and gap flag, which the cell
	 * renderer uses for colour and font.
	 */
	static class GridValue
	{
		public String text;
		public int port;
		public boolean gap;
		
		public GridValue(String value, GridEntry entry)
		{
			text = value;
			port = entry.port;
			gap = entry.isGap();
		}
		
		public GridValue(int num, GridEntry entry)
		{
			this(""+num, entry);
		}
		
		public GridValue(int num, GridEntry entry, boolean useComma)
		{
			this(""+num, entry);
		}
		
		public GridValue(float flt, GridEntry entry)
		{
			this(""+flt, entry);
		}		
		
		public GridValue(float flt, GridEntry entry, String format)
		{
			// trim removes the left padding that the width-10 format adds.
			this(String.format(format, flt).trim(), entry);
		}
		
		public String toString()
		{
			// A null text renders as an empty string.
			return text == null ? "" : "" + text;
		}	
	}

}
