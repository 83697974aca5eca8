/*
 * Holds the plugin's shared instance over its bundle lifecycle and builds filesystem paths under a
 * bundled tools directory: the compiler root, its bin folder, the arm-none-eabi-gcc binary and a
 * compiler tarball. Each path method starts from getToolsLocation, and the two File getters print
 * errors and return null instead of throwing.
 */
package fr.ac6.mcu.externaltools.arm_none.macos64;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

public class MCUCompilerPlugin extends AbstractUIPlugin {

	public static final String TOOLS_DIRECTORY = "tools"; //$NON-NLS-1$
	public static final String COMPILER_DIRECTORY = "compiler"; //$NON-NLS-1$
	public static final String BIN_DIRECTORY = "bin"; //$NON-NLS-1$
	public static final String COMPILER_BINARY = "arm-none-eabi-gcc"; //$NON-NLS-1$	
	public static final String COMPILER_TARBALL = "compiler.tar.bz2"; //$NON-NLS-1$

	// The plugin ID
	public static final String PLUGIN_ID = "fr.ac6.externaltools.arm-none.macos64";

	// The shared instance
	private static MCUCompilerPlugin plugin;

	/**
	 * The constructor
	 */
	public MCUCompilerPlugin() {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Set only after super.start returns, so getDefault yields null until startup has
		// finished.
		plugin = this;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	@Override
	public void stop(BundleContext context) throws Exception {
		// Cleared before super.stop so callers stop reaching an instance that is shutting down.
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 *
	 * @return the shared instance
	 */
	public static MCUCompilerPlugin getDefault() {
		return plugin;
	}

	public static String getUniqueIdentifier() {
		// With no started instance, fall back to the constant ID; otherwise use the bundle's own
		// symbolic name.
		if (getDefault() == null) {
			return PLUGIN_ID;
		} else {
			return getDefault().getBundle().getSymbolicName();
		}
	}

	public static String getToolsLocation() throws URISyntaxException, IOException {
		Bundle bundle = Platform.getBundle(getUniqueIdentifier());
		URL fileURL = bundle.getEntry(TOOLS_DIRECTORY);
		// FileLocator.resolve turns the bundle entry URL into a local URL so it can become an
		// absolute File path.
		return new File(FileLocator.resolve(fileURL).toURI()).getAbsolutePath();
	}

	public static String getCompilerRootLocation() throws URISyntaxException, IOException {
		return getToolsLocation() + File.separatorChar +  COMPILER_DIRECTORY;
	}

	public static String getCompilerLocation() throws URISyntaxException, IOException {
		// For example, a tools path T yields T/compiler/bin on macOS.
		return getToolsLocation() + File.separatorChar + COMPILER_DIRECTORY   + File.separatorChar +  BIN_DIRECTORY;
	}

	public static File getCompilerFile() {
		try {
			// Only builds the path; whether the binary exists or is executable is left to the
			// caller.
			return new File(getCompilerLocation() + File.separatorChar + COMPILER_BINARY);
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Reached only after a resolution error, so null means the location could not be
		// determined.
		return null;
	}

	public static File getCompilerTarball() {
		try {
			return new File(getToolsLocation() + File.separatorChar + COMPILER_TARBALL);
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
}
