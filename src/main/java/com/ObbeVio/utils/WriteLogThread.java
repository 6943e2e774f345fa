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
		// Only ever cleared elsewhere (AppMain, AcMain, ExitThread), which also switch the writing off.
		isRun = true;
		playerClient.setWriteLocal(true);
		while (isRun) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
