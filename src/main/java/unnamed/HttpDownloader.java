/*
 * Streams a GET or POST response into a new temporary file and returns that file, reporting byte
 * counts to an optional progress callback. The url, method and body come from fields of
 * FileDownloadTask. Each call opens one connection and copies the response in 32 KB chunks. The
 * finally block closes both streams and disconnects whether the copy succeeded or not.
 */
package unnamed;

import core.otFoundation.exception.otException;

import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * This downloads url into a new temporary file and returns it. On an IOException the error is
 * printed, the partial file deleted and null returned, which download reports as a failure.
 */
public final class HttpDownloader extends FileDownloadTask {
   @Override
   public final FileEntry downloadToTempFile(CancelToken cancelToken, ResultCallback2<Integer> progressCallback) {
      FileEntry tempFile = AppFolders.getAppData().GetTemporaryFolder().createFile(AppFolders.createHexId(), 2);
      if (tempFile == null) {
         // If the file cannot be created, this throws otException instead of returning null.
         throw new otException("Count not create output file.");
      } else {
         HttpURLConnection connection = null;
         FileOutputStream outputStream = null;
         InputStream inputStream = null;

         try {
            String method = "GET";
            // Any method not containing "GET" is sent as POST, so "PUT" becomes POST.
            if (!this.method.contains("GET")) {
               method = "POST";
            }

            connection = (HttpURLConnection)(new URL(this.url)).openConnection();
            connection.setRequestMethod(method);
            connection.setRequestProperty("Connection", "keep-alive");
            if (method.contains("POST")) {
               connection.setDoOutput(true);
               if (this.body != null) {
                  String content = this.body.ToOTString().value;
                  DataOutputStream contentStream = new DataOutputStream(connection.getOutputStream());
                  // writeBytes sends only the low eight bits of each character.
                  contentStream.writeBytes(content);
                  contentStream.flush();
                  contentStream.close();
               }
            }

            outputStream = new FileOutputStream(tempFile.getFile());
            // For HTTP error statuses this throws IOException, which leads to the
            // delete-and-return-null path.
            inputStream = connection.getInputStream();
            int buffSize = 32768;
            byte[] buffer = new byte[buffSize];
            int totalLength = 0;
            long lastReadTime = System.currentTimeMillis();

            while(true) {
               int readLength;
               if ((readLength = inputStream.read(buffer)) == -1) {
                  // A final report at end of stream delivers the exact total, even when the last
                  // chunk arrived within 50 ms of the previous report.
                  if (progressCallback != null) {
                     progressCallback.accept(totalLength);
                  }
                  break;
               }

               outputStream.write(buffer, 0, readLength);
               totalLength += readLength;
               // Report progress at most every 50 ms.
               if (progressCallback != null) {
                  long readTime = System.currentTimeMillis();
                  if (readTime - lastReadTime > 50L) {
                     progressCallback.accept(totalLength);
                     lastReadTime = readTime;
                  }
               }
            }

            // Closing here lets close errors reach the catch, which discards the file. The finally
            // calls cover the failure paths.
            inputStream.close();
            outputStream.close();
         } catch (IOException e) {
            e.printStackTrace();
            tempFile.delete();
            tempFile = null;
         } finally {
            closeQuietly(inputStream);
            closeQuietly(outputStream);
            if (connection != null) {
               connection.disconnect();
            }

         }

         return tempFile;
      }
   }

   /**
    * Accepts null and prints errors instead of throwing, so cleanup in the finally cannot replace
    * the result.
    */
   private static void closeQuietly(Closeable stream) {
      if (stream != null) {
         try {
            stream.close();
         } catch (IOException e) {
            e.printStackTrace();
         }
      }
   }

}
