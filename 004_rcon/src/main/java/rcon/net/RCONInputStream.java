/*
 * Decodes framed packets from a byte stream into Command objects. A packet is three little-endian
 * 32-bit fields (sequence with type flags, size, word count) followed by that many words, each a
 * 32-bit length, the ASCII bytes and one terminator byte. Size, word count and word length are
 * checked against limits before arrays are allocated, and a premature end of stream raises
 * IOException.
 */
package rcon.net;

import java.io.IOException;
import java.io.InputStream;

import org.apache.log4j.Logger;

import rcon.MessageType;
import rcon.commands.Command;

public class RCONInputStream {
    private static final int MAX_PACKET_SIZE = 65535;
    private static final int MAX_PACKET_WORDS = 2048;
    private static final int MAX_WORD_LENGTH = 65535;
    
    static Logger logger = Logger.getLogger(RCONInputStream.class);
    
    private InputStream in;
    
    public RCONInputStream(InputStream in) {
        this.in = in;
    }

    /**
     * Turns end of stream into an IOException so callers never receive -1 as a data byte.
     */
    private int readByte() throws IOException {
        int ret = in.read();
        
        if (ret == -1) {
            throw new IOException("End of stream");
        }
        
        return ret;
    }
    
    private long readU32() throws IOException {
        int b0 = readByte();
        int b1 = readByte();
        int b2 = readByte();
        int b3 = readByte();
        
        // Lowest byte first: bytes 0x10 0x00 0x00 0x01 give 0x01000010; the long mask keeps values
        // with the top bit set positive.
        long ret = (b0 | (b1 << 8) | (b2 << 16) | (b3 << 24)) & 0xFFFFFFFFL;
        return ret;
    }
    
    private String readWord() throws IOException {
        long wordLength = readU32();

        if (wordLength > MAX_WORD_LENGTH) {
            throw new IOException("Word size exceeds limit.");
        }
        
        int length = (int) wordLength;
        
        byte[] data = new byte[length];
        
        // read may return fewer bytes than asked, so this loops until the whole word is in.
        for (int off = 0; off < length;) {
            int len = in.read(data, off, length - off);
            
            if (len == -1) {
                throw new IOException("End of stream");
            }
            
            off += len;
        }
        
        readByte(); // terminating byte
        
        return new String(data, "US-ASCII");
    }
    
    public Command readCommand() throws IOException {
        long seq = readU32();
        long size = readU32();
        long wordCount = readU32();
        
        // size is only checked against the limit; words are read by their own lengths.
        if (size > MAX_PACKET_SIZE) {
            throw new IOException("Packet size exceeds limit.");
        }
        
        if (wordCount > MAX_PACKET_WORDS) {
            throw new IOException("Packet word count exceeds limit.");
        }
        
        if (wordCount < 1) {
            throw new IOException("Packet contains no words.");
        }
        
        int words = (int) wordCount;
        
        String command = readWord();
        String[] arguments = new String[words - 1];
        
        for (int i = 0; i < arguments.length; i++) {
            arguments[i] = readWord();
        }
        
        // The top two bits of seq pick the MessageType and the low 30 bits are the sequence
        // number, e.g. 0xC0000005 gives flags 0xC0000000 and number 5.
        MessageType type = MessageType.get(seq & 0xC0000000L);
        Command cmd = new Command(command, type, (int) (seq & 0x3FFFFFFF), arguments);
        
        logger.trace("<- " + cmd);
        return cmd;
    }
}
