/*
 * Per-name logger that writes through log4j, or to the console when the useSyslog system property
 * is "false". getInstance caches one instance per name in a static map. The constructor reads the
 * properties once, so later property changes do not affect an instance that already exists. Each
 * output method puts the calling thread's name in brackets in front, e.g. "[main]hello". The
 * console fallback sends error and the two-argument fatal to System.err and the rest to
 * System.out.
 */
package com.lanbelor.xds.srv.tools.log;

import java.util.HashMap;

import org.apache.log4j.Logger;

/**
 * Standard Library Log facility. Will use log4j if available.
 */
public class CopyOfSysOut {
    /**
     * Shared by all callers; access goes only through the synchronized getInstance.
     */
    private static HashMap<String, CopyOfSysOut> nameH = new HashMap<String, CopyOfSysOut>();    
    private boolean useSyslog = true;
    private boolean printSql = false;
    private final Logger sysLog;
    private String nameS;
    private boolean errorTraceMode = false;
    private boolean isXdsTime = false;
    /**
     * Standard private Constructor.
     */
    private CopyOfSysOut(String name) {
        nameS = name;        
        sysLog = Logger.getLogger(name);
        
        // Only "false", in any case, turns log4j off, so an unset property or a value such as "no"
        // keeps it on.
        String tmp = System.getProperty("useSyslog", "true");
        if( "false".equalsIgnoreCase(tmp) ) {
            useSyslog = false;
        }
        else {
            useSyslog = true;
        }
        
        // The lower-case key wins if it is set at all. Any value except "false" turns SQL output
        // on, so printsql=yes enables it.
        tmp = System.getProperty("printsql");
        if( tmp == null ){
            tmp = System.getProperty("printSQL", "false");
            
        }
        if( "false".equalsIgnoreCase(tmp) ) {
            printSql = false;
        }
        else {
            printSql = true;
        }     
        // Only this logger name sends debug messages at log4j debug level.
        if( "XDS3TIME".equalsIgnoreCase(nameS) ){
            isXdsTime = true;
        }
    }

    /**
     * A repeated name returns the cached instance, so every caller using "X" shares one logger and
     * its settings.
     */
    public static synchronized CopyOfSysOut getInstance(String name){
        CopyOfSysOut out = nameH.get(name);
        if( out != null ) return out;
        out = new CopyOfSysOut(name);
        nameH.put(name,out);
        return out;
    }
    
    public String getName() {
        return nameS;
    }
    
    public void setToErrorTrace() {
    }
    public void debugSQL(Object s) {
        if( printSql ) {
            debug(s);
        }
    }   
    
    /**
     * Other names log debug text at info level, or at error level while errorTraceMode is true, so
     * it shows up even where log4j debug is off.
     */
    public void debug(Object s) {
        if( useSyslog ) {
            if( isXdsTime ) {
            	sysLog.debug("["+Thread.currentThread().getName()+"]"+s);
            }
            else {
                if( errorTraceMode == false ) {
                    sysLog.info("["+Thread.currentThread().getName()+"]"+s);
                }
                else {
                    sysLog.error("["+Thread.currentThread().getName()+"]"+s);
                }
            }
        }
        else {
            System.out.println("["+Thread.currentThread().getName()+"]"+s);
        }
    }
    
    public void info(Object s) {
        if( useSyslog ) {
            sysLog.info("["+Thread.currentThread().getName()+"]"+s);
        }
        else {
            System.out.println("["+Thread.currentThread().getName()+"]"+s);
        }
    }    
    
    public void error(Object s) {
        if( useSyslog ) {
            sysLog.error("["+Thread.currentThread().getName()+"]"+s);
        }
        else {
            System.err.println("["+Thread.currentThread().getName()+"]"+s);
        }
    } 
    
    /**
     * Delegates to fatal, so this is written at fatal level with the exception attached.
     */
    public void debug(Object s,Exception e) {
        fatal(s,e);
    }    

    public void fatal(Object s) {
        if( useSyslog ) {
            sysLog.fatal("["+Thread.currentThread().getName()+"]"+s);
        }
        else {
            System.out.println("["+Thread.currentThread().getName()+"]"+s);
        }
    }
    
    public void fatal(Object s,Exception e) {
        if( useSyslog ) {
            sysLog.fatal("["+Thread.currentThread().getName()+"]"+s,e);
        }
        else {
            // The console path keeps only the exception message, not its stack trace.
            System.err.println("["+Thread.currentThread().getName()+"]"+s+" "+e.getMessage());
        }
    }    
    
    public void warn(Object s) {
        if( useSyslog ) {
            sysLog.warn("["+Thread.currentThread().getName()+"]"+s);
        }
        else {
            System.out.println("["+Thread.currentThread().getName()+"]"+s);
        }
    }
    
    /**
     * Reports true on the console path, since no level filtering applies there.
     */
    public boolean isDebugEnabled() {
        if( useSyslog ) {
            return sysLog.isDebugEnabled();
        }
        else {
            return true;
        }        
    }
}
