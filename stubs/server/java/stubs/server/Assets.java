package stubs.server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.MonthDay;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import okhttp3.mockwebserver.MockResponse;

/**
 * Stand-in, part of {@link LocalServer}: the app's static assets.
 * - www.vendor.example/static/app_assets/timeouts.json and config.example/appirater (the rating
 *   prompt's settings): the files data/timeouts.json and data/appirater.json.
 * - votd.example/MM_DD_CODE.jpg: the verse-of-the-day picture of a day and translation (NIV, NKJV,
 *   KJV, NVI), made at request time as a plain placeholder: one solid disc on a background, the
 *   colour telling the translations apart. Other names, days or codes: 404.
 */
final class Assets {
    private static final Pattern VOTD = Pattern.compile("/(\\d\\d)_(\\d\\d)_([A-Z]+)\\.jpg");
    private static final Map<String, Color> COLOURS = Map.of(
            "NIV", new Color(0x1565C0), "NKJV", new Color(0x2E7D32), "KJV", new Color(0x6A1B9A), "NVI", new Color(0xC62828));

    private Assets() { }

    static void routes() {
        LocalServer.route("www.vendor.example/static/app_assets/timeouts.json",
                call -> LocalServer.file("application/json", LocalServer.data("timeouts.json")));
        LocalServer.route("config.example/appirater", call -> LocalServer.file("application/json", LocalServer.data("appirater.json")));
        LocalServer.route("votd.example/", call -> {
            Matcher m = VOTD.matcher(call.path);
            Color colour = m.matches() ? COLOURS.get(m.group(3)) : null;
            if (colour == null || !validDay(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2))))
                return new MockResponse().setResponseCode(404);
            BufferedImage image = new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, 320, 180);
            g.setColor(colour);
            g.fillOval(100, 30, 120, 120);
            g.dispose();
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            ImageIO.write(image, "jpg", jpeg);
            return new MockResponse().setHeader("Content-Type", "image/jpeg").setBody(new okio.Buffer().write(jpeg.toByteArray()));
        });
    }

    private static boolean validDay(int month, int day) {
        try {
            MonthDay.of(month, day);
            return true;
        } catch (java.time.DateTimeException e) {
            return false;
        }
    }
}
