/*
 * Factory methods that give each label, field and button the shared 13-point Arial and, for the
 * sized variants, a fixed preferred width.
 */
package Util;

import Constants.CL_Constants;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Builds the labels, fields and buttons of the dialogs, in their font and widths.
 */
public class CL_AWT implements CL_Constants {
	public static JLabel createLabel(String _sText) {
		JLabel lbl=new JLabel(_sText);
		lbl.setFont(FONT_ARIAL_PLAIN_13);
		return lbl;
	}

	public static JLabel createLabel400B(String _sText) {
		JLabel lbl=createLabel(_sText);
		// The same font, derived as bold.
		lbl.setFont(FONT_ARIAL_PLAIN_13.deriveFont(Font.BOLD));
		return setWidth(lbl, 400);
	}

	public static JTextField createTextField500() {
		JTextField txt=new JTextField();
		txt.setFont(FONT_ARIAL_PLAIN_13);
		return setWidth(txt, 500);
	}

	public static JButton createButton120(ActionListener _listener, String _sText) {
		JButton btn=new JButton(_sText);
		btn.setFont(FONT_ARIAL_PLAIN_13);
		btn.addActionListener(_listener);
		return setWidth(btn, 120);
	}

	/**
	 * Keeps the preferred height that the font and text give, so the font must be set before this
	 * call; createButton120 thus yields width 120 and a height fitted to 13-point text.
	 */
	private static <T extends JComponent> T setWidth(T _component, int _iWidth) {
		_component.setPreferredSize(new Dimension(_iWidth, _component.getPreferredSize().height));
		return _component;
	}
}
