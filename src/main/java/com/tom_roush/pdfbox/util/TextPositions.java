/*
 * Extracts the text of up to the first 50 pages of a PDF and lets callers search it page by page,
 * producing a transparent overlay bitmap with the match highlighted. isWithPassword loads the
 * bytes and starts Init on a worker thread. Init runs the stripper, whose startPage and
 * writeString overrides build one text row and one matching list of glyph positions per page.
 * searchDown and searchUp walk those rows from the current page with wraparound, keeping the last
 * match offset so repeated calls step through matches. matchBox turns a run of positions into the
 * rectangle that createMarkUpBmp paints, and listeners are notified on the main looper.
 */
package com.tom_roush.pdfbox.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;

import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.rendering.PDFRenderer;
import com.tom_roush.pdfbox.text.PDFTextStripper;
import com.tom_roush.pdfbox.text.TextPosition;
import com.pridalor.anypdf.services.interfaces.ICallBack;
import com.tom_roush.pdfbox.pdmodel.encryption.InvalidPasswordException;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

public class TextPositions extends PDFTextStripper
{

    private StringWriter outputStream;
    /**
     * Holds the latest query in its only slot; destroy blanks it.
     */
    private String[] mCriteria = {""};
    /**
     * One row per extracted page, holding its 1-based page number and the text given to
     * writeString run together; entry k lines up with entry k of mTextPositions.
     */
    private ArrayList<RowObj> mStrArray = new ArrayList<>();
    private int mCurrentPage = 0;
    /**
     * Glyph positions per row, in the order of the row's characters, so a character offset found
     * in a row indexes straight into its list.
     */
    private List<List<TextPosition>> mTextPositions = new ArrayList<>();
    private PDFRenderer mRenderer;
    /**
     * index is the offset of the last match inside its row, or -1 when the next search should scan
     * a row from its start or end.
     */
    private int mNewStartPoint = 0, mIndex = 0, index = -1;
    private boolean mDownCurrent;
    /**
     * Static, so the latest overlay is shared by every instance.
     */
    private static Bitmap bitmap;
    private ICallBack mICallBack;
    private int mLastPage = 1;
    private List<TextPosition> mTxtPosPage = new ArrayList<>();
    private String mPage = "";
    /**
     * Last 1-based page to extract, capped at 50; writeString sets it to -1 after firing the ready
     * callback.
     */
    private int mPageCount = 0;
    private int mTempIndex = 0;

    /**
     * Reports the 0-based page of the latest search match rather than a page counter of the
     * stripper.
     */
    @Override
    public int getCurrentPageNo()
    {
        return mCurrentPage;
    }

    public TextPositions() throws IOException
    {
    }

    /**
     * Blocks while writeText drives startPage and writeString for every page in range, which is
     * why isWithPassword calls it on a worker thread.
     */
    public void Init(PDDocument document)
    {
        this.document = document;
        mPageCount = Math.min(document.getNumberOfPages(), 50);
        setSortByPosition(true);
        // Stripper pages are 1-based, so a start of 0 admits page 1 onward.
        setStartPage(0);
        // limit searchable pages to 50
        setEndPage(Math.min(this.document.getNumberOfPages(), 50));
        outputStream = new StringWriter();
        mRenderer = new PDFRenderer(this.document);
        // Fallback notice after eight seconds whether or not extraction has finished, so the
        // listener can be called more than once in all.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                if (mICallBack != null)
                {
                    mICallBack.onCallBack(true);
                }
            }
        }, 8000);
        try
        {

            // Fills mStrArray and mTextPositions; the search never reads the StringWriter output.
            writeText(this.document, outputStream);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (OutOfMemoryError e1)
        {
            e1.printStackTrace();
            // Partial rows are cleared under the lock that find holds, so no search runs over them
            // mid-clear; later searches find nothing.
            synchronized (this)
            {
                mStrArray.clear();
                mTextPositions.clear();
                mIndex = 0;
            }
            if (mICallBack != null)
            {
                Handler handler1 = new Handler(Looper.getMainLooper());
                handler1.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        mICallBack.onCallBack(true);
                    }
                });
            }
        }
    }

    /**
     * Clears extracted rows and search state but keeps the document and renderer, so find returns
     * without a match until Init runs again.
     */
    public void destroy()
    {
        bitmap = null;
        mCriteria[0] = "";
        mStrArray.clear();
        mCurrentPage = 0;
        mTextPositions.clear();
        mNewStartPoint = 0;
        mIndex = 0;
        index = -1;
        mDownCurrent = false;
    }

    public Bitmap getBitMap()
    {
        return bitmap;
    }

    public PDDocument getDoc()
    {
        return document;
    }

    /**
     * Keeps extracted rows; only moves the search back to page 0 with no previous match.
     */
    public void resetSearch()
    {
        mCurrentPage = 0;
        mNewStartPoint = 0;
        mIndex = 0;
        index = -1;
        mDownCurrent = false;
    }

    public void searchDown(String txt)
    {
        find(txt, true);
    }

    public void searchUp(String txt)
    {
        find(txt, false);
    }

    /**
     * Takes a 0-based page index; clearing index makes the next search scan that page from its
     * start, or from its end going up.
     */
    public void setCurrentPage(int i)
    {
        mCurrentPage = i;
        index = -1;
    }

    /**
     * searchDown passes isExact true and searchUp false, so the flag chooses direction; matching
     * ignores case either way.
     */
    private synchronized void find(String text, boolean isExact)
    {
        addLastPage();
        mCriteria[0] = text;
        bitmap = null;
        int len = Math.min(mStrArray.size(), mTextPositions.size());
        // Returns with bitmap left null, so no highlight is shown.
        if (len == 0 || text == null || text.isEmpty())
        {
            return;
        }
        // first row on or after the current page, else the last row
        int start = 0;
        while (start < len - 1 && mStrArray.get(start).getPage() - 1 < mCurrentPage)
        {
            start++;
        }
        boolean pageBefore = mStrArray.get(start).getPage() - 1 == mCurrentPage;
        // start searching here
        String lowerText = text.toLowerCase();
        // len + 1 passes visit the start row twice, so a match earlier in it than the last one is
        // reached after wrapping. With len 3 and start 1, forward visits rows 1, 2, 0, 1 and
        // backward visits 1, 0, 2, 1.
        for (int i = 0; i <= len; i++)
        {
            int c;
            if (isExact)
            {
                c = (start + i) % len;
            }
            else
            {
                // Adding len before the second modulo keeps the row index non-negative, since
                // Java's % keeps the sign of start - i.
                c = (((start - i) % len) + len) % len;
            }
            String str = mStrArray.get(c).getRow().toLowerCase();
            String searchText = lowerText;
            // Rows hold only the text passed to writeString; when a row has no spaces, spaces are
            // dropped from the query too, so "ab cd" still matches "abcd".
            if (!str.contains(" "))
            {
                searchText = lowerText.replace(" ", "");
            }

            int foundIndex;
            if (i == 0 && pageBefore && index >= 0)
            {
                // Continue from the previous match on the current page.
                if (isExact)
                {
                    if (index + 1 > -1)
                    {
                        foundIndex = str.indexOf(searchText, index + 1);
                    }
                    else
                    {
                        foundIndex = -1;
                    }
                }
                else
                {
                    // A previous match at offset 0 leaves nothing earlier in that row, so the scan
                    // moves on to the previous row.
                    if (index - 1 > -1)
                    {
                        foundIndex = str.lastIndexOf(searchText, index - 1);
                    }
                    else
                    {
                        foundIndex = -1;
                    }
                }
            }
            else
            {
                if (isExact)
                {
                    foundIndex = str.indexOf(searchText);
                }
                else
                {
                    foundIndex = str.lastIndexOf(searchText);
                }
            }
            List<TextPosition> texts = mTextPositions.get(c);
            // Offsets past the end of the position list cannot be boxed, so such a match is
            // skipped and the scan continues.
            if (foundIndex >= 0 && !texts.isEmpty() && foundIndex < texts.size())
            {
                index = foundIndex;
                mCurrentPage = mStrArray.get(c).getPage() - 1;
                try
                {
                    // matchBox works in page units, which renderImage at its default scale draws
                    // one per pixel, so the box lines up with a bitmap of this size; only the
                    // overlay is kept.
                    bitmap = createMarkUpBmp(mRenderer.renderImage(mCurrentPage), texts, foundIndex, 0, 0, searchText);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    bitmap = null;
                }
                break;
            }
        }

    }

    private void addLastPage()
    {
    }

    /**
     * Returns a transparent bitmap the size of source with only the match rectangle drawn, or null
     * when source is null or drawing fails; the page pixels are not copied in.
     */
    private Bitmap createMarkUpBmp(Bitmap source, List<TextPosition> arrayList, int foundIndex, float mBmpLeft, float mBmpTop, String text)
    {
        Bitmap templateBitmap = null;
        if (source != null)
        {
            try
            {
                templateBitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(templateBitmap);
                // Colour 0 is fully transparent, leaving everything but the rectangle see-through.
                canvas.drawColor(0);
                Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
                paint.setColor(Color.YELLOW);
                // Alpha 150 of 255 keeps the text under the highlight readable.
                paint.setAlpha(150);
                paint.setStrokeWidth(3);
                if (foundIndex < arrayList.size())
                {
                    Rect rect = matchBox(arrayList, foundIndex, text.length());
                    if (rect != null)
                    {
                        canvas.drawRect(rect, paint);
                        canvas.save();
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                templateBitmap = null;
            }
        }
        return templateBitmap;
    }

    @Override
    public synchronized void processPage(PDPage page) throws IOException {
        super.processPage(page);
    }

    @Override
    protected void startPage(PDPage page) throws IOException {
        super.startPage(page);
        int pageID;
        if (document != null) {
            // Stored 1-based; find subtracts 1 to get the page index it renders.
            pageID = document.getPages().indexOf(page);
        } else {
            pageID = mStrArray.size();
        }
        pageID += 1;
        mStrArray.add(new RowObj(pageID, ""));
        mTextPositions.add(new ArrayList<>());
    }

    @Override
    protected void writeString(String text, List<TextPosition> textPositions) {
        // Text always goes to the newest row, the one startPage opened for the page being
        // processed.
        int i = mStrArray.size() - 1;
        if (i < 0)
        {
            mStrArray.add(new RowObj(1, ""));
            mTextPositions.add(new ArrayList<>());
            i = 0;
        }
        RowObj rowObj = mStrArray.get(i);
        String row = rowObj.getRow() + text;
        rowObj.setRow(row);
        mTextPositions.get(i).addAll(textPositions);
        // Fires once, as soon as text arrives for the last page in range; -1 never equals a page
        // number, so later strings stay silent. If that page has no text, only the eight-second
        // notice from Init arrives.
        if (mPageCount == rowObj.getPage()) {
            if (mICallBack != null) {
                // Extraction runs on a worker thread, and listeners touch views.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        mICallBack.onCallBack(true);
                    }
                });
            }
            mPageCount = -1;
        }
    }

    /**
     * Unions the boxes of glyphs foundIndex to foundIndex + length - 1, clipped to the list end;
     * null when foundIndex is negative or past the end.
     */
    static Rect matchBox(List<TextPosition> arrayList, int foundIndex, int length) {
        int arrayListSize = arrayList.size();
        // A zero length still boxes one glyph.
        length = Math.max(length, 1);
        int last = Math.min(arrayListSize, foundIndex + length);
        if (foundIndex < 0 || foundIndex >= last) {
            return null;
        }
        float left = Float.MAX_VALUE;
        float right = -Float.MAX_VALUE;
        float top = Float.MAX_VALUE;
        float bottom = -Float.MAX_VALUE;
        for (int i = foundIndex; i < last; ++i) {
            TextPosition textPosition = arrayList.get(i);
            float x = textPosition.getXDirAdj();
            float y = textPosition.getYDirAdj();
            float fontHeight;
            if (textPosition.getFontSizeInPt() > 0) {
                fontHeight = textPosition.getFontSizeInPt();
            } else {
                // Without a font size, twice the glyph height stands in, never below 1.
                fontHeight = Math.max(textPosition.getHeightDir() * 2, 1);
            }

            float width = textPosition.getWidthDirAdj();
            width = Math.max(width, 0);

            left = Math.min(left, x);
            right = Math.max(right, x + width);
            // y is the baseline measured down from the page top; the box reaches 0.85 of the font
            // height above it and 0.2 below. Example: x 100, width 6, y 200, size 10 gives left
            // 100, right 106, top 191.5, bottom 202.
            top = Math.min(top, y - fontHeight * .85f);
            bottom = Math.max(bottom, y + fontHeight * .20f);
        }
        // Floor and ceil round outward, so the example becomes Rect(100, 191, 106, 202) and covers
        // the fractional edges.
        Rect bbox = new Rect((int)Math.floor(left), (int)Math.floor(top),
                        (int)Math.ceil(right), (int)Math.ceil(bottom));
        return bbox;
    }

    /**
     * True when the bytes are a PDF that opens only with a password. Any other PDF is handed to
     * textPositions, whose text is then extracted for search on a worker thread. Null or unreadable
     * bytes give false.
     */
    public static boolean isWithPassword(byte[] bytes, final TextPositions textPositions)
    {
        if (bytes == null)
        {
            return false;
        }
        final PDDocument document;
        try
        {
            document = PDDocument.load(bytes);
        }
        catch (InvalidPasswordException e)
        {
            return true;
        }
        catch (IOException e)
        {
            return false;
        }
        // The loaded document is handed to Init and not closed here; it is closed only when there
        // is no receiver.
        if (textPositions != null)
        {
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    textPositions.Init(document);
                }
            }).start();
        }
        else
        {
            try
            {
                document.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * The listener gets true when the last page's text arrives, after the eight-second fallback,
     * or after a memory failure, and may hear more than once.
     */
    public void setICallBack(ICallBack l)
    {
        mICallBack = l;
    }
}
