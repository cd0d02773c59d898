package com.zerog.ia.download.utility;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * The SMTP exchange runs on its own thread so that sendMail can give up after timeoutSeconds.
 */
public class Mail extends Thread
{
	String smtpServer;
	String myName; 
	String fromAddress; 
	String toAddress; 
	String message; 
	Socket socketSmtpServer = null; 
	DataOutputStream dos = null; 
	DataInputStream dis = null; 
	boolean mailSent;
	long timeoutSeconds = 8; 

	public Mail(String _smtpServer, String _myName, String _fromAddress, String _toAddress, String _message) 
		{ 
		smtpServer = _smtpServer; 
		myName = _myName; 
		fromAddress = _fromAddress;
		toAddress = _toAddress; 
		message = _message; 
		setPriority(Thread.MIN_PRIORITY);
		}

	public boolean sendMail() 
		{
		mailSent = false; 
		// A Thread can be started only once, so calling sendMail a second time on the same object
		// throws IllegalThreadStateException.
		start(); 

		long startTime = System.currentTimeMillis(); 
		// This polls every 500 ms for up to 8 s. On timeout it returns false while the worker
		// thread may still be running.
		while(!mailSent && (System.currentTimeMillis() - startTime) < timeoutSeconds * 1000)
			try { Thread.sleep(500); } catch(Exception e) { }

		return mailSent; 
		}

	public void run()
		{
		try { makeConnection(); }
		catch(Exception e) 
			{ mailSent = false; }
		}
	
	void makeConnection() throws Exception
		{
		try
			{
		    	socketSmtpServer = new Socket(smtpServer, 25); 
			dos = new DataOutputStream(socketSmtpServer.getOutputStream()); 
			dis = new DataInputStream(socketSmtpServer.getInputStream());
			}
		catch(UnknownHostException e) { throw e; } 
		catch(IOException e) { throw e; }
		
		String strBuf;


		// One reply line is read after each command so the exchange stays in step. Reply text is
		// never examined, so only an exception stops the send.
		strBuf = dis.readLine();
		dos.writeBytes("HELO "+myName+"\n");
		strBuf = dis.readLine();
		dos.writeBytes("RSET\n");
		strBuf = dis.readLine();
		dos.writeBytes("MAIL FROM:<"+fromAddress+">\n");
		strBuf = dis.readLine();
		dos.writeBytes("RCPT TO:<"+toAddress+">\n");
		strBuf = dis.readLine();
		dos.writeBytes("DATA\n");
		strBuf = dis.readLine();

		dos.writeBytes("To: "  +  toAddress   + "\n");
		dos.writeBytes("From: " +  fromAddress + "\n");
		dos.writeBytes("Subject: InstallAnywhere Web Install Problem\n");
		String strBoundary = "SimpleBoundary";
		dos.writeBytes("Mime-Version: 1.0\n");
		// The blank line that ends this header separates the headers from the message body.
		dos.writeBytes("Content-Type: text/plain; charset=\"us-ascii\"\n\n");

		dos.writeBytes(message);

		// A lone "." line ends the DATA section.
		dos.writeBytes("\n.\n");
		strBuf = dis.readLine();
		dos.writeBytes("QUIT\n");
		strBuf = dis.readLine();
		
		dos.close(); 
		dis.close();
		socketSmtpServer.close();

		// This is set only after QUIT has been answered and the socket is closed.
		mailSent = true; 
		}
}
