/*
 * Builds the HTTPS endpoint that receipt requests are posted to.
 */
package unnamed;

public final class ReceiptUrls {
  public static String getReceiptUrl() {
    return OTString.joinStrings("", new String[]{"https://", "privacy.example", "/api/v1", "/consent", "/receipt"});
  }
}
