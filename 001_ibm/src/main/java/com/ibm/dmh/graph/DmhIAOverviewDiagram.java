/*
 * Builds SVG markup for an overview diagram of direct and indirect impacts, using a map of named
 * string variables. Callers fill the map with putVariable or putVariables, then call
 * getMVSDiagram, which uses fixed coordinates, or getDistributedDiagram, which sizes boxes from
 * indexed count variables. Both diagrams include the getDefs block, which defines the CSS classes,
 * gradients, filter and symbols that the box, drum, label and text helpers refer to by id or class
 * name. Each helper returns a new StringBuffer for the caller to append, so the order of appends
 * is the paint order. When the default locale is Japanese, some widths and the seed phrase's word
 * order change.
 */
package com.ibm.dmh.graph;

import com.ibm.dmh.model.DmhHTMLLink;
import com.ibm.dmh.model.DmhIHTMLLink;
import com.ibm.dmh.util.DmhMessageText;
import com.ibm.wsaa.util.ConfigMgr;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * An instance holds only the variable map, and the diagram methods only read it, so one instance
 * can produce both diagrams from the same values, as main does.
 */
public class DmhIAOverviewDiagram {
  static final String copyright =
      "Licensed Material - Property of Example Corp\n"
          + "5655-D92\n"
          + "(C) Copyright Example Corp. 2000, 2001, 2003\n"
          + "The source code for this program is not published or otherwise\n"
          + "divested of its trade secrets, irrespective of what has been\n"
          + "deposited with the U.S. Copyright Office.";

  /**
   * getDefs writes this into the CSS font-size shared by every text element. getLargeText
   * overrides it inline with LARGE_FONT_HEIGHT.
   */
  public final static int FONT_HEIGHT = 10;

  /**
   * getNumberAndText ends the right-anchored number this many pixels left of where the
   * left-anchored label starts. That leaves a 3 px gap between the two.
   */
  public final static int GUTTER_WIDTH = 3; // width of whitespace around numbers, text

  /**
   * getLargeText puts this in an inline style, so it wins over the 10 px default from the
   * stylesheet.
   */
  public final static int LARGE_FONT_HEIGHT = 14;

  /**
   * Added to a box's top y to get the first text baseline, so the first line sits clear of the box
   * edge.
   */
  public final static int LARGE_LINE_HEIGHT = 14; // height of large text entry in a component box
  public final static String LINE_COLOR = "darkgray"; // color of lines
  /**
   * Sets the spacing between baselines of rows. In getDistributedDiagram it also sets box height,
   * at one LINE_HEIGHT per row plus one more.
   */
  public final static int LINE_HEIGHT = 12; // height of text entry in a component box
  public final static int NUM_WIDTH = 25; // width of numeric entry in a component box

  /**
   * This is where the label text starts relative to the entry's x. The number ends GUTTER_WIDTH
   * before it. For example, in the MVS box at x=1 the label starts at 29 and the number's right
   * edge is at 26.
   */
  public final static int NUM_OFFSET = 28; // x offset to num in a component box

  public final static int X_OFFSET = 4; //x offset of insertion point in a component box

  public final static int Y_OFFSET = 4; //y offset of insertion point in a component box

  /**
   * Demo entry point that loads sample values for the MVS layout and builds both diagrams. The
   * distributed diagram reads $(SEED_COUNT), $(DIRECT_COUNT), $(DATA_COUNT) and $(INDIRECT_COUNT),
   * which are not set here. Those come back as -1, so its seed phrase and row loops are skipped
   * and its results boxes get height 0.
   */
  public static void main(String arg[]) {

    try {
      DmhIAOverviewDiagram test = new DmhIAOverviewDiagram();
      Map params = new HashMap();

      // Keys are stored with the literal $( ) wrapper, and every lookup in the diagram methods
      // uses the same exact spelling.
      test.putVariable("$(BATCH_JOBS_LABEL)", "Batch jobs");
      test.putVariable("$(CICS_TRANSACTIONS_LABEL)", "CICS transactions");
      test.putVariable("$(DATA_ELEMENTS_LABEL)", "Data elements");
      test.putVariable("$(DATA_SETS_COUNT)", "0");
      test.putVariable("$(DATA_SETS_HREF)", "");
      test.putVariable("$(DATA_SETS_LABEL)", "Data sets");
      test.putVariable("$(DATA_STORES_COUNT)", "0");
      test.putVariable("$(DATA_STORES_HREF)", "");
      test.putVariable("$(DATA_STORES_LABEL)", "Data stores");
      test.putVariable("$(DB2_COLUMNS_COUNT)", "0");
      test.putVariable("$(DB2_COLUMNS_HREF)", "");
      test.putVariable("$(DB2_TABLES_COUNT)", "0");
      test.putVariable("$(DB2_TABLES_HREF)", "");
      test.putVariable("$(DB2_TABLES_LABEL)", "DB2 tables");
      test.putVariable("$(DIRECT_BATCH_JOB_COUNT)", "1");
      // Values are written into the SVG as given, which is why the sample URLs already carry
      // &amp;.
      test.putVariable(
          "$(DIRECT_BATCH_JOB_HREF)",
          "http://localhost/dmh/DmhPageServlet?pagetype=summary&amp;cmpntType=7&amp;projCtx=2&amp;dmhRequest=&amp;scope=0_0_2_D_");
      test.putVariable("$(DIRECT_CICS_TRANSACTIONS_COUNT)", "0");
      test.putVariable("$(DIRECT_CICS_TRANSACTIONS_HREF)", "");
      test.putVariable("$(DIRECT_DATA_ELEMENTS_COUNT)", "0");
      test.putVariable("$(DIRECT_DATA_ELEMENTS_HREF)", "");
      test.putVariable("$(DIRECT_ENTRY_POINTS_COUNT)", "0");
      test.putVariable("$(DIRECT_ENTRY_POINTS_HREF)", "");
      test.putVariable("$(DIRECT_IMPACTS)", "Direct Impacts");
      test.putVariable("$(DIRECT_IMS_TRANSACTIONS_COUNT)", "0");
      test.putVariable("$(DIRECT_IMS_TRANSACTIONS_HREF)", "");
      test.putVariable("$(DIRECT_PROGRAMS_COUNT)", "0");
      test.putVariable("$(DIRECT_PROGRAMS_HREF)", "");
      test.putVariable("$(ENTRY_POINTS_LABEL)", "Entry points");
      test.putVariable("$(IMS_SEGMENTS_COUNT)", "0");
      test.putVariable("$(IMS_SEGMENTS_HREF)", "");
      test.putVariable("$(IMS_SEGS_LABEL)", "IMS segments");
      test.putVariable("$(IMS_TRANSACTIONS_LABEL)", "IMS transactions");
      test.putVariable("$(INDIRECT_BATCH_JOB_COUNT)", "0");
      test.putVariable("$(INDIRECT_BATCH_JOB_HREF)", "");
      test.putVariable("$(INDIRECT_CICS_TRANSACTIONS_COUNT)", "0");
      test.putVariable("$(INDIRECT_CICS_TRANSACTIONS_HREF)", "");
      test.putVariable("$(INDIRECT_DATA_ELEMENTS_COUNT)", "0");
      test.putVariable("$(INDIRECT_DATA_ELEMENTS_HREF)", "");
      test.putVariable("$(INDIRECT_IMPACTS)", "Indirect Impacts");
      test.putVariable("$(INDIRECT_IMS_TRANSACTIONS_COUNT)", "0");
      test.putVariable("$(INDIRECT_IMS_TRANSACTIONS_HREF)", "");
      test.putVariable("$(INDIRECT_PROGRAMS_COUNT)", "0");
      test.putVariable("$(INDIRECT_PROGRAMS_HREF)", "");
      test.putVariable("$(OTHER_PROGRAMS_LABEL)", "Other impacted programs");
      test.putVariable("$(PROGRAMS_LABEL)", "Programs");
      test.putVariable("$(SEED_IN)", "");
      test.putVariable("$(SEED_PROGRAMS_COUNT)", "");
      test.putVariable(
          "$(SEED_PROGRAMS_HREF)",
          "http://localhost/dmh/DmhPageServlet?pagetype=summary&amp;cmpntType=1&amp;projCtx=2&amp;dmhRequest=&amp;scope=0_0_2_S_");
      test.putVariable("$(SEED_PROGRAMS_LABEL)", "");
      test.putVariable("$(SEED_SEED_COUNT)", "1");
      test.putVariable(
          "$(SEED_SEED_HREF)",
          "http://localhost/dmh/DmhPageServlet?pagetype=summary&amp;cmpntType=4&amp;projCtx=2&amp;dmhRequest=&amp;scope=0_0_2_S_");
      test.putVariable("$(SEED_SEED_LABEL)", "data sets");
      test.putVariable("$(SEED_SEED_TARGET)", "");
      test.putVariable("$(SEED_START_LABEL)", "Starting with");

      StringBuffer sb = new StringBuffer();
      sb = test.getMVSDiagram();
      // Only this second result is printed, because sb is reassigned and the MVS buffer from the
      // line above is discarded.
      sb = test.getDistributedDiagram();

      System.out.println(sb);
    } catch (Throwable oops) {
      oops.printStackTrace();
    }
  }

  // variable storage - name/value string pairs
  private Map variables = new HashMap();

  /**
   * Rounded rectangle (rx=4) filled with #gradient-fill. Its stroke comes from the CSS rect rule,
   * so it renders as intended only inside a document that also contains getDefs output.
   */
  public StringBuffer getAssetBox(int x, int y, int width, int height) {
    // draw an icon representing a box that encloses component results
    StringBuffer box = new StringBuffer();

    box.append(
        new StringBuffer()
            .append("\n<rect x=\"")
            .append(x)
            .append("\" y=\"")
            .append(y)
            .append("\" width=\"")
            .append(width)
            .append("\" height=\"")
            .append(height)
            .append("\"")
            .append(" rx=\"")
            .append(4)
            .append("\"")
            .append(" style=\"fill: url(#gradient-fill);\"")
            .append("/>")
            .toString());

    return box;
  }

  /**
   * Same as getAssetBox except there is no rx attribute, so the corners are square.
   */
  public StringBuffer getBox(int x, int y, int width, int height) {
    // draw an icon representing an unbounded box
    StringBuffer box = new StringBuffer();

    box.append(
        new StringBuffer()
            .append("\n<rect x=\"")
            .append(x)
            .append("\" y=\"")
            .append(y)
            .append("\" width=\"")
            .append(width)
            .append("\" height=\"")
            .append(height)
            .append("\" style=\"fill: url(#gradient-fill);\"")
            .append("/>")
            .toString());

    return box;
  }

  /**
   * The class names defined here (nonURL, nonURLnum, URL, URLnum) are the ones getText and
   * getTextNum choose between. The *num classes use text-anchor end, so a number's x marks its
   * right edge. The ids gradient-fill, label-gradient-fill and drum are what getAssetBox,
   * getLabelBox and getDrum reference. The font family is the configured value from getFontName,
   * inserted as is.
   */
  protected StringBuffer getDefs() {
    StringBuffer defs = new StringBuffer();

    defs.append("<defs>")
        .append("\n<style type=\"text/css\">")
        .append("\n<![CDATA[")
        .append("\n  g {")
        .append("\n    filterx: url(#drop-shadow);")
        .append("\n    fill: url(#gradient-fill);")
        .append("\n    stroke: darkgrey;")
        .append("\n  }")
        .append("\n  rect {")
        .append("\n    filterx: url(#drop-shadow);")
        .append("\n    fill: url(#gradient-fill);")
        .append("\n    stroke: darkgrey;")
        .append("\n  }")
        .append("\n  text {")
        .append(new StringBuffer().append("\n    font-family: ").append(getFontName()).append(";")
            .toString())
        .append("\n    font-size:   "
            + DmhIAOverviewDiagram.FONT_HEIGHT
            + "px;")
        .append("\n  }")
        .append("\n  text.nonURLnum {")
        .append("\n    fill: " + "black" + ";")
        .append("\n    text-anchor: end;")
        .append("\n  }")
        .append("\n  text.nonURL {")
        .append("\n    fill: " + "black" + ";")
        .append("\n    text-anchor: begin;")
        .append("\n  }")
        .append("\n  text.URLnum {")
        .append("\n    fill: " + "blue" + ";")
        .append("\n    text-decoration: underline;")
        .append("\n    text-anchor: end;")
        .append("\n  }")
        .append("\n  text.URL {")
        .append("\n    fill: " + "blue" + ";")
        .append("\n    text-decoration: underline;")
        .append("\n    text-anchor: begin;")
        .append("\n  }")
        .append("\n  tspan.URL {")
        .append("\n    fill: " + "blue" + ";")
        .append("\n    text-decoration: underline;")
        .append("\n    text-anchor: begin;")
        .append("\n  }")
        .append("\n]]>")
        .append("\n</style>")

        // drop-shadow filter definition
        .append("\n<filter id=\"drop-shadow\">")
        .append("\n  <feGaussianBlur in=\"SourceAlpha\" stdDeviation=\"1\" result=\"blur\"/>")
        .append("\n  <feOffset in=\"blur\" dx=\"2\" dy=\"2\" result=\"offsetBlur\"/>")
        .append("\n  <feMerge>")
        .append("\n    <feMergeNode in=\"offsetBlur\"/>")
        .append("\n    <feMergeNode in=\"SourceGraphic\"/>")
        .append("\n  </feMerge>")
        .append("\n</filter>")

        // gradient fill for boxes
        .append("\n<linearGradient id=\"gradient-fill\">")
        .append("\n  <stop  offset=\"0%\"   style=\"stop-color:#E1E9F9\"/>")
        .append("\n  <stop  offset=\"33%\"  style=\"stop-color:#EEF1FB\"/>")
        .append("\n  <stop  offset=\"100%\" style=\"stop-color:#E1E9F9\"/>")
        .append("\n</linearGradient>")

        // gradient fill for labels
        .append("\n")
        .append("\n<linearGradient id=\"label-gradient-fill\">")
        .append("\n  <stop  offset=\"0%\"   style=\"stop-color:#CBE8DD\"/>")
        .append("\n  <stop  offset=\"25%\"  style=\"stop-color:#EEF1FB\"/>")
        .append("\n  <stop  offset=\"50%\"  style=\"stop-color:#EEF1FB\"/>")
        .append("\n  <stop  offset=\"100%\" style=\"stop-color:#CBE8DD\"/>")
        .append("\n</linearGradient>")

        // some symbols
        // old-box with resize problem
        .append("\n")
        .append("\n<g id=\"oldboxWithResizeProblem\">")
        .append("\n " + "<rect width=\"100\" height=\"100\" rx=\"4\"/>")
        .append("\n</g>")

        // box (rectangle)
        .append("\n")
        .append("\n")
        .append("\n<g id=\"box\" viewBox=\"0 0 100 100\">")
        .append("\n  <path d=\"M 0,0 L 0 100 L 100 100 L 100 0 L 0 0 Z\"/>")
        .append("\n</g>")

        // box (rectangle)
        .append("\n")
        .append("\n<symbol id=\"box1\" viewBox=\"0 0 100 100\">")
        .append("\n  <path d=\"M 0,0 L 0 100 L 100 100 L 100 0 L 0 0 Z\"/>")
        .append("\n</symbol>")

        // 3D drum
        .append("\n")
        .append(
            "<symbol id=\"drum\" viewBox=\"0 0 240 130\" style=\"fill: url(#gradient-fill); stroke: darkgray;\" preserveAspectRatio=\"none\">")
        .append("\n " + "<path d=\"M 0,20 V 100 A 115 20 0 0 0 230,100 V 20 M 0,20 Z\"/>")
        .append("\n " + "<path d=\"M 0,20 A 115 20 0 0 1 230,20 A 115 20 0 0 1 0,20 Z\"/>")
        .append("\n</symbol>")

        // super-box (rounded rectangle)
        .append("\n")
        .append("\n<symbol id=\"super-box\" viewBox=\"0 0 100 100\">")
        .append("\n " + "<rect x=\".5\" y=\".5\" width=\"95\" height=\"95\" rx=\"4\"/>")
        .append("\n</symbol>")

        .append("\n")
        .append("\n")
        .append("\n</defs>")
        .append("\n");

    return defs;
  }

  /**
   * Lays out six elements left to right: seed box, "direct" label box, direct results box, data
   * drum, "indirect" label box and indirect results box. Connecting lines all run at y=57. After
   * each element, x advances by its width plus box_x_spacing. The svg header is built last,
   * because its viewBox depends on where the layout ends.
   */
  public StringBuffer getDistributedDiagram() {
    // Distributed diagram has distinct elements for each region,
    //  fairly simple but fairly tall if all have multiple lines of text

    StringBuffer svg = new StringBuffer();

    // first, produce our definition part
    svg.append(getDefs());

    int x, y;

    int width;
    int height;
    int num;

    int box_x_spacing = 20;
    boolean fJapanese = false;

    // Locale.equals compares language, country and variant. So only a default of exactly ja or
    // ja_JP switches to the Japanese widths and word order.
    if (Locale.getDefault().equals(Locale.JAPANESE) || Locale.getDefault().equals(Locale.JAPAN))
      fJapanese = true;

    x = 0;
    y = 0;
    width = 0;

    // the seed box - linked text with a number, e.g.
    //	 4 data elements in 2 programs
    x = 1;
    y = 40;
    width = 155;

    width += 8; // fudge
    svg.append(getAssetBox(x, y, width, 32));
    y += LARGE_LINE_HEIGHT;

    // If the variable is unset or not numeric, getIntVariable gives -1, so no seed phrase is drawn
    // and the box stays empty.
    int seedCount = getIntVariable("$(SEED_COUNT)");

    if (seedCount > 0) {
      // just do the first one for now
      int i = 0;
      String keyBase = "$(SEED_" + i + "_";
      num = getIntVariable(keyBase + "COUNT)");
      String url = getVariable(keyBase + "HREF)");
      String labelText = getVariable(keyBase + "LABEL)");

      DmhIHTMLLink seed = new DmhHTMLLink(labelText, url);

      // Non-Japanese: link1 is null and label2 is empty, so the first line shows only the start
      // label and the second line shows the seed number and link. Japanese: label1 is empty and
      // link2 is null, so the seed number and link come first and the start label moves to the
      // second line.
      if (fJapanese)
        svg.append(
            getSeedPhrase(
                x + X_OFFSET, y, "", num, seed, getVariable("$(SEED_START_LABEL)"), 0, null));
      else
        svg.append(getSeedPhrase(x + X_OFFSET, y, getVariable("$(SEED_START_LABEL)"), 0, null, "", num, seed));
    }

    // With sArrow set, the arrowhead sits at (164,57) on the seed box's right edge. The line is 60
    // px long, but the label box starts at x=184 and is appended later, so it paints over the far
    // part of the line.
    svg.append(getNarrowLine(x + width, 57, x + width + 60, 57, true, false, LINE_COLOR));

    // x becomes 1 + 163 + 20 = 184, the label box's left edge.
    x += width + box_x_spacing;
    y = 35;
    if (fJapanese)
      width = 40; // label box width
    else
      width = 60; // label box width
    width += 8; // fudge

    // A label box at y=35 with height 44 has its middle at 57, the y that every connector in this
    // diagram uses.
    svg.append(getLabelBox(x, y, width, 44));
    // Baselines are at 53 and 71, giving two stacked 14 px words inside the 44 px box.
    y += 18;

    // These words come from DmhMessageText keys, not from the variable map, so putVariable cannot
    // change them.
    svg.append(getLargeText(x + X_OFFSET, y, DmhMessageText.getText("componentProject_direct")));
    y += 18;
    svg.append(getLargeText(x + X_OFFSET, y, DmhMessageText.getText("componentProject_impacts")));

    // Only tArrow is set, so the arrowhead points into the next box's left edge. The line's length
    // equals the spacing that x advances by next.
    svg.append(getNarrowLine(x + width, 57, x + width + box_x_spacing, 57, false, true, LINE_COLOR));

    // Without the Japanese widths, x becomes 184 + 68 + 20 = 272. With them it becomes 184 + 48 +
    // 20 = 252.
    x += width + box_x_spacing;
    y = 1;
    if (fJapanese)
      width = 175;
    else
      width = 155; // enough to hold text, plus padding (fudged for testing)
    width += 8; // fudge

    // draw the direct results box
    int directCount = getIntVariable("$(DIRECT_COUNT)");
    // Three rows give 12 × 3 + 12 = 48. A missing count (-1) gives 0.
    height = LINE_HEIGHT * directCount + LINE_HEIGHT; // n rows plus a header
    svg.append(getAssetBox(x, y, width, height));
    // bottom keeps the lowest edge drawn so far. The final viewBox height is taken from it, so the
    // tallest element is not cut off.
    int bottom = y + height;
    // Together with the LINE_HEIGHT added before each row, the first baseline is 1 + 4 + 12 = 17,
    // then 29, 41, and so on.
    y += 4;

    // Row i reads $(DIRECT_i_COUNT), $(DIRECT_i_HREF) and $(DIRECT_i_LABEL). An index with no
    // entries shows -1 and the not-found marker text.
    for (int i = 0; i < directCount; i++) {
      String keyBase = "$(DIRECT_" + i + "_";
      num = getIntVariable(keyBase + "COUNT)");
      String url = getVariable(keyBase + "HREF)");
      String labelText = getVariable(keyBase + "LABEL)");

      y += LINE_HEIGHT;
      svg.append(getNumberAndText(x + X_OFFSET + NUM_OFFSET, y, num, labelText, url));
    }

    // Draws a 2 px line with arrowheads at both ends. Each head reaches 8 px back from its tip and
    // its base spans 8 / 2 = 4 px on each side of the line.
    svg.append(getLine(x + width, 57, x + width + box_x_spacing, 57, true, true, 2, 8, 2, LINE_COLOR));

    // Without the Japanese widths, x becomes 272 + 163 + 20 = 455.
    x += width + box_x_spacing;
    y = 5;
    width = 180; // enough to hold text (fudged for testing)
    width += 8; // fudge

    // draw the data drum
    int dataCount = getIntVariable("$(DATA_COUNT)");
    // Two data rows give 12 × (2 + 8) + 16 = 136. The eight extra rows make room for the drum's
    // elliptical top and bottom.
    height = LINE_HEIGHT * (dataCount + 8) + 16; // n rows plus a header
    /* 8 for extra holding boxes for the drum effect */
    svg.append(getDrum(x, y, width, height));
    bottom = Math.max(bottom, y + height);
    // The first data baseline is 5 + 76 + 12 = 93, below the drum's top ellipse.
    y += 76;

    for (int i = 0; i < dataCount; i++) {
      String keyBase = "$(DATA_" + i + "_";
      num = getIntVariable(keyBase + "COUNT)");
      String url = getVariable(keyBase + "HREF)");
      String labelText = getVariable(keyBase + "LABEL)");

      y += LINE_HEIGHT;
      svg.append(getNumberAndText(x + X_OFFSET + NUM_OFFSET, y, num, labelText, url));
    }

    // The drum's path spans 230 of its 240 viewBox units. At width 188 its right wall is drawn at
    // about 180, so the line starts 7 px inside the use area to meet the wall.
    svg.append(getNarrowLine(x + width - 7, 57, x + width + box_x_spacing, 57, true, false, LINE_COLOR));

    // Without the Japanese widths, x becomes 455 + 188 + 20 = 663.
    x += width + box_x_spacing;
    y = 35;
    if (fJapanese)
      width = 40; // label box width
    else
      width = 60; // label box width
    width += 8; // fudge

    svg.append(getLabelBox(x, y, width, 44));
    y += 18;

    svg.append(getLargeText(x + X_OFFSET, y, DmhMessageText.getText("componentProject_indirect")));
    y += 18;
    svg.append(getLargeText(x + X_OFFSET, y, DmhMessageText.getText("componentProject_impacts")));
    svg.append(getNarrowLine(x + width, 57, x + width + box_x_spacing, 57, false, true, LINE_COLOR));

    x += width + box_x_spacing;
    y = 1;
    if (fJapanese)
      width = 175;
    else
      width = 155; // enough to hold text, plus padding (fudged for testing)
    width += 8; // fudge

    // draw the indirect results box
    int indirectCount = getIntVariable("$(INDIRECT_COUNT)");
    // bottom is not updated here, but this box also starts at y=1. The height passed to
    // getStartSVG is the larger of this box's height and bottom, so this box is covered too.
    height = LINE_HEIGHT * indirectCount + LINE_HEIGHT; // n rows plus a header
    svg.append(getAssetBox(x, y, width, height));
    y += 4;

    for (int i = 0; i < indirectCount; i++) {
      String keyBase = "$(INDIRECT_" + i + "_";
      num = getIntVariable(keyBase + "COUNT)");
      String url = getVariable(keyBase + "HREF)");
      String labelText = getVariable(keyBase + "LABEL)");

      y += LINE_HEIGHT;
      svg.append(getNumberAndText(x + X_OFFSET + NUM_OFFSET, y, num, labelText, url));
    }

    // add a little right-side slop to x
    svg.append(getEndSVG());
    // The header goes in front only after layout, because the viewBox width depends on the final x
    // and width, plus 2 px. The height comes from the tallest of the results boxes and the drum,
    // plus 24.
    svg.insert(0, getStartSVG(x + width + 2, Math.max(height, bottom) + 24));

    return svg;
  }

  // to make it easy to reuse the local drum symbol
  public StringBuffer getDrum(int x, int y, int width, int height) {
    StringBuffer buffer = new StringBuffer();
    buffer.append(
        new StringBuffer()
            .append("\n<use xlink:href=\"#drum\" x=\"")
            .append(x)
            .append("\" y=\"")
            .append(y)
            .append("\" width=\"")
            .append(width)
            .append("\" height=\"")
            .append(height)
            .append("\"/>")
            .toString());
    return buffer;
  }

  /**
   * Closes the element opened by getStartSVG. The two must be paired by the caller.
   */
  public StringBuffer getEndSVG() {
    StringBuffer buffer = new StringBuffer();
    buffer.append("\n</svg>");
    return buffer;
  }

  // font to use - configurable for users not satisfied with default
  public String getFontName() {
    // Reads the family name from ConfigMgr under this key. getDefs writes it unchanged into the
    // CSS font-family.
    return ConfigMgr.get("Common.SVG.iaOverviewFontName");
  }

  // numeric variable value, -1 if missing, empty or not a number
  public int getIntVariable(String name) {
    int result = -1;

    String value = (String) variables.get(name);

    try {
      // Mapping missing or empty values to "-1" makes them parse to -1 instead of throwing.
      if (value == null || value.length() == 0) value = "-1";
      result = Integer.parseInt(value);
    } catch (NumberFormatException nfe) {

      // not every kind of parse can succeed!
    }

    return result;
  }

  /**
   * Smaller corner radius (rx=2) and the separate #label-gradient-fill, which sets label boxes
   * apart from result boxes.
   */
  public StringBuffer getLabelBox(int x, int y, int width, int height) {
    // draw an icon representing a label box
    StringBuffer box = new StringBuffer();

    box.append(
        new StringBuffer()
            .append("\n<rect x=\"")
            .append(x)
            .append("\" y=\"")
            .append(y)
            .append("\" width=\"")
            .append(width)
            .append("\" height=\"")
            .append(height)
            .append("\"")
            .append(" rx=\"")
            .append(2)
            .append("\"")
            .append(" style=\"fill: url(#label-gradient-fill);\"")
            .append("/>")
            .toString());

    return box;
  }

  /**
   * Uses the nonURL class (black, left-anchored) and overrides the size inline to
   * LARGE_FONT_HEIGHT. The text goes into the markup without escaping.
   */
  public StringBuffer getLargeText(int x, int y, String text) {
    // produce large, unlinked text
    StringBuffer buffer = new StringBuffer();
    buffer.append(
        new StringBuffer()
            .append("\n<text class=\"nonURL\" x=\"")
            .append(x)
            .append("\" y=\"")
            .append(y)
            .append("\" style=\"font-size: ")
            .append(LARGE_FONT_HEIGHT)
            .append("px;\">")
            .append(text)
            .append("</text>")
            .toString());
    return buffer;
  }

  /**
   * The caller sets stroke width and arrow size directly. The other line helpers fix these values
   * instead. Starting with firstEnd true means the target end is handled first.
   */
  public StringBuffer getLine(
      double x1,
      double y1,
      double x2,
      double y2,
      boolean sArrow,
      boolean tArrow,
      int lineStrokeWidth,
      int arrowWidth,
      int arrowLength,
      String color) {
    // short-hand for now

    StringBuffer result =
        getLineWithArrows(
            x1, y1, x2, y2, sArrow, tArrow, lineStrokeWidth, arrowWidth, arrowLength, color, true);

    return result;
  }

  /**
   * Runs in two passes. With firstEnd true it draws the arrowhead at (xi2,yi2) if tArrow is set,
   * then calls itself with the ends swapped and (x0,y0) as the new start. The second pass draws
   * the arrowhead at the original start if sArrow is set, then the line between the two backed-off
   * points. The line therefore stops at each arrowhead's base instead of running through its tip.
   */
  private StringBuffer getLineWithArrows(
      double xi1,
      double yi1,
      double xi2,
      double yi2,
      boolean sArrow,
      boolean tArrow,
      int lineStrokeWidth,
      int arrowWidth,
      int arrowLength,
      String color,
      boolean firstEnd) {

    double x1 = xi1;
    double y1 = yi1;
    double x2 = xi2;
    double y2 = yi2;
    double size = arrowWidth;
    double x3 = 0, y3 = 0, x4 = 0, y4 = 0;
    StringBuffer strBuf = new StringBuffer();

    // size is how far the arrowhead reaches back from the tip along the line. Zero means no head,
    // and then (x0,y0) is the tip itself.
    if (firstEnd) {
      if (!tArrow) size = 0;
    } else {
      if (!sArrow) size = 0;
    }

    // draw first end
    double slope = 0;
    double perpSlope = 0;
    double x0 = 0, y0 = 0;

    double dx = 0.0D, dy = 0.0D;

    // Vertical line: the arrowhead's base runs horizontally, so only dx is non-zero. Its
    // half-width is size / arrowLength.
    if (x2 - x1 == 0) { // vertical line, special case
      dx = size / (double) arrowLength;
      dy = 0;
      x0 = x2;
      if (y2 > y1) y0 = y2 - size;
      else y0 = y2 + size;
      x3 = x0 + dx;
      x4 = x0 - dx;
      y3 = y0 + dy;
      y4 = y0 - dy;
    }
    else if (y2 - y1 == 0) { // horizontal line, special case
      dx = 0;
      dy = size / (double) arrowLength;
      if (x2 > x1) x0 = x2 - size;
      else x0 = x2 + size;
      y0 = y2;
      x3 = x0 + dx;
      x4 = x0 - dx;
      y3 = y0 + dy;
      y4 = y0 - dy;
    } else {

      // Both differences are non-zero here, so slope is finite and non-zero, and the perpendicular
      // slope -1/slope is defined.
      slope = (y2 - y1) / (x2 - x1);
      perpSlope = -1.0 / slope;

      // (dx,dy) is a vector along the perpendicular whose length is size / arrowLength, the
      // half-width of the arrowhead's base.
      dx = size / (double) arrowLength / Math.sqrt(Math.abs(Math.pow(perpSlope, 2) + 1.0));
      dy = dx * perpSlope;

      if (x2 > x1) {
        // Moves back size units along the line from the tip. For slope 1 and size 12, both x and y
        // move 12 / √2 ≈ 8.49.
        x0 = x2 - (size / Math.sqrt(Math.pow(slope, 2) + 1.0));
        if (y2 > y1) {
          y0 = y2 - (size * slope / Math.sqrt(1 + Math.pow(slope, 2)));

          x3 = x0 + dx;
          x4 = x0 - dx;
          y3 = y0 + dy;
          y4 = y0 - dy;
        } else { // y2 < y1
          y0 = y2 - (size * slope / Math.sqrt(1 + Math.pow(slope, 2)));

          x3 = x0 - dx;
          x4 = x0 + dx;
          y3 = y0 - dy;
          y4 = y0 + dy;
        }
      } else { // x2 < x1
        x0 = x2 + (size / Math.sqrt((Math.pow(slope, 2)) + 1));
        if (y2 > y1) {
          y0 = y2 + (size * slope / Math.sqrt(1.0 + Math.pow(slope, 2)));

          x3 = x0 - dx;
          x4 = x0 + dx;
          y3 = y0 - dy;
          y4 = y0 + dy;
        } else { // y2 < y1
          y0 = y2 + (size * slope / Math.sqrt(1.0 + Math.pow(slope, 2)));

          x3 = x0 + dx;
          x4 = x0 - dx;
          y3 = y0 + dy;
          y4 = y0 - dy;
        }
      }
    }

    // draw the arrows
    if (size > 0) {
      strBuf.append(
          new StringBuffer()
              .append("\n<path d=\"M")
              .append(x2)
              .append(",")
              .append(y2)
              .append(" ")
              .append(x3)
              .append(",")
              .append(y3)
              .append(" ")
              .append(x4)
              .append(",")
              .append(y4)
              .append(" ")
              .append(x2)
              .append(",")
              .append(y2)
              .append("\"")
              .append(" style=\"fill:")
              .append(color)
              .append("; stroke-width:")
              .append("1")
              .append("; shape-rendering:auto")
              .append("\" />\n")
              .toString());
    }

    // draw the line
    if (firstEnd)
      strBuf.append(
          getLineWithArrows(
              x0,
              y0,
              x1,
              y1,
              sArrow,
              tArrow,
              lineStrokeWidth,
              arrowWidth,
              arrowLength,
              color,
              false));
    else {
      // In this pass x1,y1 is the first pass's base point and x0,y0 is this pass's base point. The
      // segment therefore runs only between the two arrowheads.
      strBuf.append(
          new StringBuffer()
              .append("\n<line x1=\"")
              .append(x1)
              .append("\" y1=\"")
              .append(y1)
              .append("\" x2=\"")
              .append(x0)
              .append("\" y2=\"")
              .append(y0)
              .append("\" ")
              .toString());

      strBuf.append(
          new StringBuffer()
              .append(" style=\"stroke:")
              .append(color)
              .append("; stroke-width: ")
              .append(lineStrokeWidth)
              .append("; shape-rendering:auto")
              .append("\" />\n")
              .toString());
    }

    return strBuf;
  }

  /**
   * Uses a 4 px stroke. Heads reach 8 px back with a base half-width of 8 / 2 = 4.
   */
  public StringBuffer getMediumLine(
      double x1, double y1, double x2, double y2, boolean sArrow, boolean tArrow, String color) {
    // short-hand for now

    StringBuffer result =
        getLineWithArrows(x1, y1, x2, y2, sArrow, tArrow, 4, 8, 2, color, true);

    return result;
  }

  /**
   * Draws everything at fixed coordinates inside a 650 × 177 viewBox written before the defs.
   * Counts, labels and links come from named variables such as $(DIRECT_PROGRAMS_COUNT), with no
   * indexed rows. Lines are appended first so the boxes and labels appended later paint over them.
   */
  public StringBuffer getMVSDiagram() {
    StringBuffer svg = new StringBuffer();

    svg = getStartSVG(650, 177);

    // first, produce our definition part
    svg.append(getDefs());

    int x = 0, // columns of objects
     y = 0, width = 0, height = 0;

    boolean fJapanese = false;

    if (Locale.getDefault().equals(Locale.JAPANESE) || Locale.getDefault().equals(Locale.JAPAN))
      fJapanese = true;

    // arrows: give them some shape
    svg.append(getNarrowLine(115, 33, 115, 90, false, true, LINE_COLOR));
    svg.append(getNarrowLine(200, 33, 200, 90, false, true, LINE_COLOR));
    svg.append(getNarrowLine(475, 33, 475, 90, false, true, LINE_COLOR));
    svg.append(getNarrowLine(560, 33, 560, 90, false, true, LINE_COLOR));
    // These medium lines link the direct impacts box's right edge (75 + 164 = 239) to the drum at
    // 272. They also link the drum's drawn right wall (about 414) to the indirect impacts box at
    // 450. Both lines have arrowheads at both ends.
    svg.append(getMediumLine(239, 130, 272, 130, true, true, LINE_COLOR));
    svg.append(getMediumLine(414, 130, 450, 130, true, true, LINE_COLOR));

    // direct impacts column stuff
    x = 1;
    y = 1;
    width = 8 + 130; // 25 names wide
    height = LINE_HEIGHT * 2; // 2 rows plus a header
    svg.append(getAssetBox(x, y, width, height + 8));
    // The first baseline is 15. The second row at 27 stays inside the box, which is 32 px tall.
    y += LARGE_LINE_HEIGHT;

    // Unlike the distributed diagram, X_OFFSET is not added here, so labels start exactly
    // NUM_OFFSET from the box's left edge.
    svg.append(
        getNumberAndText(
            x + NUM_OFFSET,
            y,
            getIntVariable("$(DIRECT_CICS_TRANSACTIONS_COUNT)"),
            getVariable("$(CICS_TRANSACTIONS_LABEL)"),
            getVariable("$(DIRECT_CICS_TRANSACTIONS_HREF)")));
    y += LINE_HEIGHT;

    svg.append(
        getNumberAndText(
            x + NUM_OFFSET,
            y,
            getIntVariable("$(DIRECT_IMS_TRANSACTIONS_COUNT)"),
            getVariable("$(IMS_TRANSACTIONS_LABEL)"),
            getVariable("$(DIRECT_IMS_TRANSACTIONS_HREF)")));

    // potential/possible transactions
    x = 180;
    y = 1;
    width = 8 + 100; // 20 names wide
    height = LINE_HEIGHT * 1; // 1 row plus a header
    svg.append(getAssetBox(x, y, width, height + 20));
    y += 20;
    svg.append(
        getNumberAndText(
            x + NUM_OFFSET,
            y,
            getIntVariable("$(DIRECT_BATCH_JOB_COUNT)"),
            getVariable("$(BATCH_JOBS_LABEL)"),
            getVariable("$(DIRECT_BATCH_JOB_HREF)")));

    x = 95;
    y = 50;
    width = 8 + 120; // 15 names wide
    // This label box at x=95..223 sits over the two arrows at x=115 and x=200. Because it is
    // appended after them, it hides their middle.
    svg.append(getLabelBox(x, y, width, 20));
    y += 16;
    svg.append(getLargeText(x + X_OFFSET + 10, y, getVariable("$(DIRECT_IMPACTS)")));

    // direct impacts
    x = 75;
    y = 90;
    width = 8 + 140; // 25 names wide
    height = LINE_HEIGHT * 5; // 5 rows plus a header
    // The box drawn is 2 × 8 + 148 = 164 wide and 80 tall, wider than the width variable used for
    // the text.
    svg.append(getAssetBox(x, y, 2 * 8 + width, height + 20));
    y += LARGE_LINE_HEIGHT;

    DmhIHTMLLink seedModel =
        new DmhHTMLLink(
            getVariable("$(SEED_SEED_LABEL)"),
            getVariable("$(SEED_SEED_HREF)"),
            getVariable("$(SEED_SEED_TARGET)"));
    DmhIHTMLLink seedDest = new DmhHTMLLink(getVariable("$(SEED_PROGRAMS_LABEL)"), getVariable("$(SEED_PROGRAMS_HREF)"));

    // don't show seed destinations if the number is less than zero
    if (getIntVariable("$(SEED_PROGRAMS_COUNT)") < 0) seedDest = null;

    // the seed phrase word order differs for Japanese
    if (getIntVariable("$(SEED_SEED_COUNT)") != 0)
      if (!fJapanese)
        svg.append(
            getSeedPhrase(
                x + X_OFFSET,
                y,
                getVariable("$(SEED_START_LABEL)"),
                getIntVariable("$(SEED_SEED_COUNT)"),
                seedModel,
                getVariable("$(SEED_IN)"),
                getIntVariable("$(SEED_PROGRAMS_COUNT)"),
                seedDest));
      else
        svg.append(
            getSeedPhrase(
                x + X_OFFSET,
                y,
                getVariable("$(SEED_IN)"),
                getIntVariable("$(SEED_PROGRAMS_COUNT)"),
                seedDest,
                getVariable("$(SEED_START_LABEL)"),
                getIntVariable("$(SEED_SEED_COUNT)"),
                seedModel));

    // Reserves three row heights below the seed phrase's first baseline (104). The listed rows
    // therefore start at 140, clear of the phrase's second line at 116.
    y += LINE_HEIGHT * 3;
    svg.append(
        getNumberAndText(
            x + NUM_OFFSET,
            y,
            getIntVariable("$(DIRECT_DATA_ELEMENTS_COUNT)"),
            getVariable("$(DATA_ELEMENTS_LABEL)"),
            getVariable("$(DIRECT_DATA_ELEMENTS_HREF)")));
    y += LINE_HEIGHT;
    svg.append(
        getNumberAndText(
            x + NUM_OFFSET,
            y,
            getIntVariable("$(DIRECT_ENTRY_POINTS_COUNT)"),
            getVariable("$(ENTRY_POINTS_LABEL)"),
            getVariable("$(DIRECT_ENTRY_POINTS_HREF)")));
    y += LINE_HEIGHT;
    svg.append(
        getNumberAndText(
            x + NUM_OFFSET,
            y,
            getIntVariable("$(DIRECT_PROGRAMS_COUNT)"),
            getVariable("$(OTHER_PROGRAMS_LABEL)"),
            getVariable("$(DIRECT_PROGRAMS_HREF)")));

    // data elements/sets column stuff
    x = 272;
    y = 80;
    width = 8 + 120; // 20 names wide
    // The drum is 148 × 102 at (272,80). Its rows are indented 15 px and start below its top
    // ellipse, at 80 + 34 + 14 = 128.
    svg.append(getDrum(x, y, 20 + width, 102));

    x += 15;
    y += 34;

    y += LARGE_LINE_HEIGHT;
    svg.append(
        getNumberAndText(
            x + NUM_OFFSET,
            y,
            getIntVariable("$(DATA_SETS_COUNT)"),
            getVariable("$(DATA_SETS_LABEL)"),
            getVariable("$(DATA_SETS_HREF)")));
    y += LINE_HEIGHT;
    svg.append(
        getNumberAndText(
            x + NUM_OFFSET,
            y,
            getIntVariable("$(DATA_STORES_COUNT)"),
            getVariable("$(DATA_STORES_LABEL)"),
            getVariable("$(DATA_STORES_HREF)")));
    y += LINE_HEIGHT;
    svg.append(
        getNumberAndText(
            x + NUM_OFFSET,
            y,
            getIntVariable("$(IMS_SEGMENTS_COUNT)"),
            getVariable("$(IMS_SEGS_LABEL)"),
            getVariable("$(IMS_SEGMENTS_HREF)")));
    y += LINE_HEIGHT;
    svg.append(
        getNumberAndText(
            x + NUM_OFFSET,
            y,
            getIntVariable("$(DB2_TABLES_COUNT)"),
            getVariable("$(DB2_TABLES_LABEL)"),
            getVariable("$(DB2_TABLES_HREF)")));

    // indirect impacts column stuff
    x = 360;
    y = 1;
    width = 8 + 130; // 25 names wide
    height = LINE_HEIGHT * 2; // 2 rows plus a header
    svg.append(getAssetBox(x, y, width, height + 8));
    y += LARGE_LINE_HEIGHT;
    svg.append(
        getNumberAndText(
            x + NUM_OFFSET,
            y,
            getIntVariable("$(INDIRECT_CICS_TRANSACTIONS_COUNT)"),
            getVariable("$(CICS_TRANSACTIONS_LABEL)"),
            getVariable("$(INDIRECT_CICS_TRANSACTIONS_HREF)")));
    y += LINE_HEIGHT;

    svg.append(
        getNumberAndText(
            x + NUM_OFFSET,
            y,
            getIntVariable("$(INDIRECT_IMS_TRANSACTIONS_COUNT)"),
            getVariable("$(IMS_TRANSACTIONS_LABEL)"),
            getVariable("$(INDIRECT_IMS_TRANSACTIONS_HREF)")));

    // potential/possible transactions
    x = 540;
    y = 1;
    width = 8 + 100; // 20 names wide
    height = LINE_HEIGHT * 1; // 1 row plus a header
    svg.append(getAssetBox(x, y, width, height + 20));
    y += 20;
    svg.append(
        getNumberAndText(
            x + NUM_OFFSET,
            y,
            getIntVariable("$(INDIRECT_BATCH_JOB_COUNT)"),
            getVariable("$(BATCH_JOBS_LABEL)"),
            getVariable("$(INDIRECT_BATCH_JOB_HREF)")));

    x = 455;
    y = 50;
    width = 8 + 135; // 15 names wide
    svg.append(getLabelBox(x, y, width, 20));
    y += 16;
    svg.append(getLargeText(x + X_OFFSET + 10, y, getVariable("$(INDIRECT_IMPACTS)")));

    // indirect impacts
    x = 450;
    y = 90;
    width = 8 + 130; // 25 names wide
    // The box is 150 × 68 at (450,90). Both LINE_HEIGHT and LARGE_LINE_HEIGHT are added below, so
    // the first row's baseline is 116 and the second's is 128.
    svg.append(getAssetBox(x, y, 12 + width, 68));
    y += LINE_HEIGHT;

    y += LARGE_LINE_HEIGHT;
    svg.append(
        getNumberAndText(
            x + NUM_OFFSET,
            y,
            getIntVariable("$(INDIRECT_DATA_ELEMENTS_COUNT)"),
            getVariable("$(DATA_ELEMENTS_LABEL)"),
            getVariable("$(INDIRECT_DATA_ELEMENTS_HREF)")));

    y += LINE_HEIGHT;
    svg.append(
        getNumberAndText(
            x + NUM_OFFSET,
            y,
            getIntVariable("$(INDIRECT_PROGRAMS_COUNT)"),
            getVariable("$(PROGRAMS_LABEL)"),
            getVariable("$(INDIRECT_PROGRAMS_HREF)")));

    // svg(end)
    svg.append(getEndSVG());

    return svg;
  }

  /**
   * Uses a 2 px stroke. Heads reach 12 px back with a base half-width of 12 / 4 = 3.
   */
  public StringBuffer getNarrowLine(
      double x1, double y1, double x2, double y2, boolean sArrow, boolean tArrow, String color) {
    // short-hand for now

    StringBuffer result =
        getLineWithArrows(x1, y1, x2, y2, sArrow, tArrow, 2, 12, 4, color, true);

    return result;
  }

  /**
   * Always unlinked: the number is black and right-aligned GUTTER_WIDTH left of x, and the label
   * is black and starts at x.
   */
  public StringBuffer getNumberAndText(int x, int y, int num, String text) {
    StringBuffer buffer = new StringBuffer();
    buffer.append(getTextNum(x + (-GUTTER_WIDTH), y, num));
    buffer.append(getText(x, y, text));
    return buffer;
  }

  /**
   * A count of exactly 0 gives plain black text with no link. Any other value, including -1, wraps
   * the number and label in one <a> to url, and they take the blue underlined URL classes.
   */
  public StringBuffer getNumberAndText(
      int x, int y, int num, String text, String url) {
    // produce number and text, linked to url when the number is non-zero

    StringBuffer buffer = new StringBuffer();

    if (num != 0) {
      buffer.append(new StringBuffer().append("\n<a xlink:href=\"").append(url).append("\">").toString());
    }

    // append number
    buffer.append(getTextNum(x + (-GUTTER_WIDTH), y, num, num != 0));

    // append text
    buffer.append(getText(x, y, text, num != 0));

    if (num != 0) {
      buffer.append("\n</a>");
    }
    return buffer;
  }

  /**
   * Writes one <text> element of up to two lines. Each line pairs a label with an optional number
   * and link. The first line appears when link1 is set or label2 is empty, and the second when
   * link2 is set or label1 is empty. Japanese order puts each label after its item instead of
   * before it.
   */
  public StringBuffer getSeedPhrase(
      int x,
      int y,
      String label1,
      int num1,
      DmhIHTMLLink link1,
      String label2,
      int num2,
      DmhIHTMLLink link2) {
    // produce mixed linked/unlinked text and number for adjacent label/number
    boolean fJapanese = false;

    if (Locale.getDefault().equals(Locale.JAPANESE) || Locale.getDefault().equals(Locale.JAPAN))
      fJapanese = true;

    StringBuffer buffer = new StringBuffer();

    String numType = null;
    String numData = null;
    String textData = null;

    // The whole phrase is one green <text>, so the nested tspans flow after each other without
    // explicit x positions.
    buffer.append(new StringBuffer().append("\n<text x=\"").append(x).append("\" y=\"").append(y).append("\" style=\"fill: green;\">").toString());

    if (link1 != null || label2.length() == 0) // if no list is present, we also need to show item 1 and its label
    {
      if (!fJapanese) buffer.append(new StringBuffer()
          .append("\n")
          .append(label1.trim())
          .append(" ")
          .toString());

      if (link1 != null) {
        // A link is made only when the URL is non-null and the count is positive. Otherwise the
        // number and text are plain, and numType picks the matching CSS class.
        if (link1.getURL() != null && num1 > 0) {
          numType = "URL";

          // A target attribute is written whenever getTarget is non-null, including an empty
          // value. The number and the text each get their own <a> with the same href and target.
          String target =
              link1.getTarget() != null
                  ? new StringBuffer().append(" target=\"").append(link1.getTarget()).append("\"").toString()
                  : "";

          numData = new StringBuffer()
              .append("<a xlink:href=\"")
              .append(link1.getURL())
              .append("\"")
              .append(target)
              .append(">")
              .append(num1)
              .append("</a>")
              .toString();
          textData = new StringBuffer()
              .append("<a xlink:href=\"")
              .append(link1.getURL())
              .append("\"")
              .append(target)
              .append(">")
              .append(link1.getLinkText())
              .append("</a>")
              .toString();
        } else {
          numType = "nonURL";

          numData = String.valueOf(num1);
          textData = link1.getLinkText();
        }

        buffer.append(new StringBuffer()
            .append("\n<tspan class=\"")
            .append(numType)
            .append("\" style=\"fill:green;\">")
            .append(numData)
            .append("</tspan>")
            .toString());
        buffer.append(" ");
        buffer.append(new StringBuffer()
            .append("\n<tspan class=\"")
            .append(numType)
            .append("\" style=\"fill:green;\">")
            .append(textData)
            .append("</tspan>")
            .toString());
      }

      if (fJapanese) {
        buffer.append(" ");
        buffer.append(new StringBuffer().append("\n<tspan>").append(label1.trim()).append("</tspan>").toString());
      }
    }

    // the second item starts on a new line
    if (link2 != null || label1.length() == 0) // if no seed item is shown, also show this one
    {
      // An empty tspan with absolute x and y moves the text position back to x, 12 px lower. Later
      // tspans then continue on a new line.
      buffer.append(new StringBuffer()
          .append("\n<tspan x=\"")
          .append(x)
          .append("\" y=\"")
          .append(y + 12)
          .append("\"/>")
          .toString()); // new line

      // Non-Japanese order writes label2 before the item. The Japanese branch at the end of this
      // block writes it after.
      if (!fJapanese) {
        buffer.append(new StringBuffer().append("\n<tspan>").append(label2.trim()).append("</tspan>").toString());
        buffer.append(" ");
      }

      if (link2 != null) {
        if (link2.getURL() != null && num2 > 0) {
          numType = "URL";

          String target =
              link2.getTarget() != null
                  ? new StringBuffer().append(" target=\"").append(link2.getTarget()).append("\"").toString()
                  : "";

          numData = new StringBuffer()
              .append("<a xlink:href=\"")
              .append(link2.getURL())
              .append("\"")
              .append(target)
              .append(">")
              .append(num2)
              .append("</a>")
              .toString();
          textData = new StringBuffer()
              .append("<a xlink:href=\"")
              .append(link2.getURL())
              .append("\"")
              .append(target)
              .append(">")
              .append(link2.getLinkText())
              .append("</a>")
              .toString();
        } else {
          numType = "nonURL";

          numData = String.valueOf(num2);
          textData = link2.getLinkText();
        }

        buffer.append(new StringBuffer()
            .append("\n<tspan class=\"")
            .append(numType)
            .append("\" style=\"fill:green;\">")
            .append(numData)
            .append("</tspan>")
            .toString());
        buffer.append(" ");
        buffer.append(new StringBuffer()
            .append("\n<tspan class=\"")
            .append(numType)
            .append("\" style=\"fill:green;\">")
            .append(textData)
            .append("</tspan>")
            .toString());
      }

      if (fJapanese) {
        buffer.append(" ");
        buffer.append(new StringBuffer().append("\n<tspan>").append(label2.trim()).append("</tspan>").toString());
      }
    }

    buffer.append("\n</text>");

    return buffer;
  }

  /**
   * Opens the root element without closing it, so getEndSVG must follow. The xlink namespace
   * declared here is what the xlink:href attributes in <a> and <use> rely on. xMinYMin meet scales
   * the whole viewBox to fit and anchors it at the top-left.
   */
  public StringBuffer getStartSVG(int width, int height) {
    StringBuffer buffer = new StringBuffer();

    buffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
    buffer.append("\n<svg id=\"svgvb\" ");
    buffer.append("viewBox=\"0 0 " + width + " " + height + "\" preserveAspectRatio=\"xMinYMin meet\"");
    buffer.append(" xmlns=\"http://www.w3.org/2000/svg\" xmlns:xlink=\"http://www.w3.org/1999/xlink\">");

    return buffer;
  }

  public StringBuffer getText(int x, int y, String text) {
    return getText(x, y, text, false);
  }

  /**
   * isLink picks the blue underlined URL class instead of the black nonURL class. Both are
   * left-anchored at x, and the text is inserted without escaping.
   */
  public StringBuffer getText(int x, int y, String text, boolean isLink) {
    StringBuffer buffer = new StringBuffer();
    String elementClass = isLink ? "URL" : "nonURL";

    buffer.append(new StringBuffer()
        .append("\n<text class=\"")
        .append(elementClass)
        .append("\" x=\"")
        .append(x)
        .append("\" y=\"")
        .append(y)
        .append("\">")
        .append(text)
        .append("</text>")
        .toString());

    return buffer;
  }

  public StringBuffer getTextNum(
      int x, int y, int num) {
    return getTextNum(x, y, num, false);
  }

  /**
   * The *num classes use text-anchor end, so x is the right edge of the number. This keeps numbers
   * of different widths right-aligned in a column.
   */
  public StringBuffer getTextNum(
      int x, int y, int num, boolean isLink) {
    // produce right-justified number for adjacent label and text
    StringBuffer buffer = new StringBuffer();
    String elementClass = isLink ? "URLnum" : "nonURLnum";

    buffer.append(new StringBuffer()
        .append("\n<text class=\"")
        .append(elementClass)
        .append("\" x=\"")
        .append(x)
        .append("\" y=\"")
        .append(y)
        .append("\">")
        .append(num)
        .append("</text>")
        .toString());
    return buffer;
  }

  // variable support

  public String getVariable(String name) {
    String value = (String) variables.get(name);

    if (value == null) {
      value = new StringBuffer().append("** ").append(name).append(" not found **").toString();

    }

    return value;
  }

  /**
   * Uses a 6 px stroke. Heads reach 14 px back with a base half-width of 14 / 2 = 7.
   */
  public StringBuffer getWideLine(
      double x1, double y1, double x2, double y2, boolean sArrow, boolean tArrow, String color) {
    // short-hand for now

    StringBuffer result =
        getLineWithArrows(x1, y1, x2, y2, sArrow, tArrow, 6, 14, 2, color, true);

    return result;
  }

  /**
   * Replaces any earlier value for the key. A null value reads back as missing: the not-found
   * marker from getVariable and -1 from getIntVariable.
   */
  public void putVariable(
      String key, String value) {
    variables.put(key, value);
  }

  /**
   * Adds or overwrites entries and keeps the others. Both getters cast values to String, so a
   * non-String value fails with ClassCastException when it is read.
   */
  public void putVariables(
      Map map) {
    this.variables.putAll(map);
  }

  /**
   * After removal, the key reads as missing, the same as a key that was never set.
   */
  public void removeVariable(
      String name) {
    variables.remove(name);
  }

  public void removeVariables() {
    // Empties the map so a new set of values can be loaded before building another diagram.
    variables.clear();
  }
}
