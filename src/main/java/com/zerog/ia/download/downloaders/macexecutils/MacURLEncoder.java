package com.zerog.ia.download.downloaders.macexecutils;

import java.net.URLEncoder;

/**
 * URL-encodes one command-line argument, as MRJ 2.0 expects.
 */
public class MacURLEncoder {
	public static String encode(String str) {
		// Without a charset, URLEncoder uses the platform's default encoding and turns spaces into
		// '+'.
		return URLEncoder.encode(str);
	}
}
