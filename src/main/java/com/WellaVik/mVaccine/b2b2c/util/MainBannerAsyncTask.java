/*
 * Fetches a properties file over HTTP on a worker thread, then applies it on the main thread. A
 * numeric value is stored through DeviceIdStore.setConfigValue, and a banner list is parsed into
 * Global.mainBtmBanners. Image names are then checked against local files. When every image is
 * present, the images are decoded from the cache directory and passed to onSetBannerImage;
 * otherwise the listener is asked to start a download through onExeBannerDownloadAsyncTask.
 * AsyncTask runs onPreExecute before doInBackground, and the URL used in doInBackground is built
 * there.
 */
package com.WellaVik.mVaccine.b2b2c.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.shared.core.util.BannerFileUtil;
import com.solrelia.smartmedic.VLog;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public final class MainBannerAsyncTask extends AsyncTask<Integer, Integer, Properties> {

    private static String logTag = "";

	/**
	 * Built from bannerUrl in onPreExecute and opened in doInBackground.
	 */
	private URL url;
	private Properties properties;
	private Context context;
	private BannerCallback listener;

    private InputStream inputStream = null;
    private HttpURLConnection connection = null;
    /**
     * Kept as a field so the non-200 branch can log the status it received.
     */
    private int responseCode = -1;

    private BufferedInputStream buf = null;

	private String bannerUrl = "";
	private String bannerList = null;
	private String bannerImages = null;
    private String configValue = null;

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		this.properties = new Properties();

		try {
			this.url = new URL(this.bannerUrl);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null for a missing file, and BitmapFactory.decodeFile also returns null for an
	 * undecodable one, so the list given to the listener may hold nulls.
	 */
	private Bitmap decodeBitmap(String path) {

		File file = new File(path);
		if (file.exists()) {
			return BitmapFactory.decodeFile(file.getAbsolutePath());
		}

		return null;
	}

	public MainBannerAsyncTask(BannerCallback mainActivity, Context context) {
		listener = mainActivity;
		this.context = context;
	}

    /**
     * Splits the list into entries, then splits each entry into fields. Entries with fewer than
     * three fields are skipped. For example, an entry giving ["a","b"] is dropped, while one
     * giving ["a","b","c","d"] becomes LabeledEntry("a","b","c") and the extra field is ignored.
     */
    private void parseBanners(String bannerList){
    
        if (bannerList == null) {
            return;
        }
		String[] banners = bannerList.split(DeviceIdStore.getText(""));
        // Cleared before adding so that a repeated run does not stack duplicate entries.
        if(Global.mainBtmBanners != null){
		    Global.mainBtmBanners.clear();
        }

		for (int i = 0; i < banners.length; i++) {
			String[] bb = banners[i].split(BannerFileUtil.getSeparator(""));
            if (bb.length > 2) {
		        LabeledEntry lb = new LabeledEntry(bb[0], bb[1], bb[2]);
		        Global.mainBtmBanners.add(lb);
                
            }
		}

	}

    @Override
    protected void onPostExecute(Properties prop) {
    	super.onPostExecute(prop);

        // A null result means the request failed or the status was not 200; in that case nothing
        // is updated and no listener call is made.
        if (prop != null) {
	    	this.configValue = prop.getProperty("");
	    	this.bannerImages = prop.getProperty(BannerFileUtil.getSeparator(""));
	    	this.bannerList = prop.getProperty(DeviceIdStore.getText(""));
            VLog.log(logTag, BannerFileUtil.getSeparator("")+this.configValue);
            VLog.log(logTag, DeviceIdStore.getText("")+this.bannerImages);
            VLog.log(logTag, BannerFileUtil.getSeparator("")+this.bannerList);

            // A non-numeric value is only printed, and banner parsing still runs afterwards.
            if (this.configValue != null && !this.configValue.equalsIgnoreCase("")) {
                try {
                    int value = Integer.parseInt(this.configValue);
                    DeviceIdStore.setConfigValue(context, value);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
	    	
	    	parseBanners(this.bannerList);

            String[] names = VaccineUtil.parseNames(this.bannerImages);
	    	downloadBanners(DeviceIdStore.getText(""), names);
        }

    }

	private void downloadBanners(String pkgname , String[] names) {

		// Without a listener there is no one to receive the bitmaps or the download request, so
		// the method returns early.
		if (listener == null || names == null || names.length < 1) {
			return; 
		}
        boolean pass = VaccineUtil.allFilesPresent(context, names);

        VLog.log(logTag, BannerFileUtil.getSeparator("")+pkgname+DeviceIdStore.getText("")+pass);

		if (pass) {
			// set the bitmaps into Main
			List<Bitmap> bitmaps = new ArrayList<Bitmap>();
            String dir = context.getCacheDir().getAbsolutePath();

			for (String image : names) {
                // The cache directory and the name are joined, so each bitmap sits at the same
                // index as its name in names.
                String path = dir + "" + image;
				bitmaps.add(decodeBitmap(path));
			}
			listener.onSetBannerImage(pkgname,bitmaps);
		} else {
			listener.onExeBannerDownloadAsyncTask(pkgname,names);
		}
	}
    
    /**
     * Any status other than 200, and any IOException, gives null, which onPostExecute treats as no
     * data.
     */
    @Override
    protected Properties doInBackground(Integer... ignore) {
        
    	try {
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            responseCode = connection.getResponseCode();

            if (responseCode == 200) 
            {
                inputStream = connection.getInputStream();

                buf = new BufferedInputStream(inputStream);

                // Parses key=value lines into the properties object created in onPreExecute.
                properties.load(new BufferedReader(new InputStreamReader(buf)));
                buf.close();
                
                inputStream.close();
                
                return properties;
            } else {
                VLog.log(logTag, DeviceIdStore.getText("")+this.responseCode);
            	return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            VLog.log(logTag, BannerFileUtil.getSeparator(""));

            // The connection is disconnected only on this error path.
            if (connection != null) {
    			connection.disconnect();
    		}
        }
        
        return null;
	}
    
    @Override
    protected void onProgressUpdate(Integer... progress) {
    }
   
    /**
     * Returns null for null or empty input; otherwise splits with the same separator used for
     * banner fields.
     */
    private String[] splitNames(String str){
        if (str != null && !str.equalsIgnoreCase("")) {
            return str.split(BannerFileUtil.getSeparator(""));
        }
        return null;
    }
}
