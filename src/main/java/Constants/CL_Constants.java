package Constants;

import java.awt.Font;

/**
 * Constants shared by the dialogs, the toolbar and the button file.
 */
public interface CL_Constants {
	public static final Font FONT_ARIAL_PLAIN_13 = new Font("Arial", Font.PLAIN, 13);
}
