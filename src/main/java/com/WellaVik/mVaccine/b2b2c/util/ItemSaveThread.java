/*
 * Thread that runs VaccineUtil.saveItems with the context, path and list captured at construction.
 */
package com.WellaVik.mVaccine.b2b2c.util;

import android.content.Context;

import java.util.ArrayList;

public final class ItemSaveThread extends Thread {
    Context context;
    String path;
    ArrayList items;

    public ItemSaveThread(Context context, String path, ArrayList items) {
        this.context = context;
        this.path = path;
        this.items = items;
    }

    @Override // java.lang.Thread, java.lang.Runnable
    public void run() {
        // Start this with start() to keep the save off the caller's thread; calling run() directly
        // executes the save inline.
        VaccineUtil.saveItems(this.context, this.path, this.items);
    }
}
