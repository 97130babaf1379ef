/*
 * Shows the description tab of one book: its intro, its author intro, a paid or free label and a
 * grid of related books. The book arrives through the fragment arguments. Creating the view first
 * requests fuller details by the book's id, and only a successful reply makes initContent fill the
 * text views and start the request for similar books. That second reply refills similarList, which
 * the grid adapter shares, so tapping a cell opens that book's details screen, while the more link
 * opens a list of books of the same type.
 */
package com.melletec.newfirstreader.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melletec.newfirstreader.BookDetailsActivity;
import com.melletec.newfirstreader.BookListActivity;
import com.melletec.newfirstreader.R;
import com.melletec.newfirstreader.domain.Book;
import com.melletec.newfirstreader.domain.ContentPager;
import com.melletec.newfirstreader.listener.HttpResponseListener;
import com.melletec.newfirstreader.tasks.books.BooksEngine;
import com.melletec.newfirstreader.utils.ImageLoaderUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

public class BooksDescFragment extends Fragment  {
    
   /**
    * Starts as the Book passed to newInstance and is replaced by the first Book of a successful
    * details response; its id and type drive both requests and the more-related link.
    */
   private Book mBook;
    /**
     * Shared by reference with GridViewAdapter, so clearing and refilling this list followed by
     * notifyDataSetChanged is how the grid gets new items; the item click lookup by position also
     * reads it.
     */
    private List<Book> similarList=new ArrayList<Book>(); 
    @ViewInject(R.id.tv_book_desc)private TextView tv_book_desc;
  	@ViewInject(R.id.tv_book_author_desc)private TextView tv_book_author_desc;
  	@ViewInject(R.id.gv_books)private GridView gv_books;
  	private GridViewAdapter adapter;
  	@ViewInject(R.id.tv_book_read_type)private TextView tv_book_read_type;
  	@ViewInject(R.id.tv_book_more) private TextView tv_book_more;
	/**
	 * Packs the book into the arguments under "BOOK", the key onCreate reads back, so the book is
	 * available again when the framework recreates the fragment.
	 */
	public static BooksDescFragment newInstance(Book book) {
		BooksDescFragment fragment = new BooksDescFragment();
		Bundle args = new Bundle();
		args.putParcelable("BOOK", book);
		fragment.setArguments(args);
		return fragment;
	}
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        	mBook = getArguments().getParcelable("BOOK");
        }
    }
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_book_details_desc,container, false);
		ViewUtils.inject(this, view);
		// mBook must already be set here, because the details request reads its id.
		doLoadingBookDetails();
		// The adapter receives similarList itself rather than a copy, so later refills are seen by
		// the grid.
		adapter=new GridViewAdapter(similarList);
		gv_books.setAdapter(adapter);
		gv_books.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// position indexes the same list the adapter shows, so the clicked cell maps to
				// the book opened in a new details screen.
				Book book=similarList.get(position);
				final Intent intent = new Intent(getActivity(), BookDetailsActivity.class);
				intent.putExtra("BOOK", book);
				startActivity(intent);
			}
		}); 
		return view;
	}
    @OnClick({
        R.id.tv_book_more})
    public void onClick(View v){
    	switch (v.getId()) {
		
		case R.id.tv_book_more://更多相关
			Intent intent = new Intent(getActivity(), BookListActivity.class);
			// The list screen gets the current book's type, a fixed title and this class's simple
			// name as source tag, e.g. SRC="BooksDescFragment".
			intent.putExtra("BooksType", mBook.getBookType());
			intent.putExtra("Title", "更多相关");
			intent.putExtra("SRC", BooksDescFragment.class.getSimpleName());
			getActivity().startActivity(intent);
			break;

		default:
			break;
		}
    }
  /**
   *  加载相关图书
   */
    private void doLoadingSimilarBooks(){
  	  final BooksEngine booksEngine=new BooksEngine();
	  HttpResponseListener httpResponseListener=new HttpResponseListener() {
			@Override
			public void onFailure(HttpException err, String info) {
				super.onFailure(err, info);
				 System.out.println("加载相关：网络连接失败");
			}
			@Override
			public void onSuccess(ResponseInfo<String> info) {
				super.onSuccess(info);
				List<Book> books=booksEngine.doJson(info.result);
				// Only resultCode 1 counts as success; a successful but empty result leaves the
				// similar books already shown unchanged.
				if(booksEngine.resultCode==1){
					if(books.size()>0){
						similarList.clear();
						similarList.addAll(books);
						adapter.notifyDataSetChanged();
					}
				}else{
					 System.out.println("加载相关书失败:  msg="+booksEngine.resultMsg);
				}
			}
		};
	  // Uses the type and id of mBook as refreshed by the details response, since this runs from
	  // initContent.
	  booksEngine.doTask4Similar(httpResponseListener,mBook.getBookType(),mBook.getBookId());
    }
    /**
     * 初始化内容
     */
    private void initContent(){
    	if(mBook!=null){
    		tv_book_desc.setText(mBook.getBookIntroduce());
    		tv_book_author_desc.setText(mBook.getAuthorIntroduce());
    		// A charge above zero labels the work paid; zero or less labels it free.
    		tv_book_read_type.setText("作品类型："+(mBook.getCharge()>0?"付费作品":"免费作品"));
    		doLoadingSimilarBooks();
    	}
    	
    }
    /**
     *  加载图书详情
     */
    private void  doLoadingBookDetails(){
  	  final BooksEngine booksEngine=new BooksEngine();
  	  ContentPager mContentPager=new ContentPager();
  	  // Details are requested by the book id only; the rest of the passed-in book stays in use
  	  // until the response arrives.
  	  mContentPager.setContentId(mBook.getBookId());
  	  booksEngine.doTask(mContentPager, new HttpResponseListener() {
			@Override
			public void onFailure(HttpException err, String info) {
				super.onFailure(err, info);
				// The response can arrive after the fragment has left its activity; returning then
				// avoids building a Toast with no context.
				if (getActivity() == null) return;
				Toast.makeText(getActivity(), "加载详细信息失败", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onSuccess(ResponseInfo<String> info) {
				super.onSuccess(info);
				if (getActivity() == null) return;
				List<Book> books=booksEngine.doJson(info.result);
				if(booksEngine.resultCode==1){
					if(books.size()>0){
						Book book=books.get(0);
						// A null first element keeps the existing mBook, but the page is still
						// filled and the similar request still sent.
						if(book!=null){
							mBook=book;
						}
						initContent();
					}
				}else{
					Toast.makeText(getActivity(),booksEngine. resultMsg, Toast.LENGTH_SHORT).show();
				}
			}
		}, BooksEngine.BOOKS_TYPE_DETAILS);
    }
   /**
    * Grid adapter for similar books; the list it holds is the fragment's similarList, not a copy.
    */
   class GridViewAdapter extends BaseAdapter{
		private List<Book> books=new ArrayList<Book>();
		public GridViewAdapter(List<Book> books){
			this.books=books;
		}
		@Override
		public int getCount() {
			return books.size();
		}@Override
		public Object getItem(int position) {
			return books.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		class ViewHolder {
			@ViewInject(R.id.iv_bookImg)ImageView iv_bookImg;
			@ViewInject(R.id.tv_bookName)TextView tv_bookName;
			@ViewInject(R.id.tv_bookAuthor)TextView tv_bookAuthor;
			@ViewInject(R.id.tv_bookPrice)TextView tv_bookPrice;
	     }
		@Override
		public View getView(int position, View convertView,
				ViewGroup parent) {
	        final ViewHolder holder;
			// Each cell is inflated once; its injected holder is kept in the view tag and pulled
			// back when the grid recycles the view.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_books_type_grid_item_sim,parent, false);
			    holder= new ViewHolder();
			    ViewUtils.inject(holder,convertView);
			    convertView.setTag(holder);
			} else {
				holder=(ViewHolder) convertView.getTag();
			}
			Book book=books.get(position);
			ImageLoaderUtils.displayImg4Book(getActivity(), holder.iv_bookImg, book.getBookImg());
			holder.tv_bookName.setText(book.getBookName());
			holder.tv_bookAuthor.setText(book.getAuthor());
			// Exactly 0 shows the free label; any other charge is formatted to two decimals, e.g.
			// 12.5 becomes ￥12.50.
			holder.tv_bookPrice.setText((book.getCharge()==0.0f?"免费":"￥"+String.format("%.2f", book.getCharge())));
			return convertView;
		}
	
}
}
