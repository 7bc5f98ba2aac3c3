package Util;

import java.awt.Component;

import javax.swing.JOptionPane;

public class CL_OptionPane {
	/**
	 * Shows _message as JOptionPane does, modal over _parent.
	 */
	public static void showMessageDialog(Component _parent, Object _message, String _sTitle, int _iType) {
		JOptionPane.showMessageDialog(_parent, _message, _sTitle, _iType);
	}
}
