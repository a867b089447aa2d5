package app.explorer;

import static com.pridalor.anypdf.MainLooperWait.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.pridalor.anypdf.R;
import com.pridalor.anypdf.ui.activites.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The drawer's "view files" explorer, on folders and files the test makes in external storage. */
@RunWith(RobolectricTestRunner.class)
public class ExplorerFragmentTest {

    private File root;
    private File docs;
    private MainActivity activity;
    private ExplorerFragment explorer;

    @Before
    public void openExplorerFromTheDrawer() throws Exception {
        root = Environment.getExternalStorageDirectory();
        docs = new File(root, "Docs");
        docs.mkdirs();
        write(new File(docs, "inner1.txt"), new byte[3]);
        write(new File(docs, "inner2.txt"), new byte[4]);
        write(new File(root, "b.pdf"), new byte[1536]);
        write(new File(root, "a.txt"), "hello".getBytes());

        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView top = activity.findViewById(R.id.top_recycler_view);
        layout(top);
        top.getChildAt(1).performClick(); // "view files"
        ShadowLooper.idleMainLooper();
        explorer = (ExplorerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        assertEquals(0, explorer.getArguments().getInt("action"));
        waitFor(() -> names().size() == 3);
    }

    @Test
    public void listsFoldersFirstWithSizesOpensAFolderAndGoesBackUp() {
        assertEquals(List.of("Docs", "a.txt", "b.pdf"), names());
        assertEquals("2 Items", text(row("Docs"), R.id.exEtCount));
        assertEquals("5 B", text(row("a.txt"), R.id.exEtCount));
        assertEquals("1.5 KB", text(row("b.pdf"), R.id.exEtCount));
        assertNotNull(((ImageView) row("b.pdf").findViewById(R.id.exImageView)).getDrawable());
        assertNotNull(((ImageView) row("Docs").findViewById(R.id.exImageView)).getDrawable());

        row("Docs").performClick();
        waitFor(() -> names().equals(List.of("inner1.txt", "inner2.txt")));

        activity.onBackPressed();
        waitFor(() -> names().equals(List.of("Docs", "a.txt", "b.pdf")));

        // at the storage root back leaves the explorer
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        assertFalse(shown instanceof ExplorerFragment);
    }

    @Test
    public void filtersTheListByTheSearchText() {
        ((EditText) activity.getSearchBar().findViewById(R.id.search)).setText("PD");
        waitFor(() -> names().equals(List.of("b.pdf")));
        ((EditText) activity.getSearchBar().findViewById(R.id.search)).setText("");
        waitFor(() -> names().size() == 3);
    }

    @Test
    public void copiesThenMovesIntoAnotherFolder() throws Exception {
        // copy a.txt into Docs
        transfer("a.txt", R.id.tvCopy);
        File copied = new File(docs, "a.txt");
        waitFor(() -> names().contains("a.txt") && copied.length() == 5);
        assertArrayEquals("hello".getBytes(), Files.readAllBytes(copied.toPath()));
        assertTrue(new File(root, "a.txt").exists());

        // move b.pdf into Docs
        activity.onBackPressed();
        waitFor(() -> names().equals(List.of("Docs", "a.txt", "b.pdf")));
        transfer("b.pdf", R.id.tvPaste);
        File moved = new File(docs, "b.pdf");
        waitFor(() -> names().contains("b.pdf") && !new File(root, "b.pdf").exists());
        assertEquals(1536, moved.length());
        assertEquals(List.of("a.txt", "b.pdf", "inner1.txt", "inner2.txt"), names());
    }

    @Test
    public void aMoveWhoseCopyFailsKeepsTheSource() throws Exception {
        // a folder of the same name in the target makes the file copy fail
        new File(docs, "a.txt").mkdirs();
        transfer("a.txt", R.id.tvPaste);
        waitFor(() -> names().equals(List.of("a.txt", "inner1.txt", "inner2.txt"))
                && text(explorer.bottomBar.findViewById(R.id.tvPaste), R.id.objectName).equals("Paste"));
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        assertArrayEquals("hello".getBytes(), Files.readAllBytes(new File(root, "a.txt").toPath()));
    }

    @Test
    public void selectsAllDeselectsAndDeletesTheSelectedFile() {
        row("a.txt").performLongClick();
        ShadowLooper.idleMainLooper();
        View selectAll = explorer.getRootView().findViewById(R.id.tvSelectAll);
        selectAll.performClick();
        assertEquals(List.of(true, true, true), checks());
        selectAll.performClick();
        assertEquals(List.of(false, false, false), checks());
        row("a.txt").performClick(); // in edit mode a tap selects
        ShadowLooper.idleMainLooper();
        assertEquals(List.of(false, true, false), checks());
        explorer.getRootView().findViewById(R.id.tvDelete).performClick();
        ShadowLooper.idleMainLooper();
        androidx.fragment.app.DialogFragment dialog = (androidx.fragment.app.DialogFragment)
                activity.getSupportFragmentManager().findFragmentByTag(
                        com.pridalor.anypdf.ui.dialogs.BaseDialog.class.getCanonicalName());
        dialog.getView().findViewById(R.id.reg_decision_open_btn).performClick();
        waitFor(() -> names().equals(List.of("Docs", "b.pdf")));
        assertFalse(new File(root, "a.txt").exists());
    }

    /** Selects the named row by a long press, arms copy or move, opens Docs and presses again. */
    private void transfer(String name, int button) {
        row(name).performLongClick();
        ShadowLooper.idleMainLooper();
        explorer.getRootView().findViewById(button).performClick();
        ShadowLooper.idleMainLooper();
        row("Docs").performClick();
        waitFor(() -> names().contains("inner1.txt"));
        explorer.getRootView().findViewById(button).performClick();
    }

    private List<String> names() {
        RecyclerView list = explorer.getRootView().findViewById(R.id.recycler_view);
        layout(list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(text(list.getChildAt(i), R.id.exEtName));
        }
        return names;
    }

    private List<Boolean> checks() {
        names();
        RecyclerView list = explorer.getRootView().findViewById(R.id.recycler_view);
        List<Boolean> checked = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            checked.add(((android.widget.CheckBox) list.getChildAt(i).findViewById(R.id.exCheckBox)).isChecked());
        }
        return checked;
    }

    private View row(String name) {
        RecyclerView list = explorer.getRootView().findViewById(R.id.recycler_view);
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i), R.id.exEtName).equals(name)) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + name + " in " + names());
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    private static void write(File file, byte[] content) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
    }
}
