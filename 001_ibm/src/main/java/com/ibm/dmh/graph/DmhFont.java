/*
 * Measures text for diagram layout. On first use it creates an AWT font and reads its metrics from
 * a graphics context on a 100 by 100 offscreen image. If that throws, or the metrics sum to zero,
 * it switches for good to fixed metrics from configuration. Every getter calls loadFont first, so
 * callers need no setup order.
 */
package com.ibm.dmh.graph;

import com.ibm.dmh.util.DmhLog;
import com.ibm.wsaa.util.ConfigMgr;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

class DmhFont
{


  Font font = null;

  FontMetrics fm = null;

  Graphics2D graphics = null;



  int approxCharHeight = -1;
  int approxCharWidth = -1;
  int approxDescent = -1;
  int approxLeading = -1;
  int approxAscent = -1;


  String fontName;

  int fontStyle;

  int fontSize;

  /**
   * Set false for good when the real font fails; it also stops loadFont from retrying, since font
   * stays null.
   */
  boolean useRealFont = true;


  DmhFont(String fontName, int fontStyle, int fontSize)
  {
    this.fontName = fontName;
    this.fontStyle = fontStyle;
    this.fontSize = fontSize;
  }

  void loadFont()
  {

    // Runs only once: after a successful load font is non-null, and after a failure useRealFont is
    // false.
    if (useRealFont && (font == null))
    {

      try
      {

        font = new Font(fontName, fontStyle, fontSize);
        
        int fWidth=100, fHeight=100;
        
        BufferedImage image = new BufferedImage
        (fWidth, fHeight, BufferedImage.TYPE_INT_RGB);
        
        graphics = image.createGraphics();

        graphics.setFont(font);
        
        fm = graphics.getFontMetrics();


        // Metrics of all zero mean no usable font is available.
        if (fm.getAscent() + fm.getDescent() + fm.getLeading() == 0)
        {
          useRealFont = false;
        }
        
      }
      catch (Throwable e) {
        useRealFont = false;
      }

      // Config defaults give height 18, width 10, descent 2, ascent 10 and leading 1.
      if (useRealFont == false)
      {
        approxCharHeight = ConfigMgr.getInt("Common.SVG.fontHeight", 18);
        approxCharWidth = ConfigMgr.getInt("Common.SVG.fontWidth", 10);
        approxDescent = ConfigMgr.getInt("Common.SVG.fontDescent", 2);
        approxAscent = ConfigMgr.getInt("Common.SVG.fontAscent", 10);
        approxLeading = ConfigMgr.getInt("Common.SVG.fontLeading", 1);
      }

      if (DmhLog.isEnabled)
        DmhLog.write("Using real font info: " + useRealFont);

      if (DmhLog.isEnabled)
        DmhLog.write("descent=" + getFontDescent());

      if (DmhLog.isEnabled)
        DmhLog.write("ascent=" + getFontAscent());

      if (DmhLog.isEnabled)
        DmhLog.write("leading=" + getFontLeading());

      if (DmhLog.isEnabled)
        DmhLog.write("fontHeight=" + getFontHeight());

      if (DmhLog.isEnabled)
        DmhLog.write("W size=" + getStringBounds("W"));
    }
  }

  Rectangle2D getStringBounds(String string)
  {
    loadFont();

    Rectangle2D rect = null;

    if (useRealFont)
    {
    	rect =
      fm.getStringBounds(string == null ? "" : string, graphics);
      // Adding a point grows the box to contain it, e.g. bounds x 0, y -10, width 20, height 13
      // take in (30, 5.2) and become width 30, height 15.2.
      rect.add(rect.getWidth() * 1.5, rect.getHeight() * 0.4);
    } else
    {
      if (string == null)
        string = "";

      // Fixed-width box starting at the baseline minus the ascent, e.g. "abc" with defaults gives
      // x 0, y -10, width 30, height 18.
      rect =
        new Rectangle
          (0, -approxAscent, approxCharWidth * string.length(), approxCharHeight);
    }
    if (DmhLog.isEnabled)
      DmhLog.write("getStringBounds(" + string + ")=" + rect);
    return rect;
  }

  public int getFontAscent()
  {
    loadFont();

    int result = 0;

    if (useRealFont)
    {
      result = fm.getAscent();
    } else
    {
      result = approxAscent;
    }

    return result;
  }

  public int getFontDescent()
  {
    loadFont();
    int result = 0;

    if (useRealFont)
    {
      result = fm.getDescent();
    } else
    {
      result = approxDescent;
    }

    return result;
  }

  public int getFontLeading()
  {
    loadFont();
    int result = 0;

    if (useRealFont)
    {
      result = fm.getLeading();
    } else
    {
      result = approxLeading;
    }

    return result;
  }

  public int getFontHeight()
  {
    loadFont();
    int result = 0;

    if (useRealFont)
    {
      result = fm.getAscent() + fm.getDescent() + fm.getLeading();
    } else
    {
      // With the defaults this is 10 + 2 + 1 = 13, not the separate configured height of 18 used
      // for string boxes.
      result = approxAscent + approxDescent + approxLeading;
    }

    return result;
  }


  public int getStringWidth(String text)
  {
    loadFont();

    // Adds 1 before truncating, e.g. a width of 30.4 gives 31 and exactly 30.0 gives 31.
    return (int) (getStringBounds(text).getWidth() + 1.0);
  }

}
