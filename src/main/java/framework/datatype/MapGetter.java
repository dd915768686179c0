/*
 * Typed read access to a raw Map looked up by String key. Each type has two getters: one turns a
 * present value's toString text into that type and gives null when the value is missing, and one
 * first returns a supplied default or an already-typed value and parses the text only otherwise.
 */
package framework.datatype;

import java.util.Map;

public class MapGetter {
  private final Map map;

  public MapGetter(Map map) {
    this.map = map;
  }

  /**
   * Any stored object works through its text, so a stored Long 5 or String "5" both give 5. An
   * absent key or a null value gives null, and text that is not a whole number, such as "3.0",
   * throws NumberFormatException.
   */
  public Integer getAsInt(String name) {
    Object v = map.get(name);
    if (v != null) return Integer.parseInt(v.toString());
    return null;
  }

  /**
   * A missing key or null value gives defaultValue. A stored Integer comes back as is, and any
   * other value is parsed from its text.
   */
  public Integer getAsInt(String name, Integer defaultValue) {
    Object v = map.get(name);
    if (v == null) return defaultValue;
    if (v instanceof Integer) return (Integer) v;
    return Integer.parseInt(v.toString());
  }

  public Long getAsLong(String name) {
    Object v = map.get(name);
    if (v != null) return Long.parseLong(v.toString());
    return null;
  }

  public Long getAsLong(String name, Long defaultValue) {
    Object v = map.get(name);
    if (v == null) return defaultValue;
    if (v instanceof Long) return (Long) v;
    return Long.parseLong(v.toString());
  }

  public Double getAsDouble(String name) {
    Object v = map.get(name);
    if (v != null) return Double.parseDouble(v.toString());
    return null;
  }

  public Double getAsDouble(String name, Double defaultValue) {
    Object v = map.get(name);
    if (v == null) return defaultValue;
    if (v instanceof Double) return (Double) v;
    return Double.parseDouble(v.toString());
  }

  public Float getAsFloat(String name) {
    Object v = map.get(name);
    if (v != null) return Float.parseFloat(v.toString());
    return null;
  }

  public Float getAsFloat(String name, Float defaultValue) {
    Object v = map.get(name);
    if (v == null) return defaultValue;
    if (v instanceof Float) return (Float) v;
    return Float.parseFloat(v.toString());
  }

  /**
   * This never throws on bad text: only "true" in any letter case gives true, and every other
   * non-null value gives false.
   */
  public Boolean getAsBoolean(String name) {
    Object v = map.get(name);
    if (v != null) return Boolean.parseBoolean(v.toString());
    return null;
  }

  public Boolean getAsBoolean(String name, Boolean defaultValue) {
    Object v = map.get(name);
    if (v == null) return defaultValue;
    if (v instanceof Boolean) return (Boolean) v;
    return Boolean.parseBoolean(v.toString());
  }

  /**
   * Text outside -128..127, such as "300", throws NumberFormatException.
   */
  public Byte getAsByte(String name) {
    Object v = map.get(name);
    if (v != null) return Byte.parseByte(v.toString());
    return null;
  }

  public Byte getAsByte(String name, Byte defaultValue) {
    Object v = map.get(name);
    if (v == null) return defaultValue;
    if (v instanceof Byte) return (Byte) v;
    return Byte.parseByte(v.toString());
  }

  /**
   * This is the same map instance the getters read, so changes made through it show in later
   * lookups.
   */
  public Map getMap() {
    return this.map;
  }

}
