/*
 * Before each test it starts a game server serving a fresh temporary folder and launches the app
 * into AppActivity; after each test the server stops.
 */
package org.cocos2dx.lua;

import gameserver.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/** Tests of what Lua calls: the game server runs, and the app has entered AppActivity. */
abstract class InGame {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	GameServer server;
	AppActivity game;

	@Before
	public void enterGame() throws Exception {
		server = Support.server(folder.getRoot());
		game = Support.enterGame();
	}

	@After
	public void stopServer() {
		server.stop();
	}
}
