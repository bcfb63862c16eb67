/*
 * Delivers audit messages either synchronously on the caller's thread or through one background
 * queue, depending on the asyncaudit system property. A lazily created singleton owns the queue
 * and a daemon worker thread started in its constructor. addMessage either sends at once or
 * appends to the queue, and the worker drains it.
 */
package com.lanbelor.xds.srv.tools.auditlog;

import com.lanbelor.xds.srv.tools.log.SysOut;
import com.melvitro.log.base.AuditMessage2;

import java.util.Vector;

public class AuditThread {
    private static final SysOut sysLog = SysOut.getInstance("XDS3");    
  private static AuditThread adth = null;
  private Vector<AuditMessage2> v = new Vector<AuditMessage2> ();
  private Thread workerT = null;

  private AuditThread() {
      System.out.println("new AuditThread.");
    workerT = new Thread() {
        public void run() {
            while(true) {
                String deviceName = Util.getRegistryAuditSourceID();
                try {
                    // The worker polls every 100 ms. Each message is removed only after its send
                    // returns, so a failed send leaves it at the head to be retried on the next
                    // pass.
                    sleep(100);
                    if(v.size() == 0) {
                        continue;
                    }

                    while(v.size() > 0) {
                    AuditMessage2 mess = v.elementAt(0);
                    double time = (double) System.currentTimeMillis();
                    mess.send(deviceName);
                    v.remove(0);
                    double etime = (double) System.currentTimeMillis();
                    sysLog.debug("a:" + (etime - time));
                    System.out.println("a:" + (etime - time));
                    }
                } catch(Exception e) {
                    sysLog.error(e);

                    // keep the queue bounded when sending keeps failing
                  if(v.size()>100)
                      v.remove(0);

           }
        }
        }
    };
    workerT.setDaemon(true);
    workerT.start();
  }
  
  public static synchronized AuditThread getInstance() throws Exception {
    if(adth != null) {
        return adth;
    }

    adth = new AuditThread();
    return adth;
  }

  private boolean _isASync(){
      // The property is read on every call, so a change takes effect for the next message; when it
      // is unset, sending is synchronous.
      String tmp = System.getProperty("asyncaudit", "false");
      return Boolean.parseBoolean(tmp);
  }
  
    public void addMessage(AuditMessage2 mess) throws Exception {
        String deviceName = null;
        if(!_isASync()) {
            //sincrono
            deviceName = Util.getRegistryAuditSourceID();
            mess.send(deviceName);

        } else {
            v.addElement(mess);
        }
    }
}
