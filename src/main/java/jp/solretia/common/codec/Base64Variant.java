/*
 * Names the four alphabets from which Base64Codec picks its 64-character table.
 */
package jp.solretia.common.codec;

public enum Base64Variant {
    BASE64,
    WEB,
    BASE64X,
    WEBX
}
