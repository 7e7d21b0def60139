/*
 * Converts bytes to Base64 text and back, with a choice of alphabet, bit order, '=' padding and
 * line breaks. The variant selects a 64-char table in which each char's index is its six-bit
 * value. A BitBuffer then packs bytes into six-bit indexes on encode, and six-bit indexes into
 * bytes on decode. Decode validates and counts in one pass, converts in a second, and returns null
 * when it rejects the input.
 */
package jp.solretia.common.codec;

public class Base64Codec
{
    /**
     * Returns the number of chars written so callers can advance their position; an unhandled
     * value writes nothing and returns 0.
     */
    protected static int writeLineBreak(char[] output, int offset, LineBreak lineBreak) {
        int w = 0;
        switch (lineBreak) {
            case CRLF:
                output[0+offset] = '\r';
                output[1+offset] = '\n';
                w = 2;
                break;
            case CR:
                output[0+offset] = '\n';
                w = 1;
                break;
            default:
                // Should not occur.
                // outputにはwriteしない。
                break;
        }
        return(w);
    }
    
    
    /**
     * Returns null for null input; a lineLength of zero or less, or LineBreak.NONE, gives output
     * with no breaks.
     */
    public static String encode(byte[] input, int offset, int length,
            Base64Variant variant, BitOrder bitOrder, boolean pad, LineBreak lineBreak, int lineLength) {
        if (input==null) return(null);
        
        String table = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
        switch (variant) {
            case BASE64X:
                table = "anAN0boBO1cpCP2dqDQ3erER4fsFS5gtGT6huHU7ivIV8jwJW9kxKX+lyLY/mzMZ";
                break;
            case WEB:
                table = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_";
                break;
            case WEBX:
                table = "anAN0boBO1cpCP2dqDQ3erER4fsFS5gtGT6huHU7ivIV8jwJW9kxKX-lyLY_mzMZ";
                break;
            case BASE64:
                // fall through
            default:
                table = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
                break;
        }
        // Data chars rounded up: 1 byte gives (8+5)/6 = 2, 2 bytes give 3, 3 bytes give 4; padding
        // then fills the last group to four.
        int encLength = (length*8+5)/6, padding = 0;
        if (pad) {
            switch (length%3) {
                case 2:
                    padding = 1;
                    break;
                case 1:
                    padding = 2;
                    break;
                case 0:
                    // fall through
                default:
                    padding = 0;
                    break;
            }
        }
        encLength += padding;
        int lineBreakLength = 0;
        if (lineLength>0) {
            switch (lineBreak) {
                case CRLF:
                    lineBreakLength = 2;
                    break;
                case CR:
                    lineBreakLength = 1;
                    break;
                default:
                    lineLength = 0;
                    break;
            }
        }
        // Sized exactly so that no unused '\0' reaches the String: each started line, the last
        // included, gets one break, so 57 bytes give 76 chars and, with lineLength 76 and CRLF, 78
        // in all.
        char[] output = new char[lineLength>0? encLength+(encLength+lineLength-1)/lineLength*lineBreakLength: encLength];

        // HILO takes each byte's low bits first; any other value, null included, takes the high
        // bits first.
        BitBuffer bitBuffer = (BitOrder.HILO==bitOrder? new LittleEndianBitBuffer(): new BigEndianBitBuffer());
        
        int c = 0, out = 0;
        for (int i = 0; i<length; i++) {
            bitBuffer.putByte(0xff&input[i+offset]);
            while (bitBuffer.getBitCount()>=6) {
                // A full line gets its break only when another char follows; the final line's
                // break is added at the end.
                if (lineLength>0 && c>=lineLength) {
                    out += writeLineBreak(output, out, lineBreak);
                    c = 0;
                }
                output[out++] = table.charAt(bitBuffer.takeSixBits());
                c++;
            }
        }
        
        // takeSixBits fills the missing low bits with zeros, so byte 0x4D read high bits first
        // gives index 19 and then 16.
        if (bitBuffer.getBitCount()>0) {
            // bitBuffer.getBitCount()は2,4のいずれか
            if (lineLength>0 && c>=lineLength) {
                out += writeLineBreak(output, out, lineBreak);
                c = 0;
            }
            output[out++] = table.charAt(bitBuffer.takeSixBits());
            c++;
        }
        
        for (int p = 0; p<padding; p++) {
            if (lineLength>0 && c>=lineLength) {
                out += writeLineBreak(output, out, lineBreak);
                c = 0;
            }
            output[out++] = '=';
            c++;
        }
        
        if (lineLength>0 && c>0) {
            out += writeLineBreak(output, out, lineBreak);
        }
        
        return(String.valueOf(output));
    }
    
    
    public static String encode(byte[] input,
            Base64Variant variant, BitOrder bitOrder, boolean pad, LineBreak lineBreak, int lineLength) {
        return(input==null? null: encode(input, 0, input.length, variant, bitOrder, pad, lineBreak, lineLength));
    }

    
    /**
     * Returns null for null or rejected input; lineBreak names the separator chars to skip,
     * ALLOW_SPACE also skips spaces and tabs, and ALLOW_ALL skips any char outside the table.
     */
    public static byte[] decode(String input, int offset, int length,
            Base64Variant variant, BitOrder bitOrder, boolean pad, LineBreak lineBreak, DecodeStrictness strictness) {
        if (input==null) return(null);

        String table = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
        switch (variant) {
            case BASE64X:
                table = "anAN0boBO1cpCP2dqDQ3erER4fsFS5gtGT6huHU7ivIV8jwJW9kxKX+lyLY/mzMZ";
                break;
            case WEB:
                table = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_";
                break;
            case WEBX:
                table = "anAN0boBO1cpCP2dqDQ3erER4fsFS5gtGT6huHU7ivIV8jwJW9kxKX-lyLY_mzMZ";
                break;
            case BASE64:
                // fall through
            default:
                table = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
                break;
        }
        
        int padding = 0, encLength = 0;
        
        // The first pass only counts '=' and table chars, so that the output can be sized.
        for (int i = 0; i<length; i++) {
            char c = input.charAt(i+offset);
            
            if ((lineBreak==LineBreak.CR && c=='\n') ||
                (lineBreak==LineBreak.CRLF && (c=='\r' || c=='\n')) ||
                (strictness==DecodeStrictness.ALLOW_SPACE && (c=='\t' || c==' ')))
            {
                continue;
            }
            
            if (c=='=') {
                // パディング数は後でチェックする。
                padding++;
            }
            else {
                if (table.indexOf(0xffff&c)<0) {
                    if (strictness==DecodeStrictness.ALLOW_ALL) continue;
                    return(null);
                }
                else
                if (padding>0 && ((strictness!=DecodeStrictness.ALLOW_ALL && !pad) || pad)) {
                    return(null); // イリーガル
                }
                encLength++;
            }
        }

        // A lone final char carries six bits, too few for a byte.
        if (encLength%4==1) return(null); // イリーガル
        if (!pad && padding>0) return(null); // イリーガル
        // With pad, chars and '=' together must fill whole groups of four, so two chars need "=="
        // and three need "=".
        if (pad && ((padding+encLength)%4!=0)) return(null); // イリーガル
        
        // Whole bytes only: 2 chars give 1 byte, 3 give 2, 4 give 3.
        byte[] output = new byte[(encLength*6)/8];

        BitBuffer bitBuffer = (BitOrder.HILO==bitOrder? new LittleEndianBitBuffer(): new BigEndianBitBuffer());
        
        int out = 0;

        for (int i = 0; i<length; i++) {
            char c = input.charAt(i+offset);
            int index = table.indexOf(0xffff&c);
            if (index<0) {
                continue;
            }
            bitBuffer.putSixBits(index);
            while (bitBuffer.getBitCount()>=8) {
                output[out++] = (byte)(bitBuffer.takeByte()&0xff);
            }
        }
        
        // Bits left over after the last byte must be zero unless strictness is ALLOW_ALL, so a
        // final char with stray low bits fails.
        if (strictness==DecodeStrictness.ALLOW_ALL || bitBuffer.getBuffer()==0) {
            return(output);
        }
        return(null); // イリーガル
    }
    

    public static byte[] decode(String input,
            Base64Variant variant, BitOrder bitOrder, boolean pad, LineBreak lineBreak, DecodeStrictness strictness) {
        return(input==null? null: decode(input, 0, input.length(), variant, bitOrder, pad, lineBreak, strictness));
    }

}
