package quabevio.melvovio.audio.events;

/**
 * A new player replaced the previous one; listeners attach to it.
 */
public class NewPlayerInstance {

    public NewPlayerInstance() {}
}
