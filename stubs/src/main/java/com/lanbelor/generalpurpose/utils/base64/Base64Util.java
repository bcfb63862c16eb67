/*
 * Stand-in for the maker's general-purpose utilities (com.lanbelor.generalpurpose), which no
 * registry serves: Base64 decoding that tolerates line breaks.
 */
package com.lanbelor.generalpurpose.utils.base64;

import java.util.Base64;

public final class Base64Util
{
	private Base64Util()
	{
	}

	public static byte[] decodeB64ToByteA(String b64)
	{
		return Base64.getMimeDecoder().decode(b64);
	}
}
