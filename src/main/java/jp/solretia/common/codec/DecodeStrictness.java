/*
 * Sets how Base64Codec.decode treats spaces, tabs and characters outside its table.
 */
package jp.solretia.common.codec;

public enum DecodeStrictness {
    STRICT,
    ALLOW_ALL,
    ALLOW_SPACE
}
