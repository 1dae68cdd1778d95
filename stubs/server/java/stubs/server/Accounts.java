package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;

/**
 * Stand-in, part of {@link LocalServer}: the sign-in service, and the one list of
 * accounts that the store reads too. The accounts are data/accounts.json (id, email, password,
 * owned products) and those that sign-up adds, kept in memory for the run; a device (its
 * platudid) without credentials gets an anonymous account (id, owned) when it registers a product.
 * Answers as MelvoVioAccountManager reads them, under www.readerapp.example/store/:
 * - br5/app/in-app/xml/login/ and create_account/: a "login" document (status, reason, customerId);
 * - inform_anonymous_sign_in_action: a "signIn" document whose action tells the client what to do
 *   with the device's anonymous account: credential it (an unknown e-mail), merge it into the
 *   account (known e-mail, right password), invalid_login (wrong password), or none;
 * - credential_anonymous_account and merge_anonymous_account: a "credential" or "merge" document
 *   with a success or error child (message, code); a merge moves the anonymous account's products
 *   into the account;
 * - do_forgot.php: a page saying "Email Sent" for a known address (the mail goes to the outbox),
 *   and no such text for an unknown one.
 */
public final class Accounts {
    static final String XML = Store.XML;

    private static JsonArray accounts;
    private static final Map<String, JsonObject> anonymousByDevice = new HashMap<>();
    /** The password-reset mails sent, one address each. */
    static final List<String> outbox = new ArrayList<>();
    private static long nextId;

    private Accounts() { }

    static void routes() {
        LocalServer.route(XML + "login/", call -> xml(login(call.params, false)));
        LocalServer.route(XML + "create_account/", call -> xml(login(call.params, true)));
        LocalServer.route(XML + "inform_anonymous_sign_in_action", call -> xml(informAnonymousSignIn(call.params)));
        LocalServer.route(XML + "credential_anonymous_account", call -> xml(credentialAnonymous(call.params)));
        LocalServer.route(XML + "merge_anonymous_account", call -> xml(mergeAnonymous(call.params)));
        LocalServer.route(Store.HOST + "/store/do_forgot.php", call -> LocalServer.ok("text/html", forgotPassword(call.params)));
    }

    private static MockResponse xml(String body) { return LocalServer.ok("text/xml", body); }

    /** All signed-up accounts (the store's list too). */
    static synchronized JsonArray all() {
        if (accounts == null) {
            try {
                accounts = JsonParser.parseString(Files.readString(LocalServer.data("accounts.json"))).getAsJsonObject().getAsJsonArray("accounts");
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            for (JsonElement a : accounts) nextId = Math.max(nextId, a.getAsJsonObject().get("id").getAsLong());
        }
        return accounts;
    }

    private static String email(JsonObject account) { return account.get("email").getAsString(); }

    private static boolean validEmail(String email) { return email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"); }

    private static String esc(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static JsonObject add(String email, String password) {
        JsonObject account = new JsonObject();
        account.addProperty("id", ++nextId);
        if (email != null) {
            account.addProperty("email", email);
            account.addProperty("password", password);
            all().add(account);
        }
        account.add("owned", new JsonArray());
        return account;
    }

    /** The signed-up account with this e-mail, or null. */
    private static JsonObject byEmail(String email) {
        for (JsonElement e : all())
            if (email != null && email(e.getAsJsonObject()).equalsIgnoreCase(email.trim())) return e.getAsJsonObject();
        return null;
    }

    /** The store takes the product back from the account (a refund): its downloads are refused from then on. */
    public static synchronized void refund(String email, String password, long productId) {
        signedIn(email, password).getAsJsonArray("owned").remove(new JsonPrimitive(productId));
    }

    /** The signed-up account with this e-mail and password, or null. */
    static synchronized JsonObject signedIn(String email, String password) {
        JsonObject account = byEmail(email);
        return account != null && account.get("password").getAsString().equals(password) ? account : null;
    }

    /**
     * The account a store request stands for: the one its user (or email) and pass name, else the
     * anonymous account of its device (platudid), made first when registering asks for it.
     */
    static synchronized JsonObject account(Map<String, String> params, boolean register) {
        JsonObject account = signedIn(params.containsKey("user") ? params.get("user") : params.get("email"), params.get("pass"));
        String device = params.get("platudid");
        if (account != null || device == null) return account;
        if (register && !anonymousByDevice.containsKey(device)) anonymousByDevice.put(device, add(null, null));
        return anonymousByDevice.get(device);
    }

    private static String login(String status, String reason, long customerId) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<login><status>" + status + "</status>"
                + (reason == null ? "" : "<reason>" + reason + "</reason>")
                + (customerId > 0 ? "<customerId>" + customerId + "</customerId>" : "") + "</login>";
    }

    /** login/ (create false) and create_account/ (create true): POST email, pass. */
    public static synchronized String login(Map<String, String> params, boolean create) {
        String email = params.getOrDefault("email", "");
        String password = params.getOrDefault("pass", "");
        if (email.isEmpty() || password.isEmpty()) return login("failure", "missing email or password", 0);
        JsonObject account = byEmail(email);
        if (create && account == null) {
            if (!validEmail(email)) return login("failure", "invalid email", 0);
            return login("success", null, add(email, password).get("id").getAsLong());
        }
        // A create for an address that already has this password signs in to it: the client asks
        // again after credential_anonymous_account has given the address to the device's account.
        if (account != null && account.get("password").getAsString().equals(password))
            return login("success", null, account.get("id").getAsLong());
        return login("failure", create ? "existing email" : "invalid credentials", 0);
    }

    /** inform_anonymous_sign_in_action: POST email, pass, platudid. */
    public static synchronized String informAnonymousSignIn(Map<String, String> params) {
        String action;
        JsonObject known = byEmail(params.get("email"));
        if (!anonymousByDevice.containsKey(params.get("platudid"))) action = "none";
        else if (known == null) action = "credential_anonymous_account";
        else if (known.get("password").getAsString().equals(params.get("pass"))) action = "merge_anonymous_account";
        else action = "invalid_login";
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<signIn><action>" + action + "</action></signIn>";
    }

    private static String result(String root, boolean success, String message, int code) {
        String child = success ? "success" : "error";
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<" + root + "><" + child + "><message>" + esc(message)
                + "</message><code>" + code + "</code></" + child + "></" + root + ">";
    }

    /** credential_anonymous_account: POST email, pass, platudid; the device's account takes them. */
    public static synchronized String credentialAnonymous(Map<String, String> params) {
        String email = params.getOrDefault("email", "");
        String password = params.getOrDefault("pass", "");
        JsonObject account = anonymousByDevice.get(params.get("platudid"));
        if (account == null) return result("credential", false, "no anonymous account", 404);
        if (email.isEmpty() || password.isEmpty()) return result("credential", false, "missing email or password", 400);
        if (!validEmail(email)) return result("credential", false, "invalid email", 400);
        if (byEmail(email) != null) return result("credential", false, "existing email", 409);
        anonymousByDevice.remove(params.get("platudid"));
        account.addProperty("email", email);
        account.addProperty("password", password);
        all().add(account);
        return result("credential", true, "account created", 200);
    }

    /**
     * merge_anonymous_account: POST email, pass, platudid; the device's anonymous account goes into
     * the account of those credentials (its products with it) and is gone.
     */
    public static synchronized String mergeAnonymous(Map<String, String> params) {
        JsonObject target = signedIn(params.get("email"), params.get("pass"));
        if (target == null) return result("merge", false, "invalid credentials", 401);
        JsonObject anonymous = anonymousByDevice.remove(params.get("platudid"));
        if (anonymous == null) return result("merge", false, "no anonymous account", 404);
        for (JsonElement id : anonymous.getAsJsonArray("owned"))
            if (!target.getAsJsonArray("owned").contains(id)) target.getAsJsonArray("owned").add(id);
        return result("merge", true, "accounts merged", 200);
    }

    /** do_forgot.php: POST email. */
    public static synchronized String forgotPassword(Map<String, String> params) {
        String email = params.getOrDefault("email", "");
        if (byEmail(email) != null) {
            outbox.add(email);
            return "<html><body><p>Email Sent to " + esc(email) + ". Follow its link to choose a new password.</p></body></html>";
        }
        return "<html><body><p>No account uses " + esc(email) + ".</p></body></html>";
    }
}
