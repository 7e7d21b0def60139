/*
 * Holds pending bits from bit 0 upward, oldest lowest: puts place new bits above those already
 * held, and takes return the low bits and shift the rest down. The low bits of each byte therefore
 * form the first six-bit index.
 */
package jp.solretia.common.codec;

/**
 * LittleEndian order
 */
public class LittleEndianBitBuffer extends BitBuffer
{
    
    protected LittleEndianBitBuffer() {
        super();
    }
    
    @Override
    protected void putByte(int N) {
        buffer = (N<<bitCount) | buffer;
        bitCount += 8;
    }
    
    @Override
    protected void putSixBits(int N) {
        buffer = (N<<bitCount) | buffer;
        bitCount += 6;
    }
    
    @Override
    protected int takeSixBits() {
        int v = buffer&0x3f;
        buffer >>>= 6;
        bitCount -= 6;
        return(v);
    }
    
    @Override
    protected int takeByte() {
        int v = buffer&0xff;
        buffer >>>= 8;
        bitCount -= 8;
        return(v);
    }
}
