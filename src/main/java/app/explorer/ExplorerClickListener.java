/*
 * Turns taps on the explorer's bottom bar and action button into changes to ExplorerFragment
 * state. Copy and paste each take two taps. The first tap copies the checked items into
 * fragment.selectedItems and relabels the button. The second tap starts
 * DocsUtil.copyItemsInBackground into the folder on screen, with a TransferCallBack that, for
 * paste, deletes the sources and then posts TransferDoneRunnable to reload the list. Delete goes
 * through the fragment's confirmation dialog and finishes in ToggleCallBack. The code expects the
 * bar buttons to share one parent whose child at index 3 holds the select-all label.
 */
package app.explorer;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import com.pridalor.ads.PridaLorAds;
import com.pridalor.anypdf.R;
import com.pridalor.anypdf.services.interfaces.ICallBack;

import app.docs.DocsUtil;

import java.io.File;
import java.util.ArrayList;

// Обработчик нажатий кнопок проводника: переключение режима копирования, вставка, удаление и выбор всех элементов списка.
// Ключевые методы: onClick(View) — основной диспатч по id кнопки; parentGroup/actionRow — служебные поля для тогглинга.
class ExplorerClickListener implements View.OnClickListener {

    /**
     * Parent of the tapped button, read again on every click; setSiblingsEnabled walks its
     * children.
     */
    ViewGroup parentGroup = null;
    /**
     * Child 3 of the bar, the one whose label switches between select-all and deselect;
     * ToggleCallBack also writes it.
     */
    View actionRow = null;
    final ExplorerFragment fragment;

    ExplorerClickListener(ExplorerFragment explorerFragment) {
        this.fragment = explorerFragment;
    }

    @Override
    public void onClick(View view) {
        parentGroup = (ViewGroup) view.getParent();

        switch (view.getId()) {
            case R.id.tvDelete:

                ICallBack listener = new ToggleCallBack(this, view);
                fragment.confirmDelete(listener);
                break;
            case R.id.tvPaste:
            case R.id.tvCopy:
                // The label decides the phase. While it still reads copy or paste, the tap arms
                // the action (else branch). Any other label, such as the cancel text set by the
                // arming tap, marks the second tap, which runs the transfer.
                if (!((TextView) view.findViewById(R.id.objectName)).getText().toString().equals(fragment.getString(R.string.copy)) &&
                        !((TextView) view.findViewById(R.id.objectName)).getText().toString().equals(fragment.getString(R.string.paste))) {
                    fragment.selectionActive = false;
                    ((TextView) view.findViewById(R.id.objectName)).setText(fragment.getString(
                            R.id.tvPaste != view.getId() ? R.string.copy : R.string.paste));
                    if (R.id.tvPaste == view.getId()) {
                        // Passing the tapped button's own index leaves it untouched while the
                        // other bar buttons come back; paste is treated as index 2 and copy as
                        // index 1.
                        fragment.setSiblingsEnabled(parentGroup, 2, true);
                    } else {
                        fragment.setSiblingsEnabled(parentGroup, 1, true);
                    }
                    // The destination is the folder the fragment is showing, whose path
                    // currentItem keeps in its extra.
                    File targetDir = new File(fragment.currentItem.getExtra());

                    DocsUtil.copyItemsInBackground(fragment.selectedItems,
                            targetDir, new TransferCallBack(this, view, targetDir));
                } else {
                    ((TextView) view.findViewById(R.id.objectName)).setText(fragment.getString(R.string.cancel));
                    // collectSelectedItems appends the checked rows to selectedItems. While
                    // selectionActive is true, the other bar buttons are hidden and disabled, so
                    // only this button can finish or cancel the action.
                    fragment.selectionActive = true;
                    fragment.selectedItems = fragment.collectSelectedItems();
                    if (R.id.tvPaste == view.getId()) {
                        fragment.setSiblingsEnabled(parentGroup, 2, false);
                    } else {
                        fragment.setSiblingsEnabled(parentGroup, 1, false);
                    }
                }
                // Both phases leave edit mode, which puts the browse listener back and clears
                // checkmarks; selectionActive is set first because applyEditMode uses it to decide
                // whether the bar stays visible.
                fragment.applyEditMode(false);
                parentGroup = (ViewGroup) view.getParent();

                actionRow = parentGroup.getChildAt(3);

                // Leaving edit mode deselects everything, so a select-all button that still reads
                // deselect is relabelled to match.
                if (((TextView) actionRow.findViewById(R.id.objectName))
                        .getText().toString().equals(fragment.getString(R.string.deselect))) {
                    ((TextView) actionRow.findViewById(R.id.objectName)).setText(
                            fragment.getString(R.string.select_all));
                    fragment.setAllItemsSelected(false);
                }
                break;
            case R.id.tvSelectAll:
                if (((TextView) view.findViewById(R.id.objectName)).getText().
                        toString().equals(fragment.getString(R.string.select_all))) {
                    ((TextView) view.findViewById(R.id.objectName)).
                            setText(fragment.getString(R.string.deselect));
                    fragment.setAllItemsSelected(true);
                } else {
                    ((TextView) view.findViewById(R.id.objectName)).
                            setText(fragment.getString(R.string.select_all));
                    fragment.setAllItemsSelected(false);
                }

                // setAllItemsSelected only flips flags on the shared item list, so a full refresh
                // is needed to redraw the checkboxes.
                fragment.adapter.notifyDataSetChanged();
                break;
            // The action button cancels a pending copy or paste. The labels go back to copy and
            // paste, the selection snapshot is dropped, and both selection and edit mode are
            // switched off.
            case R.id.button:
                if (fragment.bottomBar != null) {
                    View tvCopy = fragment.bottomBar.findViewById(R.id.tvCopy);
                    if (tvCopy != null) {
                        TextView objectName = (TextView) tvCopy.findViewById(R.id.objectName);
                        if (objectName != null) {
                            objectName.setText(fragment.getString(R.string.copy));
                        }
                    }
                    View tvPaste = fragment.bottomBar.findViewById(R.id.tvPaste);
                    if (tvPaste != null) {
                        TextView objectName = (TextView) tvPaste.findViewById(R.id.objectName);
                        if (objectName != null) {
                            objectName.setText(fragment.getString(R.string.paste));
                        }
                    }
                }
                fragment.selectedItems.clear();
                fragment.selectedItems = new ArrayList<>();
                fragment.selectionActive = false;
                fragment.editMode = false;
                fragment.applyEditMode(false);
                if (fragment.bottomBar != null) {
                    // Index -1 matches no child, so every bar button is shown and enabled again.
                    fragment.setSiblingsEnabled(fragment.bottomBar, -1, true);
                }
                PridaLorAds ads = PridaLorAds.get();
                if (ads != null) ads.recordAction();
                break;
            default:
                break;
        }

        // While a copy or paste is armed the bar stays on screen. The list is first stretched to
        // full height, and after the next layout pass ResizeListListener shrinks it by the bar's
        // height.
        if (fragment.selectionActive) {
            fragment.recyclerView.getLayoutParams().height = LayoutParams.MATCH_PARENT;
            fragment.recyclerView.getViewTreeObserver()
                    .addOnGlobalLayoutListener(new ResizeListListener(this));
        }
    }
}
