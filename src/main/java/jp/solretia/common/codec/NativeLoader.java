/*
 * Empty load hook. Calling it has no effect, so it may be called any number of times and in any
 * order.
 */
package jp.solretia.common.codec;

/**
 * Loads the codec's native part. This build calls no native method and ships no native library,
 * so there is nothing to load.
 */
public class NativeLoader {

    public static void load() {
    }
}
