/*
 * Generates OID strings below a root and checks OID syntax. createUID feeds a fresh
 * java.rmi.server.UID into a DataOutput whose writeInt, writeLong and writeShort append host, time
 * and counter parts to the root; the other write methods discard their input. isValidOID runs a
 * small state machine over the characters through nextState, and isValidDicomOID adds a
 * 64-character limit. The host address is resolved once at class load into IP and shared by all
 * generated OIDs.
 */
package com.lanbelor.xds.utils.base;

import java.io.DataOutput;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.rmi.server.UID;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Factory für UID
 */
public final class XdsOIDFactory {
  private static XdsOIDFactory instance = null;

  private static final String IP;

  static {
    // If the local host cannot be resolved, the loopback address stands in. createUID treats
    // loopback as the signal to use the UID's own unique number instead of an address.
    String tmp;
    try {
      tmp = InetAddress.getLocalHost().getHostAddress();
    } catch (final UnknownHostException e) {
      tmp = "127.0.0.1";
    }
    IP = tmp;
  }

  /**
   * Test
   *
   * @param args
   */
  public static void main(final String[] args) {
    System.out
        .println(XdsOIDFactory.getInstance().isValidOID("1.2.40.0.10.1.6.1.0.1.101.1.1.3.720140715.134450.480"));
  }

  /**
   * @return Die gemeinsame Instanz.
   */
  public static XdsOIDFactory getInstance() {
    if (instance == null) {
      synchronized (XdsOIDFactory.class) {
        if (instance == null) {
          instance = new XdsOIDFactory();
        }
      }

    }
    return instance;
  }

  public String newOID() {
    return createUID("1.2.40.0.13.1.1");
  }

  public String newOID(final String root) {
    return createUID(root);
  }

  private String createUID(final String root) {
    final StringBuffer sb = new StringBuffer(64).append(root).append('.');
    try {
      // UID.write emits its unique int, then its time long, then its count short, so the result
      // reads root.host.timestamp.count. The timestamp is 17 digits in yyyyMMddHHmmssSSS local
      // time. The host part is the resolved address, or on loopback the UID int read as unsigned.
      new UID().write(new DataOutput() {
        @Override
        public void write(final int b) {
        }

        @Override
        public void write(final byte[] b) {
        }

        @Override
        public void write(final byte[] b, final int off, final int len) {
        }

        @Override
        public void writeBoolean(final boolean v) {
        }

        @Override
        public void writeByte(final int v) {
        }

        @Override
        public void writeShort(final int v) {
          sb.append('.').append(v & 0xffff);
        }

        @Override
        public void writeChar(final int v) {
        }

        @Override
        public void writeInt(final int v) {
          if ("127.0.0.1".equals(IP)) {
            sb.append(v & 0xffffffffL);
          } else {
            sb.append(IP);
          }
        }

        @Override
        public void writeLong(final long v) {
          sb.append('.').append(new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date(v)));
        }

        @Override
        public void writeFloat(final float v) {
        }

        @Override
        public void writeDouble(final double v) {
        }

        @Override
        public void writeBytes(final String s) {
        }

        @Override
        public void writeChars(final String s) {
        }

        @Override
        public void writeUTF(final String s) {
        }
      });
    } catch (final IOException ex) {
      throw new RuntimeException(ex.toString());
    }
    // The 64-character limit is checked only after the whole OID is built, so a long root or a
    // long host address fails here with IllegalArgumentException.
    if (sb.length() > 64)
      throw new IllegalArgumentException("Too long root prefix");
    return sb.toString();
  }

  /**
   * @param oid
   * @return TRUE, wenn eine OID eine (XDS) DICOM UID ist.
   */
  public boolean isValidDicomOID(final String oid) {
    final char[] chars = oid.toCharArray();
    if (chars.length > 64)
      return false;
    return isValidOID(oid);
  }

  /**
   * @param oid
   * @return TRUE, wenn eine OID gültig ist.
   */
  public boolean isValidOID(final String oid) {
    final char[] chars = oid.toCharArray();
    int state = 0;
    for (int i = 0; i < chars.length; ++i) {
      if ((state = nextState(state, chars[i])) == -1)
        return false;
    }
    // Ending in state 0 means the input was empty or ended with a dot; both are rejected.
    return (state == 0) ? false : true;
  }

  /**
   * State 0 expects the first digit of a component, state 1 is inside a component that began with
   * 1-9, and state 2 follows a lone 0. Tracing 1.20 gives states 1, 0, 1, 1 and passes. 01 goes
   * from state 2 to -1 because only a dot may follow a lone 0.
   */
  private int nextState(final int state, final char c) {
    switch (state) {
      case 0:
        if (c > '0' && c <= '9')
          return 1;
        return (c == '0') ? 2 : -1;
      case 1:
        // intentional fall-through
        if (c >= '0' && c <= '9')
          return 1;
      case 2:
        // intentional fall-through
        if (c == '.')
          return 0;
      default:
        return -1;
    }
  }
}
