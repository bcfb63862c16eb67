/*
 * Joins the XDS and backend cluster groups as a service member and lets only the group coordinator
 * run background work. The constructor stores the identity object and the listener before starting
 * the service. On each coordinator change it asks the group whether this member now coordinates,
 * then calls the listener with true or false and the identity. The service start, stop, view and
 * membership callbacks only log.
 */
package com.lanbelor.xds.srv.tools;

import com.lanbelor.groups.cluster.group.BaseServiceMember;
import com.lanbelor.groups.cluster.group.Group;
import com.lanbelor.groups.cluster.msg.MessageHeader;
import com.lanbelor.groups.util.GroupCfgUtil;
import com.lanbelor.xds.srv.tools.log.SysOut;

import org.jgroups.Address;
import org.jgroups.Message;
import org.jgroups.PhysicalAddress;

/** groups handler for jgroups */
public class JGroupHandler extends BaseServiceMember {
  private final static SysOut l = SysOut.getInstance("XDS3.JGroupsHandler");

  /**
   * Passed back unchanged to the listener, so the listener can tell which handler is calling.
   */
  private Object ident = null;
  private JGroupListener listener = null;

  public JGroupHandler(String type, Object ident,String instance,JGroupListener listener) throws Exception {
    super(new String[] {GroupCfgUtil.DefaultGroupCfg_XDS,GroupCfgUtil.DefaultGroupCfg_Backend},
          type,instance);
    this.ident = ident;
    this.listener = listener;
    // Called last, so ident and listener are already set if a callback arrives once the service
    // runs.
    super.serviceStart();
  }

  /** is called from another server for a serviceStart */
  public void serviceStart(Group group,
                           Address addr,
                           String serviceType,
                           String serviceInstance,
                           MessageHeader header,
                           Message msg) {
    // Only logged; another server's start does not change what this member runs.
    l.info("received serviceStart for service serviceType :" + serviceType +
           ", serviceInstance :" + serviceInstance + ", from member :" + addr);
  }

  /** is called from another server for a serviceStop */
  public void serviceStop(Group group,
                          Address addr,
                          PhysicalAddress phAddr,
                          String serviceType,
                          String serviceInstance,
                          MessageHeader header,
                          Message msg) {
    l.info("received serviceStop for service serviceType :" + serviceType +
           ", serviceInstance :" + serviceInstance + ", from member :" + addr);
  }

  /** called for a service notification; ignored */
  public void serviceNotification(Group group,
                                  Address addr,
                                  PhysicalAddress phAddr,
                                  String servicenType,
                                  String servicenInstance,
                                  MessageHeader header,
                                  Message msg) {

  }

  /** called when the group changes its composition */
  public void groupViewChanged(Group group) {
    l.info("groupViewChanged: for group= " + group.getGroupName());
  }

  /** called when a new member has joined the group */
  public void newMemeber(Group group, Address addr) {
    l.info("newMemeber: for group= " + group.getGroupName() + " with addr= " + addr);
  }

  /** called when a member leaves the group */
  public void lostMemeber(Group group, Address addr, PhysicalAddress phAddr) {
    l.info("lostMemeber: for group= " + group.getGroupName() + " with addr= " + addr + " and phAdrr= " + phAddr);
  }

  /** is called when the coordinator changes */
  public void coordinatorChange(Group group, Address oldCoordinator, Address newCoordinator) {
    l.info("coordinatorChange: for group= " + group.getGroupName() + " oldCoordinator= " + oldCoordinator + " newCoordinator= " + newCoordinator);
    // This is the only call of _checkCoordinator in this class, so background threads are switched
    // only when a coordinator change is reported.
    _checkCoordinator(group);
  }

  /** only the coordinator runs the background threads */
  private  void _checkCoordinator(Group group) {
    try {
      // When the old coordinator leaves and this member takes over, stat is true and the listener
      // gets start=true; every other member passes false.
      boolean stat = group.isCoordinator();
      l.debug("JGroupHandler._checkCoordinator for "+getServiceTypeInstanceStr()+" stat:" + stat);
      if (!stat) {
        listener.startStopBackgroundThreads(false,ident);
      }
      else {
        listener.startStopBackgroundThreads(true,ident);
      }
    }
    catch (Exception ex) {
      // A failure from isCoordinator or the listener is logged rather than thrown, so the group
      // callback returns normally.
      l.error(ex);
    }
  }



}
