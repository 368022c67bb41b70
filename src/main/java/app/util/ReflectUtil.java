package app.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Reflection utilities.
 */
public final class ReflectUtil {

  /**
   * Get a member int field.
   *
   * @param raw Object
   * @param name String
   * @return int
   */
  public static int getIntField(final Object raw, final String name) {
    try {
      // getDeclaredField looks only at the runtime class, not superclasses. Any failure, including
      // a field that is not an int, returns Integer.MAX_VALUE, which callers cannot tell from a
      // real MAX_VALUE.
      Field field = raw.getClass().getDeclaredField(name);
      field.setAccessible(true);
      return (Integer) field.get(raw);
    }
    catch (Exception ex) {
      return Integer.MAX_VALUE;
    }
  }

  /**
   * Get a member boolean field.
   *
   * @param raw Object
   * @param name String
   * @return Boolean
   */
  public static Boolean getBooleanField(final Object raw, final String name) {
    try {
      Field field = raw.getClass().getDeclaredField(name);
      field.setAccessible(true);
      return (Boolean) field.get(raw);
    }
    catch (Exception ex) {
      // Any failure, including a field that is not a boolean, gives null.
      return null;
    }
  }

  /**
   * Calls a member getter method. With return type int.
   *
   * @param raw Object
   * @param name String
   * @return int call result
   */
  public static int invokeIntMethod(final Object raw, final String name) {
    try {
      // Same lookup rule: only no-argument methods declared on the runtime class. A failure or a
      // null result gives Integer.MAX_VALUE.
      Method m = raw.getClass().getDeclaredMethod(name);
      if (m != null) {
        m.setAccessible(true);
        Object returnValue = m.invoke(raw);
        if (returnValue != null) {
          return (Integer) returnValue;
        }
      }
    }
    catch (Exception ex) {
      // ok
    }
    return Integer.MAX_VALUE;
  }

  /**
   * Calls a member getter method. With return type boolean.
   *
   * @param raw Object
   * @param name String
   * @return boolean call result
   */
  public static Boolean invokeBooleanMethod(final Object raw, final String name) {
    try {
      Method m = raw.getClass().getDeclaredMethod(name);
      if (m != null) {
        m.setAccessible(true);
        Object returnValue = m.invoke(raw);
        if (returnValue != null) {
          return (boolean) returnValue;
        }
      }
    }
    catch (Exception ex) {
      // ok
    }
    return null;
  }

  /**
   * Call a member setter method taking one argument of the value's class.
   *
   * @param raw Object
   * @param name String
   * @param value Object
   * @return Object value, or null on failure
   */
  public static Object invokeSetter(
      final Object raw,
      final String name,
      final Object value) {

    Method m;
    try {
      // The parameter type must be value's exact class. A method taking a primitive or a supertype
      // is not found, and null is returned. A null value also returns null.
      m = raw.getClass().getDeclaredMethod(name, value.getClass());
    }
    catch (Exception ex) {
      return null;
    }
    if (m != null) {
      try {
        m.setAccessible(true);
        m.invoke(raw, value);
      }
      catch (Exception ex) {
        return null;
      }
    }
    return value;
  }
}
