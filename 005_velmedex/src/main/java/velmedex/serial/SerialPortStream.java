/*
 * Reads and writes raw bytes on a named serial port through the gnu.io API at 9600 baud, 8 data
 * bits, 1 stop bit, no parity and no flow control. read and write need a prior open, and failures
 * surface as StreamException.
 */
package velmedex.serial;

import gnu.io.CommPortIdentifier;
import gnu.io.NoSuchPortException;
import gnu.io.PortInUseException;
import gnu.io.SerialPort;
import gnu.io.UnsupportedCommOperationException;

import java.io.IOException;
import java.io.OutputStream;

public class SerialPortStream implements SerialStream {
	private SerialPort port;
	private String portName;
	
	public SerialPortStream(String portName) {
		this.portName=portName;
	}
      
	@Override
	public void close() throws StreamException {
		try {
			// Any failure, including a close before open, surfaces as StreamException.
			port.close();
		} catch (Exception e) {
			throw new StreamException("Impossible de fermer le port !");
		}
	}

	@Override
	public void open() throws StreamException {
		try {
			// Waits up to 100 ms for the port to become free.
			port=(SerialPort)CommPortIdentifier.getPortIdentifier(portName).open("Win32SIRStream",100);			
			port.setSerialPortParams(9600,SerialPort.DATABITS_8,SerialPort.STOPBITS_1,SerialPort.PARITY_NONE);
			port.setFlowControlMode(SerialPort.FLOWCONTROL_NONE);
		} catch (NoSuchPortException nspe) {
			throw new StreamException("Port inexistant !");
		} catch (PortInUseException piue) {
			throw new StreamException("Port déjà ouvert par une autre application !");
		} catch (UnsupportedCommOperationException ucoe) {
			throw new StreamException("Paramètres de communication incorrects !");
		}
	}

	@Override
	public int read(byte[] buffer,int offset,int length,int timeout) throws StreamException {
		try {			
			int p=0;			
			long timer;			
			// Without a receive timeout a silent device would block the read forever.
			port.enableReceiveTimeout(timeout);
			// Each read adds its count; the loop stops once length bytes arrive or timeout
			// milliseconds pass, so fewer bytes may be returned.
			for (timer=System.currentTimeMillis();(p<length)&&(System.currentTimeMillis()-timer<timeout);p+=port.getInputStream().read(buffer,offset+p,length-p));
			return p;
		} catch (IOException | UnsupportedCommOperationException ioe) {
			throw new StreamException("Erreur lors de la lecture !");
		}
	}

	@Override
	public int write(byte[] buffer,int offset,int length) throws StreamException {
		try {			
			OutputStream output=port.getOutputStream();
			for (int i=0;i<length;i++) {
				// Bytes go out one write call at a time.
				output.write(buffer,offset+i,1);				
			}
			return length;
		} catch (IOException ioe) {
			throw new StreamException("Erreur lors de l'écriture !");
		}
	}

	
}
