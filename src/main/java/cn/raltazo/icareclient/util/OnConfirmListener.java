package cn.raltazo.icareclient.util;

/**
 * The answer to a confirm dialog of Util.showAlertDialog.
 */
public interface OnConfirmListener {
    void onConfirm();

    /**
     * Only the cancel button calls this; closing the dialog with back calls neither method.
     */
    void onCancel();
}
