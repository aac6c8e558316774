package ezek.eccqs;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Runs the case server stand-in as the README does: java stubs/CaseServer.java 8080 [args], and
 * keeps the requests that it logs.
 */
class StandIn {
	/**
	 * Synchronized because the reader thread adds lines while a test may read them.
	 */
	static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	private static Process process;

	static void start(String... args) throws Exception {
		List<String> command = new ArrayList<String>(Arrays.asList(
				System.getProperty("java.home") + "/bin/java", "stubs/CaseServer.java", "8080"));
		command.addAll(Arrays.asList(args));
		process = new ProcessBuilder(command).redirectErrorStream(true).start();
		final BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
		String first = out.readLine();
		// A null first line means the process ended before printing; stderr is merged, so its
		// error text appears in the exception.
		if (first == null || !first.startsWith("CaseServer on"))
			throw new IllegalStateException("the stand-in did not start: " + first);
		requests.clear();
		new Thread(new Runnable() {
			public void run() {
				try {
					for (String line; (line = out.readLine()) != null;)
						requests.add(line);
				} catch (Exception e) {
				}
			}
		}).start();
	}

	static void stop() throws Exception {
		if (process != null) {
			process.destroy();
			process.waitFor();
			process = null;
		}
	}
}
