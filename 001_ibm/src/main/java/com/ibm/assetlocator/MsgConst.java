package com.ibm.assetlocator;

/**
 * This class defines all the message keys that should be loaded to the wsaa
 * message file so that the crawler has the capability of reading the correct 
 * message based on the language.
 *
 */
public class MsgConst {

	// Main Menu
	public static final String GUI_MENU_CRAWLER = "GUI_MENU_CRAWLER";
	/**
	 * Each value equals its constant name. The message file must hold an entry under that exact
	 * string, so renaming a constant keeps working only if the value is left unchanged.
	 */
	public static final String GUI_MENU_ITEM_EXIT = "GUI_MENU_ITEM_EXIT";
	public static final String GUI_MENU_ITEM_CLEARLOGS = "GUI_MENU_ITEM_CLEARLOGS";
	public static final String GUI_MENU_HELP = "GUI_MENU_HELP";
	public static final String GUI_MENU_ITEM_ABOUT = "GUI_MENU_ITEM_ABOUT";
    
	// Buttons in the ToolBar
	public static final String GUI_BUTTON_START_TIP = "GUI_BUTTON_START_TIP";
	public static final String GUI_BUTTON_STOP_TIP = "GUI_BUTTON_STOP_TIP";
	public static final String GUI_BUTTON_PAUSE_TIP = "GUI_BUTTON_PAUSE_TIP";
	public static final String GUI_BUTTON_RESUME_TIP = "GUI_BUTTON_RESUME_TIP";
    
	// The TabbedPane and the log areas
	public static final String GUI_EVENT_LOG_HEADER = "GUI_EVENT_LOG_HEADER";
	public static final String GUI_ERROR_LOG_HEADER = "GUI_ERROR_LOG_HEADER";
    
	// Text messages
	public static final String GUI_PRESSED_START = "GUI_PRESSED_START";
	public static final String GUI_PRESSED_STOP = "GUI_PRESSED_STOP";
	public static final String GUI_CRAWLER_FINISHED = "GUI_CRAWLER_FINISHED";
    
	// Other Popup messages
	public static final String GUI_DIALOG_QUESTION = "GUI_DIALOG_QUESTION";
	public static final String GUI_DIALOG_TITLE = "GUI_DIALOG_TITLE";
    
	// MainFrame title
	public static final String GUI_FRAME_TITLE = "GUI_FRAME_TITLE";
    
	// AboutWindow properties
	public static final String ABOUT_TITLE = "ABOUT_TITLE";
	public static final String ABOUT_BTN_OK = "ABOUT_BTN_OK";
}
