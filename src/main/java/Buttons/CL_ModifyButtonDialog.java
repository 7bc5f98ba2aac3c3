/*
 * Modal Swing dialog that edits one button record: its description, text, icon path, target file
 * or URL, and launch parameters. The constructor builds a grid form, loads the fields from the
 * given bean through initialize, and leaves the dialog hidden, so the caller must make it visible.
 * Every button routes to actionPerformed: the two browse buttons fill a text field from a file
 * chooser, the test button launches the target, save validates through controls() and writes a
 * fresh bean carrying the original ID, and cancel just hides the dialog.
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

/**
 * Implementing CL_Constants makes constants such as FONT_ARIAL_PLAIN_13 usable unqualified, and
 * acting as its own ActionListener means every button created with this as listener reports to
 * actionPerformed, which tells them apart by comparing the event source by identity.
 */
public class CL_ModifyButtonDialog extends    JDialog
                                   implements CL_Constants,
                                              ActionListener {

	private static final long serialVersionUID     = -7821497888177722419L;
	private              CL_Controller m_controller = null;
	private              JButton       m_btnSave    = null,
										  m_btnCancel = null;
	private              JTextField    m_txtText           = null,
			                           m_txtDescription    = null,
			                           m_txtIconPath       = null,
			                           m_txtFilePath       = null,
			                           m_txtFileParameters = null;
	private              JButton       m_btnIconPath = null,
			                           m_btnFilePath = null,
			                           m_btnTestFile = null;
	/**
	 * Alias of the dialog itself, passed as the parent window to the file choosers opened from
	 * actionPerformed.
	 */
	private              CL_ModifyButtonDialog m_this = null;
	/**
	 * Supplies the initial field values and the record ID; this class only reads it, so after a
	 * save it still holds the values it was constructed with.
	 */
	private              CL_BeanButton m_bb         = null;

	public CL_ModifyButtonDialog(CL_Controller _controller, CL_BeanButton _bb) {
		    setFont(FONT_ARIAL_PLAIN_13);
			setTitle(CL_Translations.translateByID(44, CL_Application.m_sLang));
			setIconImage(Toolkit.getDefaultToolkit().getImage(CL_Path.getDefault() + "Images/accessmybutton.gif"));
		    // Being modal, a caller's setVisible(true) blocks until save or cancel hides the
		    // dialog again.
		    setModal(true);

		    this.m_controller = _controller;
		    this.m_this       = this;
		    this.m_bb         = _bb;

			JPanel pnlCenter = new JPanel();

			pnlCenter.setLayout(new GridBagLayout());
			GridBagConstraints constraints = new GridBagConstraints();
			// NONE keeps every widget at its preferred size and WEST left-aligns it; the same
			// constraints object is reused because GridBagLayout copies the constraints on each
			// add.
			constraints.fill   = GridBagConstraints.NONE;
			constraints.anchor = GridBagConstraints.WEST;

			constraints.gridx = 0;
			constraints.gridy = 0;
			// Rows alternate between a label and its field, while column 1 holds the browse and
			// test buttons beside rows 5, 7 and 8.
			pnlCenter.add(CL_AWT.createLabel400B(CL_Translations.translateByID(39, CL_Application.m_sLang)), constraints);
			constraints.gridx = 0;
			constraints.gridy = 1;
			pnlCenter.add(m_txtDescription = CL_AWT.createTextField500(), constraints);

			constraints.gridx = 0;
			constraints.gridy = 2;
			pnlCenter.add(CL_AWT.createLabel400B(CL_Translations.translateByID(50, CL_Application.m_sLang)), constraints);
			constraints.gridx = 0;
			constraints.gridy = 3;
			pnlCenter.add(m_txtText = CL_AWT.createTextField500(), constraints);


			constraints.gridx = 0;
			constraints.gridy = 4;
			pnlCenter.add(CL_AWT.createLabel400B(CL_Translations.translateByID(40, CL_Application.m_sLang)), constraints);
			constraints.gridx = 0;
			constraints.gridy = 5;
			pnlCenter.add(m_txtIconPath = CL_AWT.createTextField500(), constraints);
			constraints.gridx = 1;
			constraints.gridy = 5;
			pnlCenter.add(m_btnIconPath = CL_AWT.createButton120(this, CL_Translations.translateByID(48, CL_Application.m_sLang)), constraints);

			constraints.gridx = 0;
			constraints.gridy = 6;
			pnlCenter.add(CL_AWT.createLabel400B(CL_Translations.translateByID(41, CL_Application.m_sLang)), constraints);
			constraints.gridx = 0;
			constraints.gridy = 7;
			pnlCenter.add(m_txtFilePath = CL_AWT.createTextField500(), constraints);
			constraints.gridx = 1;
			constraints.gridy = 7;
			pnlCenter.add(m_btnFilePath = CL_AWT.createButton120(this, CL_Translations.translateByID(48, CL_Application.m_sLang)), constraints);


			constraints.gridx = 0;
			constraints.gridy = 8;
			// The parameters field has no label row and is set apart only by its colour;
			// controls() neither resets nor validates it.
			pnlCenter.add(m_txtFileParameters = CL_AWT.createTextField500(), constraints);
			m_txtFileParameters.setBackground(new Color(204, 204, 255));
			constraints.gridx = 1;
			constraints.gridy = 8;
			pnlCenter.add(m_btnTestFile = CL_AWT.createButton120(this, CL_Translations.translateByID(69, CL_Application.m_sLang)), constraints);


			constraints.gridx = 0;
			constraints.gridy = 9;
			// Blank label in row 9 only adds spacing above the south button panel.
			pnlCenter.add(new JLabel("   "), constraints);

			getContentPane().add(pnlCenter, BorderLayout.CENTER);

			JPanel pnlSouth = new JPanel();
			pnlSouth.add(m_btnSave   = CL_AWT.createButton120(this, CL_Translations.translateByID(13, CL_Application.m_sLang)));
			pnlSouth.add(m_btnCancel = CL_AWT.createButton120(this, CL_Translations.translateByID(47, CL_Application.m_sLang)));
			getContentPane().add(pnlSouth, BorderLayout.SOUTH);

			// Field values are loaded before pack so the layout is computed with the form filled
			// in; the dialog then starts hidden and centred on screen.
			initialize();
			pack();

			setResizable(false);
			setLocationRelativeTo(null);
			setVisible(false);
	}

	/**
	 * Resets the highlight on three fields and copies the bean's values into all five, so calling
	 * it again before redisplay discards unsaved edits.
	 */
	public void initialize() {
		m_txtDescription.setBackground(Color.WHITE);
		m_txtIconPath.setBackground(Color.WHITE);
		m_txtFilePath.setBackground(Color.WHITE);
		
		m_txtText.setText(           this.m_bb.getText());
		m_txtDescription.setText(    this.m_bb.getDescription());
		m_txtIconPath.setText(       this.m_bb.getIconPath());
		m_txtFilePath.setText(       this.m_bb.getFilePath());
		m_txtFileParameters.setText( this.m_bb.getFileParameters());
	}

	/**
	 * Clears all highlights first, then checks every field without stopping at the first failure,
	 * so all invalid fields turn red together; for example, an empty description plus a missing
	 * icon marks both and returns false. The button text field is never required.
	 */
	public boolean controls() {
		boolean bOK = true;
		m_txtText.setBackground(Color.WHITE);
		m_txtDescription.setBackground(Color.WHITE);
		m_txtIconPath.setBackground(Color.WHITE);
		m_txtFilePath.setBackground(Color.WHITE);
		
		if (m_txtDescription.getText().equals("")) {
			m_txtDescription.setBackground(Color.RED);
			bOK = false;
		}
		
		if (m_txtIconPath.getText().equals("")) {
			m_txtIconPath.setBackground(Color.RED);
			bOK = false;
		} else {
			// Paths starting with "icons/" are relative to the application directory
			if (m_txtIconPath.getText().toLowerCase().startsWith("icons/")) {
				if (!new File(CL_Path.getDefault() + m_txtIconPath.getText()).exists()) {
					m_txtIconPath.setBackground(Color.RED);
					bOK = false;				
				}
			} else {
				// Any other icon path is checked as given, so a relative path resolves against the
				// process working directory.
				if (!new File(m_txtIconPath.getText()).exists()) {
					m_txtIconPath.setBackground(Color.RED);
					bOK = false;								
				}
			}
		}

		if (m_txtFilePath.getText().equals("")) {
			m_txtFilePath.setBackground(Color.RED);
			bOK = false;
		} else {

			if (    !new File(m_txtFilePath.getText()).exists()
				 && !m_txtFilePath.getText().toLowerCase().startsWith("http://")
			     && !m_txtFilePath.getText().toLowerCase().startsWith("https://")
			   ) {
				m_txtFilePath.setBackground(Color.RED);
				bOK = false;
				System.out.println("passe 1");
			}

		}

		return bOK;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Holds the chooser result; when it comes back null the corresponding field is left
		// unchanged.
		File   dir        = null;

		if (e.getSource() == m_btnIconPath) {
			ArrayList<CL_Filter> alIconFilters = new ArrayList<CL_Filter>();
			
			alIconFilters.add(new CL_Filter("bmp", "BMP - Image"));
			alIconFilters.add(new CL_Filter("jpg", "JPG - Image"));
			alIconFilters.add(new CL_Filter("gif", "GIF - Image"));
			alIconFilters.add(new CL_Filter("png", "PNG - Image"));
			// The current field text is passed as the chooser's starting file.
			dir = CL_OptionOpenPane.showOpenDialogFileWithFilters(this.m_this, new JFileChooser(), alIconFilters, 
					                                              CL_Translations.translateByID(67, CL_Application.m_sLang), 
					                                              CL_Translations.translateByID(48, CL_Application.m_sLang), new File(this.m_txtIconPath.getText()));
			if (dir != null) {
				m_txtIconPath.setText(dir.getPath());
			}
		} else if (e.getSource() == m_btnFilePath) {
			dir = CL_OptionOpenPane.showOpenDialogFileOrDirectory(this.m_this, new JFileChooser(), 
					                                              CL_Translations.translateByID(49, CL_Application.m_sLang), 
					                                              CL_Translations.translateByID(48, CL_Application.m_sLang), new File(this.m_txtFilePath.getText()));
			if (dir != null) {
				m_txtFilePath.setText(dir.getPath());
			}

		} else if (e.getSource() == m_btnTestFile) {
			// When Desktop is unsupported the test button does nothing at all, including the jar
			// and parameter cases that run through ProcessBuilder.
			if (Desktop.isDesktopSupported()) {
				if (    !m_txtFilePath.getText().toLowerCase().startsWith("http://")
						&& !m_txtFilePath.getText().toLowerCase().startsWith("https://")
				   ) {
					// Jars are started in a separate JVM using the java command found on the
					// system path; the whole parameters text is passed as one argument, so "a b"
					// arrives as a single argument rather than two.
					if (m_txtFilePath.getText().toLowerCase().endsWith(".jar")) {
						ProcessBuilder processBuilder = null;
						
						try {
							if (m_txtFileParameters.getText().equals("")) {
								processBuilder = new ProcessBuilder("java", "-jar", m_txtFilePath.getText());
								// Stderr is merged into stdout and discarded so the child never
								// blocks on a full pipe, and its stdin is closed; the exit status
								// is never awaited, so only a failure to start reaches the error
								// dialog.
								processBuilder.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start().getOutputStream().close();
								processBuilder = null;
							} else {
								processBuilder = new ProcessBuilder("java", "-jar", m_txtFilePath.getText(), m_txtFileParameters.getText());
								processBuilder.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start().getOutputStream().close();
								processBuilder = null;
							}
						} catch (IOException ex) {
							// The error message is the translated text followed by the path in
							// parentheses.
							CL_OptionPane.showMessageDialog(null, CL_AWT.createLabel(CL_Translations.translateByID(68, CL_Application.m_sLang)
																									  + " ("
																			                          + m_txtFilePath.getText()
																			                          + ")"), 
																			"AccessMyButton", JOptionPane.ERROR_MESSAGE);
						}

					} else {
						// Without parameters the file opens in its associated application;
						// Desktop.open throws IllegalArgumentException when the file does not
						// exist, which is why that exception is caught here as well.
						if (m_txtFileParameters.getText().equals("")) {
							try {
								Desktop.getDesktop().open(new File(m_txtFilePath.getText()));
							} catch (IOException | IllegalArgumentException ex) {
								CL_OptionPane.showMessageDialog(null, CL_AWT.createLabel(  CL_Translations.translateByID(68, CL_Application.m_sLang)
																								       + " ("
																								       + m_txtFilePath.getText()
	        					                                                                       + ")"),
																"AccessMyButton", JOptionPane.ERROR_MESSAGE);
							}
						} else {
							try {
								ProcessBuilder processBuilder = null;								                                                              
								// With parameters the path itself is executed as a program, again
								// receiving the parameters text as one single argument.
								processBuilder = new ProcessBuilder(m_txtFilePath.getText(), m_txtFileParameters.getText());
								processBuilder.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start().getOutputStream().close();
								processBuilder = null;
							} catch (IOException ex) {
								CL_OptionPane.showMessageDialog(null, CL_AWT.createLabel(  CL_Translations.translateByID(68, CL_Application.m_sLang)
																									  + " ("
																									  + m_txtFilePath.getText()
				                                                                                      + ")"),
																"AccessMyButton", JOptionPane.ERROR_MESSAGE);														
							}
						}
					}
				} else {
					try {
						// Substitute the language placeholder before opening the URL
						Desktop.getDesktop().browse(new URI(m_txtFilePath.getText().replace("{LANGUAGE}", CL_Application.m_sLang)));
					} catch (URISyntaxException ex) {
						// A malformed URI and a browser launch failure both produce the same
						// message showing the unsubstituted text.
						CL_OptionPane.showMessageDialog(null, CL_AWT.createLabel(  CL_Translations.translateByID(68, CL_Application.m_sLang)
																							   + " ("
																							   + m_txtFilePath.getText()
    				                                                                           + ")"),
														"AccessMyButton", JOptionPane.ERROR_MESSAGE);
					} catch (IOException ex) {
						CL_OptionPane.showMessageDialog(null, CL_AWT.createLabel(  CL_Translations.translateByID(68, CL_Application.m_sLang)
																							   + " ("
																							   + m_txtFilePath.getText()
    				                                                                           + ")"),
														"AccessMyButton", JOptionPane.ERROR_MESSAGE);					
					}
				}
			}
		} else if (e.getSource() == m_btnSave) {
			// On failed validation nothing is saved and the dialog stays open with the red fields
			// showing.
			if (controls()) {
				// A new bean is built instead of changing m_bb; copying the ID makes
				// updateRecordByID overwrite the same record.
				CL_BeanButton bb = new CL_BeanButton();
				
				bb.setID(this.m_bb.getID());
				
				bb.setText(m_txtText.getText());
				bb.setDescription(m_txtDescription.getText());
				bb.setIconPath(m_txtIconPath.getText());
				bb.setFilePath(m_txtFilePath.getText());

				bb.setFileParameters(m_txtFileParameters.getText());

				CL_Buttons.updateRecordByID(bb);
				
				// The parameters dialog is refreshed only after the record is written, so its list
				// shows the new values.
				this.m_controller.getParametersDlg().displayAll();
				
				setVisible(false);
			}
		} else if (e.getSource() == m_btnCancel) {
			// Cancel hides without reverting the fields, so edits remain visible on the next show
			// unless initialize is called first.
			setVisible(false);
		}
	}
}
