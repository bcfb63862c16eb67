/*
 * Picks the single configuration code map for a service type and instance from the SCFG code
 * mapper and wraps it as an ACFG. getCfg first narrows the maps to names ending in the service
 * type plus _Instance. It then keeps each map whose optional Filter item names a filter map whose
 * items all match. Each item's regular expression is compared with the local host name, the host
 * address, the service instance, a substituted variable, a system property or a value from another
 * code map. Host name and address are resolved once at class load, before the shared instance is
 * built.
 */
package com.lanbelor.xds.codes.cfg;

import com.lanbelor.cfgmapper.CfgMapper;
import com.lanbelor.xds.codes.mapping.CMUtil;
import com.lanbelor.xds.codes.mapping.CodeItem;
import com.lanbelor.xds.codes.mapping.CodeMap;
import com.lanbelor.xds.codes.mapping.CodeMapper;
import com.lanbelor.xds.codes.mapping.GlobalCodeMapper;
import com.lanbelor.xds.codes.mapping.ProxyCodeMapper;
import com.lanbelor.xds.codes.mapping.SCFGCodeMapper;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Iterator;

import org.apache.log4j.Logger;

/**
 * Access Class for central stored cfgs for installation. Enable the access of central configuration by service type and instance.<br>
 * Service types can for example be "StorageTool", "XDS_ISO", an instance can timing or specific for clients ...<br>
 * Get a {@link ACFG} object for specific serviceType and instance. There should only be on {@link ACFG} object matching serviceType and
 * instance.<br>
 * {@link ACFG} holds name/value pairs, which can be fetched by the provided API - see {@link ACFG}<br>
 *
 */
public class SCFGAccess {

  private static Logger l = Logger.getLogger(SCFGAccess.class);

  private static String hostName = null;
  private static String hostAdr = null;

  private static SCFGAccess instance = null;

  static {
    // If the local host cannot be resolved, class initialisation fails and instance() can never be
    // reached.
    try {
      hostName = InetAddress.getLocalHost().getHostName();
      hostAdr = InetAddress.getLocalHost().getHostAddress();
    }
    catch (UnknownHostException e) {
      throw new IllegalArgumentException(e); // the host filters need the host name and address
    }
    instance = new SCFGAccess();
  }

  public static SCFGAccess instance() {
    return instance;
  }

  /**
   * Returns a fallback when no candidate exists and null when candidates exist but none passes its
   * filter. Throws IllegalArgumentException when two or more pass. For service type XDSRegistry
   * the name pattern is .*XDSRegistry_Instance.
   */
  public ACFG getCfg(String serviceType, String serviceInstance) throws Exception {
    long stop = System.currentTimeMillis();
    try {

      l.debug("getCfg -  for serviceType '" + serviceType + "' and serviceInstance '" + serviceInstance + "'");
      CodeMapper cmMapper = null;
      if (SCFGCodeMapper.instance().mapperDirExists()) cmMapper = SCFGCodeMapper.getCodeMapper().getFilteredCodeMaps(new String[] { ".*" + serviceType + "_Instance" });
      // The fallback is also used when the code map directory is missing or empty, because the
      // mapper is then never consulted.
      if (cmMapper == null || cmMapper.size() == 0) {
        l.debug("getCfg - NO ACFG found for serviceType '" + serviceType + "' and serviceInstance '" + serviceInstance + "' - return empty one");

        // The fallback, named Empty-ACFG, holds one item coded isRunning with display true.
        CodeMap cm = new CodeMap();
        CodeItem ci = new CodeItem();
        ci.setCode("isRunning");
        ci.setDisplay("true");
        cm.addCodeItem(ci);
        cm.setName("Empty-ACFG");
        return new ACFGImpl(cm);
      }

      Iterator<String> it =  cmMapper.getMapCodes().keySet().iterator();
      CodeMap usedCm = null;
      while (it.hasNext()) {
        CodeMap cm = cmMapper.getCodeMap( it.next());

        boolean useIt = true;
        // Without a Filter item useIt stays true, so the map is accepted unconditionally.
        String filter = CMUtil.getCIValue(cm, "Filter", null);
        if (filter != null) {
          CodeMap cmFilter = SCFGCodeMapper.getCodeMapper().getCodeMapNotNull( filter);
          l.info("getCfg - Found filter '" + cmFilter.getName() + "' for '" + cm.getName() + "' - size :" + cmFilter.size());

          // useIt is cleared before each item and set again only after that item matches, so the
          // first failing item breaks out with useIt false. Every item must match, and an empty
          // filter map accepts.
          Iterator<String> ite = cmFilter.keySet().iterator();
          while (ite.hasNext()) {
            useIt = false;
            String key = ite.next();
            if (l.isDebugEnabled()) {
              l.debug("getCfg - handle filter item '" + key + "' value '" + cmFilter.get(key).getValue() + "'");
            }

            if (key.equalsIgnoreCase("HostName")) {

              if (!matchValue(cmFilter, cm, key, "HostName", hostName)) break;

            }
            else if (key.equalsIgnoreCase("HostAddress")) {
              if (!matchValue(cmFilter, cm, key, "HostAddress", hostAdr)) break;

            }
            else if (key.equalsIgnoreCase("ServiceInstance")) {
              if (!matchValue(cmFilter, cm, key, "ServiceInstance", serviceInstance)) break;
            }
            else if (key.startsWith("VAR:")) {
              // VAR: and SysProp: keys compare the pattern with CfgMapper.rplc applied to the bare
              // name, or with that system property. The prefix is removed by replaceAll wherever
              // it occurs in the key.
              String keyCut = key.replaceAll("VAR:", "");
              if (!matchValue(cmFilter, cm, key, keyCut, CfgMapper.rplc(keyCut))) break;
            }
            else if (key.startsWith("SysProp:")) {
              String keyCut = key.replaceAll("SysProp:", "");
              if (!matchValue(cmFilter, cm, key, keyCut, System.getProperty(keyCut))) break;
            }
            else if ( key.startsWith("CodeMap:")){
              // CodeMap:XDS,SomeMap,SomeKey reads SomeKey from SomeMap of the global mapper; proxy
              // and cfg select the proxy and SCFG mappers, compared case-insensitively. Fewer than
              // three parts, or any other mapper name, throws.
              String keyCut = key.replaceAll("CodeMap:", "");
              String[] args = keyCut.split(",");
              if (args.length < 3){
                throw new Exception("SCFGAccess need 3 arguments - CodeMap:<CodeMapper>,<CodeMap>,<Key> got :" + key);
              }
              String val = null;             

              if (args[0].equalsIgnoreCase("XDS")){
                CodeMap cmXds = GlobalCodeMapper.getCodeMapper().getCodeMapNotNull( args[1]);
                val = CMUtil.getCINotNull(cmXds, args[2]);
              } else if ( args[0].equalsIgnoreCase("proxy")){
                val = CMUtil.getCINotNull( ProxyCodeMapper.getCodeMapper().getCodeMapNotNull( args[1]), args[2]);
              }else if ( args[0].equalsIgnoreCase("cfg")){
                val = CMUtil.getCINotNull(  SCFGCodeMapper.getCodeMapper().getCodeMapNotNull( args[1]), args[2]);
              } else{
                throw new Exception("SCFGAccess unknown CodeMapper :" + args[0] + ", only XDS,PROXY,CFG are supported");
              }
              if (!matchValue(cmFilter, cm, key, keyCut, val)) break;

            }

            else {
              // A filter key outside the recognised forms aborts the whole lookup instead of only
              // rejecting this map.
              throw new Exception("Unknown filter :" + key);
            }
            useIt = true;
          }
        }
        else {
          l.info("getCfg - NO Filter found for '" + cm.getName() + "' - use it");
        }

        if (!useIt) {
          l.info("getCfg - Do not use '" + cm.getName() + "' - filter returned false");
          continue;
        }

        // Two accepted maps are an error, and the message carries the string forms of both.
        if (usedCm != null) {
          throw new IllegalArgumentException("Multiple ACFGs found for serviceType '" + serviceType + "' and serviceInstance '" + serviceInstance + "' \nfirst :" + usedCm + ",\n second :" + cm);
        }
        usedCm = cm;
        cm.get("filter");

      }

      if (usedCm == null) {
        return null;
      }
      else {
        return new ACFGImpl( usedCm);
      }
    }
    finally {
      l.info("getCfg - ACFGImpl returned in :" + (System.currentTimeMillis() - stop));
    }
  }

  /**
   * The filter item's value is the regular expression and the live value is the subject, matched
   * against the whole string: pattern web.* accepts host web01. A null live value is compared as
   * the text null, so a pattern of null matches an unset property.
   */
  private boolean matchValue(CodeMap filter, CodeMap acfgMap, String key, String dispValue, String matchValue) throws Exception {

    String value = CMUtil.getCIValue(filter, key, null);

    if (matchValue == null){
      matchValue = "null";
    }
    boolean match = matchValue.matches( value);
    l.debug("matchRegEx '" + value + "' TO '" + matchValue + "' result '" + match + "'");
    return match;
  }

}
