/*
 * Tests compiler extraction at IDE startup end to end. Each test builds a copy of the bundle whose
 * tools folder holds a tarball with a stub arm-none-eabi-gcc, launches start.sh on it, and checks
 * the console log and the file under tools/compiler/bin. startIde polls the log until a condition
 * chosen by the test holds, then kills the IDE. The stub's content tells an extracted file apart
 * from one the test wrote itself.
 */
package fr.ac6.mcu.externaltools.arm_none.macos64.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.function.Predicate;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Starts the IDE with start.sh on a copy of the built bundle, its tools/ holding a small tarball of the test's own. */
public class ExtractToolsStartupTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private File bundle;
	private File gcc;
	private File console;

	@Before
	public void installBundle() throws Exception {
		bundle = new File(temp.getRoot(), "plugin");
		gcc = new File(bundle, "tools/compiler/bin/arm-none-eabi-gcc");
		console = new File(temp.getRoot(), "console.log");
		// $0 is the bundle and $1 the temp root; the stub is staged outside the bundle, then
		// tarred into the copy's tools folder, so target/classes must already contain tools/.
		String tarball = "cp -r target/classes \"$0\" && cd \"$1\" && mkdir -p compiler/bin && echo tarball > compiler/bin/arm-none-eabi-gcc"
				+ " && chmod +x compiler/bin/* && tar cjf \"$0/tools/compiler.tar.bz2\" compiler";
		assertEquals(0, new ProcessBuilder("bash", "-c", tarball, bundle.getPath(), temp.getRoot().getPath()).inheritIO().start().waitFor());
	}

	/** Runs the IDE until its console satisfies done (90 s at most), then two seconds more, and returns the console. */
	private String startIde(Predicate<String> done) throws Exception {
		Process ide = new ProcessBuilder("bash", "start.sh", bundle.getPath()).redirectErrorStream(true).redirectOutput(console).start();
		try {
			// 180 polls of 500 ms give the 90 s cap, and the whole log is reread on each poll.
			for (int i = 0; i < 180 && !done.test(new String(Files.readAllBytes(console.toPath()))); i++) {
				Thread.sleep(500);
			}
			Thread.sleep(2000);
		} finally {
			// The forcible kill sits in finally so the IDE never outlives a failed or interrupted
			// wait.
			ide.destroyForcibly().waitFor();
		}
		return new String(Files.readAllBytes(console.toPath()));
	}

	@Test
	public void extractsTheMissingCompiler() throws Exception {
		String out = startIde(log -> gcc.canExecute());
		assertTrue(out, out.contains("Compiler binary : " + gcc.getAbsolutePath()));
		// echo appends a newline, hence the trailing \n.
		assertEquals("tarball\n", Files.readString(gcc.toPath()));
	}

	@Test
	public void extractsAgainOnlyWhenTheCompilerIsNotExecutable() throws Exception {
		gcc.getParentFile().mkdirs();
		Files.writeString(gcc.toPath(), "installed");
		gcc.setExecutable(true);
		startIde(log -> log.contains("Compiler binary : "));
		assertEquals("installed", Files.readString(gcc.toPath()));

		// Clearing only the execute bit must be enough to make startup extract again over the
		// existing file.
		gcc.setExecutable(false);
		startIde(log -> gcc.canExecute());
		assertEquals("tarball\n", Files.readString(gcc.toPath()));
	}
}
