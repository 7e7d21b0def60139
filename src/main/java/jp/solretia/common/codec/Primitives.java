/*
 * Maps a primitive Class to operations on arrays of that primitive, with every element carried
 * through a long. getAsLong widens an element, setFromLong narrows a long back into the array, and
 * the toX/toLong pairs define both directions of each conversion. Type checks use ==, which works
 * because each primitive Class object is unique. A type outside the eight primitives yields -1,
 * 0L, null or no write.
 */
package jp.solretia.common.codec;

public abstract class Primitives {

    /**
     * Each branch casts primitive to the matching array type, so an array that does not match
     * primitiveType throws ClassCastException.
     */
    public static int lengthOf(Class primitiveType, Object primitive) {
        // determine the length of primitive array
        return (primitiveType == byte.class) ? ((byte[])primitive).length : (primitiveType == short.class) ? ((short[])primitive).length :
                (primitiveType == int.class) ?  ((int[])primitive).length : (primitiveType == long.class) ?  ((long[])primitive).length :
                (primitiveType == boolean.class) ?  ((boolean[])primitive).length : (primitiveType == char.class) ?  ((char[])primitive).length :
                        (primitiveType == float.class) ?  ((float[])primitive).length : (primitiveType == double.class) ? ((double[])primitive).length : -1;
    }

    public static boolean isPrimitive(Class type) {
        // determine whether or not the type is primitive
        return ((type == byte.class) || (type == short.class) || (type == int.class) || (type == long.class) || (type == boolean.class) || (type == char.class) || (type == float.class) || (type == double.class));
    }

    /**
     * Sign-extends, so (byte)-1 becomes -1L, not 255.
     */
    public static long toLong(byte value) {
        return ((long)value);
    }

    /**
     * Keeps only the low 8 bits, so 300 becomes 44.
     */
    public static byte toByte(long value) {
        return ((byte)value);
    }

    public static long toLong(short value) {
        return ((long)value);
    }

    public static short toShort(long value) {
        return ((short)value);
    }

    public static long toLong(int value) {
        return ((long)value);
    }

    public static int toInt(long value) {
        return ((int)value);
    }

    public static long toLong(long value) {
        return value;
    }

    public static long toLongValue(long value) {
        return value;
    }

    public static long toLong(boolean value) {
        return value ? 1 : 0;
    }

    /**
     * Reads only bit 0, so 1 and 3 give true while 2 gives false. toLong(boolean) yields only 0 or
     * 1, which round-trips.
     */
    public static boolean toBoolean(long value) {
        return ((value & 0x01) != 0);
    }

    /**
     * char is unsigned, so it zero-extends: the largest char becomes 65535, not -1.
     */
    public static long toLong(char value) {
        return ((long)value);
    }

    public static char toChar(long value) {
        return ((char)value);
    }

    /**
     * Stores the raw IEEE 754 bits, not the numeric value. The int-to-long cast sign-extends, so
     * negative floats give negative longs, and toFloat drops the upper 32 bits to recover the
     * float exactly.
     */
    public static long toLong(float value) {
        return ((long)Float.floatToRawIntBits(value));
    }

    public static float toFloat(long value) {
        return Float.intBitsToFloat((int)value);
    }

    public static long toLong(double value) {
        return Double.doubleToRawLongBits(value);
    }

    public static double toDouble(long value) {
        return Double.longBitsToDouble(value);
    }

    /**
     * Example: a short[] holding -2 gives -2L, while a float[] element gives its bit pattern, so
     * 1.5f does not read as 1.
     */
    public static long getAsLong(Class primitiveType, Object primitive, int index) {
        // read the primitive value and widen it to long
        return ((primitiveType == byte.class) ? Primitives.toLong(((byte[])primitive)[index]) : (primitiveType == short.class) ? Primitives.toLong(((short[])primitive)[index]) :
                (primitiveType == int.class) ? Primitives.toLong(((int[])primitive)[index]) : (primitiveType == long.class) ? Primitives.toLong(((long[])primitive)[index]) :
                        (primitiveType == boolean.class) ? Primitives.toLong(((boolean[])primitive)[index]) : (primitiveType == char.class) ? Primitives.toLong(((char[])primitive)[index]) :
                                (primitiveType == float.class) ? Primitives.toLong(((float[])primitive)[index]) : (primitiveType == double.class) ? Primitives.toLong(((double[])primitive)[index]) : 0L);
    }

    /**
     * Returns Object because the eight primitive array types share no narrower supertype.
     */
    public static Object newArray(Class primitiveType, int length) {
        // create a primitive array of the given length
        return (primitiveType == byte.class) ? new byte[length] : (primitiveType == short.class) ? new short[length] :
                (primitiveType == int.class) ?  new int[length] : (primitiveType == long.class) ? new long[length] :
                (primitiveType == boolean.class) ? new boolean[length] : (primitiveType == char.class) ? new char[length] :
                        (primitiveType == float.class) ?  new float[length] : (primitiveType == double.class) ? new double[length] : null;
    }

    /**
     * Narrowing discards high bits for byte, short, int and char, and boolean keeps only bit 0.
     * float and double decode the bit patterns that getAsLong produces.
     */
    public static void setFromLong(Class primitiveType, Object primitive, int index, long value) {
        // cast and assign primitive value
        if(primitiveType == byte.class) {
            ((byte[])primitive)[index] = Primitives.toByte(value);
        }
        else if(primitiveType == short.class) {
            ((short[])primitive)[index] = Primitives.toShort(value);
        }
        else if(primitiveType == int.class) {
            ((int[])primitive)[index] = Primitives.toInt(value);
        }
        else if(primitiveType == long.class) {
            ((long[])primitive)[index] = Primitives.toLongValue(value);
        }
        else if(primitiveType == boolean.class) {
            ((boolean[])primitive)[index] = Primitives.toBoolean(value);
        }
        else if(primitiveType == char.class) {
            ((char[])primitive)[index] = Primitives.toChar(value);
        }
        else if(primitiveType == float.class) {
            ((float[])primitive)[index] = Primitives.toFloat(value);
        }
        else if(primitiveType == double.class) {
            ((double[])primitive)[index] = Primitives.toDouble(value);
        }
    }

}
