/*
 * Shows a PDF, named by the "file" fragment argument, as a vertical list of rendered pages, with
 * password unlocking and text search. On attach the file bytes are read through
 * DocsUtil.readFileAsync and checked for encryption. Locked files go through the password dialog
 * and openLockedPdf, which re-serializes them without security. Plain files go straight to
 * openRenderer, which copies the bytes into a cache temp file, opens a PdfRenderer on it and
 * builds the list on the UI thread. Search runs on worker threads through a PageSearcher made on
 * each attach, and its highlight bitmap is drawn over the matching page. Scroll, tap and
 * center-item callbacks keep currentPage in step and show or hide the host activity's action bar.
 */
package app.explorer;

import listeners.ActionListener;
import com.pridalor.anypdf.services.interfaces.ICallBack;
import com.pridalor.anypdf.services.interfaces.IReadFileToByteArray;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;

import app.reporting.EventReporter;
import activity.BaseActivity;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pridalor.anypdf.R;
import com.pridalor.anypdf.ui.activites.MainActivity;
import com.pridalor.anypdf.ui.adapters.PdfAdapter;
import com.pridalor.anypdf.ui.customViews.PinchRecyclerView;
import com.pridalor.anypdf.ui.global.AppController;
import app.docs.DocsUtil;
import com.pridalor.anypdf.utils.SpeedyLinearLayoutManager;
import app.helpers.AdHelper;
import dialog.MessageDialogFragment;
import com.pridalor.anypdf.ui.dialogs.PasswordDialog;
import app.helpers.CenterItemScrollListener;
import app.helpers.KeyboardUtils;
import callbacks.ClickCallback;
import pdf.Document;
import app.search.PageSearcher;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@SuppressLint("NewApi")
public class PdfViewFragment extends Fragment {

	/**
	 * Both are assigned only in setupRecyclerView, so they stay null until a renderer has opened.
	 */
	public PinchRecyclerView recyclerView;
	public LinearLayoutManager layoutManager;
	private PdfAdapter adapter;
	/**
	 * Opened by openRenderer over a temp copy of pdfBytes and released together by closeRenderer
	 * on detach.
	 */
	private PdfRenderer renderer;
	private PdfRenderer.Page page;
	private ParcelFileDescriptor descriptor;

	public PasswordDialog passwordDialog;
	private PageSearcher pageSearcher;

	/**
	 * Assigned only when a password-protected file is opened in openLockedPdf.
	 */
	public Document document;
	/**
	 * Holds the file contents as read; after unlocking it holds the re-serialized unprotected
	 * bytes, which the renderer and later reloads then use.
	 */
	private byte[] pdfBytes;

	/**
	 * Adapter position of the page in view, changed by centerItemListener and by search jumps, and
	 * used to find the page view that gets the highlight.
	 */
	private int currentPage = 0;
	/**
	 * Time of the last search-arrow tap, used to drop taps that come within 200 ms of the one
	 * before.
	 */
	private long lastClickTime = 0;
	/**
	 * Changed only when the search field holds two or more characters, so shorter text keeps the
	 * previous query.
	 */
	private String searchQuery = "";
	private String password;
	private File sourceFile, tempFile;
	/**
	 * Set true only in the encrypted branch of loadDocument and reset in onDestroyView; while
	 * false, onAttach starts a load.
	 */
	private boolean loaded;
	/**
	 * Root view kept across calls so onCreateView reuses it instead of inflating again; onDetach
	 * drops it.
	 */
	private View view;
	/**
	 * Saved LinearLayoutManager state, reapplied in onResume and when setupRecyclerView builds a
	 * new list.
	 */
	private Parcelable listState;


	/**
	 * Keeps currentPage and the searcher's page equal to the centered item, so next and previous
	 * search start from the page in view.
	 */
	private CenterItemScrollListener.OnCenterItemListener centerItemListener =
			new CenterItemScrollListener.OnCenterItemListener() {
				@Override
				public void onItemCentered(int position) {
					currentPage = position;
					pageSearcher.setCurrentPage(currentPage);
				}
			};
	/**
	 * A tap on the list toggles the host activity's action bar.
	 */
	private ClickCallback clickCallback = new ClickCallback() {
		@Override
		public void onClick() {
			if (getActivity() != null) {
				((MainActivity) getActivity()).toggleActionBar();
			}
		}
	};

	private View.OnClickListener searchClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View source) {
			// Taps at 1000 and 1150 ms give an elapsed time of 150, so the second is ignored;
			// lastClickTime is still updated, so a fast run of taps stays ignored.
			long currentClickTime = System.currentTimeMillis();
			long elapsedTime = currentClickTime - lastClickTime;
			lastClickTime = currentClickTime;

			if (elapsedTime > 200) {
				switch (source.getId()) {
					// The down arrow searches forward and the up arrow searches back.
					case R.id.iv_serch_down:
						searchText(true);
						break;

					case R.id.iv_serch_up:
						searchText(false);
						break;
				}
			}
		}
	};
	private TextWatcher searchWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Typing only stores the query, and search starts on an arrow tap. With "ab" the query
			// becomes "ab"; with "a" or empty text, the current page's highlight overlay is
			// cleared instead.
			if (s.length() > 1) {
				searchQuery = s.toString();
			} else {
				// findViewByPosition returns null for a page that is not laid out, so each lookup
				// is checked before the cast.
				if (layoutManager != null && layoutManager.findViewByPosition(currentPage) != null) {
					if (layoutManager.findViewByPosition(currentPage).findViewById(R.id.pdf_highlight) != null) {
						((AppCompatImageView) layoutManager.findViewByPosition(currentPage).findViewById(R.id.pdf_highlight)).setImageBitmap(null);
					}
				}
			}
		}
	};
	/**
	 * Shows the hidden action bar and system UI again when a callback reports no movement at
	 * offset zero, the first child sits at the top, and no pinch is in progress. The check runs
	 * only when extent is larger than previousMax. A call with extent at or below it resets
	 * previousMax to 0, and the step after the block then records the current extent.
	 */
	PinchRecyclerView.ScrollCallback scrollListener = new PinchRecyclerView.ScrollCallback() {
		int previousMax = 0;

		@Override
		public void onScrolled(int dx, int dy, int offset, int extent) {
			if (dy <= extent) {
				if (previousMax >= extent) {
					previousMax = 0;
				} else if (dy == 0 && dx == 0 && offset == 0 && isAtTop() && getActivity() != null) {
					if (recyclerView != null && ((MainActivity) getActivity()).isActionBarHidden() &&
							!recyclerView.isScaling()) {
						((MainActivity) getActivity()).showActionBar();
						((MainActivity) getActivity()).showSystemUi();
					}
				}
			}

			if (previousMax == 0) {
				previousMax = extent;
			}
		}
	};
	/**
	 * Present only between attachSnapHelper and detachSnapHelper; onResume detaches it.
	 */
	public PagerSnapHelper snapHelper;

	/**
	 * Handles the password dialog. On OK the entered password is stored and openLockedPdf is
	 * tried, and success posts the keyboard hiding and dialog dismissal to the main thread. An
	 * IOException puts "Wrong password" on the field and leaves the dialog open. Cancel, or any
	 * other result, pops the child fragment manager's back stack, the manager the dialog was shown
	 * with.
	 */
	public ActionListener passwordListener = new ActionListener() {
		@Override
		public void onResult(boolean isOKPressed, final Dialog dialog) {
			if (isOKPressed && dialog != null) {
				final AppCompatEditText et_password = dialog.findViewById(R.id.password_edittext);
				try {
					if (getPdfBytes() != null) {
						// Kept in the field so a later loadDocument can reopen the file without
						// asking again.
						password = et_password.getText().toString();
						openLockedPdf(password);
					}
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							if (getActivity() != null) {
								getActivity().getWindow().setSoftInputMode(
										WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

								KeyboardUtils.hideSoftInput(getActivity(), getView());

								dialog.dismiss();
							}
						}
					});
				} catch (IOException e) {
					e.printStackTrace();
					et_password.setError("Wrong password");
				}
			} else {
				if (getActivity() != null && getActivity().getSupportFragmentManager() != null) {
					getChildFragmentManager().popBackStack();
				}
			}
		}

		@Override
		public void onCancel() {
			if (getActivity() != null && getActivity().getSupportFragmentManager() != null) {
				getChildFragmentManager().popBackStack();
			}
		}
	};
	public PageSearcher getPageSearcher() {
		return pageSearcher;
	}

	/**
	 * The page is closed first, then the renderer, then the descriptor the renderer reads from,
	 * since the renderer cannot close while a page is open. Failures go to Crashlytics and are not
	 * rethrown.
	 */
	private void closeRenderer() {
		try {
			if (page != null) {
				page.close();
			}
			if (renderer != null) {
				renderer.close();
			}

			if (descriptor != null) {
				descriptor.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
			FirebaseCrashlytics.getInstance().recordException(e);
		}
	}

	/**
	 * Deletes depth first and returns false at the first failure, leaving the remaining entries in
	 * place. A null path, or one that is neither file nor directory, gives false. For a directory
	 * holding a.pdf and sub/b.pdf, the children go first, then the directory itself, and the
	 * result is true.
	 */
	public static boolean deleteRecursively(File file) {
		if (file != null) {
			if (file.isDirectory()) {
				String[] files = file.list();
				for (int i = 0; i < files.length; i++) {
					if (!deleteRecursively(new File(file, files[i]))) {
						return false;
					}
				}
				return file.delete();
			} else if (file.isFile()) {
				return file.delete();
			}
		}

		return false;
	}

	/**
	 * Deletes the whole cache directory, including temp PDFs that createTempDescriptor made
	 * earlier, and swallows any exception.
	 */
	public static void clearCache(Context context) {
		try {
			deleteRecursively(context.getCacheDir());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Restore the saved list scroll state.
		if (savedInstanceState != null) {
			// Uses the same key that onSaveInstanceState writes.
			listState = savedInstanceState.getParcelable("LIST_STATE_KEY");
		}
	}

	/**
	 * Each attach releases the previous PageSearcher and makes a new one. Its callback turns the
	 * search bar's spinners off and enables the menu and search field again once a search reports
	 * back.
	 */
	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		try {
			if (pageSearcher != null) {
				pageSearcher.release();
			}
			pageSearcher = new PageSearcher();
			pageSearcher.setCallback(new ICallBack() {
				@Override
				public void onCallBack(boolean hasResults) {
					if (getActivity() != null) {
						((MainActivity) getActivity()).getSearchBar().findViewById(R.id.pb_menu).setVisibility(View.INVISIBLE);
						((MainActivity) getActivity()).getSearchBar().findViewById(R.id.menu).setEnabled(true);
						((MainActivity) getActivity()).getSearchBar().findViewById(R.id.pb_search).setVisibility(View.INVISIBLE);
						((MainActivity) getActivity()).getSearchBar().findViewById(R.id.search).setEnabled(true);
					}
				}
			});
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Without saved list state or a layout manager, the file is read from its path. Otherwise
		// the bytes kept in this retained instance are loaded again.
		if (!loaded) {
			if (listState == null || layoutManager == null) {
				showLoading();

				// A missing "file" argument goes straight to the error dialog.
				if (getArguments() != null && getArguments().getString("file") != null) {
					final String filePath = getArguments().getString("file");
					((MainActivity) getActivity()).setCurrentFile(new File(filePath));
					if (filePath != null) {

						// Before the whole file is held in memory, ad resources are released, old
						// temp files are cleared from the cache and a GC is requested.
						AdHelper.release();

						clearCache(getContext());

						System.gc();
						DocsUtil.readFileAsync(sourceFile = new File(filePath), new IReadFileToByteArray() {
							@Override
							public void onFileDone(byte[] bytes) {
								// A null or empty read is logged as an event and shown as the
								// general error.
								if (bytes != null && bytes.length > 0) {
									setPdfBytes(bytes);
									loadDocument(bytes);
								} else {
									EventReporter analytics = EventReporter.getInstance();
									analytics.logItemEvent("ERROR_onAttach_DocsUtil.fileToBytes()_0_OR_NULL", "");
									finishLoading();
									showErrorDialog();
								}
							}
						});
					} else {
						finishLoading();
						showErrorDialog();
					}
				} else {
					finishLoading();
					showErrorDialog();
				}
			} else {
				loadDocument(getPdfBytes());
			}
		}
	}

	/**
	 * For an encrypted file the stored password is used if there is one, and otherwise the
	 * password dialog is shown. In that branch openLockedPdf runs on the calling thread. For a
	 * plain file the loading dialog is dismissed and the renderer opens on a new thread.
	 */
	private void loadDocument(byte[] input) {
		if (Document.isEncrypted(input, pageSearcher)) {
			loaded = true;
			if (password == null || password.isEmpty()) {
				showPasswordDialog();
			} else {
				try {
					openLockedPdf(password);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			finishLoading();
		} else {
			finishLoading();
			openRendererAsync();
		}
	}

	/**
	 * Opens with the password, turns on security removal, swaps in the re-serialized bytes and
	 * opens the renderer on the calling thread. A null document leaves everything as it was. Null
	 * or empty bytes are only logged.
	 */
	private void openLockedPdf(String password) throws IOException {
		if (getPdfBytes() != null && getPdfBytes().length != 0) {
			document = Document.open(getPdfBytes(), password);
			if (document != null) {
				document.setRemoveSecurity(true);
				setPdfBytes(document.toByteArray());
				openRenderer();
			}
		} else {
			EventReporter analytics = EventReporter.getInstance();
			analytics.logItemEvent("ERROR_openLockedPDF()_getArray()_0_OR_NULL", "");
		}
	}

	/**
	 * Posted to the UI thread, and skipped while the activity's dialog is already showing, so
	 * dialogs don't pile up.
	 */
	private void showLoading() {
		if (getActivity() != null) {
			this.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (getActivity() != null && ((BaseActivity) getActivity()) != null && !((BaseActivity) getActivity()).isDialogShowing()) {
						((BaseActivity) getActivity()).showDialog();
					}
				}
			});
		}
	}

	/**
	 * pageCount defaults to 15 when there is no renderer. Anything over 14 dismisses the loading
	 * dialog after 500 ms: 30 pages, or no renderer yet, wait, while 10 pages dismiss at once.
	 */
	private void finishLoading() {
		if (getActivity() != null) {
			this.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					int pageCount = 15;
					if (renderer != null) {
						pageCount = renderer.getPageCount();
					}

					if (((BaseActivity) getActivity()) != null) {
						if (pageCount > 14) {
							new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
								@Override
								public void run() {
									((BaseActivity) getActivity()).dismissDialog();
								}
							}, 500);
						} else {
							((BaseActivity) getActivity()).dismissDialog();
						}
					}
				}
			});
		}
	}

	/**
	 * May run on a worker thread. If the temp descriptor can't be made, nothing is set up and no
	 * error is shown. An IOException from PdfRenderer shows the error dialog. A SecurityException,
	 * which PdfRenderer throws for protected files, clears the cache and temp file, and any
	 * exception in that cleanup runs the activity's back action.
	 */
	private void openRenderer() {
		if (getPdfBytes() != null) {
			if ((descriptor = createTempDescriptor()) != null) {
				try {
					try {
						renderer = new PdfRenderer(descriptor);
					} catch (IOException e) {
						e.printStackTrace();
						showErrorDialog();
					}
				} catch (SecurityException e) {
					e.printStackTrace();
					try {
						clearCache(getContext());
						descriptor = null;
						if (tempFile != null)
							tempFile.delete();
						new PdfRenderer(null);
					} catch (Exception err) {
						err.printStackTrace();
						System.gc();
						getActivity().onBackPressed();
					}
				}
				// The list is built on the UI thread, and only once a renderer exists.
				if (getActivity() != null) {
					this.getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (renderer != null) {
								setupRecyclerView();
							}
						}
					});
				}
			}
		} else {
			showErrorDialog();
		}
	}

	/**
	 * Exceptions from openRenderer on this thread are printed and go no further.
	 */
	private void openRendererAsync() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					openRenderer();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Posted to the UI thread and shown through the activity's fragment manager, with a fixed
	 * general message.
	 */
	private void showErrorDialog() {
		if (getActivity() != null) {
			this.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (getActivity() != null) {
						new MessageDialogFragment().showMessage(getActivity().getSupportFragmentManager(), (AppCompatActivity) getActivity(),
								true, null, "A general error has occurred", null);
					}
				}
			});
		}
	}

	/**
	 * Shown at most once, because passwordDialog is never reset to null here.
	 */
	private void showPasswordDialog() {
		if (getActivity() != null && passwordDialog == null) {
			this.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
						passwordDialog = new PasswordDialog();
						passwordDialog.showDialog(getChildFragmentManager(), (AppCompatActivity) getActivity(),
								true, null, null, null);
				}
			});
		}
	}
	/**
	 * True for an empty list or when the first child's top edge is at 0.
	 */
	private boolean isAtTop() {
		return recyclerView != null && (recyclerView.getChildCount() == 0 || recyclerView.getChildAt(0).getTop() == 0);
	}
	/**
	 * Needs the UI thread and an open renderer. Each call makes a new adapter and layout manager,
	 * restores listState before the center listener is added, and falls back to inflating
	 * fragment_pdf when no view is cached.
	 */
	private void setupRecyclerView() {
		if (view == null) {
			view = getLayoutInflater().inflate(R.layout.fragment_pdf, null, false);
		}
		adapter = new PdfAdapter((AppCompatActivity) getActivity(), renderer, page, getResources());
		layoutManager = new SpeedyLinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);

		if (view != null) {
			recyclerView = view.findViewById(R.id.pager);
		}

		if (recyclerView != null) {
			recyclerView.setOnScrollChangedCallback(scrollListener);
			recyclerView.setIOnClick(clickCallback);
			recyclerView.setLayoutManager(layoutManager);
			recyclerView.setAdapter(adapter);
			if (listState != null && layoutManager != null) {
				layoutManager.onRestoreInstanceState(listState);
			}
			recyclerView.addOnScrollListener(new CenterItemScrollListener(getContext(), layoutManager,
					centerItemListener, 0));
		}
	}

	/**
	 * true searches forward and false backward; the search runs off the UI thread, then
	 * updatePageBitmap draws the result.
	 */
	private void searchText(boolean direction) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				if (pageSearcher != null) {
					if (direction) {
						pageSearcher.searchNext(searchQuery);
					} else {
						pageSearcher.searchPrevious(searchQuery);
					}
					updatePageBitmap();
				}
			}
		});
		thread.start();
	}

	/**
	 * Each call makes a new uniquely named tmp*.pdf in the cache directory, writes pdfBytes into
	 * it and opens it read-only. Any failure gives null.
	 */
	private ParcelFileDescriptor createTempDescriptor() {
		try {
			tempFile = File.createTempFile("tmp", ".pdf", getContext().getCacheDir());
			try (FileOutputStream fos = new FileOutputStream(tempFile)) {
				fos.write(getPdfBytes());
			}
			return ParcelFileDescriptor.open(tempFile,
					ParcelFileDescriptor.MODE_READ_ONLY);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Registers this fragment as the app's current one and logs a screen view under the class
		// name.
		AppController.getInstance().setCurrentFragment(this);
		EventReporter.getInstance().logScreenView(getActivity(), this.getClass().getName());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
			savedInstanceState) {
		// Reuses the view cached across detach and reattach instead of inflating a new one.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_pdf_rederer, container, false);
		}

		view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// The listener removes itself on the first layout, so the toolbar is set up only
				// once per view.
				view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				((MainActivity) getActivity()).configureToolbar(true, true, true,
						true, true, true, false);
					}
				});

		setupSearchBar();
		return view;
	}

	/**
	 * Adds the text watcher and arrow listeners, then shows the spinners and disables the menu and
	 * search field until the PageSearcher callback, or onStop, turns them back on.
	 */
	private void setupSearchBar() {
		if(getActivity() != null && ((MainActivity) getActivity()).getSearchBar() != null) {
			((EditText) ((MainActivity) getActivity()).getSearchBar().findViewById(R.id.search)).addTextChangedListener(searchWatcher);
		}
		((MainActivity) getActivity()).getSearchBar().findViewById(R.id.iv_serch_down).setOnClickListener(searchClickListener);
		((MainActivity) getActivity()).getSearchBar().findViewById(R.id.iv_serch_up).setOnClickListener(searchClickListener);
		((MainActivity) getActivity()).getSearchBar().findViewById(R.id.pb_menu).setVisibility(View.VISIBLE);
		((MainActivity) getActivity()).getSearchBar().findViewById(R.id.menu).setEnabled(false);
		((MainActivity) getActivity()).getSearchBar().findViewById(R.id.pb_search).setVisibility(View.VISIBLE);
		((MainActivity) getActivity()).getSearchBar().findViewById(R.id.search).setEnabled(false);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// A new PageSearcher is created on every attach, so the last one is released here.
		pageSearcher.release();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cleared so the next attach loads again; the watcher is removed because setupSearchBar
		// adds it again for each new view.
		loaded = false;
		if (getActivity() != null && ((MainActivity) getActivity()).getSearchBar() != null) {
			((EditText) ((MainActivity) getActivity()).getSearchBar().findViewById(R.id.search)).removeTextChangedListener(searchWatcher);
		}
		// The toolbar is set up differently when no back stack entries are left under this
		// fragment.
		if(getActivity() != null && getActivity().getSupportFragmentManager().getBackStackEntryCount() == 0){
			((MainActivity) getActivity()).setToolbarTitle("");
			((MainActivity) getActivity()).configureToolbar(false, false, false, false, 
					false, true, false, true);
		}
		else{
			((MainActivity) getActivity()).configureToolbar(false, false, false, true,
					false, true, false, false);
		}
		if (getActivity() instanceof MainActivity) {
			restoreActionBar();
		}

	}

	/**
	 * Shows the action bar and banner container again, recording any exception to Crashlytics.
	 */
	private void restoreActionBar() {
		try {
			if (getActivity() != null) {
				if (getActivity() instanceof BaseActivity) {
					if (((BaseActivity) getActivity()).getSupportActionBar() != null) {
						((BaseActivity) getActivity()).getSupportActionBar().show();
						((MainActivity) getActivity()).getBannerContainer().setVisibility(View.VISIBLE);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			FirebaseCrashlytics.getInstance().recordException(e);
		}
	}

	/**
	 * Drops the cached view, dismisses the activity's fragment dialog and closes the renderer and
	 * its descriptor; errors are printed and super.onDetach still runs.
	 */
	@Override
	public void onDetach() {
		try {	
			view = null;
			if (getActivity() != null)
				((BaseActivity) getActivity()).dismissFragmentDialog((AppCompatActivity) getActivity());
			closeRenderer();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDetach();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Puts back the scroll position saved in onSaveInstanceState.
		if (listState != null) {
			LinearLayoutManager l = layoutManager;
			if (l != null) {
				l.onRestoreInstanceState(listState);
			}
		}
		if (snapHelper != null)
			detachSnapHelper();
	}
	/**
	 * Does nothing unless both the helper and the list exist; it clears the fling listener too,
	 * and nulls the field so attachSnapHelper can make a new one.
	 */
	public void detachSnapHelper() {
		if (snapHelper != null && recyclerView != null) {
			snapHelper.attachToRecyclerView(null);
			recyclerView.setOnFlingListener(null);
			snapHelper = null;
		}
	}

	/**
	 * Does nothing while a helper is already attached.
	 */
	public void attachSnapHelper() {
		if (snapHelper == null) {
			snapHelper = new PagerSnapHelper();
			snapHelper.attachToRecyclerView(recyclerView);
		}
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		Document.isEncrypted(null, null);
		DocsUtil.readFileAsync(null, null);
		// The loading dialog is dismissed before state is saved.
		finishLoading();
		super.onSaveInstanceState(outState);
		// Save the list scroll state.
		if (layoutManager != null) {
			listState = layoutManager.onSaveInstanceState();
			outState.putParcelable("LIST_STATE_KEY", listState);
		}
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		this.view = view;
		// Keeping the instance lets pdfBytes, the password and the layout manager outlive activity
		// recreation, and onAttach's reuse branch depends on that.
		setRetainInstance(true);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Puts the search bar controls back in their idle state and hides the bar when the
		// fragment stops.
		if (getActivity() != null) {
			((MainActivity) getActivity()).getSearchBar().findViewById(R.id.pb_menu).setVisibility(View.INVISIBLE);
			((MainActivity) getActivity()).getSearchBar().findViewById(R.id.menu).setEnabled(true);
			((MainActivity) getActivity()).getSearchBar().findViewById(R.id.pb_search).setVisibility(View.INVISIBLE);
			((MainActivity) getActivity()).getSearchBar().findViewById(R.id.search).setEnabled(true);
			try {
				((MainActivity) getActivity()).getSearchBar().setVisibility(View.GONE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);

		// Restore the saved list scroll state.
		if (savedInstanceState != null) {
			listState = savedInstanceState.getParcelable("LIST_STATE_KEY");
		}
	}

	public byte[] getPdfBytes() {
		return pdfBytes;
	}

	public void setPdfBytes(byte[] pdfBytes) {
		this.pdfBytes = pdfBytes;
	}

	public PdfRenderer getRenderer() {
		return renderer;
	}

	/**
	 * Does nothing without a highlight bitmap, or if the current page's view is not laid out. When
	 * the result is on the current page, the overlay is set directly. Otherwise, with currentPage
	 * 2 and a result on page 5, the list scrolls to 5 and currentPage becomes 5. After layout,
	 * page 2 is rebound through the adapter and page 5 gets the overlay.
	 */
	private void updatePageBitmap() {
		Bitmap pageBitmap = null;
		if (pageSearcher != null)
			pageBitmap = pageSearcher.getHighlightBitmap();

		if (getActivity() != null && pageBitmap != null) {
			final Bitmap pageBmp = pageBitmap;
			getActivity().runOnUiThread(new Runnable() {                                                       // Run on UI thread.
				@Override
				public void run() {
					final int pos = currentPage;
					if (recyclerView != null && pageSearcher != null) {
						KeyboardUtils.hideKeyboard(recyclerView);									// Hide keyboard if needs to
						if (layoutManager != null && layoutManager.findViewByPosition(pos) != null &&
								layoutManager.findViewByPosition(pos).findViewById(R.id.pdf_highlight) != null &&
								layoutManager.findViewByPosition(pos).findViewById(R.id.pdf) != null) {
							if (layoutManager != null && pageSearcher != null && currentPage == pageSearcher.getResultPage()) {
								new Handler(Looper.getMainLooper()).post(new Runnable() {
									@Override
									public void run() {
										Bitmap bitmap = ((BitmapDrawable) ((AppCompatImageView) layoutManager.findViewByPosition(pos).findViewById(R.id.pdf)).
												getDrawable()).getBitmap();
										((AppCompatImageView) layoutManager.findViewByPosition(pos).findViewById(R.id.pdf)).setImageBitmap(bitmap);
										((AppCompatImageView) layoutManager.findViewByPosition(pos).findViewById(R.id.pdf_highlight)).setImageBitmap(pageBmp);
									}
								});
							} else {
								new Handler(Looper.getMainLooper()).post(new Runnable() {
									@Override
									public void run() {
										if (adapter != null) {
											recyclerView.scrollToPosition(pageSearcher.getResultPage());
											int previousPage = currentPage;
											currentPage = pageSearcher.getResultPage();
											recyclerView.post(new Runnable() {
												@Override
												public void run() {
													adapter.notifyItemChanged(previousPage);

													if (layoutManager != null && layoutManager.findViewByPosition(pageSearcher.getResultPage()) != null &&
															layoutManager.findViewByPosition(pageSearcher.getResultPage()).findViewById(R.id.pdf) != null &&
															layoutManager.findViewByPosition(pageSearcher.getResultPage()).findViewById(R.id.pdf_highlight) != null) {

														Bitmap pageImageBitmap = ((BitmapDrawable) ((AppCompatImageView) layoutManager.findViewByPosition(pageSearcher.getResultPage()).findViewById(R.id.pdf)).
																getDrawable()).getBitmap();
														((AppCompatImageView) layoutManager.findViewByPosition(pageSearcher.getResultPage()).findViewById(R.id.pdf)).setImageBitmap(pageImageBitmap);
														((AppCompatImageView) layoutManager.findViewByPosition(pageSearcher.getResultPage()).findViewById(R.id.pdf_highlight)).setImageBitmap(pageBmp);
													}
												}
											});
										}
									}
								});
							}
						}
					}
				}
			});
		}
	}

	/**
	 * True from detection of an encrypted file until the view is destroyed.
	 */
	public boolean isLoaded() {
		return loaded;
	}
}
