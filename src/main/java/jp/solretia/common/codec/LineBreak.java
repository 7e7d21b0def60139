/*
 * Separator that Base64Codec writes between lines and skips when decoding; NONE disables breaks.
 */
package jp.solretia.common.codec;

public enum LineBreak {
    NONE,
    CR,
    CRLF
}
