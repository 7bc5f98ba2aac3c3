package Application.Model;

import Util.CL_OptionPane;
import Util.CL_Path;

import java.io.File;

import javax.swing.JOptionPane;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Texts of the labels, buttons, titles and messages, one RECORD an ID in XML/TRANSLATIONS.XML,
 * with an element TRA_<language> for each language.
 */
public class CL_Translations {
	private static String XMLFILE= CL_Path.getDefault()+"XML/TRANSLATIONS.XML";

	/**
	 * The text of _iID in _sLanguage, or "" when the file holds none.
	 */
	public static String translateByID(int _iID, String _sLanguage) {
		try {
			Document doc=CL_Buttons.parseXml(XMLFILE);

			NodeList recordNodes=doc.getDocumentElement().getChildNodes();
			for(int k=0;k<recordNodes.getLength();k++) {
				NodeList recordChildren=recordNodes.item(k).getChildNodes();
				String sID="", sText="";
				for(int l=0;l<recordChildren.getLength();l++) {
					Node field=recordChildren.item(l);
					if (field.getNodeName().equals("TRA_ID")) sID=field.getTextContent();
					if (field.getNodeName().equals("TRA_"+_sLanguage)) sText=field.getTextContent();
				}
				if (sID.equals(_iID+"")) return sText;
			}
		} catch (Exception e) { CL_OptionPane.showMessageDialog(null,e.getMessage()+" ["+new File(XMLFILE).getName()+"]",new File(XMLFILE).getName(),JOptionPane.ERROR_MESSAGE); }
		return "";
	}
}
