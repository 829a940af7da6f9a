package com.ibm.dmh.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Input stream for raw EBCDIC data in which runs of double-byte
 * character set (DBCS) characters are enclosed in shift-out (SO) and
 * shift-in (SI) control characters.  A blank is inserted before each SO
 * and after each SI so that the data can be converted to Unicode with a
 * mixed EBCDIC encoding such as Cp939.
 */


public class DmhSoSiInputStream extends java.io.InputStream {
  static final int STATE_SO = 1;
  static final int STATE_SI = 2;
  static final int STATE_DBCS1 = 3;
  static final int STATE_DBCS2 = 4;
  static final int STATE_SBCS = 5;
  int state = STATE_SBCS;

  static final int EBCDIC_SO = 0x0e;
  static final int EBCDIC_SI =  0x0f;
  static final int EBCDIC_BLANK = 0x40;


  public static void main(String[] args) {
    System.out.println("SoSiInputStream starting...");
    try {
      File file = new File(args[0]);
      BufferedReader in =
        new BufferedReader(new InputStreamReader(
                               new DmhSoSiInputStream(
                                   new FileInputStream(file)), "Cp939"));

      String line = in.readLine();
      while (line != null) {
        System.out.println("line=" + line);
        line = in.readLine();
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }


  private byte b[] = new byte[1];
  private byte convertedBuffer[] = null;
  private int convertedBuflen = 0;
  private boolean eof = false;
  private InputStream is = null;
  private byte rawBuffer[] = null;


  public DmhSoSiInputStream(InputStream is) throws FileNotFoundException {
    this.is = is;
  }

  
  public int available() throws IOException {
    return convertedBuflen + is.available();
  }


  public void close() throws IOException {
    is.close();
  }


  private int copyFromConverted(byte [] b, int off, int maxlen) {
    int copied = Math.min(convertedBuflen, maxlen);
    System.arraycopy(convertedBuffer, 0, b, off, copied);

    // Shift rest of data down to beginning of the array
    if (convertedBuflen >= copied) {
      System.arraycopy(convertedBuffer, copied,
                       convertedBuffer, 0,
                       convertedBuflen - copied);
      convertedBuflen -= copied;
    }
    
    return copied;
  }

  
  public int read() throws IOException {    
    int read = read(b, 0, 1);
    if (read != -1) {
      read = b[0] & 0xFF;
    }
    return read;
  }


  public int read(byte [] b) throws IOException {
    return read(b, 0, b.length);
  }


  public int read(byte[] b, int off, int len) throws IOException {
    int read = 0;
    int needed = len;
    reallocateBuffers(b);

    // Copy any existing converted data first
    if (needed > 0 && convertedBuflen > 0) {
      read = copyFromConverted(b, off, len);
      needed -= read;
      off += read;
    }

    if (needed > 0) {
      // Read from underlying stream and convert
      int rawBuflen = is.read(rawBuffer, 0, len);
      if (rawBuflen == -1) {
        eof = true;
      }
      
      for(int r = 0; r < rawBuflen; r++) {
        byte cur = rawBuffer[r];
        
        switch (state) {
        case STATE_SO:
          {
            state = STATE_DBCS1;            
            if (cur == EBCDIC_SI) {
              state = STATE_SI;
            }            
            convertedBuffer[convertedBuflen++] = cur;

            // Add a blank after the shift-in
            if (state == STATE_SI) {
              convertedBuffer[convertedBuflen++] = EBCDIC_BLANK;
            }
          }
        break;
        case STATE_SI:
          if (cur == EBCDIC_SO) {
            state = STATE_SO;
            convertedBuffer[convertedBuflen++] = EBCDIC_BLANK;
          }
          else {
            state = STATE_SBCS;
          }
          convertedBuffer[convertedBuflen++] = cur;          
        break;
        case STATE_DBCS1:
          state = STATE_DBCS2;
          convertedBuffer[convertedBuflen++] = cur;          
        break;
        case STATE_DBCS2:
          if (cur == EBCDIC_SI) {
            state = STATE_SI;
          }
          else {
            // Next byte starts another DBCS character
            state = STATE_DBCS1;
          }
          convertedBuffer[convertedBuflen++] = cur;

          // Add a blank after the shift-in
          if (state == STATE_SI) {
            convertedBuffer[convertedBuflen++] = EBCDIC_BLANK;
          }
        break;
        case STATE_SBCS:
          if (cur == EBCDIC_SO) {
            state = STATE_SO;
            convertedBuffer[convertedBuflen++] = EBCDIC_BLANK;
          }
          convertedBuffer[convertedBuflen++] = cur;          
        break;
        }
      }      

      if (needed > 0 && convertedBuflen > 0) {
        int read1 = copyFromConverted(b, off, needed);
        needed -= read1;
        read += read1;
      }
    }

    if (read == 0 && eof) {
      // Nothing left to return, report end of stream
      read = -1;
    }
    return read;
  }


  private void reallocateBuffers(byte [] b) {
    if (convertedBuffer == null ||
        (b.length * 2) > convertedBuffer.length) {
    
      // In the case where each byte converts to a double-byte DBCS
      // character plus an EBCDIC_BLANK, allocate a new convertedBuffer
      // that is 2x the size of the buffer we're reading into and a new
      // rawBuffer that is the same size as the the new buffer we're
      // reading into.  

      byte [] newbuffer = new byte [2 * b.length];
      rawBuffer = new byte[b.length];
      if (convertedBuffer != null) {
        System.arraycopy(convertedBuffer, 0, newbuffer, 0, 
                         convertedBuffer.length);
      }
      convertedBuffer = newbuffer;
    }
  }


  public long skip(long n) throws IOException {
    long skipped = 0;
    if (convertedBuflen > 0) {
      int bytesToSkip = (int) Math.min(convertedBuflen, n);
      System.arraycopy(convertedBuffer, bytesToSkip, 
                       convertedBuffer, 0,
                       convertedBuflen - bytesToSkip);
      convertedBuflen -= bytesToSkip;
      n -= bytesToSkip;
      skipped = bytesToSkip;
    }
    byte [] skipBuffer = new byte[512];
    while (n > 0) {
      int r = read(skipBuffer, 0, (int) Math.min(n, skipBuffer.length));
      if (r <= 0) {
        break;
      }
      skipped += r;
      n -= r;
    }
    return skipped;
  }
}
