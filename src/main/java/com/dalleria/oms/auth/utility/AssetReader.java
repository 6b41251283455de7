/*
 * Loads files bundled in the Android app's assets through the Context's AssetManager in three
 * forms: raw bytes, an encoded string stored into an existing AssetData, or an AssetData parsed
 * from UTF-8 text. readAssetInto builds on readAsset, and loadAsset builds on the private
 * readAssetText. Each method logs on entry and on exit. Read and parse failures are reported as a
 * null or false result instead of being thrown to the caller.
 */
package com.dalleria.oms.auth.utility;

import android.content.Context;

import com.priretec.fido.encoding.ByteEncoder;
import com.priretec.fido.model.AssetData;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.asm.utility.AsmStringTable;
import com.dalleria.oms.auth.data.KeyRecord;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AssetReader {
    private static final String TAG = "AssetReader";

    /**
     * Returns the whole asset as bytes. It returns null when the asset cannot be opened or read,
     * or when it reports zero available bytes, so an empty asset gives null just as a missing one
     * does.
     */
    public static byte[] readAsset(Context context, String fileName) {
        OnePassLogger.d("AssetReader", KeyRecord.decode(""), AsmStringTable.decode(""));
        OnePassLogger.i("AssetReader", KeyRecord.decode(""), (new StringBuilder()).insert(0, AsmStringTable.decode("")).append(fileName).toString());

        byte[] content = null;

        try {
            InputStream stream = context.getAssets().open(fileName);
            // The buffer is sized from available() and filled by a single read call; a value of 0
            // skips to the null return at the end.
            if (stream.available() > 0) {
                content = new byte[stream.available()];
                stream.read(content, 0, content.length);
                stream.close();
                OnePassLogger.d("AssetReader", KeyRecord.decode(""), AsmStringTable.decode(""));
                return content;
            }
        } catch (Exception e) {
            // Any exception, including a missing asset reported by open, is logged with its
            // message and then falls through to the null return below.
            OnePassLogger.e("AssetReader", KeyRecord.decode(""), (new StringBuilder()).insert(0, AsmStringTable.decode("")).append(e.getMessage()).toString());
            OnePassLogger.e("AssetReader", KeyRecord.decode(""), AsmStringTable.decode(""));
        }

        OnePassLogger.d("AssetReader", KeyRecord.decode(""), AsmStringTable.decode(""));
        return null;
    }

    /**
     * Reads the asset line by line in the given charset and puts the string from
     * AsmStringTable.decode after every line, including the last. An empty asset gives an empty
     * string, while any open, decode or read exception gives null. Only loadAsset calls it, always
     * with UTF-8.
     */
    private static String readAssetText(Context context, String fileName, String charsetName) {
        OnePassLogger.d("AssetReader", AsmStringTable.decode(""), KeyRecord.decode(""));
        OnePassLogger.i("AssetReader", AsmStringTable.decode(""), (new StringBuilder()).insert(0, KeyRecord.decode("")).append(fileName).toString());
        OnePassLogger.i("AssetReader", AsmStringTable.decode(""), (new StringBuilder()).insert(0, KeyRecord.decode("")).append(charsetName).toString());
        StringBuffer buffer = new StringBuffer();

        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(context.getAssets().open(fileName), charsetName));
            String line;
            // readLine drops each line terminator, so the original line endings are not kept; the
            // appended string replaces each of them.
            while ((line = reader.readLine()) != null) {
                buffer.append(line);
                buffer.append(AsmStringTable.decode(""));
            }
        } catch (Exception e) {
            OnePassLogger.e("AssetReader", KeyRecord.decode(""), (new StringBuilder()).insert(0, AsmStringTable.decode("")).append(e.getMessage()).toString());
            OnePassLogger.e("AssetReader", KeyRecord.decode(""), AsmStringTable.decode(""));
            OnePassLogger.d("AssetReader", KeyRecord.decode(""), AsmStringTable.decode(""));
            return null;
        } finally {
            // The reader is closed whether or not reading failed. A failure to close is only
            // logged and does not change the result.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    OnePassLogger.e("AssetReader", KeyRecord.decode(""), (new StringBuilder()).insert(0, AsmStringTable.decode("")).append(e.getMessage()).toString());
                }
            }
        }

        OnePassLogger.d("AssetReader", KeyRecord.decode(""), AsmStringTable.decode(""));
        return buffer.toString();
    }

    /**
     * Stores the encoded form of the asset's bytes, prefixed by a decoded string, into assetData
     * and reports whether that happened. On false, assetData is left untouched. assetData must be
     * non-null whenever the asset has content.
     */
    public static boolean readAssetInto(Context context, String fileName, AssetData assetData) {
        OnePassLogger.d("AssetReader", KeyRecord.decode(""), AsmStringTable.decode(""));
        OnePassLogger.i("AssetReader", KeyRecord.decode(""), (new StringBuilder()).insert(0, AsmStringTable.decode("")).append(fileName).toString());
        byte[] content = readAsset(context, fileName);
        if (content == null) {
            OnePassLogger.w("AssetReader", KeyRecord.decode(""), AsmStringTable.decode(""));
            OnePassLogger.d("AssetReader", KeyRecord.decode(""), AsmStringTable.decode(""));
            return false;
        } else {
            // ByteEncoder turns the raw bytes into text, because the value stored through
            // setEncodedContent is a String.
            String encoded = ByteEncoder.encode(content);
            assetData.setEncodedContent((new StringBuilder()).insert(0, KeyRecord.decode("")).append(encoded).toString());
            OnePassLogger.d("AssetReader", AsmStringTable.decode(""), KeyRecord.decode(""));
            return true;
        }
    }

    /**
     * Reads the asset as UTF-8 text and parses it into a new AssetData. It returns null when the
     * text cannot be read or when AssetData.parse throws, and it logs the parse error message.
     */
    public static AssetData loadAsset(Context context, String fileName) {
        OnePassLogger.d("AssetReader", KeyRecord.decode(""), AsmStringTable.decode(""));
        OnePassLogger.i("AssetReader", KeyRecord.decode(""), (new StringBuilder()).insert(0, AsmStringTable.decode("")).append(fileName).toString());
        String text = readAssetText(context, fileName, "UTF-8");
        if (text == null) {
            OnePassLogger.w("AssetReader", KeyRecord.decode(""), AsmStringTable.decode(""));
            OnePassLogger.d("AssetReader", KeyRecord.decode(""), AsmStringTable.decode(""));
            return null;
        } else {
            AssetData assetData;
            try {
                assetData = AssetData.parse(text);
            } catch (Exception e) {
                OnePassLogger.e("AssetReader", KeyRecord.decode(""), (new StringBuilder()).insert(0, AsmStringTable.decode("")).append(e.getMessage()).toString());
                OnePassLogger.d("AssetReader", KeyRecord.decode(""), AsmStringTable.decode(""));
                return null;
            }

            OnePassLogger.d("AssetReader", KeyRecord.decode(""), AsmStringTable.decode(""));
            return assetData;
        }
    }
}
