package com.ralrevan.api;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

import com.ralrevan.V2Test;

class VersionTest extends V2Test {

	@Test
	void printsBanner() throws Exception {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		PrintStream out = System.out;
		System.setOut(new PrintStream(buf));
		try {
			Version.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertTrue(buf.toString().contains("Version\t\t: V2.0.2.0"), buf.toString());
	}
}
