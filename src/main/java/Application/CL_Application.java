package Application;

import Application.Controller.CL_Controller;

import javax.swing.SwingUtilities;

public class CL_Application {
	/**
	 * Language of the translations, and what replaces {LANGUAGE} in a button's URL.
	 */
	public static String m_sLang = "EN";

	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() { new CL_Controller(); }
		});
	}
}
