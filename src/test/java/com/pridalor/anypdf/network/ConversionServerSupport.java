package com.pridalor.anypdf.network;

import static com.pridalor.anypdf.MainLooperWait.waitFor;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pridalor.anypdf.R;
import com.pridalor.anypdf.ui.activites.MainActivity;
import com.pridalor.anypdf.ui.global.AppController;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.io.Closeable;
import java.net.InetAddress;
import java.net.ServerSocket;

/**
 * For the tests of the server jobs: the stand-in conversion server (stubs/server) on the loopback
 * port that NetWorkManager reads, and the app driven from its start.
 */
public final class ConversionServerSupport {

    private ConversionServerSupport() {
    }

    /**
     * Starts the server on the port of -Dconversion.server.url (the build reserves a free one; run
     * alone, a free port is taken here). It runs outside Robolectric's sandbox, on the JVM's own
     * class path, as the README command runs it.
     */
    public static Closeable startServer() throws Exception {
        String url = System.getProperty("conversion.server.url");
        if (url == null || !url.matches("http://127\\.0\\.0\\.1:\\d+")) {
            try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
                url = "http://127.0.0.1:" + free.getLocalPort();
            }
            System.setProperty("conversion.server.url", url);
        }
        int port = Integer.parseInt(url.substring(url.lastIndexOf(':') + 1));
        Class<?> server = ClassLoader.getSystemClassLoader().loadClass("conversionserver.ConversionServer");
        return (Closeable) server.getMethod("start", String.class, int.class).invoke(null, "127.0.0.1", port);
    }

    /** MainActivity as Android starts it, once the start thread has built the Volley queue. */
    public static MainActivity startApp() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> AppController.getInstance().getVolleyClient() != null);
        return activity;
    }

    /** Clicks a row of the drawer's top menu (0 PDF to Word, 1 view files). */
    public static void clickDrawerTop(MainActivity activity, int position) {
        RecyclerView top = activity.findViewById(R.id.top_recycler_view);
        top.findViewHolderForAdapterPosition(position).itemView.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Waits for the explorer's listing and taps the row of the file with that name; the looper is not run after. */
    public static void tapExplorerFile(MainActivity activity, String name) {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        int[] row = {-1};
        waitFor(() -> {
            RecyclerView.Adapter<?> adapter = list.getAdapter();
            for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
                RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
                if (holder != null && rowShows(holder.itemView, name)) {
                    row[0] = i;
                    return true;
                }
            }
            return false;
        });
        list.findViewHolderForAdapterPosition(row[0]).itemView.performClick();
    }

    private static boolean rowShows(View row, String name) {
        TextView title = row.findViewById(R.id.exEtName);
        return title != null && name.contentEquals(title.getText());
    }
}
