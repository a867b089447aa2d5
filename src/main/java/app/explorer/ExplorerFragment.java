/*
 * Browses the device file system in a RecyclerView and lets the user open, select, copy, move and
 * delete entries. navigateTo lists a folder on a worker thread, builds rows with buildItemList and
 * posts them into copyItems, the list the adapter wraps. onListLoaded then hands that list to the
 * adapter and hides the progress dialog. Browse and edit modes differ in which tap listener the
 * adapter holds, swapped by applyEditMode; a long press enters edit mode and ExplorerClickListener
 * drives the bottom bar. currentItem's extra holds the folder on screen, and actionDoneCallBack
 * walks it upward on back.
 */
package app.explorer;

import android.annotation.SuppressLint;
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
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import app.helpers.AdHelper;
import app.docs.DocsUtil;
import app.helpers.KeyboardUtils;
import com.pridalor.ads.PridaLorAds;
import com.pridalor.anypdf.R;
import com.pridalor.anypdf.ui.global.AppController;
import com.pridalor.anypdf.dao.objects.Item;
import com.pridalor.anypdf.services.interfaces.ICallBack;
import com.pridalor.anypdf.services.interfaces.IECallBack;
import com.pridalor.anypdf.services.interfaces.IOnDialog;
import com.pridalor.anypdf.services.interfaces.IOnItemClickListener;
import com.pridalor.anypdf.services.interfaces.IOnItemLongClickListener;
import app.controller.FileOpener;
import com.pridalor.anypdf.ui.activites.BaseActivity;
import com.pridalor.anypdf.ui.activites.MainActivity;
import com.pridalor.anypdf.ui.adapters.FileExplorerAdapter;
import com.pridalor.anypdf.ui.adapters.viewHolders.FileExplorerVH;
import com.pridalor.anypdf.ui.dialogs.BaseDialog;
import com.pridalor.anypdf.utils.CLinearLayoutManager;
import com.pridalor.anypdf.utils.CSparseArray;
import com.pridalor.feedback.PridaLorRating;
import logging.Logger;
import result.ActivityResultInfo;
import app.task.PdfToWordTask;

import java.io.File;
import java.sql.Date;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressLint("NewApi")
public class ExplorerFragment extends BaseFragment {

    /**
     * Argument key for the first folder to open; getStartDir uses the external storage root when
     * it is missing or not a directory.
     */
    public static final String ARG_START_DIR = "start_dir";

    private static final String ITEM = "ITEM";
    private static final String PATH = "PATH";
    /**
     * Bundle key for the layout manager's scroll state, written in onSaveInstanceState and read
     * back in onActivityCreated and onViewStateRestored.
     */
    private static final String LIST_STATE_KEY = "LIST_STATE_KEY";
    private static final String FILE_ARRAY = "FILE_ARRAY";
    /**
     * Back handler that initViews registers with the activity. It pops a stacked child fragment if
     * there is one, otherwise climbs one folder, and at the external storage root pops the
     * activity's back stack instead.
     */
    protected IECallBack actionDoneCallBack = new IECallBack() {
        
        File targetFile = null;

        @Override
        public void onActionDone() {

            if (getActivity() != null && ((MainActivity) getActivity()).getPathField() != null) {
                String s = ((MainActivity) getActivity()).getCurrentPath();
                try {
                    // Drops the last segment of the displayed path, so /storage/emulated/0/Docs
                    // becomes /storage/emulated/0. A path with no slash makes substring throw; the
                    // exception is logged and the path is left unchanged.
                    s = s.substring(0, s.lastIndexOf("/"));
                } catch (Exception ex) {
                    Logger.d("ExplorerFragment", ex);
                }
                ((MainActivity) getActivity()).setCurrentPath(s);
            }

            if (getActivity() != null && ((MainActivity) getActivity()).getSearchBar() != null) {
                EditText edSearch = (EditText) ((MainActivity) getActivity())
                        .getSearchBar().findViewById(R.id.search);
                // Clearing the search box also runs searchWatcher, which re-filters the adapter
                // with an empty query.
                edSearch.setText("");
            }

            // With a child fragment stacked, back only pops it, calls AdHelper.release and
            // returns. Otherwise, if the current entry is a file, it is swapped for its parent so
            // the climb starts from a folder.
            if (getChildFragmentManager().getBackStackEntryCount() >= 1) {
                getChildFragmentManager().popBackStack();
                AdHelper.release();
                return;
            } else if (getChildFragmentManager().getBackStackEntryCount() == 0
                    && !new File(currentItem.getExtra()).isDirectory())

                currentItem.setExtra(getParentPath(new File(currentItem
                        .getExtra())));

            if (currentItem != null) {
                targetFile = new File(currentItem.getExtra());
            } else {
                currentItem = createRootItem();
            }
            // At the storage root there is no parent to list, so the activity's fragment back
            // stack is popped instead.
            if (isExternalStorageRoot(targetFile)) {
                if (getActivity() != null
                        && getChildFragmentManager().getBackStackEntryCount() == 0)
                    getActivity().getSupportFragmentManager().popBackStack();
                else
                    getChildFragmentManager().popBackStack();
            } else {
                // Example: showing /storage/emulated/0/Docs, the extra becomes /storage/emulated/0
                // and that folder is listed next.
                currentItem.setExtra(getParentPath(new File(currentItem.getExtra())));

                navigateTo(new File(getParentPath(targetFile)));
            }
        }
    };
    /**
     * Current entry. Its extra holds the absolute path of the folder on screen; browse taps set it
     * from getPath and back moves it upward.
     */
    Item currentItem;
    /**
     * Result of the activity's createMappingManager for the last file opened with action 0.
     */
    FileOpener mappingManager;
    RecyclerView recyclerView;
    /**
     * True while rows show checkboxes; it is saved under isInCopy and restored on recreation.
     */
    boolean editMode;
    View footerView;
    LinearLayout bottomBar;
    AppCompatImageView actionButton;
    /**
     * Written only by TransferDoneRunnable, from the first transferred item.
     */
    File currentDir;
    FileExplorerAdapter adapter;
    /**
     * Backing list for the adapter. navigateTo fills it, it is saved as CopyItems, and
     * onListLoaded hands it to the adapter again after each load.
     */
    CSparseArray copyItems = new CSparseArray<>();
    /**
     * Snapshot of checked items, taken when copy or paste is armed and read when the transfer
     * runs. Clearing it replaces it with a fresh list.
     */
    ArrayList selectedItems = new ArrayList<>();
    int selectedPosition = 0;
    /**
     * True from the arming tap of copy or paste until the action completes or is cancelled; it
     * keeps the bottom bar, footer and action button visible even outside edit mode.
     */
    boolean selectionActive;
    private CLinearLayoutManager layoutManager;
    private Parcelable listState;
    private int checkedCount = 0;
    /**
     * Bar labels in child order, saved and restored so an armed copy or paste still shows cancel
     * after recreation; sized for four buttons.
     */
    private String[] barNames = new String[4];
    private View.OnClickListener buttonClickListener = new ExplorerClickListener(this);
    /**
     * Edit-mode tap: flips the row's selected flag to the opposite of its checkbox's current state
     * and redraws that row.
     */
    private IOnItemClickListener editItemClickListener = new IOnItemClickListener() {
        @Override
        public void onItemClick(RecyclerView parent, final View itemView,
                                int position) {

            selectedPosition = position;
            final boolean isSelected = !((CheckBox) itemView.findViewById(R.id.exCheckBox)).isChecked();
            adapter.getRecentFile().get(position).setSelected(isSelected);
            adapter.notifyItemChanged(position);

            // With copy or paste armed, the list is stretched first. After the next layout pass
            // the checkbox on the tapped view is set directly and the list is shrunk by the bar's
            // height; the listener removes itself so it runs once.
            if (selectionActive) {
                recyclerView.getLayoutParams().height = LayoutParams.MATCH_PARENT;
                recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (itemView != null && itemView.findViewById(R.id.exCheckBox) != null) {
                            CheckBox checkBox = (CheckBox) itemView.findViewById(R.id.exCheckBox);
                            checkBox.setChecked(isSelected);
                        }
                        recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        recyclerView.getLayoutParams().height = recyclerView.getHeight() - bottomBar.getHeight();
                        recyclerView.requestLayout();
                    }
                });
            }
        }
    };
    /**
     * Browse-mode tap. getPath() holds the entry's absolute path, so it is
     * copied into extra as the new current location.
     */
    private IOnItemClickListener browseItemClickListener = new IOnItemClickListener() {
        @Override
        public void onItemClick(RecyclerView parent, View itemView, final int position) {
            selectedPosition = position;
            KeyboardUtils.hideKeyboard(parent);
            currentItem = adapter.getRecentFile().get(position);
            currentItem.setExtra(currentItem.getPath());
            if (getActivity() != null)
                ((MainActivity) getActivity()).setCurrentPath(currentItem.getPath());

            if (getActivity() != null && ((MainActivity) getActivity())
                    .getSearchBar() != null) {
                EditText edSearch = (EditText) ((MainActivity) getActivity())
                        .getSearchBar().findViewById(R.id.search);
                edSearch.setText("");
            }
            // Tapping a folder lists it in place. listReady stays false until onListLoaded
            // finishes, so a recreation in between reloads the folder instead of redrawing the
            // adapter.
            if (new File(currentItem.getPath()).isDirectory()) {
                listReady = false;
                navigateTo(new File(currentItem.getPath()));
            } else {
                // For a file, the action argument decides. -1 ignores the tap; 0 detects the type
                // and passes the path to the activity's createMappingManager; 1 validates the path
                // and runs PdfToWordTask. Bundle.getInt returns 0 for a missing key.
                if (getArguments() != null) {
                    int action = getArguments().getInt("action");
                    switch (action) {
                        case -1:
                            break;
                        case 0:
                            int type = DocsUtil.detectFileType(currentItem
                                    .getPath(), "explorer");
                            // The progress dialog is shown only when the activity accepts the
                            // detected type; the mapping manager is created either way.
                            if (getActivity() != null
                                    && ((BaseActivity) getActivity())
                                    .isValidRequestCode(type)) {
                                if (getActivity() != null)
                                    ((BaseActivity) getActivity()).showProgress();
                            }
                            if (getActivity() != null) {
                                BaseActivity baseActivity = (BaseActivity) getActivity();
                                mappingManager = baseActivity.createMappingManager(
                                        ExplorerFragment.this, type,
                                        (AppCompatActivity) getActivity(), R.id.container,
                                        currentItem.getPath(), null);
                            }
                            break;
                        case 1:
                            openFile(currentItem.getPath());
                            break;
                    }

                }

            }

            // With copy or paste armed, the list is set back to full height and laid out once
            // more; this path does not shrink it by the bar's height.
            if (selectionActive) {
                recyclerView.getLayoutParams().height = LayoutParams.MATCH_PARENT;
                recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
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
     * Long press marks the row from its checkbox's current state and calls applyEditMode(true),
     * which always sets editMode. The list is then shrunk by the bar's height after layout.
     */
    private IOnItemLongClickListener longClickListener = new IOnItemLongClickListener() {

        @Override
        public void onItemClick(RecyclerView parent, View view, final int position) {
            selectedPosition = position;
            adapter.getRecentFile().get(position).setSelected(!((CheckBox) view.findViewById(R.id.exCheckBox)).isChecked());
            applyEditMode(true);
            if (editMode) {
                recyclerView.getLayoutParams().height = LayoutParams.MATCH_PARENT;
                recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        recyclerView.getLayoutParams().height = recyclerView.getHeight() - bottomBar.getHeight();
                        recyclerView.requestLayout();
                    }
                });
            }
        }
    };
    /**
     * Only afterTextChanged acts: each edit re-runs the adapter's filter with the full query, and
     * does nothing before the adapter exists.
     */
    private TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (adapter != null)
                adapter.getFilter().filter(s);

        }
    };

    /**
     * Turns a folder listing into rows, folders first and then files, each group sorted by Item's
     * natural ordering. A folder's size is its entry count and a file's size is its byte length.
     * Dates use the default locale's date-time format. A null listing, which File.listFiles
     * returns for an unreadable path, gives an empty list.
     */
    private List buildItemList(File[] listFiles) {
        List folders = new ArrayList();
        List files = new ArrayList();

        if (listFiles != null) {
            for (File item : listFiles) {
                Date date = new Date(item.lastModified());
                DateFormat formatter = DateFormat.getDateTimeInstance();
                String dateFormattedString = formatter.format(date);
                if (item.isDirectory()) {
                    // Each folder is listed again only to count its entries; the count is 0 when
                    // that listing returns null.
                    File[] files2 = item.listFiles();
                    long size;
                    if (files2 != null)
                        size = files2.length;
                    else
                        size = 0;
                    Item folder = new Item(item.getName(), size,
                            dateFormattedString, item.getAbsolutePath(),
                            "directory_icon");
                    folders.add(folder);
                } else {
                    // Icons are chosen by case-sensitive suffix, so report.pdf gets file_pdf but
                    // REPORT.PDF falls through to file_icon. Names ending .docx or .xlsx do not
                    // match the .doc or .xls tests, because endsWith compares the whole suffix.
                    if (item.getName().endsWith(".pdf")) {
                        Item file = new Item(item.getName(), item.length(),
                                dateFormattedString, item.getAbsolutePath(),
                                "file_pdf");
                        files.add(file);
                    } else if (item.getName().endsWith(".doc")) {
                        Item file = new Item(item.getName(), item.length(),
                                dateFormattedString, item.getAbsolutePath(),
                                "file_doc");
                        files.add(file);
                    } else if (item.getName().endsWith(".docx")) {
                        Item file = new Item(item.getName(), item.length(),
                                dateFormattedString, item.getAbsolutePath(),
                                "file_docx");
                        files.add(file);
                    } else if (item.getName().endsWith(".rar")) {
                        Item file = new Item(item.getName(), item.length(),
                                dateFormattedString, item.getAbsolutePath(),
                                "file_rar");
                        files.add(file);
                    } else if (item.getName().endsWith(".txt")) {
                        Item file = new Item(item.getName(), item.length(),
                                dateFormattedString, item.getAbsolutePath(),
                                "file_txt");
                        files.add(file);
                    } else if (item.getName().endsWith(".xlsx")) {
                        Item file = new Item(item.getName(), item.length(),
                                dateFormattedString, item.getAbsolutePath(),
                                "file_xlsx");
                        files.add(file);
                    } else if (item.getName().endsWith(".xls")) {
                        Item file = new Item(item.getName(), item.length(),
                                dateFormattedString, item.getAbsolutePath(),
                                "file_xls");
                        files.add(file);
                    } else {
                        Item file = new Item(item.getName(), item.length(),
                                dateFormattedString, item.getAbsolutePath(),
                                "file_icon");
                        files.add(file);
                    }

                }

            }
        }
        Collections.sort(folders);
        Collections.sort(files);
        // The folders list is reused as the result, with the sorted files appended after it.
        folders.addAll(files);

        return folders;
    }

    /**
     * Checks the path with DocsUtil.validatePdfPath. A valid file goes to PdfToWordTask as a
     * one-element array and the event is logged. Otherwise a dialog shows the activity's
     * description text followed by the validation message.
     */
    private void openFile(String absolutePath) {
        ActivityResultInfo validationResult = DocsUtil
                .validatePdfPath(absolutePath);
        if (getActivity() != null) {
            if (validationResult.isValid()) {
                PdfToWordTask convertToWordTask = new PdfToWordTask((MainActivity) getActivity(),
                        ((MainActivity) getActivity()).getNavigator(),
                        ((MainActivity) getActivity()).getFirebaseAnalytics());
                File[] files = new File[1];
                files[0] = new File(absolutePath);
                convertToWordTask.execute(files);
                ((MainActivity) getActivity()).getFireBaseManager().logEvent(((MainActivity) getActivity()).getFirebaseAnalytics(),
                        validationResult.getEventName(), "", "");
            } else {
                // Moves currentItem's extra to the parent of its path, undoing the browse tap that
                // had pointed the extra at this file.
                refreshCurrentPath(12);
                BaseDialog dialog = new BaseDialog();
                Boolean bool;
                // The two listed messages get a CLOSE button and every other failure gets
                // PURCHASE; confirming the dialog calls the activity's checkPdfToWordFeature.
                if (validationResult.getMessage().equalsIgnoreCase("Invalid file format") || validationResult.getMessage().equalsIgnoreCase("File is corrupted"))
                    bool = true;
                else
                    bool = false;
                dialog.showDialog(getActivity().getSupportFragmentManager(),
                        (AppCompatActivity) getActivity(), true,
                        bool ? "CLOSE" : "PURCHASE",
                        ((MainActivity) getActivity()).getDescriptionView().getText()
                                .toString()
                                + " " + validationResult.getMessage(),
                        new IOnDialog() {

                            @Override
                            public void onDismiss() {

                            }

                            @Override
                            public void onClick(boolean navigate, Dialog dialog) {
                                if (navigate) {
                                    ((BaseActivity) getActivity()).checkPdfToWordFeature();
                                }
                            }
                        });
            }
        }
    }

    /**
     * Counts checked rows only to choose the singular or plural prompt. Confirming runs
     * deleteSelected; cancelling or dismissing clears every selection and redraws the list.
     */
    void confirmDelete(final ICallBack listener) {
        SparseArray<Item> items = adapter.getRecentFile();
        int i = 0;
        for (int j = 0; j < items.size(); j++) {
            if (items.get(j).isSelected()) {
                i++;
            }
        }
        String deleteMessage = i > 1 ? "Are you sure, delete selected files?" : "Are you sure, delete selected file?";
        if (getActivity() != null) {
            new BaseDialog().showDialog(getActivity().getSupportFragmentManager(),
                    (AppCompatActivity) getActivity(), true, "DELETE", deleteMessage,
                    new IOnDialog() {

                        @Override
                        public void onDismiss() {
                            setAllItemsSelected(false);
                            adapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onClick(boolean deleteFiles, Dialog dialog) {

                            if (deleteFiles) {
                                deleteSelected(listener);
                            } else {
                                setAllItemsSelected(false);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    });
        }
    }

    /**
     * Deletes each checked row's path recursively, then reloads the parent of the last one
     * deleted. The callback gets false only when the adapter or its list is missing, and true
     * otherwise. The true result is sent right after navigateTo starts its background load, not
     * after the load finishes.
     */
    void deleteSelected(ICallBack listener) {
        String itemPath = "";
        if (adapter == null) {
            listener.onCallBack(false);
            return;
        }
        SparseArray<Item> items = adapter.getRecentFile();
        if (items == null) {
            listener.onCallBack(false);
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            Item item = items.valueAt(i);
            if (item != null) {
                if (item.isSelected()) {

                    if (item.getPath() != null) {
                        File file = new File(item.getPath());
                        DocsUtil.deleteRecursively(file);
                        itemPath = item.getPath();
                    }
                }
            }
        }

        // With nothing selected, itemPath stays empty and the reload is skipped; a null parent
        // also skips it.
        if (!itemPath.isEmpty()) {
            String parent = getParentPath(new File(itemPath));
            if (parent != null) {
                navigateTo(new File(parent));
            }
        }
        listener.onCallBack(true);
    }

    /**
     * Switches between browse and edit. It sets editMode, the adapter's checkbox mode and its tap
     * listener, and shows the footer, bottom bar and action button whenever edit mode or an armed
     * copy or paste is on.
     */
    void applyEditMode(boolean edit) {
        editMode = edit;
        if (adapter != null) {
            adapter.setEdit(edit);
            if (footerView != null) {
                footerView.setVisibility(!edit && !selectionActive ? View.INVISIBLE : View.VISIBLE);
            }
            bottomBar.setVisibility(!edit && !selectionActive ? View.INVISIBLE : View.VISIBLE);
            actionButton.setVisibility(edit || selectionActive ? View.VISIBLE : View.INVISIBLE);
            adapter.setOnItemClickListener(edit ? editItemClickListener : browseItemClickListener);
            adapter.notifyDataSetChanged();
            // Leaving edit mode clears every selection and gives the list its full height back.
            if (!edit) {
                setAllItemsSelected(false);
                recyclerView.getLayoutParams().height = LayoutParams.MATCH_PARENT;
                return;
            }
            // Entering edit mode waits for the bar to be laid out, when its height is known, then
            // shrinks the list by that height once.
            bottomBar.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    bottomBar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    recyclerView.getLayoutParams().height = recyclerView.getHeight() - bottomBar.getHeight();
                    recyclerView.requestLayout();
                }
            });
        }
    }

    /**
     * Changes only the flags in copyItems, so callers refresh the adapter to redraw. Entries are
     * read by key from 0 to size-1, and null ones are skipped.
     */
    void setAllItemsSelected(boolean setSelect) {
        if (copyItems != null) {
            for (int i = 0; i < copyItems.size(); i++) {
                if (copyItems != null) {
                    if (copyItems.get(i) != null) {
                        ((Item) copyItems.get(i)).setSelected(setSelect);
                    }
                }
            }
        }
    }

    /**
     * Returns File.getParent, which is null for a path without a parent. The exception is a folder
     * named sdcard in any letter case, which returns the empty string.
     */
    String getParentPath(File file) {
        String parent;
        if (!file.getName().equalsIgnoreCase("sdcard")) {
            parent = file.getParent();
        } else {
            parent = "";
        }
        return parent;
    }

    /**
     * Copies each bar child's label, in child order, into barNames for onSaveInstanceState.
     */
    private String[] readBarNames() {

        for (int i = 0; i < bottomBar.getChildCount(); i++) {
            barNames[i] = ((TextView) bottomBar.getChildAt(i).findViewById(R.id.objectName)).getText().toString();
        }
        return barNames;
    }

    public Item getSavedItem() {
        return currentItem;
    }

    /**
     * Appends every checked row in the adapter's list to selectedItems and returns that same list;
     * earlier entries are not cleared.
     */
    ArrayList collectSelectedItems() {

        for (int i = 0; i < adapter.getRecentFile().size(); i++) {
            if (adapter.getRecentFile().get(i).isSelected()) {
                selectedItems.add(adapter.getRecentFile().get(i));
            }
        }
        return selectedItems;
    }

    /**
     * Codes 9, 10, 11 and 12 move currentItem's extra to the parent of its path; any other code
     * does nothing.
     */
    public void refreshCurrentPath(int refresh) {
        if (refresh == 9 || refresh == 11 || refresh == 10 || refresh == 12) {
            currentItem.setExtra(getParentPath(new File(currentItem
                    .getPath())));
        }
    }

    /**
     * Labels and icons the four bar buttons, and routes them and the action button to one shared
     * ExplorerClickListener.
     */
    private void setupBottomButtons(View rootView) {
        ((TextView) rootView.findViewById(R.id.tvDelete).findViewById(R.id.objectName)).setText(getString(R.string.delete));
        ((TextView) rootView.findViewById(R.id.tvCopy).findViewById(R.id.objectName)).setText(getString(R.string.copy));
        ((TextView) rootView.findViewById(R.id.tvPaste).findViewById(R.id.objectName)).setText(getString(R.string.paste));
        ((TextView) rootView.findViewById(R.id.tvSelectAll).findViewById(R.id.objectName)).setText(getString(R.string.select_all));
        ((AppCompatImageView) rootView.findViewById(R.id.tvDelete).findViewById(R.id.objectIcon)).setImageResource(R.drawable.delete);
        ((AppCompatImageView) rootView.findViewById(R.id.tvCopy).findViewById(R.id.objectIcon)).setImageResource(R.drawable.copy);
        ((AppCompatImageView) rootView.findViewById(R.id.tvPaste).findViewById(R.id.objectIcon)).setImageResource(R.drawable.paste);
        ((AppCompatImageView) rootView.findViewById(R.id.tvSelectAll).findViewById(R.id.objectIcon)).setImageResource(R.drawable.selectall);

        rootView.findViewById(R.id.tvDelete).setOnClickListener(buttonClickListener);
        rootView.findViewById(R.id.tvCopy).setOnClickListener(buttonClickListener);
        rootView.findViewById(R.id.tvPaste).setOnClickListener(buttonClickListener);
        rootView.findViewById(R.id.tvSelectAll).setOnClickListener(buttonClickListener);
        actionButton.setOnClickListener(buttonClickListener);
    }

    /**
     * Placeholder entry whose only meaningful field is the extra, set to the external storage
     * root.
     */
    public Item createRootItem() {
        Item item = new Item("", 0, "", "", "");
        item.setExtra(Environment.getExternalStorageDirectory().toString());
        return item;
    }

    public boolean isListReady() {
        return listReady;
    }

    /**
     * False from a folder tap until the runnable queued by onListLoaded runs; initViews reads it
     * to choose between redrawing and reloading.
     */
    boolean listReady;

    /**
     * Also accepts the path with a slash appended, which covers a storage directory string that
     * ends in one; the comparison ignores case.
     */
    boolean isExternalStorageRoot(File f) {
        return f.getAbsolutePath().equalsIgnoreCase(Environment.getExternalStorageDirectory().toString()) || (f.getAbsolutePath() + "/").equalsIgnoreCase(Environment.getExternalStorageDirectory().toString());
    }

    /**
     * Called from the loader thread's finally block, so it also runs after a failed listing. On
     * the UI thread it stops scrolling, hands copyItems to the adapter and hides the progress
     * dialog. listReady is set one main-thread message later.
     */
    public void onListLoaded() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    recyclerView.stopScroll();
                    adapter.setRecentFile(copyItems);
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).dismissProgressDialog((AppCompatActivity) getActivity());
                    }
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listReady = true;
                        }
                    });
                }
            });
        }
    }

    /**
     * Writes saved labels back onto the bar children by position, using the array that
     * readBarNames built.
     */
    private void restoreBarNames(String[] barNames) {
        for (int i = 0; i < bottomBar.getChildCount(); i++) {
            ((TextView) bottomBar.getChildAt(i).findViewById(R.id.objectName)).setText(barNames[i]);
        }
    }

    /**
     * Shows and enables, or hides and disables, every child of parent except the one at index; an
     * index of -1 affects all of them.
     */
    void setSiblingsEnabled(ViewGroup parent, int index, boolean isEnabled) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (i != index) {
                parent.getChildAt(i).setVisibility(isEnabled ? View.VISIBLE : View.INVISIBLE);
                parent.getChildAt(i).setEnabled(isEnabled);
            }
        }
    }

    /**
     * The adapter wraps copyItems directly, so new listings reach the screen by clearing and
     * refilling that list. A saved scroll position is reapplied when present.
     */
    private void setupRecycler(RecyclerView rootView) {
        adapter = new FileExplorerAdapter(getContext(), copyItems,
                FileExplorerVH.class, R.layout.explorer_items);
        adapter.setEdit(editMode);
        layoutManager = new CLinearLayoutManager(rootView.getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        if (listState != null)
            layoutManager.onRestoreInstanceState(listState);
    }

    /**
     * A folder named 0 is titled Internal storage and any other folder by its own name. Loader
     * threads call this, so the title is posted to the UI thread and applied only if the activity
     * is still a MainActivity and the path is a directory.
     */
    void showDirTitle(final File file) {
        final String title = "Current Dir: " + (!file.getName().equalsIgnoreCase("0") ? file.getName() : "Internal storage");

        if (getActivity() instanceof MainActivity) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() instanceof MainActivity && file.isDirectory()) {
                        ((MainActivity) getActivity()).setToolbarTitle(title);
                    }
                }
            });
        }
    }

    /**
     * True only when arguments exist and their action isn't -1; arguments without an action key
     * read as 0 and so count as action mode.
     */
    private boolean isActionMode() {
        return getArguments() != null && getArguments().getInt("action") != -1;
    }

    /**
     * Always reports a significant action to the rating helper. The interstitial at paste_done is
     * tried only inside MainActivity, outside ad-free mode, and when the ads helper exists.
     */
    void maybeShowAds() {
        PridaLorRating rating = PridaLorRating.get();
        if (rating != null) rating.recordSignificantAction();
        if (getActivity() instanceof MainActivity) {
            if (AppController.getInstance().isAdFree()) return;
            PridaLorAds ads = PridaLorAds.get();
            if (ads == null) return;
            ads.recordAction();
            ads.maybeShowInterstitialAt(getActivity(), "paste_done");
        }
    }

    private File getStartDir() {
        String dir = getArguments() != null ? getArguments().getString(ARG_START_DIR) : null;
        if (dir != null && new File(dir).isDirectory()) return new File(dir);
        return new File(Environment.getExternalStorageDirectory().toURI());
    }

    /**
     * Sets browse taps and long presses on the adapter and hooks the search field to
     * searchWatcher; onDestroyView removes the watcher.
     */
    @Override
    protected void bindListeners() {
        if (adapter != null) {
            adapter.setOnItemClickListener(browseItemClickListener);
        }
        if (adapter != null) {
            adapter.setOnItemLongClickListener(longClickListener);
        }
        if (getActivity() != null && ((MainActivity) getActivity())
                .getSearchBar() != null) {
            EditText edSearch = (EditText) ((MainActivity) getActivity())
                    .getSearchBar().findViewById(R.id.search);
            edSearch.addTextChangedListener(searchWatcher);
        }
    }

    /**
     * Toolbar setup waits for the first layout pass. The back callback is registered and a root
     * entry is created if none exists. Only in action mode, where the explorer layout is inflated,
     * are the list and adapter built.
     */
    @Override
    public void initViews(Bundle savedInstanceState) {
        getRootView().getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                getRootView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).configureToolbar(false, false, false, true, false, true, false, false);
                }
            }
        });
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).setCallBack(actionDoneCallBack);
        }
        if (adapter != null) {
            adapter.setOnItemClickListener(browseItemClickListener);
        }
        if (currentItem == null)
            currentItem = createRootItem();

        bottomBar = (LinearLayout) getRootView()
                .findViewById(R.id.bottom_navigation_bar);
        footerView = getRootView()
                .findViewById(R.id.footerView);
        actionButton = (AppCompatImageView) getRootView().findViewById(R.id.button);
        setupBottomButtons(getRootView());
        if (isActionMode()) {
            recyclerView = (RecyclerView) getRootView()
                    .findViewById(R.id.recycler_view);
            setupRecycler(recyclerView);
            // setRetainInstance keeps this instance across recreation, so currentItem is still the
            // earlier one. A finished listing is redrawn; an unfinished one is loaded again.
            if (savedInstanceState != null) {
                currentItem = getSavedItem();
                if (isListReady()) {
                    listReady = true;
                    if (currentItem != null)
                        showDirTitle(new File(currentItem.getExtra()));
                    adapter.notifyDataSetChanged();
                } else {
                    if (currentItem != null) {
                        navigateTo(new File(currentItem
                                .getExtra()));
                    }
                }
                // Reapplying the saved labels keeps an armed copy or paste showing cancel after
                // recreation.
                restoreBarNames(barNames);
                // Edit mode survives recreation, so the list is shrunk above the bar again after
                // layout.
                if (editMode) {
                    recyclerView.getLayoutParams().height = LayoutParams.MATCH_PARENT;
                    recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            recyclerView.getLayoutParams().height = recyclerView.getHeight() - bottomBar.getHeight();
                            recyclerView.requestLayout();
                        }
                    });
                }
            } else {
                // A fresh start opens ARG_START_DIR, or the external storage root if that is not
                // usable.
                navigateTo(getStartDir());
            }
        }
    }

    @Override
    protected void configureLayout(Bundle savedInstanceState) {
        // The instance is retained across configuration changes. Outside action mode an empty
        // layout is used and no list is built.
        setRetainInstance(true);
        if (isActionMode()) {
            setLayoutId(R.layout.explorer_fragment);
        } else {
            setLayoutId(R.layout.layout_empty);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Reads the same keys that onSaveInstanceState writes; onViewStateRestored reads them
        // again.
        if (savedInstanceState != null) {
            listState = savedInstanceState.getParcelable(LIST_STATE_KEY);
            copyItems = (CSparseArray) savedInstanceState.getSparseParcelableArray("CopyItems");
            editMode = savedInstanceState.getBoolean("isInCopy");
            barNames = savedInstanceState.getStringArray("BarNames");
        }
        if (getActivity() != null) {
            // Keeps the activity's current path when it has a path field and a non-empty value;
            // otherwise it sets storage/emulated/0.
            String currentDir = ((MainActivity) getActivity()).getPathField() != null && !((MainActivity) getActivity()).getCurrentPath().isEmpty() ? ((MainActivity) getActivity()).getCurrentPath() : "storage/emulated/0";
            ((MainActivity) getActivity()).setCurrentPath(currentDir);

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the back callback and tap listener that initViews registered, along with the
        // activity's callback and the adapter's tap listener.
        actionDoneCallBack = null;
        browseItemClickListener = null;
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).setCallBack(null);
        }
        if (adapter != null) {
            adapter.setOnItemClickListener(null);
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).setCallBack(null);
        }
        if (getActivity() != null && ((MainActivity) getActivity())
                .getSearchBar() != null) {
            EditText edSearch = (EditText) ((MainActivity) getActivity())
                    .getSearchBar().findViewById(R.id.search);
            edSearch.removeTextChangedListener(searchWatcher);
        }
        if (adapter != null) {
            adapter.setOnItemClickListener(null);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getActivity() != null) {
            ((MainActivity) getActivity()).dismissProgressDialog((AppCompatActivity) getActivity());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (listState != null) {
            if (layoutManager != null) {
                layoutManager.onRestoreInstanceState(listState);
            }
        }
    }

    /**
     * Writes only once layoutManager exists, which setupRecycler sets in action mode, so other
     * instances save no list state.
     */
    @Override
    public void onSaveInstanceState(final Bundle outState) {

        super.onSaveInstanceState(outState);

        if (layoutManager != null) {

            listState = layoutManager.onSaveInstanceState();
            outState.putParcelable(LIST_STATE_KEY, listState);

            outState.putSparseParcelableArray("CopyItems",
                    copyItems);
            outState.putBoolean("isInCopy", editMode);
            outState.putStringArray("BarNames", readBarNames());

        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            listState = savedInstanceState.getParcelable(LIST_STATE_KEY);
            copyItems = (CSparseArray) savedInstanceState.getSparseParcelableArray("CopyItems");
            editMode = savedInstanceState.getBoolean("isInCopy");
            barNames = savedInstanceState.getStringArray("BarNames");
        }
    }

    /**
     * Shows progress, then lists the folder on a new thread. The new rows are posted to the UI
     * thread before onListLoaded posts its own runnable. Both go through the main thread's queue
     * in order, so the adapter receives the filled list. If listing throws, the old rows stay, but
     * onListLoaded still hides the progress dialog.
     */
    public void navigateTo(final File path) {
        if (getActivity() != null) {
            ((MainActivity) getActivity()).showProgressDialog((AppCompatActivity) getActivity());
        }
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    showDirTitle(path);
                    File[] files = path.listFiles();
                    final List built = buildItemList(files);
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                copyItems.clear();
                                copyItems.appendAll(built);
                            }
                        });
                    }
                } catch (Exception e) {
                    Logger.d("ExplorerFragment", e);
                } finally {
                    onListLoaded();
                }
            }
        });
        thread.start();
    }

    /**
     * Works like navigateTo, but fills copyItems directly on the worker thread. After queuing
     * onListLoaded's UI work it calls callBack.onActionDone on that same thread, even if the
     * listing failed.
     */
    public void navigateThen(final File dir, final IECallBack callBack) {
        if (getActivity() != null) {
            ((MainActivity) getActivity()).showProgressDialog((AppCompatActivity) getActivity());
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    showDirTitle(dir);
                    File[] items = dir.listFiles();
                    copyItems.clear();
                    copyItems.appendAll(buildItemList(items));
                } catch (Exception e) {
                    Logger.d("ExplorerFragment", e);
                } finally {
                    onListLoaded();
                    callBack.onActionDone();
                }
            }
        }).start();
    }
}
