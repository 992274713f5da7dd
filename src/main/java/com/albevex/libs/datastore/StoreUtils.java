/*
 * Runs an external command and gathers its standard output as text, and hands header values back
 * unchanged.
 */
package com.albevex.libs.datastore;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public final class StoreUtils {

	/**
	 * Runs a shell command and returns its output, or the error text when it cannot run.
	 */
	public static String runCommand(String command) {
		StringBuilder output = new StringBuilder();
		try {
			// Runtime.exec(String) splits the command on whitespace with no shell quoting, so no
			// argument can contain a space.
			Process process = Runtime.getRuntime().exec(command);
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					process.getInputStream()));
			String line;
			// Each line gets a '\n' appended, so output that is not empty ends with a newline.
			// Standard error is never read.
			while ((line = reader.readLine()) != null)
				output.append(line).append('\n');
			reader.close();
			process.waitFor();
		} catch (IOException e) {
			// An exception's text is returned in place of the output, so a caller cannot tell a
			// failure from output by the return type.
			return e.toString();
		} catch (InterruptedException e) {
			return e.toString();
		}
		return output.toString();
	}

	/**
	 * The guard value written around a header value; readers skip it unchecked.
	 */
	public static long paddingValue(long value) {
		return value;
	}
}
