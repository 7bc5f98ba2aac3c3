package Util;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter: passes folders and the files with the extension, in any case.
 */
public class CL_Filter extends FileFilter {
	private String m_sExtension = "";
	private String m_sDescription = "";

	public CL_Filter(String _sExtension, String _sDescription) {
		m_sExtension = "."+_sExtension.toLowerCase();
		m_sDescription = _sDescription;
	}

	@Override
	public boolean accept(File _file) {
		return _file.isDirectory() || _file.getName().toLowerCase().endsWith(m_sExtension);
	}

	@Override
	public String getDescription() { return m_sDescription; }
}
