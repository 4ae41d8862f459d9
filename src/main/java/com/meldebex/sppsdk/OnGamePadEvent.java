package com.meldebex.sppsdk;

public interface OnGamePadEvent {
	/**
	 * Receives button numbers 1 to 16.
	 */
	public void buttonClick(int button);
	/**
	 * action: 0 began, 1 moved, 2 ended; slot is 0 to 3.
	 */
	public void touch(int action, int slot, float x, float y);
	public void sendMessage(String msg);
}
