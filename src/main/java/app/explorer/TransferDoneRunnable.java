/*
 * Runs on the UI thread after a copy or paste. It reloads the destination, drops the selection
 * snapshot and, only on success, lets the fragment try to show an ad. With an empty snapshot it
 * does nothing.
 */
package app.explorer;

import com.pridalor.anypdf.dao.objects.Item;

import java.io.File;
import java.util.ArrayList;

class TransferDoneRunnable implements Runnable {

    private final TransferCallBack transferCallBack;
    private final boolean result;

    TransferDoneRunnable(TransferCallBack exploreCallBack, boolean result) {
        transferCallBack = exploreCallBack;
        this.result = result;
    }

    @Override
    public void run() {
        if (transferCallBack.listener.fragment.selectedItems != null
                && transferCallBack.listener.fragment.selectedItems.size() > 0) {
            transferCallBack.listener.fragment.currentDir = new File(
                    ((Item) transferCallBack.listener.fragment.selectedItems.get(0)).getPath());
            // Appending the first item's name to targetDir and taking the parent gives targetDir
            // itself: /sdcard/Docs plus a.pdf becomes /sdcard/Docs/a.pdf, whose parent
            // /sdcard/Docs is reloaded.
            transferCallBack.listener.fragment.navigateTo(new File(transferCallBack.listener.fragment.
                    getParentPath(new File(
                            transferCallBack.targetDir.getAbsolutePath()
                                    + "/"
                                    + transferCallBack.listener.fragment.currentDir.getName()))));
            transferCallBack.listener.fragment.selectedItems.clear();
            transferCallBack.listener.fragment.selectedItems = new ArrayList<Item>();
            if(result) {
                transferCallBack.listener.fragment.maybeShowAds();
            }
        }
    }
}
