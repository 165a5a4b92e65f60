/*
 * Keeps one TCP connection to a host and exchanges length-prefixed UTF strings with it. connect
 * stores the host and starts a Connecting thread, which opens a socket on port 1755 and then
 * starts a Connected thread. That thread creates the data streams, reads messages until the stream
 * ends, a read fails or the socket closes, hands each message to the activity and then closes the
 * socket. send writes on the shared output stream from the caller's thread and reports failure
 * instead of throwing.
 */
package com.garretro.binocontrol;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.LinkedList;
import java.util.Queue;

public class WLANServ {
	public static final int MESSAGE_RECEIVED_STRING = 12843001;
	
	MainActivity myActivity=null;
	Connecting connecting=null;
	Connected connected=null;
    Socket socket = null;

	String ip;
	
	DataOutputStream outputStream;
	DataInputStream inputStream;
	
	public Queue<String> mRecStr = new LinkedList<String>();
	public boolean bShouldRun=false;
	
	/**
	 * Returns true as soon as the thread starts; whether the connection succeeds is not reported
	 * here.
	 */
	boolean connect(String cmd){
		bShouldRun=true;
		ip=cmd;
		connecting = new Connecting();
		connecting.start();
		return(true);
	}
	boolean send(String cmd){
		boolean sendSuccess=false;
	    // Nothing is written and false is returned while no stream or socket exists, or while the
	    // socket is unbound or closed; a failed write also gives false.
	    if ((outputStream == null || socket == null)
	            || (!socket.isBound() || socket.isClosed())) {}
	    else {
	        try {
				// writeUTF prefixes the text with a two-byte length, so the peer must decode that
				// framing; CR LF becomes part of the payload.
				outputStream.writeUTF(new String(cmd + "\r\n"));
	        	sendSuccess=true;
		    } catch (IOException e) {}
	    }
	    return(sendSuccess);
	}
	
    class Connecting extends Thread {
        public void run() {
		    try {
		        // Reuses an open socket; a closed one is replaced by a new connection.
		        if (socket == null || socket.isClosed()) {
		            socket = new Socket(ip, 1755);
		            // Cleared so that Connected builds streams for the new socket instead of
		            // reusing those of the old one.
		            outputStream = null;
		            inputStream = null;
		        }
		    } catch (UnknownHostException e) { e.printStackTrace(); return;
		    } catch (IOException e) { e.printStackTrace(); return; }
        	
		    // Logged and the receive thread started once the socket has been created.
		    Log.i("WLAN", "Connected");
		    connected = new Connected();
		    connected.start();
    	}
    }
	
    class Connected extends Thread {
    	public void run() {
            try {//erst beim Server melden
                if(outputStream ==null) outputStream = new DataOutputStream(socket.getOutputStream());
				if(inputStream ==null)  inputStream =new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			} catch (IOException e) { e.printStackTrace(); }
            
            //empfangen
            String strRecv = new String();
            while (true) { //EMPFANGEN
                try {
					// Waits for data without consuming it: with a 100 ms timeout it reads one byte
					// and resets to the mark, so readUTF still sees that byte. A timeout just
					// loops, and end of stream throws EOFException, which ends the receive loop.
					while(inputStream.available() == 0){
					    socket.setSoTimeout(100);
					    inputStream.mark(1);
					    try {
					        if (inputStream.read() < 0) throw new EOFException();
					        inputStream.reset();
					        break;
					    } catch (SocketTimeoutException t) {
					    } finally { socket.setSoTimeout(0); }
					    if((socket.isBound() && !socket.isClosed())==false) break;
					}
                } catch (IOException e) { break; }
				if((socket.isBound() && !socket.isClosed())==false) break;
                
                // Runs with the timeout set back to 0 by the finally block, so it blocks until a
                // whole message arrives; any read error ends the loop.
                try{ strRecv = inputStream.readUTF();		                
                }catch(IOException e){Log.e("DIS.readUTF()","IOEX");break;}
                Log.e("DIS.readUTF()",strRecv);
                // Each message reaches the activity under MESSAGE_RECEIVED_STRING.
                myActivity.call(MESSAGE_RECEIVED_STRING,"STRING_RECEIVED",strRecv);
            }
            // Reached whenever the loop exits, so a later connect finds the socket closed and
            // opens a new one.
            try{ socket.close();
            }catch(IOException e){Log.e("socket.close();","IOEX");}
    	}
    }
    
    /**
     * Sleeps the calling thread; an interruption is swallowed and the result is true either way.
     */
    boolean delay(int time){
    	try { Thread.sleep(time);
    	} catch (InterruptedException e) { e.printStackTrace(); }
		return(true);
    }
}
