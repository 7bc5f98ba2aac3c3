package Application.Model;

import Application.CL_Application;

import Bean.CL_BeanButton;

import Util.CL_OptionPane;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The buttons kept in the file of CL_Buttons3, which writes it.
 */
public class CL_Buttons {
	/**
	 * Every RECORD of the file, sorted by rank. Empty when the file cannot be read.
	 */
	public static ArrayList<CL_BeanButton> selectAll() {
		ArrayList<CL_BeanButton> arlButtons=new ArrayList<CL_BeanButton>();
		try {
			Document doc=CL_Buttons3.parseXml(CL_Buttons3.XMLFILE);

			NodeList recordNodes=doc.getDocumentElement().getChildNodes();
			for(int k=0;k<recordNodes.getLength();k++) {
				if (recordNodes.item(k).getNodeName().equals("RECORD")) {
					CL_BeanButton bb=new CL_BeanButton();
					NodeList recordChildren=recordNodes.item(k).getChildNodes();
					for(int l=0;l<recordChildren.getLength();l++) {
						String sName=recordChildren.item(l).getNodeName();
						String sValue=recordChildren.item(l).getTextContent();
						if (sName.equals("BTN_ID")) bb.setID(sValue);
						if (sName.equals("BTN_SELECTED")) bb.setSelected(Boolean.parseBoolean(sValue));
						if (sName.equals("BTN_TEXT")) bb.setText(sValue);
						if (sName.equals("BTN_DESCRIPTION")) bb.setDescription(sValue);
						if (sName.equals("BTN_ICONPATH")) bb.setIconPath(sValue);
						if (sName.equals("BTN_FILEPATH")) bb.setFilePath(sValue);
						if (sName.equals("BTN_FILEPARAMETERS")) bb.setFileParameters(sValue);
						if (sName.equals("BTN_RANK")) bb.setRank(Integer.parseInt(sValue));
					}
					arlButtons.add(bb);
				}
			}
		} catch (Exception e) { showError(e); }
		Collections.sort(arlButtons);
		return arlButtons;
	}

	/**
	 * Appends _bt with the next ID and rank and returns its ID.
	 */
	public static String addRecord(CL_BeanButton _bt) {
		return CL_Buttons3.importRecord(_bt);
	}

	/**
	 * Rewrites the text, description, icon path, file path and parameters of the record with
	 * _bt's ID. Its selection and rank stay.
	 */
	public static void updateRecordByID(CL_BeanButton _bt) {
		updateFields(_bt.getID(), new String[] {"BTN_TEXT","BTN_DESCRIPTION","BTN_ICONPATH","BTN_FILEPATH","BTN_FILEPARAMETERS"},
				new String[] {_bt.getText(),_bt.getDescription(),_bt.getIconPath(),_bt.getFilePath(),_bt.getFileParameters()});
	}

	/**
	 * Saves whether the record with _sID is on the toolbar.
	 */
	public static void updateSelectedByID(String _sID, boolean _isSelected) {
		updateFields(_sID, new String[] {"BTN_SELECTED"}, new String[] {_isSelected+""});
	}

	private static void updateFields(String _sID, String[] _sNames, String[] _sValues) {
		try {
			Document doc=CL_Buttons3.parseXml(CL_Buttons3.XMLFILE);

			NodeList recordNodes=doc.getDocumentElement().getElementsByTagName("RECORD");
			for(int k=0;k<recordNodes.getLength();k++) {
				Element record=(Element) recordNodes.item(k);
				Node idNode=record.getElementsByTagName("BTN_ID").item(0);
				if (idNode!=null && idNode.getTextContent().equals(_sID)) {
					for(int l=0;l<_sNames.length;l++) record.getElementsByTagName(_sNames[l]).item(0).setTextContent(_sValues[l]);
				}
			}
			CL_Buttons3.transformXml(doc);
		} catch (Exception e) { showError(e); }
	}

	private static void showError(Exception _e) {
		CL_OptionPane.showMessageDialog((JFrame) null,_e.getMessage()+" ["+new File(CL_Buttons3.XMLFILE).getName()+"]",CL_Translations.translateByID(70, CL_Application.m_sLang),JOptionPane.ERROR_MESSAGE);
	}
}
