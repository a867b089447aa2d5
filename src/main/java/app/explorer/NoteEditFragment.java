/*
 * Notepad screen that loads the pending source text into a multi-line editor and writes it back to
 * the file at the current path. The save button reads the editor text and asks for confirmation.
 * On yes, a usage counter goes up for non-premium users before writeFile runs. writeFile writes on
 * a background thread and stores the text as the new pending source. After 500 ms on the main
 * thread it closes the progress dialog, removes this fragment and reopens the current path.
 */
package app.explorer;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;

import app.docs.DocsUtil;
import app.helpers.FragmentNavigator;

import com.pridalor.anypdf.R;
import com.pridalor.anypdf.constants.AppConst;
import com.pridalor.anypdf.services.interfaces.IOnDialog;
import com.pridalor.anypdf.ui.activites.MainActivity;
import com.pridalor.anypdf.ui.dialogs.BaseDialog;
import com.pridalor.anypdf.ui.global.AppController;

import prefs.PrefsHelper;

import java.io.File;

public class NoteEditFragment extends BaseFragment {

    /* Reference to notepad editor body and buttons*/
    private EditText editor;
    /**
     * Both buttons share clickListener, which tells them apart by view id.
     */
    private AppCompatImageView backButton, saveButton;

    /* Save confirmation */
    private void showSaveConfirm(final String text, final File file) {
        new BaseDialog().showDialog(getActivity().getSupportFragmentManager(),
                (AppCompatActivity) getActivity(),
                false,
                "Save",
                "Sure you want to save?", new IOnDialog() {
                    @Override
                    public void onClick(boolean v, Dialog dialog) {
                        if (v) {
                            // Each confirmed save by a non-premium user raises the counter stored
                            // under SP_IN_APP by one, for example from 3 to 4; premium users leave
                            // it unchanged.
                            if (!AppController.getInstance().isPremium()) {
                                int newInTapCount = PrefsHelper.getInt(AppController.getInstance(),
                                        AppConst.SP_IN_APP) + 1;
                                PrefsHelper.putInt(AppController.getInstance(),
                                        AppConst.SP_IN_APP,
                                        newInTapCount);
                            }
                            /* Write Current String to the file */
                            writeFile(text, file);
                        } else {
                            // A no answer only calls this listener's own onDismiss, which does
                            // nothing, so the editor stays open with its text.
                            onDismiss();
                        }
                    }

                    @Override
                    public void onDismiss() {
                        //not required
                    }
                });
    }

    private void writeFile(final String data, final File file) {
        // The file write runs off the main thread; the UI steps after it are posted back to the
        // main looper.
        new Thread(new Runnable() {
            @Override
            public void run() {
                //add dialog
                ((MainActivity) getActivity()).showProgressDialog((AppCompatActivity) getActivity());

                DocsUtil.writeStringToFile(data, file);
                // Keeping the pending source equal to what was written means initViews shows the
                // saved text if this editor is opened again.
                AppController.getInstance().setPendingSource(data);


                // After 500 ms on the main thread the dialog is dismissed, this fragment removed,
                // then the file at the current path is reopened, unless the user has left this
                // screen by then.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The fragment may have been detached during the 500 ms delay; in that
                        // case nothing is dismissed, removed or reopened.
                        if (getActivity() == null)
                            return;
                        //dismiss dialog
                        ((MainActivity) getActivity()).dismissProgressDialog((AppCompatActivity) getActivity());
                        // The editor is removed first, and only then is the file at the current
                        // path attached again through DocsUtil.
                        new FragmentNavigator(getParentFragmentManager()).remove(NoteEditFragment.this);
                        DocsUtil.attachFileToFragment((AppCompatActivity) getActivity(),
                                AppController.getInstance().getCurrentPath());
                    }
                }, 500);
            }
        }).start();

    }

    /******************************************************************Listeners**/

    /**
     * Click Listener for all clickable elements
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                //Case I: Back Button
                case R.id.back:
                    getActivity().onBackPressed();
                    break;
                //Case II: Notepad Editor Save
                case R.id.save:
                    String data = editor.getText().toString();
                    // The target file comes from the current path at click time, not from when the
                    // editor was opened.
                    File file = new File(AppController.getInstance().getCurrentPath());
                    // The dialog needs the activity's fragment manager, so nothing is shown once
                    // the fragment is detached.
                    if (getActivity() != null)
                        showSaveConfirm(data, file);
            }
        }
    };


    @Override
    protected void bindListeners() {
        /* Click */
        backButton.setOnClickListener(clickListener);
        saveButton.setOnClickListener(clickListener);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        /* Init toolbar btns */
        backButton = getRootView().findViewById(R.id.back);
        saveButton = getRootView().findViewById(R.id.save);

        /* NOTEPAD EDITOR */

        editor = getRootView().findViewById(R.id.codeEditor);

        /* Force edit view to not ignore newline caracters */
        editor.setSingleLine(false);
        // With no enter action, the Enter key inserts a newline instead of firing an IME action.
        editor.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
        editor.setText(AppController.getInstance().getPendingSource());
        editor.setVerticalScrollBarEnabled(true);
        // Scrolling movement lets long notes scroll inside the editor, together with the vertical
        // scroll bar.
        editor.setMovementMethod(new ScrollingMovementMethod());
    }

    @Override
    protected void configureLayout(Bundle savedInstanceState) {
        // Called from the base onCreate, before the view is inflated.
        setLayoutId(R.layout.content_note_edit);
    }

}
