package fr.ac6.mcu.externaltools.arm_none.macos64.startup;

import fr.ac6.mcu.externaltools.arm_none.macos64.MCUCompilerPlugin;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URISyntaxException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IStartup;

public class ExtractToolsStartup implements IStartup {

	@Override
	public void earlyStartup() {			
		IRunnableWithProgress job = new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor) {
				extractCompiler(monitor);
			}
		};
		// If the compiler is missing or not executable, extract it under a progress dialog
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				File compilerFile = MCUCompilerPlugin.getCompilerFile();
				System.err.println("Compiler binary : "+compilerFile);
				// A null file also triggers extraction; extractCompiler then does nothing if the
				// tarball is absent.
				if (compilerFile == null || !compilerFile.exists() || !compilerFile.canExecute()) {							
					Shell shell = new Shell();
					try {
						// Forked and not cancelable, so the job runs off the UI thread. Errors are
						// swallowed, and a still-missing compiler triggers another attempt at the
						// next startup.
						new ProgressMonitorDialog(shell).run(true, false, job);
					} catch (InvocationTargetException | InterruptedException e) {
					} finally {
						shell.dispose();
					}
				}
			}
		});
	}

	private void extractCompiler(IProgressMonitor monitor) {
		try {		
			File compilerTarball = MCUCompilerPlugin.getCompilerTarball();
			System.err.println("Compiler tarball : "+compilerTarball);
			if (compilerTarball != null && compilerTarball.exists()) {
				// The tarball path is passed as a positional argument so the shell does not interpret it
				String[] cmd = {"/bin/bash", "-c", "tar xf \"$1\"", "bash", compilerTarball.getAbsolutePath()};
				// UNKNOWN shows indeterminate progress because tar reports none.
				monitor.beginTask("Initializing GNU ARM GCC Compiler... (please wait)", IProgressMonitor.UNKNOWN);
				// Runs in the tools directory so the archive extracts there; waitFor blocks until
				// tar exits, and a failed tar is reported like the other errors.
				if (Runtime.getRuntime().exec(cmd, null, new File(MCUCompilerPlugin.getToolsLocation())).waitFor() != 0) {
					throw new IOException("Compiler extraction failed : "+compilerTarball);
				}
				monitor.done();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
	}
}
