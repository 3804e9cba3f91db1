package protocol.ui;

import protocol.ui.dialog.ProtocolDialog;

/**
 * 显示对话框任务
 */
public final class ShowDialogTask implements Runnable {

    /**
     * 对话框控制器
     */
    public final ProtocolController controller;

    /**
     * 对话框
     */
    public final ProtocolDialog dialog;

    /**
     * 消息展示模式
     */
    public final int mode;

    /**
     * 显示对话框任务
     *
     * @param controller 对话框控制器
     * @param dialog     对话框
     * @param mode       消息展示模式
     */
    public ShowDialogTask(final ProtocolController controller, final ProtocolDialog dialog, final int mode) {
        // Posted to the UI thread by the controller. Build must run before show, because
        // showProtocol reads the window of the dialog that buildDialog creates.
        this.controller = controller;
        this.dialog = dialog;
        this.mode = mode;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void run() {
        // build dialog in ui
        this.dialog.buildDialog(this.mode);
        // show protocol in ui
        this.dialog.showProtocol();
    }

}
