package jp.solretia.common.codec;

/**
 * Loads the codec's native part once. This build calls no native method and ships no native
 * library, so there is nothing to load: the call only marks the loader as run.
 */
public class NativeLoader {

    private static boolean loaded = false;

    public static synchronized void load() {
        loaded = true;
    }
}
