/*
 * Declares a listener that can supply an audio location.
 */
package unnamed;

public interface HasAudioLocation extends Listener
{
    AudioLocation getAudioLocation();
}
