/*
 * Checks PurchaseStore against files in the app's files directory. Entries added by one instance
 * are seen and removed by another instance on the same file name, and a second file name keeps its
 * own entries. It also pins the stored byte form, and checks that a file holding plain, unencoded
 * JSON reads as empty.
 */
package com.brimetro.quit.smoking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
public class PurchaseStoreTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void purchasesAreKeptInTheFile() throws Exception {
        PurchaseStore store = new PurchaseStore(app, Billing.FILE_PURCHASE);
        assertTrue(store.addPurchase("unlock_chapters", 5L));
        assertTrue(store.addPurchase("other", 6L));

        PurchaseStore reader = new PurchaseStore(app, Billing.FILE_PURCHASE);
        assertTrue(reader.wasPurchased("unlock_chapters"));
        assertTrue(reader.removePurchase("unlock_chapters"));
        assertFalse(reader.removePurchase("unlock_chapters"));
        // The first instance sees the removal made through the second, so each check has to
        // reflect the file rather than an earlier read.
        assertFalse(store.wasPurchased("unlock_chapters"));
        assertTrue(store.wasPurchased("other"));
        assertFalse(new PurchaseStore(app, Billing.FILE_SUBSCRIBE).wasPurchased("other"));

        byte[] raw = Files.readAllBytes(new File(app.getFilesDir(), Billing.FILE_PURCHASE).toPath());
        // The file is expected to hold JSON encoded in base64 twice. Decoding once gives base64
        // text, and decoding again gives the list, with only "other" left after the removal.
        assertEquals("[{\"item\":\"other\",\"time\":6}]",
                new String(Base64.getDecoder().decode(Base64.getDecoder().decode(raw))));
    }

    @Test
    public void fileThatIsNotBase64ReadsAsNoPurchase() throws Exception {
        File file = new File(app.getFilesDir(), Billing.FILE_PURCHASE);
        // Plain JSON written without encoding must read as no purchase, and removing from it must
        // report false.
        Files.write(file.toPath(), "[{\"item\":\"unlock_chapters\",\"time\":5}]".getBytes());
        PurchaseStore store = new PurchaseStore(app, Billing.FILE_PURCHASE);
        assertFalse(store.wasPurchased("unlock_chapters"));
        assertFalse(store.removePurchase("unlock_chapters"));
    }
}
