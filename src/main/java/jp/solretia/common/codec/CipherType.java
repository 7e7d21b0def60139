package jp.solretia.common.codec;

/**
 * 暗号化タイプ
 */
public enum CipherType {
  /**
   * AES
   */
  AES,
  /**
   * DES
   */
  DES
}
