package app.search;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import com.pridalor.anypdf.services.interfaces.ICallBack;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.rendering.PDFRenderer;
import com.tom_roush.pdfbox.text.PDFTextStripper;
import com.tom_roush.pdfbox.text.TextPosition;
import com.tom_roush.pdfbox.util.RowObj;

/**
 * Extracts the document's text page by page, keeps each page as one segment with its characters,
 * and renders a highlight for query matches found in those segments.
 */
public class PageSearcher extends PDFTextStripper {
	
	private PDFRenderer renderer;
	
	/**
	 * Static, so one highlight is shared by every instance, and release clears it for all of them.
	 */
	private static Bitmap highlight = null;
	
	private String[] query = new String[] { "" };
	
	private StringWriter writer;
	
	private ArrayList<RowObj> segments = new ArrayList<RowObj>();
	
	private int currentPage = 0;
	
	private List<List<TextPosition>> pageChars = new ArrayList<List<TextPosition>>();
	
	private int segmentCount = 0;
	private int matchIndex = 0;
	
	/**
	 * Page number of the text now buffered. Starting at 1 means a first chunk reported as page 1
	 * is buffered instead of closing an empty segment.
	 */
	private int segmentKind = 1;
	
	private List<TextPosition> charBuffer = new ArrayList<TextPosition>();
	private String textBuffer = "";
	
	private ICallBack callback;
	
	private int targetPage = 0;
	
	public PageSearcher() throws IOException {
		super();
	}
	
	public void open(PDDocument document) {
		
		this.document = document;
		
		// The callback fires once, when extraction ends with a chunk from this page, then this is set to
		// -1.
		targetPage = document.getNumberOfPages();
		setSortByPosition(true);
		setStartPage(0);
		setEndPage(this.document.getNumberOfPages());
		
		writer = new StringWriter();
		renderer = new PDFRenderer(this.document);
		
		// Notify the callback after a fixed delay, whatever the extraction progress
		final Handler handler = new Handler(Looper.getMainLooper());
		// This timer fires whether or not extraction has finished, unless extraction fails, so the
		// callback can fire twice.
		handler.postDelayed(new Runnable() {
			public void run() {
				if (callback != null)
					callback.onCallBack(true);
			}
		}, 8000);
		
		try {
			writeText(this.document, writer);
			
			// Notify once extraction has reached the target page
			if (targetPage == segmentKind) {
				if (callback != null) {
					callback.onCallBack(true);
				}
				targetPage = -1;
			}
		} catch (IOException e) {
			e.printStackTrace();
			handler.removeCallbacksAndMessages(null);
			if (callback != null)
				callback.onCallBack(false);
		}
	}
	
	public void release() {
		highlight = null;
		query[0] = "";
		segments.clear();
		currentPage = 0;
		pageChars.clear();
		segmentCount = 0;
		matchIndex = 0;
		segmentKind = 1;
		charBuffer = new ArrayList<TextPosition>();
		textBuffer = "";
	}
	
	public Bitmap getHighlightBitmap() {
		return highlight;
	}
	
	public int getResultPage() {
		return currentPage;
	}
	
	public PDDocument getDocument() {
		return document;
	}
	
	/**
	 * writeString only closes a segment when the next page starts, so the last page is still
	 * buffered until this runs.
	 */
	private void flushSegment() {
		
		if (!textBuffer.isEmpty()) {
		
			segments.add(segmentCount, new RowObj(segmentKind, textBuffer));
			pageChars.add(segmentCount, charBuffer);
			
			segmentCount++;
			textBuffer = "";
		}
	}
	
	/**
	 * currentPage indexes segments, and matchIndex keeps the position in that segment between
	 * calls, so repeated calls step through later matches.
	 */
	public void searchNext(String q) {
		flushSegment();
		
		query[0] = q;
		for (int x = currentPage; x < segments.size(); x++) {
			
			List<TextPosition> nchars = pageChars.get(x);
			
			String s = segments.get(x).getRow().toLowerCase();
			String qq = query[0].toLowerCase();
			
			// A segment without spaces is searched with spaces removed from the query, so "foo
			// bar" matches "foobar".
			if (s.contains(" ")) {
				matchIndex = s.indexOf(qq, matchIndex != 0 ? Math.max(matchIndex + 1, 1) : matchIndex);
			}
			else {
				matchIndex = s.indexOf(qq.replace(" ", ""), 
						matchIndex != 0 ? Math.max(matchIndex + 1, 1) : matchIndex);
			}			
			
			if (matchIndex == -1) {
				highlight = null;
				
				// After the last segment this wraps to 0, and the offset restarts at the page
				// start.
				currentPage = (currentPage < segments.size() - 1) ? 
						currentPage + 1 : 0;
				
				matchIndex = 0;
				
				continue;
			}
			
			// For example, a match at 4 for "abc" gives 7. The end is clamped to the last
			// character of the page.
			int nextMatchIndex = matchIndex + (s.contains(" ") ? qq : qq.replace(" ", "")).toCharArray().length;
			
			// Assumes the character list lines up index for index with the segment text.
			float minX = nchars.get(matchIndex).getXDirAdj();
			float maxX = nchars.get(nextMatchIndex >= nchars.size() ? 
					nchars.size() - 1 : nextMatchIndex).getXDirAdj();
			
			try {
				highlight = renderer.renderImage(segments.get(currentPage).getPage() - 1);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			
			highlight = drawHighlight(highlight, nchars, 
					matchIndex, minX, maxX, q);
			
			// A match at 0 is stored as -1 so the next call starts at 1 instead of 0 again.
			if (matchIndex == 0) matchIndex = -1;
			
			break;
		}
	}
	
	/**
	 * Searches toward the start; an offset of 0 (the page's start) searches the whole page. On a
	 * miss it moves to the previous page, but it stays on page 0.
	 */
	public void searchPrevious(String q) {
		flushSegment();
		
		query[0] = q;
		
		if (pageChars != null && pageChars.size() > 0) {
			for (int x = currentPage; x > -1; x--) {
				
				List<TextPosition> nchars = pageChars.get(x);
				String s = segments.get(x).getRow().toLowerCase();
				String qq = query[0].toLowerCase();
				
				if (s.contains(" ")) {
					matchIndex = s.lastIndexOf(qq, matchIndex != 0 ? matchIndex - 1 : s.length());
				}
				else {
					matchIndex = s.lastIndexOf(qq.replace(" ", ""), 
							matchIndex != 0 ? matchIndex - 1 : s.length());
				}			
				
				if (matchIndex == -1) {
					highlight = null;
					currentPage = currentPage > 0 ? currentPage - 1 : 0;
					// Starting from the last index makes lastIndexOf scan the whole previous page.
					matchIndex = segments.get(currentPage).getRow().length() - 1;
				}
				else {
					int nextMatchIndex = matchIndex + (s.contains(" ") ? qq : qq.replace(" ", "")).toCharArray().length;
					
					float minX = nchars.get(matchIndex).getXDirAdj();
					float maxX = nchars.get(nextMatchIndex >= nchars.size() ? 
							nchars.size() - 1 : nextMatchIndex).getXDirAdj();
					
					try {
						highlight = renderer.renderImage(segments.get(currentPage).getPage() - 1);
					}
					catch (Exception e) {
						e.printStackTrace();
					}	
					
					highlight = drawHighlight(highlight, nchars, 
							matchIndex, minX, maxX, q);
					
					// As in searchNext, a match at 0 is stored as -1, since 0 means the page's start.
					if (matchIndex == 0) matchIndex = -1;
					
					break;
				}
			}
		}
	}
	
	/**
	 * Only the size of the given bitmap is used. The result is a transparent image holding just
	 * the yellow rectangle, or null if the input is null or drawing throws.
	 */
	private Bitmap drawHighlight(Bitmap bitmap, List<TextPosition> nchars, int matchIndex, float minX, float maxX, String q) {
		
		if (bitmap == null) {
			return null;
		}
		
		try {
			Bitmap newBitmap = Bitmap.createBitmap(
					bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
			
			Canvas canvas = new Canvas(newBitmap);
			canvas.drawColor(Color.TRANSPARENT);
			
			Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
			paint.setColor(Color.YELLOW);
			// Alpha 150 of 255 leaves the rectangle partly transparent.
			paint.setAlpha(150);
			paint.setStrokeWidth(3f);
			
			if (matchIndex < nchars.size()) {
				float y = nchars.get(matchIndex).getY();
				float h = nchars.get(matchIndex).getHeight();
				int x = (int) nchars.get(matchIndex).getX();
				
				// For example, x 100, minX 90 and maxX 130 give 140.
				int mx = (int) (x + (maxX - minX));
				
				Rect r = null;
				// Multi-word queries use a fixed band 10 to 25 below y instead of the character
				// height.
				if (SearchQueries.isMultiWord(q))
					r = new Rect(mx, (int) y + 25, x, (int) y + 10);
				else
					r = new Rect(mx, (int) (y - h), x, (int) (y + h / 2));
				
				canvas.drawRect(r, paint);
				canvas.save();
			}
			return newBitmap;
		}
		catch(Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Clearing the offset makes the next search cover the whole page, forward from its start or
	 * backward from its end.
	 */
	public void setCurrentPage(int page) {
		currentPage = page;
		matchIndex = 0;
	}
	
	public void setCallback(ICallBack callback) {
		this.callback = callback;
	}

	/**
	 * Chunks that share a page number are joined. A new page number stores the buffered page as a
	 * segment and starts new buffers.
	 */
	@Override
	protected void writeString(String x, List<TextPosition> y) {
		
		if (segmentKind == getCurrentPageNo()) {
			charBuffer.addAll(y);
			textBuffer += x;
		}
		else {
			segments.add(segmentCount, new RowObj(segmentKind, textBuffer));
			pageChars.add(segmentCount, charBuffer);
			
			segmentCount++;
			textBuffer = "";
			
			charBuffer = new ArrayList<TextPosition>();
			charBuffer.addAll(y);
			textBuffer += x;
		}
		
		segmentKind = getCurrentPageNo();

	}
}
