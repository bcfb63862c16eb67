/*
 * Adapts one CodeMap to the ACFG interface. Each typed lookup passes the map and key to CMUtil,
 * and any exception from it is rethrown as IllegalArgumentException. List values are read as one
 * string and split. reference() follows a value that names another code map in the SCFG mapper,
 * and toString dumps every item of the map.
 */
package com.lanbelor.xds.codes.cfg;

import com.lanbelor.xds.codes.mapping.CMUtil;
import com.lanbelor.xds.codes.mapping.CodeItem;
import com.lanbelor.xds.codes.mapping.CodeMap;
import com.lanbelor.xds.codes.mapping.SCFGCodeMapper;

import java.util.Iterator;

/**
 * Object implementing {@link ACFG} by using a {@link CodeMap} installed for a type and an instance
 *
 */
public class ACFGImpl implements ACFG {

  private CodeMap cm = null;

  public ACFGImpl(CodeMap cm) {
    this.cm = cm;
  }

  @Override
  public String value(String key, String defVal) {
    try {

      return CMUtil.getCIValue(cm, key, defVal);

    }
    catch (Exception e) {
      throw new IllegalArgumentException(e);
    }
  }

  @Override
  public boolean value(String key, boolean defVal) {
    try {

      return CMUtil.getCIValueBool(cm, key, defVal);

    }
    catch (Exception e) {
      throw new IllegalArgumentException(e);
    }
  }

  @Override
  public int value(String key, int defVal) {
    try {

      return CMUtil.getCIValueInt(cm, key, defVal);

    }
    catch (Exception e) {
      throw new IllegalArgumentException(e);
    }
  }


  @Override
  public String[] valueList(String key, String[] defVal) {
    return valueList(key, defVal, ",");
  }

  /**
   * A missing key returns defVal unchanged. Otherwise String.split applies the delimiter as a
   * regular expression and drops trailing empty parts, so "a,b," gives [a, b].
   */
  @Override
  public String[] valueList(String key, String[] defVal, String delim) {
    try {

      String value = CMUtil.getCIValue(cm, key, null);
      if (value == null) return defVal;
      return value.split(delim);

    }
    catch (Exception e) {
      throw new IllegalArgumentException(e);
    }

  }

  @Override
  public String name() {
    return cm.getName();
  }

  @Override
  public String group() {
    return cm.getGroup();
  }

  /**
   * The value at key is taken as a code map name; null comes back when the key has no value or no
   * map of that name exists.
   */
  @Override
  public ACFG reference(String key) {
    String ref = value(key, null);
    if (ref == null) return null;
    CodeMap cm = SCFGCodeMapper.getCodeMapper().getCodeMap( ref);
    if (cm == null) return null;
    return new ACFGImpl(cm);
  }

  @Override
  public String toString() {
    String result = "ACFG '" + cm.getName() + "', group '" + cm.getGroup() + "'\n";
    Iterator<String> it = cm.keySet().iterator();
    while (it.hasNext()) {
      String key = it.next();
      CodeItem ci = cm.get(key);
      result += "\t\tItem '" + key + "' value '" + ci.getValue() + "'\n";
    }
    return result;
  }

}
