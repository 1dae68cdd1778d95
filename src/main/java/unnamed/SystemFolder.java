/*
 * Implements FolderEntry over a java.io.File directory, handing out FileItem wrappers for files
 * and new SystemFolder wrappers for subfolders. Open modes drive getFileEntry and getFolder: 1
 * expects the item to be absent, 2 replaces it, and 3 opens or creates it, and both one-argument
 * overloads use mode 1. The listing methods read the directory on each call and treat an
 * unreadable directory as empty. delete and folder mode 2 share one recursive delete, and renameTo
 * repoints this wrapper at the new path on success.
 */
package unnamed;

import java.io.File;
import java.io.IOException;

public final class SystemFolder extends ComparableObject implements FolderEntry {
   private File directory;

   @Override
   public final File getFile() {
      return this.directory;
   }

   public SystemFolder(File directory) {
      this.directory = directory;
   }

   @Override
   public final FileEntry getFileEntry(String fileName) {
      return this.getFileEntry(fileName, 1);
   }

   @Override
   public final FileEntry getFileEntry(String fileName, int openMode) {
      this.directory.getName();
      File file = new File(this.directory, fileName);
      String pathString = file.getAbsolutePath();
      SystemFolder.PathSplitter pathSplitter = new SystemFolder.PathSplitter(pathString, '.');
      // Derives the new file's parent directory from the absolute path and creates it, so a name
      // like "a/b.txt" under /data/x gets /data/x/a made before the file is opened.
      int index = pathSplitter.path.lastIndexOf(File.separator);
      String ext = pathSplitter.path.substring(0, index);
      File folder = new File(ext);
      if(!folder.exists()) {
         folder.mkdirs();
      }

      try {
         // The cases fall through. Mode 1 fails with an IOException when the file exists and
         // otherwise continues like mode 2; mode 2 deletes an existing file and then continues
         // like mode 3; mode 3 creates the file when missing. Any other mode returns a wrapper
         // without touching the disk, and IO errors are printed and give null.
         switch(openMode) {
         case 1:
            if(file.exists()) {
               throw new IOException("File already exists");
            }
         case 2:
            if(file.exists()) {
               file.delete();
            }
         case 3:
            if(!file.exists()) {
               file.createNewFile();
            }
         default:
            return new FileItem(file);
         }
      } catch (IOException e) {
         e.printStackTrace();
         return null;
      }
   }

   @Override
   public final FolderEntry getFolder(String folderName) {
      return this.getFolder(folderName, 1);
   }

   @Override
   public final FolderEntry getFolder(String newFolderName, int openMode) {
      File folder = new File(this.directory, newFolderName);
      // Mode 1 returns null for an existing folder and otherwise falls into mode 2, which deletes
      // any existing folder recursively and recreates it empty. Mode 3 creates the folder only
      // when missing, and other modes wrap the path without creating anything.
      switch(openMode) {
      case 1:
         if(folder.exists()) {
            return null;
         }
      case 2:
         if(folder.exists()) {
            deleteRecursive(folder);
         }

         folder.mkdirs();
         break;
      case 3:
         if(!folder.exists()) {
            folder.mkdirs();
         }
         break;
      }
      return new SystemFolder(folder);
   }

   @Override
   public final FileEntry createFile(String fileName) {
      File file = new File(this.directory, fileName);
      // Returns a wrapper only for an existing regular file; a missing name or a directory gives
      // null.
      return file.exists() && !file.isDirectory()?new FileItem(file):null;
   }

   @Override
   public final TypedArray2<FileEntry> listFiles() {
      File[] files = this.directory.listFiles();
      TypedList result = new TypedList(FileEntry.class);
      File[] altIterator = files;
      // listFiles gives null when the directory cannot be read, and that is treated as zero
      // entries.
      int folders = files == null ? 0 : files.length;

      for(int fi = 0; fi < folders; ++fi) {
         File file = altIterator[fi];
         if(file.isFile()) {
            result.Append(new FileItem(file));
         }
      }

      return result.ToArray();
   }

   @Override
   public final FolderEntry createFolder(String folderName) {
      File folder = new File(this.directory, folderName);
      // Returns a wrapper only for an existing directory, and null otherwise.
      return folder.exists() && folder.isDirectory()?new SystemFolder(folder):null;
   }

   @Override
   public final TypedArray2<FolderEntry> listFolders() {
      File[] files = this.directory.listFiles();
      int count = files == null ? 0 : files.length;
      TypedList folders = new TypedList(FolderEntry.class);

      for(int i = 0; i < count; ++i) {
         File file = files[i];
         if(file.isDirectory()) {
            folders.Append(new SystemFolder(file));
         }
      }

      return folders.ToArray();
   }

   @Override
   public final StorageItem2 getItem(String name) {
      File file = new File(this.directory, name);
      if(!file.exists()) {
         return null;
      } else {
         return file.isDirectory()?new SystemFolder(file):new FileItem(file);
      }
   }

   @Override
   public final TypedArray2<StorageItem2> listItems() {
      File[] files = this.directory.listFiles();
      int count = files == null ? 0 : files.length;
      TypedList items = new TypedList(StorageItem2.class);

      for(int i = 0; i < count; ++i) {
         File file = files[i];
         if(file.isDirectory()) {
            items.Append(new SystemFolder(file));
         } else {
            items.Append(new FileItem(file));
         }
      }

      return items.ToArray();
   }

   @Override
   public final boolean delete() {
      return deleteRecursive(this.directory);
   }

   private static boolean deleteRecursive(File path) {
      if(path == null) {
         return false;
      } else if(!path.isDirectory()) {
         return path.delete();
      } else {
         boolean isGood = true;
         File[] files = path.listFiles();

         // Children are deleted first because a directory must be empty before it can be deleted;
         // the loop stops at the first failure, and the directory itself is then kept.
         for(int i = 0; isGood && i < (long)files.length; ++i) {
            isGood &= deleteRecursive(files[i]);
         }

         return isGood && path.delete();
      }
   }

   @Override
   public final boolean renameTo(String newName, boolean keepExtension) {
      File originalParent = this.directory.getParentFile();
      File destinationFolder = new File(originalParent, newName);
      // An existing destination makes the rename fail without moving anything.
      if(destinationFolder.exists()) {
         return false;
      } else {
         destinationFolder = new File(originalParent, newName);
         boolean result = this.directory.renameTo(destinationFolder);
         // Only a successful rename repoints this wrapper; on failure it still refers to the old
         // path.
         if(result) {
            this.directory = new File(destinationFolder.getAbsolutePath());
         }

         return result;
      }
   }

   @Override
   public final String getName8() {
      return this.directory.getName();
   }

   @Override
   public final String getPath() {
      return this.directory.getPath();
   }

   @Override
   public final FolderEntry getParentFolder() {
      // On a root directory this wraps a null File, because getParentFile returns null there.
      return new SystemFolder(this.directory.getParentFile());
   }

   public static final class PathSplitter {
      String path;
      private char separator;

      public PathSplitter(String pathString, char separator) {
         this.path = pathString;
         this.separator = '.';
      }
   }
}
