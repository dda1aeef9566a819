/*
 * A thread whose run body is empty, so starting it does no work.
 */
package com.norlarex.pianox;

public class SongPreview extends Thread  {
	@Override
	public void run()
	{
	}
}
