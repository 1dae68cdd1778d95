package stubs.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in (issue 17), part of {@link LocalServer}: the sign-in service. It keeps in memory the
 * accounts that sign-up creates (e-mail, password, customer id) and one anonymous account per
 * device (its platudid) that has no credentials yet. Answers as MelvoVioAccountManager reads them:
 * - login/ and create_account/: a "login" document with status, reason and customerId;
 * - inform_anonymous_sign_in_action: a "signIn" document whose action tells the client what to do
 *   with the device's anonymous account (credential it, merge it into an existing account, wrong
 *   password, or none);
 * - credential_anonymous_account and merge_anonymous_account: a "credential" or "merge" document
 *   with a success or error child (message, code);
 * - do_forgot.php: a page saying "Email Sent" for a known address (the mail goes to the outbox),
 *   and no such text for an unknown one.
 * Transport-free: each method takes the request's form parameters and gives the answer's body.
 */
public final class Accounts {
    /** One account: signed up (e-mail and password) or anonymous (a device, no e-mail yet). */
    static final class Account {
        final long id;
        String email;
        String password;

        Account(long id) { this.id = id; }
    }

    private static final Map<Long, Account> byId = new HashMap<>();
    private static final Map<String, Account> byEmail = new HashMap<>();
    private static final Map<String, Account> anonymousByDevice = new HashMap<>();
    /** The password-reset mails sent, one address each. */
    static final List<String> outbox = new ArrayList<>();
    private static long nextId = 1001;

    private Accounts() { }

    private static String key(String email) { return email.trim().toLowerCase(Locale.ROOT); }

    private static boolean validEmail(String email) { return email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"); }

    private static String esc(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static Account add() {
        Account account = new Account(nextId++);
        byId.put(account.id, account);
        return account;
    }

    /** The signed-up account with this e-mail and password, or null. */
    static synchronized Account signedIn(String email, String password) {
        Account account = email == null ? null : byEmail.get(key(email));
        return account != null && account.password.equals(password) ? account : null;
    }

    /**
     * The customer a store request stands for: the account of its user/pass (or email/pass), else
     * the anonymous account of its device (platudid), made on first use.
     */
    public static synchronized long customer(Map<String, String> params) {
        String email = params.containsKey("email") ? params.get("email") : params.get("user");
        Account account = signedIn(email, params.get("pass"));
        if (account != null) return account.id;
        String device = params.get("platudid");
        if (device == null) return 0;
        account = anonymousByDevice.get(device);
        if (account == null) anonymousByDevice.put(device, account = add());
        return account.id;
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
        Account account = byEmail.get(key(email));
        if (create && account == null) {
            if (!validEmail(email)) return login("failure", "invalid email", 0);
            account = add();
            account.email = email;
            account.password = password;
            byEmail.put(key(email), account);
            return login("success", null, account.id);
        }
        // A create for an address that already has this password signs in to it: the client asks
        // again after credential_anonymous_account has given the address to the device's account.
        if (account != null && account.password.equals(password)) return login("success", null, account.id);
        return login("failure", create ? "existing email" : "invalid credentials", 0);
    }

    /** inform_anonymous_sign_in_action: POST email, pass, platudid. */
    public static synchronized String informAnonymousSignIn(Map<String, String> params) {
        String action;
        Account known = byEmail.get(key(params.getOrDefault("email", "")));
        if (!anonymousByDevice.containsKey(params.get("platudid"))) action = "none";
        else if (known == null) action = "credential_anonymous_account";
        else if (known.password.equals(params.get("pass"))) action = "merge_anonymous_account";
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
        Account account = anonymousByDevice.get(params.get("platudid"));
        if (account == null) return result("credential", false, "no anonymous account", 404);
        if (email.isEmpty() || password.isEmpty()) return result("credential", false, "missing email or password", 400);
        if (!validEmail(email)) return result("credential", false, "invalid email", 400);
        if (byEmail.containsKey(key(email))) return result("credential", false, "existing email", 409);
        anonymousByDevice.remove(params.get("platudid"));
        account.email = email;
        account.password = password;
        byEmail.put(key(email), account);
        return result("credential", true, "account created", 200);
    }

    /**
     * merge_anonymous_account: POST email, pass, platudid; the device's anonymous account goes into
     * the account of those credentials (its synced items with it) and is gone.
     */
    public static synchronized String mergeAnonymous(Map<String, String> params) {
        Account target = signedIn(params.get("email"), params.get("pass"));
        if (target == null) return result("merge", false, "invalid credentials", 401);
        Account anonymous = anonymousByDevice.remove(params.get("platudid"));
        if (anonymous == null) return result("merge", false, "no anonymous account", 404);
        byId.remove(anonymous.id);
        Sync.merge(anonymous.id, target.id);
        return result("merge", true, "accounts merged", 200);
    }

    /** do_forgot.php: POST email. */
    public static synchronized String forgotPassword(Map<String, String> params) {
        String email = params.getOrDefault("email", "");
        if (byEmail.containsKey(key(email))) {
            outbox.add(email);
            return "<html><body><p>Email Sent to " + esc(email) + ". Follow its link to choose a new password.</p></body></html>";
        }
        return "<html><body><p>No account uses " + esc(email) + ".</p></body></html>";
    }
}
