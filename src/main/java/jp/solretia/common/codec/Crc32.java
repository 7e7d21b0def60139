/*
 * Computes a 32-bit CRC with polynomial 0x04C11DB7, feeding bits most significant first through a
 * 256-entry table built once at class load.
 */
package jp.solretia.common.codec;

public class Crc32
{
    // (0 <= i < 256) に対して、i<<24 を生成多項式で8ビット分処理した値をもつテーブル
    private static int[] table = new int[256];
    static {
        for (int i = 0; i<256; i++) {
            int v = i<<24;
            for (int bit = 0; bit<8; bit++) {
                // mirrorとmsb<->lsbの入替を除くと、通常のCRC32アルゴリズムの一部
                v = (v<<1) ^ ((0x80000000&v)!=0? 0x04c11db7: 0x00000000);
            }
            table[i] = v;
        }
    }
    
    public static int checksum(byte[] input) {
        return(checksumRange(input, 0, input.length));
    }
    
    public static int checksumRange(byte[] input, int offset, int length) {
        int v = 0xffffffff;
        for (int i = 0; i<length; i++) {
            // Starts from all ones with no final inversion or bit reflection, so an empty range
            // returns 0xffffffff and results differ from java.util.zip.CRC32.
            v = (v<<8) ^ table[(0xff&input[i+offset])^(0x000000ff&(v>>>24))];
        }
        return(v);
    }
}
