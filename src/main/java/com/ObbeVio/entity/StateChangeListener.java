/*
 * Callback interface for reporting per-channel changes: audio, recording, playback, talk,
 * control-button visibility, stream type, and numeric state with a message.
 */
package com.ObbeVio.entity;

public abstract interface StateChangeListener {
	abstract public void isAudio(int channel, boolean isAudioOn);

	abstract public void isRecord(int channel, boolean isRecordOn);

	abstract public void isPlaying(int channel, boolean isPlay);

	abstract public void isTalk(int channel, boolean isTalking);

	abstract public void stateChange(int channel, int state, String msg);

	abstract public void showControlBtn(int channel, boolean isShow);
	
	abstract public void isMainStream(int channel, int nStreamType);
}
