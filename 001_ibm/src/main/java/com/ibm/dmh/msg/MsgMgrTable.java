package com.ibm.dmh.msg;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

/**
 * The message catalog, read from the resource messages.properties beside this class: one line
 * per message number, its severity letter (I, W, E), then its text with the token places.
 */
public final class MsgMgrTable {

    private static final Properties table = new Properties();

    private MsgMgrTable() {}

    /** Loads the catalog. */
    public static void init() {
        try (InputStream in = MsgMgrTable.class.getResourceAsStream("messages.properties")) {
            table.load(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The message of this number with its tokens put in the places of these names. */
    static WsaaMessage message(int number, String[] tokenNames, String[] tokens) {
        // Messages are also made before init(), by static fields (e.g. AssetLocatorApplication's).
        if (table.isEmpty())
            init();
        return new WsaaMessage(number, table.getProperty(String.valueOf(number)), tokenNames, tokens);
    }
}
