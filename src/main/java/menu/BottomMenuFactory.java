package menu;

import android.app.Activity;
import android.util.SparseArray;

import app.model.MenuItem;

import com.pridalor.anypdf.R;
import com.pridalor.anypdf.ui.global.AppController;

/**
 * The drawer's bottom menu, built again each time the drawer opens: the remove-ads rows show only
 * while the user still sees ads.
 */
public class BottomMenuFactory {

    public SparseArray<MenuItem> build(Activity activity) {
        boolean adFree = AppController.getInstance().isAdFree();
        SparseArray<MenuItem> items = new SparseArray<>();
        if (!adFree) items.put(items.size(), new MenuItem(0, R.string.menu_remove_ads, R.drawable.ic_menu_remove_ads));
        items.put(items.size(), new MenuItem(1, R.string.menu_send_email, R.drawable.ic_menu_email));
        items.put(items.size(), new MenuItem(2, R.string.more_apps, R.drawable.ic_menu_more_apps));
        items.put(items.size(), new MenuItem(3, R.string.menu_share_app, R.drawable.ic_menu_share));
        if (!adFree) items.put(items.size(), new MenuItem(4, R.string.menu_purchase, R.drawable.ic_menu_purchase));
        return items;
    }
}
