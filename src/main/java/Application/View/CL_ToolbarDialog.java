/*
 * A borderless toolbar dialog shows one button for each entry from CL_Buttons that is marked
 * selected. The buttons sit on a grid sized by the controller's parameters, and the dialog is
 * placed against a chosen screen edge. A global JNativeHook keyboard listener counts Ctrl
 * releases, and two releases in quick succession show or hide the dialog. Clicking a button runs
 * its FileAction, which finds its entry through the index carried in the action name and then
 * opens a URL, runs a jar, opens a file or starts a program. populateToolbar can be called again
 * to rebuild the buttons, and shutdown detaches the keyboard hook.
 */
package Application.View;

import Application.CL_Application;
import Application.Controller.CL_Controller;
import Application.Model.CL_Buttons;
import Application.Model.CL_Translations;

import Bean.CL_BeanButton;

import Constants.CL_Constants;

import Util.CL_AWT;
import Util.CL_OptionPane;
import Util.CL_Path;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

import org.jnativehook.GlobalScreen;
import org.jnativehook.NativeHookException;
import org.jnativehook.dispatcher.SwingDispatchService;
import org.jnativehook.keyboard.NativeKeyEvent;
import org.jnativehook.keyboard.NativeKeyListener;

public class CL_ToolbarDialog extends JDialog implements CL_Constants, NativeKeyListener {
	private static final long serialVersionUID = 1L;
	private CL_Controller m_controller=null;
	/**
	 * Points to this dialog. resetCTRLCountThread synchronizes on it, which is the same monitor
	 * the synchronized nativeKeyReleased locks.
	 */
	private CL_ToolbarDialog m_this=null;
    
    /**
     * Ctrl releases counted toward the double-Ctrl toggle. resetCTRLCountThread clears it 300 ms
     * after the last Ctrl release. Both are changed only under the dialog's lock.
     */
    private int iCTRLCount=0;
    private resetCTRLCountThread m_thrResetCTRLCount=null;
    
    private ArrayList<FileAction> m_arlFileActions=null;
    /**
     * Holds every button returned by CL_Buttons.selectAll, selected or not, so the index in each
     * action name is a position in this list.
     */
    private ArrayList<CL_BeanButton> m_arlButtons=null;
    
    private JPanel m_pnlButtons=null;
	
	public CL_ToolbarDialog(CL_Controller _controller) {
		super();
		setFont(FONT_ARIAL_PLAIN_13);
		setTitle("AccessMyButton");
		setIconImage(Toolkit.getDefaultToolkit().getImage(CL_Path.getDefault()+"Images/accessmybutton.gif"));
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		// Swing only accepts setUndecorated before the dialog becomes displayable, so it has to
		// come before the pack calls below.
		setUndecorated(true);
		
		m_this=this;
		m_controller=_controller;
		m_pnlButtons=new JPanel();
		
		getContentPane().add(m_pnlButtons, BorderLayout.CENTER);
		
		// Needs m_controller and m_pnlButtons assigned first, because it reads parameters from the
		// controller and fills the panel.
		populateToolbar();
		
		pack();
		setResizable(false);
		setVisible(false);
		
		// Routes native key events onto the Swing event thread, so nativeKeyReleased can show and
		// hide the dialog directly.
		GlobalScreen.setEventDispatcher(new SwingDispatchService());
    	try {
			// If registration fails, the translated message 85 is shown with the exception text,
			// and construction still finishes.
			GlobalScreen.registerNativeHook();
		} catch (NativeHookException e) { e.printStackTrace(); CL_OptionPane.showMessageDialog(null, CL_AWT.createLabel(CL_Translations.translateByID(85, CL_Application.m_sLang)+" ("+e.getMessage()+")"), getTitle(), JOptionPane.ERROR_MESSAGE); }
		GlobalScreen.addNativeKeyListener(this);
	}
	
	public void populateToolbar() {
		// Clears the old buttons so a repeated call rebuilds the grid instead of adding to it. For
		// example, 2 rows and 3 columns give six cells with 3-pixel gaps.
		m_pnlButtons.removeAll();
		m_pnlButtons.setLayout(new GridLayout(m_controller.getParametersDlg().getRows(), m_controller.getParametersDlg().getColumns(), 3, 3));
		
		m_arlFileActions=new ArrayList<FileAction>();
		m_arlButtons=CL_Buttons.selectAll();
		for(int i=0;i<m_arlButtons.size();i++) {
			if (m_arlButtons.get(i).isSelected()) {
				// The name uses the index in the full list, so gaps remain. With entries 0 and 2
				// selected, the actions are BUTTON#0 and BUTTON#2. No accelerator is set, and the
				// description becomes the tooltip.
				FileAction fa=new FileAction("BUTTON#"+i,null,m_arlButtons.get(i).getDescription());
				// An icon path starting with "/" that does not exist as given is taken relative to
				// CL_Path.getDefault(). Any other path is used as given.
				if (m_arlButtons.get(i).getIconPath().toLowerCase().startsWith("/") && !new File(m_arlButtons.get(i).getIconPath()).exists()) {
					// Both sides are scaled to the configured icon size.
					fa.putValue(Action.SMALL_ICON, scaleImage(new ImageIcon(CL_Path.getDefault()+m_arlButtons.get(i).getIconPath()), m_controller.getParametersDlg().getIconSize(), m_controller.getParametersDlg().getIconSize()));
				} else {
					fa.putValue(Action.SMALL_ICON, scaleImage(new ImageIcon(m_arlButtons.get(i).getIconPath()), m_controller.getParametersDlg().getIconSize(), m_controller.getParametersDlg().getIconSize()));
				}
				// The text passed here replaces the BUTTON# name that JButton would otherwise take
				// from the action as its label.
				m_pnlButtons.add(addToolBarButton(fa,m_arlButtons.get(i).getText()));
				m_arlFileActions.add(fa); fa=null;
			}
		}
		
		// Packing has to happen before positioning, because the dialog's width and height feed the
		// location math.
		m_this.pack();
		
		Dimension screensize=Toolkit.getDefaultToolkit().getScreenSize();
		int iX = (int) (screensize.getWidth()-m_this.getWidth())/2;
		int iY = (int) (screensize.getHeight()-m_this.getHeight())/2;
		
		// Position 0 is the left edge, 1 the right, 2 the bottom and 3 the top, each offset inward
		// and centred along that edge. Other values leave the location unchanged. Example for
		// position 1: a 1920-pixel screen, a 200-pixel dialog and an offset of 10 give x = 1710.
		if (m_controller.getParametersDlg().getPosition()==0) m_this.setLocation(m_controller.getParametersDlg().getOffset(), iY);
		if (m_controller.getParametersDlg().getPosition()==1) m_this.setLocation((int)screensize.getWidth()-m_this.getWidth()-m_controller.getParametersDlg().getOffset(), iY);
		if (m_controller.getParametersDlg().getPosition()==2) m_this.setLocation(iX, (int)screensize.getHeight()-m_this.getHeight()-m_controller.getParametersDlg().getOffset());
		if (m_controller.getParametersDlg().getPosition()==3) m_this.setLocation(iX, m_controller.getParametersDlg().getOffset());
	}
	
	private JButton addToolBarButton(Action _action, String _sText) {
		JButton button=new JButton(_action);
		button.setBorder(BorderFactory.createRaisedBevelBorder());
		button.setFont(FONT_ARIAL_PLAIN_13);
		button.setText(_sText);
		return button;
	}
	
	public ImageIcon scaleImage(ImageIcon icon, int w, int h) {
		// The AWT image is scaled lazily with SCALE_SMOOTH and wrapped in a new icon, so the
		// original is left unchanged.
		return new ImageIcon(icon.getImage().getScaledInstance(w,h,java.awt.Image.SCALE_SMOOTH));
	}
	
	class FileAction extends AbstractAction {
		private static final long serialVersionUID = 2684659201641493276L;
		private String nameAction;
		
		FileAction(String name, String tooltip) {
			super(name);
			this.nameAction = name;
			if (tooltip != null) {
				putValue(Action.SHORT_DESCRIPTION, tooltip);
			}
		}
		
		FileAction(String name, KeyStroke keyStroke, String tooltip) {
			this(name, tooltip);
			if (keyStroke != null) {
				this.putValue(Action.ACCELERATOR_KEY, keyStroke);
			}
			if (tooltip != null) {
				putValue(Action.SHORT_DESCRIPTION, tooltip);
			}
		}
		
		@Override
		public void actionPerformed(ActionEvent e) {
			// Action names carry the index of their button in m_arlButtons
			for(int i=0;i<m_arlButtons.size();i++) {
				// Nothing happens when the desktop API is unsupported or when no index matches.
				if (nameAction.equals("BUTTON#"+i) && Desktop.isDesktopSupported()) {
					if (m_arlButtons.get(i).getFilePath().toLowerCase().startsWith("http://") || m_arlButtons.get(i).getFilePath().toLowerCase().startsWith("https://")) {
						try {
							// The {LANGUAGE} placeholder is replaced with the current language
							// code before the URI is parsed.
							Desktop.getDesktop().browse(new URI(m_arlButtons.get(i).getFilePath().replace("{LANGUAGE}", CL_Application.m_sLang)));
						} catch (URISyntaxException e1) {							
							CL_OptionPane.showMessageDialog(null, CL_AWT.createLabel(CL_Translations.translateByID(68, CL_Application.m_sLang)+" ("+m_arlButtons.get(i).getFilePath()+")"), "AccessMyButton", JOptionPane.ERROR_MESSAGE);
						} catch (IOException e1) {
							CL_OptionPane.showMessageDialog(null, CL_AWT.createLabel(CL_Translations.translateByID(68, CL_Application.m_sLang)+" ("+m_arlButtons.get(i).getFilePath()+")"), "AccessMyButton", JOptionPane.ERROR_MESSAGE);
						}
					} else {
						if (m_arlButtons.get(i).getFilePath().toLowerCase().endsWith(".jar")) {
							try {
								if (m_arlButtons.get(i).getFileParameters().equals("")) {
									ProcessBuilder processBuilder;
								    // The jar runs as "java -jar path". Output is merged and
								    // discarded, stdin is closed at once, and nothing waits for
								    // the process to end.
								    processBuilder = new ProcessBuilder("java","-jar",m_arlButtons.get(i).getFilePath());
								    processBuilder.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start().getOutputStream().close();
								    processBuilder = null;
								} else {
									ProcessBuilder processBuilder;
								    // The whole parameter string goes to the jar as one argument
								    // and is not split on spaces.
								    processBuilder = new ProcessBuilder("java","-jar",m_arlButtons.get(i).getFilePath(), m_arlButtons.get(i).getFileParameters());
								    processBuilder.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start().getOutputStream().close();
								    processBuilder = null;
								}
							} catch (IOException e1) {
								CL_OptionPane.showMessageDialog(null, CL_AWT.createLabel(CL_Translations.translateByID(68, CL_Application.m_sLang)+" ("+m_arlButtons.get(i).getFilePath()+")"), "AccessMyButton", JOptionPane.ERROR_MESSAGE);
							}
						} else {
							if (m_arlButtons.get(i).getFileParameters().equals("")) {
								try {
									// Opens the file with its associated application. Desktop.open
									// throws IllegalArgumentException for a missing file, which
									// this catch also reports.
									Desktop.getDesktop().open(new File(m_arlButtons.get(i).getFilePath()));
								} catch (IOException | IllegalArgumentException e1) {
									CL_OptionPane.showMessageDialog(null, CL_AWT.createLabel(CL_Translations.translateByID(68, CL_Application.m_sLang)+" ("+m_arlButtons.get(i).getFilePath()+")"), "AccessMyButton", JOptionPane.ERROR_MESSAGE);
								}
							} else {
								try {
								    ProcessBuilder processBuilder;
								    // The path itself is run as the executable, with the parameter
								    // string as one single argument.
								    processBuilder = new ProcessBuilder(m_arlButtons.get(i).getFilePath(), m_arlButtons.get(i).getFileParameters());
								    processBuilder.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start().getOutputStream().close();
								    processBuilder = null;
								} catch (IOException e1) {
									CL_OptionPane.showMessageDialog(null, CL_AWT.createLabel(CL_Translations.translateByID(68, CL_Application.m_sLang)+" ("+m_arlButtons.get(i).getFilePath()+")"), "AccessMyButton", JOptionPane.ERROR_MESSAGE);
								}
							}
						}
					}
				}
			}
		}		
	}
	
	/**
	 * Unregisters the native hook and removes this listener, so Ctrl presses no longer toggle the
	 * dialog.
	 */
	public void shutdown() {
		try { GlobalScreen.unregisterNativeHook(); } catch (NativeHookException e1) {	e1.printStackTrace(); }
	    GlobalScreen.removeNativeKeyListener(this);
		System.runFinalization();
	}
	
	public void nativeKeyPressed(NativeKeyEvent e) {}

	public synchronized void nativeKeyReleased(NativeKeyEvent e) {
		// Each Ctrl release starts a reset timer and only the latest one clears the count, so the
		// second Ctrl release must come within 300 ms of the first to count as a double press.
		if (e.getKeyCode()==NativeKeyEvent.VC_CONTROL) { m_thrResetCTRLCount=new resetCTRLCountThread(); m_thrResetCTRLCount.start(); iCTRLCount++; }
		// Worked example: a Ctrl release at 0 ms starts timer A and sets the count to 1. A release
		// at 200 ms starts timer B and sets the count to 2, which toggles the dialog. Timer A
		// wakes at 300 ms, sees B is now the latest, and leaves the count alone.
		if (iCTRLCount>=2) {
			iCTRLCount=0;
			
			if (m_this.isVisible()) { m_this.setVisible(false); }
			else {
				// Always-on-top is applied on each show, so a changed parameter takes effect the
				// next time the dialog appears.
				m_this.setAlwaysOnTop(m_controller.getParametersDlg().getIsAlwaysOnTop());
				m_this.setVisible(true);
			}
		}
	}

	public void nativeKeyTyped(NativeKeyEvent e) {}	
	
	class resetCTRLCountThread extends Thread implements Runnable {
		@Override
		public void run() {
			// An interrupted sleep is ignored, and the thread goes straight on to the check below.
			try { Thread.sleep(300); } catch (Exception e) {}
		    synchronized (m_this) { if (m_thrResetCTRLCount==this) iCTRLCount=0; }
		}
	}
}
