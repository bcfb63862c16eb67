package com.lanbelor.xds.codes.cfg;

/**
 * Object representing an Application ConFiG from SCFG
 *
 */
public interface ACFG {

  /**
   * Name of the code map backing this config.
   */
  public abstract String name();

  public abstract String group();

  public abstract String value(String key, String defVal);

  public abstract boolean value(String key, boolean defVal);

  public abstract int value(String key, int defVal);

  /**
   * value splitted by ',' - if null defVal is returned
   *
   * @param key
   * @param defVal
   * @return
   */
  public abstract String[] valueList(String key, String[] defVal);

  /**
   * value splitted by given delimiter - if null defVal is returned
   *
   * @param key
   * @param defVal
   * @return
   */
  public abstract String[] valueList(String key, String[] defVal, String delimiter);

  /**
   * Reads key as the name of another config and returns that config, or null when the key or the
   * named config is absent.
   */
  public abstract ACFG reference(String key);
}
