package menu;

import android.util.SparseArray;

import app.model.MenuItem;

import com.pridalor.anypdf.R;

/**
 * The drawer's top menu; each row's action id is the case that SideMenuManager runs for it.
 */
public class TopMenuFactory {

    public SparseArray<MenuItem> build() {
        SparseArray<MenuItem> items = new SparseArray<>();
        items.put(0, new MenuItem(0, R.string.menu_pdf_to_word, R.drawable.ic_menu_pdf_to_word));
        items.put(1, new MenuItem(1, R.string.menu_view_files, R.drawable.ic_menu_view_files));
        items.put(2, new MenuItem(2, R.string.menu_camera_to_pdf, R.drawable.ic_menu_camera));
        items.put(3, new MenuItem(3, R.string.menu_image_to_pdf, R.drawable.ic_menu_image));
        items.put(4, new MenuItem(4, R.string.menu_import_pdf, R.drawable.ic_menu_import_pdf));
        return items;
    }
}
