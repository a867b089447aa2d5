package app.explorer;

import android.view.View;

import com.pridalor.anypdf.R;
import com.pridalor.anypdf.dao.objects.Item;
import com.pridalor.anypdf.services.interfaces.ICallBack;

import app.docs.DocsUtil;

import java.io.File;

// Колбэк завершения асинхронного копирования файлов: удаляет перемещённые файлы при move-операции и постит результат в UI-поток.
// Ключевые методы: onCallBack(result) — если успех и вид R.id.tvPaste, удаляет помеченные source-файлы; затем вызывает getActivity().runOnUiThread.
class TransferCallBack implements ICallBack {
    final ExplorerClickListener listener;
    private final View view;
    final File targetDir;

    TransferCallBack(ExplorerClickListener fileExplorerAdapter, View view, File dir) {
        listener = fileExplorerAdapter;
        this.view = view;

        this.targetDir = dir;
    }

    /**
     * Runs when the copy finishes. For paste, a successful copy is followed by deleting each
     * source whose Item is visible; a plain copy keeps its sources. UI work is posted and skipped
     * when the fragment is detached.
     */
    @Override
    public void onCallBack(boolean result) {
        if(result){
            if (R.id.tvPaste == view.getId()) {
                for (int i = 0; i < listener.fragment.selectedItems.size(); i++) {

                    File file = new File(((Item) listener.fragment.selectedItems.get(i))
                            .getPath());
                    if(((Item) listener.fragment.selectedItems.get(i))
                            .isVisible()){
                        DocsUtil.deleteRecursively(file);
                    }
                }
            }
        }

        if (listener.fragment.getActivity() != null) {
            listener.fragment.getActivity().runOnUiThread(new TransferDoneRunnable(this, result));
        }
    }
}
