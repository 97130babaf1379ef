/*
 * Shows a downloaded book or magazine full screen in a ViewPager, choosing the path by the Book
 * passed in the intent extra "BOOK". Books are scanned into chapters on a plain thread whose
 * callbacks post codes to a main-thread Handler, and the first chapter's pages are then drawn into
 * bitmaps by BookPagerAdapter. Magazines load their JSON in an AsyncTask, and MagazinePagerAdapter
 * then builds one scrolling page per chapter. The action bar buttons step through chapters or
 * pages. Its title toggles a catalogue fragment under the tag "catalogue", which the activity
 * hides again when a chapter is picked through either refreshPager overload.
 */
package com.melletec.newfirstreader.book;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melletec.newfirstreader.R;
import com.melletec.newfirstreader.domain.Book;
import com.melletec.newfirstreader.domain.MagazineChapter;
import com.melletec.newfirstreader.holder.ActionBar4CanBackHolder;
import com.melletec.newfirstreader.utils.ImageLoaderUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class ViewBookActivity extends FragmentActivity {

	@ViewInject(R.id.container)
	private FrameLayout container;
	/**
	 * Replaced whenever the book moves to another chapter, because the page count of
	 * BookPagerAdapter is fixed by the BookPage it was built with.
	 */
	private PagerAdapter adapter;

	private Chapter mChapter;
	private BookHelper bookHelper;
	private MagazineHelper magazineHelper;
	private LinkedHashMap<String, Chapter> map;

	private BookPage bookPage;
	private ViewPager viewPager;

	/**
	 * Screen width and height in pixels, read in onCreate; every pager and every page bitmap is
	 * sized to them.
	 */
	private int w;
	private int h;

	/** 头文件 */

	@ViewInject(R.id.mActionBar)
	public View  mActionBar;
	private ActionBar4CanBackHolder actionBar4CanBackHolder;
	@ViewInject(R.id.mActionBar_rightBtn2)
	private TextView mActionBar_rightBtn2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or Android throws once content
		// exists.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 设置全屏显示界面
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_book_read);
		// Fills the @ViewInject fields, so it must follow setContentView; before it, container and
		// the action bar views are null.
		ViewUtils.inject(this);

		/**
		 * 获取分辨率
		 */
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		w = dm.widthPixels;
		h = dm.heightPixels;
		/**
		 * 获取即将打开的书籍
		 */
		mBook = getIntent().getParcelableExtra("BOOK");
		System.out.println("当前要打开的BOOK=" + mBook);
		// A null book or empty path ends the activity and returns before initActionBar, which
		// reads mBook. A missing file only shows a toast and leaves an empty reader open. A type
		// other than "bookType" or "newsType" loads nothing but still gets the action bar.
		if (mBook != null && !TextUtils.isEmpty(mBook.getTxtPath())) {
			if ("bookType".equals(mBook.getType())) {
				File mFile = new File(mBook.getTxtPath());
				if (mFile.exists()) {
					doScanAndDisplayBook();
				} else {
					Toast.makeText(ViewBookActivity.this, "当前下载的书籍没找到",
							Toast.LENGTH_SHORT).show();
				}
			}
			if ("newsType".equals(mBook.getType())) {
				File mFile = new File(mBook.getTxtPath());
				if (mFile.exists()) {
					doScanAndDisplayMagazine();
				} else {
					Toast.makeText(ViewBookActivity.this, "当前下载的杂志没找到",
							Toast.LENGTH_SHORT).show();
				}
			}

		} else {
			Toast.makeText(ViewBookActivity.this, "无法加载当前书籍！",
					Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

		/** 头文件初始化 */
		initActionBar();

	}

	private void initActionBar() {
		actionBar4CanBackHolder = new ActionBar4CanBackHolder(this, mActionBar);
		
		//标题、返回键、点击标题
		actionBar4CanBackHolder.getmActionBar_leftBtn().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ViewBookActivity.this.onBackPressed();
			}

		});
		actionBar4CanBackHolder.getmActionBar_Title().setText(mBook.getBookName());
		actionBar4CanBackHolder.getmActionBar_Title().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openTitleCatalogue();
			}

		});
		//右键：下一页
		this.mActionBar_rightBtn2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// For books, nextChapter reports whether a later chapter exists. On success the
				// pager gets a new adapter for that chapter's pages and opens on page 0.
				if ("bookType".equals(mBook.getType())) {
					if (bookPage != null && bookPage.nextChapter()) {
						adapter = new BookPagerAdapter(bookPage, w, h);
						viewPager.setAdapter(adapter);
						viewPager.setCurrentItem(0);
					}else{
						Toast.makeText(ViewBookActivity.this, "已经是最后一章",
								Toast.LENGTH_SHORT).show();
					}
				}else if (viewPager != null){
					// Magazines use one pager page per chapter, so next and previous only move the
					// pager. Until the magazine JSON has finished loading, and for a book of
					// neither type, viewPager and adapter are null and the tap does nothing.
					int currentItem = viewPager.getCurrentItem();
					if (currentItem<(adapter.getCount()-1)) {
						viewPager.setCurrentItem(currentItem+1);
					}else{
						Toast.makeText(ViewBookActivity.this, "已经是最后一章",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		
		//上一页
		actionBar4CanBackHolder.getmActionBar_rightBtn().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if ("bookType".equals(mBook.getType())) {
					// Going back opens the previous chapter on its last page, so reading backwards
					// continues without a jump. For example, a chapter of 12 pages opens at item
					// 11.
					if (bookPage != null && bookPage.preChapter()) {
						adapter = new BookPagerAdapter(bookPage, w, h);
						viewPager.setAdapter(adapter);
						viewPager.setCurrentItem(bookPage.getPagesVe().size() - 1);
					}else{
						Toast.makeText(ViewBookActivity.this, "已经是第一章",
								Toast.LENGTH_SHORT).show();
					}
				}else if (viewPager != null){
					int currentItem = viewPager.getCurrentItem();
					if (currentItem>0) {
						viewPager.setCurrentItem(currentItem-1);
					}else{
						Toast.makeText(ViewBookActivity.this, "已经是第一章",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}
	/**标题栏相关代码start*/
	private List<String> mTitles = new ArrayList<String>();   // 图书 标题的集合
	private Book mBook;
	/**
	 * Fragment tag shared by the catalogue toggle, the Handler refresh cases and both refreshPager
	 * overloads.
	 */
	private String tag = "catalogue";
	
	/**
	 * Toggles among three states: not yet added (add it and hide the action bar), shown (hide it
	 * and show the action bar), and hidden (show it and hide the action bar). The action bar is
	 * thus visible only while the catalogue is not.
	 */
	private void openTitleCatalogue() {

		Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
        if (fragment == null) {
			fragment = BookTitleCatalogueFragment.newInstance(mBook);
			getSupportFragmentManager()
					.beginTransaction()
					.setCustomAnimations(R.anim.sliding_right_in,
							R.anim.sliding_right_out)
					.add(R.id.container2, fragment, tag).commit();

			this.mActionBar.setVisibility(View.GONE);
			
		} else if (!fragment.isHidden()) {
			getSupportFragmentManager()
					.beginTransaction()
					.setCustomAnimations(R.anim.sliding_right_in,
							R.anim.sliding_right_out).hide(fragment).commit();
			this.mActionBar.setVisibility(View.VISIBLE);
		} else {
			getSupportFragmentManager()
					.beginTransaction()
					.setCustomAnimations(R.anim.sliding_right_in,
							R.anim.sliding_right_out).show(fragment).commit();
			this.mActionBar.setVisibility(View.GONE);
		}
	}

	/** 标题栏相关代码end */
	private void doScanAndDisplayMagazine() {
		magazineHelper = new MagazineHelper(this, mBook);
		// doJsonLoading runs off the main thread. onPostExecute runs on the main thread, so the
		// pager, and with it viewPager and adapter, exists only after loading has finished.
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {

				magazineHelper.doJsonLoading();
				return null;
			}
            
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				System.out.println("开始：加载杂志");
				long startTime = System.currentTimeMillis();
				initPager4Magazine();
				long endTime = System.currentTimeMillis();
				System.out.println("结束所用时间："
						+ (endTime - startTime) / 1000F + "秒");
				System.out.println("结束：加载杂志");
			}

			
		}.execute();
	}

	private void doScanAndDisplayBook() {
		bookHelper = new BookHelper(this, mBook);
		// Scanning runs on its own thread and cannot touch views, so each callback only posts a
		// code to handler. An exception thrown by the scan is printed and posts no code, leaving
		// the screen without a pager.
		new Thread() {

			@Override
			public void run() {
				try {
					long startTime = System.currentTimeMillis();
					bookHelper
							.openBookScanning(new BookHelper.DisplayInterface() {

								@Override
								public void onStart(
										final List<Chapter> chapterList) {

								}

								@Override
								public void onUpdate(List<Chapter> chapterList) {
									handler.sendEmptyMessage(1002);
								}

								@Override
								public void onDisplay(List<Chapter> chapterList) {

									if (chapterList.size() > 0) {
										// mChapter is assigned on this thread before code 1001 is
										// sent, so initPager4Book on the main thread sees it. An
										// empty chapter list sends nothing and no page is shown.
										mChapter = bookHelper.getChapter(0);
										handler.sendEmptyMessage(1001);
									}
								}

								@Override
								public void onFinish(List<Chapter> chapterList) {
									handler.sendEmptyMessage(1000);
								}

								@Override
								public void onErr(List<Chapter> chapterList) {
									handler.sendEmptyMessage(-1);
								}
							});
					long endTime = System.currentTimeMillis();
					System.out.println("结束所用时间："
							+ (endTime - startTime) / 1000F + "秒");
				} catch (Exception e) {
					e.printStackTrace();
					System.out.println("扫描失败。。。。");

				}
			}

		}.start();
	}

	/**
	 * Created during construction on the main thread, so its messages are handled there. Codes
	 * 1000 (scan finished) and 1002 (chapters updated) both refresh the catalogue if it has been
	 * added. 1001 builds the first pager, and -1 is only logged.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1000: // 断章完成
				System.out.println("断章完成");
				BookTitleCatalogueFragment catalogueFragment = (BookTitleCatalogueFragment) getSupportFragmentManager()
						.findFragmentByTag(tag);

				if (catalogueFragment != null) {
					catalogueFragment.doReFresh();
				}
				break;
			case 1001: // 首页显示

				initPager4Book();
				break;

			case 1002:// 刷新目录
				BookTitleCatalogueFragment catalogueFragment2 = (BookTitleCatalogueFragment) getSupportFragmentManager()
						.findFragmentByTag(tag);

				if (catalogueFragment2 != null) {
					catalogueFragment2.doReFresh();
				}
				break;
			case -1: // 出错

				System.out.println("断章失败");
				break;
			default:
				break;
			}
		}
	};

	/******************************************* 书籍开始 *********************************************/
	public List<Chapter> getBookChapterList() {
		return bookHelper.getChapterList();
	}

	public List<MagazineChapter> getMagazineChapterList() {
		return magazineHelper.chapterList;
	}

	/**
	 * Hides the catalogue, loads the chosen chapter by its order, and rebuilds the pager.
	 * removeAllViews runs first because each initPager4Book adds a new ViewPager to the
	 * FrameLayout, and the old one would otherwise stay stacked underneath.
	 */
	public void refreshPager(Chapter chapter) {
		Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);

		if (fragment != null) {
			getSupportFragmentManager()
					.beginTransaction()
					.setCustomAnimations(R.anim.sliding_right_in,
							R.anim.sliding_right_out).hide(fragment).commit();

			this.mActionBar.setVisibility(View.VISIBLE);
		}

		this.mChapter = bookHelper.getChapter(chapter.getOrder());
		container.removeAllViews();
		initPager4Book();
	}

	/**
	 * Magazine chapters are already pager items, so choosing one only moves the pager. This
	 * requires initPager4Magazine to have run.
	 */
	public void refreshPager(int magazinePos) {
		Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);

		if (fragment != null) {
			getSupportFragmentManager()
					.beginTransaction()
					.setCustomAnimations(R.anim.sliding_right_in,
							R.anim.sliding_right_out).hide(fragment).commit();

			this.mActionBar.setVisibility(View.VISIBLE);
		}
		viewPager.setCurrentItem(magazinePos);
	}
	
	private void initPager4Book() {
		// The pager and its adapter share this BookPage, which the chapter buttons later advance
		// or rewind in place.
		bookPage = new BookPage(this, w, h, mChapter, bookHelper);
		
		viewPager = new ViewPager(this);
		viewPager.setLayoutParams(new ViewGroup.LayoutParams(w, h));

		adapter = new BookPagerAdapter(bookPage, w, h);
		viewPager.setAdapter(adapter);
		
		container.addView(viewPager);
	}

	/**
	 * Renders each page of the current chapter into an image; getCount follows the page list of
	 * the BookPage it holds.
	 */
	public class BookPagerAdapter extends PagerAdapter {
		private BookPage bookPage;
		private int w;
		private int h;

		public BookPagerAdapter(BookPage bookPage, int w, int h) {
			this.bookPage = bookPage;
			this.w = w;
			this.h = h;
		}

		@Override
		public int getCount() {
			return bookPage.getPagesVe().size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Identity works because instantiateItem returns the inflated view itself as the page
			// key.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			// A fresh full-screen bitmap is made each time a page is instantiated. ARGB_4444 uses
			// 2 bytes per pixel, so a 1080 by 1920 screen costs about 4 MB per page.
			Bitmap curBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);
			Canvas curCanvas = new Canvas(curBitmap);

			// 绘制当前界面
			bookPage.drawPager(curCanvas, position);

			View view = LayoutInflater.from(container.getContext()).inflate(
					R.layout.view_book_reading, container, false);

			ImageView iv_pager = (ImageView) view.findViewById(R.id.iv_pager);
			iv_pager.setImageBitmap(curBitmap);

			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes only the view; the adapter keeps no reference to the page's bitmap.
			container.removeView((View) object);
		}
	}

	/******************************************* 书籍结束 *********************************************/
	
	/******************************************* 杂志开始 *********************************************/
	private void initPager4Magazine() {
		System.out.println("开始显示杂志....");
		
		viewPager = new ViewPager(this);
		viewPager.setLayoutParams(new ViewGroup.LayoutParams(w, h));

		adapter = new MagazinePagerAdapter();
		viewPager.setAdapter(adapter);
		
		container.addView(viewPager);
	}

	public class MagazinePagerAdapter extends PagerAdapter {


		@Override
		public int getCount() {
			// Read live from magazineHelper, which is complete by the time this adapter is created
			// in onPostExecute.
			return magazineHelper.chapterList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			View view = LayoutInflater.from(container.getContext()).inflate(
					R.layout.view_magazine_reading, container, false);

			LinearLayout ll_imgs = (LinearLayout) view.findViewById(R.id.ll_imgs);
			TextView txt_pager = (TextView) view.findViewById(R.id.txt_pager);
			
			final MagazineChapter magazineChapter =  magazineHelper.chapterList.get(position);
			
			ArrayList<String> imgList = magazineChapter.getImgList();
			System.out.println("书的图片：" + imgList);
			// Each image gets a full-width ImageView stacked in ll_imgs, and the chapter text goes
			// below. A null image list leaves only the text.
			if (imgList != null) {
				for (int i = 0; i < imgList.size(); i++) {
					ImageView iv = new ImageView(ViewBookActivity.this);
					
					iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					// Only images after the first get a 20dp top gap. applyDimension scales by
					// density and the cast truncates, so at density 3.0 the gap is 60 px and at
					// 1.5 it is 30 px.
					if (i != 0) {

						int dp2px = (int) TypedValue
								.applyDimension(
										TypedValue.COMPLEX_UNIT_DIP,
										20,
										ViewBookActivity.this.getResources()
												.getDisplayMetrics());
						lp.setMargins(0, dp2px, 0, 0);
					} else {
						lp.setMargins(0, 0, 0, 0);
					}

					iv.setLayoutParams(lp);
					ll_imgs.addView(iv);
					
					// The view is already attached when its string is passed to ImageLoaderUtils
					// to fill it.
					ImageLoaderUtils.displayImg4Common(
							ViewBookActivity.this, iv, imgList.get(i));
					
				}
			}
			
			txt_pager.setText(magazineChapter.getContent());
			txt_pager.setVisibility(View.VISIBLE);
			
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Destroyed pages are rebuilt from chapterList, including their image views, when the
			// pager returns to them.
			container.removeView((View) object);
		}
	}
	/******************************************* 杂志结束 *********************************************/
}
