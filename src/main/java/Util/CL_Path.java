package Util;

import java.io.File;

public class CL_Path {
	/**
	 * The program's folder, that is the working directory, ending with a separator so that
	 * callers can append "XML/BUTTONS3.XML" or "icons/...".
	 */
	public static String getDefault() {
		return System.getProperty("user.dir")+File.separator;
	}
}
