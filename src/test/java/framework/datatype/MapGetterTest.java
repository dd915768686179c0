/*
 * Checks MapGetter's typed lookups in three ways: strings parsed into each of six types, values
 * already of the requested type returned as the same instance, and absent names giving null or the
 * supplied default.
 */
package framework.datatype;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class MapGetterTest {

  @Test
  public void parsesStringsToEachType() {
    Map<String, Object> map = new HashMap<>();
    map.put("int", "42");
    // 9000000000 is above Integer.MAX_VALUE (2,147,483,647), so the test passes only if the string
    // is parsed as a long and never narrowed through int.
    map.put("long", "9000000000");
    map.put("double", "1.5");
    map.put("float", "2.5");
    map.put("boolean", "true");
    // A negative value checks that the sign survives byte parsing.
    map.put("byte", "-7");
    MapGetter getter = new MapGetter(map);
    assertEquals(Integer.valueOf(42), getter.getAsInt("int"));
    // With the key present, the two-argument form must return the parsed 42 and not the default 1.
    assertEquals(Integer.valueOf(42), getter.getAsInt("int", 1));
    assertEquals(Long.valueOf(9000000000L), getter.getAsLong("long"));
    assertEquals(Long.valueOf(9000000000L), getter.getAsLong("long", 1L));
    assertEquals(Double.valueOf(1.5), getter.getAsDouble("double"));
    assertEquals(Double.valueOf(1.5), getter.getAsDouble("double", 0.0));
    assertEquals(Float.valueOf(2.5f), getter.getAsFloat("float"));
    assertEquals(Float.valueOf(2.5f), getter.getAsFloat("float", 0f));
    assertEquals(Boolean.TRUE, getter.getAsBoolean("boolean"));
    assertEquals(Boolean.TRUE, getter.getAsBoolean("boolean", false));
    assertEquals(Byte.valueOf((byte) -7), getter.getAsByte("byte"));
    assertEquals(Byte.valueOf((byte) -7), getter.getAsByte("byte", (byte) 0));
  }

  @Test
  public void returnsValueOfTheTypeAsItIs() {
    // 1000 lies outside the Integer autobox cache range of -128 to 127, so this is a distinct
    // object, and assertSame then shows the getter returns the stored instance without reboxing
    // it.
    Integer i = 1000;
    Long l = 1000L;
    Double d = 0.1;
    Float f = 0.1f;
    Map<String, Object> map = new HashMap<>();
    map.put("int", i);
    map.put("long", l);
    map.put("double", d);
    map.put("float", f);
    map.put("boolean", Boolean.FALSE);
    map.put("byte", Byte.MAX_VALUE);
    MapGetter getter = new MapGetter(map);
    // Each default differs from the stored value, so returning the default instead would fail the
    // assertion.
    assertSame(i, getter.getAsInt("int", 0));
    assertSame(l, getter.getAsLong("long", 0L));
    assertSame(d, getter.getAsDouble("double", 0.0));
    assertSame(f, getter.getAsFloat("float", 0f));
    // The stored FALSE must win over the default true, which also shows a false value is not
    // treated as absent.
    assertSame(Boolean.FALSE, getter.getAsBoolean("boolean", true));
    assertSame(Byte.MAX_VALUE, getter.getAsByte("byte", (byte) 0));
  }

  @Test
  public void absentNameGivesNullOrDefault() {
    // An empty map makes every lookup miss.
    MapGetter getter = new MapGetter(new HashMap<>());
    assertNull(getter.getAsInt("x"));
    assertNull(getter.getAsLong("x"));
    assertNull(getter.getAsDouble("x"));
    assertNull(getter.getAsFloat("x"));
    assertNull(getter.getAsBoolean("x"));
    assertNull(getter.getAsByte("x"));
    // After the one-argument forms return null for a miss, the two-argument forms must return
    // their default, here 3 or true.
    assertEquals(Integer.valueOf(3), getter.getAsInt("x", 3));
    assertEquals(Long.valueOf(3L), getter.getAsLong("x", 3L));
    assertEquals(Double.valueOf(3.0), getter.getAsDouble("x", 3.0));
    assertEquals(Float.valueOf(3f), getter.getAsFloat("x", 3f));
    assertEquals(Boolean.TRUE, getter.getAsBoolean("x", true));
    assertEquals(Byte.valueOf((byte) 3), getter.getAsByte("x", (byte) 3));
  }
}
