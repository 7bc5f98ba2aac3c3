/*
 * Keeps the toolbar buttons as RECORD elements of an XML file under the working folder, and each
 * public call reads the whole file afresh. selectAll turns each RECORD's child elements into a
 * bean. The update methods go through updateFields, which parses the file, edits the matching
 * records and writes everything back with transformXml. addRecord passes to importRecord, which
 * reads the file again through maxID and maxRank to pick the next ID and rank before appending.
 * Errors are shown in a dialog instead of thrown; only parseXml throws.
 */
package Application.Model;

import Application.CL_Application;

import Bean.CL_BeanButton;

import Util.CL_OptionPane;
import Util.CL_Path;

import com.sun.org.apache.xerces.internal.parsers.DOMParser;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.JOptionPane;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * The buttons, one RECORD each in XML/BUTTONS3.XML.
 */
public class CL_Buttons {
	/**
	 * Resolved once, when the class loads, against the working directory at that moment.
	 */
	private static String XMLFILE= CL_Path.getDefault()+"XML/BUTTONS3.XML";

	/**
	 * Every RECORD of the file, sorted by rank. Empty when the file cannot be read.
	 */
	public static ArrayList<CL_BeanButton> selectAll() {
		ArrayList<CL_BeanButton> arlButtons=new ArrayList<CL_BeanButton>();
		try {
			Document doc=parseXml(XMLFILE);

			// Only direct children of the root element named RECORD are read, so whitespace text
			// nodes and other elements are skipped.
			NodeList recordNodes=doc.getDocumentElement().getChildNodes();
			for(int k=0;k<recordNodes.getLength();k++) {
				if (recordNodes.item(k).getNodeName().equals("RECORD")) {
					CL_BeanButton bb=new CL_BeanButton();
					NodeList recordChildren=recordNodes.item(k).getChildNodes();
					// A field missing from a record keeps the bean's default, and an unknown
					// element name is ignored.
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
						// A rank that is not an integer throws here, ending the loop; the records
						// read before it stay in the list.
						if (sName.equals("BTN_RANK")) bb.setRank(Integer.parseInt(sValue));
					}
					arlButtons.add(bb);
				}
			}
		} catch (Exception e) { showError(e); }
		// Runs after a failure too, so a partly read list still comes back sorted.
		Collections.sort(arlButtons);
		return arlButtons;
	}

	/**
	 * Appends _bt with the next ID and rank and returns its ID.
	 */
	public static String addRecord(CL_BeanButton _bt) {
		return importRecord(_bt);
	}

	/**
	 * Rewrites the text, description, icon path, file path and parameters of the record with
	 * _bt's ID. Its selection and rank stay.
	 */
	public static void updateRecordByID(CL_BeanButton _bt) {
		// The two arrays pair up by index, so each name must sit at the same position as its
		// value.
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
			Document doc=parseXml(XMLFILE);

			// Every record whose BTN_ID matches is changed, so duplicate IDs are all rewritten.
			NodeList recordNodes=doc.getDocumentElement().getElementsByTagName("RECORD");
			for(int k=0;k<recordNodes.getLength();k++) {
				Element record=(Element) recordNodes.item(k);
				Node idNode=record.getElementsByTagName("BTN_ID").item(0);
				if (idNode!=null && idNode.getTextContent().equals(_sID)) {
					// A matching record that lacks one of the named elements makes item(0) null
					// and throws; the catch then shows the error and the file is not written.
					for(int l=0;l<_sNames.length;l++) record.getElementsByTagName(_sNames[l]).item(0).setTextContent(_sValues[l]);
				}
			}
			// The whole document is written back, and only when every edit succeeded.
			transformXml(doc);
		} catch (Exception e) { showError(e); }
	}

	private static void showError(Exception _e) {
		// The dialog title is translation 70 in the current language.
		CL_OptionPane.showMessageDialog(null,_e.getMessage()+" ["+new File(XMLFILE).getName()+"]",CL_Translations.translateByID(70, CL_Application.m_sLang),JOptionPane.ERROR_MESSAGE);
	}

	
	public static String maxID() {
		long lMaxID=0;
		
		FileInputStream fis=null;
        try {
            fis = new FileInputStream(new File(XMLFILE));
            InputSource src = new InputSource(fis);

            DOMParser prsr = new DOMParser();
            // Do not resolve external entities
            prsr.setFeature("http://xml.org/sax/features/external-general-entities", false);
            prsr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			prsr.parse(src);

			Document doc=prsr.getDocument();
			
			NodeList recordNodes =doc.getDocumentElement().getChildNodes();
			for(int k=0;k<recordNodes.getLength();k++) {
				if (recordNodes.item(k).getNodeName().equals("RECORD")) {
					Node recordNode=recordNodes.item(k);
					NodeList recordChildren =recordNode.getChildNodes();    
					for(int l=0;l<recordChildren.getLength();l++) {
						if (recordChildren.item(l).getNodeName().equals("BTN_ID")) {
		            		// Each BTN_ID must parse as a long. For IDs 3, 7 and 5 the maximum is
		            		// 7 and "8" is returned; with no records it returns "1".
		            		if (lMaxID<Long.parseLong(recordChildren.item(l).getTextContent())) {
		            			lMaxID=Long.parseLong(recordChildren.item(l).getTextContent());
		            		}
						}
					}
				} 
			}
			
        } catch (Exception e) { CL_OptionPane.showMessageDialog(null,e.getMessage()+" ["+new File(XMLFILE).getName()+"]","AccessMyButton",JOptionPane.ERROR_MESSAGE); } 
		finally { if (fis!=null) { try { fis.close(); } catch (Exception e2) {} fis=null; } } 
        
		// After a read or parse error the result is one past the largest ID read before the
		// failure.
		return (lMaxID+1)+"";
	}
	
	public static String maxRank() {
		long lMaxRank=0;
		
		FileInputStream fis=null;
        try {
            fis = new FileInputStream(new File(XMLFILE));
            InputSource src = new InputSource(fis);

            DOMParser prsr = new DOMParser();
            // Do not resolve external entities
            prsr.setFeature("http://xml.org/sax/features/external-general-entities", false);
            prsr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			prsr.parse(src);

			Document doc=prsr.getDocument();
			
			NodeList recordNodes =doc.getDocumentElement().getChildNodes();
			for(int k=0;k<recordNodes.getLength();k++) {
				if (recordNodes.item(k).getNodeName().equals("RECORD")) {
					Node recordNode=recordNodes.item(k);
					NodeList recordChildren =recordNode.getChildNodes();    
					for(int l=0;l<recordChildren.getLength();l++) {
						if (recordChildren.item(l).getNodeName().equals("BTN_RANK")) {
		            		// Works like maxID on BTN_RANK. For ranks 2 and 4 it returns "5".
		            		if (lMaxRank<Long.parseLong(recordChildren.item(l).getTextContent())) {
		            			lMaxRank=Long.parseLong(recordChildren.item(l).getTextContent());
		            		}
						}
					}
				} 
			}
			
        } catch (Exception e) { CL_OptionPane.showMessageDialog(null,e.getMessage()+" ["+new File(XMLFILE).getName()+"]","AccessMyButton",JOptionPane.ERROR_MESSAGE); } 
		finally { if (fis!=null) { try { fis.close(); } catch (Exception e2) {} fis=null; } }  
        
		return (lMaxRank+1)+"";
	}
	
	public static String importRecord(CL_BeanButton _bt) {
		// Returned as "0" when the file cannot be read or parsed before an ID is chosen.
		String sID="0";
		FileInputStream fis=null;
        try {
            fis = new FileInputStream(new File(XMLFILE));
            InputSource src = new InputSource(fis);
            
            DOMParser prsr = new DOMParser();
            // Do not resolve external entities
            prsr.setFeature("http://xml.org/sax/features/external-general-entities", false);
            prsr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			prsr.parse(src);

			Document doc=prsr.getDocument();
			
		    Node recordNode = doc.createElement("RECORD");
		         
		    Node item = doc.createElement("BTN_ID");
		    recordNode.appendChild(item);
		    // maxID reads the file on disk, which does not yet hold the new record, so the ID is
		    // one past the largest saved ID.
		    sID=maxID();
		    Node value = doc.createTextNode(sID);
		    item.appendChild(value);
		    
		    item = doc.createElement("BTN_SELECTED");
		    recordNode.appendChild(item);
		    // Booleans and the bean's texts are stored as their string forms, as selectAll expects
		    // to read them back.
		    value = doc.createTextNode(_bt.isSelected()+"");
		    item.appendChild(value);
		    
		    item = doc.createElement("BTN_TEXT");
		    recordNode.appendChild(item);
		    value = doc.createTextNode(_bt.getText());
		    item.appendChild(value);
		    
		    item = doc.createElement("BTN_DESCRIPTION");
		    recordNode.appendChild(item);
		    value = doc.createTextNode(_bt.getDescription());
		    item.appendChild(value);
		    
		    item = doc.createElement("BTN_ICONPATH");
		    recordNode.appendChild(item);
		    value = doc.createTextNode(_bt.getIconPath());
		    item.appendChild(value);
		    
		    item = doc.createElement("BTN_FILEPATH");
		    recordNode.appendChild(item);
		    value = doc.createTextNode(_bt.getFilePath());
		    item.appendChild(value);
		    
		    item = doc.createElement("BTN_FILEPARAMETERS");
		    recordNode.appendChild(item);
		    value = doc.createTextNode(_bt.getFileParameters());
		    item.appendChild(value);
		    
		    item = doc.createElement("BTN_RANK");
		    recordNode.appendChild(item);
		    // The bean's own rank is ignored; the new record goes after the highest saved rank.
		    value = doc.createTextNode(maxRank());
		    item.appendChild(value);
		    
		    // The record is added under the document's first child, taken as the root element.
		    Node rootNode = doc.getFirstChild();
	        rootNode.appendChild(recordNode);
			
		    // Merges adjacent text nodes before the document is written.
		    doc.getDocumentElement().normalize();
		    
		    // The file is overwritten while fis still holds it open for reading; the stream is
		    // closed in the finally block below.
		    transformXml(doc);
		    
        } catch (Exception e) { 
        	CL_OptionPane.showMessageDialog(null,e.getMessage()+" ["+new File(XMLFILE).getName()+"]","AccessMyButton",JOptionPane.ERROR_MESSAGE); 
        } 
		finally { if (fis!=null) { try { fis.close(); } catch (Exception e2) {} fis=null; } }
        
		return sID;
	}
	
	/**
	 * Reads _sFile into a document, the way the methods above read XMLFILE.
	 */
	public static Document parseXml(String _sFile) throws Exception {
		// Opened outside the try, so a missing file throws before any parsing, with nothing to
		// close.
		FileInputStream fis=new FileInputStream(new File(_sFile));
		try {
			DOMParser prsr = new DOMParser();
			// Do not resolve external entities
			prsr.setFeature("http://xml.org/sax/features/external-general-entities", false);
			prsr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// The finally block closes the stream whether parsing succeeds or throws.
			prsr.parse(new InputSource(fis));
			return prsr.getDocument();
		} finally { fis.close(); }
	}

	public static void transformXml(Document _document) {
		transformXml(_document, XMLFILE);
	}

	/**
	 * Overwrites _sFile with the whole document, indented and encoded as UTF-8.
	 */
	public static void transformXml(Document _document, String _sFile) {
	    // Prepare the DOM document for writing
	    Source source = new DOMSource(_document);

	    // Prepare the output file
	    File file = new File(_sFile);
	    // The target is the file itself, so its previous content is replaced, not appended to.
	    Result resultat=new StreamResult(file);
	    try { 
	        javax.xml.transform.TransformerFactory fabrique = javax.xml.transform.TransformerFactory.newInstance(); 
	        javax.xml.transform.Transformer transformer= fabrique.newTransformer(); 
	        transformer.setOutputProperty(javax.xml.transform.OutputKeys.INDENT,"yes"); 
	        transformer.setOutputProperty(javax.xml.transform.OutputKeys.ENCODING,"UTF-8");
	        // Serialises the whole DOM; a failure here can leave the file partly written, and it
	        // is reported in a dialog, not thrown.
	        transformer.transform(source,resultat); 
	    } catch ( javax.xml.transform.TransformerConfigurationException errC ) {
	    	CL_OptionPane.showMessageDialog(null,errC.getMessage()+" ["+file.getName()+"]","AccessMyButton",JOptionPane.ERROR_MESSAGE); 
	    } catch (Exception e) {
	    	CL_OptionPane.showMessageDialog(null,e.getMessage()+" ["+file.getName()+"]","AccessMyButton",JOptionPane.ERROR_MESSAGE);
	    }
	}	
}
