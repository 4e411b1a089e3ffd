/*
 * Writes a database image from an input stream to a file path. The constructor only stores the
 * stream and the path, and copyDataBase does the copying.
 */
package com.landevia.museum.database;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class ImportDatabase {

    InputStream dbinput;

    String strPath;

    /**
     * Copies a database stream to a file
     * 
     * @param dbinput InputStream
     * @param strPath String
     */
    public ImportDatabase(InputStream dbinput, String strPath) {
        this.dbinput = dbinput;
        this.strPath = strPath;
    }

    /**
     * Copies 1024 bytes at a time until read returns 0 or -1. It returns true on success and false
     * on any exception, after printing the stack trace.
     */
    public boolean copyDataBase() {
        try {
            OutputStream databaseOutputStream = new FileOutputStream(strPath);
            byte[] buffer = new byte[1024];
            int length;
            while ((length = dbinput.read(buffer)) > 0) {
                databaseOutputStream.write(buffer, 0, length);
            }
            // The input stream is closed here, so this object can copy only once.
            dbinput.close();
            databaseOutputStream.flush();
            databaseOutputStream.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

}
