/*
 * A reload listener, tied to a device name, whose cfgReload always reports SUCCESS without
 * reloading anything.
 */
package com.lanbelor.xds.srv.tools.cfg;

import com.lanbelor.cfg.reload.CfgReloader;
import com.lanbelor.cfg.reload.define.ReloadStatus;

public class XDSReloadListener implements CfgReloader {


    /**
     * Overwritten by the constructor, so the empty default shows only if a subclass reads it
     * earlier.
     */
    private String name = "";

    
    public XDSReloadListener(String name) {
        this.name = name;
    }

    public ReloadStatus cfgReload() {
        return ReloadStatus.SUCCESS;
    }

    public String getName() {
        return name;
    } 
}
