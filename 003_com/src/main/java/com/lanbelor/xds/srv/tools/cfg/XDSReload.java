/*
 * Registers one reload listener per device name with the shared CfgReloadManager, printing each
 * name to System.out as it goes.
 */
package com.lanbelor.xds.srv.tools.cfg;

import com.lanbelor.cfg.reload.CfgReloadManager;
import com.lanbelor.cfg.reload.CfgReloader;
import com.lanbelor.xds.srv.tools.log.SysOut;

import java.util.Enumeration;
import java.util.Vector;

public class XDSReload {

    private static final SysOut sysLog = SysOut.getInstance("XDS3");    

    public static void createXDSReload( Vector<String> xdsDeviceNames ){
        _addListener(xdsDeviceNames);
    }
    
    /**
     * An empty vector registers nothing, and the listeners are added in the vector's order.
     */
    private static void _addListener(Vector<String> xdsDeviceNames ){
        Enumeration<String> en = xdsDeviceNames.elements();
        while( en.hasMoreElements() ){
            String name = en.nextElement();
            CfgReloader listener = new XDSReloadListener(name);
            System.out.println(" add Reload Listener for:"+name);
            CfgReloadManager.instance().addListener(listener);
        }
    }    
}
