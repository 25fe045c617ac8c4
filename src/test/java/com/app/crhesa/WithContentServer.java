/*
 * Base for tests that need the content server. Before each test it resets the device's data folder
 * and starts a server that writes what it receives into a temporary folder; after each test it
 * stops that server.
 */
package com.app.crhesa;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import contentserver.ContentServer;

/**
 * Tests on a fresh device (no save.db yet) with the stand-in content server running; it keeps
 * what it receives in a temporary folder.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class WithContentServer {
	/**
	 * JUnit creates this folder before each test and deletes it afterwards.
	 */
	@Rule
	public TemporaryFolder received = new TemporaryFolder();

	ContentServer server;

	@Before
	public void freshDeviceAndServer() {
		Device.dataFolder(true);
		server = Device.server(received.getRoot());
	}

	@After
	public void stopServer() {
		server.stop();
	}
}
