/*
 * Static helpers for an Android document app: they pick, validate, type and open files, copy and
 * delete file trees, and build PDFs with PDFBox from a bitmap or from plain text. Validation and
 * type detection work from file size in whole megabytes and from the path ending. The type codes
 * from detectFileType match those logUserChoice returns for the same kind of file. Text PDFs pass
 * each wrapped line through reorderBidiText so right-to-left runs are drawn in visual order.
 * Copying and whole-file reading run on new threads and report back through callbacks on those
 * threads.
 */
package app.docs;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.explorer.ExplorerFragment;
import files.FileBytesReader;
import logging.Logger;
import prefs.PrefsHelper;
import app.reporting.EventReporter;
import result.ActivityResultInfo;

import com.pridalor.anypdf.R;
import com.pridalor.anypdf.constants.AppConst;
import com.pridalor.anypdf.dao.objects.Item;
import com.pridalor.anypdf.services.interfaces.ICallBack;
import com.pridalor.anypdf.services.interfaces.IOnDialog;
import com.pridalor.anypdf.services.interfaces.IOnHaveText;
import com.pridalor.anypdf.services.interfaces.IReadFileToByteArray;
import app.controller.FileOpener;
import com.pridalor.anypdf.ui.dialogs.BaseDialog;
import com.pridalor.anypdf.ui.global.AppController;
import com.pridalor.firebase.reporting.PridaLorReporting;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;
import com.tom_roush.pdfbox.pdmodel.font.PDFont;
import com.tom_roush.pdfbox.pdmodel.font.PDType0Font;
import com.tom_roush.pdfbox.pdmodel.graphics.image.JPEGFactory;
import com.tom_roush.pdfbox.text.PDFTextStripper;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.nio.channels.FileChannel;
import java.text.Bidi;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.beyka.tiffbitmapfactory.TiffBitmapFactory;

/**
 * Declared abstract and holding only static members, so it cannot be instantiated directly and is
 * used through its static methods.
 */
public abstract class DocsUtil
{
	/**
	 * Extension constants keep their leading dot and are lowercase, so they can be tested with
	 * endsWith on a lowercased path. FILE_UNKNOWN has no dot and is what getFileExtension returns
	 * when the path cannot become a URL.
	 */
	public static final String FILE_PDF = ".pdf";
	public static final String FILE_EXCEL = ".xls";
	public static final String FILE_EXCEL_2007 = ".xlsx";
	public static final String FILE_POWER_POINT_2007 = ".pptx";
	public static final String FILE_POWER_POINT = ".ppt";
	public static final String FILE_WORD_2007 = ".docx";
	public static final String FILE_WORD = ".doc";
    public static final String FILE_ZIP = ".zip";
    public static final String FILE_RAR = ".rar";
    public static final String FILE_WAV = ".wav";
    public static final String FILE_UNKNOWN = "unknown";

	/**
	 * Opens the given path through FileOpener with action 4. It passes the ExplorerFragment
	 * currently in the container when there is one, otherwise null; showSaveDialog uses the same
	 * pattern with a caller-chosen action.
	 */
	public static void attachFileToFragment(final AppCompatActivity activity, String value)
	{
		final Fragment fragment = activity.getSupportFragmentManager().findFragmentById(
				R.id.container);

		if (fragment instanceof ExplorerFragment)
		{
			new FileOpener((ExplorerFragment) fragment,
					4, activity, 2131230988, value);
		}
		else
		{
			new FileOpener(null, 4, activity,
					2131230988, value);
		}
	}

	/**
	 * Launches the system document picker limited to PDFs. The chosen Uri comes back in the
	 * activity's onActivityResult under the given request code, and the persistable flag lets the
	 * receiver keep access by taking a persistable permission.
	 */
	public static void openPdfPicker(AppCompatActivity activity, int REQUEST_OPEN_PDF)
	{
		//pick pdf document
		Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("application/pdf");
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
		activity.startActivityForResult(intent, REQUEST_OPEN_PDF);
	}

	/**
	 * Writes the bitmap as a one-page PDF whose page size in points equals the bitmap size in
	 * pixels, then asks the media scanner to index it. The path is returned whether or not the
	 * save worked, so callers must check the file themselves.
	 */
	public static String saveBitmapAsPdf(final AppCompatActivity activity, Bitmap bmp, File pdfFile)
	{
		try
		{
			Bitmap finalBitmap = null;

			try
			{
				Matrix matrix = new Matrix();

				// Landscape images are turned 90 degrees so the page is portrait: a 1600x1200
				// bitmap becomes a 1200x1600 page. A square bitmap is left as is.
				if (bmp.getWidth() > bmp.getHeight())
				{
					matrix.postRotate(90);
				}
				finalBitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);

			}
			catch (Exception e)
			{
				// If rotation fails, finalBitmap stays null and nothing is written.
				Logger.d("DocsUtil", e);
			}

			if (finalBitmap != null)
			{
				PDDocument doc = new PDDocument();
				PDRectangle rect = new PDRectangle(0, 0, finalBitmap.getWidth(), finalBitmap.getHeight());
				PDPage page = new PDPage(rect);
				doc.addPage(page);

				PDPageContentStream cos = new PDPageContentStream(doc, page);

				// The image is recompressed as JPEG at quality 75 and stretched to cover the whole
				// page from the lower-left origin.
				cos.drawImage(JPEGFactory.createFromStream(doc, bitmapToJpegStream(finalBitmap)), 0, 0, rect.getWidth(), rect.getHeight());

				// The content stream must be closed before the document is saved so its drawing
				// operators are part of the page.
				cos.close();
				doc.save(pdfFile.getAbsolutePath());
				doc.close();

				MediaScannerConnection.scanFile(activity, new String[]{pdfFile.toString()}, null, null);
			}
		}
		catch (IOException e)
		{
			Logger.d("DocsUtil", e);
			PridaLorReporting pridaLorReportingnposReporting = PridaLorReporting.get();
			if(pridaLorReportingnposReporting != null)
				pridaLorReportingnposReporting.report(e);

		}

		return pdfFile.getAbsolutePath();
	}

	/**
	 * Turns logical-order text into visual left-to-right order so createPdfFromText can draw each
	 * line from left to right. Text that is purely left-to-right is returned unchanged.
	 */
	public static String reorderBidiText(String text)
	{
		Bidi bidi = new Bidi(text, Bidi.DIRECTION_DEFAULT_LEFT_TO_RIGHT);

		if (!bidi.isMixed() && bidi.getBaseLevel() == Bidi.DIRECTION_LEFT_TO_RIGHT)
			return text;

		// One entry per directional run, holding its embedding level and its index;
		// reorderVisually then permutes the indexes into display order.
		byte[] levels = new byte[bidi.getRunCount()];

		Integer[] runsOrder = new Integer[levels.length];

		for (int i = 0; i < levels.length; i++)
		{
			levels[i] = (byte) bidi.getRunLevel(i);
			runsOrder[i] = i;
		}

		Bidi.reorderVisually(levels, 0, runsOrder, 0, runsOrder.length);

		StringBuilder writer = new StringBuilder();

		for (int j : runsOrder)
		{

			int start = bidi.getRunStart(j);
			int end = bidi.getRunLimit(j);

			int level = bidi.getRunLevel(j);

			// Odd levels are right-to-left runs, so they are copied backwards. For example, a
			// left-to-right run "ab" followed by a right-to-left run of X then Y gives "abYX".
			// Even-level runs are copied as they are.
			if ((level & 1) != 0)
			{
				for (; --end >= start; )

				{

					final char c = text.charAt(end);

					if (Character.isMirrored(text.codePointAt(end)))
					{
						writer.append(c);
					}
					else
					{
						writer.append(c);
					}
				}
			}
			else
				writer.append(text, start, end);

		}

		return writer.toString();
	}

	/**
	 * Checks a result Intent carrying a "fullPath" extra against a fixed 4 MB limit and a .pdf
	 * ending. It reports the outcome as a tag, message and success flag in an ActivityResultInfo,
	 * and the success case sets no message.
	 */
	public static ActivityResultInfo validatePdfIntent(Intent resultData)
	{
		final ActivityResultInfo resultInfo = new ActivityResultInfo();

		if (resultData != null && resultData.getStringExtra("fullPath") != null)
		{
			final File pdf = new File(resultData.getStringExtra("fullPath"));

			// Size is in whole megabytes rounded down, so a 4,194,303-byte file counts as 3 and
			// passes, while 4,194,304 bytes counts as 4 and is refused. A missing file has length
			// 0 and passes this test.
			if (DocsUtil.getFileSizeMb(pdf) < 4)
			{
				// Either the extension found by getFileExtension or the raw path must end with the
				// lowercase ".pdf".
				if (DocsUtil.getFileExtension(pdf).endsWith(DocsUtil.FILE_PDF) || pdf.toString().endsWith(DocsUtil.FILE_PDF))
				{
					resultInfo.setTag("TAG_START_PDF_TO_WORD");
					resultInfo.setSuccess(true);
				}
				else
				{
					resultInfo.setMessage("Invalid file format");
					resultInfo.setTag("TAG_INVALID FILE FORMAT");
					resultInfo.setSuccess(false);
				}
			}
			else
			{
				EventReporter.getInstance().logItemEvent("File_size_in_bigger_then_4_MB", "");

				resultInfo.setMessage("File size is bigger than 4 MB");
				resultInfo.setTag("TAG_FILE_SIZE_BIGGER_THEN_4_MB_PDF_TO_WORD");
				resultInfo.setSuccess(false);
			}
		}
		else
		{
			resultInfo.setMessage("File is corrupted");
			resultInfo.setTag("TAG_FILE IS CORRUPTED");
			resultInfo.setSuccess(false);
		}

		return resultInfo;
	}

	/**
	 * Same checks as validatePdfIntent on a bare path, with the size limit set by premium status:
	 * non-premium files must be under 4 MB and premium files under 25 MB. For a 10 MB PDF, a
	 * non-premium user gets the 4 MB message and a premium user gets success.
	 */
	public static ActivityResultInfo validatePdfPath(String fullPath)
	{
		final ActivityResultInfo resultInfo = new ActivityResultInfo();

		if (fullPath != null)
		{
			final File pdf = new File(fullPath);

			// without premium files are limited to 4 MB, with premium to 25 MB
			if (DocsUtil.getFileSizeMb(pdf) >= 4 && !AppController.getInstance().isPremium())
			{
				resultInfo.setMessage("File size is bigger than 4 MB, buy subscription for bigger files up to 25 MB");
				resultInfo.setTag("TAG_FILE_SIZE_BIGGER_THEN_4_MB_PDF_TO_WORD");
				resultInfo.setSuccess(false);
			}
			else
			{
				// Reached by every premium user and by non-premium users below 4 MB, so for the
				// latter this test always passes.
				if (DocsUtil.getFileSizeMb(pdf) < 25)
				{
					if (DocsUtil.getFileExtension(pdf).endsWith(DocsUtil.FILE_PDF) || pdf.toString().endsWith(DocsUtil.FILE_PDF))
					{
						resultInfo.setTag("TAG_START_PDF_TO_WORD");
						resultInfo.setSuccess(true);
					}
					else
					{
						resultInfo.setMessage("Invalid file format");
						resultInfo.setTag("TAG_INVALID FILE FORMAT");
						resultInfo.setSuccess(false);
					}
				}
				else
				{
					resultInfo.setMessage("File size is bigger than 25 MB");
					resultInfo.setTag("TAG_FILE_SIZE_BIGGER_THEN_25_MB_PDF_TO_WORD");
					resultInfo.setSuccess(false);
				}
			}
		}
		else
		{
			resultInfo.setMessage("File is corrupted");
			resultInfo.setTag("TAG_FILE IS CORRUPTED");
			resultInfo.setSuccess(false);
		}

		return resultInfo;
	}


	/**
	 * Writes the string's bytes in the platform default charset, replacing any existing content.
	 * Failures are only logged, so the caller gets no signal.
	 */
	public static void writeStringToFile(String content, File outputFile)
	{
		try
		{
			FileOutputStream fos = new FileOutputStream(outputFile);
			fos.write(content.getBytes());
			fos.close();
		}
		catch (Exception e)
		{
			Logger.d("DocsUtil", e);
		}
	}

	/**
	 * Compresses at a fixed quality of 75 and returns a stream over the whole JPEG held in memory;
	 * saveBitmapAsPdf feeds it to JPEGFactory.
	 */
	public static InputStream bitmapToJpegStream(Bitmap bmp)
	{
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, 75, stream);
		return new ByteArrayInputStream(stream.toByteArray());
	}

	/**
	 * Same as bitmapToJpegStream with a caller-chosen quality, which Bitmap.compress takes in the
	 * range 0 to 100.
	 */
	public static InputStream bitmapToJpegStreamWithQuality(Bitmap bmp, int quality)
	{
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, quality, stream);
		return new ByteArrayInputStream(stream.toByteArray());
	}

	/**
	 * Copies each item into dest on a new thread and reports through the callback on that thread,
	 * so UI work in the callback has to be posted to the main thread.
	 */
	public static void copyItemsInBackground(final ArrayList<Item> items, final File dest, final ICallBack callBack)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					// Items are copied in list order, each from its own path into the same
					// destination folder.
					for(int index = 0; index < items.size(); index++)
					{
						copyItemRecursive(items.get(index), items.get(index).getPath(), dest.getPath());
					}
					// copyItemRecursive catches its own errors and only hides the failing item, so
					// true here means the loop finished, not that each item was copied. False
					// comes only from an exception raised outside that method.
					callBack.onCallBack(true);
				}
				catch (Exception e)
				{
					Logger.d("DocsUtil", e);
					PridaLorReporting pridaLorReportingnposReporting = PridaLorReporting.get();
					if(pridaLorReportingnposReporting != null)
						pridaLorReportingnposReporting.report(e);

					callBack.onCallBack(false);
				}
			}
		}).start();

	}

	/**
	 * Copies one file through channels, first creating missing parent folders and the target. An
	 * existing target is overwritten from the start.
	 */
	public static void copyFile(File src, File dst) throws IOException
	{
		if (!dst.getParentFile().exists())
			dst.getParentFile().mkdirs();

		if (!dst.exists())
			dst.createNewFile();

		FileInputStream inStream = null;
		FileOutputStream outStream = null;
		FileChannel inChannel = null;
		FileChannel outChannel = null;
		try
		{
			inStream = new FileInputStream(src);
			outStream = new FileOutputStream(dst);
			inChannel = inStream.getChannel();
			outChannel = outStream.getChannel();
			// A single transferFrom call for the source's full size, starting at position 0 of the
			// target.
			outChannel.transferFrom(inChannel, 0, inChannel.size());
		}
		finally
		{
			// Each close has its own try so a failing close does not leave the remaining channels
			// or streams open. Close errors are dropped, while an error from the copy itself still
			// propagates.
			try
			{
				if (inChannel != null)
					inChannel.close();
			}
			catch (Exception ex)
			{
			}
			try
			{
				if (outChannel != null)
					outChannel.close();
			}
			catch (Exception ex)
			{
			}
			try
			{
				if (inStream != null)
					inStream.close();
			}
			catch (Exception ex)
			{
			}
			try
			{
				if (outStream != null)
					outStream.close();
			}
			catch (Exception ex)
			{
			}
		}
	}

	/**
	 * Copies src into dest under the same name, descending into folders so the tree is mirrored:
	 * src /a/dir holding f with dest /b gives /b/dir/f. On a skip or an error the item is hidden
	 * instead of an exception being thrown.
	 */
	public static void copyItemRecursive(Item item, String src, String dest)
	{
		try
		{
			if (src != null && dest != null)
			{
				File source = new File(src);
				File outFile = new File(dest, source.getName());

				// Copying a file onto itself, for example into the folder it already lives in, is
				// skipped. The comparison of canonical paths ignores case.
				if (source.getCanonicalPath().equalsIgnoreCase(outFile.getCanonicalPath()))
				{
					item.setVisible(false);
					return;
				}

				if (!source.isDirectory())
					copyFile(source, outFile);
				else
				{
					// Folders are not created here: copyFile makes the parent folders of each
					// copied file, so an empty source folder produces nothing at the destination.
					String files[] = source.list();
					if (files != null)
					{
						for (int i = 0, len = files.length; i < len; i++)
						{
							File nextFile = new File(source, files[i]);
							// The same item is passed down, so a failure anywhere in a folder's
							// tree hides the top-level item.
							copyItemRecursive(item, nextFile.getPath(), outFile.getPath());
						}
					}
				}
			}
			else
				item.setVisible(false);
		}
		catch (Exception e)
		{
			Logger.d("DocsUtil", e);
			PridaLorReporting pridaLorReportingnposReporting = PridaLorReporting.get();
			if(pridaLorReportingnposReporting != null)
				pridaLorReportingnposReporting.report(e);
			// Not copied: like a skipped entry, a move then keeps its source.
			item.setVisible(false);

		}
	}

	/**
	 * Builds a name from "LT", the current local time in the pattern yyyy_MM_dd-HH_mm_ss and
	 * ".docx", so two calls within one second return the same name. If formatting fails, the fixed
	 * name "pdfToDoc.docx" is used.
	 */
	public static String createTimestampedDocxName()
	{
		try
		{
			String name = "LT" + new SimpleDateFormat("yyyy_MM_dd-HH_mm_ss", Locale.getDefault()).format(new Date()) + DocsUtil.FILE_WORD_2007;
			return name;
		}
		catch (Exception e)
		{
			Logger.d("DocsUtil", e);
		}
		return "pdfToDoc.docx";
	}

	/**
	 * Like createTimestampedDocxName but with a caller-given extension written without the dot:
	 * "pdf" gives "LT", the timestamp and ".pdf". The fallback returns the extension alone.
	 */
	public static String createTimestampedName(String format)
	{
		try
		{
			String name = "LT" + new SimpleDateFormat("yyyy_MM_dd-HH_mm_ss", Locale.getDefault()).format(new Date());
			return name + "." + format;
		}
		catch (Exception e)
		{
			Logger.d("DocsUtil", e);
		}
		return format;
	}

	/**
	 * Returns a not-yet-created file in the Download folder of external storage, named by
	 * createTimestampedName("pdf"). The folder is created when missing; if that fails, a toast is
	 * shown and null is returned.
	 */
	public static File getDownloadFile(AppCompatActivity activity)
	{
		File myDir = new File(Environment.getExternalStorageDirectory().toString() + "/Download/");
		boolean isDirCreated = true;
		if (!myDir.exists())
		{
			isDirCreated = myDir.mkdirs();
		}

		if (isDirCreated)
			return new File(myDir.getAbsolutePath() + File.separator + DocsUtil.createTimestampedName("pdf"));

		Toast.makeText(activity, activity.getString(R.string.directory_error), Toast.LENGTH_LONG).show();
		return null;
	}

	/**
	 * Renders the text in 25-point Liberation Sans, wraps it into lines, writes 15 lines per page
	 * and saves the PDF. It then calls back with whether the save completed.
	 */
	public static void createPdfFromText(File pdfFile, String text, ICallBack callBack)
	{
		boolean written = false;
		try
		{
			PDDocument doc = new PDDocument();
			PDPage pdPage = new PDPage();
			doc.addPage(pdPage);
			PDPageContentStream contentStream = new PDPageContentStream(doc, pdPage);

			// The font is loaded from the app assets and embedded as a Type 0 font.
			PDFont pdfFontRegular = PDType0Font.load(doc, AppController.getInstance().getAssets().open("com/tom_roush/pdfbox/resources/ttf/LiberationSans-Regular.ttf"));

			// A new PDPage defaults to US Letter, 612 by 792 points. With 72-point margins the
			// usable width is 468 points, and text starts 72 points in from the left and 72 below
			// the top.
			PDRectangle mediabox = pdPage.getMediaBox();
			float margin = 72;
			float width = mediabox.getWidth() - 2 * margin;
			float pageStartX = mediabox.getLowerLeftX() + margin;
			float pageStartY = mediabox.getUpperRightY() - margin;

			List<String> lines = new ArrayList<String>();
			int lastSpace = -1;
			// Greedy word wrap, where lastSpace marks the last space whose prefix still fits. The
			// prefix up to the next space is measured; when it overflows, the text is cut at
			// lastSpace and the trimmed rest is wrapped again.
			while (text.length() > 0)
			{
				int spaceIndex = text.indexOf(' ', lastSpace + 1);
				if (spaceIndex < 0)
					spaceIndex = text.length();

				String subString = text.substring(0, spaceIndex);
				// getStringWidth is in thousandths of the font size, so scaling by 25/1000 gives
				// points. A prefix 20,000 units wide is 500 points and overflows the 468
				// available.
				float size = 25 * pdfFontRegular.getStringWidth(subString) / 1000;

				if (size > width)
				{
					// No earlier space fitted, so the whole first word becomes its own line even
					// though it is wider than the page.
					if (lastSpace < 0)
						lastSpace = spaceIndex;

					String subStr = text.substring(0, lastSpace);
					lines.add(reorderBidiText(subStr));
					text = text.substring(lastSpace).trim();
					lastSpace = -1;
				}
				else if (spaceIndex == text.length())
				{
					lines.add(reorderBidiText(text));
					text = "";
				}
				else
				{
					lastSpace = spaceIndex;
				}
			}

			// pages counts full groups of 15 lines. The loop below runs at most one more time than
			// that and stops as soon as all lines are written; empty text still produces one blank
			// page.
			int linesPerPage = 15;
			int numberOfLines = lines.size();
			int pages = numberOfLines / linesPerPage;

			if (pages == 0)
			{
				if (lines.size() > 0)
					pages = 1;
			}

			int currLine = 0;
			for (int i = 0; i < pages + 1; i++)
			{

				contentStream.beginText();
				contentStream.setFont(pdfFontRegular, 25);
				contentStream.newLineAtOffset(pageStartX, pageStartY);

				int j = currLine;
				for (; j < lines.size(); j++)
				{
					String line = lines.get(j);
					contentStream.showText(line);
					// Each line moves down 37.5 points, 1.5 times the font size, so 15 lines take
					// 562.5 of the 648 points between the margins.
					contentStream.newLineAtOffset(0, 0 - (25 * 1.5f));

					// page is full and lines remain: continue on a new page
					if (j >= currLine + linesPerPage - 1 && j + 1 < lines.size())
					{
						contentStream.endText();
						contentStream.close();

						PDPage pdPageCurr = new PDPage();
						doc.addPage(pdPageCurr);
						// contentStream now belongs to the new page, and the next pass begins a
						// new text block on it at the same top-left start.
						contentStream = new PDPageContentStream(doc, pdPageCurr);

						currLine = j + 1;
						break;
					}
				}

				// all lines are written: close the text block and stop paging
				if (j >= lines.size())
				{
					contentStream.endText();
					break;
				}
			}
			// Closes whichever content stream is current, the one for the last page, before
			// saving.
			contentStream.close();
			doc.save(pdfFile.getAbsolutePath());
			doc.close();
			written = true;
		}
		catch (Exception e)
		{
			Logger.d("DocsUtil", e);
		}
		finally
		{
			try
			{
				// Runs on every path, including after an exception above, and its own exceptions
				// are logged rather than thrown. It reports false when no PDF was saved.
				callBack.onCallBack(written);
			}
			catch (Exception e)
			{
				Logger.d("DocsUtil", e);
			}
		}
	}

	/**
	 * Creates an empty, uniquely named file in a "temp" folder under the app cache, creating the
	 * folder if needed. The caller owns the file and must delete it.
	 */
	public static File createTempFileInCache(String prefix, String suffix) throws IOException
	{
		File cacheDir = new File(AppController.getInstance().getCacheDir(), "temp");
		if (!cacheDir.exists())
			cacheDir.mkdirs();
		File temp = File.createTempFile(prefix, suffix, cacheDir);
		return temp;
	}

	/**
	 * Deletes a file or a folder tree depth first and returns true only if every delete succeeded.
	 * It stops at the first failure, leaving the rest in place, and returns false for null.
	 */
	public static boolean deleteRecursivelyChecked(File fileOrDirectory)
	{
		if (fileOrDirectory != null && fileOrDirectory.isDirectory())
		{
			String files[] = fileOrDirectory.list();
			if (files != null)
			{
				for (int i = 0, len = files.length; i < len; i++)
				{
					File nextFile = new File(fileOrDirectory, files[i]);
					if (!deleteRecursivelyChecked(nextFile))
						return false;
				}
			}
		}
		return (fileOrDirectory != null) ? fileOrDirectory.delete() : false;
	}


	/**
	 * Best-effort counterpart of deleteRecursivelyChecked: it tries every entry, ignores each
	 * result and does nothing for null.
	 */
	public static void deleteRecursively(File fileOrDirectory)
	{
		if (fileOrDirectory != null)
		{
			if (fileOrDirectory.isDirectory())
			{
				File files[] = fileOrDirectory.listFiles();
				if (files != null)
				{
					for (File nextFile : files)
					{
						deleteRecursively(nextFile);
					}
				}
			}
			fileOrDirectory.delete();
		}
	}

	/**
	 * Shows a dialog naming the Download folder. A positive click with a non-null file opens that
	 * file through FileOpener with the given action.
	 */
	public static void showSaveDialog(final AppCompatActivity activity, final File file, final int actionAsNew)
	{
		BaseDialog dialog = new BaseDialog();
		dialog.showDialog(activity.getSupportFragmentManager(), activity, false, "OPEN", "File save to: " + Environment.getExternalStorageDirectory() + "/Download/", new IOnDialog()
		{
			@Override
			public void onClick(boolean opt, Dialog dialogs)
			{
				if (opt && file != null)
				{
					// For non-premium users, each such open increments the SP_IN_APP counter in
					// preferences before the file is opened.
					if (!AppController.getInstance().isPremium())
					{
						int countInApp = PrefsHelper.getInt(AppController.getInstance(), AppConst.SP_IN_APP);
						countInApp++;
						PrefsHelper.putInt(AppController.getInstance(), AppConst.SP_IN_APP, countInApp);
					}

					final Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.container);

					if (fragment instanceof ExplorerFragment)
					{
						new FileOpener((ExplorerFragment) fragment, actionAsNew, activity, 2131230988, file.getAbsolutePath());
					}
					else
					{
						new FileOpener(null, actionAsNew, activity, 2131230988, file.getAbsolutePath());
					}
				}
			}

			@Override
			public void onDismiss()
			{

			}
		});
	}

	/**
	 * Reads the whole file into memory on a new thread and passes the bytes to the callback on
	 * that thread. A null file, an OutOfMemoryError or any other failure yields an empty array, so
	 * a given callback always runs.
	 */
	public static void readFileAsync(final File file, final IReadFileToByteArray callBack)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				byte byteArray[] = new byte[0];
				try
				{
					if (file != null)
						byteArray = FileBytesReader.readBytes(file);
				}
				catch (OutOfMemoryError e)
				{
					Logger.d("DocsUtil", e);
				}
				catch (Exception e)
				{
					Logger.d("DocsUtil", e);
				}

				if (callBack != null)
					callBack.onFileDone(byteArray);
			}
		}).start();
	}

	/**
	 * Reads a text file line by line in the platform default charset and rejoins the lines with
	 * '\n'. CRLF endings therefore become LF, and a final newline is added to non-empty output.
	 * Returns "" for a null path, and an exception mid-read keeps what was read so far.
	 */
	public static String readTextFile(String filePath)
	{
		String text = "";

		if (filePath != null)
		{
			File file = new File(filePath);
			StringBuilder stringBuilder = new StringBuilder();
			String line;
			boolean isOutMemoryError = false;

			try
			{
				BufferedReader br = new BufferedReader(new FileReader(file));

				while ((line = br.readLine()) != null)
				{
					try
					{
						stringBuilder.append(line).append('\n');
					}
					catch (OutOfMemoryError e)
					{
						// Running out of memory discards the partial text, so the method returns
						// "" rather than a truncated file.
						isOutMemoryError = true;
						break;
					}
				}

				br.close();
			}
			catch (Exception e)
			{
				Logger.d("DocsUtil", e);
			}

			if(!isOutMemoryError)
				text = stringBuilder.toString();
		}

		return text;
	}

	/**
	 * Takes the extension from the file's URL form through MimeTypeMap and prefixes it with a dot,
	 * so /sdcard/report.pdf gives ".pdf". FILE_UNKNOWN is returned if the URL cannot be formed.
	 */
	public static String getFileExtension(File file)
	{
		//gives the extension of file
		String extension;
		try
		{
			extension = "." + MimeTypeMap.getFileExtensionFromUrl(file.toURI().toURL().toString());
		}
		catch (MalformedURLException e)
		{
			Logger.d("DocsUtil", e);
			extension = FILE_UNKNOWN;
		}
		return extension.trim();
	}

	public static String getFileNameFromUri(final Uri selectedUri, final Context context)
	{
		String result = null;
		if (selectedUri.getScheme() != null && selectedUri.getScheme().equals("content"))
		{
			final Cursor cursor = context.getContentResolver().query(selectedUri, null, null, null, null);
			if (cursor != null)
			{
				try
				{
					if (cursor.moveToFirst())
					{
						result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
					}
				}
				finally
				{
					cursor.close();
				}
			}
		}
		if (result == null)
		{
			result = selectedUri.getPath();
			final int cut = result.lastIndexOf('/');
			if (cut != -1)
			{
				result = result.substring(cut + 1);
			}
		}
		return result;
	}

	/**
	 * Integer division twice rounds down: 5,000,000 bytes is 4882 KB and then 4 MB. Anything under
	 * 1,048,576 bytes, including a missing file, gives 0.
	 */
	public static long getFileSizeMb(File file)
	{
		return file.length() / 1024L / 1024L;
	}

	/**
	 * Maps a path to a type code by its lowercased ending and logs the match with the given
	 * source, so "Report.PDF" gives 1. Tests run in the order written and the first match wins;
	 * unknown endings, .ppt, .pptx, .rtf and .gif give -1.
	 */
	public static int detectFileType(final String fullPath, String fileSource)
	{
		final String path = fullPath.toLowerCase();
		if (path.endsWith(FILE_WORD_2007))
		{
			EventReporter.getInstance().logItemEventWithSource("ID_DOCX", path, fileSource);
			return 3;
		}
		else if (path.endsWith(FILE_WORD))
		{
			EventReporter.getInstance().logItemEventWithSource("ID_DOC", path, fileSource);
			return 2;
		}
		else if (path.endsWith(FILE_PDF))
		{
			EventReporter.getInstance().logItemEventWithSource("ID_PDF", path, fileSource);
			return 1;
		}
		else if (path.endsWith(FILE_POWER_POINT) || path.endsWith(FILE_POWER_POINT_2007))
		{
			EventReporter.getInstance().logItemEventWithSource("ID_PPT", path, fileSource);
			return -1;
		}
		else if (path.endsWith(FILE_EXCEL))
		{
			EventReporter.getInstance().logItemEventWithSource("ID_XLS", path, fileSource);
			return 7;
		}
		else if (path.endsWith(FILE_EXCEL_2007))
		{
			EventReporter.getInstance().logItemEventWithSource("ID_XLSX", path, fileSource);
			return 6;
		}
		else if (path.endsWith(".zip") || path.endsWith(".rar")
				|| path.endsWith(".7z") || path.endsWith(".tar")
				|| path.endsWith(".iso") || path.endsWith(".arj")
				|| path.endsWith(".deb") || path.endsWith(".pkg")
				|| path.endsWith(".rpm") || path.endsWith(".tar.gz")
				|| path.endsWith(".z"))
		{
			EventReporter.getInstance().logItemEventWithSource("ID_ZIP", path, fileSource);
			return 8;
		}
		else if (path.endsWith(".rtf"))
		{
			EventReporter.getInstance().logItemEventWithSource("RTF", path, fileSource);
			return -1;
		}
		else if (path.endsWith(".wav") || path.endsWith(".mp3"))
		{
			EventReporter.getInstance().logItemEventWithSource("ID_WAV-MP3", path, fileSource);
			return 11;
		}
		else if (path.endsWith(".html") || path.endsWith(".htm"))
		{
			EventReporter.getInstance().logItemEventWithSource("ID_HTML", path, fileSource);
			return 0;
		}
		else if (path.endsWith(".gif"))
		{
			EventReporter.getInstance().logItemEventWithSource("ID_GIF", path, fileSource);
			return -1;
		}
		else if (path.endsWith(".jpg") || path.endsWith(".jpeg") ||
				path.endsWith(".png") || path.endsWith(".ai")
				|| path.endsWith(".bmp") || path.endsWith(".gif")
				|| path.endsWith(".ico") || path.endsWith(".ps")
				|| path.endsWith(".psd") || path.endsWith(".svg")
				|| path.endsWith(".thumbnail"))
		{
			EventReporter.getInstance().logItemEventWithSource("ID_IMAGE", path, fileSource);
			return 5;
		}
		else if (path.endsWith(".txt") || path.endsWith(".text")
				|| path.endsWith(".log") || path.endsWith(".xml")
				|| path.endsWith(".csv") || path.endsWith(".dat")
				|| path.endsWith(".db") || path.endsWith(".dbf")
				|| path.endsWith(".mdb") || path.endsWith(".sav")
				|| path.endsWith(".sql") || path.endsWith(".asp")
				|| path.endsWith(".aspx") || path.endsWith(".tmp")
				|| path.endsWith(".cer") || path.endsWith(".cfm")
				|| path.endsWith(".cgi") || path.endsWith(".pl")
				|| path.endsWith(".css") || path.endsWith(".js")
				|| path.endsWith(".jsp") || path.endsWith(".part")
				|| path.endsWith(".php") || path.endsWith(".py")
				|| path.endsWith(".rss") || path.endsWith(".xhtml")
				|| path.endsWith(".sys") || path.endsWith(".msi")
				|| path.endsWith(".ini") || path.endsWith(".rtf")
				|| path.endsWith(".tex") || path.endsWith(".tlog"))
		{
			EventReporter.getInstance().logItemEventWithSource("ID_TEXT", path, fileSource);
			return 4;
		}
		else if (path.endsWith(".3gp") || path.endsWith(".mpg")
				|| path.endsWith(".mpeg") || path.endsWith(".mpe")
				|| path.endsWith(".mp4") || path.endsWith(".avi")
				|| path.endsWith(".aac") || path.endsWith(".amr")
				|| path.endsWith(".opus") || path.endsWith(".ogg")
				|| path.endsWith(".aif") || path.endsWith(".cda")
				|| path.endsWith(".mid") || path.endsWith(".midi")
				|| path.endsWith(".mpa") || path.endsWith(".wma")
				|| path.endsWith(".3g2") || path.endsWith(".flv")
				|| path.endsWith(".h264") || path.endsWith(".m4v")
				|| path.endsWith(".mkv") || path.endsWith(".mov")
				|| path.endsWith(".rm") || path.endsWith(".swf")
				|| path.endsWith(".vob") || path.endsWith(".wmv"))
		{
			EventReporter.getInstance().logItemEventWithSource("ID_3GP_MPG_MPEG_MPE_MP4_AVI", path, fileSource);
			return 10;
		}
		else if (path.endsWith(".apk"))
		{
			EventReporter.getInstance().logItemEventWithSource("ID_APK", path, fileSource);
			return 9;
		}
		else if (path.endsWith(".tiff") || path.endsWith(".tif"))
		{
			EventReporter.getInstance().logItemEventWithSource("ID_TIFF", path, fileSource);
			return 12;
		}
		else
		{
			EventReporter.getInstance().logItemEventWithSource("ID_UNKNOWN", path, fileSource);
			return -1;
		}
	}

	/**
	 * Copies the bytes into a new "tempPdf" file in the app cache. It returns null if the file
	 * cannot be created, but still returns the file if writing fails.
	 */
	public static File writeTempPdf(byte[] pdfData, Context context)
	{
		File tempFile = null;
		FileOutputStream fos = null;
		try
		{
			tempFile = File.createTempFile("tempPdf", FILE_PDF, context.getCacheDir());
			fos = new FileOutputStream(tempFile);
			fos.write(pdfData);
		}
		catch (Exception e)
		{
			Logger.d("DocsUtil", e);
		}

		return tempFile;
	}

	/**
	 * Extracts the document's text synchronously and hands it to the callback on the calling
	 * thread, passing "" on failure. The document is not closed here and stays with the caller.
	 */
	public static void extractText(final IOnHaveText callback, final PDDocument document)
	{
		String text = "";
		try
		{
			text = new PDFTextStripper().getText(document);
		}
		catch (Exception e)
		{
			Logger.d("DocsUtil", e);
			PridaLorReporting pridaLorReportingnposReporting = PridaLorReporting.get();
			if(pridaLorReportingnposReporting != null)
				pridaLorReportingnposReporting.report(e);

		}

		callback.onTextDone(text);
	}

	/**
	 * Decodes a TIFF downsampled toward the requested size. A first bounds-only decode reads how
	 * many image directories the file holds; the bitmap decoded for the last directory is
	 * returned, or null when there are none.
	 */
	public static Bitmap decodeTiffScaled(File file, int reqWidth, int reqHeight)
	{
		TiffBitmapFactory.Options options = new TiffBitmapFactory.Options();
		options.inJustDecodeBounds = true;
		TiffBitmapFactory.decodeFile(file, options);

		int count = options.outDirectoryCount;

		Bitmap bitmap = null;
		for (int ix = 0; ix < count; ix++)
		{
			options.inDirectoryNumber = ix;
			TiffBitmapFactory.decodeFile(file, options);

			int height = options.outHeight;
			int width = options.outWidth;

			// Halves repeatedly while both halved dimensions stay above the request. With
			// 4000x3000 and 1000x1000 requested, 2000 and 1500 both exceed 1000, so the factor
			// becomes 2. At 2, 1000 and 750 do not, so the loop stops and the bitmap decodes at
			// 2000x1500.
			int inSampleSize = 1;

			if (height > reqHeight || width > reqWidth)
			{

				final int halfHeight = height / 2;
				final int halfWidth = width / 2;

				// Calculate the largest inSampleSize value that is a power of 2 and keeps both
				// height and width larger than the requested height and width.
				while ((halfHeight / inSampleSize) > reqHeight
						&& (halfWidth / inSampleSize) > reqWidth)
				{
					inSampleSize *= 2;
				}
			}

			options.inJustDecodeBounds = false;
			options.inSampleSize = inSampleSize;
			options.inAvailableMemory = 20000000;
			bitmap = TiffBitmapFactory.decodeFile(file, options);
		}
		return bitmap;
	}


	/**
	 * Logs the menu choice and turns the view id into the type code detectFileType gives for that
	 * kind of file, so doc_docx gives 3 like a .docx path. An unknown id is returned unchanged.
	 */
	public static int logUserChoice(int which)
	{
		switch (which)
		{
			case R.id.doc_html:
				EventReporter.getInstance().logItemEvent("USER_CHOOSE_ID_HTML", "");
				return 0;
			case R.id.doc_docx:
				EventReporter.getInstance().logItemEvent("USER_CHOOSE_ID_DOCX", "");
				return 3;
			case R.id.doc_doc:
				EventReporter.getInstance().logItemEvent("USER_CHOOSE_ID_DOC", "");
				return 2;
			case R.id.doc_pdf:
				EventReporter.getInstance().logItemEvent("USER_CHOOSE_ID_DOC_PDF", "");
				return 1;
			case R.id.doc_xls:
				EventReporter.getInstance().logItemEvent("USER_CHOOSE_ID_DOC_XLS", "");
				return 7;
			case R.id.doc_xlsx:
				EventReporter.getInstance().logItemEvent("USER_CHOOSE_ID_XLSX", "");
				return 6;
			case R.id.doc_zip:
				EventReporter.getInstance().logItemEvent("USER_CHOOSE_ID_ZIP", "");
				return 8;
			case R.id.doc_apk:
				EventReporter.getInstance().logItemEvent("USER_CHOOSE_ID_APK", "");
				return 9;
			case R.id.doc_text:
				EventReporter.getInstance().logItemEvent("USER_CHOOSE_ID_TEXT", "");
				return 4;
			case R.id.doc_video:
				EventReporter.getInstance().logItemEvent("USER_CHOOSE_ID_VIDEO", "");
				return 10;
			case R.id.doc_audio:
				EventReporter.getInstance().logItemEvent("USER_CHOOSE_ID_AUDIO", "");
				return 11;
			case R.id.doc_image:
				EventReporter.getInstance().logItemEvent("USER_CHOOSE_ID_IMAGE", "");
				return 5;
		}
		return which;
	}

	/**
	 * Logs the share choice and returns the extension, with its leading dot, used for that kind of
	 * file. Unknown ids fall back to ".txt".
	 */
	public static String getShareExtension(int caseShare)
	{
		switch (caseShare)
		{
			case R.id.doc_html:
				EventReporter.getInstance().logItemEvent("USER_SHARE_ID_HTML", "");
				return ".html";
			case R.id.doc_docx:
				EventReporter.getInstance().logItemEvent("USER_SHARE_ID_DOCX", "");
				return FILE_WORD_2007;
			case R.id.doc_doc:
				EventReporter.getInstance().logItemEvent("USER_SHARE_ID_DOC", "");
				return FILE_WORD;
			case R.id.doc_pdf:
				EventReporter.getInstance().logItemEvent("USER_SHARE_ID_DOC_PDF", "");
				return FILE_PDF;
			case R.id.doc_xls:
				EventReporter.getInstance().logItemEvent("USER_SHARE_ID_DOC_XLS", "");
				return FILE_EXCEL;
			case R.id.doc_xlsx:
				EventReporter.getInstance().logItemEvent("USER_SHARE_ID_XLSX", "");
				return FILE_EXCEL_2007;
			case R.id.doc_zip:
				EventReporter.getInstance().logItemEvent("USER_SHARE_ID_ZIP", "");
				return FILE_ZIP;
			case R.id.doc_apk:
				EventReporter.getInstance().logItemEvent("USER_SHARE_ID_APK", "");
				return ".apk";
			case R.id.doc_text:
				EventReporter.getInstance().logItemEvent("USER_SHARE_ID_TEXT", "");
				return ".txt";
			case R.id.doc_video:
				EventReporter.getInstance().logItemEvent("USER_SHARE_ID_VIDEO", "");
				return ".mp4";
			case R.id.doc_audio:
				EventReporter.getInstance().logItemEvent("USER_SHARE_ID_AUDIO", "");
				return ".mp3";
			case R.id.doc_image:
				EventReporter.getInstance().logItemEvent("USER_SHARE_ID_IMAGE", "");
				return ".png";
		}
		return ".txt";
	}

	/**
	 * Notifies observers of the Uri, then decodes the full-size image through MediaStore. Any
	 * failure is logged and gives null.
	 */
	public static Bitmap loadBitmapFromUri(Context context, Uri uri)
	{
		context.getContentResolver().notifyChange(uri, null);
		ContentResolver cr = context.getContentResolver();
		try
		{
			return  MediaStore.Images.Media.getBitmap(cr, uri);
		}
		catch (Exception e)
		{
			Logger.d("DocsUtil", e);
			return null;
		}
	}

	/**
	 * Asks the media scanner to index the file. The listener only logs the scanned path and the
	 * Uri assigned to it.
	 */
	public static void scanMediaFile(Context context, File file)
	{
		MediaScannerConnection.scanFile(context, new String[]{file.toString()},
				null,
				new MediaScannerConnection.OnScanCompletedListener()
				{
					public void onScanCompleted(String path, Uri uri)
					{
						Log.i("ExternalStorage", "Scanned " + path + ":");
						Log.i("ExternalStorage", "-> uri=" + uri);
					}
				});
	}

}
