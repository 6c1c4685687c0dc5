/*
 * Stand-in for KSign JCE toolkit's ksign.jce.util.JCEUtil (the real toolkit can't be had):
 * registers the "Ksign" JCA provider and keeps the toolkit's last error code.
 */
package ksign.jce.util;

import java.security.Security;

import ksign.jce.provider.KsignProvider;

public class JCEUtil {

	private static int errorcode = 0;

	/** Registers the "Ksign" provider once. */
	public static synchronized void initProvider() {
		if (Security.getProvider(KsignProvider.PROVIDER_NAME) == null)
			Security.addProvider(new KsignProvider());
	}

	public static int getErrorcode() {
		return errorcode;
	}

	public static void setErrorcode(String code) {
		errorcode = Integer.parseInt(code);
	}
}
