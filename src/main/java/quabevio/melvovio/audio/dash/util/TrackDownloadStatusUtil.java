/*
 * Records whether a track's download finished by keeping a small status file, obtained from
 * AudioCache for the product and track, that holds either the success or the failure marker.
 * setStatus rewrites that file and valid reads it back, so valid is true only after a successful
 * setStatus; any I/O error in either method is swallowed.
 */
package quabevio.melvovio.audio.dash.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class TrackDownloadStatusUtil {
    public static String success = "success";
    public static String failure = "failure";

    private File file;

    public TrackDownloadStatusUtil(String product, String track) {
        AudioCache audioCache = AudioCache.getInstance();
        file = audioCache.getStatusInSanctuary(product, track);
    }

    public boolean valid() {

        boolean valid = false;
        String status = success;
        if (file.exists()) {
            try {
                FileInputStream fis = new FileInputStream(file);
                // Only the first 10 bytes are read, which is enough for either marker; for a
                // 7-byte success file the rest of the buffer stays zero, and contains still
                // matches.
                byte[] buffer = new byte[10];
                fis.read(buffer);
                fis.close();
                String statusInFile = new String(buffer);

                valid = statusInFile.contains(status);

            } catch (Throwable t) {
                // eat silent
            }
        }
        return valid;
    }

    public void setStatus(boolean valid) {
        String status = valid ? success : failure;
        if (file.exists()) {
            file.delete();
        }
        try {
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(status.getBytes());
            fos.close();
        } catch (Throwable t) {
            // eat silent!
        }
    }
}
