/*
 * Keeps string key-value settings in a Java Properties file named property in the app's files
 * directory. The Properties object, file handle, streams and lock are static. Every instance,
 * including the one from getInstance, therefore reads and writes the same shared map. The
 * constructor creates the file if needed and loads it; setProperty updates the map and rewrites
 * the whole file.
 */
package com.solrelia.smartmedic.core;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.concurrent.locks.ReentrantLock;

public final class ShareProperty
{

    private static File propertyFile;
    private static FileInputStream inputStream;
    private static FileOutputStream outputStream;
    private static Properties properties;
    private static final String FILE_NAME = "property";
    private static ReentrantLock lock = new ReentrantLock();
    String filePath;
    public static ShareProperty instance = null;
    Context context;
    
    /**
     * Each construction reloads the shared static map from disk, replacing what earlier instances
     * held in memory.
     */
    public ShareProperty(Context context)
    {
        lock.lock();
        this.context = context;
        filePath = new StringBuilder().insert(0, context.getFilesDir().getAbsolutePath()).append(File.separator).append(FILE_NAME).toString();
        propertyFile = new File(filePath);
        properties = new Properties();
        // Creating an empty file lets the load below succeed on first run with an empty map.
        if(!propertyFile.exists())
            try
            {
                propertyFile.createNewFile();
            }
            catch(IOException e)
            {
                e.printStackTrace();
            }
        try
        {
            inputStream = new FileInputStream(propertyFile);
            properties.load(inputStream);
        }
        catch(FileNotFoundException fileexception)
        {
            fileexception.printStackTrace();
        }
        catch(IOException ioexception)
        {
            ioexception.printStackTrace();
        }
        finally
        {
            if(inputStream != null)
                try
                {
                    inputStream.close();
                }
                catch(IOException ioexception1)
                {
                    ioexception1.printStackTrace();
                }
        }
        lock.unlock();
    }
    
    public void setProperty(String key, String value)
    {
        lock.lock();
        properties.setProperty(key, value);
        try
        {
            // Writes every key, not just the changed one, with an empty comment header, replacing
            // the file's contents on each call.
            outputStream = new FileOutputStream(propertyFile);
            properties.store(outputStream, "");
        }
        catch(FileNotFoundException fileexception)
        {
            fileexception.printStackTrace();
        }
        catch(IOException ioexception)
        {
            ioexception.printStackTrace();
        }
        finally
        {
            if(outputStream != null)
                try
                {
                    outputStream.close();
                }
                catch(IOException ioexception1)
                {
                    ioexception1.printStackTrace();
                }
        }
        lock.unlock();
    }
    
    public String getProperty(String key)
    {
        // Returns null for a missing key, and reads the shared map without taking the lock.
        return properties.getProperty(key);
    }
    
    public static ShareProperty getInstance(Context context)
    {
        // Created on the first call with the given context; later calls return the same object and
        // ignore their context.
        if(instance == null)
            instance = new ShareProperty(context);
        return instance;
    }
}
