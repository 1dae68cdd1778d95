/*
 * Holds a user id and market string, both fixed at construction and exposed only through getters.
 */
package quabevio.melvovio.amazon.data;

public class iUserData {

    private final String id;
    private final String market;


    public iUserData(String id, String market) {

        this.id = id;
        this.market = market;

    }

    public String getId() {
        return id;
    }

    public String getMarket() {
        return market;
    }


}
