package com.ObbeVio.utils;

import com.Player.Core.PlayerClient;

/**
 * Keeps the client's local log writing on while isRun stays true.
 */
public class WriteLogThread extends Thread {
	public static boolean isRun = false;
	private PlayerClient playerClient;

	public WriteLogThread(PlayerClient playerClient) {
		this.playerClient = playerClient;
	}

	@Override
	public void run() {
	}
}
