package stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import okhttp3.mockwebserver.MockResponse;

import unnamed.AudioTrack;
import unnamed.FileItem;
import unnamed.Product2;

/**
 * Stand-in, part of {@link LocalServer}: the audio media host. An audio product is its
 * .hcAudio file in data/audio (read with the app's own Product2), served by the store's download.
 * For each track (media/content/PRODUCT/LOCATION/):
 * - stream.mpd: a DASH manifest made from the track's row: one period, one audio adaptation set
 *   with its Widevine ContentProtection (the licence URL, urn:melvovio laurl), one representation;
 * - audio.wav: the track's media, silence of the track's Length, generated on request.
 * The licence server (media/license/Widevine) always refuses: Widevine licences stay DRM.
 * The store's cover of an audio product is the cover its file holds.
 * The manifest host is the one the code names for downloads; the player's own host is sent here
 * by the same proxy setting.
 */
final class AudioMedia {
    static final String[] HOSTS = {"www.media-host.example", "www.melvovio.com"};
    static final int RATE = 8000;

    private AudioMedia() { }

    static void routes() {
        for (String host : HOSTS) {
            LocalServer.route(host + "/media/content/", AudioMedia::content);
            LocalServer.route(host + "/media/license/", call -> new MockResponse().setResponseCode(403));
        }
    }

    /** The .hcAudio file of a product, in the data folder. */
    static File product(long id) {
        return LocalServer.data("audio/" + id + ".hcAudio").toFile();
    }

    static MockResponse content(LocalServer.Call call) {
        String[] parts = call.rest.split("/");
        if (parts.length != 3 || !parts[0].matches("\\d+") || !product(Long.parseLong(parts[0])).isFile())
            return new MockResponse().setResponseCode(404);
        Product2 book = new Product2(new FileItem(product(Long.parseLong(parts[0]))));
        try {
            book.Open(1);
            for (AudioTrack track : book.getTracks()) {
                if (!parts[1].equals(track.getLocationPath())) continue;
                if (parts[2].equals("stream.mpd"))
                    return LocalServer.ok("application/dash+xml", manifest(call.host, parts[0], track));
                if (parts[2].equals("audio.wav"))
                    return new MockResponse().setHeader("Content-Type", "audio/wav").setBody(new okio.Buffer().write(silence(track.getLength())));
            }
            return new MockResponse().setResponseCode(404);
        } finally {
            book.Dispose();
        }
    }

    /** The cover the product's file holds (its CoverImage metadata). */
    static MockResponse cover(long id) {
        Product2 book = new Product2(new FileItem(product(id)));
        try {
            book.Open(1);
            return new MockResponse().setHeader("Content-Type", "image/png").setBody(new okio.Buffer().write(book.getCoverImage(false).getImage().GetSourceData()));
        } finally {
            book.Dispose();
        }
    }

    static String manifest(String host, String product, AudioTrack track) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<MPD xmlns=\"urn:mpeg:dash:schema:mpd:2011\" xmlns:melvovio=\"urn:melvovio\" type=\"static\""
                + " profiles=\"urn:mpeg:dash:profile:isoff-on-demand:2011\" mediaPresentationDuration=\"PT" + track.getLength() / 1000.0 + "S\">"
                + "<Period><AdaptationSet contentType=\"audio\" mimeType=\"audio/wav\">"
                + "<ContentProtection schemeIdUri=\"urn:uuid:edef8ba9-79d6-4ace-a3c8-27dcd51d21ed\""
                + " melvovio:laurl=\"https://" + host + "/media/Widevine/?KID=" + product + "-" + track.getLocationPath() + "\"/>"
                + "<Representation id=\"1\" bandwidth=\"" + RATE * 16 + "\" audioSamplingRate=\"" + RATE + "\">"
                + "<BaseURL>audio.wav</BaseURL></Representation></AdaptationSet></Period></MPD>\n";
    }

    /** A WAV file of silence, 16-bit mono, lengthMs long. */
    static byte[] silence(long lengthMs) {
        int data = (int) (RATE * lengthMs / 1000) * 2;
        ByteBuffer b = ByteBuffer.allocate(44 + data).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + data).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(RATE).putInt(RATE * 2).putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(data);
        return b.array();
    }
}
