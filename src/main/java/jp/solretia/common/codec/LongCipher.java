/*
 * Turns a long into bytes under a key generated per call, and back again. encryptLong trims the
 * value to its significant little-endian bytes and passes them to encrypt; decryptLong reverses
 * that through decrypt. Both use DES, 3 nonce bytes and seed 10000. encrypt writes nonce bytes, a
 * key-length byte, the generated key with its bits reordered, and the cipher output. It then runs
 * a backward cumulative XOR and XORs each byte with byte i % 8 of key. decrypt undoes these steps
 * in reverse order, restores the key bits and decrypts. Any bad argument or cipher exception gives
 * null.
 */
package jp.solretia.common.codec;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * ロングの暗号化を提供するクラス
 */
public class LongCipher {
  /**
   * ロングを復号化する
   * 
   * @param key シード
   * @param data 暗号化されたデータ
   * @return ロング
   */
  public static Long decryptLong(long key, byte[] data) {
    // A null array gives null instead of a NullPointerException.
    return data == null ? null : decryptLong(key, data, 0, data.length);
  }

  /**
   * ロングを復号化する
   * 
   * @param key シード
   * @param data 暗号化された配列
   * @param offset 開始位置
   * @param length 長さ
   * @return ロング
   */
  public static Long decryptLong(long key, byte[] data, int offset, int length) {
    // DES, 3 and 10000L must match encryptLong, because decrypt can rebuild the key's bit order
    // only from the same seed and nonce length.
    byte[] plain = decrypt(CipherType.DES, 3, 10000L, key, data, offset, length);
    Long rv = null;
    // Only 1 to 8 bytes can form a long. An empty or longer plaintext, or a failed decryption,
    // gives null.
    if (plain != null
        && plain.length <= 8 && plain.length >= 1) {
      long l = 0;
      for (int i = 0; i < plain.length; ++i) {
        // Bytes are little-endian: byte i fills bits 8i to 8i+7, so [0x34, 0x12] gives 0x1234.
        // Missing high bytes stay zero.
        l |= ((long)((int)(plain[i]) & 0xFF)) << (i * 8);
      }
      return l;
    }
    return rv;
  }

  /**
   * ロングを暗号化する
   * 
   * @param key シード
   * @param l 暗号化するロング
   * @return バイト配列
   */
  public static byte[] encryptLong(long key, Long l) {
    if (l != null) {
      byte[] a = new byte[8];
      int len = 0;
      // len ends as one past the highest nonzero byte, so 0x1234 encrypts only two bytes and any
      // negative value encrypts all eight.
      for (int i = 0; i < 8; ++i) {
        a[i] = (byte)(0xFF & (l >> (i * 8)));
        if (a[i] != 0) {
          len = i + 1;
        }
      }
      // Zero has no nonzero byte, so one zero byte is still encrypted, and decryptLong reads it
      // back as 0.
      if (len <= 0) {
        len = 1;
      }
      return encrypt(CipherType.DES, 3, 10000L, key, a, 0, len);
    }
    return null;
  }

  /**
   * バイト配列を暗号化する
   * 
   * @param type 暗号化タイプ
   * @param randomizerLength ランダムな鍵暗号長
   * @param randomizerSeed ランダムな鍵のシード
   * @param key シード
   * @param data データバイト配列
   * @param offset 開始位置
   * @param length 長さ
   * @return 暗号化されたバイト配列
   */
  public static byte[] encrypt(CipherType type, int randomizerLength, long randomizerSeed,
                               long key, byte[] data, int offset, int length) {
    byte[] rv = null;
    switch (type) {
    case AES:
    case DES:
      if (randomizerLength < 0 || randomizerLength > 8) {
        rv = null;
        break;
      }
      if (data == null) {
        rv = null;
        break;
      }
      if (offset < 0 || length < 0 || offset + length > data.length) {
        rv = null;
        break;
      }
      Key k = null;
      // 下位 randomizerLength バイトのみ残した乱数
      long nonce = (new StrongRandom().nextLong()) & ~((-1L) << randomizerLength * 8);
      try {
        KeyGenerator keygen = null;
        switch (type) {
        case AES:
          SecureRandom random = SecureRandom.getInstance("SHA1PRNG");
          keygen = KeyGenerator.getInstance("AES");
          keygen.init(128, random);
          break;
        case DES:
          SecureRandom s = new SecureRandom();
          keygen = KeyGenerator.getInstance("DES");
          keygen.init(s);
          break;
        }
        k = keygen.generateKey();
      } catch (NoSuchAlgorithmException e) {
        rv = null;
        break;
      }
      // The generated key's encoded bytes are stored in the output itself, so decrypt needs no
      // separate key to undo the cipher.
      byte[] iv = k.getEncoded();
      byte ivlength = (byte)(iv.length);
      byte[] encrypted = null;
      try {
        Cipher cipher = null;
        switch (type) {
        case AES:
          cipher = Cipher.getInstance("AES");
          break;
        case DES:
          cipher = Cipher.getInstance("DES");
          break;
        }
        cipher.init(Cipher.ENCRYPT_MODE, k);
        encrypted = cipher.doFinal(data, offset, length);
      } catch (NoSuchAlgorithmException e) {
        rv = null;
        break;
      } catch (NoSuchPaddingException e) {
        rv = null;
        break;
      } catch (InvalidKeyException e) {
        rv = null;
        break;
      } catch (IllegalBlockSizeException e) {
        rv = null;
        break;
      } catch (BadPaddingException e) {
        rv = null;
        break;
      }
      // 鍵のビットを乱数に基づいて並べ替える
      byte[] ivbits = new byte[iv.length * 8];
      for (int i = 0; i < ivbits.length; ++i) {
        ivbits[i] = (byte)(0x1 & (iv[i / 8] >> (i % 8)));
      }
      for (int i = 0; i < iv.length; ++i) {
        iv[i] = 0;
      }
      // For each output bit from the last down, pos picks one of the mi+1 bits still left; that
      // bit is written there and removed by shifting. nonce+randomizerSeed is the same every time,
      // so with value 4, bits [a, b, c] give picks 1, 0, 0 and the result [c, a, b].
      for (int mi = ivbits.length - 1; mi >= 0; --mi) {
        int pos = (int)((nonce + randomizerSeed) % (mi + 1));
        iv[mi / 8] |= (byte)(ivbits[pos] << (mi % 8));
        for (int i = pos + 1; i <= mi; ++i) {
          ivbits[i - 1] = ivbits[i];
        }
      }
      // 乱数 + 鍵長 + 鍵 + 暗号文 の順に連結する
      rv = new byte[randomizerLength + 1 + iv.length + encrypted.length];
      // o is the write position. The total length was fixed above, so the loops fill rv exactly
      // with no resizing.
      int o = 0;
      for (int i = 0; i < randomizerLength; ++i) {
        // The nonce is stored little-endian in randomizerLength bytes, which is how decrypt reads
        // it back.
        rv[o++] = (byte)(0xFF & (nonce >> (i * 8)));
      }
      rv[o++] = ivlength;
      for (int i = 0; i < iv.length; ++i) {
        rv[o++] = iv[i];
      }
      for (int i = 0; i < encrypted.length; ++i) {
        rv[o++] = encrypted[i];
      }
      // 末尾からの累積XOR
      byte prev = 0;
      for (int i = rv.length - 1; i >= 0; --i) {
        // Afterwards rv[i] holds the XOR of all original bytes from i to the end, so each stored
        // byte depends on everything after it.
        prev ^= rv[i];
        rv[i] = prev;
      }
      for (int i = 0; i < rv.length; ++i) {
        // Byte i is XORed with byte i % 8 of key, lowest byte first. decrypt applies the same mask
        // before any other step.
        rv[i] ^= (byte)(key >>> ((i % 8) * 8));
      }
      break;
    }
    return rv;
  }

  /**
   * バイト配列を復号化する
   * 
   * @param type 暗号化タイプ
   * @param randomizerLength ランダムな鍵暗号長
   * @param randomizerSeed ランダムな鍵のシード
   * @param key シード
   * @param data データバイト配列
   * @param offset 開始位置
   * @param length 長さ
   * @return 復号化されたバイト配列
   */
  public static byte[] decrypt(CipherType type, int randomizerLength, long randomizerSeed,
                               long key, byte[] data, int offset, int length) {
    byte[] rv = null;
    switch (type) {
    case AES:
    case DES:
      if (randomizerLength < 0 || randomizerLength > 8) {
        rv = null;
        break;
      }
      if (data == null) {
        rv = null;
        break;
      }
      if (offset < 0 || length < 0 || offset + length > data.length) {
        rv = null;
        break;
      }
      // Works on a copy, so the caller's array is left unchanged; positions below are relative to
      // the copy.
      byte[] edata = new byte[length];
      for (int i = 0; i < length; ++i) {
        edata[i] = data[offset + i];
      }
      for (int i = 0; i < edata.length; ++i) {
        edata[i] = (byte)(edata[i] ^ (byte)(key >>> ((i % 8) * 8)));
      }
      // 累積XORを元に戻す
      byte prev = 0;
      for (int i = edata.length - 1; i >= 0; --i) {
        // Original byte i is the XOR of stored bytes i and i+1, so prev must keep the stored value
        // of the following byte, not its restored value.
        byte b = (byte)(prev ^ edata[i]);
        prev = edata[i];
        edata[i] = b;
      }
      // Parsing restarts at the copy's start, because the caller's offset was already used while
      // copying.
      offset = 0;
      if (edata.length - offset < randomizerLength) {
        rv = null;
        break;
      }
      long nonce = 0L;
      int o = offset;
      for (int i = 0; i < randomizerLength; ++i) {
        long tmp = 0xFF & ((long)(edata[o++]));
        nonce |= (tmp << i * 8);
      }
      if (edata.length - o < 1) {
        rv = null;
        break;
      }
      byte ivlength = edata[o++];
      // The length byte is read unsigned, so up to 255 key bytes are accepted if enough data
      // remains.
      if (edata.length - o < (int)(0xFF & ivlength)) {
        rv = null;
        break;
      }
      byte[] iv = new byte[(int)(0xFF & ivlength)];
      for (int i = 0; i < iv.length; ++i) {
        iv[i] = edata[o++];
      }
      // Everything after the key is taken as cipher output, which may be empty; doFinal then
      // decides whether it is valid.
      int elength = edata.length - o;
      // 並べ替えられた鍵のビットを元の順序に戻す
      byte[] ivbits = new byte[iv.length * 8];
      for (int i = 0; i < ivbits.length; ++i) {
        // Reverses the shuffle in encrypt. Bits are taken in increasing order, and each is
        // inserted at the same pos that removed it. With value 4, [c, a, b] becomes [c], then [a,
        // c], then [a, b, c].
        int pos = (int)((nonce + randomizerSeed) % (i + 1));
        for (int mi = i; mi > pos; --mi) {
          ivbits[mi] = ivbits[mi - 1];
        }
        ivbits[pos] = (byte)(0x1 & (iv[i / 8] >> (i % 8)));
      }
      for (int i = 0; i < iv.length; ++i) {
        iv[i] = 0;
      }
      for (int i = 0; i < ivbits.length; ++i) {
        iv[i / 8] |= (byte)(ivbits[i] << (i % 8));
      }
      Key k = null;
      switch (type) {
      case AES:
        k = new SecretKeySpec(iv, "AES");
        break;
      case DES:
        k = new SecretKeySpec(iv, "DES");
        break;
      }
      try {
        Cipher cipher = null;
        switch (type) {
        case AES:
          cipher = Cipher.getInstance("AES");
          break;
        case DES:
          cipher = Cipher.getInstance("DES");
          break;
        }
        cipher.init(Cipher.DECRYPT_MODE, k);
        // Exceptions from doFinal, such as a padding failure, end as a null result.
        rv = cipher.doFinal(edata, o, elength);
      } catch (NoSuchAlgorithmException e) {
        rv = null;
        break;
      } catch (NoSuchPaddingException e) {
        rv = null;
        break;
      } catch (InvalidKeyException e) {
        rv = null;
        break;
      } catch (IllegalBlockSizeException e) {
        rv = null;
        break;
      } catch (BadPaddingException e) {
        rv = null;
        break;
      }
      break;
    }
    return rv;
  }
}
