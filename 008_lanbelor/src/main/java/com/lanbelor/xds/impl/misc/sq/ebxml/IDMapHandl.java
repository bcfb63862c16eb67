/*
 * Holds one string-to-string map, created empty and exposed as a public field that callers share.
 */
package com.lanbelor.xds.impl.misc.sq.ebxml;

import java.util.HashMap;

public class IDMapHandl {

    public HashMap<String, String> idMap = new HashMap<String, String>();

    /**
     * Constructor of IDMapHandl
     */
    public IDMapHandl() {
    }

}
