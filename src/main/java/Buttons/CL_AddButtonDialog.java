/*
 * Shows a modal form for creating a launch button and validates its fields before storing a new
 * CL_BeanButton through CL_Buttons. The constructor builds the layout once and leaves the dialog
 * hidden. The caller is expected to call initialize, then make the dialog visible. Every button
 * routes to actionPerformed, which can open file choosers, run a test launch of the target, or
 * save. On save, controls marks invalid fields in red, and only a fully valid form is stored; the
 * parameters dialog is then refreshed and this dialog hides.
 */
package Buttons;

import Application.CL_Application;
import Application.Controller.CL_Controller;
import Application.Model.CL_Buttons;
import Application.Model.CL_Translations;

import Bean.CL_BeanButton;

import Constants.CL_Constants;

import Util.CL_AWT;
import Util.CL_Filter;
import Util.CL_OptionOpenPane;
import Util.CL_OptionPane;
import Util.CL_Path;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Desktop;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class CL_AddButtonDialog extends JDialog implements CL_Constants, ActionListener {
	private static final long serialVersionUID = -7821497888177722419L;
	private CL_Controller m_controller = null;
	private JButton m_btnSave = null;
	private JButton m_btnCancel = null;
	private JTextField m_txtText = null;
	private JTextField m_txtDescription = null;
	private JTextField m_txtIconPath = null;
	private JTextField m_txtFilePath = null;
	private JTextField m_txtFileParameters = null;
	private JButton m_btnIconPath = null;
	private JButton m_btnFilePath = null;
	private JButton m_btnTestFile = null;
	private CL_AddButtonDialog m_this = null;
	
	/*-----------------------------------*/
	/* CL_AddButtonDialog() constructor  */
	/*-----------------------------------*/
	public CL_AddButtonDialog(CL_Controller _controller) {
		super();
		setFont(FONT_ARIAL_PLAIN_13);
		// Captions come from CL_Translations by numeric ID in the current application language, so
		// the label text depends on the translation table, not on literal strings here.
		setTitle(CL_Translations.translateByID(42, CL_Application.m_sLang));
		setIconImage(Toolkit.getDefaultToolkit().getImage(CL_Path.getDefault()+"Images/accessmybutton.gif"));
		// Being modal, setVisible(true) blocks the caller until Save succeeds or Cancel hides the
		// dialog.
		setModal(true);
		m_controller = _controller;
		// Kept so the file choosers in actionPerformed can be parented to this dialog.
		m_this = this;
		
		JPanel pnlCenter = new JPanel(); 
		pnlCenter.setLayout(new GridBagLayout());
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.WEST;
		// Single-column grid: label rows alternate with their text fields, and the browse or test
		// buttons sit in column 1 beside the field they act on.
		constraints.gridx = 0; constraints.gridy = 0; pnlCenter.add(CL_AWT.createLabel400B(CL_Translations.translateByID(39, CL_Application.m_sLang)), constraints);
		constraints.gridx = 0; constraints.gridy = 1; pnlCenter.add(m_txtDescription = CL_AWT.createTextField500(), constraints);
		constraints.gridx = 0; constraints.gridy = 2; pnlCenter.add(CL_AWT.createLabel400B(CL_Translations.translateByID(50, CL_Application.m_sLang)), constraints);
		constraints.gridx = 0; constraints.gridy = 3; pnlCenter.add(m_txtText = CL_AWT.createTextField500(), constraints);
		constraints.gridx = 0; constraints.gridy = 4; pnlCenter.add(CL_AWT.createLabel400B(CL_Translations.translateByID(40, CL_Application.m_sLang)), constraints);
		constraints.gridx = 0; constraints.gridy = 5; pnlCenter.add(m_txtIconPath = CL_AWT.createTextField500(), constraints);
		constraints.gridx = 1; constraints.gridy = 5; pnlCenter.add(m_btnIconPath = CL_AWT.createButton120(this, CL_Translations.translateByID(48, CL_Application.m_sLang)), constraints);
		constraints.gridx = 0; constraints.gridy = 6; pnlCenter.add(CL_AWT.createLabel400B(CL_Translations.translateByID(41, CL_Application.m_sLang)), constraints);
		constraints.gridx = 0; constraints.gridy = 7; pnlCenter.add(m_txtFilePath = CL_AWT.createTextField500(), constraints);
		constraints.gridx = 1; constraints.gridy = 7; pnlCenter.add(m_btnFilePath = CL_AWT.createButton120(this, CL_Translations.translateByID(48, CL_Application.m_sLang)), constraints);
		// The parameters field has no label row; the tinted background is what sets it apart from
		// the file path above it.
		constraints.gridx = 0; constraints.gridy = 8; pnlCenter.add(m_txtFileParameters = CL_AWT.createTextField500(), constraints);m_txtFileParameters.setBackground(new Color(204, 204, 255));
		constraints.gridx = 1; constraints.gridy = 8; pnlCenter.add(m_btnTestFile = CL_AWT.createButton120(this, CL_Translations.translateByID(69, CL_Application.m_sLang)), constraints);
		// Blank spacer row that leaves a gap above the Save/Cancel panel.
		constraints.gridx = 0; constraints.gridy = 9; pnlCenter.add(new JLabel("   "), constraints);
		getContentPane().add(pnlCenter, BorderLayout.CENTER);

		JPanel pnlSouth = new JPanel(); 
		pnlSouth.add(m_btnSave = CL_AWT.createButton120(this, CL_Translations.translateByID(13, CL_Application.m_sLang)));
		pnlSouth.add(m_btnCancel = CL_AWT.createButton120(this, CL_Translations.translateByID(47, CL_Application.m_sLang)));
		getContentPane().add(pnlSouth, BorderLayout.SOUTH);

		pack();
		setResizable(false);
		setLocationRelativeTo(null);
		// Stays hidden after construction; the same instance is reused, so initialize must clear
		// the previous entry before each showing.
		setVisible(false);
	}
	
	/*------------------------------------*/
	/* initialize() : Initialize controls */
	/*------------------------------------*/
	public void initialize() {
		m_txtText.setText("");
		m_txtDescription.setText("");
		m_txtIconPath.setText("");
		m_txtFilePath.setText("http://");
		m_txtFileParameters.setText("");
		m_txtText.setBackground(Color.WHITE);
		m_txtDescription.setBackground(Color.WHITE);
		m_txtIconPath.setBackground(Color.WHITE);
		m_txtFilePath.setBackground(Color.WHITE);
	}

	/*-------------------------------*/
	/* controls() : Contrôle des données */
	/*-------------------------------*/
	public boolean controls() {
		// Checks run one after another without returning early, so every invalid field is marked
		// red in a single pass; the red marks are cleared first so that corrected fields turn
		// white again.
		boolean bOK = true;
		m_txtDescription.setBackground(Color.WHITE);
		m_txtIconPath.setBackground(Color.WHITE);
		m_txtFilePath.setBackground(Color.WHITE);

		// Description is mandatory
		if(m_txtDescription.getText().equals("")) {
			m_txtDescription.setBackground(Color.RED);
			bOK = false;
		}

		// Icon path is mandatory and must point to an existing file
		if(m_txtIconPath.getText().equals("")) {
			m_txtIconPath.setBackground(Color.RED);
			bOK = false;
		} else {
			// Path is a local file relative to project directory
			if(m_txtIconPath.getText().toLowerCase().startsWith("icons/")) {
				if(!(new File(CL_Path.getDefault()+m_txtIconPath.getText())).exists()) {
					m_txtIconPath.setBackground(Color.RED);
					bOK = false;
				}
			// Path is a local or external file
			} else {
				if(!(new File(m_txtIconPath.getText())).exists()){
					m_txtIconPath.setBackground(Color.RED);
					bOK = false;
				}				
			}
		}

		// File path is mandatory and must be an URL or point to an existing file
		if(m_txtFilePath.getText().equals("")) {
			m_txtFilePath.setBackground(Color.RED);
			bOK = false;
		} else {
			if(!(new File(m_txtFilePath.getText())).exists()
				&& !m_txtFilePath.getText().toLowerCase().startsWith("http://") 
				&& !m_txtFilePath.getText().toLowerCase().startsWith("https://")) {
				m_txtFilePath.setBackground(Color.RED);
				bOK = false;
				System.out.println("passe 1");
			}
		}
		return bOK;
	}

	/*-------------------------------*/
	/* actionPerformed() : override  */
	/*-------------------------------*/
	@Override
	public void actionPerformed(ActionEvent e) {
		if(e.getSource()==m_btnIconPath) {
			ArrayList<CL_Filter> alIconFilters = new ArrayList<CL_Filter>(); 
			alIconFilters.add(new CL_Filter("bmp","BMP - Image"));
			alIconFilters.add(new CL_Filter("jpg","JPG - Image"));
			alIconFilters.add(new CL_Filter("gif","GIF - Image"));
			alIconFilters.add(new CL_Filter("png","PNG - Image"));
			File dir = CL_OptionOpenPane.showOpenDialogFileWithFilters(m_this, new JFileChooser(), alIconFilters, 
					CL_Translations.translateByID(67, CL_Application.m_sLang),
					CL_Translations.translateByID(48, CL_Application.m_sLang),
					new File(m_txtIconPath.getText()));
			// A null result means the chooser was cancelled, so the field keeps its previous text.
			if(dir!=null) m_txtIconPath.setText(dir.getPath());
		} else if(e.getSource()==m_btnFilePath) {
			File dir = CL_OptionOpenPane.showOpenDialogFileOrDirectory(m_this, new JFileChooser(),
					CL_Translations.translateByID(49, CL_Application.m_sLang),
					CL_Translations.translateByID(48, CL_Application.m_sLang),
					new File(m_txtFilePath.getText()));
			if(dir!=null) m_txtFilePath.setText(dir.getPath());
		
		} else if(e.getSource()==m_btnTestFile) {
			// When the desktop API is unavailable, the test button does nothing and shows no
			// message.
			if (Desktop.isDesktopSupported()) {
				if(!m_txtFilePath.getText().toLowerCase().startsWith("http://")
					&& !m_txtFilePath.getText().toLowerCase().startsWith("https://")) {
					// A .jar path is launched as "java -jar path". The whole parameters text is
					// passed as one argument, so spaces in it are not split into separate
					// arguments.
					if(m_txtFilePath.getText().toLowerCase().endsWith(".jar")) {
						try {
							if(m_txtFileParameters.getText().equals("")) {
								ProcessBuilder processBuilder = new ProcessBuilder("java", "-jar", m_txtFilePath.getText());
								// Error output is merged into standard output and both are
								// discarded. The child's standard input is closed and the launch
								// is not waited for, so only a failure to start the process
								// reaches the catch.
								processBuilder.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start().getOutputStream().close(); 
								processBuilder = null;
							} else {
								ProcessBuilder processBuilder = new ProcessBuilder("java", "-jar", m_txtFilePath.getText(), m_txtFileParameters.getText());
								processBuilder.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start().getOutputStream().close(); 
								processBuilder = null;
							}
						} catch (IOException e1) { CL_OptionPane.showMessageDialog(null, CL_AWT.createLabel(CL_Translations.translateByID(68, CL_Application.m_sLang)+" ("+m_txtFilePath.getText()+")"), "AccessMyButton", JOptionPane.ERROR_MESSAGE); }
					} else if(m_txtFileParameters.getText().equals("")) {
						// Without parameters, the file opens in its default application; a missing
						// file raises IllegalArgumentException, which produces the same error
						// message.
						try { Desktop.getDesktop().open(new File(m_txtFilePath.getText())); } 
						catch (IOException | IllegalArgumentException e1) { CL_OptionPane.showMessageDialog(null, CL_AWT.createLabel(CL_Translations.translateByID(68, CL_Application.m_sLang)+" ("+m_txtFilePath.getText()+")"), "AccessMyButton", JOptionPane.ERROR_MESSAGE); }						
					} else {
						try {
							// With parameters, the path itself is run as the executable, again
							// with the whole parameter string as a single argument.
							ProcessBuilder processBuilder = new ProcessBuilder(m_txtFilePath.getText(), m_txtFileParameters.getText());
							processBuilder.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start().getOutputStream().close(); 
							processBuilder = null;
						} catch (IOException e1) { CL_OptionPane.showMessageDialog(null, CL_AWT.createLabel(CL_Translations.translateByID(68, CL_Application.m_sLang)+" ("+m_txtFilePath.getText()+")"), "AccessMyButton", JOptionPane.ERROR_MESSAGE); }						
					}
				}
				else {
					// The {LANGUAGE} placeholder is replaced with the current language code only
					// for this test; the saved path keeps the placeholder unchanged.
					try { Desktop.getDesktop().browse(new URI(m_txtFilePath.getText().replace("{LANGUAGE}", CL_Application.m_sLang))); } 
					catch (URISyntaxException e1) { CL_OptionPane.showMessageDialog(null, CL_AWT.createLabel(CL_Translations.translateByID(68, CL_Application.m_sLang)+" ("+m_txtFilePath.getText()+")"), "AccessMyButton", JOptionPane.ERROR_MESSAGE); }
					catch (IOException e1) { CL_OptionPane.showMessageDialog(null, CL_AWT.createLabel(CL_Translations.translateByID(68, CL_Application.m_sLang)+" ("+m_txtFilePath.getText()+")"), "AccessMyButton", JOptionPane.ERROR_MESSAGE); }
				}
            }
			
		} else if(e.getSource()==m_btnSave) {
			if(controls()) {				
				// Only the five form fields are copied; ID, rank and the selection flag keep their
				// bean defaults ("0", 0, false).
				CL_BeanButton bb = new CL_BeanButton();
				bb.setText(m_txtText.getText());
				bb.setDescription(m_txtDescription.getText());
				bb.setIconPath(m_txtIconPath.getText());
				bb.setFilePath(m_txtFilePath.getText());
				bb.setFileParameters(m_txtFileParameters.getText());
				
				CL_Buttons.addRecord(bb);
				// Redraws the parameters dialog so the new button appears there before this dialog
				// closes.
				m_controller.getParametersDlg().displayAll();
				setVisible(false);
			}

		} else if(e.getSource()==m_btnCancel) {
			// Hides without clearing the fields; the next initialize call resets them.
			setVisible(false);

		}
	}
	
	
}
