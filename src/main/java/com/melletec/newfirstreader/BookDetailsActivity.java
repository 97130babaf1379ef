/*
 * Shows one book or magazine passed in the launching intent and lets the user buy, preview,
 * download, update or open it. onCreate reads the Book, injects views, builds per-book local
 * directories and draws the screen from that Book. It then refetches the details from the server
 * and redraws with the fresh copy. Which buttons appear depends on three things: the charge,
 * whether a .txt file exists in the directory for the book's type (isDownload4Book), and whether
 * the stored database row has a lower version than mBook (isUpdate). Downloads save mBook with its
 * file path into the books database, and later update checks compare against that row.
 */
package com.melletec.newfirstreader;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dd.processbutton.iml.SubmitProcessButton;
import com.melletec.newfirstreader.book.ViewBookActivity;
import com.melletec.newfirstreader.domain.Book;
import com.melletec.newfirstreader.domain.ContentPager;
import com.melletec.newfirstreader.domain.DzbUser;
import com.melletec.newfirstreader.fragment.BooksCommentsFragment;
import com.melletec.newfirstreader.fragment.BooksDescFragment;
import com.melletec.newfirstreader.holder.ActionBar4BookListHolder;
import com.melletec.newfirstreader.listener.HttpResponseListener;
import com.melletec.newfirstreader.tasks.books.BookPayCheckEngine;
import com.melletec.newfirstreader.tasks.books.BooksEngine;
import com.melletec.newfirstreader.utils.DzbDbHelper;
import com.melletec.newfirstreader.utils.FileUtils;
import com.melletec.newfirstreader.utils.ImageLoaderUtils;
import com.melletec.viewpagerindicator.TabPageIndicator;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class BookDetailsActivity extends FragmentActivity {
	
	@ViewInject(R.id.iv_bookImg)
	ImageView iv_bookImg; // 书封面
	
	@ViewInject(R.id.tv_bookName)
	TextView tv_bookName; // 书名,
	
	@ViewInject(R.id.tv_bookAuthor)
	TextView tv_bookAuthor; // 作者
	
	@ViewInject(R.id.tv_bookSize)
	TextView tv_bookSize; // 大小
	
	@ViewInject(R.id.tv_bookReaders)
	TextView tv_bookReaders; // 阅读人数
	
	@ViewInject(R.id.tv_bookPrice)
	TextView tv_bookPrice; // 价格
	
	/**
	 * 来源标记：从通知栏打开
	 */
	public final static String PAGER_OPEN_FROM_NOTIFICATION = "NOTIFICATION";
	
	/**
	 * Holds the "SRC" intent extra, which onKeyDown compares with PAGER_OPEN_FROM_NOTIFICATION to
	 * decide how the back key behaves.
	 */
	private String src;
    
	@ViewInject(R.id.pb_book_buy)
    private SubmitProcessButton pb_book_buy;// 购买
    
    @ViewInject(R.id.pb_book_preview)
    private SubmitProcessButton pb_book_preview;// 试读
    @ViewInject(R.id.pb_book_Download)
    private SubmitProcessButton pb_book_Download;// 下载
    @ViewInject(R.id.pb_book_Read)
    private SubmitProcessButton pb_book_Read;// 阅读按钮

	

	/**
	 * Replaced by a new instance on every purchase query. The callbacks parse into this field
	 * rather than into a local variable, so they read whichever engine the field points to when
	 * the response arrives.
	 */
	private BookPayCheckEngine bookPayCheckEngine;
	
	@ViewInject(R.id.vp_book_desc_indicator)
	private TabPageIndicator vp_book_desc_indicator;
	
	@ViewInject(R.id.vp_book_desc)
	private ViewPager vp_book_desc;
	/**
	 * Created on the first initContent call only; later calls just notify it.
	 */
	private DetailsPagerAdapter detailsPagerAdapter;
	
	@ViewInject(R.id.ll_container)
	private LinearLayout ll_container;
	
	/**
	 * Request code for the pay page; onActivityResult matches it to start the post-payment check.
	 */
	public final static int Code_Request_Buy = 1000;
	/**
	 * Books (type "bookType") and magazines (type "newsType") live in separate directories under
	 * external storage, each named by bookId; isDownload4Book and the download methods both rely
	 * on these paths.
	 */
	private File mBookDir;
	private File mMagazineDir;
	/**
	 * Starts as the intent's copy, is replaced by the server copy in doLoadingBookDetails, and has
	 * its txtPath rewritten whenever isDownload4Book finds the local file.
	 */
	private Book mBook;// 获取到当前点击的图书；
	private ActionBar4BookListHolder actionBar4BookListHolder;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_book_details);
		
		this.src = getIntent().getStringExtra("SRC");
		
		// Precondition: the intent must carry a "BOOK" Parcelable, because the directory setup
		// below calls getBookId on it unchecked.
		this.mBook = (Book) getIntent().getParcelableExtra("BOOK");
		System.out.println("当前书的信息：" + mBook);
		
		// Injection must precede initActionBar and initContent, which use the injected views.
		ViewUtils.inject(this);
		
		// 初始化本地目录
		mBookDir = new File(Environment.getExternalStorageDirectory() + "/MelleTec/YsReader/book/" + mBook.getBookId());
		mMagazineDir = new File(Environment.getExternalStorageDirectory() + "/MelleTec/YsReader/magazine/" + mBook.getBookId());
		
		initActionBar();
		initContent();
		// Runs after initContent so the intent data shows at once; a successful response redraws
		// the screen with the server copy.
		doLoadingBookDetails();
	}
	/**
	 * Chooses the button layout. Example: for a free book whose .txt exists, with a stored row at
	 * version 2 and mBook at version 3, the Read button shows at progress 0 with the update label.
	 * A paid book shows the container, with the preview button's progress reflecting the local
	 * file, and then asks the server whether it was bought.
	 */
	private void initContent(){
		if (mBook != null){
			ImageLoaderUtils.displayImg4Book(this, iv_bookImg,
					mBook.getBookImg());
			tv_bookName.setText(mBook.getBookName()); // 书名,
		
			tv_bookAuthor.setText("作者：" + mBook.getAuthor()); // 作者
			tv_bookSize.setText("大小：" + FileUtils.FormetFileSize(mBook.getBookSize()));// 文件大小
			tv_bookReaders.setText("阅读人数："+mBook.getUserId()+"人");
			float charge = mBook.getCharge();
			// A charge of 0 counts as free; otherwise %.2f formats it, so 12.5 becomes "￥12.50".
			if (charge != 0) {
				tv_bookPrice.setText("价格：￥"+String.format("%.2f", mBook.getCharge())); // 价格
			} else {
				tv_bookPrice.setText("价格：免费"); // 价格
			}
		
		if (mBook.getCharge() == 0) { // 免费
			if (isDownload4Book()) { // 如果文件已经下载过了，需不需要更新
				pb_book_Download.setVisibility(View.GONE);
				ll_container.setVisibility(View.GONE);
				pb_book_Read.setVisibility(View.VISIBLE);
				if (isUpdate()) {// 是否需要更新书籍
					// 先重置为 --《更新》
					pb_book_Read.setProgress(0);
					pb_book_Read.setText("立即更新");
				} else { // 不需要更新的时候
					pb_book_Read.setProgress(100);
				}
				
			} else { // 如果文件还没有下载
				pb_book_Read.setVisibility(View.GONE);
				ll_container.setVisibility(View.GONE);
				pb_book_Download.setVisibility(View.VISIBLE);
			}
			
		} else { // 收费
			
			// For paid books the preview button carries the download state: 100 means a current
			// local file, 0 means none or outdated.
			if (isDownload4Book()) { // 如果文件已经下载过了
				if (isUpdate()) {
					// 先重置为 --《更新》
					pb_book_preview.setProgress(0);
					pb_book_preview.setText("立即更新");
				} else { // 不需要更新的时候
					pb_book_preview.setProgress(100);
				}
			}else{ 
				pb_book_preview.setProgress(0);
			}
			ll_container.setVisibility(View.VISIBLE);
			pb_book_Read.setVisibility(View.GONE);
			pb_book_Download.setVisibility(View.GONE);
			
			if (mBook != null){
				// Asynchronous: a later "bought" response can replace the container set just above
				// with the Read or Download button.
				getBuyStatus();
			}
		}
		
		// The second initContent call, made after the server reload, reuses the same adapter and
		// only notifies it.
		if (detailsPagerAdapter == null){
			detailsPagerAdapter = new DetailsPagerAdapter(getSupportFragmentManager());
			vp_book_desc.setAdapter(detailsPagerAdapter);
			
			vp_book_desc_indicator.setViewPager(vp_book_desc);
		}else{
			detailsPagerAdapter.notifyDataSetChanged();
		}
		}
	}
	/**
	 * 根据bookId 重新加载图书详情
	 */
	private void doLoadingBookDetails(){
		// Sends the bookId as the content id and takes the first book of the reply. Here
		// resultCode 1 means success, whereas the purchase checks treat 0 as success.
		final BooksEngine booksEngine = new BooksEngine();
		ContentPager mContentPager = new ContentPager();
		String bookId = mBook.getBookId();
		mContentPager.setContentId(bookId);
		booksEngine.doTask(mContentPager, new HttpResponseListener(){
			@Override
			public void onFailure(HttpException err, String info) {
				super.onFailure(err, info);
				Toast.makeText(BookDetailsActivity.this, "加载数据失败", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onSuccess(ResponseInfo<String> info) {
				super.onSuccess(info);
				List<Book> lists = booksEngine.doJson(info.result);
				if (booksEngine.resultCode == 1){
					// An empty list leaves mBook and the screen as they are; a null first element
					// keeps the old book but still redraws.
					if (lists.size() > 0){
						Book book = lists.get(0);
						if (book != null){
							mBook = book;
						}
						initContent();
					}
				}else{
					Toast.makeText(BookDetailsActivity.this, booksEngine.resultMsg, Toast.LENGTH_SHORT).show();
				}
			}
		}, 4);
	}
	/**
	 * 进入页面时查询书籍的购买状态，已购买则显示阅读或下载按钮
	 */
	private void getBuyStatus(){
		// Quietly does nothing when no user is logged in, so the purchase container stays visible.
		// A reply of resultCode 0 with status 0 counts as bought and swaps the container for Read
		// (file present) or Download (no file).
		DzbUser dzbUser = DzbDbHelper.isLogin(this);
		if (dzbUser == null){
			System.out.println("你还没有登录,");
		}else{
			bookPayCheckEngine = new BookPayCheckEngine();
			bookPayCheckEngine.doTask(mBook.getBookId(), dzbUser.getId(), new HttpResponseListener(){
				@Override
				public void onFailure(HttpException err, String info) {
					super.onFailure(err, info);
					System.out.println("进入时：查询购买状态失败");
				}
				@Override
				public void onSuccess(ResponseInfo<String> info) {
					super.onSuccess(info);
					bookPayCheckEngine.doJson(info.result);
					if (bookPayCheckEngine.resultCode == 0 && bookPayCheckEngine.status == 0){// 已经购买成功
						if (isDownload4Book()) { // 如果文件已经下载过了
							pb_book_Read.setVisibility(View.VISIBLE);
							pb_book_Read.setProgress(100);
							ll_container.setVisibility(View.GONE);
							pb_book_Download.setVisibility(View.GONE);
						}else{ // 如果文件还没有下载
							pb_book_Read.setVisibility(View.GONE);
							ll_container.setVisibility(View.GONE);
							pb_book_Download.setVisibility(View.VISIBLE);
						}
					}									
				}
			});
		}
	}
	/**
	 * Has two fixed pages: position 0 is the description and any other position is the comments.
	 * Each page's fragment is built from mBook as it stands when the pager asks for it.
	 */
	class DetailsPagerAdapter extends FragmentPagerAdapter{
		public DetailsPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		@Override
		public Fragment getItem(int position) {
			return position == 0 ? BooksDescFragment.newInstance(mBook) : BooksCommentsFragment.newInstance(mBook);
		}
		@Override
		public CharSequence getPageTitle(int position) {
			// Builds the comments title from commentCount when called; updateTabTitle makes the
			// indicator call this again.
			return position == 0 ? "详情" : "评论（" + commentCount + ")";
		}
		@Override
		public int getCount() {
			return 2;
		}
	}
	private int commentCount = 0;
	/**
	 * Stores the count and asks the indicator to redraw its titles. For example, a count of 5
	 * gives "评论（5)".
	 */
	public void updateTabTitle(int commentCount){
		this.commentCount = commentCount;
		vp_book_desc_indicator.notifyDataSetChanged();
	}
	/**
	 * 判断当前文件是否下载
	 * @return
	 */
	private boolean isDownload4Book() {
		boolean isDownload = false;
		if (mBook != null) {
			if ("bookType".equals(mBook.getType())) {// 当前是书本
				File txtFile = getBookTxtFile(mBookDir);
				if (txtFile != null && txtFile.exists()) {
					isDownload = true;
					mBook.setTxtPath(txtFile.getAbsolutePath());
				}
			} else if ("newsType"
					.equals(mBook.getType())) {// 当前是杂志
				File txtFile = getBookTxtFile(mMagazineDir);
				if (txtFile != null && txtFile.exists()) {
					isDownload = true;
					mBook.setTxtPath(txtFile.getAbsolutePath());
				}
			}
		}
		return isDownload;
	}
	/**
	 * 获取书籍在指定目录下的文本文件，文件不在该目录内时返回 null
	 */
	private File getBookTxtFile(File dir) {
		File file = new File(dir, mBook.getBookName() + ".txt");
		try {
			String base = dir.getCanonicalPath() + File.separator;
			if (file.getCanonicalPath().startsWith(base)) {
				return file;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * Applies the same -1 progress the download callbacks use on failure, on the preview button
	 * for testRead 1 and on the Download button otherwise.
	 */
	private void markDownloadFailed(int testRead) {
		if (testRead == 1){
			pb_book_preview.setProgress(-1);
		}else{
			pb_book_Download.setProgress(-1);
		}
	}
	/**
	 * 下载杂志，暂时用不到，根据接口的提供的下载来进行下载
	 * @param testRead
	 *            1：试读，0：正式下载
	 */
	private void doDownLoadMagazine_old(final int testRead) {
		HttpUtils http = new HttpUtils();
		String url;
		url = "http://app.reader-service.example/DZBService/read/downloadBook.action?bookId="+ mBook.getBookId() + "&type=newsType&testRead="+testRead;
		if (mBookDir != null) {
			final File txtSaveFile = getBookTxtFile(mMagazineDir);
			if (txtSaveFile == null) {
				markDownloadFailed(testRead);
				return;
			}
			
			final File fileJpg = new File(mMagazineDir, "image.jpg");
			
			// Removing the old file first matters because the download below has resume enabled;
			// otherwise it would continue from the stale bytes.
			if (txtSaveFile.exists()) {
				txtSaveFile.delete();
			}		
			
			http.download(url,txtSaveFile.getAbsolutePath(),true, false, new RequestCallBack<File>(){

					@Override
					public void onSuccess(ResponseInfo<File> fileResponseInfo) {
						
					}

					@Override
					public void onFailure(HttpException e, String s) {

					}
				});
			http.download(url,txtSaveFile.getAbsolutePath(),true, false, new RequestCallBack<File>(){
				@Override
				public void onStart() {
					super.onStart();
					if (testRead == 1){
						pb_book_preview.setEnabled(false);
					}else{
						pb_book_Download.setEnabled(false);
					}
					
				}
				@Override
				public void onSuccess(
						ResponseInfo<File> fileResponseInfo) {

					if (testRead == 1){
						if (isDownload4Book()){ // 试读成功：
							pb_book_preview.setProgress(100);
							pb_book_preview.setEnabled(true);
						}else{
							pb_book_preview.setProgress(-1);
							pb_book_preview.setEnabled(false);
						}
					}else{
						if (isDownload4Book()){ // 下载成功：
							pb_book_Read.setVisibility(View.VISIBLE);
							pb_book_Read.setProgress(100);
							ll_container.setVisibility(View.GONE);
							pb_book_Download.setVisibility(View.GONE);
						}else{
							pb_book_Read.setVisibility(View.GONE);						
							ll_container.setVisibility(View.GONE);
							pb_book_Download.setVisibility(View.VISIBLE);
							pb_book_Download.setProgress(-1);
						}
					}
					System.out.println("下载成功：path="+ fileResponseInfo.result.getPath());
					mBook.setTxtPath(fileResponseInfo.result.getPath());
					System.out.println("下载成功：当前BOOK="+mBook);
					// 图书下载完成，就更新数据库，为图书设置本地路径txtPath字段
					DbUtils booksDb = DzbDbHelper.getBooksDb(BookDetailsActivity.this);
					try {
						booksDb.saveOrUpdate(mBook);
					} catch (DbException e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onLoading(long total, long current,
						boolean isUploading) {
					super.onLoading(total, current, isUploading);
					if (total > 0){
						int progress = (int)(current*100/total);
						if (testRead == 1){
							pb_book_preview.setProgress(progress);
						}else{
							pb_book_Download.setProgress(progress);	
						}
					}else{
						System.out.println("当前书未上架");
					}
				}
				
				@Override
				public void onFailure(HttpException error, String msg) {
					System.out.println("BookDetailsActivity.onFailure.....msg="+msg);
					if (testRead == 1){
						pb_book_preview.setProgress(-1);
						pb_book_preview.setEnabled(true);
					}else{
						pb_book_Download.setProgress(-1);
						pb_book_Download.setEnabled(true);
					}
				}

				@Override
				public void onCancelled() {
					super.onCancelled();
					if (testRead == 1){
						pb_book_preview.setProgress(-1);
					}else{
						pb_book_Download.setProgress(-1);
					}
				}
			});
		}
	}
	/**
	 * Fetches magazine content with the same callback flow as doDownLoadBook, except that the file
	 * is written into the magazine directory.
	 */
	private void doDownLoadMagazine(final int testRead) {
		HttpUtils http = new HttpUtils();
		String url;
		url = "http://app.reader-service.example/DZBService/read/queryMagazine.action?bookId="+ mBook.getBookId() + "&testRead="+testRead;
		if (mBookDir != null) {
			final File jsonSaveFile = getBookTxtFile(mMagazineDir);
			// A null path means the book name resolved outside the directory, so the download is
			// not started and the button shows failure.
			if (jsonSaveFile == null) {
				markDownloadFailed(testRead);
				return;
			}
			// Deleting first stops a resumed download from appending to old content and stops an
			// old file from being taken as finished.
			if (jsonSaveFile.exists()) {
				jsonSaveFile.delete();
			}		
			System.out.println("下载Url="+url);
			// Resume is on and auto-rename is off, so the file lands at exactly the path that
			// isDownload4Book later checks.
			http.download(url,jsonSaveFile.getAbsolutePath(),true, false, new RequestCallBack<File>(){
				@Override
				public void onStart() {
					super.onStart();
					if (testRead == 1){
						pb_book_preview.setEnabled(false);
					}else{
						pb_book_Download.setEnabled(false);
					}
					
				}
				@Override
				public void onSuccess(
						ResponseInfo<File> fileResponseInfo) {

					if (testRead == 1){
						if (isDownload4Book()){ // 试读成功：
							pb_book_preview.setProgress(100);
							pb_book_preview.setEnabled(true);
						}else{
							pb_book_preview.setProgress(-1);
							pb_book_preview.setEnabled(false);
						}
					}else{
						if (isDownload4Book()){ // 下载成功：
							pb_book_Read.setVisibility(View.VISIBLE);
							pb_book_Read.setProgress(100);
							ll_container.setVisibility(View.GONE);
							pb_book_Download.setVisibility(View.GONE);
						}else{
							pb_book_Read.setVisibility(View.GONE);						
							ll_container.setVisibility(View.GONE);
							pb_book_Download.setVisibility(View.VISIBLE);
							pb_book_Download.setProgress(-1);
						}
					}
					System.out.println("下载杂志成功：path="+ fileResponseInfo.result.getPath());
					// Persisting mBook stores its current version along with the path, so isUpdate
					// reports false until the server copy's version rises above this one.
					mBook.setTxtPath(fileResponseInfo.result.getPath());
					System.out.println("下载杂志成功：当前BOOK="+mBook);
					// 图书下载完成，就更新数据库，为图书设置本地路径txtPath字段
					DbUtils booksDb = DzbDbHelper.getBooksDb(BookDetailsActivity.this);
					try {
						booksDb.saveOrUpdate(mBook);
					} catch (DbException e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onLoading(long total, long current,
						boolean isUploading) {
					// The arithmetic is done in long before the int cast. Example: total 2,000,000
					// and current 500,000 give 25. A total of 0 or less skips the progress update
					// entirely.
					super.onLoading(total, current, isUploading);
					if (total > 0){
						int progress = (int)(current*100/total);
						if (testRead == 1){
							pb_book_preview.setProgress(progress);
						}else{
							pb_book_Download.setProgress(progress);	
						}
					}else{
						System.out.println("当前书未上架");
					}
				}
				
				@Override
				public void onFailure(HttpException error, String msg) {
					System.out.println("BookDetailsActivity.onFailure.....msg="+msg);
					if (testRead == 1){
						pb_book_preview.setProgress(-1);
						pb_book_preview.setEnabled(true);
					}else{
						pb_book_Download.setProgress(-1);
						pb_book_Download.setEnabled(true);
					}
				}

				@Override
				public void onCancelled() {
					super.onCancelled();
					// Cancellation marks the same button as failed but does not re-enable it.
					if (testRead == 1){
						pb_book_preview.setProgress(-1);
					}else{
						pb_book_Download.setProgress(-1);
					}
				}
			});
		}
	}
	/**
	 * 
	 * @param testRead
	 *            1：试读，0：正式下载
	 */
	private void doDownLoadBook(final int testRead) {

		HttpUtils http = new HttpUtils();
		String url = "http://app.reader-service.example/DZBService/read/downloadBook.action?bookId="+ mBook.getBookId() + "&type=bookType&testRead="+testRead;
		http.configResponseTextCharset("UTF-8");
		if (mBookDir != null) {
			// Returns early with a failure mark when the book name escapes the book directory.
			final File txtSaveFile = getBookTxtFile(mBookDir);
			if (txtSaveFile == null) {
				markDownloadFailed(testRead);
				return;
			}
			if (txtSaveFile.exists()) {
				txtSaveFile.delete();
			}		
			System.out.println("下载Url="+url);
			http.download(url,txtSaveFile.getAbsolutePath(),true, false, new RequestCallBack<File>(){
				private boolean isStart = false;
				@Override
				public void onStart() {
					super.onStart();
					if (testRead == 1){
						pb_book_preview.setEnabled(false);
					}else{
						pb_book_Download.setEnabled(false);
					}
					
				}
				@Override
				public void onSuccess(
						ResponseInfo<File> fileResponseInfo) {

					if (testRead == 1){
						if (isDownload4Book()){ // 试读成功：
							pb_book_preview.setProgress(100);
							pb_book_preview.setEnabled(true);
						}else{
							pb_book_preview.setProgress(-1);
							pb_book_preview.setEnabled(false);
						}
					}else{
						// A full download that verifies locally replaces the Download button with
						// Read at 100 and hides the purchase container.
						if (isDownload4Book()){ // 下载成功：
							pb_book_Read.setVisibility(View.VISIBLE);
							pb_book_Read.setProgress(100);
							ll_container.setVisibility(View.GONE);
							pb_book_Download.setVisibility(View.GONE);
						}else{
							pb_book_Read.setVisibility(View.GONE);						
							ll_container.setVisibility(View.GONE);
							pb_book_Download.setVisibility(View.VISIBLE);
							pb_book_Download.setProgress(-1);
						}
					}
					
					
					System.out.println("下载成功：path="+ fileResponseInfo.result.getPath());
					mBook.setTxtPath(fileResponseInfo.result.getPath());
					System.out.println("下载成功：当前BOOK="+mBook);
					// 图书下载完成，就更新数据库，为图书设置本地路径txtPath字段
					DbUtils booksDb = DzbDbHelper.getBooksDb(BookDetailsActivity.this);
					try {
						booksDb.saveOrUpdate(mBook);
					} catch (DbException e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onLoading(long total, long current,
						boolean isUploading) {
					super.onLoading(total, current, isUploading);
					if (total > 0){
						// For example, 300 of 1200 bytes gives 25; the long arithmetic avoids
						// overflow on large files.
						int progress = (int)(current*100/total);
						if (testRead == 1){
							pb_book_preview.setProgress(progress);
						}else{
							pb_book_Download.setProgress(progress);	
						}
					}else{
						System.out.println("当前书未上架");
					}
				}
				
				@Override
				public void onFailure(HttpException error, String msg) {
					System.out.println("BookDetailsActivity.onFailure.....msg="+msg);
					if (testRead == 1){
						pb_book_preview.setProgress(-1);
						pb_book_preview.setEnabled(true);
					}else{
						pb_book_Download.setProgress(-1);
						pb_book_Download.setEnabled(true);
					}
				}

				@Override
				public void onCancelled() {
					super.onCancelled();
					if (testRead == 1){
						pb_book_preview.setProgress(-1);
					}else{
						pb_book_Download.setProgress(-1);
					}
				}

			});
		}
	}
	
	
	/**
	 * Checks the file again so that txtPath is set before mBook goes to the reader; if no file is
	 * found, it shows a toast instead.
	 */
	private void openBook() {
		if (isDownload4Book()){
		System.out.println("当前BOOK="+mBook);
		Intent intent = new Intent(BookDetailsActivity.this, ViewBookActivity.class);
		intent.putExtra("BOOK", mBook);
		startActivity(intent);
		} else {
			Toast.makeText(BookDetailsActivity.this, "下载的文件无效", Toast.LENGTH_SHORT).show();			
		}

	}
	
	/**
	 * The parameter shadows the field. The database row is deleted first and the file at txtPath
	 * second, so a DbException skips the file deletion. Once the row is gone, isUpdate returns
	 * false.
	 */
	private void doDeleteBook(Context context, Book mBook) {
		
		DbUtils booksDb = DzbDbHelper.getBooksDb(context);
		try {
			booksDb.delete(mBook);
			System.out.println("删除电子书：从数据库中删除");
			
			if (mBook != null && !TextUtils.isEmpty(mBook.getTxtPath())) {
				
				File mFile = new File(mBook.getTxtPath());
				if (mFile.exists()) {					
					mFile.delete();
					System.out.println("删除电子书：" + mFile.getAbsolutePath()
							+ ",存在，已经成功删除");
				} else {
					System.out.println("删除电子书：" + mFile.getAbsolutePath()
							+ ",不存在，不用删除");
					Toast.makeText(context, "文件路径无效", Toast.LENGTH_SHORT).show();
				}
			} else {

				Toast.makeText(context, "下载的文件无效", Toast.LENGTH_SHORT).show();
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 初始化 actionBar
	 */
	private void initActionBar() {
		actionBar4BookListHolder = new ActionBar4BookListHolder(this,
				R.id.mActionBar);
		actionBar4BookListHolder.getmActionBar_leftBtn().setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						BookDetailsActivity.this.onBackPressed();
					}
				});
		actionBar4BookListHolder.getmActionBar_rightBtn().setVisibility(
				View.INVISIBLE);
		actionBar4BookListHolder.getmActionBar_Title().setText("书籍详情");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode is ignored, so any return from the pay page triggers a server check of the
		// purchase.
		switch (requestCode) {
		case Code_Request_Buy:
			Toast.makeText(this, "从支付页面返回", Toast.LENGTH_SHORT).show();
			// 从支付页面返回，查询后台的购买结果，并对其进行处理；
			dealBuyStatus();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// MainActivity is started before the default handling finishes this screen.
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		super.onBackPressed();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		// Only when opened from a notification, the back key is consumed (true is returned), so
		// onBackPressed does not run and this path starts MainActivity and finishes directly.
		if (keyCode == KeyEvent.KEYCODE_BACK && PAGER_OPEN_FROM_NOTIFICATION.equals(src)) {
			// 来源是通知栏，需要重新启动主页面功能
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			finish();
			flag = true;
		}else{
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	
	}
	
	/**
	 * 处理购买的状态
	 */
	private void dealBuyStatus(){
	
		this.bookPayCheckEngine = new BookPayCheckEngine();
		DzbUser dzbUser = DzbDbHelper.isLogin(this);
		if (dzbUser != null){
			bookPayCheckEngine.doTask(mBook.getBookId(), dzbUser.getId(), new HttpResponseListener(){
				@Override
				public void onFailure(HttpException err, String info) {
					Toast.makeText(BookDetailsActivity.this, "同步支付状态失败", Toast.LENGTH_SHORT).show();
					super.onFailure(err, info);
				}
				@Override
				public void onSuccess(ResponseInfo<String> info) {
					super.onSuccess(info);
					bookPayCheckEngine.doJson(info.result);
					if (bookPayCheckEngine.resultCode == 0){ // 正确返回
						if (bookPayCheckEngine.status == 0){
							// 购买成功,需要删除当前书籍的本地信息，让其重新下载
							doDeleteBook(BookDetailsActivity.this, mBook);
							if (isDownload4Book()) { // 如果文件已经下载过了
								pb_book_Read.setVisibility(View.VISIBLE);
								pb_book_Read.setProgress(100);
								ll_container.setVisibility(View.GONE);
								pb_book_Download.setVisibility(View.GONE);
							}else{ // 如果文件还没有下载					
								pb_book_Read.setVisibility(View.GONE);
								ll_container.setVisibility(View.GONE);
								pb_book_Download.setVisibility(View.VISIBLE);							
							}
							Toast.makeText(BookDetailsActivity.this, "购买成功", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(BookDetailsActivity.this, "购买失败", Toast.LENGTH_SHORT).show();
						}
					}
				}
			});		
		}else{
			System.out.println("你还没有登录,");
		}

	}
	/**
	 * 跳转到购买页面
	 */
	private void goBuy(){	
		DzbUser dzbUser = DzbDbHelper.isLogin(this);
		if (dzbUser == null){
			Toast.makeText(this, "请先登录后再购买", Toast.LENGTH_SHORT).show();
		}else{
			bookPayCheckEngine = new BookPayCheckEngine();
			bookPayCheckEngine.doTask(mBook.getBookId(), dzbUser.getId(), new HttpResponseListener(){
				@Override
				public void onFailure(HttpException err, String info) {

					super.onFailure(err, info);
					Toast.makeText(BookDetailsActivity.this, "连接失败", Toast.LENGTH_SHORT).show();
				}
				@Override
				public void onSuccess(ResponseInfo<String> info) {
					super.onSuccess(info);
					bookPayCheckEngine.doJson(info.result);
					if (bookPayCheckEngine.status == 1){ // 未购买，跳转支付页面
						Intent intent = new Intent(BookDetailsActivity.this, BookWebView4PayActivity.class);
						intent.putExtra("BOOK", mBook);
						startActivityForResult(intent, Code_Request_Buy);
					}else{
						Toast.makeText(BookDetailsActivity.this, "已经购买过本书", Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	
		
	}

	@OnClick({ R.id.pb_book_Read, R.id.pb_book_preview, R.id.pb_book_Download,
			R.id.pb_book_buy })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pb_book_Read:// 阅读
				// For the Read button, an older stored version triggers a full re-download
				// (testRead 0) by type; otherwise the book opens. A type that is neither known
				// type does nothing in the update branch.
				if (isUpdate()) {// 是否需要更新书籍
					// 先重置为 --《更新》
					pb_book_Read.setProgress(0);
					pb_book_Read.setText("立即更新");
					if ("bookType".equals(mBook.getType())) {// 书籍
						doDownLoadBook(0); // 下载
					}else if ("newsType"
									.equals(mBook.getType())) {
						doDownLoadMagazine(0);
					}
				} else {
					openBook();// 打开
				}
			
			break;
		case R.id.pb_book_preview://试读
			// For the preview button, an existing file is re-fetched if outdated or opened if
			// current; with no file, a preview download (testRead 1) starts.
			if (isDownload4Book()) {
				if (isUpdate()) {// 是否需要更新书籍
					// 先重置为 --《更新》
					pb_book_preview.setProgress(0);
					pb_book_preview.setText("立即更新");
					if ("bookType".equals(mBook.getType())) {// 书籍
						doDownLoadBook(1); // 下载
					} else if ("newsType"
							.equals(mBook.getType())) {
						doDownLoadMagazine(1);
					}
				} else {
					pb_book_preview.setProgress(100);
					openBook();// 打开
				}
			} else {
				if ("bookType".equals(mBook.getType())) {
					doDownLoadBook(1); // 下载
				} else if ("newsType".equals(mBook.getType())) {
					doDownLoadMagazine(1);
				}
			}
			break;
		case R.id.pb_book_Download:// 下载
			if ("bookType".equals(mBook.getType())) {// 书籍
				doDownLoadBook(0); // 下载
			} else if ("newsType".equals(mBook.getType())) {
				doDownLoadMagazine(0);
			}
			break;

		case R.id.pb_book_buy:
			// Purchase is attempted only for a positive charge, so taps on free books are ignored.
			if (mBook != null && mBook.getCharge() > 0) {// 跳转购买
				goBuy();
			}
			break;
		}

	}
	/**
	 * 判断当前书籍是否需要更新，逻辑处理--》看版本号
	 * @return
	 */
	private boolean isUpdate(){
		boolean needUpdate = false;
		DbUtils booksDb = DzbDbHelper.getBooksDb(this);
		try {
			Book dbBook = booksDb.findById(Book.class, mBook.getBookId());
			if (dbBook != null && dbBook.getVersion() < mBook.getVersion()){
				System.out.println("需要更新:dbBook.getVersion()="+dbBook.getVersion()+",mBook.getVersion()="+mBook.getVersion());
				needUpdate = true;
			}else{
				if (dbBook == null){
					System.err.println("不法判断更新:dbBook="+dbBook+"，mBook.getVersion()="+mBook.getVersion());
				}else{
					System.out.println("不需要更新:dbBook.getVersion()="+dbBook.getVersion()+",mBook.getVersion()="+mBook.getVersion());
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return needUpdate;
		
	}
	
	
}
