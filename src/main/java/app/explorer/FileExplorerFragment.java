/*
 * Lists the folders and files of device storage and lets the user open, delete, copy, cut and
 * paste them. loadDirectory lists a folder on a worker thread. buildItems turns its entries into
 * Item rows, showItems posts them into copyItems (the adapter's data) on the main thread, and
 * onListReady redraws the list, dismisses the progress dialog and marks the list loaded.
 * currentFile's extra field holds the path treated as current; browse clicks, paste and the back
 * handler all read and rewrite it. A long click swaps the adapter into edit mode and shows the
 * edit bar, whose BarClickListener runs copy, cut and paste through the shared clipboard list and
 * the isPasteMode flag.
 */
package app.explorer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.pridalor.anypdf.R;
import com.pridalor.anypdf.ui.activites.MainActivity;
import com.pridalor.anypdf.ui.adapters.FileExplorerAdapter;
import com.pridalor.anypdf.ui.adapters.viewHolders.FileExplorerVH;
import com.pridalor.anypdf.utils.CLinearLayoutManager;
import com.pridalor.anypdf.dao.objects.Item;
import com.pridalor.anypdf.services.interfaces.ICallBack;
import com.pridalor.anypdf.services.interfaces.IOnItemClickListener;
import com.pridalor.anypdf.services.interfaces.IOnItemLongClickListener;

import activity.BaseActivity;
import listeners.BackHandler;
import listeners.DialogCallback;
import app.helpers.AdHelper;
import app.docs.DocsUtil;
import app.controller.FileOpener;
import app.helpers.KeyboardUtils;
import app.helpers.SparseParcelableArray;
import result.ActivityResultInfo;
import app.task.PdfToWordTask;
import dialog.MessageDialogFragment;

import java.io.File;
import java.sql.Date;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The host activity is cast to MainActivity, BaseActivity and AppCompatActivity throughout, so it
 * must be an instance of each.
 */
@SuppressLint("NewApi")
public class FileExplorerFragment extends BaseFragment {



    /**
     * Assigned in initViews only when hasAction() holds.
     */
    RecyclerView recyclerView;
    /**
     * Built over copyItems in initAdapter, so filling copyItems and notifying the adapter is how a
     * new folder appears.
     */
    FileExplorerAdapter adapter;
    /**
     * Its extra field is the path the explorer treats as current: browse clicks set it to the
     * clicked item, back moves it up, and paste copies into it. It starts as createRootFile(),
     * whose extra is external storage.
     */
    Item currentFile;
    LinearLayout editBar;
    /**
     * Set after a paste to the first clipboard entry; only its name is used, to build the reload
     * path.
     */
    File pastedFile;
    /**
     * Layout manager scroll state from the saved bundle, reapplied in initAdapter and onResume.
     */
    private Parcelable listState;
    /**
     * Rows of the folder on screen. They are replaced on the main thread by showItems or by state
     * restore, and the restore paths hand the new instance to the adapter again.
     */
    private SparseParcelableArray<Item> copyItems = new SparseParcelableArray<>();
    /**
     * Items picked by the first Copy or Cut tap. Paste copies them and then empties the list, and
     * the close button clears it.
     */
    ArrayList<Item> clipboard = new ArrayList<>();
    boolean isEditMode;
    private int clickedPosition;
    /**
     * True from the first Copy or Cut tap until Paste or close; while set, the edit bar stays
     * visible outside edit mode.
     */
    boolean isPasteMode;
    /**
     * Set false when a clicked folder starts loading, and set true one main-thread turn after
     * onListReady redraws the list.
     */
    private boolean listLoaded;
    private CLinearLayoutManager layoutManager;
    /**
     * One slot per edit bar child, filled by readBarLabels for the saved bundle; the bar must not
     * have more than four children.
     */
    private String[] barLabels = new String[4];
    private AppCompatImageView closeButton;
    /**
     * Holds what createFileTask returns for the last file opened with action 0.
     */
    private FileOpener actionFragment;

    private View.OnClickListener barClickListener = new BarClickListener(this);
    /**
     * Edit-mode click: flips the row's selection to the opposite of its checkbox state and redraws
     * that row. The state b is read before the change so the same inverse can be applied to the
     * checkbox view after relayout.
     */
    private IOnItemClickListener editClickListener = new IOnItemClickListener() {
        @Override
        public void onItemClick(RecyclerView parent, View view, int position) {
            FileExplorerFragment.this.clickedPosition = position;
            // clickedPosition is used as the key into the adapter's SparseArray, which assumes
            // items are keyed by their list position.
            Item currentFile = adapter.getRecentFile().get(clickedPosition);
            boolean b = ((CheckBox) view.findViewById(R.id.exCheckBox)).isChecked();
            currentFile.setSelected(!b);
            adapter.notifyItemChanged(clickedPosition);
            // In paste mode the list is first stretched to MATCH_PARENT. After the next layout,
            // getHeight() then gives the full height and the bar height can be taken off once; for
            // example, 1000 px minus a 120 px bar leaves 880 px.
            if (isPasteMode){
                recyclerView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The captured row view may have been recycled or detached by the
                        // relayout, hence the null checks before setting its checkbox.
                        if (view!=null && (view.findViewById(R.id.exCheckBox) != null)){
                            CheckBox checkBox = view.findViewById(R.id.exCheckBox);
                            checkBox.setChecked(!b);
                        }

                        // Removed before changing the height. requestLayout fires another global
                        // layout, and a listener still registered would subtract the bar height
                        // again on every pass.
                        recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        recyclerView.getLayoutParams().height = recyclerView.getHeight() - editBar.getHeight();
                        recyclerView.requestLayout();
                    }
                });
            }
        }
    };
    /**
     * Browse-mode click: a folder is loaded in place. A file is handled according to the "action"
     * argument: 0 starts a file task for its detected type, and 1 validates and converts it with
     * openFile. Other actions leave the file alone.
     */
    private IOnItemClickListener browseClickListener = new IOnItemClickListener() {
        @Override
        public void onItemClick(RecyclerView parent, View view, int position) {
            FileExplorerFragment.this.clickedPosition = position;
            // The search field may hold focus, so the keyboard is hidden before navigating.
            KeyboardUtils.hideKeyboard(parent);
            currentFile = adapter.getRecentFile().get(clickedPosition);
            // The clicked path becomes the current path read by paste and back, whether it is a
            // folder or a file.
            currentFile.setExtra(currentFile.getPath());
            if(getActivity()!=null) ((MainActivity) getActivity()).setCurrentPath(currentFile.getPath());

            // Clearing the search text fires searchWatcher when it is attached, which drops any
            // filter before the new folder is shown.
            if (getActivity()!=null && ((MainActivity) getActivity()).getSearchBar()!=null){
                EditText search = ((MainActivity) getActivity()).getSearchBar().findViewById(R.id.search);
                search.setText("");
            }
            if (new File(currentFile.getPath()).isDirectory()) {
                // Reset so isLoaded() reports false until onListReady finishes this load.
                listLoaded = false;
                loadDirectory(new File(currentFile.getPath()));
            }else {
                if (getArguments()!=null){
                    int action = getArguments().getInt("action");
                    switch (action){
                        case 0:
                            int fileTypeId = DocsUtil.detectFileType(currentFile.getPath(), "explorer");
                            // The dialog is shown only for supported types, but createFileTask
                            // below runs for every type.
                            if (getActivity()!=null && ((BaseActivity)getActivity()).isSupportedFileType(fileTypeId)){
                                if (getActivity()!=null)  ((BaseActivity)getActivity()).showDialog();
                            }
                            if (getActivity()!=null)  actionFragment = ((BaseActivity)getActivity()).createFileTask(FileExplorerFragment.this, fileTypeId, ((AppCompatActivity)getActivity()), R.id.fragment_container, currentFile.getPath(), null);
                            break;
                        case 1:
                            openFile(currentFile.getPath());
                            break;
                    }
                }
            }

            // Unlike the edit-mode listeners, this relayout keeps the list at MATCH_PARENT and
            // only requests another layout.
            if (isPasteMode){
                recyclerView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        recyclerView.requestLayout();
                    }
                });
            }
        }
    };

    /**
     * Long click: marks the pressed row as selected (the inverse of its checkbox) and turns on
     * edit mode. Edit mode swaps in editClickListener, so later taps toggle selection instead of
     * navigating.
     */
    private IOnItemLongClickListener longClickListener = new IOnItemLongClickListener() {
        @Override
        public void onItemClick(RecyclerView parent, View view, int position) {
            FileExplorerFragment.this.clickedPosition = position;
            Item currentFile = adapter.getRecentFile().get(clickedPosition);
            boolean b = ((CheckBox) view.findViewById(R.id.exCheckBox)).isChecked();
            currentFile.setSelected(!b);
            setEditMode(true);
            // setEditMode(true) has just set isEditMode, so the list is always shrunk here by the
            // bar height after the next layout.
            if (isEditMode){
                recyclerView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        recyclerView.getLayoutParams().height = recyclerView.getHeight() - editBar.getHeight();
                        recyclerView.requestLayout();
                    }
                });
            }
        }
    };

   /**
    * Only afterTextChanged acts: each edit runs the adapter's filter with the full current text of
    * the search field.
    */
   private TextWatcher searchWatcher = new TextWatcher() {
       @Override
       public void beforeTextChanged(CharSequence s, int start, int count, int after) {

       }

       @Override
       public void onTextChanged(CharSequence s, int start, int before, int count) {

       }

       @Override
       public void afterTextChanged(Editable s) {
           adapter.getFilter().filter(s);
       }
   };

   /**
    * Counts selected rows only to choose singular or plural wording; two selected gives "files".
    * Confirm runs performDelete with the callback, while cancel or dismiss clears every selection
    * flag and redraws. Without an activity no dialog is shown and nothing is deleted.
    */
   final void deleteSelected(ICallBack callback){
        SparseArray<Item> recentFile = adapter.getRecentFile();
        int selectedFiles = 0;
        for (int i = 0; i < recentFile.size(); i++) {
            if (recentFile.get(i).isSelected()) selectedFiles++;
        }

        String msg = selectedFiles > 1 ? "Are you sure, delete selected files?" : "Are you sure, delete selected file?";

       if (getActivity()!=null) new MessageDialogFragment().showMessage(getActivity().getSupportFragmentManager(), ((AppCompatActivity)getActivity()), true, "DELETE", msg,  new DialogCallback() {
           @Override
           public void onResult(boolean isConfirm, Dialog dialog) {
               if (isConfirm) performDelete(callback);
               else {
                   setAllSelected(false);
                   adapter.notifyDataSetChanged();
               }
           }

           @Override
           public void onDismiss() {
               setAllSelected(false);
               adapter.notifyDataSetChanged();
           }
       });

    }

    /**
     * Deletes every selected row recursively on the calling thread, remembering the path of the
     * last one deleted, then reloads that path's parent folder. For example, deleting
     * /storage/emulated/0/Docs/a.pdf reloads /storage/emulated/0/Docs. With nothing selected there
     * is no reload, but the callback still receives true.
     */
    private void performDelete(ICallBack callback){
       SparseArray<Item> recentFile = adapter.getRecentFile();
       String parentPath = "";
       for (int i = 0; i < recentFile.size(); i++) {
           if (recentFile.get(i).isSelected()){
               DocsUtil.deleteRecursively(new File(recentFile.get(i).getPath()));
               parentPath =  recentFile.get(i).getPath();
           }
       }

       if (!parentPath.isEmpty()) loadDirectory(new File(parentPath(new File(parentPath))));
       callback.onCallBack(true);
    }

    /**
     * Stores the flag even before the adapter exists; initAdapter applies it later with setEdit.
     * With an adapter present, it also shows or hides the bar, swaps the click listener and
     * redraws.
     */
    final void setEditMode(boolean isEditMode){
        this.isEditMode = isEditMode;
        if (adapter!=null) {

            adapter.setEdit(isEditMode);
            // The bar and close button stay visible while isPasteMode is set. So after the first
            // Copy or Cut tap calls setEditMode(false), the user browses folders with
            // browseClickListener while the Paste button remains.
            editBar.setVisibility(isEditMode || isPasteMode ? View.VISIBLE : View.INVISIBLE);
            closeButton.setVisibility(isEditMode || isPasteMode ? View.VISIBLE : View.INVISIBLE);
            adapter.setOnItemClickListener(isEditMode ? editClickListener : browseClickListener);
            adapter.notifyDataSetChanged();

            // Leaving edit mode clears selections and gives the list back its full height.
            if (!isEditMode) {
                setAllSelected(false);
                recyclerView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            }else  {
                // shrink the list so the edit bar does not cover it
                editBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // One-shot: removed first so the resize below does not trigger it again.
                        editBar.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                        recyclerView.getLayoutParams().height = recyclerView.getHeight() - editBar.getHeight();
                        recyclerView.requestLayout();
                    }
                });

            }
        }

    }

    /**
     * Reads copyItems with get(i) for i below size(), treating keys as positions 0 to size-1; null
     * entries are skipped.
     */
    final void setAllSelected(boolean isSelected){

        if (copyItems==null)  return;
        for (int i = 0; i < copyItems.size(); i++) {
            if (copyItems !=null && copyItems.get(i)!=null)  copyItems.get(i).setSelected(isSelected);
        }
    }

    /**
     * Returns the parent path of the folder, except that a folder named sdcard (in any case)
     * yields an empty path. For example, /storage/emulated/0/Download gives /storage/emulated/0.
     * File.getParent() returns null for a path with no parent.
     */
    final String parentPath(File file){
        return !file.getName().equalsIgnoreCase("sdcard") ? file.getParent() : "";
    }

    /**
     * Copies the current text of each bar button, such as Paste or Deselect all, into barLabels so
     * onSaveInstanceState can keep the bar's state; restoreBarLabels writes them back by the same
     * index.
     */
    private String[] readBarLabels(){
        for (int i = 0; i < editBar.getChildCount(); i++) {
            View childAt = editBar.getChildAt(i);
            barLabels[i] = ((TextView)childAt.findViewById(R.id.tv1)).getText().toString();
        }

        return  barLabels;
    }
    /**
     * Appends selected rows to the existing clipboard list and returns that same list. It is not
     * emptied first, so earlier entries stay until paste or close clears it.
     */
    final ArrayList<Item> getSelectedItems(){

        for (int i = 0; i < adapter.getRecentFile().size(); i++) {
            if (adapter.getRecentFile().get(i).isSelected()) clipboard.add(adapter.getRecentFile().get(i));
        }

        return clipboard;
    }

    /**
     * The labels set here are the state BarClickListener tests (Copy, Cut, Select all), so a label
     * change must be matched there. All four buttons and the close button share barClickListener.
     */
    private void setupBar(View view){
        ((TextView)view.findViewById(R.id.l_delete).findViewById(R.id.tv1)).setText("Delete");
        ((TextView)view.findViewById(R.id.l_copy).findViewById(R.id.tv1)).setText("Copy");
        ((TextView)view.findViewById(R.id.l_cut).findViewById(R.id.tv1)).setText("Cut");
        ((TextView)view.findViewById(R.id.l_select_all).findViewById(R.id.tv1)).setText("Select all");
        ((AppCompatImageView)view.findViewById(R.id.l_delete).findViewById(R.id.iv1)).setImageResource(R.drawable.ic_delete_forever_black_24dp);
        ((AppCompatImageView)view.findViewById(R.id.l_copy).findViewById(R.id.iv1)).setImageResource(R.drawable.ic_content_copy_black_24dp);
        ((AppCompatImageView)view.findViewById(R.id.l_cut).findViewById(R.id.iv1)).setImageResource(R.drawable.ic_content_cut_black_24dp);
        ((AppCompatImageView)view.findViewById(R.id.l_select_all).findViewById(R.id.iv1)).setImageResource(R.drawable.ic_select_all_black_24dp);
        view.findViewById(R.id.l_delete).setOnClickListener(barClickListener);
        view.findViewById(R.id.l_copy).setOnClickListener(barClickListener);
        view.findViewById(R.id.l_cut).setOnClickListener(barClickListener);
        view.findViewById(R.id.l_select_all).setOnClickListener(barClickListener);
        closeButton.setOnClickListener(barClickListener);
    }

    /**
     * Handles every bar tap by view id, using the button labels as state. It relies on the bar's
     * child order: index 1 is Copy, 2 is Cut and 3 is Select all, and the close button's parent
     * holds the button row as child 1.
     */
    private class BarClickListener implements View.OnClickListener {
        ViewGroup barGroup = null;
        View barItem = null;
        final FileExplorerFragment fragment;

        BarClickListener(FileExplorerFragment fileExplorerFragment) {
            fragment = fileExplorerFragment;
        }

        @Override
        public void onClick(View view) {
            // barGroup is the row holding the tapped button, used for hiding its siblings.
            barGroup = (ViewGroup) view.getParent();
            switch (view.getId()) {
                // Copy falls through to Cut; the two share the toggle and differ only by view id.
                case R.id.l_copy:

                case R.id.l_cut:
                    // first tap remembers the selection and turns into "Paste", second tap pastes into the current dir
                    String copyText = "Copy";
                    String cutText = "Cut";

                    String textFromField = ((TextView) view.findViewById(R.id.tv1)).getText().toString();
                    // A label of Copy or Cut means no paste is pending, so this is the first tap.
                    if (textFromField.equalsIgnoreCase(copyText) || textFromField.equalsIgnoreCase(cutText)) {
                        ((TextView) view.findViewById(R.id.tv1)).setText("Paste");
                        isPasteMode = true;
                        clipboard = getSelectedItems();

                        // Hides and disables every other button, keeping only the tapped one
                        // (index 2 for Cut, 1 for Copy) as Paste. For example, after Cut, children
                        // 0, 1 and 3 turn invisible.
                        if (R.id.l_cut == view.getId()) {
                            setBarEnabled(barGroup, 2, false);
                        }
                        else   setBarEnabled(barGroup, 1, false);
                    } else {
                        isPasteMode = false;
                        ((TextView) view.findViewById(R.id.tv1)).setText(R.id.l_cut == view.getId() ? cutText : copyText);

                        if (R.id.l_cut == view.getId()) {
                            setBarEnabled(barGroup, 2, true);
                        }
                        else   setBarEnabled(barGroup, 1, true);

                        // The target is currentFile's extra: the path last opened by a browse
                        // click or set by back, so the user pastes into the folder they navigated
                        // to.
                        File copyDestination = new File(currentFile.getExtra());
                        // Copying runs in the background; PasteCallback finishes a cut and reloads
                        // the target folder.
                        DocsUtil.copyItemsInBackground(clipboard, copyDestination, new PasteCallback(this, view, copyDestination));
                    }



                    // Both taps leave edit mode; on the first tap, isPasteMode keeps the bar up
                    // for browsing.
                    setEditMode(false);
                    barGroup = (ViewGroup) view.getParent();
                    // Child 3 is Select all; if it was left reading Deselect all, its label and
                    // the selection flags are reset.
                    barItem = barGroup.getChildAt(3);
                    String deselect = "Deselect all";
                    if (((TextView) barItem.findViewById(R.id.tv1)).getText().toString().equalsIgnoreCase(deselect)) {
                        ((TextView) barItem.findViewById(R.id.tv1)).setText("Select all");
                        setAllSelected(false);
                    }
                    break;

                case R.id.iv_close:
                    // reset the bar to its initial Copy/Cut state
                    barGroup = (ViewGroup) view.getParent();
                    // Steps from the close button's parent to the button row at child 1, whose
                    // children 1 and 2 get their Copy and Cut labels back.
                    barGroup = (ViewGroup) barGroup.getChildAt(1);
                    ((TextView) barGroup.getChildAt(1).findViewById(R.id.tv1)).setText("Copy");
                    ((TextView) barGroup.getChildAt(2).findViewById(R.id.tv1)).setText("Cut");
                    // Drops the pending clipboard and both modes. exceptId -1 matches no index, so
                    // every button is shown and enabled again.
                    clipboard.clear();
                    clipboard = new ArrayList<>();
                    isPasteMode = false;
                    isEditMode = false;
                    setEditMode(isEditMode);
                    setBarEnabled(barGroup, -1, true);
                    break;



                case R.id.l_delete:
                    // DeleteCallback restores the bar after performDelete runs.
                    deleteSelected(new DeleteCallback(this,view));
                    break;
                // Toggles by label: Select all marks every item and becomes Deselect all, and the
                // reverse clears them; the list is then redrawn.
                case R.id.l_select_all:
                    String selectAll = "Select all";
                    String btnText = ((TextView) view.findViewById(R.id.tv1)).getText().toString();
                    if (btnText.equalsIgnoreCase(selectAll)) {
                        ((TextView) view.findViewById(R.id.tv1)).setText("Deselect all");
                        setAllSelected(true);
                    } else {
                        ((TextView) view.findViewById(R.id.tv1)).setText(selectAll);
                        setAllSelected(false);
                    }

                    adapter.notifyDataSetChanged();
                    break;
            }

            // After any bar tap while a paste is pending, the list is sized to the space above the
            // bar once the next layout has run.
            if (isPasteMode){
                recyclerView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new BarLayoutListener(this));
            }
        }

        /**
         * One-shot layout listener: unregisters itself, then sets the list height to its full
         * height minus the bar height.
         */
        class BarLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
                final BarClickListener barListener;
                BarLayoutListener(BarClickListener barClickListener) {
                    barListener = barClickListener;
                }

                @Override
                public void onGlobalLayout() {
                    barListener.fragment.recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    barListener.fragment.recyclerView.getLayoutParams().height = barListener.fragment.recyclerView.getHeight() - barListener.fragment.editBar.getHeight();
                    barListener.fragment.recyclerView.requestLayout();
                }
            }
        /**
         * Runs after performDelete: leaves edit mode and, if Select all reads Deselect all, resets
         * it.
         */
        class DeleteCallback implements ICallBack {
           final BarClickListener barListener;
           final View view;

            DeleteCallback(BarClickListener barClickListener, View view) {
                this.barListener = barClickListener;
                this.view = view;
            }

            @Override
            public void onCallBack(boolean isFinish) {
                setEditMode(false);
                // view is the Delete button, so its parent is the row whose child 3 is Select all.
                ViewGroup barGroup = (ViewGroup)  view.getParent();
                barListener.barItem = barGroup.getChildAt(3);
                String deselect = "Deselect all";
                if (((TextView) barListener.barItem.findViewById(R.id.tv1)).getText().toString().equalsIgnoreCase(deselect)) {
                    ((TextView) barListener.barItem.findViewById(R.id.tv1)).setText("Select all");
                    setAllSelected(false);
                }
            }
        }




        /**
         * Completion hook passed to DocsUtil.copyItemsInBackground, holding the tapped button and
         * the target folder.
         */
        class PasteCallback implements ICallBack {
            final BarClickListener barListener;
            final View view;
            final File targetDir;

            PasteCallback(BarClickListener barClickListener, View view, File targetDir) {
                this.barListener = barClickListener;
                this.view = view;
                this.targetDir = targetDir;
            }

            @Override
            public void onCallBack(boolean isCut) {

                // a cut removes the originals once they were copied
                if (isCut && R.id.l_cut == view.getId()) {
                    // Deletion happens on whichever thread calls back, before the list reloads;
                    // items whose isVisible() is false are left in place.
                    for (int j = 0; j < barListener.fragment.clipboard.size(); j++) {
                        File file = new File(barListener.fragment.clipboard.get(j).getPath());
                        if (barListener.fragment.clipboard.get(j).isVisible()) DocsUtil.deleteRecursively(file);
                    }
                }

                Activity activity = barListener.fragment.getActivity();
                // UI work is posted with runOnUiThread; if the fragment has no activity, no reload
                // happens and the clipboard is kept.
                if (activity != null) activity.runOnUiThread(new PasteRunnable(this));

            }

            /**
             * Reloads the target folder and empties the clipboard on the UI thread.
             */
            class PasteRunnable implements Runnable {
                final PasteCallback pasteCallback;

                PasteRunnable(PasteCallback pasteCallback) {

                    this.pasteCallback = pasteCallback;
                }

                @Override
                public void run() {
                    FileExplorerFragment fileExplorerFragment = pasteCallback.barListener.fragment;
                    // Nothing reloads when the clipboard is already empty.
                    if (fileExplorerFragment.clipboard != null && fileExplorerFragment.clipboard.size() > 0) {

                        fileExplorerFragment.pastedFile = new File(fileExplorerFragment.clipboard.get(0).getPath());
                        // Builds targetDir plus the first item's name and takes its parent, which
                        // is targetDir again. For example, /storage/emulated/0/Docs with a.pdf
                        // reloads /storage/emulated/0/Docs.
                        fileExplorerFragment.loadDirectory(new File(fileExplorerFragment.parentPath(new File(pasteCallback.targetDir.getAbsolutePath() + "/" + fileExplorerFragment.pastedFile.getName()))));
                        fileExplorerFragment.clipboard.clear();
                        fileExplorerFragment.clipboard = new ArrayList<>();
                    }
                }
            }
        }
    }

    /**
     * Sets visibility and enabled state of every child except the one at index exceptId. INVISIBLE
     * keeps the hidden buttons' space, so the bar does not reflow. Passing -1 changes all
     * children.
     */
    final void setBarEnabled(ViewGroup barGroup, int exceptId, boolean isEnabled){
        for (int j = 0; j < barGroup.getChildCount(); j++) {
            if (j==exceptId) continue;
            barGroup.getChildAt(j).setVisibility(isEnabled ? View.VISIBLE : View.INVISIBLE);
            barGroup.getChildAt(j).setEnabled(isEnabled);
        }
    }

    /**
     * True when the path equals the external storage path, compared case-insensitively, either as
     * it is or with a trailing slash added.
     */
    private boolean isRootDir(File dir){
        return (dir.getAbsolutePath().equalsIgnoreCase(Environment.getExternalStorageDirectory().toString())
                || (dir.getAbsolutePath() + "/").equalsIgnoreCase(Environment.getExternalStorageDirectory().toString()));
    }

    /**
     * Writes saved labels back by child index; barLabels needs at least one entry per child.
     */
    private void restoreBarLabels(String[] barLabels){
        for (int i = 0; i < editBar.getChildCount(); i++) {
            View childAt = editBar.getChildAt(i);
            ((TextView)childAt.findViewById(R.id.tv1)).setText(barLabels[i]);
        }
    }

    // directories first, then files, each group sorted
    private List<Item> buildItems(File[] files){

        // Builds one Item per entry with its name, size, formatted modification time, absolute
        // path and an icon key, in two lists that are sorted separately.
        List<Item> directories = new ArrayList<>();
        List<Item> otherFiles = new ArrayList<>();
        // A null array from listFiles makes this throw; loadDirectory catches it and shows an
        // empty list.
        for (int i = 0; i < files.length; i++) {
            // For folders the Item size slot holds the entry count, or 0 when the folder cannot be
            // listed; for files it holds the byte length.
            long childSize = 0;
            File file = files[i];
            Date lastModDate = new Date(file.lastModified());
            // Formats with the default locale's date-time style, so the text varies with device
            // settings.
            DateFormat formater = DateFormat.getDateTimeInstance();
            String date_modify = formater.format(lastModDate);

                if (file.isDirectory()) {
                        File[] numOfChildFiles = file.listFiles();
                        if (numOfChildFiles != null) {
                            childSize = numOfChildFiles.length;
                        }
                        directories.add(new Item(file.getName(), childSize, date_modify, file.getAbsolutePath(), "directory_icon"));
                } else {
                    // Icon keys are picked by exact, case-sensitive suffix, so Report.PDF gets
                    // file_icon. A .docx name does not match .doc, because endsWith needs the
                    // whole suffix.
                    if (file.getName().endsWith(".pdf"))
                        otherFiles.add(new Item(file.getName(), file.length(), date_modify, file.getAbsolutePath(), "file_pdf"));
                    else if (file.getName().endsWith(".doc"))
                        otherFiles.add(new Item(file.getName(), file.length(), date_modify, file.getAbsolutePath(), "file_doc"));
                    else if (file.getName().endsWith(".docx"))
                        otherFiles.add(new Item(file.getName(), file.length(), date_modify, file.getAbsolutePath(), "file_docx"));
                    else if (file.getName().endsWith(".rar"))
                        otherFiles.add(new Item(file.getName(), file.length(), date_modify, file.getAbsolutePath(), "file_rar"));
                    else if (file.getName().endsWith(".txt"))
                        otherFiles.add(new Item(file.getName(), file.length(), date_modify, file.getAbsolutePath(), "file_txt"));
                    else if (file.getName().endsWith(".xlsx"))
                        otherFiles.add(new Item(file.getName(), file.length(), date_modify, file.getAbsolutePath(), "file_xlsx"));
                    else if (file.getName().endsWith(".xls"))
                        otherFiles.add(new Item(file.getName(), file.length(), date_modify, file.getAbsolutePath(), "file_xls"));
                    else
                        otherFiles.add(new Item(file.getName(), file.length(), date_modify, file.getAbsolutePath(), "file_icon"));
                }
        }
        // Ordering comes from Item's Comparable; directories always precede files.
        Collections.sort(directories);
        Collections.sort(otherFiles);
        // The directory list doubles as the result, with files appended after the folders.
        directories.addAll(otherFiles);
        return directories;
    }

    /**
     * Posts to the main looper so copyItems, the adapter's data, changes only on the UI thread.
     * The worker calls this before onListReady, whose runOnUiThread post is queued after this one,
     * so the rows are in place before the adapter is notified.
     */
    private void showItems(final List<Item> items){
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Cleared and refilled in place, so the instance held by the adapter stays the
                // same.
                copyItems.clear();
                copyItems.appendAll(items);
                // Before initViews there is no adapter yet; it is built on copyItems.
                if (adapter != null) adapter.setRecentFile(copyItems);
            }
        });
    }

    /**
     * Validates the path first; a valid file is converted by PdfToWordTask and the selection is
     * logged. Otherwise currentFile's extra moves to the parent folder and a dialog shows the
     * description text plus the reason; confirming it opens the file picker.
     */
    private void openFile(String filePath){
        ActivityResultInfo info = DocsUtil.validatePdfPath(filePath);
        if (getActivity()==null)  return;
        if (info.isValid()) {
            PdfToWordTask pdfToWordTask = new PdfToWordTask(((MainActivity) getActivity()), ((MainActivity) getActivity()).getNavigator(), ((MainActivity) getActivity()).getAnalytics());
            pdfToWordTask.execute(new File(filePath));
            ((MainActivity) getActivity()).getNavigator().logItemSelected(((MainActivity) getActivity()).getAnalytics(), info.getEventName(), "", "");
        } else {
            moveToParentForAction(12);
            // The button reads CLOSE for the Invalid file format and File is corrupted messages,
            // and PURCHASE for any other message.
            new MessageDialogFragment()
                    .showMessage(getActivity().getSupportFragmentManager(), ((AppCompatActivity)getActivity()), true, info.getMessage().equalsIgnoreCase("Invalid file format") || info.getMessage().equalsIgnoreCase("File is corrupted") ? "CLOSE" : "PURCHASE", ((MainActivity) getActivity()).getDescriptionView().getText().toString() + " " +info.getMessage(),  new DialogCallback() {

                        @Override
                        public void onResult(boolean isConfirm, Dialog dialog) {
                            if (isConfirm)  ((BaseActivity)getActivity()).showFilePicker();
                        }

                        @Override
                        public void onDismiss() {

                        }
                    });
        }
    }

    /**
     * The adapter is built over copyItems, so rows loaded or restored earlier show at once; a
     * saved scroll state is applied right after the layout manager is set.
     */
    private void initAdapter(RecyclerView recyclerView) {
        adapter = new FileExplorerAdapter(getContext(), copyItems, FileExplorerVH.class,R.layout.row_file_ex);
        adapter.setEdit(isEditMode);
        layoutManager = new CLinearLayoutManager(recyclerView.getContext());
        this.recyclerView.setLayoutManager(layoutManager);
        this.recyclerView.setAdapter(adapter);
        if(listState != null) layoutManager.onRestoreInstanceState(listState);
    }

    /**
     * The title is the folder's name, or Internal storage when the name is 0, as in
     * /storage/emulated/0. This is called from the worker thread, so the title is set through
     * runOnUiThread, and only if the path is a directory.
     */
    private void showDirTitle( File file) {
        final String text = "Current Dir: " + (!file.getName().equalsIgnoreCase("0") ? file.getName() : "Internal storage");

        if (getActivity()!=null) getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (file.isDirectory()) ((MainActivity)getActivity()).setToolbarTitle(text);
            }
        });
    }

    /**
     * True unless there are no arguments or action is -1; a missing action key reads as 0 and so
     * counts as action 0.
     */
    private boolean hasAction() {
         return getArguments()!=null && getArguments().getInt("action") !=-1;
    }

    public Item getCurrentFile() {
        return currentFile;
    }

   /**
    * For actions 9 to 12, the extra becomes the parent of currentFile's own path, not of its
    * extra. For example, /storage/emulated/0/Docs/a.pdf gives /storage/emulated/0/Docs. Other
    * actions change nothing.
    */
   public void moveToParentForAction(int action){
        switch (action){
            case 9:
            case 11:
            case 10:
            case 12:
                currentFile.setExtra(parentPath(new File(currentFile.getPath())));
        }
   }

    /**
     * Placeholder item used as the start of browsing: blank fields, with extra set to the external
     * storage path.
     */
    public Item createRootFile() {
        Item fileItem = new Item("", 0, "", "", "");
        fileItem.setExtra(Environment.getExternalStorageDirectory().toString());
        return fileItem;
    }

    public boolean isLoaded(){
        return listLoaded;
    }

    /**
     * Scrolls to the first row whose path ends in /zipDirectory; no match leaves the list where it
     * is.
     */
    public void scrollToZipDirectory() {
        for (int i = 0; i < copyItems.size(); i++) {
            if (copyItems.get(i).getPath().endsWith("/zipDirectory")) {
                recyclerView.smoothScrollToPosition(i);
                break;
            }
        }
    }

    /**
     * Listeners go on the adapter only if it has been built; the search watcher is added whenever
     * the activity has a search bar.
     */
    @Override
    protected void bindListeners() {
        if (adapter!=null) adapter.setOnItemClickListener(browseClickListener);
        if (adapter!=null) adapter.setOnItemLongClickListener(longClickListener);
        if (getActivity()!=null && ((MainActivity) getActivity()).getSearchBar()!=null){
            EditText search = ((MainActivity) getActivity()).getSearchBar().findViewById(R.id.search);
            search.addTextChangedListener(searchWatcher);
        }

    }
    /**
     * Sets up the bar and back handling, then, when there is an action, the list. On a restore, a
     * completed earlier load is shown as it is; otherwise currentFile's folder is loaded again.
     * Bar labels come back and the edit-mode shrink is redone. A fresh start loads the external
     * storage root.
     */
    @Override
    public void initViews(Bundle savedInstanceState) {
        // The toolbar is configured after the first layout, once the view is attached.
        getRootView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                getRootView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                ((MainActivity)getActivity()).configureToolbar(false,false,false,true,false, true,false,false);
            }
        });

        // Registers backHandler with the activity so back presses move up through folders.
        if(getActivity()!=null) ((BaseActivity)getActivity()).setCallback(backHandler);
        if (adapter!=null) adapter.setOnItemClickListener(browseClickListener);
        if (currentFile==null) currentFile = createRootFile();
        editBar = getRootView().findViewById(R.id.edit_bar);
        closeButton = getRootView().findViewById(R.id.iv_close);
        setupBar(getRootView());

        if (hasAction()){
        recyclerView =  getRootView().findViewById(R.id.rv_ef);
        initAdapter(recyclerView);
        if (savedInstanceState!=null){
            currentFile = getCurrentFile();
            // listLoaded survives recreation because the instance is retained; true means
            // copyItems already holds the folder.
            if (isLoaded()) {
                listLoaded = true;
                if (currentFile!=null) showDirTitle(new File(currentFile.getExtra()));
                adapter.notifyDataSetChanged();
            }else {
                if (currentFile!=null) loadDirectory(new File(currentFile.getExtra()));
            }

            restoreBarLabels(barLabels);

            if (isEditMode)  {
                recyclerView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        recyclerView.getLayoutParams().height = recyclerView.getHeight() - editBar.getHeight();
                        recyclerView.requestLayout();
                    }
                });
            }

        }else {
            // A first start lists the external storage root.
            loadDirectory(new File(Environment.getExternalStorageDirectory().toURI()));

        }
        }

    }

    /**
     * setRetainInstance(true) keeps this object, and so its fields such as currentFile, clipboard
     * and listLoaded, across configuration changes. Without an action the blank layout is used and
     * no list is built.
     */
    @Override
    protected void configureLayout(Bundle savedInstanceState) {
        setRetainInstance(true);
        if (hasAction())  setLayoutId(R.layout.fragment_explorer);
        else setLayoutId(R.layout.fragment_blank);
    }

    /**
     * Shows the progress dialog, then lists dir on a new thread: title, listing, item building and
     * posting the rows. Any exception, such as the null listing of an unreadable folder, gives an
     * empty list. The finally block calls onListReady on every path, so the dialog is dismissed.
     */
    public void loadDirectory(File dir){
        if(getActivity()!=null) ((MainActivity) getActivity()).showProgressDialog(((AppCompatActivity)getActivity()));
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
        showDirTitle(dir);
        File[] files = dir.listFiles();
        List<Item> directories = buildItems(files);
        showItems(directories);
    } catch (Exception e) {
        showItems(new ArrayList<Item>());
        e.printStackTrace();
    }

    finally {
        onListReady();
    }
    }
        }).start();

    }

    /**
     * Same load as loadDirectory, then calls callback.onBack() from the worker thread right after
     * onListReady has queued its UI work. The callback can therefore run before the list is
     * redrawn and must not touch views directly.
     */
    public void loadDirectoryThen(File dir, BackHandler callback){
        if(getActivity()!=null) ((MainActivity) getActivity()).showProgressDialog(((AppCompatActivity)getActivity()));
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    showDirTitle(dir);
                    File[] files = dir.listFiles();
                    List<Item> directories = buildItems(files);
                    showItems(directories);
                } catch (Exception e) {
                    showItems(new ArrayList<Item>());
                    e.printStackTrace();
                }

                finally {
                    onListReady();
                    callback.onBack();
                }
            }
        }).start();

    }

    /**
     * On the UI thread: stops any fling so it does not continue over new rows, redraws, dismisses
     * the progress dialog, and marks the list loaded one message later. If the fragment has no
     * activity, none of this runs and listLoaded keeps its value.
     */
    public void onListReady(){
          if (getActivity()!=null) getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                recyclerView.stopScroll();
                adapter.notifyDataSetChanged();
                if(getActivity()!=null) ((MainActivity) getActivity()).dismissProgressDialog(((AppCompatActivity) getActivity()));
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listLoaded = true;
                    }
                });


            }
        });

    }

    /**
     * Back-press handler registered with the activity. It trims the path field, clears the search,
     * and pops the child back stack if that stack has entries. Otherwise it moves currentFile's
     * extra up and loads the parent, or at the storage root pops the activity's back stack to
     * leave the explorer.
     */
    protected BackHandler backHandler = new BackHandler() {
            File fileTemp = null;

            @Override
            public void onBack() {
                if(getActivity()!=null && ((MainActivity)getActivity()).getPathField()!=null){
                    String currentPath = ((MainActivity)getActivity()).getPathField().getText().toString();
                    try {
                        // Drops the last path segment, so storage/emulated/0/Docs becomes
                        // storage/emulated/0. A path with no slash makes substring throw; the
                        // exception is caught and the path is kept.
                        currentPath = currentPath.substring(0, currentPath.lastIndexOf("/"));
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    ((MainActivity)getActivity()).setCurrentPath(currentPath);
                }


                if (getActivity()!=null && ((MainActivity) getActivity()).getSearchBar()!=null){
                    EditText search = ((MainActivity) getActivity()).getSearchBar().findViewById(R.id.search);
                    search.setText("");
                }
                // A screen opened inside this fragment is closed first and the ad helper is
                // released; the folder stays as it was.
                if (getChildFragmentManager().getBackStackEntryCount() >= 1){
                    getChildFragmentManager().popBackStack();
                    AdHelper.release();
                    return;
                } else  if (getChildFragmentManager().getBackStackEntryCount() == 0 && !new File(currentFile.getExtra()).isDirectory()) {
                    currentFile.setExtra(parentPath(new File(currentFile.getExtra())));
                }


                if (currentFile != null) {
                    fileTemp = new File(currentFile.getExtra());
                }else {
                    currentFile = createRootFile();
                }

                if (isRootDir(fileTemp)){
                    // At the root with no child screens, the activity's back stack is popped to
                    // leave the explorer.
                    if (getActivity()!=null && getChildFragmentManager().getBackStackEntryCount() == 0){
                        getActivity().getSupportFragmentManager().popBackStack();
                        return;
                    }
                    getChildFragmentManager().popBackStack();
                    return;
                }

                // Moves extra and the loaded folder up together: extra /storage/emulated/0/Docs
                // loads and becomes /storage/emulated/0.
                currentFile.setExtra(parentPath(new File(currentFile.getExtra())));
                loadDirectory(new File(parentPath(fileTemp)));
            }

        };

    /**
     * Reads the saved scroll state, rows, edit flag and bar labels. It then sets the activity's
     * current path from its path field, or storage/emulated/0 when the field is missing or empty.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState!=null){
            listState = savedInstanceState.getParcelable("LIST_STATE_KEY");
            // The unchecked cast assumes the bundle entry was written as a SparseParcelableArray
            // by onSaveInstanceState.
            copyItems = (SparseParcelableArray<Item>) savedInstanceState.<Item>getSparseParcelableArray("CopyItems");
            isEditMode = savedInstanceState.getBoolean("isInCopy");
            barLabels = savedInstanceState.getStringArray("BarNames");
        }

        if(getActivity()!=null){
            String currentPath = "storage/emulated/0";
            if (((((MainActivity)getActivity()).getPathField()!=null) && !((MainActivity)getActivity()).getPathField().getText().toString().isEmpty())){
                currentPath = ((MainActivity)getActivity()).getPathField().getText().toString();
            }
            ((MainActivity)getActivity()).setCurrentPath(currentPath);
        }




    }

    /**
     * Drops the back handler and browse listener and unregisters them from the activity and
     * adapter, so neither keeps calling into a destroyed fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        backHandler = null;
        browseClickListener = null;
        if(getActivity()!=null) ((BaseActivity)getActivity()).setCallback(null);
        if(adapter!=null) adapter.setOnItemClickListener(null);
    }

    /**
     * The search bar belongs to the activity and outlives this view, so the watcher is removed
     * here along with the back callback and click listener.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (getActivity()!=null && ((MainActivity) getActivity()).getSearchBar()!=null){
            EditText search = ((MainActivity) getActivity()).getSearchBar().findViewById(R.id.search);
            search.removeTextChangedListener(searchWatcher);
        }
        if(getActivity()!=null) ((BaseActivity)getActivity()).setCallback(null);
        if(adapter!=null) adapter.setOnItemClickListener(null);

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    /**
     * Dismisses the progress dialog so a load still running does not leave it on screen after the
     * user leaves.
     */
    @Override
    public void onPause() {
        super.onPause();
        if(getActivity()!=null) ((MainActivity)getActivity()).dismissProgressDialog(((AppCompatActivity)getActivity()));
    }

    /**
     * Reapplies the saved scroll position when the list exists.
     */
    @Override
    public void onResume() {

        super.onResume();

        if (listState != null && layoutManager!=null)
            layoutManager.onRestoreInstanceState(listState);
    }

    /**
     * Saves only once the list has been built. The isInCopy key carries isEditMode; isPasteMode
     * and clipboard are kept only through the retained instance.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (layoutManager!=null){
            listState = layoutManager.onSaveInstanceState();
            outState.putParcelable("LIST_STATE_KEY", listState);
            outState.putSparseParcelableArray("CopyItems", copyItems);
            outState.putBoolean("isInCopy", isEditMode);
            outState.putStringArray("BarNames", readBarLabels());
        }
    }

    /**
     * Reads the same keys as onActivityCreated and, because copyItems now refers to the restored
     * object, hands it to the adapter.
     */
    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState!=null) {
            listState = savedInstanceState.getParcelable("LIST_STATE_KEY");
            copyItems = (SparseParcelableArray<Item>) savedInstanceState.<Item>getSparseParcelableArray("CopyItems");
            isEditMode = savedInstanceState.getBoolean("isInCopy");
            barLabels =savedInstanceState.getStringArray("BarNames");
            if (adapter!=null) adapter.setRecentFile(copyItems);
        }
    }

}
