/*
 * Tests the text editor on a file in external storage. editAndSave runs the flow that both tests
 * share. It writes "old text", opens the file as the explorer does so that AppController's current
 * path becomes it, sets the pending source, and shows NoteEditFragment. It checks that the editor
 * shows the old text, types the new text, saves, confirms in the dialog, and polls until the file
 * holds the new text. The second test then goes back at once and idles the looper for a second,
 * checking that the activity is not finishing.
 */
package app.explorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static com.pridalor.anypdf.MainLooperWait.waitFor;

import android.os.Environment;
import android.widget.EditText;

import com.pridalor.anypdf.R;
import com.pridalor.anypdf.ui.activites.MainActivity;
import com.pridalor.anypdf.ui.global.AppController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import app.docs.DocsUtil;
import app.helpers.FragmentNavigator;

@RunWith(RobolectricTestRunner.class)
public class NoteEditFragmentTest {

    /**
     * Opens the text file as the explorer does, then the editor on it, types "new text", saves and
     * confirms, and waits until the file holds it.
     */
    private static MainActivity editAndSave(File note) throws Exception {
        note.getParentFile().mkdirs();
        Files.write(note.toPath(), "old text".getBytes(StandardCharsets.UTF_8));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The text file is opened as the explorer opens it; that makes it the current path.
        main.createMappingManager(null, DocsUtil.detectFileType(note.getPath(), "explorer"), main,
                R.id.fragment_container, note.getPath(), note.getName());
        // The editor is only shown once AppController reports the file as the current path, the
        // file the save is expected to write.
        waitFor(() -> note.getPath().equals(AppController.getInstance().getCurrentPath()));
        // The assertion after opening checks that the editor starts with exactly this pending
        // text.
        AppController.getInstance().setPendingSource("old text");

        new FragmentNavigator(main.getSupportFragmentManager())
                .replaceFragmentOfClass(NoteEditFragment.class, null, R.id.container, true);
        // Runs the fragment transaction so that the editor's views exist before findViewById.
        ShadowLooper.idleMainLooper();
        EditText editor = main.findViewById(R.id.codeEditor);
        assertEquals("old text", editor.getText().toString());
        editor.setText("new text");
        main.findViewById(R.id.save).performClick();
        ShadowLooper.idleMainLooper();
        // Confirms the save in the dialog that the save click opened. The poll below fails if this
        // confirmation does not lead to the write.
        ShadowDialog.getLatestDialog().findViewById(R.id.reg_decision_open_btn).performClick();

        // Compares after trim, so whitespace such as a trailing newline written with the text
        // still matches.
        waitFor(() -> "new text".equals(new String(Files.readAllBytes(note.toPath()), StandardCharsets.UTF_8).trim()));
        return main;
    }

    @Test
    public void savesTheEditedTextToTheOpenedFile() throws Exception {
        editAndSave(new File(Environment.getExternalStorageDirectory(), "note.txt"));
    }

    @Test
    public void leavingTheEditorWhileTheSaveIsPendingKeepsTheAppRunning() throws Exception {
        MainActivity main = editAndSave(new File(Environment.getExternalStorageDirectory(), "note.txt"));

        // Back, before the 500 ms after the write are over
        main.getSupportFragmentManager().popBackStackImmediate();
        // Idling a full second runs any task still scheduled after the write, now that the editor
        // is gone from the back stack.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        assertFalse(main.isFinishing());
    }
}
