/*
 * Process-wide log facade that forwards content to the log object returned by STLTool.getLog().
 * When the useSyslog system property parses as true, most methods first echo their content to
 * System.out. Exceptions from the echo and from the log call are caught, and their stack traces
 * are printed. SOAP, byte and string payloads are wrapped as request or response content. The
 * logRequestSoap, logResponseSoap and logSoap methods report their own elapsed time through debug.
 */
package com.lanbelor.xds.srv.tools.log;

import com.lanbelor.generalpurpose.stl.STLGenUtils;
import com.lanbelor.translog.log.obj.STLContentByteArray;
import com.lanbelor.translog.log.obj.STLContentString;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.translog.soap.contents.STLXmlElemContent;
import com.lanbelor.xds.srv.tools.STLTool;

import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Element;

/**
 * Log facility.
 */
public class SysOut {
    /**
     * Created when the class loads. It is the single instance handed out by getInstance.
     */
    private static SysOut out = new SysOut();
    
    /**
     * 1 means echo to System.out, 0 means log only through STLTool.
     */
    private short useSyslog = 0;
    

    /**
     * Standard private Constructor.
     */
    private SysOut() {

        // Boolean.parseBoolean gives false for null or any text but "true" in any case, so echoing
        // is off unless useSyslog=true is set.
        String tmp = System.getProperty("useSyslog");
        if( Boolean.parseBoolean(tmp) ) {
            useSyslog = 1;
        }
    }

    /**
     * The name is ignored, so every caller gets the same object whatever name it passes.
     */
    public static SysOut getInstance(String name){
        return out;
    }
    
    public void closeLog() {
        STLTool.closeLog();
    }
    
    public STLGenUtils getSTLGenUtilsLog(String name) {
        STLGenUtils genLog = (STLGenUtils)STLTool.getLog(name);
        return genLog;
    }

    public void logRequestSoap(SOAPMessage msg) {
        // Start time, held as a double so the elapsed value in the timing line prints with a
        // decimal, e.g. 1005 - 1000.0 gives "5.0 ms."
        double t = System.currentTimeMillis();
        if( useSyslog == 1 ) {
            try {
                msg.writeTo(System.out);
            } catch (Exception e) {
                e.printStackTrace();
            }
            
        }     
        try {
            STLTool.getLog().addSoapRequest(msg, "Request");
        } catch (Exception e) {
            e.printStackTrace();
        }   
        // Goes through debug, so the timing line is itself echoed and logged. The number in front
        // tells the overloads apart.
        debug("1) used for logRequestSoap "+(System.currentTimeMillis()-t)+" ms.");
    }
    
    /**
     * The raw bytes go to stdout unchanged, with no line break after them.
     */
    public void logRequestSoap(byte[] msg) {
        double t = System.currentTimeMillis();
        if( useSyslog == 1 ) {
            try {
                System.out.write(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }     
        try {
            STLTool.getLog().addRequestContent( new STLContentByteArray( msg, "Request") );
        } catch (Exception e) {
            e.printStackTrace();
        }        
        debug("2) used for logRequestSoap "+(System.currentTimeMillis()-t)+" ms.");
    }
    
    /**
     * Same as the byte request variant, but the content is added as a response.
     */
    public void logResponseSoap(byte[] msg) {
        double t = System.currentTimeMillis();
        if( useSyslog == 1 ) {
            try {
                System.out.write(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }     
        try {
            STLTool.getLog().addResponseContent( new STLContentByteArray( msg, "Response") );
        } catch (Exception e) {
            e.printStackTrace();
        }        
        debug("1) used for logResponseSoap "+(System.currentTimeMillis()-t)+" ms.");
    }   
    
    public void logResponseSoap(String msg) {
        double t = System.currentTimeMillis();
        if( useSyslog == 1 ) {
            try {
                System.out.println(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }     
        try {
            STLTool.getLog().addResponseContent( new STLContentString( msg, "Response") );
        } catch (Exception e) {
            e.printStackTrace();
        }        
        debug("2) used for logResponseSoap "+(System.currentTimeMillis()-t)+" ms.");
    }
    
    /**
     * The buffer is copied to a String when the log content is built, so later changes to the
     * buffer are not logged.
     */
    public void logResponseSoap(StringBuffer msg) {
        double t = System.currentTimeMillis();
        if( useSyslog == 1 ) {
            try {
                System.out.println(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }     
        try {
            STLTool.getLog().addResponseContent( new STLContentString( msg.toString(), "Response") );
        } catch (Exception e) {
            e.printStackTrace();
        }        
        debug("3) used for logResponseSoap "+(System.currentTimeMillis()-t)+" ms.");
    }
    
    public void logResponseSoap(SOAPMessage msg) {
        double t = System.currentTimeMillis();
        if( useSyslog == 1 ) {
            try {
                msg.writeTo(System.out);
            } catch (Exception e) {
                e.printStackTrace();
            }
            
        }     
        try {
            STLTool.getLog().addSoapResponse(msg, "Response");
        } catch (Exception e) {
            e.printStackTrace();
        }   
        debug("4) used for logResponseSoap "+(System.currentTimeMillis()-t)+" ms.");
    }
    
    /**
     * Opens a named section in the STL log. Each call is expected to be matched by stopPart, which
     * closes the currently open section.
     */
    public void startPart(Class c, String method) {
        if( useSyslog == 1 ) {
            try {
                System.out.println("["+c+"] "+method);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }     
        try {
            STLTool.getLog().startPart(c, method);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public void stopPart() {
        if( useSyslog == 1 ) {
            try {
                System.out.println("stopPart");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }     
        try {
            STLTool.getLog().stopActPart();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Logs the DOM element at INFO level, labelled "modified Soap". Its timing line has the same
     * text as the one from logResponseSoap(byte[]).
     */
    public void logSoap(Element msgbody) {
        double t = System.currentTimeMillis();
        if( useSyslog == 1 ) {
            try {
                System.out.println(msgbody);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }     
        try {
            STLTool.getLog().addContent(STLLevel.INFO, new STLXmlElemContent(msgbody, "modified Soap"));
        } catch (Exception e) {
            e.printStackTrace();
        }        
        debug("1) used for logResponseSoap "+(System.currentTimeMillis()-t)+" ms.");        
    }    
    
    /**
     * Unlike the CopyOfSysOut version, no property gates this; SQL text is always sent to the STL
     * log at debug level.
     */
    public void debugSQL(Object s) {

        if( useSyslog == 1 ) {
            try {
                System.out.println(s);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }     
        try {
            STLTool.getLog().debug(s);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }   
    
    public void debug(Object s) {
        if( useSyslog == 1 ) {
            try {
                System.out.println(s);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }   
        // If the STL log call fails, the message is printed to stdout anyway. With echo on, it can
        // then appear there twice.
        try {
            STLTool.getLog().debug(s);
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println(s);
        }
    }

    public void addIndex(String s) {
        if( useSyslog == 1 ) {
            try {
                System.out.println("addIndex:"+s);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }   
        // Adds the given IDs to the log's index. A failed call falls back to printing the raw
        // text.
        try {
            STLTool.getLog().addIndexIDs(s);
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println(s);
        }
    }
    
    public void addIndexText(String s) {
        if( useSyslog == 1 ) {
            try {
                System.out.println("addIndexText:"+s);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }   
        try {
            STLTool.getLog().addIndexText(s);
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println(s);
        }
    }

    public void info(Object s) {
        if( useSyslog == 1 ) {
            try {
                System.out.println(s);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }   
        try {
            STLTool.getLog().info(s);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }    
    
    public void error(String s) {
        if( useSyslog == 1 ) {
            try {
                System.out.println(s);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }   
        try {
        	STLTool.getLog().error(s);
        } catch (Exception ex) {
            ex.printStackTrace();
        }  
    } 
    
    /**
     * The stack trace is printed first, whatever useSyslog is, and then the message and throwable
     * go to the STL error level.
     */
    public void error(String s,Throwable e) {
        e.printStackTrace();
        if( useSyslog == 1 ) {
            try {
                System.out.println(s);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }   
        try {
        	STLTool.getLog().error(s, e);
        } catch (Exception ex) {
            ex.printStackTrace();
        }  
    } 
    
    
    /**
     * Stack trace printed unconditionally. The echo uses the throwable's toString, i.e. its class
     * and message.
     */
    public void error(Throwable e) {
        e.printStackTrace();
        if( useSyslog == 1 ) {
            try {
                System.out.println(e);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }   
        try {
            STLTool.getLog().error(e);
        } catch (Exception ex) {
            ex.printStackTrace();
        }  
    } 
    
    /**
     * Passes message and exception together as one Object array to the STL debug call, after
     * printing the stack trace.
     */
    public void debug(Object s,Exception e) {
        e.printStackTrace();
        if( useSyslog == 1 ) {
            try {
                System.out.println(s+" "+e.getMessage());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }   
        try {
            STLTool.getLog().debug(new Object[]{s,e});
        } catch (Exception ex) {
            ex.printStackTrace();
        }  
    }    

    /**
     * The STL log is called at error level, as no separate fatal level is used.
     */
    public void fatal(Object s) {
        if( useSyslog == 1 ) {
            try {
                System.out.println(s);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }   
        try {
            STLTool.getLog().error(s);
        } catch (Exception e) {
            e.printStackTrace();
        }
    } 
    
    /**
     * Unlike error(String,Throwable), the stack trace is not printed here. Only the message is
     * echoed.
     */
    public void fatal(String s,Exception e) {
        if( useSyslog == 1 ) {
            try {
                System.out.println(s+" "+e.getMessage());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }   
        try {
            STLTool.getLog().error(s,e);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    public void warn(Object s) {
        if( useSyslog == 1 ) {
            try {
                System.out.println(s);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }   
        try {
            STLTool.getLog().warn(s);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }    
    
    /**
     * Always true, so callers guarding debug output with this check never skip it.
     */
    public boolean isDebugEnabled() {
        return true;      
    }
}
