/*
 * Holds pending bits left-aligned at bit 15 of buffer, oldest first: puts place new bits just
 * below those already held, and takes return the top bits and shift the rest back up. Base64Codec
 * drains the buffer before each put, keeping all bits within 16.
 */
package jp.solretia.common.codec;

/**
 * big-endian order
 */
public class BigEndianBitBuffer extends BitBuffer
{
    
    protected BigEndianBitBuffer() {
        super();
    }
    
    @Override
    protected void putByte(int N) {
        buffer = (N<<(8-bitCount)) | buffer;
        bitCount += 8;
    }
    
    @Override
    protected void putSixBits(int N) {
        buffer = (N<<(10-bitCount)) | buffer;
        bitCount += 6;
    }
    
    @Override
    protected int takeSixBits() {
        int v = buffer>>>10;
        buffer = (buffer&0x3ff)<<6;
        bitCount -= 6;
        return(v);
    }
    
    @Override
    protected int takeByte() {
        int v = buffer>>>8;
        buffer = (buffer&0xff)<<8;
        bitCount -= 8;
        return(v);
    }
}
