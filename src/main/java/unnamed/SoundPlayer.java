/*
 * Plays sounds through MMAPI Players, building on SoundBase's getPlayer, prefetch, volume and
 * loopCount. createPlayer picks a content type from the first byte of the sound data. prefetch
 * realizes the player after the base prefetch, and play rewinds the player, starts it and sets its
 * volume. currentId tracks the one sound treated as current, with -1 meaning none; applyVolume,
 * stop and isPlaying all depend on it.
 */
package unnamed;

import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer extends SoundBase {
	
	public SoundPlayer() {
		super();	       
		// Passing null lists the content types for all protocols. Finding audio/x-wav selects that
		// type for WAV data in createPlayer.
		String[] s = Manager.getSupportedContentTypes(null);
				
		for(int i=0; i<s.length; i++)
		{
			if(s[i].equals("audio/x-wav")) 
			{				
				supportsWav = true;
				break;
			}                    
		}
	}	
    
    public final void applyVolume(int newVolume) {
    	super.applyVolume(newVolume);
    	
		// Only the current sound's player takes the new level at once; others get it from
		// getVolume when next played.
		if(this.currentId == -1) {
			return;
		}
	
		Player player;
		if((player =(Player) super.getPlayer(this.currentId)) == null) {
			return;
		}
		
		VolumeControl v = (VolumeControl)player.getControl("VolumeControl");
		if(v != null) v.setLevel(volume);
    }
    
    public final Object createPlayer(byte[] data) {
        String contentType = null;

        // The first byte picks the format: 'M' for MIDI, '#' for AMR, 'R' for WAV. Any other byte
        // yields null.
        switch (data[0]) {
            case 77: // 'M'
                contentType = "audio/midi";
            break;
            case 35: // '#'
                contentType = "audio/amr";
            break;
            case 82: // 'R'
            	if(supportsWav)
            		contentType="audio/x-wav";
            	else
            		contentType = "audio/wav";
            break;
        }
        
        if (contentType == null) {
            if (DebugFlags.isEnabled()) {
                Logger.log("SDKSoundcreatePlayer::Content type of the sound not recognized", 4);
            }
            return null;
        }
        if (DebugFlags.isEnabled()) {
            Logger.log("SDKSoundcreatePlayer::A valid content type detected :" + contentType, 1);
        }
        Player player = null;
        // A creation failure is logged when debugging is on, and null is returned.
        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            player = Manager.createPlayer(bais, contentType);
            bais.close();
        } catch (Exception e) {
            if (DebugFlags.isEnabled()) {
                Logger.log("SDKSoundcreatePlayer::Exception while trying to create player: " + e.getMessage(), 4);
            }
        }
        return player;
    }    

    public final void prefetch(int id) {
        super.prefetch(id);
        try {
			((Player)getPlayer(id)).realize();
		}
        catch (Exception e) {
            if (DebugFlags.isEnabled()) {
                Logger.log("SDKSound An error occured while trying to prefecth the sound  :" + id + " " + e.getMessage(), 3);
            }
        }        
    }
    
    public final void play(int id) {        
        Player p = (Player) getPlayer(id);

        if (p == null) {
            return;
        }
        
        try {        	
            // Rewinding to time 0 makes every play start from the beginning with the base loop
            // count; failures here are ignored, and start is still tried.
            p.setLoopCount(loopCount);
            p.setMediaTime(0L);
        }
        catch (Exception e) {  }

        try {
            p.start();
            
			VolumeControl v = (VolumeControl)p.getControl("VolumeControl");
			if(v != null) v.setLevel(super.getVolume());
        } catch (Exception e) { return; }
        // currentId is set only when start succeeds; a player with no volume control plays at its
        // own level.
        currentId = id;
    }
    
    public final void stop(int id) {
		if (this.currentId == -1) {
			return;
		}
		
		Player p;
		if((p = (Player) super.getPlayer(id)) == null) {
			return;
		}

		try {			
			// A started player is stopped, which leaves it prefetched, so the next check
			// deallocates it as well. A player that is only realized is left as it is.
			if (p.getState() == Player.STARTED) {
		        if (DebugFlags.isEnabled()) {
		            Logger.log("SDKSound Stop the sound ID :" + id, 1);
		        }
				p.stop();		
			}
			
			if (p.getState() == Player.PREFETCHED) {
		        p.deallocate();
		    }
		}
		catch (Exception e) 
		{
			if (DebugFlags.isEnabled()) {
			    Logger.log("SDKSound An error occured while stopping the sound :" + id + ":" + e.getMessage(), 4);
			}
			return;
		}
		
		// Left unchanged when stopping fails, so isPlaying still reports the old id, and when
		// another sound than the current one was stopped.
		if(id == currentId) currentId = -1;
    }
    
    public final void vibrate(int i) {
		// Scales the argument by the device's max volume over its volume steps, multiplying first.
		// For example, 10 with 100 and 10 gives 100 milliseconds.
		int millis = i * DeviceInfo.getMaxVolume() / DeviceInfo.getVolumeSteps();
		Display d = Display.getDisplay(Logger.midlet);
		d.vibrate(millis);
    }    
    
    public final boolean isPlaying() {
		// Returns true only while the current player is in STARTED. One that has played to its end
		// reports false even though currentId stays set.
		if (this.currentId == -1) {
			return false;
		}
		
		if(((Player)super.getPlayer(this.currentId)).getState() == Player.STARTED) {
		    return true;
		}
		
		return false;
    }   
           
}
