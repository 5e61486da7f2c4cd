package json.core;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.Objects;

import jsoninternal.LazyNumber;

/**
 * This class represents a Json Primitive element such as "hello", true, false, or 5.
 */
public final class JsonPrimitive extends JsonElement {

  /**
   * Always a non-null Boolean, Number or String, because every constructor passes its argument
   * through requireNonNull.
   */
  public final Serializable value;

  /**
   * Create a JsonPrimitive containing a boolean value.
   *
   * @param bool the value to create the primitive with.
   */
  public JsonPrimitive(Boolean bool) {
    this.value = Objects.requireNonNull(bool);
  }

  /**
   * Create a JsonPrimitive containing a Number.
   *
   * @param number the value to create the primitive with.
   */
  public JsonPrimitive(Number number) {
    this.value = Objects.requireNonNull(number);
  }

  /**
   * Create a JsonPrimitive containing a String value.
   *
   * @param string the value to create the primitive with.
   */
  public JsonPrimitive(String string) {
    this.value = Objects.requireNonNull(string);
  }

  public @Override boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null || JsonPrimitive.class != obj.getClass()) {
      return false;
    }
    JsonPrimitive other = (JsonPrimitive)obj;
    if (value == null) {
      return other.value == null;
    }

    // Integral numbers compare by long value, so Integer 5 equals Long 5L even though
    // Integer.equals(Long) is false.
    if (isIntegral(this) && isIntegral(other)) {
      return getAsNumber().longValue() == other.getAsNumber().longValue();
    }
    // Any other pair of numbers compares by double value, so Integer 5 equals Double 5.0.
    if (value instanceof Number && other.value instanceof Number) {
      double thisDouble = getAsNumber().doubleValue();
      double otherDouble = other.getAsNumber().doubleValue();
      // Two NaN values are treated as equal
      return thisDouble == otherDouble || (Double.isNaN(thisDouble) && Double.isNaN(otherDouble));
    }
    // A String "5" never equals a Number 5, because both numeric branches need both values to be
    // Numbers.
    return value.equals(other.value);
  }

  /**
   * Integral numbers hash by their long value, other numbers by the bits of their double value.
   */
  public @Override int hashCode() {
    if (value == null) {
      return 31;
    }
    // Using recommended hashing algorithm from Effective Java for longs and doubles
    if (isIntegral(this)) {
      long value = getAsNumber().longValue();
      // Folds 64 bits into 32 by XOR of the high and low halves. For example, long 0x100000002
      // hashes to 1 ^ 2 = 3.
      return (int)(value ^ (value >>> 32));
    }
    if (value instanceof Number) {
      long value = Double.doubleToLongBits(getAsNumber().doubleValue());
      return (int) (value ^ (value >>> 32));
    }
    return value.hashCode();
  }

  /**
   * Check whether the primitive is an integral value, i.e. BigInteger or Long/Integer/Short/Byte.
   */
  public static boolean isIntegral(JsonPrimitive primitive) {
    if (primitive.value instanceof Number) {
      Number number = (Number) primitive.value;
      return number instanceof BigInteger
          || number instanceof Long
          || number instanceof Integer
          || number instanceof Short
          || number instanceof Byte;
    }
    return false;
  }

  /**
   * Convenience method to get this element as a boolean value. If this primitive is a string,
   * it represents the textual representation of the boolean value.
   *
   * @return get this element as a primitive boolean value.
   */
  public boolean getAsBoolean() {
    if (value instanceof Boolean) {
      return (Boolean) value;
    }
    // parseBoolean accepts only "true" in any case. Any other string, and any number's text, gives
    // false.
    return Boolean.parseBoolean(getAsString());
  }

  /**
   * Convenience method to get this element as a {@link Number}. If this primitive is a string,
   * a lazily parsed {@code Number} is constructed from it.
   *
   * @return get this element as a {@link Number}.
   * @throws UnsupportedOperationException if this primitive is neither a number nor a string.
   */
  public Number getAsNumber() {
    if (value instanceof Number) {
      return (Number) value;
    }
    if (value instanceof String) {
      // A String primitive gives a new LazyNumber on every call.
      return new LazyNumber((String)value);
    }
    // A Boolean primitive ends here.
    throw new UnsupportedOperationException("Primitive is neither a number nor a string");
  }

  /**
   * Convenience method to get this element as a String value. If this primitive is a number, the
   * String returned is an implementation detail and should not be assumed to be in any particular
   * format.
   *
   * @return get this element as a String value.
   */
  public String getAsString() {
    if (value instanceof Number) {
      return getAsNumber().toString();
    } else if (value instanceof Boolean) {
      return ((Boolean) value).toString();
    } else if (value instanceof String) {
      return (String) value;
    }
    // Cannot be reached while value is one of the three constructor types.
    throw new AssertionError("Unexpected value type: " + value.getClass());
  }
}
