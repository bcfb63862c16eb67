package com.lanbelor.xds.codes.mapping;

/**
 * Static readers for CodeMap entries through getCodeItem and getValue, not getDisplay. The NotNull
 * variants throw when the key is absent; the others return the given default.
 */
public class CMUtil {

  /**
   * returns CodeItem value or throws Exception if there is no entry
   * 
   * @param cm
   * @param key
   * @return
   * @throws Exception
   */
  public static String getCINotNull(CodeMap cm, String key) throws Exception {
    CodeItem ci = cm.getCodeItem(key);
    if (ci == null) {
      throw new Exception("CMUtil NO CodeItem found wiht key '" + key
          + "' in map :" + cm.getName());
    }
    return ci.getValue();
  }

  /**
   * returns CodeItem value as boolean or throws Exception if there is no entry
   * 
   * @param cm
   * @param key
   * @return
   * @throws Exception
   */
  public static boolean getCINotNullBool(CodeMap cm, String key)
      throws Exception {
    CodeItem ci = cm.getCodeItem(key);
    if (ci == null) {
      throw new Exception("CMUtil NO CodeItem found wiht key '" + key
          + "' in map :" + cm.getName());
    }
    // Boolean.parseBoolean is true only for "true" in any case; any other text, null included,
    // gives false without an exception.
    return Boolean.parseBoolean(ci.getValue());
  }

  /**
   * returns CodeItem value as int or throws Exception if there is no entry
   * 
   * @param cm
   * @param key
   * @return
   * @throws Exception
   */
  public static int getCINotNullInt(CodeMap cm, String key) throws Exception {
    CodeItem ci = cm.getCodeItem(key);
    if (ci == null) {
      throw new Exception("CMUtil NO CodeItem found wiht key '" + key
          + "' in map :" + cm.getName());
    }
    // Integer.parseInt throws NumberFormatException for a null or non-numeric value.
    return Integer.parseInt(ci.getValue());
  }

  /**
   * returns codeItem value or def if there is no entry
   * 
   * @param cm
   * @param key
   * @param def
   * @return
   * @throws Exception
   */
  public static String getCIValue(CodeMap cm, String key, String def)
      throws Exception {
    CodeItem ci = cm.getCodeItem(key);
    if (ci == null) {
      return def;
    }
    return ci.getValue();
  }

  /**
   * returns codeItem value as int or def if there is no entry
   * 
   * @param cm
   * @param key
   * @param def
   * @return
   * @throws Exception
   */
  public static int getCIValueInt(CodeMap cm, String key, int def)
      throws Exception {
    CodeItem ci = cm.getCodeItem(key);
    if (ci == null) {
      return def;
    }
    // The default covers only a missing item; a present but non-numeric value still throws.
    return Integer.parseInt(ci.getValue());
  }

  /**
   * return boolean value def if no CI found else boolean value of Cfg entry
   * 
   * @param cm
   * @param key
   * @param def
   * @return
   * @throws Exception
   */
  public static boolean getCIValueBool(CodeMap cm, String key, boolean def)
      throws Exception {
    CodeItem ci = cm.getCodeItem(key);
    if (ci == null) {
      return def;
    }
    return Boolean.parseBoolean(ci.getValue());
  }

}
