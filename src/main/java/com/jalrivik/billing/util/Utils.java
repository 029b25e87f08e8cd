/*
 * Static helpers for checking network connectivity, pausing a thread, parsing longs and reading or
 * writing files whose bytes are stored Base64-encoded twice. getFile reads the whole file through
 * streamBytes and then undoes both encodings; saveFile applies both encodings before writing. Most
 * helpers report failure with null, false or 0 instead of throwing.
 */
package com.jalrivik.billing.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Utils {
	private static final String TAG =  "Utils";
	
    /**
     * Returns true when the active network is connected or connecting; no active network yields
     * false.
     */
    public static boolean isOnline(Context mContext) {
	    ConnectivityManager cm =
	        (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo netInfo = cm.getActiveNetworkInfo();

	    return (netInfo != null && netInfo.isConnectedOrConnecting());
    }

	public static void sleeper(int millis) {
		// An interrupt ends the sleep early and is ignored, so the caller cannot tell it happened.
		try { Thread.sleep(millis); } catch(InterruptedException e) {}
	}
	
	/**
	 * Any parse failure yields 0, including null, empty or out-of-range text: "42" gives 42, but
	 * "abc" and "9223372036854775808" both give 0.
	 */
	public static long getLong(String val) {
		long ret = 0L;
		try {
			ret = Long.parseLong(val);
		} catch(Exception e) {
			
		}
		return ret;
	}
	    
    /**
     * Reads in 16384-byte chunks until read returns -1, then returns everything gathered; the
     * input stream is left open for the caller.
     */
    public static byte[] streamBytes(InputStream in) throws Exception
    { 
        byte[] ret = null;    	
    	ByteArrayOutputStream out =  null;
        try {
	        out = new ByteArrayOutputStream();

	        byte[] chunk = new byte[16384];
	        while (true) {
	            int bytesRead = in.read(chunk, 0, chunk.length);
	            if (bytesRead == -1) break;
	            out.write(chunk, 0, bytesRead);
	        }
	        ret = out.toByteArray();
        }
        catch (IOException e){
        	// On a read error the method logs and returns null, so partial data is never handed
        	// back.
        	Log.i(TAG, "inputStreamToByte IOException: "+e.toString());
        }
        catch(Exception e){
        	Log.i(TAG, "inputStreamToByte Exception: "+e.toString());
        }
        finally{
        	try{out.close(); } catch(Exception e){}
        }
        
        return ret;
    }    
    
    // Data is stored base64-encoded twice
    private static byte[] decode(byte[] in)
    { 
        byte[] ret = null;
        try {
        	ret = Base64.decode(in);
        	// The second pass undoes the outer encoding applied in encode, matching its two-step
        	// order.
        	ret = Base64.decode(ret);
        }
        catch (Base64DecoderException e){
        }
        return ret;
    }    

    private static byte[] encode(byte[] in)
    { 
        byte[] ret;
   		String s = Base64.encode(in);
   		// The first result is a String, converted to bytes with the platform default charset
   		// before the second encoding.
   		ret = Base64.encode(s.getBytes()).getBytes();
   		return ret;
    }    
    
    public static byte[] getFile(File file){
    	byte[] ret = null;
    	Log.i(TAG, "getFile: "+file.getAbsolutePath());     		         
        try{
        	InputStream stream = new FileInputStream(file);
        	if(stream != null){
        		ret = streamBytes(stream);
        		// A missing file or a read failure gives null.
        		if(ret != null)
        			ret = decode(ret);
        	}     
        } catch (Exception e) {}    	      
        
        return ret;    	
    }
    
    public static boolean saveFile(File file, byte[] in){
    	boolean ret = false;
    	
    	in = encode(in);
    	
		boolean error = false;
		String errorMsg = "";     			        
    	Log.i(TAG, "save: "+file.getAbsolutePath());         			    	
		FileOutputStream fos = null;
		try{
			// Opening the stream truncates any existing file, so its old contents are replaced
			// rather than appended to.
			fos = new FileOutputStream(file);
			fos.write(in);
			fos.flush();
			ret = true;
		} catch (Exception e) {
			error = true;
			errorMsg = "Error saving file data : " + e.getMessage();
		} finally{    			
			if(fos != null)
				try { fos.close(); } catch (IOException e) {}	        			        				        	    
		} 		
		
		// The error is logged only after the stream is closed, and the method then returns false.
		if(error){
			Log.e(TAG, errorMsg);    		    					        			
		}
		
    	return ret;    	
    }    
}
