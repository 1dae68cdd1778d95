/*
 * Tracks where app data is stored as a small persisted state machine, notes whether the app was
 * upgraded since the last run, and carries a flag for clearing the block cache. A storage move
 * cycles through internal, moving to SD, external, moving internal and back to internal. Each
 * state is held as a current and next pair saved in default preferences. FileSystemUtil reads
 * these states to pick its root path. The static fields are loaded from preferences by the private
 * constructor, which Instance() runs once.
 */
package com.melvovio.bible.util;

import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import quabevio.melvovio.QuabeVioApplication;

import core.otFoundation.application.otApplication;

import unnamed.BlockCache;

public class storageStates {

   static public int STATE_INTERNAL     = 0;
   static public int STATE_MOVESD       = 1;
   static public int STATE_EXTERNAL     = 2;
   static public int STATE_MOVEINTERNAL = 3;

   /**
    * Values stored under the cache_state preference.
    */
   static int CACHE_CLEARED = 0;
   static int CACHE_NEEDS_CLEARING = 1;
   

   static String current_version;
   static String last_version;
   /**
    * Set only by the constructor, so isUpdated reports what was found at the first Instance() call
    * for the rest of the process.
    */
   static boolean new_version = false;
   
   static int  current;
   static int  next;
   static int  cache;

   SharedPreferences prefs = null;

   private static storageStates singletonObject;
	
   public static synchronized storageStates Instance() {
      if (singletonObject == null) singletonObject = new storageStates();
      return singletonObject;
   }
   
   public boolean isUpdated() {
	   return new_version;
   }

   /**
    * Compares versions by their digit runs as numbers: leading zeros are dropped, a longer run
    * counts as larger, and runs of equal length compare as text. For example "1.10" against "1.9"
    * compares 10 with 9 by length and returns a positive value. Missing parts count as empty, and
    * a full tie falls back to comparing the whole strings.
    */
   private static int compareVersions(String a, String b) {
      String[] pa = a.split("\\D+");
      String[] pb = b.split("\\D+");
      int n = Math.max(pa.length, pb.length);
      for (int i = 0; i < n; i++) {
         String x = (i < pa.length) ? pa[i].replaceFirst("^0+", "") : "";
         String y = (i < pb.length) ? pb[i].replaceFirst("^0+", "") : "";
         if (x.length() != y.length()) return x.length() - y.length();
         int c = x.compareTo(y);
         if (c != 0) return c;
      }
      return a.compareTo(b);
   }
   
   /**
    * Reads the saved states, using internal and cleared as defaults, and compares the running
    * build's version with the one saved under nte_version.
    */
   private storageStates() {
      prefs = PreferenceManager.getDefaultSharedPreferences(QuabeVioApplication.getInstance());
      current = prefs.getInt("storage_state_current", STATE_INTERNAL);
      next    = prefs.getInt("storage_state_next", STATE_INTERNAL);
      cache   = prefs.getInt("cache_state", CACHE_CLEARED);
      current_version = otApplication.Instance().GetBuildId().version.value;
      last_version = prefs.getString("nte_version", "");

      // Store the new version and reset the bundle state if the version changed
      if (current_version.equalsIgnoreCase(last_version) == false) {
    	  
    	  // isUpdated becomes true only when a previous version was recorded and the new version
    	  // is higher, comparing its number parts numerically. A first install never counts.
    	  if (compareVersions(current_version, last_version) > 0 && last_version.length() != 0)
    		  new_version = true;
    	  
    	  last_version = current_version;
	      SharedPreferences.Editor edit = prefs.edit();
	      edit.putString("nte_version", current_version);
	      edit.putBoolean("bundle-complete", false);
	      // commit writes synchronously, so the new version and the reset bundle flag are stored
	      // before the constructor returns.
	      edit.commit();
	      
      }
   }

   public int getCurrentState() {
	   return current;
   }
   
   /**
    * Changes next only in memory; it is persisted when moveToNextState saves.
    */
   public void settNextState(int state) {
      next = state;
   }
	  
   /**
    * Starts a move only from a settled state: internal becomes moving to SD with next external,
    * and external becomes moving internal with next internal. After the first branch runs the
    * state is no longer settled, so at most one branch runs. During a move nothing changes.
    */
   public void setupMoveState() {
      if (isInternal()) {
         settNextState(STATE_MOVESD);
         moveToNextState();
      }
      if (isExternal()) {
    	 settNextState(STATE_MOVEINTERNAL); 
         moveToNextState();
      }
   }
   
   /**
    * Advances one step along the move cycle; for example, moving to SD with next external becomes
    * external with next external. Settled pairs are saved unchanged, and any other pair is left
    * alone and not saved.
    */
   public void moveToNextState() {
      boolean save = false;
      
      if (current == STATE_INTERNAL && next == STATE_INTERNAL) {
          save = true;
      }
      else if (current == STATE_INTERNAL && next == STATE_MOVESD) {
          current = STATE_MOVESD;  
          next    = STATE_EXTERNAL;  
          save = true;
       }
      else if (current == STATE_MOVESD && next == STATE_EXTERNAL) {
         current = STATE_EXTERNAL;
         next    = STATE_EXTERNAL; 
         save = true;
      }
      else if (current == STATE_EXTERNAL && next == STATE_EXTERNAL) {
          save = true;
      }
      else if (current == STATE_EXTERNAL && next == STATE_MOVEINTERNAL) {
          current = STATE_MOVEINTERNAL;
          next    = STATE_INTERNAL; 
          save = true;
      }
      else if (current == STATE_MOVEINTERNAL && next == STATE_INTERNAL) {
          current = STATE_INTERNAL;
          next    = STATE_INTERNAL; 
          save = true;
      }
      
      if (save) {
	      SharedPreferences.Editor edit = prefs.edit();
	      edit.putInt("storage_state_current", current);
	      edit.putInt("storage_state_next", next);
	      edit.commit();
      }
      
   }
   
   /**
    * Rolls an unfinished move back to its source, so moving to SD returns to internal and moving
    * internal returns to external. It then saves the pair even when nothing changed.
    */
   public void fixupStateAfterFailure() {
	   if (current == STATE_MOVESD) {
		   current = STATE_INTERNAL;
		   next    = STATE_INTERNAL;
	   }
	   if (current == STATE_MOVEINTERNAL) {
		   current = STATE_EXTERNAL;
		   next    = STATE_EXTERNAL;
	   }
	   
	      SharedPreferences.Editor edit = prefs.edit();
	      edit.putInt("storage_state_current", current);
	      edit.putInt("storage_state_next", next);
	      edit.commit();
   }

   public boolean movingtoSdCard() {
      return (current == STATE_MOVESD) ? true : false;
   }

   public boolean movingtoInternal() {
      return (current == STATE_MOVEINTERNAL) ? true : false;
   }
   
   public boolean needsMoving() {
      return (movingtoSdCard() || movingtoInternal());
   }
   
   /**
    * Both cache setters write only the preference, not the cache field, so CachedNeedsCleared and
    * shouldClearCache keep the value read at construction until the process restarts.
    */
   public void setClearCacheAfterReboot() {
 	  SharedPreferences.Editor edit = prefs.edit();
 	  edit.putInt("cache_state", CACHE_NEEDS_CLEARING);
 	  edit.commit();
   }
   
   public void cachedCleared() {
 	  SharedPreferences.Editor edit = prefs.edit();
 	  edit.putInt("cache_state", CACHE_CLEARED);
 	  edit.commit();   
   }

   public boolean CachedNeedsCleared() {
      return (cache == CACHE_NEEDS_CLEARING) ? true : false;
   }

   /**
    * Disables the block cache when the Enable Cache preference is false, which defaults to true;
    * this method never re-enables the cache.
    */
   public void configureCache() {
	   Boolean enableCache = prefs.getBoolean("Enable Cache", true);
	   if (!enableCache)
		   BlockCache.getInstance().disable();
   }
   
   public boolean shouldClearCache() {
      return (cache == CACHE_NEEDS_CLEARING) ? true : false;
   }
   
   /**
    * A settled state needs current and next to match, while isCurrentExternal checks current
    * alone.
    */
   public boolean isInternal() {
      return (current == STATE_INTERNAL && next == STATE_INTERNAL) ? true : false;
   }

   public boolean isExternal() {
	      return (current == STATE_EXTERNAL && next == STATE_EXTERNAL) ? true : false;
   }

    public boolean isCurrentExternal() {
        return (current == STATE_EXTERNAL) ? true : false;
    }
   
   
}
