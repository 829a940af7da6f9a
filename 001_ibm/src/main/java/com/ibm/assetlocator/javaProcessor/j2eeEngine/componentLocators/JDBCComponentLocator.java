package com.ibm.assetlocator.javaProcessor.j2eeEngine.componentLocators;

import com.ibm.assetlocator.javaProcessor.JavaProcessorException;
import com.ibm.assetlocator.javaProcessor.JavaProcessorRuntimeException;
import com.ibm.assetlocator.javaProcessor.bridge.Component;
import com.ibm.assetlocator.javaProcessor.bridge.j2eeBridge.J2eeServerBridge;
import com.ibm.assetlocator.javaProcessor.engine.Services;
import com.ibm.assetlocator.javaProcessor.j2eeEngine.ComponentCollection;
import com.ibm.assetlocator.javaProcessor.javaLayer.patterns.FoundPatternInfo;
import com.ibm.assetlocator.javaProcessor.utils.FileLocation;
import com.ibm.dmh.msg.MsgMgr;

import java.util.Arrays;

/**
 *
 * Look for JDBC references in java source files and attempt to get the
 * matching asset(s) for each reference found.
 */
public class JDBCComponentLocator extends JndiComponentLocator
{
  /**
   * Pattern names this locator accepts as targets. Each entry must match a found pattern's name
   * exactly, including case and the "-i", "2" and "-deprecated" suffixes. The list holds only
   * names: how each pattern's operands are treated is decided in handleTarget by operand name.
   */
  private static final String[] patternNames = {
          "JDBC-open-connection-jndi"   ,
          "JDBC-open-connection-jndi-pw",
          "JDBC-open-connection-manager",
          "JDBC-open-connection-manager-properties",
          "JDBC-open-connection-manager-pw",
          "JDBC-statement1",
          "JDBC-statement2",
          "JDBC-statement3",
          "JDBC-prepared-stmt1",
          "JDBC-prepared-stmt2",
          "JDBC-prepared-stmt3",
          "JDBC-prepared-stmt4",
          "JDBC-prepared-stmt5",
          "JDBC-prepared-stmt6",
          "JDBC-callable-stmt1",
          "JDBC-callable-stmt2",
          "JDBC-callable-stmt3",
          "JDBC-executeQuery1",
          "JDBC-executeQuery2",
          "JDBC-execute1",
          "JDBC-execute2",
          "JDBC-execute3",
          "JDBC-execute4",
          "JDBC-execute5",
          "JDBC-executeUpdate1",
          "JDBC-executeUpdate2",
          "JDBC-executeUpdate3",
          "JDBC-executeUpdate4",
          "JDBC-executeUpdate5",
          "JDBC-executeBatch",
          "JDBC-find-column",
          "JDBC-getArray",
          "JDBC-getAsciiStream",
          "JDBC-getBigDecimal",
          "JDBC-getBigDecimal-deprecated",
          "JDBC-getBinaryStream",
          "JDBC-getBlob",
          "JDBC-getBoolean",
          "JDBC-getByte",
          "JDBC-getBytes",
          "JDBC-getCharacterStream",
          "JDBC-getClob",
          "JDBC-getDate",
          "JDBC-getDate2",
          "JDBC-getDouble",
          "JDBC-getFloat",
          "JDBC-getInt",
          "JDBC-getLong",
          "JDBC-getObject",
          "JDBC-getObject2",
          "JDBC-getRef",
          "JDBC-getShort",
          "JDBC-getString",
          "JDBC-getTime",
          "JDBC-getTime2",
          "JDBC-getTimestamp",
          "JDBC-getTimestamp2",
          "JDBC-getUnicodeStream-deprecated",
          "JDBC-getURL",
          "JDBC-getArray-i",
          "JDBC-getAsciiStream-i",
          "JDBC-getBigDecimal-i",
          "JDBC-getBigDecimal-i-deprecated",
          "JDBC-getBinaryStream-i",
          "JDBC-getBlob-i",
          "JDBC-getBoolean-i",
          "JDBC-getByte-i",
          "JDBC-getBytes-i",
          "JDBC-getCharacterStream-i",
          "JDBC-getClob-i",
          "JDBC-getDate-i",
          "JDBC-getDate2-i",
          "JDBC-getDouble-i",
          "JDBC-getFloat-i",
          "JDBC-getInt-i",
          "JDBC-getLong-i",
          "JDBC-getObject-i",
          "JDBC-getObject2-i",
          "JDBC-getRef-i",
          "JDBC-getShort-i",
          "JDBC-getString-i",
          "JDBC-getTime-i",
          "JDBC-getTime2-i",
          "JDBC-getTimestamp-i",
          "JDBC-getTimestamp2-i",
          "JDBC-getUnicodeStream-i-deprecated",
          "JDBC-getURL-i",
          "JDBC-updateArray",
          "JDBC-updateAsciiStream",
          "JDBC-updateBigDecimal",
          "JDBC-updateBinaryStream",
          "JDBC-updateBlob",
          "JDBC-updateBoolean",
          "JDBC-updateByte",
          "JDBC-updateBytes",
          "JDBC-updateCharacterStream",
          "JDBC-updateClob",
          "JDBC-updateDate",
          "JDBC-updateDouble",
          "JDBC-updateFloat",
          "JDBC-updateInt",
          "JDBC-updateLong",
          "JDBC-updateNull",
          "JDBC-updateObject",
          "JDBC-updateObject2",
          "JDBC-updateRef",
          "JDBC-updateShort",
          "JDBC-updateString",
          "JDBC-updateTime",
          "JDBC-updateTimestamp",
          "JDBC-updateArray-i",
          "JDBC-updateAsciiStream-i",
          "JDBC-updateBigDecimal-i",
          "JDBC-updateBinaryStream-i",
          "JDBC-updateBlob-i",
          "JDBC-updateBoolean-i",
          "JDBC-updateByte-i",
          "JDBC-updateBytes-i",
          "JDBC-updateCharacterStream-i",
          "JDBC-updateClob-i",
          "JDBC-updateDate-i",
          "JDBC-updateDouble-i",
          "JDBC-updateFloat-i",
          "JDBC-updateInt-i",
          "JDBC-updateLong-i",
          "JDBC-updateNull-i",
          "JDBC-updateObject-i",
          "JDBC-updateObject2-i",
          "JDBC-updateRef-i",
          "JDBC-updateShort-i",
          "JDBC-updateString-i",
          "JDBC-updateTime-i",
          "JDBC-updateTimestamp-i"
  };

  /**
   * Constructor.
   *
   * @param theServices The services which contain information known about the
   *                    asset being processed.
   */
  public JDBCComponentLocator(Services theServices) {
    super(theServices);
    // Registers the JDBC names in the set inherited through JndiComponentLocator. The superclass
    // constructor runs first, so the set exists before entries are added.
    legalTargetPatterns.addAll(Arrays.asList(JDBCComponentLocator.patternNames));
  }


  /**
   * This method is not supported.  If anyone invokes it, an exception will
   * be thrown.
   *
   * @param server The server containing this source pattern.
   * @param foundPattern The pattern for which a source is needed.
   * @return Never returns normally.
   * @throws JavaProcessorException Always.
   */
  public ComponentCollection belongAsSource(J2eeServerBridge server, FoundPatternInfo foundPattern) throws JavaProcessorException {
    // This locator only resolves targets, so a request to find a source for a JDBC pattern is
    // treated as an error rather than answered with an empty collection.
    throw new JavaProcessorException(MsgMgr.dmh7140e(JDBCComponentLocator.class.getName()));
  }


  /**
   * This method is not supported.  If anyone invokes it, an exception will
   * be thrown.
   *
   * @param fileLoc The specified JDBC fileLoc.
   * @param comp The specified component.
   * @return Never returns normally.
   */
  protected boolean isSame(FileLocation fileLoc, Component comp) {
    // isSame declares no checked exception, so the unsupported case has to be reported with the
    // runtime exception type.
    throw new JavaProcessorRuntimeException(MsgMgr.dmh7140e(JDBCComponentLocator.class.getName()));
  }


  /**
   * Handle a pattern target.  Database URL, SQL query and column operands
   * are handled by default; other operands are resolved through JNDI.
   *
   * @param server The server containing this source component.
   * @param foundPattern The pattern being processed.
   * @param sourceComponent The source component.
   * @param operand The operand found in the pattern.
   * @param theComponents The object where asset locations may be added.
   * @param target The target of the pattern.
   */
  protected void handleTarget(J2eeServerBridge server, FoundPatternInfo foundPattern, Component sourceComponent, FoundPatternInfo.Operand operand, ComponentCollection theComponents, String target) {
    // Operand names are compared with case-sensitive equals, so "Column name" and "column name"
    // take different paths.
    String operandType = operand.getName();
    // These four operands carry literal values such as a URL, SQL text or a column reference, not
    // a JNDI name, so a server lookup for them is skipped.
    if (operandType.equals("Database URL") ||
        operandType.equals("SQL Query")    ||
        operandType.equals("Column number")||
        operandType.equals("Column name")) {
      // Literal operands skip the JNDI handling entirely and are recorded directly from the target
      // text.
      defaultHandleTarget(foundPattern, operand, theComponents, target);
    }
    else {
      // Every other operand goes through JNDI resolution. JndiComponentLocator looks up only an
      // operand named "JNDI name" and passes anything else to its own superclass.
      super.handleTarget(server, foundPattern, sourceComponent, operand, theComponents, target);
    }
  }

  /**
   * Get the target type passed by JndiComponentLocator to
   * J2eeServerBridge.getComponentByJNDI().
   */
  protected String getTargetType() {

    // This value is the type argument for server.getComponentByJNDI. Changing it changes which
    // components a JNDI name resolves to.
    return "Jdbc";
  }
}
