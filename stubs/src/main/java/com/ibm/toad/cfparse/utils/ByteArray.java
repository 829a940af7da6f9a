// Stands in for com.ibm.toad.cfparse.utils.ByteArray of the class-file analysis library (no
// registry serves it): big-endian reads and writes in a byte array.
package com.ibm.toad.cfparse.utils;

public class ByteArray {

    public static int getIntAtOffset(byte[] b, int off) {
        return (b[off] << 24) | ((b[off + 1] & 0xFF) << 16) | ((b[off + 2] & 0xFF) << 8) | (b[off + 3] & 0xFF);
    }

    /** The unsigned 16-bit value at off. */
    public static int getShortAtOffset(byte[] b, int off) {
        return ((b[off] & 0xFF) << 8) | (b[off + 1] & 0xFF);
    }

    public static void writeInt(byte[] b, int off, int v) {
        b[off] = (byte) (v >>> 24);
        b[off + 1] = (byte) (v >>> 16);
        b[off + 2] = (byte) (v >>> 8);
        b[off + 3] = (byte) v;
    }
}
