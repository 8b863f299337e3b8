/*
 * Plays sounds through two paths that update drives: one active track, switched by play and
 * resumeLast, and a priority queue of further tracks. Track objects are cached by name in tracks
 * and reused. processTrack moves a track one state per call, loading, prefetching and then
 * starting it, so both paths take several updates before sound starts. init must run before any
 * other call, since it creates the lists.
 */
package unnamed;

import java.util.Vector;

/**
 * Handles sound playback
 */
public final class SoundManager
{
    private static Vector tracks;

    private static int volume;

    private static boolean enabled;

    private static boolean queueing;

    private static Track lastTrack;

    private static Track activeTrack;

    /**
     * Set by play and resumeLast, and taken over as the active track on the next update while
     * sound is enabled.
     */
    private static Track pendingTrack;

    /**
     * A single slot for the latest queue request; update files it into queue in priority order.
     */
    private static Track queuedTrack;

    private static Vector queue;

    private static boolean paused;

    /**
     * True once the active track has reached the playing state; for a non-looping track it also
     * stops further processing.
     */
    private static boolean activeStarted;

    protected static void init()
    {
        enabled = true;
        paused = false;
        tracks = new Vector();
        queueing = true;
        queue = new Vector();
        volume = 100;
    }
    
    protected static void update()
    {
        if(enabled)
        {
            if(paused)
            {
                // While paused, every update stops the active track and drops the pending one, so
                // play calls made during a pause are lost.
                stop();
            }

            if(pendingTrack != null)
            {
                if(activeTrack != null)
                {
                    // A pending track with the same name as the active one is not stopped; it
                    // simply becomes active again and is processed anew.
                    if(!pendingTrack.name.equals(activeTrack.name))
                    {
                        activeTrack.stop();
                        activeTrack.deallocate();
                        activeTrack.close();
                    }
                }

                activeTrack = pendingTrack;
                pendingTrack = null;
                activeStarted = false;
            }
            
            if(activeTrack != null)
            {
                // activeStarted turns true once processTrack has started the track. A non-looping
                // track is then left alone until it leaves state 3, when it is closed and cleared.
                if(activeTrack.isLooping() || !activeStarted)
                {
                    activeStarted = processTrack(activeTrack);
                }
            }

            if(activeTrack != null)
            {
                if(!activeTrack.isLooping()
                    && activeStarted)
                {
                    if(activeTrack.getState() != 3)
                    {
                        activeStarted = false;
                        activeTrack.deallocate();
                        activeTrack.close();
                        activeTrack = null;
                    }
                }
            }
        }

        if(queuedTrack != null)
        {
            for(int i = 0; i < queue.size(); i++)
            {
                // The track goes in before the first entry of lower priority, so equal priorities
                // keep arrival order: [5, 3] with a new 3 becomes [5, 3, 3], and with a new 4
                // becomes [5, 4, 3].
                if(((Track)queue.elementAt(i)).priority < queuedTrack.priority)
                {
                    queue.insertElementAt(queuedTrack, i);
                    queuedTrack = null;
                    break;
                }
            }

            if(queuedTrack != null)
            {
                queue.addElement(queuedTrack);
                queuedTrack = null;
            }
        }

        if(queueing)
        {
            for(int i = 0; i < queue.size(); i++)
            {
                // Every entry before the first ready one is stepped once; only the first that
                // starts or is already playing is removed, so at most one entry leaves per update.
                if(processTrack((Track)queue.elementAt(i)))
                {
                    queue.removeElementAt(i);
                    break;
                }
            }
        }
        else
        {
            queue.removeAllElements();
        }
    }

    protected static void pause()
    {
        if(!paused)
        {
            stop();
            paused = true;
        }
    }

    protected static void resume()
    {
        paused = false;
    }

    /**
     * Sets the volume to the specified value
     * 
     * @param volume the volume to play sound at
     */
    public static void setVolume(int volume)
    {
        // The value is clamped to 0 to 100 and pushed to every cached track, including tracks that
        // are not playing.
        SoundManager.volume = RandomUtil.clamp(volume, 0, 100);

        for(int i = 0; i < tracks.size(); i++) 
        {
            ((Track)tracks.elementAt(i)).setVolume(SoundManager.volume);
        }
    }

    /**
     * Enables or disables sound
     * 
     * @param e true if sound is enabled, false otherwise
     */
    public static void setEnabled(boolean e)
    {
        enabled = e;

        if(!enabled)
        {
            stop();
        }
    }

    public static void setQueueing(boolean q)
    {
        queueing = q;

        if(!queueing)
        {
            queue.removeAllElements();
        }
    }

    /**
     * Checks if sound is enabled
     * 
     * @return true if sound is enabled, else false
     */
    public static boolean isEnabled()
    {
        return enabled;
    }

    /**
     * Plays the specified sound
     * @param sound the sound to play
     * @param loop true to play it looping
     */
    public static void play(String sound, boolean loop)
    {
        // Takes effect on the next update. An unknown name creates and caches a new track. Either
        // way the track is remembered for resumeLast.
        Track t = null;
        // Cleared first, so an earlier request in the same tick is replaced.
        pendingTrack = null;

        for(int i = 0; i < tracks.size(); i++) 
        {
            t = (Track)tracks.elementAt(i);

            if(t.name.equals(sound))
            {
                pendingTrack = t;
                break;
            }
        }

        if(pendingTrack == null)
        {
            pendingTrack = createTrack(sound);
        }

        pendingTrack.setLooping(loop);
        lastTrack = pendingTrack;
    }

    /**
     * Stops sound
     */
    public static void stop()
    {
        if(activeTrack != null)
        {
            activeTrack.stop();
            activeTrack.deallocate();
            activeTrack.close();
        }

        activeStarted = false;

        activeTrack = null;
        pendingTrack = null;
    }

    public final static void resumeLast()
    {
        if(lastTrack != null)
        {
            if(lastTrack.isLooping())
            {
                pendingTrack = lastTrack;
            }
        }
    }

    public final static void queue(String sound, int priority)
    {
        Track t = null;

        for(int i = 0; i < tracks.size(); i++)
        {
            t = (Track)tracks.elementAt(i);

            if(t.name.equals(sound))
            {
                if(queue.contains(t))
                {
                    return;
                }

                break;
            }

            // t is reset on each miss, so after the loop it is null unless the name was found.
            t = null;
        }

        if(t == null)
        {
            t = createTrack(sound);
        }

        t.priority = priority;

        // The new request takes the slot only if the slot is empty or holds a negative priority;
        // otherwise it is not queued, though its priority is still stored on the cached track.
        if(queuedTrack == null
            || queuedTrack.priority < 0)
        {
            queuedTrack = t;
        }
    }

    private static boolean processTrack(Track track)
    {
        switch(track.getState())
        {
        case 0:
        case 4:
            track.load();
            break;
        case 1:
            track.prefetch();
            break;
        // There is no break here: after start, the call returns true just as it does for state 3.
        case 2:
            track.setVolume(volume);
            track.start();
        case 3:
            return true;
        }

        return false;
    }

    private static Track createTrack(String sound)
    {
        Track track = Track.create(sound);
        tracks.addElement(track);

        return track;
    }
}
