/*
 * Edits a zip archive through a chain of temporary copies and overwrites the original only at the
 * end. A replaceFile or deleteFile pass copies the current input archive to the temp file, minus
 * the named entries; close() makes that copy the new input and allocates a fresh temp file.
 * replaceFile leaves its stream open on a new entry, so the caller writes the content and then
 * calls close() before another pass. finish() copies the last input over the original name; after
 * it, as after cancel(), replaceFile, deleteFile and close throw.
 */
package mads.translatormodule.visual;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public  class ZipUtils {

   private String inputZip;
   private String zipName;
   private String temp;
   /**
    * True while a pass has written the temp file but close() has not yet promoted it.
    */
   private boolean isTemp;
   private ZipOutputStream tempStream;
   private boolean isFinished;
   /**
    * Stays true until close() first promotes a copy; until then inputZip is still the original
    * archive and must not be deleted.
    */
   private boolean firstPass;

   public ZipUtils(String fileName) throws Exception {
       try {
           zipName =fileName;
           File tempFile = File.createTempFile("ZipUtil", ".zip");
           temp = tempFile.toString();

	   inputZip = zipName;
           isTemp = false;
	   isFinished = false;
	   firstPass = true;
       } catch (Exception e) {
          throw e;
       }
   }

   public synchronized OutputStream replaceFile(String name) throws Exception{
      if (isFinished) {
         throw new IOException ("ZipUtils manipulations finished. Recreate a ZipUtils instance if you want to manipulated your file again.");
      }
      try {
         ZipFile zip = new ZipFile(inputZip);
         Enumeration entries = zip.entries();
         FileOutputStream fos = new FileOutputStream(temp);
         tempStream = new ZipOutputStream(fos);
         tempStream.setLevel(9);
         while (entries.hasMoreElements()) {
            ZipEntry ze = (ZipEntry)entries.nextElement();
            // Exact name match, so only the replaced entry is left out; the other entries are
            // recopied with their names only, through a fresh ZipEntry.
            if (!ze.getName().equals(name )){
               InputStream is = zip.getInputStream(ze);
               long size = ze.getSize();
               tempStream.putNextEntry(new ZipEntry(ze.getName()));
               for (long i = 0 ; i < size ; i++){
                  tempStream.write(is.read());
               }
               is.close();
            }
            tempStream.flush();
         }
         isTemp=true;
         zip.close();
	 // The new entry is opened last, so whatever the caller writes to the returned stream becomes
	 // the replacement, placed after every kept entry.
	 ZipEntry ze = new ZipEntry(name);
         tempStream.putNextEntry(ze);
         return tempStream;
      } catch (Exception e) {
         throw e;
      }
   }

   public synchronized OutputStream deleteFile(String name) throws Exception{
      if (isFinished) {
         throw new IOException ("ZipUtils manipulations finished. Recreate a ZipUtils instance if you want to manipulated your file again.");
      }
      try {
         ZipFile zip = new ZipFile(inputZip);
         Enumeration entries = zip.entries();
         FileOutputStream fos = new FileOutputStream(temp);
         tempStream = new ZipOutputStream(fos);
         tempStream.setLevel(9);
         while (entries.hasMoreElements()) {
            ZipEntry ze = (ZipEntry)entries.nextElement();
            // Prefix match, unlike replaceFile: the name "img/" drops "img/a.png" and "img/b.png",
            // and the name "doc" would also drop "docs.txt".
            if (!ze.getName().startsWith(name )){
               InputStream is = zip.getInputStream(ze);
               long size = ze.getSize();
               tempStream.putNextEntry(new ZipEntry(ze.getName()));
               for (long i = 0 ; i < size ; i++){
                  tempStream.write(is.read());
               }
               is.close();
            }
            tempStream.flush();
         }
         isTemp=true;
         zip.close();
         // The pass is closed here, so the returned stream is already closed and the result is at
         // once the new input.
         close();
         return tempStream;
      } catch (Exception e) {
         throw e;
      }
   }

   public synchronized void close() throws Exception
   {
      if (isFinished) {
         throw new IOException ("ZipUtils manipulations finished. Recreate a ZipUtils instance if you want to manipulated your file again.");
      }
      try {
         if(isTemp) {
            // the original archive is kept; only intermediate copies are removed
            if(!firstPass) {
               // Later passes read an earlier temp copy, which is deleted once its successor is
               // complete.
               File tempFile = new File(inputZip);
               tempFile.delete();
            } else {
               firstPass = false;
	    }
            tempStream.close();
            inputZip = temp;
            File tempFile = File.createTempFile("ZipUtil", ".zip");
            temp = tempFile.toString();
            isTemp = false;
         }
      } catch (Exception e) {
         throw e;
      }
   }

   public synchronized void finish() throws Exception {
      try {
         if(isTemp) {
            close();
         }
         File tempFile = new File(temp);
         tempFile.delete();
	
	 // A firstPass that is still true means no pass was ever promoted, so the original was never
	 // changed and nothing is copied back.
	 if(!firstPass) {
	     FileInputStream fis = new FileInputStream(inputZip);
	     FileOutputStream fos = new FileOutputStream(zipName);
	     int c = fis.read();
	     while(c >= 0) {
		 fos.write(c);
		 c = fis.read();
	     }
	     fis.close();
	     // Forces the copied bytes to disk before the last temp copy, the only other holder of the
	     // result, is deleted.
	     fos.getFD().sync();
	     fos.close();
	     tempFile = new File(inputZip);
	     tempFile.delete();
	 }

	 isFinished = true;
      } catch (Exception e) {
         throw e;
      }
    }

    /**
     * Closes and deletes the output of an unclosed pass, deletes the temp file allocated for the
     * next pass and any intermediate copy, and marks the instance finished. The original archive
     * is not changed.
     */
    public synchronized void cancel() {
	try {
	    // A failed close is ignored so the deletions below still run and the instance is still
	    // marked finished.
	    if(isTemp) {
		tempStream.close();
	    }
	} catch(Exception e) {

	}
	File tempFile = new File(temp);
	tempFile.delete();
	if (!inputZip.equals(zipName)) {
	    tempFile = new File(inputZip);
	    tempFile.delete();
	}

	isFinished = true;
    }
}
