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
	volatile boolean mailSent;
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
		finally
			{ try { if (socketSmtpServer != null) socketSmtpServer.close(); } catch(IOException e) { } }
		}
	
	void makeConnection() throws Exception
		{
		try
			{
		    	socketSmtpServer = new Socket(smtpServer, 25); 
			// a server that stops answering ends the exchange instead of holding this thread
			socketSmtpServer.setSoTimeout((int) timeoutSeconds * 1000);
			dos = new DataOutputStream(socketSmtpServer.getOutputStream()); 
			dis = new DataInputStream(socketSmtpServer.getInputStream());
			}
		catch(UnknownHostException e) { throw e; } 
		catch(IOException e) { throw e; }
		
		String strBuf;


		// One reply line is read after each command so the exchange stays in step. Reply text is
		// never examined, so only an exception stops the send. Lines end in CR LF, as SMTP requires.
		strBuf = dis.readLine();
		dos.writeBytes("HELO "+myName+"\r\n");
		strBuf = dis.readLine();
		dos.writeBytes("RSET\r\n");
		strBuf = dis.readLine();
		dos.writeBytes("MAIL FROM:<"+fromAddress+">\r\n");
		strBuf = dis.readLine();
		dos.writeBytes("RCPT TO:<"+toAddress+">\r\n");
		strBuf = dis.readLine();
		dos.writeBytes("DATA\r\n");
		strBuf = dis.readLine();

		dos.writeBytes("To: "  +  toAddress   + "\r\n");
		dos.writeBytes("From: " +  fromAddress + "\r\n");
		dos.writeBytes("Subject: InstallAnywhere Web Install Problem\r\n");
		String strBoundary = "SimpleBoundary";
		dos.writeBytes("Mime-Version: 1.0\r\n");
		// The blank line that ends this header separates the headers from the message body.
		dos.writeBytes("Content-Type: text/plain; charset=\"us-ascii\"\r\n\r\n");

		// The body's lines end in CR LF too, and a line that starts with "." gets a second one,
		// so that no line of the message ends the DATA section.
		dos.writeBytes(message.replaceAll("\r?\n", "\r\n").replaceAll("(?m)^\\.", ".."));

		// A lone "." line ends the DATA section.
		dos.writeBytes("\r\n.\r\n");
		strBuf = dis.readLine();
		dos.writeBytes("QUIT\r\n");
		strBuf = dis.readLine();
		
		dos.close(); 
		dis.close();
		socketSmtpServer.close();

		// This is set only after QUIT has been answered and the socket is closed.
		mailSent = true; 
		}
}
