/*
 * Shows a modal About dialog with an image from the jar in the centre and an OK button below it,
 * on a white background. The dialog is packed, enlarged by 10 pixels in each direction, and
 * centred on the screen. Pressing OK or closing the window disposes it.
 */
package com.ibm.assetlocator.gui;

import com.ibm.assetlocator.AssetLocatorApplication;
import com.ibm.assetlocator.util.Util;
import com.ibm.dmh.msg.MsgMgr;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class About extends JDialog implements ActionListener { 

   private AssetLocatorApplication app = null;
   private JButton OKButton = null;
   private JPanel Panel2 = null;

   /**
    * Passing true to the superclass makes the dialog modal, so showing it blocks input to the
    * parent frame until it is disposed.
    */
   public About(JFrame parent, AssetLocatorApplication app, String gif) {

      super(parent, true);
      
      this.app = app;

      Container pane = getContentPane();
      pane.setBackground(Color.white);
      setTitle(MsgMgr.dmh5382i().getTitle().toString());

      // The About class is resolved through AssetLocatorFrame.classForName on first use and cached
      // in the static field, so later dialogs reuse it.
      pane.add("Center", (new ImageCanvas(Util.getImageFromJar(gif,
          (aboutClass == null) ? (aboutClass = AssetLocatorFrame.classForName("com.ibm.assetlocator.gui.About")) : aboutClass))));
      pane.add("South", getPanel2());

      Dimension screen = getToolkit().getScreenSize ();

      // pack must run before getSize, because the enlarged size and the centring below are both
      // computed from the packed size.
      pack();

      //~ Add border,
      setSize((getSize().width + 10), (getSize().height + 10));

      Dimension d = getSize();
      // For example, on a 1280x1024 screen a 410x310 dialog is placed at (435, 357).
      setLocation((screen.width - d.width) / 2, (screen.height - d.height) / 2);
      
      getOKButton().addActionListener(this);
      
      this.addWindowListener(new WindowAdapter() {
          public void windowClosing(WindowEvent e) {
            dispose();
          }
        });
   }

   public void actionPerformed(ActionEvent event) {
      Object target = event.getSource();
      // The identity check works because getOKButton always returns the same cached button that
      // the listener was added to.
      if( target == getOKButton() )  {
         dispose();
      }
   }


   /**
    * Creates the button once, lazily, so getPanel2 and the constructor share the same instance.
    */
   private JButton getOKButton() {
     if(OKButton == null) {
          OKButton = new JButton((MsgMgr.dmh5396i().getTitle().toString()));
          OKButton.setBackground(Color.lightGray);
     }
     return OKButton;
   }

   private JPanel getPanel2() {
     if(Panel2 == null) {
         Panel2 = new JPanel(new BorderLayout(0, 0));
         JPanel jp = new JPanel(new FlowLayout(FlowLayout.CENTER));
         jp.add("OkButton", getOKButton());
         jp.setBackground(Color.white);

         Panel2.add("South", jp);
     }
     return Panel2;
   }

   /**
    * Holds the cached About class; it stays null until the first dialog is built.
    */
   static Class aboutClass;
}
