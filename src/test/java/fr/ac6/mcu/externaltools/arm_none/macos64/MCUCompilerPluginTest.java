/*
 * Checks that getUniqueIdentifier returns PLUGIN_ID when the test never starts the plugin.
 */
package fr.ac6.mcu.externaltools.arm_none.macos64;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MCUCompilerPluginTest {

	@Test
	public void uniqueIdentifierIsPluginIdWhenNotStarted() {
		assertEquals(MCUCompilerPlugin.PLUGIN_ID, MCUCompilerPlugin.getUniqueIdentifier());
	}
}
