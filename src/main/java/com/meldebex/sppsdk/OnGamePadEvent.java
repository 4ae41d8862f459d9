package com.meldebex.sppsdk;

public interface OnGamePadEvent {
	/**
	 * Receives button numbers 1 to 16.
	 */
	public void buttonClick(int action);
	/**
	 * action: 0 began, 1 moved, 2 ended; count is the slot, 0 to 3.
	 */
	public void touch(int action, int count, float x, float y);
	public void sendMessage(String msg);
}
