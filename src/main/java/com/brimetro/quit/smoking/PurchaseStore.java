/*
 * Records purchased skus for one file in the app's private files directory as a JSON array of
 * objects with an "item" sku and a "time" value. Each public method rereads the whole file through
 * Utils.getFile, and addPurchase and removePurchase rewrite it whole with Utils.saveFile, so
 * nothing is cached between calls. Entries are appended without checking for duplicates; a lookup
 * stops at the first matching item, while removal drops every matching item.
 */
package com.brimetro.quit.smoking;

import android.content.Context;
import android.util.Log;

import com.jalrivik.billing.util.Utils;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class PurchaseStore {
    private static final String TAG = "PurchaseStore";

    private Context mContext;
    private File mPath;
    private String mFile;

    public PurchaseStore(Context context, String file) {
        mContext = context;
        mPath = context.getFilesDir();
        mFile = file;
        Log.i(TAG, "Store path: " + mPath.getAbsolutePath() + " " + mFile);
    }

    /**
     * Null, blank or unparsable content counts as nothing bought; entries without an "item" key
     * are skipped.
     */
    public boolean wasPurchased(String sku){
        File f = new File(mPath, mFile);
        byte[] body = Utils.getFile(f);

        if(body != null){
            String sbody = new String(body);
            if(sbody.trim().length() != 0)
            {
                try{
                    JSONArray jarray = new JSONArray(new JSONTokener(sbody));
                    for(int i=0; i<jarray.length(); i++){
                        JSONObject jobj = jarray.getJSONObject(i);
                        if(jobj != null && jobj.has("item")){
                            String item = jobj.getString("item");
                            if(item.equals(sku))
                                return true;
                        }
                    }
                }catch(Exception e){}
            }
        }
        return false;
    }

    public boolean removePurchase(String sku){
        File f = new File(mPath, mFile);
        byte[] body = Utils.getFile(f);

        if(body != null){
            String sbody = new String(body);
            // A blank file is deleted and reported as success even though no entry matched.
            if(sbody.trim().length() == 0){
                f.delete();
                return true;
            }
            // Example: [{"item":"a","time":1},{"item":"b","time":2}] with sku "a" is saved as
            // [{"item":"b","time":2}].
            JSONArray jout = new JSONArray();
            boolean found = false;

            try{
                JSONArray jarray = new JSONArray(new JSONTokener(sbody));
                for(int i=0; i<jarray.length(); i++){
                    JSONObject jobj = jarray.getJSONObject(i);
                    if(jobj != null && jobj.has("item")){
                        String item = jobj.getString("item");
                        if(item.equals(sku))
                            found = true;
                        else
                            jout.put(jobj);
                    }
                }
            }catch(Exception e){}

            // The file is rewritten only when a match was found; false means no match, no content,
            // or a failed save.
            if(found && Utils.saveFile(f, jout.toString().getBytes()))
                return true;
        }

        return false;
    }

    public boolean addPurchase(String sku, long time){

        File f = new File(mPath, mFile);
        JSONArray jout = new JSONArray();

        try{
            // Missing, blank or unparsable content leaves jout empty, so the saved file then holds
            // only the new entry.
            byte[] body = Utils.getFile(f);
            if(body != null){
                String sbody = new String(body);
                if(sbody.trim().length() > 0){
                    JSONArray jarray = new JSONArray(new JSONTokener(sbody));
                    if(jarray != null)
                        jout = jarray;
                }
            }
        }catch(Exception e){}

        JSONObject jobj = packPurchase(sku, time);
        if(jobj == null)
            return false;

        jout.put(jobj);
        String sout = jout.toString();

        if(Utils.saveFile(f, sout.getBytes()))
            return true;
        else
            return false;
    }

    /**
     * Returns null only if building the object throws; addPurchase then returns false without
     * touching the file.
     */
    private JSONObject packPurchase(String sku, long time) {
        JSONObject jobj = null;
        try{
            jobj = new JSONObject();
            jobj.put("item", sku);
            jobj.put("time", time);
        }
        catch(Exception e){}

        return jobj;
    }
}
