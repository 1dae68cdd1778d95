/*
 * Receives a trust change event together with the set of affected service strings.
 */
package unnamed;

public interface TrustChangeListener extends Listener {
    public void OnTrustChanged(TrustChangeEvent changeEvent, ObjectSet<String> affectedServices);
}
