/*
 * Shows one image on an AWT canvas. The constructor blocks until the image loads and then sizes
 * the canvas to it. The image is painted centred horizontally, 10 pixels from the top. update
 * paints without clearing first.
 */
package com.ibm.assetlocator.gui;

import java.awt.Canvas;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;

class ImageCanvas extends Canvas
{ private Image image;
  public ImageCanvas(Image image) 
  { this.image = image;
    waitForImage(this, image);
    setSize(image.getWidth(this), image.getHeight(this));
  }
  
  public void paint(Graphics g) {
    int x = (getSize().width / 2) - (image.getWidth(this) / 2);
    g.drawImage(image, x, 10, this);
  }
  
  public void update(Graphics g) {
    paint(g);
  }

/**
 * If the wait is interrupted, the method returns silently, possibly before the image has loaded.
 */
public static void waitForImage(Component component, Image image) {
    MediaTracker tracker = new MediaTracker(component);

    try {
      tracker.addImage(image, 0);
      tracker.waitForID(0);
    } catch(InterruptedException ie){}
}

}
