package dialog;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import listeners.DialogCallback;

/**
 * The purchase offer of the explorer screens: it shows the billing upsell of the hosting
 * activity (the upsell has its own views, texts and buttons).
 */
public class PaymentDialog {

    public void showDialog(FragmentManager fragmentManager, AppCompatActivity activity, boolean isCancelable,
                           String title, String message, DialogCallback callback) {
        if (activity instanceof com.pridalor.anypdf.ui.activites.BaseActivity) {
            ((com.pridalor.anypdf.ui.activites.BaseActivity) activity).checkPdfToWordFeature();
        }
    }
}
