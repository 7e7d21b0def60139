/*
 * Base for the packers Base64Codec uses to turn bytes into six-bit values and back: buffer holds
 * pending bits and bitCount says how many; subclasses decide where in buffer they sit.
 */
package jp.solretia.common.codec;

public abstract class BitBuffer
{
    protected int buffer = 0, bitCount = 0;
    
    
    protected BitBuffer() {}
    
    protected int getBuffer() {
        return(buffer);
    }
    
    protected abstract void putByte(int N);
    
    protected int getBitCount() {
        return(bitCount);
    }
    
    protected abstract void putSixBits(int N);
    
    protected abstract int takeSixBits();
    
    protected abstract int takeByte();
    
    
}
