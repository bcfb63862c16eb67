/*
 * A string-to-string map that can also hold an event name set at construction; the no-argument
 * constructor leaves that name null.
 */
package com.lanbelor.xds.audit.a2r2;

import java.util.HashMap;

public class A2R2AuditParameter extends HashMap<String, String> {

    private String a2r2AuditEvent = null;

    public A2R2AuditParameter() {
        super();
    }

    public A2R2AuditParameter(String a2r2AuditEvent) {
        super();
        this.a2r2AuditEvent = a2r2AuditEvent;
    }

    public String getA2R2AuditEvent() {
        return a2r2AuditEvent;
    }
}
