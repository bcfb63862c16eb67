/*
 * Collects audit parameter maps into one group with a flag, and can write one key/value pair into
 * every map already in the group.
 */
package com.lanbelor.xds.audit.a2r2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class A2R2AuditGroup implements Serializable {
    private List<A2R2AuditParameter> audits = new ArrayList<A2R2AuditParameter>();

    private boolean isIheAudit = false;

    public void addA2R2AuditParameter(A2R2AuditParameter auditParamater) {
        audits.add(auditParamater);
    }

    public List<A2R2AuditParameter> getA2R2Parameter() {
        return audits;
    }

    public void setIsIHEAuditWrite(boolean isIheAudit) {
        this.isIheAudit = isIheAudit;
    }

    public boolean isIHEAuditWrite() {
        return this.isIheAudit;
    }

    /**
     * Only maps added before this call get the entry, an existing key is overwritten, and an empty
     * group stays unchanged.
     */
    public void addParameter(String key, String value) {
        for (A2R2AuditParameter audit : audits) {
            audit.put(key, value);
        }
    }
}
