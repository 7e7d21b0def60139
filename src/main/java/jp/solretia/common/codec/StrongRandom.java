/*
 * SecureRandom subclass whose class initialization first runs NativeLoader.load().
 */
package jp.solretia.common.codec;

import java.security.SecureRandom;

public class StrongRandom extends SecureRandom {

    static {
        NativeLoader.load();
    }
}
