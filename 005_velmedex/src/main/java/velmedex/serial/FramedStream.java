/*
 * Carries payloads over a SerialPortStream in frames: two 0xFF bytes, a 0xC0 start, the payload,
 * two complemented CRC bytes, and a 0xC1 end, with 0xC0, 0xC1 and 0x7D escaped as 0x7D followed by
 * the byte XOR 0x20. open runs a handshake, and read answers wait frames by sending one back
 * before reading again.
 */
package velmedex.serial;

import velmedex.date.DateTime;

public final class FramedStream implements SerialStream {
	private static byte[] initFrame=new byte[]{(byte)0xFE,0x03,(byte)0xA4};
	/**
	 * Two zero bytes, the same payload as a wait request, sent back to acknowledge it.
	 */
	private static byte[] waitBuffer=new byte[2];
	private SerialPortStream port;		
	/**
	 * Holds each encoded outgoing frame and the handshake reply; the 248 bytes left after framing
	 * overhead fit 124 payload bytes even if all are escaped.
	 */
	private byte[] frameBuffer=new byte[256];
	private boolean inFrame;	
	private boolean escaped;
	private int pos;
	private int crcHi;
	private int crcLo;
	
	public FramedStream(SerialPortStream port) {
		this.port=port;
	}
	
	@Override
	public final void close() throws StreamException {
		port.close();
	}

	@Override
	public final void open() throws StreamException {
		port.open();
		try {
			write(initFrame,0,initFrame.length);
			// The handshake reply must carry exactly two payload bytes, the second being 0x73.
			if ((read(frameBuffer,0,frameBuffer.length,1000)!=2)||(frameBuffer[1]!=0x73)) {
				throw new StreamException("Connexion impossible !");
			}
		} catch (StreamException e) {
			port.close();
			throw e;
		}
	}

	@Override
	public final int read(byte[] buffer,int offset,int length,int timeout) throws StreamException {
		// Eleven passes at most; each wait frame uses one.
		for(int autoWait=10;autoWait>=0;autoWait--) {
			int r;
			pos=0;
			inFrame=false;		
			escaped=false;
			crcLo=crcHi=-1;		
			while (pos<length) {
				if (port.read(buffer,offset+pos,1,timeout)!=1) {
					// A byte that doesn't arrive within timeout ends the read with 0.
					return 0;
				}
				if (!inFrame) {				
					// Bytes before the first 0xC0 land at offset and are overwritten.
					inFrame=(buffer[offset]==(byte)0xC0);				
				} else if (buffer[offset+pos]==(byte)0xC1) {
					break;
				} else if (buffer[offset+pos]==0x7D) {
					// The escape byte is not kept; the next byte overwrites it after XOR with
					// 0x20.
					escaped=true;
				} else if (buffer[offset+pos]==(byte)0xC0){
					crcLo=crcHi=-1;
					pos=0;
				} else {
					if (escaped) {
						escaped=false;
						buffer[offset+pos]^=0x20;
					}
					pos++;
					// update the running CRC with the received byte
					int crc=(buffer[offset+pos-1]^crcHi)&0xFF;
					crcHi=crcLo&0xFF;
					crcLo=crc;
					crcLo^=(crcLo<<4)&0xFF;
					crcHi^=(crcLo>>4)&0xFF;
					crcHi^=(crcLo<<3)&0xFF;
					crcLo^=(crcLo>>5)&0xFF;
				}
			}
			// Running the CRC over the payload and the two complemented CRC bytes leaves this
			// fixed value on an intact frame.
			if (((byte)crcHi!=(byte)0xB8)||(((byte)crcLo)!=(byte)0xF0)) {
				throw new StreamException("Erreur de CRC !");
			}
			// The two CRC bytes are dropped from the returned count.
			r=pos-2;
			if ((r==2)&&(buffer[offset]==0)&&(buffer[offset+1]==0)) {
				// Wait demandé!													
				DateTime.sleep(20);
				write(waitBuffer,0,waitBuffer.length);
			} else {				
				return r;				
			}
		}
		throw new StreamException("Bouclage sur wait detecté !");
	}

	@Override
	public final int write(byte[] buffer,int offset,int length) throws StreamException {
		int p=3;
		int crc;
		int crcHi=-1,crcLo=-1;
		frameBuffer[0]=(byte)0xFF;
		frameBuffer[1]=(byte)0xFF;
		frameBuffer[2]=(byte)0xC0;
		for (int i=0;i<length;i++) {
			if ((buffer[i]==(byte)0xC0)||(buffer[i]==(byte)0xC1)||(buffer[i]==(byte)0x7D)) {
				frameBuffer[p++]=(byte)0x7D;
				frameBuffer[p++]=(byte)(buffer[i]^0x20);
			} else {
				frameBuffer[p++]=buffer[i];
			}			
			// update the running CRC with the sent byte
			crc=(buffer[i]^crcHi)&0xFF;
			crcHi=crcLo&0xFF;
			crcLo=crc;
			crcLo^=(crcLo<<4)&0xFF;
			crcHi^=(crcLo>>4)&0xFF;
			crcHi^=(crcLo<<3)&0xFF;
			crcLo^=(crcLo>>5)&0xFF;
		}
		byte other=(byte)~crcHi;
		if ((other==(byte)0xC0)||(other==(byte)0xC1)||(other==0x7D)) {
			frameBuffer[p++]=(byte)0x7D;
			frameBuffer[p++]=(byte)(other^0x20);
		} else {
			frameBuffer[p++]=other;
		}
		other=(byte)~crcLo;
		if ((other==(byte)0xC0)||(other==(byte)0xC1)||(other==0x7D)) {
			frameBuffer[p++]=(byte)0x7D;
			frameBuffer[p++]=(byte)(other^0x20);
		} else {
			frameBuffer[p++]=other;
		}
		frameBuffer[p++]=(byte)0xC1;
		return port.write(frameBuffer,0,p);
	}

}
