/*
 * Checked exception holding only a message; it adds nothing beyond the serial version identifier.
 */
package com.lanbelor.xds.exception;

public class XuaSecurityAssertionException extends Exception
{
    private static final long serialVersionUID = 4790455634635526285L;

    public XuaSecurityAssertionException(String exception)
    {
        super(exception);
    }

}
