/*
 * Reads the NDEF messages carried by an NFC intent, looks only at the first record of the first
 * message, sorts it into a URI, a vCard or a MeCard, and passes its text and kind to
 * NfcDispatcher. The returned boolean is false when nothing was dispatched, else NfcDispatcher's
 * own result.
 */
package com.alsadex.dispatch;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Parcelable;

import java.nio.charset.Charset;

/** Hands the first record of an NDEF-discovered intent to NfcDispatcher: a URI, a vCard or a MeCard. */
public class NdefReader {

    /** @return whether NfcDispatcher handled the record */
    public static boolean dispatch(Context context, Intent intent) {
        Parcelable[] messages = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
        if (messages == null || messages.length == 0) {
            return false;
        }
        NdefRecord record = ((NdefMessage) messages[0]).getRecords()[0];
        Uri uri = record.toUri();
        String mime = record.toMimeType();
        NfcDispatcher.NfcDataType type;
        String data;
        // A record that resolves to a URI is dispatched as one even when it also has a MIME type.
        if (uri != null) {
            type = NfcDispatcher.NfcDataType.TYPE_URI;
            data = uri.toString();
        } else if (mime != null && (mime.endsWith("vcard") || mime.endsWith("mecard"))) {
            type = mime.endsWith("vcard") ? NfcDispatcher.NfcDataType.TYPE_VCARD : NfcDispatcher.NfcDataType.TYPE_MECARD;
            // The payload bytes are decoded as UTF-8 text.
            data = new String(record.getPayload(), Charset.forName("UTF-8"));
        } else {
            return false;
        }
        return new NfcDispatcher(context).dispatch(data, type);
    }
}
