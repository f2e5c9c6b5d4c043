/*
 * Supplies cover bitmaps from a memory cache, then a disk cache, then the network. The memory
 * cache holds soft references keyed by image URL (getBitmap) or by book id (getShelfBitmap), so
 * collected entries fall back to a disk read. On a full miss, a Request is sent with a Handler;
 * message 301 caches the bitmap and passes it to the caller's ImageCallback, while the call itself
 * returns null. A start timestamp kept in ImgControlDBHelper bounds the disk cache: when it is
 * older than the configured cover stamp, the stamp and cached files are cleared, and the next
 * getBitmap records a new one.
 */
package com.milelio.syb.logic.img;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.milelio.syb.logic.FusionCode;
import com.milelio.syb.logic.bookstore.SystemInitManager;
import com.milelio.syb.service.request.Request;
import com.milelio.syb.util.ImageDisk;
import com.milelio.syb.util.Util;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public class ImageManager {
    /**
     * Values are soft references, so the garbage collector may clear a bitmap while its key stays
     * present.
     */
    private HashMap<String,SoftReference<Bitmap>> imageCache ;
    private static ImageManager instance;
    /**
     * A zero-length array used only as the monitor for imageCache access.
     */
    private static byte[] lock = new byte[0];
    private ImgControlDBHelper db;
    /**
     * Set once a new stamp is written, so later getBitmap calls in the same cycle skip the write.
     */
    private boolean imgDBSwitch;
    /**
     * Zero means no stamp is recorded; otherwise milliseconds since the epoch, as stored in
     * table_imgstamp.
     */
    private long start_time;

    public interface ImageCallback {
        public void imageLoaded(Bitmap imageDrawable, String imageUrl);

    }

    private ImageManager() {
        db = new ImgControlDBHelper();
        imageCache = new HashMap<String,SoftReference<Bitmap>>();
        // init must run first, because checkStamp compares the start_time it loads.
        init();
        checkStamp();
    }

    public static ImageManager getInstance() {
        if (instance == null) {
            instance = new ImageManager();
        }
        return instance;
    }
    
    private void init(){
    	String time_temp = db.getStart_time();
    	if(time_temp!=null){
    		// The stored text must parse as a long, or NumberFormatException escapes the
    		// constructor.
    		start_time = Long.parseLong(time_temp);
    	}
    }
    
    private void checkStamp(){
    	// Example: a start of 1000 and a cover stamp of 500 expire at any time of 1500 or later;
    	// an absent stamp (0) never expires.
    	if(start_time!=0&&start_time+SystemInitManager.getInstance().getSwictNode().getCoverStamp()<=System.currentTimeMillis()){
    		start_time = 0;
    		db.clear();
    		clearCache();
    		imgDBSwitch = false;
    	}
    }
    
    private void clearCache(){
    	ImageDisk.getIntance().clearCacheFold();
    }
    
    @SuppressWarnings("static-access")
    public Bitmap getBitmap(final String imageUrl, final ImageCallback imageCallback) {
    	
    	// Starts a new expiry cycle after a reset or on first use, storing the current time as
    	// text.
    	if(start_time==0&&imgDBSwitch==false){
    		imgDBSwitch = true;
    		start_time = System.currentTimeMillis();
    		db.addTimeStamp(start_time+"");
    	}
    	
        Bitmap bitmap = null;
        synchronized (lock) {
            if (imageCache.containsKey(imageUrl)) {
                // When the soft reference was cleared, the bitmap is re-read from disk but not put
                // back in the cache.
                bitmap = imageCache.get(imageUrl).get();
                if (bitmap == null) {
                	String md5_name = Util.getImgFileName(imageUrl);
                	bitmap = ImageDisk.getIntance().getBitmap(FusionCode.SD_PATH+FusionCode.STORE_COVER_PATH+md5_name);
                }
            } else {
            	String md5_name = Util.getImgFileName(imageUrl);
            	// A disk hit is loaded and cached in memory, so the next call is served from
            	// memory.
            	if(ImageDisk.getIntance().contains(md5_name)){
            		bitmap = ImageDisk.getIntance().getBitmap(FusionCode.SD_PATH+FusionCode.STORE_COVER_PATH+md5_name);
            		addBitmap(imageUrl, bitmap);
            	}
            	else if (imageUrl == null) {
                    bitmap = null;
                } else {
                    // The callback runs on the thread that called getBitmap; messages other than
                    // 301 are ignored.
                    Handler handler = new Handler() {
                        @Override
                        public void handleMessage(Message message) {
                            switch (message.what) {
                                case 301:
                                    addBitmap(imageUrl, (Bitmap) message.obj);
                                    imageCallback.imageLoaded((Bitmap) message.obj, imageUrl);
                                    break;
                            }
                        }

                    };
                    Request request = new Request(imageUrl);
                    request.setHandler(handler);
                    // The request is asynchronous, so this path returns null and the bitmap
                    // arrives later through imageCallback.
                    request.sendPicRequest();
                }
            }
            return bitmap;
        }

    }
    
    public void removeImageCache(String id) {
    	synchronized (lock) {
    		if (imageCache.containsKey(id)) {
    			imageCache.remove(id);
    		}
    	}
    }
    
    /**
     * Same three-level lookup as getBitmap, but keyed by book id and backed by id + IMG_PNG in the
     * app's cover directory; the callback receives the id, not the URL.
     */
    public Bitmap getShelfBitmap(final String imageUrl, final ImageCallback imageCallback,final String id) {
    	
    	Bitmap bitmap = null;
    	synchronized(lock) {
    		if(imageCache.containsKey(id)) {
    			bitmap = imageCache.get(id).get();
    			if(bitmap==null) {
                	bitmap = ImageDisk.getIntance().getBitmap("/data/data/com.milelio.syb/cover/" + id + FusionCode.IMG_PNG);
                }
    		} else {
    			if(ImageDisk.getIntance().containsShelfCover(id+FusionCode.IMG_PNG)) {
    				bitmap = ImageDisk.getIntance().getBitmap("/data/data/com.milelio.syb/cover/" + id + FusionCode.IMG_PNG);
    				addBitmap(id, bitmap);
    			} 
    			else if (imageUrl == null) {
                    bitmap = null;
                } else {
                    Handler handler = new Handler() {
                        @Override
                        public void handleMessage(Message message) {
                            switch (message.what) {
                                case 301:
                                    addBitmap(id, (Bitmap) message.obj);
                                    imageCallback.imageLoaded((Bitmap) message.obj, id);
                                    break;
                            }
                        }

                    };
                    Request request = new Request(imageUrl);
                    request.setHandler(handler);
                    request.sendShelfPicRequest(id);
                }
    		}
    		
            return bitmap;
    	}
    	
    }
    
    /**
     * Memory-only lookup: null when the key is absent or its bitmap was collected; it never
     * touches disk or network.
     */
    public Bitmap getBitmap(String url) {
    	
    	
    	Bitmap bitmap = null;
        synchronized (lock) {
            if (imageCache.containsKey(url)) {
                bitmap = imageCache.get(url).get();
                
            } 
            return bitmap;
        }
    }
    
    /**
     * Replaces any earlier entry for the same key.
     */
    public void addBitmap(String imageUrl, Bitmap bitmap) {
        synchronized (lock) {
        	SoftReference<Bitmap> temp = new SoftReference<Bitmap>(bitmap);
            imageCache.put(imageUrl, temp);
        }
    }
    
    /**
     * Checks key presence without the lock, and returns true even if the soft reference has
     * already been cleared.
     */
    public boolean hasPic(String key){
    	return imageCache.containsKey(key);
    }
}
