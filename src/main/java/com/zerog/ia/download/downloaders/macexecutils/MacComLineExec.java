package com.zerog.ia.download.downloaders.macexecutils;

import java.io.IOException;
import java.io.StringReader;
import java.util.Arrays;
import java.util.Vector;

/**
 *
 * MacComLineExec
 *
 * <br>This is a interface to a utility class that can be used to execute
 * command line applications from a Java application <b>running under
 * the Apple MRJ (Java)</b>.
 */

public class MacComLineExec {
	/**
	 * Decided once when the class loads; true only when the java.version property is exactly
	 * "1.1.3".
	 */
	public static boolean MRJ_20 = false;

	static {
		if (System.getProperty("java.version").equals("1.1.3")) {
			MRJ_20 = true;
		} else {
			MRJ_20 = false;
		}
	}

	/**
	 * Use this method to kick off a command line.  Returns true for success.
	 * Prints begin and end markers when bShowJVMMessages is set.
	 */
	public static boolean execCommandLine(String str, boolean bShowJVMMessages) {
		String[] cmdArray = formatCommandLine(str);

		try {
			if (bShowJVMMessages)
				System.err.println("EXEC 2----------------------------- BEGIN");

			// The process is started but never waited for, so true means only that exec did not
			// throw, not that the command succeeded.
			Runtime.getRuntime().exec(cmdArray, new String[] { "" });
		} catch (IOException e) {
			System.err.println("EXEC ------------------------------ ERROR");
			System.err.println("Your arguments were " + Arrays.asList(cmdArray));
			e.printStackTrace();

			System.err.println("EXEC ------------------------------ END");

			return false;
		}

		// Printed on every successful start, whether or not bShowJVMMessages is set.
		System.err.println("not waiting for process to complete.");

		if (bShowJVMMessages)
			System.err.println("EXEC ------------------------------ END");

		return true;
	}    

	public static String[] formatCommandLine(String str) {
		String[] cmdArray = getArgArray(str);

		formatCommandsForPlatform(cmdArray);

		return cmdArray;
	}

	/**
	 * Format the arguments of the string array for Mac OS, which may or may
	 * not have underlying (posix) formatting requirements.
	 */
	public static void formatCommandsForPlatform(String[] sArray) {
		/**
		 * Under MRJ 2.0 every argument is URL-encoded.
		 */
		for (int i = 0; i < sArray.length; i++) {
			// When MRJ_20 is false the array is left unchanged.
			if (MRJ_20) {
				sArray[i] = MacURLEncoder.encode(sArray[i]);
			}
		}
	}

	/**
	 * This method takes a string, and constructs an array of string tokens
	 * using MacQuotStrmTok.
	 *
	 * The tokenizer reports negative type codes for the kinds of tokens
	 * that are collected.
	 */
	public static String[] getArgArray(String instr) {
		Vector vec = new Vector();
		MacQuotStrmTok i = new MacQuotStrmTok(new StringReader(instr));

		try {
			String s;
			// getNextToken returns null at end of input; tokens of any other type are dropped, so
			// an empty or blank string gives an empty array.
			while ((s = i.getNextToken()) != null) {
				// only words and quoted tokens are kept
				if (i.getType() == MacQuotStrmTok.WORDS)
					vec.addElement(s);
				else if (i.getType() == MacQuotStrmTok.FULL_QUOTED)
					vec.addElement(s);
				else if (i.getType() == MacQuotStrmTok.HALF_QUOTED)
					vec.addElement(s);
			}
		}

		catch (Exception e) {
			// A tokenizer failure is only printed; the tokens collected before it are still
			// returned.
			e.printStackTrace();
		}
		String[] sArray = new String[vec.size()];
		vec.copyInto(sArray);
		return sArray;
	}
}
