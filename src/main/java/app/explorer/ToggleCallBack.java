/*
 * Finishes a delete started from the bar. Whatever the result, it leaves edit mode and then checks
 * the select-all button, found as child 3 of the tapped button's parent.
 */
package app.explorer;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pridalor.anypdf.R;
import com.pridalor.anypdf.services.interfaces.ICallBack;

// Колбэк-вспомогательный класс: выход из режима редактирования после удаления файлов.
// Ключевые методы: onCallBack(result) — вызывает fragment.applyEditMode(false) и обновляет состояние кнопки.
class ToggleCallBack implements ICallBack {
    private final ExplorerClickListener listener;
    private final View view;

    ToggleCallBack(ExplorerClickListener fileExplorerAdapter, View view) {
        listener = fileExplorerAdapter;
        this.view = view;
    }

    @Override
    public void onCallBack(boolean result) {
        // deleteSelected sends false only when the adapter or its list is missing; both outcomes
        // reset the screen the same way.
        listener.fragment.applyEditMode(false);
        ViewGroup group = (ViewGroup) view.getParent();
        listener.actionRow = group.getChildAt(3);
        if (((TextView) listener.actionRow.findViewById(R.id.objectName))
                .getText().toString().equals(listener.fragment.getString(R.string.deselect))) {
            ((TextView) listener.actionRow.findViewById(R.id.objectName)).setText(
                    listener.fragment.getString(R.string.select_all));
            listener.fragment.setAllItemsSelected(false);
        }
    }
}
