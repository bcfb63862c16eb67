package com.lanbelor.xds.codes;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

/**
 * The tests' configuration: a copy of src/test/resources/spiritCfg in a new temporary folder, set
 * as spiritCfgDir before the first mapper loads (surefire runs each test class in its own JVM).
 */
public class CodesTestCfg {

	public static Path copy() throws Exception {
		Path src = Paths.get(CodesTestCfg.class.getResource("/spiritCfg").toURI());
		Path dst = Files.createTempDirectory("spiritCfg");
		try (Stream<Path> s = Files.walk(src)) {
			for (Path p : (Iterable<Path>) s::iterator) {
				Files.copy(p, dst.resolve(src.relativize(p).toString()), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
			}
		}
		System.setProperty("spiritCfgDir", dst.toString());
		return dst;
	}

	public static File resource(String name) throws Exception {
		return new File(CodesTestCfg.class.getResource("/" + name).toURI());
	}

	public interface Main {
		void run() throws Exception;
	}

	/** What main writes to stdout. */
	public static String stdoutOf(Main main) throws Exception {
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			main.run();
		} finally {
			System.setOut(old);
		}
		return out.toString();
	}
}
