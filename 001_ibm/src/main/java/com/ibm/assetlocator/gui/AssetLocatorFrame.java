/*
 * Builds the crawler's main window: a menu bar, a start/pause/stop toolbar, event and error logs
 * side by side, and a three-line status panel below them. Toolbar and menu actions all arrive at
 * actionPerformed, which calls the application's startApp, pause, resume, stopThread or
 * cleanUpAndExit and switches the controls between running, paused and idle states.
 * crawlerFinished returns the controls to idle. The static setCurrentStatus, setCurrentActivity
 * and setCurrentAsset write through the static singleton only in GUI mode, so a frame must be
 * constructed before they are called in that mode.
 */
package com.ibm.assetlocator.gui;

import com.ibm.assetlocator.AssetLocatorApplication;
import com.ibm.assetlocator.util.Util;
import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.wsaa.util.ConfigMgr;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.text.Document;

/**
 * Acts as the single ActionListener for its own toolbar buttons and menu items, telling them apart
 * by event source.
 */
public class AssetLocatorFrame extends JFrame implements ActionListener {

    private AssetLocatorApplication app = null;
    private String imagesDir = null;
    
    //toolbar components
    private JButton startButton, pauseButton, stopButton;
    private ImageIcon startIcon, stopIcon;
    /**
     * While the crawler is paused, this icon alternates between its on and off images on the pause
     * button.
     */
    private BlinkingIcon pauseIcon;
  
    
    
    
    private JMenu crawlerMenu, helpMenu;
    
    private JMenuItem exitMenuItem;  
    private JMenuItem clearLogsMenuItem;
    private JMenuItem aboutMenuItem;
    /**
     * Set to true in the constructor; the window-closing handler opens the exit confirmation only
     * while it is true.
     */
    private boolean userCanExit;
    
    private JLabel crawlerStatusLabel, currentAssetLabel, currentActivityLabel; 
    private JTextArea errorTextArea, eventTextArea;
    /**
     * Toggled by pauseClicked and cleared by stopClicked; the delayed status timer started in
     * startClicked reads it.
     */
    private boolean isInPauseState;
    /**
     * Points to the most recently constructed frame; the static status setters dereference it.
     */
    private static AssetLocatorFrame singleton;
    
    
    /**
     * These labels are read from MsgMgr once, when the class is initialised.
     */
    private static final String i18n_Current_status = MsgMgr.dmh5400i().getTitle().toString();
    private static final String i18n_Current_asset = MsgMgr.dmh5401i().getTitle().toString();
    private static final String i18n_Current_activity = MsgMgr.dmh5402i().getTitle().toString();
    
    /* Status Strings */
    private static final String i18n_RUNNING = MsgMgr.dmh5403i().getTitle().toString();
    private static final String i18n_STOPPED = MsgMgr.dmh5404i().getTitle().toString();
    private static final String i18n_PAUSED = MsgMgr.dmh5405i().getTitle().toString();
    private static final String i18n_FINISHED = MsgMgr.dmh5406i().getTitle().toString();
    
    /**
     * Copied from the application in the constructor; while false, the static status setters do
     * nothing.
     */
    private static boolean sGUIMode = false;
  
    
    public AssetLocatorFrame(String title, AssetLocatorApplication app) {

        super(title);
        
        // Assigned first so that the static setters reach this instance.
        singleton = this;
        
        sGUIMode = app.isGUIMode;
        
        // The look and feel is set before any component is created so that every component is
        // built with it.
        try { 
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            } catch (Exception e) {
            // can't set look&feel - fall back to default Java look&feel
            }

        this.app = app;
        
        // The directory is concatenated directly with file names such as play.gif, so the
        // configured value must end with its own separator.
        imagesDir = ConfigMgr.get("InternalConfiguration.General.ImagesDir");
        
        setJMenuBar(createMenuBar());
        
        // create panels
        Container pane = getContentPane();
        
        // The event log goes on the left and the error log on the right; this pair forms the top
        // of the vertical split, with the status panel below it.
        JSplitPane topPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, 
                                            createEventLogPanel(), 
                                            createErrorLogPanel());
        JSplitPane all = new JSplitPane(JSplitPane.VERTICAL_SPLIT, 
                                        topPane, 
                                        getCrawlerStatePanel());
        // A resize weight of 1.0 gives all extra height to the log panes, so the status panel
        // keeps its packed height.
        all.setResizeWeight(1.0);
                                            
        pane.setLayout(new BorderLayout());
        pane.add("North", createToolBar());                                      
        pane.add("Center", all);
        
        isInPauseState = false;
        userCanExit = true;
       
        // The window ignores closing by default; the listener below decides whether to route the
        // close through the exit confirmation.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        
        addWindowListener(new WindowAdapter() {
          public void windowClosing(WindowEvent e) {
              if (userCanExit == true)
                  exitClicked();
          }
        } );

        // place the frame in the center of the screen
        pack();
        Dimension screen = getToolkit().getScreenSize();
        Dimension d = getSize();
        // Centring uses the packed size; for example, an 800-pixel-wide frame on a 1280-pixel
        // screen gets x = 240.
        setLocation(((screen.width - d.width) / 2), ((screen.height - d.height) / 2));
    }
    
    /**
     * Every item is registered with this frame as its listener, so the item fields must keep the
     * same instances that actionPerformed compares against.
     */
    private JMenuBar createMenuBar() {

        JMenuBar menuBar = new JMenuBar();
        
        crawlerMenu = new JMenu(MsgMgr.dmh5385i().getTitle().toString());
        helpMenu = new JMenu(MsgMgr.dmh5386i().getTitle().toString());
        
        clearLogsMenuItem =  new JMenuItem(MsgMgr.dmh5387i().getTitle().toString());    
        aboutMenuItem = new JMenuItem(MsgMgr.dmh5388i().getTitle().toString(), 
                                             KeyEvent.VK_A);
        exitMenuItem = new JMenuItem(MsgMgr.dmh5389i().getTitle().toString(), 
                                             KeyEvent.VK_X);
        
        crawlerMenu.add(clearLogsMenuItem);
        crawlerMenu.addSeparator();
        crawlerMenu.add(exitMenuItem);
                
        helpMenu.add(aboutMenuItem);
  
        menuBar.add(crawlerMenu);
        menuBar.add(helpMenu);
        
        crawlerMenu.setMnemonic('c');
        clearLogsMenuItem.setMnemonic('l');
        helpMenu.setMnemonic('h');
        
        exitMenuItem.addActionListener(this);
        clearLogsMenuItem.addActionListener(this);
        aboutMenuItem.addActionListener(this);
       
        return menuBar;
    }
   
    /**
     * Pause and stop start disabled and become usable only through startClicked.
     */
    private JToolBar createToolBar() {

        JToolBar toolBar = new JToolBar();
        
        
        toolBar.setBorder(null);
        
        
        // The frame class is resolved on its first use and cached in assetLocatorFrameClass for
        // the remaining image loads.
        startIcon = new ImageIcon(Util.getImageFromJar(imagesDir + "play.gif",
        		(assetLocatorFrameClass == null) ? (assetLocatorFrameClass = AssetLocatorFrame.classForName("com.ibm.assetlocator.gui.AssetLocatorFrame")) : assetLocatorFrameClass));
        stopIcon = new ImageIcon(Util.getImageFromJar(imagesDir + "stop.gif",
        		(assetLocatorFrameClass == null) ? (assetLocatorFrameClass = AssetLocatorFrame.classForName("com.ibm.assetlocator.gui.AssetLocatorFrame")) : assetLocatorFrameClass));
        // The first image is shown when visible, and the second during the off phase of each
        // blink.
        pauseIcon = new BlinkingIcon ( Util.getImageFromJar(imagesDir + "pause.gif",
        		(assetLocatorFrameClass == null) ? (assetLocatorFrameClass = AssetLocatorFrame.classForName("com.ibm.assetlocator.gui.AssetLocatorFrame")) : assetLocatorFrameClass), // on
                                       Util.getImageFromJar(imagesDir + "pause_off.gif",
                                       (assetLocatorFrameClass == null) ? (assetLocatorFrameClass = AssetLocatorFrame.classForName("com.ibm.assetlocator.gui.AssetLocatorFrame")) : assetLocatorFrameClass) ); // off
        
        startButton = new JButton(startIcon);
        stopButton = new JButton(stopIcon);
        pauseButton = new JButton(pauseIcon);
        
        startButton.setBorder(BorderFactory.createEtchedBorder());
        stopButton.setBorder(BorderFactory.createEtchedBorder());
        pauseButton.setBorder(BorderFactory.createEtchedBorder());
        
        startButton.setToolTipText(MsgMgr.dmh5390i().getTitle().toString());
        stopButton.setToolTipText(MsgMgr.dmh5391i().getTitle().toString());
        pauseButton.setToolTipText(MsgMgr.dmh5392i().getTitle().toString());
        
        startButton.addActionListener(this);
        stopButton.addActionListener(this);
        pauseButton.addActionListener(this);
        
        stopButton.setEnabled(false);
        pauseButton.setEnabled(false);
        
        // Without a registered container, the blink timer would flip state but nothing would
        // repaint the button.
        pauseIcon.registerContainer(pauseButton);
        
        toolBar.add(startButton);
        toolBar.add(pauseButton);
        toolBar.add(stopButton);
        
        toolBar.setFloatable(true);

        return toolBar;
        
    }

    private Container createEventLogPanel() {
        
       // 10 rows by 40 columns sets the preferred size used by pack; the area is read-only, so
       // only appendEvent and clearLogsClicked change it.
       eventTextArea = new JTextArea(10, 40);
       eventTextArea.setEditable(false);
       
       JScrollPane eventLogScrollPane = new JScrollPane(eventTextArea);

       eventLogScrollPane.setColumnHeaderView(new 
                 JLabel(MsgMgr.dmh5384i().getTitle().toString()));

       return (eventLogScrollPane);
    }  
   
    private Container createErrorLogPanel() {

       errorTextArea = new JTextArea(10, 40);
       errorTextArea.setEditable(false);
       
       JScrollPane errorLogScrollPane = new JScrollPane(errorTextArea);

       errorLogScrollPane.setColumnHeaderView(new 
                  JLabel(MsgMgr.dmh5383i().getTitle().toString()));

       return (errorLogScrollPane);
    }  
  
    
    /**
     * A new status clears the activity and asset lines, because they describe the previous state;
     * setCurrentActivity likewise clears the asset line.
     */
    public static void setCurrentStatus(String s) {
    	if (sGUIMode){
    		singleton.crawlerStatusLabel.setText(" "+i18n_Current_status+":  "+s);	
    		singleton.currentActivityLabel.setText("");
    		singleton.currentAssetLabel.setText("");
    	}
    }
    
    
    public static void setCurrentActivity(String s) {
    	if (sGUIMode){
    		singleton.currentActivityLabel.setText(" "+i18n_Current_activity+":  "+s);	
    		singleton.currentAssetLabel.setText("");
    	}
    }
    
    
    
    public static void setCurrentAsset(String s) {
    	if (sGUIMode)
    		singleton.currentAssetLabel.setText(" "+i18n_Current_asset+":  "+s);	
    }
    
    
    /**
     * The grid rows are ordered status, activity, asset; the status line starts as stopped until a
     * run begins.
     */
    private Container getCrawlerStatePanel() {
        
        JPanel crawlerPanel = new JPanel(new GridLayout(3,1));
        crawlerStatusLabel = new JLabel(" " + i18n_Current_status + ":  " + i18n_STOPPED);      
        crawlerStatusLabel.setForeground(Color.black);
                
        currentAssetLabel = new JLabel( " ");
        currentAssetLabel.setForeground(Color.black);
        
        currentActivityLabel = new JLabel( " ");
        currentActivityLabel.setForeground(Color.black);
       
        
        crawlerPanel.add(crawlerStatusLabel);
        crawlerPanel.add(currentActivityLabel);
        crawlerPanel.add(currentAssetLabel);
        return (crawlerPanel);
    }
    
    
    /**
     * Sources that match none of the branches are ignored.
     */
    public void actionPerformed(ActionEvent e) {

        if(e.getSource() == startButton)
            startClicked();
        else if(e.getSource() == stopButton)
            stopClicked();
        else if(e.getSource() == pauseButton)
            pauseClicked();
        else if(e.getSource() == exitMenuItem)
            exitClicked();
        else if(e.getSource() == aboutMenuItem)
            aboutClicked();
        else if(e.getSource() == clearLogsMenuItem)
            clearLogsClicked();
    }

    
    /**
     * The message is appended as given, with no newline added; moving the caret to the document
     * end makes the scroll pane follow the latest text.
     */
    public void appendEvent(String msg) {
        eventTextArea.append(msg);
        eventTextArea.setCaretPosition(eventTextArea.getDocument().getLength());
    }
    
    public void appendError(String msg) {
        errorTextArea.append(msg);
        errorTextArea.setCaretPosition(errorTextArea.getDocument().getLength());
    }
    
        
    /**
     * During a run, the start button and both menus are disabled; crawlerFinished re-enables them,
     * but stopClicked does not.
     */
    protected void startClicked() {
        
        startButton.setEnabled(false);
        pauseButton.setEnabled(true);
        stopButton.setEnabled(true);
        crawlerMenu.setEnabled(false);
        helpMenu.setEnabled(false);

        eventTextArea.append (MsgMgr.dmh5410i().getTitle().toString() + "\n");
        
        ActionListener al = new ActionListener()
        {
            public void actionPerformed(ActionEvent e) {
                if (stopButton.isEnabled() && !isInPauseState)
                    setCurrentStatus( i18n_RUNNING);
                ((Timer)e.getSource()).stop(); /* this is a one-shot action */
            }};

        // Shows the running status 5000 ms after start, unless the run is no longer active or is
        // paused by then; the listener stops the timer on its first firing.
        Timer timer = new Timer(5000, al); /* 5 secs */
        timer.start();
             
        // The application is started only after the controls are switched, so a quick finish that
        // calls crawlerFinished restores the idle state last.
        app.startApp();
    }
    
    
   
    /**
     * Blinking is stopped before the pause button is disabled, so the icon is reset to its on
     * image.
     */
    protected void stopClicked() {

        stopButton.setEnabled(false);
        pauseIcon.stopBlinking();
        pauseButton.setEnabled(false);

        eventTextArea.append(MsgMgr.dmh5411i().getTitle().toString());
        
        setCurrentStatus(i18n_STOPPED);
        // Clearing the pause flag keeps a still-pending start timer from being blocked only by an
        // old pause.
        isInPauseState = false;
        
        app.stopThread();
    }
    
    
    /**
     * Toggles between paused and running: each branch calls resume or pause on the application,
     * then updates the flag, the status line and the tooltip.
     */
    protected void pauseClicked() {
        
        if(isInPauseState) {
           
            pauseIcon.stopBlinking();
            app.resume();
            
            isInPauseState = false;
            setCurrentStatus( i18n_RUNNING);
            pauseButton.setToolTipText(MsgMgr.dmh5392i().getTitle().toString());
        }
        else {
            
            pauseIcon.startBlinking();
            app.pause();
            
            isInPauseState = true;
            setCurrentStatus( i18n_PAUSED);
            pauseButton.setToolTipText(MsgMgr.dmh5409i().getTitle().toString());
        }  
    }

    
    
    /**
     * Closing the confirmation dialog returns neither YES nor NO, so nothing happens and the frame
     * stays open.
     */
    protected void exitClicked() {

        int choice = JOptionPane.showConfirmDialog(this, MsgMgr.dmh5394i().getTitle().toString(), 
                                                         MsgMgr.dmh5395i().getTitle().toString(), JOptionPane.YES_NO_OPTION); 
        
        if(choice == JOptionPane.NO_OPTION) {
            return;
        }
        
        if(choice == JOptionPane.YES_OPTION) {
                              
            // stop the AssetLocator         
            app.cleanUpAndExit(0);
        }
    }

    
    /**
     * Restores the idle controls; the stopped flag chooses the stopped status over the finished
     * status.
     */
    public void crawlerFinished(boolean stopped) {
        
        startButton.setEnabled(true);
        stopButton.setEnabled(false);
        pauseIcon.stopBlinking();
        pauseButton.setEnabled(false);
        crawlerMenu.setEnabled(true);
        helpMenu.setEnabled(true);
        
        if(stopped) {
            setCurrentStatus(i18n_STOPPED);
        }
        else {
            setCurrentStatus(i18n_FINISHED);
        }
    }
    
    

    /**
     * For a non-English default language the image is read from a language subfolder; for example,
     * "fr" gives imagesDir + "fr/ALA-about.jpg", while "en" gives imagesDir + "ALA-about.jpg".
     */
    protected void aboutClicked() {

        try {
	           String langDir = "";
	           if ( ! Locale.getDefault().getLanguage().equals("en") )
	        	   langDir = Locale.getDefault().getLanguage() + '/';
	        	          
	        About about = new About(this, app, imagesDir + langDir + "ALA-about.jpg");
	        // The dialog is modal, so this call returns only after it is dismissed; any exception
	        // is logged.
	        about.show();        
        } catch (Exception e) { LoggerMgr.getMainLogger().logErr(1, e);}
    }
    
    /**
     * Removes the entire text of both logs; exceptions from the removal are ignored.
     */
    protected void clearLogsClicked() {
        
        try{ 
            Document doc = eventTextArea.getDocument();
            doc.remove(0, doc.getLength());
             
            doc = errorTextArea.getDocument();
            doc.remove(0, doc.getLength());
        }
        catch(Exception e) {}
    }
    
    
    /**
     * An icon that paints either its own image or offIcon, depending on isVisible; a Swing timer
     * flips the flag and repaints the registered container.
     */
    protected class BlinkingIcon extends ImageIcon {
      
        private boolean isVisible;
        private Container container;
        private ImageIcon offIcon;
        private Timer timer;
        
        public BlinkingIcon(Image onIcon, Image offIcon) {
            
            super(onIcon);
            this.offIcon = new ImageIcon(offIcon);
            
            initializeTimer();
            isVisible = true;
        }
      
        public void registerContainer(Container c) {
            container = c;
        }
        
        private void initializeTimer() {
            
            ActionListener al = new ActionListener()
            {
                public void actionPerformed(ActionEvent e) {
                    isVisible = ! isVisible;
                    repaintContainer();
                }};

            // The 500 ms delay flips the state twice per second, which gives one full on/off cycle
            // per second.
            timer = new Timer(500, al);
        }
        
        
        public void startBlinking() {
            timer.start();
        }
        
        /**
         * Resetting isVisible and repainting ensures the button always ends on the on image,
         * whichever phase the timer stopped in.
         */
        public void stopBlinking() {
            timer.stop();
            isVisible = true;
            repaintContainer();          
        }
        
        public void paintIcon(Component c, Graphics g, int x, int y) {
            
            if(isVisible)
                 super.paintIcon(c,g,x,y);
            else
                offIcon.paintIcon(c,g,x,y);
        }
        
        public void repaintContainer() {
            
            if(container != null)
                container.repaint();
        }
    }

    static Class assetLocatorFrameClass;

    /**
     * Converts the checked ClassNotFoundException into an unchecked NoClassDefFoundError, so the
     * callers that cache class objects need no try block.
     */
    static Class classForName(String s) {
		try {
			return Class.forName(s);
		} catch (ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
    }

}
