/* Replacement of the Siemens phone API class of this name, which no registry serves:
 * the phone's speaker, handed on to MIDP 2.0's tone generator. */
package com.siemens.mp.game;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;

public class Sound
{
	/** plays a tone of the given frequency in Hz for the given time in ms */
	public static void playTone(int frequency, int ms)
	{
		// MIDP names a tone by its note number: 69 is A4, 440 Hz, and each semitone adds one
		int note = 69 + (int)Math.round(12 * Math.log(frequency / 440.0) / Math.log(2));
		try
		{
			Manager.playTone(note, ms, 100);
		}
		catch (MediaException e)
		{
		}
	}
}
