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
 * Look for JMS references in java source files and attempt to get the
 * matching asset(s) for each reference found.
 */
public class JMSComponentLocator extends JndiComponentLocator
{
  /**
   * JMS and MQ pattern names this locator accepts as targets. Entries must match found pattern
   * names exactly. The MQAccessQueue names do not start with "JMS-" but are handled the same way.
   */
  private static final String[] patternNames = {
          "JMS-sender-creation-Queue-from-session1",
          "JMS-sender-creation-Queue-from-session2",
          "JMS-receiver-creation-Queue-from-session1",
          "JMS-receiver-creation-Queue-from-session2",
          "JMS-receiver-creation-Queue-from-session3",
          "JMS-receiver-creation-Queue-from-session4",
          "JMS-sender-creation-Queue-from-lookup1",
          "JMS-sender-creation-Queue-from-lookup2",
          "JMS-sender-creation-Queue-from-lookup3",
          "JMS-sender-creation-Queue-from-lookup4",
          "JMS-receiver-creation-Queue-from-lookup1",
          "JMS-receiver-creation-Queue-from-lookup2",
          "JMS-receiver-creation-Queue-from-lookup3",
          "JMS-receiver-creation-Queue-from-lookup4",
          "JMS-receiver-creation-Queue-from-lookup5",
          "JMS-receiver-creation-Queue-from-lookup6",
          "JMS-receiver-creation-Queue-from-lookup7",
          "JMS-receiver-creation-Queue-from-lookup8",
          "JMS-create-Queue-connection",
          "JMS-create-Queue",
          "JMS-create-temporary-Queue",
          "JMS-create-sender-lookup",
          "JMS-create-receiver-lookup1",
          "JMS-create-receiver-lookup2",
          "MQAccessQueue1",
          "MQAccessQueue2"
  };

  /**
   * Constructor.
   *
   * @param theServices The services which contain information known about the
   *                    asset being processed.
   */
  public JMSComponentLocator(Services theServices) {
    super(theServices);
    // Adds the JMS names to the set created by the superclass constructor, which has already run.
    legalTargetPatterns.addAll(Arrays.asList(JMSComponentLocator.patternNames));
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
    // Only target resolution is supported, so asking for a source is an error rather than an empty
    // result.
    throw new JavaProcessorException(MsgMgr.dmh7140e(JMSComponentLocator.class.getName()));
  }

  /**
   * This method is not supported.  If anyone invokes it, an exception will
   * be thrown.
   *
   * @param fileLoc The specified JMS fileLoc.
   * @param comp The specified component.
   * @return Never returns normally.
   */
  protected boolean isSame(FileLocation fileLoc, Component comp) {
    // A runtime exception is used because isSame declares no checked exceptions.
    throw new JavaProcessorRuntimeException(MsgMgr.dmh7140e(JMSComponentLocator.class.getName()));
  }


  /**
   * Handle a pattern target.  Queue name and message selector operands are
   * handled by default; other operands are resolved through JNDI.
   *
   * @param server The server containing this source component.
   * @param foundPattern The pattern being processed.
   * @param sourceComponent The source component.
   * @param operand The operand found in the pattern.
   * @param theComponents The object where asset locations may be added.
   * @param target The target of the pattern.
   */
  protected void handleTarget(J2eeServerBridge server, FoundPatternInfo foundPattern, Component sourceComponent, FoundPatternInfo.Operand operand, ComponentCollection theComponents, String target) {
    String operandType = operand.getName();
    // The queue name and message selector are taken as literal text. Matching is case-sensitive,
    // so "queueName" must be spelled exactly.
    if (operandType.equals("queueName") ||
        operandType.equals("messageSelector")) {
      // Literal operands are recorded without a JNDI lookup.
      defaultHandleTarget(foundPattern, operand, theComponents, target);
    }
    else {
      super.handleTarget(server, foundPattern, sourceComponent, operand, theComponents, target);
    }
  }

  /**
   * Get the target type passed by JndiComponentLocator to
   * J2eeServerBridge.getComponentByJNDI().
   */
  protected String getTargetType() {

    // Type argument for server.getComponentByJNDI. It makes a JNDI name resolve as a JMS
    // component.
    return "Jms";
  }
}
