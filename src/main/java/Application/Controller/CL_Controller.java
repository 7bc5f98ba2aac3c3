package Application.Controller;

import Application.View.CL_ParametersDialog;
import Application.View.CL_ToolbarDialog;

import Buttons.CL_AddButtonDialog;

/**
 * Creates the program's windows and hands them to each other.
 */
public class CL_Controller {
	private CL_ParametersDialog m_dlgParameters = null;
	private CL_AddButtonDialog m_dlgAddButton = null;
	private CL_ToolbarDialog m_dlgToolbar = null;

	public CL_Controller() {
		// The settings window comes first: the toolbar reads its settings while it is built.
		m_dlgParameters = new CL_ParametersDialog(this);
		m_dlgAddButton = new CL_AddButtonDialog(this);
		m_dlgToolbar = new CL_ToolbarDialog(this);
		m_dlgParameters.setVisible(true);
	}

	public CL_ParametersDialog getParametersDlg() { return m_dlgParameters; }
	public CL_AddButtonDialog getAddButtonDlg() { return m_dlgAddButton; }
	public CL_ToolbarDialog getToolbarDlg() { return m_dlgToolbar; }

	/**
	 * Ends the program, the key hook first.
	 */
	public void exit() {
		m_dlgToolbar.shutdown();
		System.exit(0);
	}
}
