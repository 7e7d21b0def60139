/*
 * Selects which end of each byte Base64Codec packs first; HILO takes low bits first.
 */
package jp.solretia.common.codec;

public enum BitOrder {
    LIHO,
    HILO
}
