/*
 * Prints a framed banner to standard output, with the version reported by EpkiApi.getVersion() and
 * a fixed last-update string.
 */
package com.ralrevan.api;

public class Version {

    /**
     * Set by hand; it is never derived from EpkiApi.
     */
    static final String last_update = "2011.08.04";

	public static void main(String[] args) throws Exception {

	    System.out.println("\n\t<EPKIAPI>");
	    System.out.println("\t--------------------------------------------------------------");
	    System.out.println("\tVersion\t\t: " + EpkiApi.getVersion());
	    System.out.println("\tLast update\t: " + last_update);
	    System.out.println("\t--------------------------------------------------------------");

	}
}
