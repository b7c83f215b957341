/*
 * Builds a Swing panel with a control column (a port table plus "Show Preview" and "Show Phase"
 * checkboxes) beside two JFreeChart charts, "Preview" and "Current". Each chart stacks an
 * attenuation plot over a phase plot, and both share one frequency or wavelength axis. Every
 * event, table edit or checkbox toggle ends in reloadFilterGraph0. That method reads filters from
 * the GraphViewModel, turns each port's samples into XY series with buildDataset, and colours and
 * hides them with configPlotRenderer. The plots that createCombinedChart stores in fCurrentPlots
 * and fPreviewPlots are reused on every reload. showHidePhase adds or removes the phase subplots
 * and records the result in the model.
 */
package device.mibevex.ui;

import device.mibevex.IFilter;
import device.mibevex.WavelengthUtil;
import device.mibevex.filter.BlendFilter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.CombinedDomainXYPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYItemRenderer;
import org.jfree.data.Range;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import wavemanager.AppContext;
import wavemanager.IEvent;
import wavemanager.IEventListener;

public class GraphView implements IEventListener {

	private static Logger logger = LoggerFactory.getLogger("graph");
	/**
	 * Indexed by 1-based port number, both by the table renderer and by configPlotRenderer, so a
	 * device with N ports needs at least N+1 entries here. The port table and the plotted curves
	 * take their colours from this same array.
	 */
	public static final Color[] PortColors = { new Color(0x22, 0x22, 0x22),
			new Color(0xcc, 0x33, 0x33), new Color(0x11, 0xa0, 0x21),
			new Color(0x33, 0x33, 0xee), new Color(0xe2, 0xa0, 0x22),
			new Color(0x4b, 0x00, 0x82), new Color(0x63, 0xb8, 0xff),
			new Color(0x76, 0xee, 0x00), new Color(0x80, 0x80, 0x00),
			new Color(0x77, 0xaa, 0x90), new Color(0, 0x23, 0xaa),
			new Color(0x78, 0x12, 0x02), new Color(0x90, 0xaa, 0x23),
			new Color(0x65, 0x80, 0x12), new Color(0xa0, 0x89, 0x00),
			new Color(0xaf, 0x08, 0x12), new Color(0x98, 0x3a, 0x1a),
			new Color(0x95, 0x80, 0x12),

			new Color(0xcc, 0x33, 0x33), new Color(0x11, 0xa0, 0x21),
			new Color(0x33, 0x33, 0xee), new Color(0xe2, 0xa0, 0x22),
			new Color(0x4b, 0x00, 0x82), new Color(0x63, 0xb8, 0xff),
			new Color(0x76, 0xee, 0x00), new Color(0x80, 0x80, 0x00),
			new Color(0xcc, 0x33, 0x33), new Color(0x11, 0xa0, 0x21),
			new Color(0x33, 0x33, 0xee), new Color(0xe2, 0xa0, 0x22),
			new Color(0x4b, 0x00, 0x82), new Color(0x63, 0xb8, 0xff),
			new Color(0x76, 0xee, 0x00), new Color(0x80, 0x80, 0x00),
			new Color(0x95, 0x10, 0x72), new Color(0xcc, 0x33, 0x33),
			new Color(0x11, 0xa0, 0x21), new Color(0x33, 0x33, 0xee),
			new Color(0xe2, 0xa0, 0x22), new Color(0x4b, 0x00, 0x82),
			new Color(0x63, 0xb8, 0xff), new Color(0x76, 0xee, 0x00),
			new Color(0x80, 0x80, 0x00), new Color(0x77, 0xaa, 0x90),
			new Color(0, 0x23, 0xaa), new Color(0x78, 0x12, 0x02),
			new Color(0x90, 0xaa, 0x23), new Color(0x65, 0x80, 0x12),
			new Color(0xa0, 0x89, 0x00), new Color(0xaf, 0x08, 0x12),
			new Color(0x98, 0x3a, 0x1a), new Color(0x05, 0x30, 0x82),
			new Color(0xcc, 0x33, 0x33), new Color(0x11, 0xa0, 0x21),
			new Color(0x33, 0x33, 0xee), new Color(0xe2, 0xa0, 0x22),
			new Color(0x4b, 0x00, 0x82), new Color(0x63, 0xb8, 0xff),
			new Color(0x76, 0xee, 0x00), new Color(0x80, 0x80, 0x00),
			new Color(0xcc, 0x33, 0x33), new Color(0x11, 0xa0, 0x21),
			new Color(0x33, 0x33, 0xee), new Color(0xe2, 0xa0, 0x22),
			new Color(0x4b, 0x00, 0x82), new Color(0x63, 0xb8, 0xff),
			new Color(0x76, 0xee, 0x00), new Color(0x80, 0x80, 0x00),
			new Color(0xcc, 0x33, 0x33), new Color(0x11, 0xa0, 0x21),
			new Color(0x33, 0x33, 0xee), new Color(0xe2, 0xa0, 0x22),
			new Color(0x4b, 0x00, 0x82), new Color(0x63, 0xb8, 0xff),
			new Color(0x76, 0xee, 0x00), new Color(0x80, 0x80, 0x00),
			new Color(0x77, 0xaa, 0x90), new Color(0, 0x23, 0xaa),
			new Color(0x78, 0x12, 0x02), new Color(0x90, 0xaa, 0x23),
			new Color(0x65, 0x80, 0x12), new Color(0xa0, 0x89, 0x00),
			new Color(0xaf, 0x08, 0x12), new Color(0x98, 0x3a, 0x1a),
			new Color(0x05, 0x30, 0x82), new Color(0xcc, 0x33, 0x33),
			new Color(0x11, 0xa0, 0x21), new Color(0x33, 0x33, 0xee),
			new Color(0xe2, 0xa0, 0x22), new Color(0x4b, 0x00, 0x82),
			new Color(0x63, 0xb8, 0xff), new Color(0x76, 0xee, 0x00),
			new Color(0x80, 0x80, 0x00), new Color(0xcc, 0x33, 0x33),
			new Color(0x11, 0xa0, 0x21), new Color(0x33, 0x33, 0xee),
			new Color(0xe2, 0xa0, 0x22), new Color(0x4b, 0x00, 0x82),
			new Color(0x63, 0xb8, 0xff), new Color(0x76, 0xee, 0x00),
			new Color(0x80, 0x80, 0x00), new Color(0xcc, 0x33, 0x33),
			new Color(0x11, 0xa0, 0x21), new Color(0x33, 0x33, 0xee),
			new Color(0xe2, 0xa0, 0x22), new Color(0x4b, 0x00, 0x82),
			new Color(0x63, 0xb8, 0xff), new Color(0x76, 0xee, 0x00),
			new Color(0x80, 0x80, 0x00), new Color(0x77, 0xaa, 0x90),
			new Color(0, 0x23, 0xaa), new Color(0x78, 0x12, 0x02),
			new Color(0x90, 0xaa, 0x23), new Color(0x65, 0x80, 0x12),
			new Color(0xa0, 0x89, 0x00), new Color(0xaf, 0x08, 0x12),
			new Color(0x98, 0x3a, 0x1a), new Color(0x05, 0x30, 0x82),
			new Color(0xcc, 0x33, 0x33), new Color(0x11, 0xa0, 0x21),
			new Color(0x33, 0x33, 0xee), new Color(0xe2, 0xa0, 0x22),
			new Color(0x4b, 0x00, 0x82), new Color(0x63, 0xb8, 0xff),
			new Color(0x76, 0xee, 0x00), new Color(0x80, 0x80, 0x00),
			new Color(0xcc, 0x33, 0x33), new Color(0x11, 0xa0, 0x21),
			new Color(0x33, 0x33, 0xee), new Color(0xe2, 0xa0, 0x22),
			new Color(0x4b, 0x00, 0x82), new Color(0x63, 0xb8, 0xff),
			new Color(0x76, 0xee, 0x00), new Color(0x80, 0x80, 0x00) };

	private JPanel fBackPanel;
	private JPanel fControlPanel;
	private JCheckBox fPhaseSelection;
	private GraphViewModel fViewModel;
	private JTable fControlTable;

	private ChartPanel fCurrentChartPanel;
	private ChartPanel fPreviewChartPanel;

	private JFreeChart fCurrentChart;
	private JFreeChart fPreviewChart;

	/**
	 * Element 0 is the attenuation subplot and element 1 the phase subplot. createCombinedChart
	 * fills both, and reloadFilterGraph0 swaps in new datasets on each reload.
	 */
	private XYPlot[] fCurrentPlots = new XYPlot[2];
	private XYPlot[] fPreviewPlots = new XYPlot[2];

	/**
	 * Unit last applied to the domain axis labels, so reloadFilterGraph0 relabels only when the
	 * model switches between nm and THz.
	 */
	boolean fIsNM;

	public GraphView(GraphViewModel model) {
		fViewModel = model;
		initialize();

		logger.info("Creating graphview");
	}

	/**
	 * Builds the grid. Column 0 holds the control panel with weightx 0. Columns 1 and 2 hold the
	 * preview and current charts with weightx 100, so nearly all extra width goes to the charts.
	 */
	private void initialize() {
		fBackPanel = new JPanel();
		fBackPanel.setLayout(new GridBagLayout());

		fIsNM = fViewModel.isNM();

		GridBagConstraints c = new GridBagConstraints();

		fControlPanel = new JPanel();
		fControlPanel.setBorder(BorderFactory
				.createTitledBorder(" Graph Control "));
		// With weightx 0 the control column would otherwise shrink to nothing. This keeps it at
		// least 110 pixels wide.
		fControlPanel.setMinimumSize(new Dimension(110, 10));
		fControlPanel.setLayout(new GridBagLayout());

		// put components in
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 0;
		c.weighty = 1;
		c.fill = GridBagConstraints.BOTH;
		fBackPanel.add(fControlPanel, c);

		// puts the table
		fControlTable = new JTable(new FilterControlTableModel());

		// Finds the column by the name that getColumnName returns for column 0, so renaming "port"
		// there breaks this lookup.
		fControlTable.getColumn("port").setCellRenderer(
				new TableCellRenderer() {
					@Override
					public Component getTableCellRendererComponent(
							JTable table, Object value, boolean isSelected,
							boolean hasFocus, int row, int column) {
						JLabel label = new JLabel(value + "");
						label.setFont(new Font(label.getFont().getName(),
								Font.BOLD, 10));
						label.setHorizontalAlignment(SwingConstants.CENTER);
						// Row r shows port r+1 in that port's curve colour. The extra last row,
						// the model row, has row+1 greater than the port count and gets dark grey
						// instead.
						label.setForeground(row + 1 > fViewModel
								.getPortCount() ? new Color(0x22, 0x22, 0x22)
								: PortColors[row + 1]);

						// Runs after the colour choice so that, when modelling is disabled, grey
						// overrides the model row's colour.
						if (fViewModel.isModelingEabled() == false
								&& (row == fViewModel.getPortCount()))
							label.setForeground(Color.GRAY);

						return label;
					}
				});

		// A 1x1 preferred size stops the table from claiming its full height, so its size comes
		// from the grid weights alone.
		JScrollPane scrollPane = new JScrollPane(fControlTable) {
			private static final long serialVersionUID = 1L;

			@Override
			public Dimension getPreferredSize() {
				return new Dimension(1, 1);
			}
		};

		c.gridx = 0;
		c.gridy = 1;
		c.weightx = 0.6;
		c.weighty = 0.6;
		c.fill = GridBagConstraints.BOTH;
		fControlPanel.add(scrollPane, c);

		final JCheckBox preview = new JCheckBox("Show Preview", true);
		c.gridx = 0;
		c.gridy = 2;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.BOTH;
		fControlPanel.add(preview, c);
		// reloadFilterGraph0 skips hidden chart panels. Re-checking the box makes the panel
		// visible first, so the reload refills the preview with current data.
		preview.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				if (preview.isSelected()) {
					fPreviewChartPanel.setVisible(true);
				} else {
					fPreviewChartPanel.setVisible(false);
				}
				reloadFilterGraph0(false);
			}
		});

		preview.setHorizontalTextPosition(SwingConstants.LEFT);
		preview.setHorizontalAlignment(SwingConstants.RIGHT);

		// Starts checked only when the model reports phase as needed. showHidePhase later keeps
		// the box's enabled state in step with that answer.
		fPhaseSelection = new JCheckBox("Show Phase",
				fViewModel.isPhaseNeeded());

		c.gridx = 0;
		c.gridy = 3;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.BOTH;
		fControlPanel.add(fPhaseSelection, c);

		fPhaseSelection.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				showHidePhase();
			}
		});

		fPhaseSelection.setHorizontalTextPosition(SwingConstants.LEFT);
		fPhaseSelection.setHorizontalAlignment(SwingConstants.RIGHT);

		// set up the graphs
		fPreviewChart = createCombinedChart("Preview", fPreviewPlots);
		fPreviewChartPanel = new ChartPanel(fPreviewChart);
		// A null popup menu removes the chart's right-click context menu.
		fPreviewChartPanel.setPopupMenu(null);
		c.gridx = 1;
		c.gridy = 0;
		c.weightx = 100;
		c.weighty = 1;
		c.fill = GridBagConstraints.BOTH;
		fBackPanel.add(fPreviewChartPanel, c);

		fCurrentChart = createCombinedChart("Current", fCurrentPlots);
		fCurrentChartPanel = new ChartPanel(fCurrentChart);
		fCurrentChartPanel.setPopupMenu(null);
		c.gridx = 2;
		c.gridy = 0;
		c.weightx = 100;
		c.weighty = 1;
		c.fill = GridBagConstraints.BOTH;
		fBackPanel.add(fCurrentChartPanel, c);

		fPreviewChartPanel.setVisible(true);
		fCurrentChartPanel.setVisible(true);
	}

	/**
	 * Shows phase only when the box is both checked and enabled. isShowPhase reads the enabled
	 * state from before this call updates it, so a change in isPhaseNeeded takes effect on the
	 * next call. reloadFilterGraph0 calls this twice for that reason.
	 */
	private void showHidePhase() {
		boolean isShowPhase = fPhaseSelection.isSelected()
				&& fPhaseSelection.isEnabled();
		if (fPhaseSelection.isEnabled() != fViewModel.isPhaseNeeded()) {
			fPhaseSelection.setEnabled(fViewModel.isPhaseNeeded());
		}
		// The model flag records what the charts show now. Acting only when it differs keeps a
		// subplot from being added twice or removed when it is absent. It starts true, matching
		// createCombinedChart, which adds both subplots.
		if (isShowPhase != fViewModel.getIsShowPhase()) {
			if (isShowPhase) {
				((CombinedDomainXYPlot) fPreviewChart.getPlot())
						.add(fPreviewPlots[1]);
				((CombinedDomainXYPlot) fCurrentChart.getPlot())
						.add(fCurrentPlots[1]);
			} else {
				((CombinedDomainXYPlot) fPreviewChart.getPlot())
						.remove(fPreviewPlots[1]);
				((CombinedDomainXYPlot) fCurrentChart.getPlot())
						.remove(fCurrentPlots[1]);
			}

			fViewModel.setShowPhase(isShowPhase);
		}
	}

	/**
	 * Creates the two subplots into xyPlot[0] (attenuation) and xyPlot[1] (phase) and joins them
	 * under one shared domain axis. Both start without data; reloadFilterGraph0 supplies the
	 * datasets.
	 */
	private JFreeChart createCombinedChart(String title, XYPlot[] xyPlot) {

		// #### plot 1 ####
		StandardXYItemRenderer renderer = new StandardXYItemRenderer();

		// Overrides getRange so auto-ranging cannot produce an unreadable axis. setRange(org,
		// false, false) stores the adjusted range without switching off auto-range or firing a
		// change event.
		NumberAxis rangeAxis = new NumberAxis("Attn (dB)") {
			private static final long serialVersionUID = 1L;

			@Override
			public Range getRange() {
				// lift a range topping out at 0 dB and widen very narrow
				// ranges so flat curves stay readable
				Range org = super.getRange();
				// A range whose top is exactly 0 dB gets 5 dB of headroom, so [-50, 0] becomes
				// [-50, 5].
				if (org.getUpperBound() == 0) {
					org = new Range(org.getLowerBound(),
							org.getUpperBound() + 5);
					setRange(org, false, false);
				} else if (org.getLength() < 1) {
					// A range under 1 dB is re-centred to 1.2 dB: [-3.2, -3.0] has a midpoint of
					// -3.1 and becomes [-3.7, -2.5].
					double mid = (org.getLowerBound() + org.getUpperBound()) / 2;

					org = new Range(mid - 0.6, mid + 0.6);
					setRange(org, false, false);
				}

				return org;
			}
		};

		// This range applies only until data arrives, because auto-range is switched on right
		// after.
		rangeAxis.setRange(-60.0, 0);
		rangeAxis.setAutoRangeMinimumSize(1);
		rangeAxis.setAutoRange(true);

		xyPlot[0] = new XYPlot(null, null, rangeAxis, renderer);
		xyPlot[0].setRangeAxisLocation(AxisLocation.BOTTOM_OR_LEFT);

		// #### plot 2 ####
		renderer = new StandardXYItemRenderer();
		rangeAxis = new NumberAxis("Phase (Rad)") {
			private static final long serialVersionUID = 1L;

			@Override
			public Range getRange() {
				// widen very narrow ranges around their midpoint
				Range org = super.getRange();
				// A phase range under 0.1 rad widens to 0.12 rad around its midpoint. An all-zero
				// curve, [0, 0], becomes [-0.06, 0.06].
				if (org.getLength() < 0.1) {
					double mid = (org.getLowerBound() + org.getUpperBound()) / 2;

					org = new Range(mid - 0.06, mid + 0.06);
					setRange(org, false, false);
				}

				return org;
			}
		};

		rangeAxis.setRange(-Math.PI, Math.PI);
		rangeAxis.setAutoRangeMinimumSize(1);
		rangeAxis.setAutoRange(true);

		xyPlot[1] = new XYPlot(null, null, rangeAxis, renderer);
		xyPlot[1].setRangeAxisLocation(AxisLocation.BOTTOM_OR_LEFT);

		NumberAxis domainAxis = new NumberAxis() {
			private static final long serialVersionUID = 1L;

			@Override
			public Range getRange() {
				// widen very narrow ranges around their midpoint
				Range org = super.getRange();
				// A domain range under 0.01 widens to 0.012 around its midpoint, for example when
				// a series has a single sample.
				if (org.getLength() < 0.01) {
					double mid = (org.getLowerBound() + org.getUpperBound()) / 2;

					org = new Range(mid - 0.006, mid + 0.006);
					setRange(org, false, false);
				}

				return org;
			}
		};

		domainAxis.setLabel(fViewModel.isNM() ? "Wavelength (nm)"
				: "Frequency (THz)");
		domainAxis.setAutoRange(true);
		domainAxis.setAutoRangeMinimumSize(0.01);
		// Without this, auto-range would stretch the axis down to zero instead of fitting the
		// data's band.
		domainAxis.setAutoRangeIncludesZero(false);

		// ##final chart##
		CombinedDomainXYPlot parent = new CombinedDomainXYPlot(domainAxis);
		parent.setGap(10.0);
		parent.setOrientation(PlotOrientation.VERTICAL);

		parent.add(xyPlot[0]);
		parent.add(xyPlot[1]);

		JFreeChart chart = new JFreeChart(title, parent);
		// No legend is drawn. Ports are identified by the coloured labels in the control table.
		chart.removeLegend();

		chart.getTitle().setFont(new Font("SansSerif", Font.PLAIN, 12));
		return chart;
	}

	public JComponent getComponent() {
		return fBackPanel;
	}

	/**
	 * Has one row per port plus a final model row that switches the simulation curves. Column 0
	 * holds the label and column 1 the Boolean selection.
	 */
	class FilterControlTableModel extends AbstractTableModel {
		private static final long serialVersionUID = 1L;

		@Override
		public int getColumnCount() {
			return 2;
		}

		@Override
		public int getRowCount() {
			// The +1 is the model row. Rows are 0-based and map to port rowIndex+1.
			return fViewModel.getPortCount() + 1;
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {

			boolean isModelingF = (rowIndex + 1) > fViewModel.getPortCount();

			int portM = rowIndex + 1;

			String label = "" + portM;
			// Builds a grouped label for some port counts. With 64 ports there are letters of 16,
			// so port 17 gives 16/16 = 1, which is 'B', and (16 % 16) + 1 = 1, giving "B - 1".
			if (fViewModel.getPortCount() == 64) {
				label = "" + (char) ('A' + (portM - 1) / 16) + " - "
						+ (((portM - 1) % 16) + 1);
			} else if (fViewModel.getPortCount() == 96) {
				// With 96 ports there are groups of 12, and letters past 'D' turn into digits.
				// Port 49 gives 48/12 = 4, which is 'E', then 'E' - 'D' + '0' = '1'. The number is
				// 0 + 1 + 4, so the label is "1 - 5". Port 1 gives "A - 5".
				char alph = (char) ('A' + (portM - 1) / 12);
				if (alph > 'D')
					alph = (char) (alph - 'D' + '0');

				label = "" + alph + " - " + (((portM - 1) % 12) + 1 + 4);
			} else if (fViewModel.getPortCount() == 100) {
				// With 100 ports there are groups of 10 offset by 6. Port 1 gives "A - 7", and
				// port 41 gives "1 - 7".
				char alph = (char) ('A' + (portM - 1) / 10);
				if (alph > 'D')
					alph = (char) (alph - 'D' + '0');

				label = "" + alph + " - " + (((portM - 1) % 10) + 1 + 6);
			} else if (fViewModel.getPortCount() == 19) {
				// With 19 ports, ports 1 to 3 become the letters B, C and D. From port 4 on, the
				// char arithmetic yields an int, portM - 3, so port 4 shows "1" and port 19 shows
				// "16".
				if (portM <= 3)
					label = portM == 0 ? "BLOCK" : "" + (char) ('B' + portM
							- 1);
				else
					label = portM == 0 ? "BLOCK" : "" + ('B' + portM - 1 - 3
							- 'A');
			}

			switch (columnIndex) {
			case 0:
				return isModelingF ? "model" : label + "";
			case 1:
				return fViewModel.getPortSelection(portM);
			default:
				return "";
			}
		}

		@Override
		public String getColumnName(int columnIndex) {
			switch (columnIndex) {
			case 0:
				return "port";
			case 1:
				return "select";
			default:
				return "na";
			}
		}

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return columnIndex == 1 || columnIndex == 2;
		}

		@Override
		public Class<?> getColumnClass(int columnIndex) {
			// Declaring Boolean for column 1 makes JTable draw and edit that column as checkboxes.
			return columnIndex == 0 ? String.class : Boolean.class;
		}

		/**
		 * A click on the model row while modelling is disabled only shows a message and changes
		 * nothing. Other changes are accepted when more than one port is selected, when the row is
		 * the model row, or when the box is being checked.
		 */
		@Override
		public void setValueAt(Object value, int rowIndex, int columnIndex) {
			boolean modelF = (rowIndex + 1) > fViewModel.getPortCount();

			if (columnIndex == 1) {
				if (rowIndex == fViewModel.getPortCount()
						&& fViewModel.isModelingEabled() == false) {
					JOptionPane
							.showMessageDialog(
									AppContext.getInstance().getMainWinow()
											.getMainFrame(),
									"MibeVex spectral modelling unavailable for simulated configurations.",
									"WaveManager", JOptionPane.INFORMATION_MESSAGE);
				} else if (fViewModel.getSelectedPortCount() > 1
						|| (modelF || (Boolean) value)) {
					fViewModel.setPortSelection(rowIndex + 1, (Boolean) value);
					reloadFilterGraph0(false);
				}
			}
		}
	}

	/**
	 * Adds one series for one port. Samples that belong to another port (f.getPort(i) != port)
	 * count as 50 dB of attenuation or 0 phase. Points are thinned so that flat runs keep only
	 * their end points.
	 */
	protected void buildDataset(XYSeriesCollection dataset, IFilter f,
			int port, boolean buildAttn) {

		// create and fill in the attenuation or phase series
		float lastY = 0, lastX = 0;
		float lastYZ = 0, lastXZ = 0;
		float nextY = 0, nextX = 0;

		boolean isNM = fViewModel.isNM();

		int size = f.getSize();
		XYSeries series = new XYSeries("a" + (port));
		// In nm mode the loop walks from the last sample down to the first, and in THz mode from
		// the first up. x values stay in THz until the moment a point is added.
		for (int i = isNM ? size - 1 : 0; isNM ? i >= 0 : i < size; i += isNM ? -1
				: 1) {

			float y;

			if (buildAttn) {
				// Attenuation is plotted negated and clipped at 50 dB: 3 becomes -3, and both 63
				// and other ports' samples become -50.
				float localMinY = 50;
				y = port == f.getPort(i) ? f.getAttn(i) : localMinY;

				if (y > localMinY)
					y = -localMinY;
				else
					y = -y;
			} else
				y = port == f.getPort(i) ? f.getPhase(i) : 0.0f;

			float freq = f.getFrequency(i);
			// The first sample visited is always plotted and starts both the last-plotted point
			// (lastX, lastY) and the last-seen point (lastXZ, lastYZ).
			if (i == (isNM ? size - 1 : 0)) {
				series.add(isNM ? WavelengthUtil.THz2NM(freq) : freq, y);
				lastY = y;
				lastX = freq;
				lastYZ = y;
				lastXZ = freq;
			} else if (i == (isNM ? 0 : size - 1)) {
				// The final sample is always plotted. The last-seen sample goes in first if it was
				// not plotted, so a trailing flat run keeps its end.
				if (lastXZ != lastX)
					series.add(isNM ? WavelengthUtil.THz2NM(lastXZ) : lastXZ,
							lastYZ);

				series.add(isNM ? WavelengthUtil.THz2NM(freq) : freq, y);
			} else {

				float absCurY = Math.abs(y);
				float absLastY = Math.abs(lastY);
				// Because of operator precedence, the phase-only conditions sit inside the first
				// operand. Phase keeps every small nonzero value and every change between zero and
				// nonzero. Both curves keep any step larger than 0.01 from the last plotted y.
				if (buildAttn == false
						&& ((absCurY < 0.1f && absCurY > 0.000001f)
								|| (absCurY > 0.000001f && absLastY < 0.000001f) || (absCurY < 0.000001f && absLastY > 0.000001f))
						|| Math.abs(lastY - y) > 0.01f) {
					// This adds the end of a flat run before the step. For the values -3, -3, -3,
					// -10, the points plotted are (x0, -3), then (x2, -3) and (x3, -10), so the
					// step is drawn from x2 rather than as a slope from x0.
					if (lastXZ != lastX)
						series.add(
								isNM ? WavelengthUtil.THz2NM(lastXZ) : lastXZ,
								lastYZ);

					series.add(isNM ? WavelengthUtil.THz2NM(freq) : freq, y);

					lastY = y;
					lastX = freq;
				}
				// The last-seen point moves every iteration, while the last-plotted point moves
				// only when a point is added.
				lastYZ = y;
				lastXZ = freq;
			}
		}

		dataset.addSeries(series);
	}

	/**
	 * Maps series index k to a port. Below the port count it is port k+1; at or beyond it, it is
	 * port k - portCount + 1. With 8 ports, series 9 uses port 2's selection and colour.
	 * Visibility follows getPortSelection, and the colour matches the table label.
	 */
	protected void configPlotRenderer(XYPlot xyPlot) {

		int total = xyPlot.getDataset(0).getSeriesCount();
		for (int index = 0; index < total; index++) {
			int i = index + 1 > fViewModel.getPortCount() ? index
					- fViewModel.getPortCount() : index;
			if (fViewModel.getPortSelection(i + 1))
				xyPlot.getRenderer().setSeriesVisible(index, true);
			else
				xyPlot.getRenderer().setSeriesVisible(index, false);

			xyPlot.getRenderer().setSeriesPaint(index, PortColors[i + 1]);
		}
	}

	/**
	 * Rebuilds the datasets of each visible chart. Passing true for updateTable also refreshes the
	 * table, which event-driven reloads need; table edits pass false.
	 */
	public void reloadFilterGraph0(boolean updateTable) {
		IFilter preview = fViewModel.getSelectedFilter();
		IFilter currFilter = fViewModel.getCurrentFilter();

		// Brings the phase subplots in line with the checkbox before new datasets are set.
		showHidePhase();

		if (fViewModel.isNM() != fIsNM) {
			fIsNM = fViewModel.isNM();

			// getXYPlot returns the combined plot, whose domain axis is the one shared by both
			// subplots.
			fCurrentChart.getXYPlot().getDomainAxis().setLabel(
					fViewModel.isNM() ? "Wavelength (nm)" : "Frequency (THz)");
			fPreviewChart.getXYPlot().getDomainAxis().setLabel(
					fViewModel.isNM() ? "Wavelength (nm)" : "Frequency (THz)");
		}

		// build the current graph
		if (fCurrentChartPanel.isVisible()) {
			// New collections replace the old ones every time. With no current filter the plots
			// are left empty, and renderer setup is skipped.
			XYSeriesCollection curBattn = new XYSeriesCollection();
			XYSeriesCollection curBphase = new XYSeriesCollection();

			if (currFilter != null) {
				// Real port curves and simulation curves are exclusive. With simulation on, each
				// modelling filter is plotted as ports 1, 2 and so on, in array order.
				if (fViewModel.isShowSimuatlion() == false) {
					// add the real current one
					for (int index = 1; index <= fViewModel.getPortCount(); index++) {
						buildDataset(curBattn, currFilter, index, true);
						buildDataset(curBphase, currFilter, index, false);
					}
				}

				if (fViewModel.isShowSimuatlion()) {
					int i = 1;
					for (IFilter f : fViewModel.getModelingFilters()) {
						buildDataset(curBattn, f, i, true);
						buildDataset(curBphase, f, i, false);
						i++;
					}
				}
			}

			fCurrentPlots[0].setDataset(0, curBattn);
			fCurrentPlots[1].setDataset(0, curBphase);

			if (currFilter != null) {
				configPlotRenderer(fCurrentPlots[0]);
				configPlotRenderer(fCurrentPlots[1]);
			}
		}

		// build preview graphs
		if (fPreviewChartPanel.isVisible()) {
			// The preview blends the current and selected filters and is drawn only when both
			// exist.
			BlendFilter blend = null;
			if (currFilter != null && preview != null) {
				blend = new BlendFilter(currFilter, preview);
			}

			XYSeriesCollection blendA = new XYSeriesCollection();
			XYSeriesCollection blendP = new XYSeriesCollection();

			if (blend != null) {
				for (int index = 1; index <= fViewModel.getPortCount(); index++) {
					buildDataset(blendA, blend, index, true);
					buildDataset(blendP, blend, index, false);
				}
			}

			fPreviewPlots[0].setDataset(0, blendA);
			fPreviewPlots[1].setDataset(0, blendP);

			if (currFilter != null) {
				configPlotRenderer(fPreviewPlots[0]);
				configPlotRenderer(fPreviewPlots[1]);
			}
		}

		if (updateTable)
			fControlTable.updateUI();

		// The second call applies the enabled state that the first call just updated. If phase
		// stopped being needed, the first call still sees an enabled box and shows phase, then
		// disables the box. This call then removes the phase plots.
		showHidePhase();

	}

	/**
	 * Any event from the framework triggers a full reload that includes a table refresh.
	 */
	@Override
	public void onEvent(IEvent event) {
		reloadFilterGraph0(true);
	}
}
