/*
 * Renders one page of a document file to a bitmap on a background thread and passes it to a
 * listener. The file is memory-mapped read-only and wrapped through sc.b_2.a into an h_2. The page
 * from j for the requested index gives a bitmap from x, called with its A and w values each scaled
 * by 2.9 and truncated, so 100 becomes 290.
 */
package app.task;

import app.listener.RenderCallback;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

import m9.h_2;
import m9.o_2;
import app.model.PageRequest;

public class RenderPageTask extends AsyncTask<PageRequest, Integer, Bitmap> {

    private h_2 document;
    private RenderCallback listener;

    @Override
    public Bitmap doInBackground(PageRequest... request) {
        RandomAccessFile file = null;
        try {
            file = new RandomAccessFile(request[0].getPath(), "r");
            FileChannel inChannel = file.getChannel();
            // The mapping covers the whole file and stays valid after the channel and file are
            // closed in finally.
            MappedByteBuffer byteBuffer = inChannel.map(FileChannel.MapMode.READ_ONLY, 0,
                    inChannel.size());
            document = new h_2(sc.b_2.a(byteBuffer));
            o_2 page = document.j(request[0].getPageIndex(), true);
            Bitmap bitmap = page.x((int) (page.A() * 2.9F),
                    (int) (page.w() * 2.9F), null, true, true);
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } catch (Throwable t) {
            return null;
        } finally {
            if (file != null) {
                try {
                    file.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Null until doInBackground has built the document.
     */
    public h_2 getDocument() {
        return document;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // On failure a null bitmap is passed on as is; setListener must be called before the task
        // finishes.
        listener.onRendered(bitmap);
    }

    public void setListener(RenderCallback listener) {
        this.listener = listener;
    }

}
