package au.com.welvavan.evie.Views;

/**
 * Receives the text of a QR code scanned in a dialog.
 */
public interface DialogListener {

    /**
     * result is the code's text as read; nothing here checks its form.
     */
    void onQrResult(String result);
}
