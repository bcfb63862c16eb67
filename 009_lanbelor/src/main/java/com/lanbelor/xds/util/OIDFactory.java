/*
 * Builds OID strings from a root plus host and time parts, and checks OID syntax with a small
 * character state machine. createUID passes a java.rmi.server.UID into a DataOutput that ignores
 * most writes and turns the int, long and short it receives into OID parts. The host address in IP
 * is resolved once when the class loads, and callers share one instance obtained through
 * getInstance.
 */
package com.lanbelor.xds.util;

import java.io.DataOutput;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.rmi.server.UID;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class OIDFactory {

	private static OIDFactory instance = null;

	private static final String IP;

	static {
		String tmp;
		try
		{
			tmp = InetAddress.getLocalHost().getHostAddress();
		}
		catch (UnknownHostException e)
		{
			// When the host cannot be resolved, this loopback value makes writeInt append the
			// UID's own int instead of an address.
			tmp = "127.0.0.1";
		}

		IP = tmp;
	}

	public static void main(String[] args) {
		System.out.println(OIDFactory.getInstance().isValidOID("1.2.40.0.10.1.6.1.0.1.101.1.1.3.720140715.134450.480"));
	}

	public static OIDFactory getInstance()
	{
		if (instance == null)
		{
			synchronized (OIDFactory.class)
			{
				if (instance == null)
				{
					instance = new OIDFactory();
				}
			}
		}

		return instance;
	}

	public String newOID()
	{
		return createUID("1.2.40.0.13.1.1");
	}

	public String newOID(String root)
	{
		return createUID(root);
	}

	private String createUID(final String root)
	{
		final StringBuffer sb = new StringBuffer(64).append(root).append('.');

		try
		{
			// UID.write sends its unique int, then its time long, then its count short. The result
			// therefore reads as root, then the IP or the unsigned int, then a yyyyMMddHHmmssSSS
			// timestamp, then the count.
			new UID().write(new DataOutput() {

				public void write(int b) {}

				public void write(byte[] b) {}

				public void write(byte[] b, int off, int len) {}

				public void writeBoolean(boolean v) {}

				public void writeByte(int v) {}

				public void writeShort(int v) {
					sb.append('.').append(v & 0xFFFF);
				}

				public void writeChar(int v) {}

				public void writeInt(int v) {

					if (("127.0.0.1").equals(IP))
					{
						// Masking to an unsigned long stops a negative int from putting a minus
						// sign into the OID.
						sb.append(v & 0xFFFFFFFFL);
					}
					else
					{
						sb.append(IP);
					}

				}

				public void writeLong(long v) {
					sb
					.append('.')
					.append(
							new SimpleDateFormat("yyyyMMddHHmmssSSS")
									.format(new Date(v)));
				}

				public void writeFloat(float v) {}

				public void writeDouble(double v) {}

				public void writeBytes(String s) {}

				public void writeChars(String s) {}

				public void writeUTF(String str) {}

			});
		}
		catch (IOException ex)
		{
			throw new RuntimeException(ex.toString());
		}

		// The 64-character limit is checked only after the full OID is built, and isValidDicomOID
		// applies the same limit.
		if (sb.length() > 64)
		{
			throw new IllegalArgumentException("Too long root prefix");
		}

		return sb.toString();
	}

	public boolean isValidDicomOID(String oid)
	{
		char[] a = oid.toCharArray();
		if (a.length > 64)
		{
			return false;
		}

		return isValidOID(oid);
	}

	public boolean isValidOID(String oid)
	{
		char[] a = oid.toCharArray();
		int state = 0;

		for (int i = 0; i < a.length; i++)
		{
			state = nextState(state, a[i]);
			if (state == -1)
			{
				return false;
			}
		}
		// Ending in state 0 means the input was empty or ended with a dot, as in "1.2.".
		if (state == 0)
		{
			return false;
		}

		return true;
	}

    /**
     * State 0 expects the first digit of an arc, state 1 is inside an arc that began with 1 to 9,
     * and state 2 follows a leading 0 and accepts only a dot. Case 1 falls through to the dot
     * test. For example, "1.02" goes to states 1, 0 and 2, and then '2' returns -1.
     */
    private int nextState(int state, char c)
    {
        switch (state)
        {
            case 0: 
                if (c > '0' && c <= '9')
                    return 1;
                if (c == '0')
                    return 2;
                return -1;
            case 1: 
                if (c >= '0' && c <= '9')
                    return 1;
            case 2:
                if (c == '.')
                    return 0;
            default:
                return -1;
        }
    }

}
