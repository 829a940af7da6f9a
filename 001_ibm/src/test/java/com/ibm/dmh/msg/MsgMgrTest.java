/*
 * Builds messages from the loaded catalog and checks their number, severity, title and text, with
 * the tokens joined to the message id by single spaces. It also checks that both exception types
 * hand back the message they were given.
 */
package com.ibm.dmh.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.BeforeClass;
import org.junit.Test;

public class MsgMgrTest {

    @BeforeClass
    public static void loadCatalog() {
        // The catalog must be loaded before any MsgMgr factory method builds a message.
        MsgMgrTable.init();
    }

    @Test
    public void messageCarriesNumberSeverityAndTokens() {
        WsaaMessage m = MsgMgr.dmh5487e("p", "select 1", "-204", "42704");
        assertEquals(5487, m.getMessageNumber());
        assertEquals(2, m.getSeverity());
        assertEquals("DMH5487E p select 1 -204 42704", m.toTextString());
        assertEquals(m.toTextString(), m.toString());
        assertEquals(1, MsgMgr.dmh9991w("t", "x", "a", "r").getSeverity());
        assertEquals("DMH5013I", MsgMgr.dmh5013i().getTitle());
    }

    @Test
    public void rebuildsMessageFromTokenNames() {
        // A message rebuilt from token names and values shows each pair as name: value.
        WsaaMessage m = MsgMgr.getDmhMessage(Integer.valueOf(5186), new String[] {"selected count"}, new String[] {"3"});
        assertEquals("DMH5186I selected count: 3", m.toTextString());
    }

    @Test
    public void exceptionHandsBackItsMessage() {
        WsaaMessage m = MsgMgr.dmh5364e("boom");
        WsaaException e = new WsaaException(m, new IllegalStateException());
        assertSame(m, e.getWsaaMessage());
        assertEquals("DMH5364E boom", e.getMessage());
        assertSame(m, new WsaaRuntimeException(e).getWsaaMessage());
    }
}
