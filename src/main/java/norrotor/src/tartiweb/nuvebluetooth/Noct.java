package norrotor.src.tartiweb.nuvebluetooth;

import android.app.Dialog;
import android.content.Context;

import norrotor.src.tartiweb.R;
import norrotor.src.tartiweb.helper.F;

class Noct {

    /**
     * The dialog_progressing dialog. Its cancel button stays gone until a measure shows it.
     */
    static Dialog getProgressingDialogInstance(Context context) {
        return F.getDialogInstanceOf(R.layout.dialog_progressing, context);
    }

    static String bytesToHexa(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02X", b & 0xFF));
        return sb.toString();
    }

    /**
     * a followed by b. A null b adds nothing.
     */
    static byte[] addAll(byte[] a, byte[] b) {
        int bLength = b == null ? 0 : b.length;
        byte[] all = new byte[a.length + bLength];
        System.arraycopy(a, 0, all, 0, a.length);
        if (b != null) System.arraycopy(b, 0, all, a.length, bLength);
        return all;
    }
}
