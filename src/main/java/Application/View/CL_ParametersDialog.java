/*
 * Shows every stored button with a tick for whether it is on the toolbar, next to the toolbar's
 * layout settings, and keeps those settings in XML/PARAMETERS.XML. The constructor reads the file
 * into the m_i fields before it builds the spinners and combo box from them. Save copies the
 * widgets back into the fields, rewrites the whole file and asks the toolbar to rebuild, so the
 * getters the toolbar reads give saved values, not unsaved edits. A tick is written to the button
 * file at once through CL_Buttons, and Add and Modify open modal dialogs, after which the toolbar
 * is rebuilt.
 */
package Application.View;

import Application.CL_Application;
import Application.Controller.CL_Controller;
import Application.Model.CL_Buttons;
import Application.Model.CL_Translations;

import Bean.CL_BeanButton;

import Buttons.CL_ModifyButtonDialog;

import Constants.CL_Constants;

import Util.CL_AWT;
import Util.CL_OptionPane;
import Util.CL_Path;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The main window: every stored button, ticked when it is on the toolbar, and the toolbar's
 * layout, kept in XML/PARAMETERS.XML. Closing it ends the program.
 */
public class CL_ParametersDialog extends JFrame implements CL_Constants, ActionListener, TableModelListener {
	private static final long serialVersionUID = 1L;
	/**
	 * Resolved once, when the class loads, and used both for reading and for writing.
	 */
	private static String XMLFILE = CL_Path.getDefault()+"XML/PARAMETERS.XML";
	private CL_Controller m_controller = null;

	// Saved settings, as the toolbar reads them. Position: 0 left, 1 right, 2 bottom, 3 top.
	private int m_iRows = 1;
	/**
	 * These defaults hold only where the file has no such element, or where reading stops before
	 * reaching it.
	 */
	private int m_iColumns = 0;
	private int m_iIconSize = 32;
	/**
	 * Also the index into the position combo box, so the combo's items must stay in the order the
	 * comment above gives.
	 */
	private int m_iPosition = 3;
	/**
	 * Distance in pixels between the toolbar and its screen edge, 0 to 5000 in the spinner.
	 */
	private int m_iOffset = 0;
	private boolean m_isAlwaysOnTop = true;

	/**
	 * Row i of the table shows element i of this list; displayAll replaces both together, and
	 * tableChanged and Modify rely on that match.
	 */
	private ArrayList<CL_BeanButton> m_arlButtons = null;
	private DefaultTableModel m_tmButtons = null;
	private JTable m_tblButtons = null;
	private JSpinner m_spnRows = null;
	private JSpinner m_spnColumns = null;
	private JSpinner m_spnIconSize = null;
	private JComboBox<String> m_cbxPosition = null;
	private JSpinner m_spnOffset = null;
	private JCheckBox m_chkAlwaysOnTop = null;
	private JButton m_btnAdd = null;
	private JButton m_btnModify = null;
	private JButton m_btnSave = null;

	/**
	 * Closing does nothing by itself: the window listener added at the end sends it to the
	 * controller's exit, which stops the key hook before System.exit.
	 */
	public CL_ParametersDialog(CL_Controller _controller) {
		super();
		setFont(FONT_ARIAL_PLAIN_13);
		setTitle(CL_Translations.translateByID(70, CL_Application.m_sLang));
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		m_controller = _controller;
		// Must run before the widgets below, which take their starting values from the fields it
		// sets.
		readParameters();

		// Columns are tick, description, text and file path, matching the order of the row arrays
		// in displayAll.
		m_tmButtons = new DefaultTableModel(new Object[] {CL_Translations.translateByID(73, CL_Application.m_sLang), CL_Translations.translateByID(39, CL_Application.m_sLang),
				CL_Translations.translateByID(50, CL_Application.m_sLang), CL_Translations.translateByID(41, CL_Application.m_sLang)}, 0) {
			private static final long serialVersionUID = 1L;
			// Reporting Boolean for column 0 makes JTable draw and edit that column as a check
			// box.
			@Override
			public Class<?> getColumnClass(int _iColumn) { return _iColumn==0 ? Boolean.class : String.class; }
			// Only the tick column can be edited, so a user edit reaches tableChanged only as a
			// column 0 update.
			@Override
			public boolean isCellEditable(int _iRow, int _iColumn) { return _iColumn==0; }
		};
		// Registered before displayAll fills the model; the insert and delete events that filling
		// fires are skipped by tableChanged's type check.
		m_tmButtons.addTableModelListener(this);
		m_tblButtons = new JTable(m_tmButtons);
		// Modify acts on a single row, read through getSelectedRow.
		m_tblButtons.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		getContentPane().add(new JScrollPane(m_tblButtons), BorderLayout.CENTER);

		JPanel pnlEast = new JPanel(new GridLayout(0, 2, 5, 5));
		// SpinnerNumberModel throws IllegalArgumentException when the starting value lies outside
		// its range, so a saved PAR_ROWS of 60 or PAR_ICONSIZE of 4 stops this window from being
		// built.
		pnlEast.add(CL_AWT.createLabel(CL_Translations.translateByID(74, CL_Application.m_sLang))); pnlEast.add(m_spnRows = new JSpinner(new SpinnerNumberModel(m_iRows, 0, 50, 1)));
		pnlEast.add(CL_AWT.createLabel(CL_Translations.translateByID(75, CL_Application.m_sLang))); pnlEast.add(m_spnColumns = new JSpinner(new SpinnerNumberModel(m_iColumns, 0, 50, 1)));
		pnlEast.add(CL_AWT.createLabel(CL_Translations.translateByID(76, CL_Application.m_sLang))); pnlEast.add(m_spnIconSize = new JSpinner(new SpinnerNumberModel(m_iIconSize, 8, 256, 1)));
		pnlEast.add(CL_AWT.createLabel(CL_Translations.translateByID(77, CL_Application.m_sLang)));
		pnlEast.add(m_cbxPosition = new JComboBox<String>(new String[] {CL_Translations.translateByID(80, CL_Application.m_sLang), CL_Translations.translateByID(81, CL_Application.m_sLang),
				CL_Translations.translateByID(82, CL_Application.m_sLang), CL_Translations.translateByID(83, CL_Application.m_sLang)}));
		// JComboBox throws IllegalArgumentException for a saved position above 3 or below -1.
		m_cbxPosition.setSelectedIndex(m_iPosition);
		pnlEast.add(CL_AWT.createLabel(CL_Translations.translateByID(78, CL_Application.m_sLang))); pnlEast.add(m_spnOffset = new JSpinner(new SpinnerNumberModel(m_iOffset, 0, 5000, 1)));
		// No text of its own: the label in the grid cell before it names the box.
		pnlEast.add(CL_AWT.createLabel(CL_Translations.translateByID(79, CL_Application.m_sLang))); pnlEast.add(m_chkAlwaysOnTop = new JCheckBox("", m_isAlwaysOnTop));
		JPanel pnlSettings = new JPanel(new BorderLayout());
		// Placed at NORTH so the two-column grid keeps its preferred height instead of stretching
		// to the table's height.
		pnlSettings.add(pnlEast, BorderLayout.NORTH);
		getContentPane().add(pnlSettings, BorderLayout.EAST);

		JPanel pnlSouth = new JPanel();
		pnlSouth.add(m_btnAdd = CL_AWT.createButton120(this, CL_Translations.translateByID(71, CL_Application.m_sLang)));
		pnlSouth.add(m_btnModify = CL_AWT.createButton120(this, CL_Translations.translateByID(72, CL_Application.m_sLang)));
		pnlSouth.add(m_btnSave = CL_AWT.createButton120(this, CL_Translations.translateByID(13, CL_Application.m_sLang)));
		getContentPane().add(pnlSouth, BorderLayout.SOUTH);

		displayAll();
		pack();
		// Centres the packed window on the screen.
		setLocationRelativeTo(null);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) { m_controller.exit(); }
		});
	}

	/**
	 * The last values read or saved, not what the widgets show now; a refused Save leaves them
	 * unchanged.
	 */
	public int getRows() { return m_iRows; }
	public int getColumns() { return m_iColumns; }
	public int getIconSize() { return m_iIconSize; }
	public int getPosition() { return m_iPosition; }
	public int getOffset() { return m_iOffset; }
	public boolean getIsAlwaysOnTop() { return m_isAlwaysOnTop; }

	/**
	 * Fills the list with every stored button, in rank order.
	 */
	public void displayAll() {
		// An unreadable file gives an empty list, after CL_Buttons has shown its own error, so the
		// table ends up empty.
		m_arlButtons = CL_Buttons.selectAll();
		// Clearing first keeps rows from piling up each time displayAll runs again.
		m_tmButtons.setRowCount(0);
		for (CL_BeanButton bb : m_arlButtons) {
			m_tmButtons.addRow(new Object[] {bb.isSelected(), bb.getDescription(), bb.getText(), bb.getFilePath()});
		}
	}

	/**
	 * Sets a field for each direct child of the root whose name matches, so unknown elements are
	 * skipped and absent ones keep their defaults. A value that is not a number throws, shows the
	 * error and skips the rest: PAR_ROWS 2 followed by PAR_COLUMNS x leaves rows at 2 and columns
	 * and everything after it at their defaults.
	 */
	private void readParameters() {
		try {
			Document doc = CL_Buttons.parseXml(XMLFILE);
			NodeList parameterNodes = doc.getDocumentElement().getChildNodes();
			for (int k=0; k<parameterNodes.getLength(); k++) {
				String sName = parameterNodes.item(k).getNodeName();
				String sValue = parameterNodes.item(k).getTextContent();
				if (sName.equals("PAR_ROWS")) m_iRows = Integer.parseInt(sValue);
				if (sName.equals("PAR_COLUMNS")) m_iColumns = Integer.parseInt(sValue);
				if (sName.equals("PAR_ICONSIZE")) m_iIconSize = Integer.parseInt(sValue);
				if (sName.equals("PAR_POSITION")) m_iPosition = Integer.parseInt(sValue);
				if (sName.equals("PAR_OFFSET")) m_iOffset = Integer.parseInt(sValue);
				// Anything but true, in any case, reads as false.
				if (sName.equals("PAR_ALWAYSONTOP")) m_isAlwaysOnTop = Boolean.parseBoolean(sValue);
			}
		} catch (Exception e) { showError(e); }
	}

	/**
	 * Builds a fresh document from the fields and overwrites the whole file, so elements other
	 * than these six are dropped. transformXml shows its own errors and does not throw; the catch
	 * here covers building the document.
	 */
	private void writeParameters() {
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Node root = doc.appendChild(doc.createElement("PARAMETERS"));
			String[][] parameters = {{"PAR_ROWS", m_iRows+""}, {"PAR_COLUMNS", m_iColumns+""}, {"PAR_ICONSIZE", m_iIconSize+""},
					{"PAR_POSITION", m_iPosition+""}, {"PAR_OFFSET", m_iOffset+""}, {"PAR_ALWAYSONTOP", m_isAlwaysOnTop+""}};
			for (String[] parameter : parameters) {
				// appendChild returns the node it added, so the text node goes inside the new
				// element rather than under the root.
				root.appendChild(doc.createElement(parameter[0])).appendChild(doc.createTextNode(parameter[1]));
			}
			CL_Buttons.transformXml(doc, XMLFILE);
		} catch (Exception e) { showError(e); }
	}

	/**
	 * The file name in brackets tells which file failed; the title is read again from the
	 * translations file.
	 */
	private void showError(Exception _e) {
		CL_OptionPane.showMessageDialog(null, _e.getMessage()+" ["+new File(XMLFILE).getName()+"]", CL_Translations.translateByID(70, CL_Application.m_sLang), JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * The three buttons are told apart by identity, all having this window as their listener.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource()==m_btnAdd) {
			// The add dialog is modal: the toolbar is rebuilt once it is closed.
			m_controller.getAddButtonDlg().initialize();
			m_controller.getAddButtonDlg().setVisible(true);
			// Runs only after the modal dialog is closed, so the toolbar sees any record it saved.
			m_controller.getToolbarDlg().populateToolbar();
		} else if (e.getSource()==m_btnModify) {
			// Rows stand in the order of m_arlButtons. Nothing happens when no row is chosen.
			int iRow = m_tblButtons.getSelectedRow();
			if (iRow>=0) {
				// A new dialog each time, built from the chosen bean; dispose releases it once
				// setVisible returns after it closes.
				CL_ModifyButtonDialog dlgModify = new CL_ModifyButtonDialog(m_controller, m_arlButtons.get(iRow));
				dlgModify.setVisible(true);
				dlgModify.dispose();
				m_controller.getToolbarDlg().populateToolbar();
			}
		} else if (e.getSource()==m_btnSave) {
			// A GridLayout takes 0 rows or 0 columns, not both.
			if ((Integer) m_spnRows.getValue()==0 && (Integer) m_spnColumns.getValue()==0) {
				CL_OptionPane.showMessageDialog(this, CL_Translations.translateByID(84, CL_Application.m_sLang), CL_Translations.translateByID(70, CL_Application.m_sLang), JOptionPane.ERROR_MESSAGE);
				return;
			}
			// The spinner values come back as Integer because each SpinnerNumberModel was built
			// from int values.
			m_iRows = (Integer) m_spnRows.getValue();
			m_iColumns = (Integer) m_spnColumns.getValue();
			m_iIconSize = (Integer) m_spnIconSize.getValue();
			m_iPosition = m_cbxPosition.getSelectedIndex();
			m_iOffset = (Integer) m_spnOffset.getValue();
			m_isAlwaysOnTop = m_chkAlwaysOnTop.isSelected();
			// The fields are already set here, so populateToolbar reads the new layout through the
			// getters even if writing the file fails.
			writeParameters();
			m_controller.getToolbarDlg().populateToolbar();
		}
	}

	@Override
	public void tableChanged(TableModelEvent e) {
		// Only a tick or an untick: displayAll() inserts and deletes rows.
		if (e.getType()==TableModelEvent.UPDATE && e.getColumn()==0) {
			// The table has no row sorter, so this model row is also the index into m_arlButtons.
			int iRow = e.getFirstRow();
			// Saved at once, without Save: unticking the first row writes false into that record's
			// BTN_SELECTED.
			CL_Buttons.updateSelectedByID(m_arlButtons.get(iRow).getID(), (Boolean) m_tmButtons.getValueAt(iRow, 0));
			m_controller.getToolbarDlg().populateToolbar();
		}
	}
}
