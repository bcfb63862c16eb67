/*
 * Builds and sends application start and stop audit messages for a document repository or registry
 * actor. Both methods take the same steps: pick the audit source type from the flag, describe the
 * local process as the active participant, then send under the given name. The participant is
 * built from the JVM user name, the OS name and the local IPv4 host address. Any failure,
 * including the local host lookup, is logged to the shared "XDS3" log and swallowed, so callers
 * never see an exception.
 */
package com.lanbelor.xds.srv.tools;

import com.lanbelor.xds.srv.tools.log.SysOut;
import com.melvitro.log.audittrail2.ApplicationStart;
import com.melvitro.log.audittrail2.ApplicationStop;
import com.melvitro.log.base.ActiveParticipant;
import com.melvitro.log.base.AuditMessage2;
import com.melvitro.log.base.CodedEntry;
import com.melvitro.log.tables.AuditSourceType;
import com.melvitro.log.tables.General;

import java.net.Inet4Address;

/** creates an audit message and sends it to the audit server */
public class AUDITtool {
  private static final SysOut sysLog = SysOut.getInstance("XDS3");


  /** sends an application start audit message for a repository or registry actor */
  public static void actorStart(String name, boolean isREP) {
    // Repository is the default, and a false flag switches to registry, so the message's source
    // type follows isREP.
    CodedEntry type = AuditSourceType.IHE_DOCUMENT_REPOSITORY;
    if (!isREP) {
      type = AuditSourceType.IHE_DOCUMENT_REGISTRY;
    }

    try {
      // The whole build sits inside the try because getLocalHost can throw as well as the send.
      AuditMessage2 auditMsg =
          new ApplicationStart(
              General.EventOutcomeIndicator.SUCCESS.getCode(),
              name,
              "Example Health Systems",
              type,
              new ActiveParticipant(
                  System.getProperty("user.name"),
                  null,
                  System.getProperty("os.name"),
                  Inet4Address.getLocalHost().getHostAddress(),
                  "2"),
              null,
              null,
              null);
      auditMsg.send(name);
    }
    catch (Exception ex) {
      sysLog.error(ex);
    }
  }

  /** sends an application stop audit message for a repository or registry actor */
  public static void actorStop(String name, boolean isREP) {
    CodedEntry type = AuditSourceType.IHE_DOCUMENT_REPOSITORY;
    if (!isREP) {
      type = AuditSourceType.IHE_DOCUMENT_REGISTRY;
    }

    try {
      AuditMessage2 auditMsg =
          new ApplicationStop(
              General.EventOutcomeIndicator.SUCCESS.getCode(),
              name,
              "Example Health Systems",
              type,
              new ActiveParticipant(
                  System.getProperty("user.name"),
                  null,
                  java.lang.System.getProperty("os.name"),
                  Inet4Address.getLocalHost().getHostAddress(),
                  "2"),
              null,
              null,
              null);
      auditMsg.send(name);
    }
    catch (Exception ex) {
      sysLog.error(ex);
    }
  }
}
