/*
 * Supplies the audit log classes with the local host name and IP, fixed audit source labels, and a
 * user string built from a SAML assertion.
 */
package com.lanbelor.xds.srv.tools.auditlog;

import com.lanbelor.saml.SAML2Utils;
import com.lanbelor.xds.srv.tools.log.SysOut;

import java.net.InetAddress;

import org.opensaml.saml2.core.Assertion;
import org.w3c.dom.Element;

public class Util {
    final private static SysOut sysLog=SysOut.getInstance("XDS3");

    /**
     * return 2 values from local host: name + ip
     */
    private static String[] _getLocalHostNameIP() {
	// Resolves the local host anew on every call. On failure the error is logged and both entries
	// stay empty, so getHostName and getHostIP return "" instead of throwing.
	String[] values  = new String[] {"",""};
        try{
	    InetAddress localMachine = InetAddress.getLocalHost();
	    values[0]=localMachine.getHostName();
	    values[1]=localMachine.getHostAddress();
	}catch(Exception ex){
	sysLog.error(ex);
	}
	return values;
    }

    public static String getHostName(){return _getLocalHostNameIP()[0];}
    public static String getHostIP(){return _getLocalHostNameIP()[1];}

    /**
     * Returns the fixed label, trailing space included, for every host.
     */
    public static String getRepositoryAuditSourceID() {
	String[] tmp=_getLocalHostNameIP();
	String label="Spirit Repository ";
	return label;
    }

     public static String getRegistryAuditSourceID() {
	String[] tmp=_getLocalHostNameIP();
	String label="Spirit Registry";
	return label;
    }

    /**
     * Prints the first 14 characters of a sample timestamp string; substring would throw on a
     * shorter input.
     */
    public static void main(String[] args) {
	String date="20050102030405.12";
	date=date.substring(0,14);
	System.out.println(date);
    }

    /**
     * Builds the user string "spProvidedID<user@issuer>" from a SAML assertion element.
     */
    public static String getUserFromSAML(Element xua) throws Exception {
	// With no SPProvidedID, name ID "u1" and issuer "idp1" give "<u1@idp1>". A non-assertion
	// element is rethrown as an exception naming its local name. A missing subject, name ID or
	// issuer causes a NullPointerException, which is rethrown as a generic exception.
	try{
	    Assertion ass       = (Assertion)SAML2Utils.fromElement(xua);
	    String samlUser     = ass.getSubject().getNameID().getValue();
	    String samlIssuer   = ass.getIssuer().getValue();
	    String samlSPProvidedID   = ass.getIssuer().getSPProvidedID();
	    if (samlSPProvidedID==null) samlSPProvidedID = "";
	    return samlSPProvidedID+"<"+samlUser+"@"+samlIssuer+">";
	}catch (ClassCastException e){
	    throw new Exception("Object passed is not an assertion:"+xua.getLocalName());
	}catch (NullPointerException e){
	    throw new Exception("Malfromed SAML assertion. No issuer or subject found");
	}
    }
}
