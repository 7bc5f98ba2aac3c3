package Util;

import java.awt.Component;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JFileChooser;

/**
 * Open dialogs that start at a given file or folder and return the chosen File, or null when
 * cancelled.
 */
public class CL_OptionOpenPane {
	public static File showOpenDialogFileWithFilters(Component _parent, JFileChooser _chooser, ArrayList<CL_Filter> _filters, String _sTitle, String _sApproveText, File _start) {
		// Only the given filters are offered.
		_chooser.setAcceptAllFileFilterUsed(false);
		for (CL_Filter filter : _filters) _chooser.addChoosableFileFilter(filter);
		return showOpenDialog(_parent, _chooser, _sTitle, _sApproveText, _start);
	}

	public static File showOpenDialogFileOrDirectory(Component _parent, JFileChooser _chooser, String _sTitle, String _sApproveText, File _start) {
		_chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		return showOpenDialog(_parent, _chooser, _sTitle, _sApproveText, _start);
	}

	private static File showOpenDialog(Component _parent, JFileChooser _chooser, String _sTitle, String _sApproveText, File _start) {
		// A folder is opened; any other path is selected in its folder when that folder exists,
		// else the chooser stays in its default folder.
		if (_start.isDirectory()) _chooser.setCurrentDirectory(_start.getAbsoluteFile());
		else _chooser.setSelectedFile(_start.getAbsoluteFile());
		_chooser.setDialogTitle(_sTitle);
		if (_chooser.showDialog(_parent, _sApproveText)==JFileChooser.APPROVE_OPTION) return _chooser.getSelectedFile();
		return null;
	}
}
