/*
 * Holds a ticket's caller-given timestamp, flag and payload, plus an id taken from the device
 * clock, with a class-wide lock guarding the last id issued.
 */
package unnamed;

import core.otFoundation.device.otDevice;

public final class SyncTicket extends ComparableObject {
   protected long timestamp;
   protected boolean flagged;
   protected OTString payload;
   protected long uniqueId;
   public static Object uniqueIdLock = new Object();
   public static long lastUniqueId = 0L;

   public SyncTicket(long aTimestamp, boolean isFlagged, OTString someData) {
      this.timestamp = aTimestamp;
      this.flagged = isFlagged;
      this.payload = someData;
      // The id is seeded from otDevice.getCurrentTimeMillis().
      this.uniqueId = otDevice.getInstance().getCurrentTimeMillis();
      synchronized(uniqueIdLock) {
         // Bump the id if it collides with the previously issued one.
         if (lastUniqueId == this.uniqueId) {
            // Example: the previous id is 1000 and the clock reads 1000 again, so this ticket gets
            // 1001, which becomes the new last id.
            ++this.uniqueId;
         }

         lastUniqueId = this.uniqueId;
      }
   }

   public final long getTimestamp() {
      return this.timestamp;
   }

   public final boolean isFlagged() {
      return this.flagged;
   }

   public final OTString getPayload() {
      return this.payload;
   }

   public final long getUniqueId() {
      return this.uniqueId;
   }
}
