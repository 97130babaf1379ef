/*
 * Shows a vertical list of book categories for a side panel and reports taps to the host activity.
 * The list always begins with three fixed entries built locally and then appends categories loaded
 * from the server. The type passed to newInstance chooses which fixed entry starts highlighted.
 * The adapter reads the shared mList and its own selectedPos; a tap moves the highlight and calls
 * the host through BookTypeListListener, which the activity must implement before the fragment is
 * attached.
 */
package com.melletec.newfirstreader.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melletec.newfirstreader.R;
import com.melletec.newfirstreader.domain.BookType;
import com.melletec.newfirstreader.listener.HttpResponseListener;
import com.melletec.newfirstreader.tasks.books.BookTypesEngine;
import com.melletec.newfirstreader.tasks.books.BooksEngine;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class BooksListSlidingFragment extends Fragment  {
    
    @ViewInject(R.id.rv_booksType)private RecyclerView rv_booksType;//列表
    private List<BookType> mList=new ArrayList<BookType>();
    /**
     * Twelve icons; rows past the twelfth wrap around through position modulo the array length.
     */
    private int[] icons=new int[]{//类型图片
			R.drawable.icon_books_type0_s,R.drawable.icon_books_type1_s,
			R.drawable.icon_books_type2_s,R.drawable.icon_books_type3_s,
			R.drawable.icon_books_type4_s,R.drawable.icon_books_type5_s,
			R.drawable.icon_books_type6_s,R.drawable.icon_books_type7_s,
			R.drawable.icon_books_type8_s,R.drawable.icon_books_type9_s,
			R.drawable.icon_books_type10_s,R.drawable.icon_books_type11_s};
    private BookTypeAdapter bookTypeAdapter;
    private BookTypesEngine bookTypesEngine;
    /**
     * Read from the arguments and only used to choose which fixed entry starts highlighted.
     */
    private  int mBookType;//图书类型
    /**
     * Set from the host activity in onAttach and cleared in onDetach, so it is only valid while
     * the fragment is attached.
     */
    private BookTypeListListener mCallbacks;//回调接口
    @ViewInject(R.id.tv_title) private TextView tv_title;
    public interface BookTypeListListener {
		/**
		 * Callback for when an item has been selected.
		 */
        void onBookTypeListSelectedCallback(BookType bookType);
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Activity must implement fragment's callbacks.
        try {
            // Fails at attach time with a plain message if the host cannot receive selections.
            mCallbacks = (BookTypeListListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement BookTypeListListener.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drop the reference to the detached activity's callbacks.
        mCallbacks = null;
    }
	/**
	 * Stores the type under "mBookType", the key onCreate reads back.
	 */
	public static BooksListSlidingFragment newInstance(int mBookType) {
		BooksListSlidingFragment fragment = new BooksListSlidingFragment();
		Bundle args = new Bundle();
		args.putInt("mBookType", mBookType);
		fragment.setArguments(args);
		return fragment;
	}
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        	mBookType=getArguments().getInt("mBookType");
        }
    }
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_books_sliding,container, false);
		ViewUtils.inject(this, view);
		// The three fixed entries must be in mList before the adapter is set so the initial
		// highlight points at them; a recreated view starts the list again.
		mList.clear();
		initDate();
		LinearLayoutManager llm = new LinearLayoutManager(getActivity());
		rv_booksType.setLayoutManager(llm);
		rv_booksType.setItemAnimator(new DefaultItemAnimator());
		rv_booksType.setHasFixedSize(false);
		// Maps the requested type to the index of its fixed entry: recommend 0, free 1, newest 2;
		// any other type gives -1, so no row starts highlighted.
		int currentPos=-1;
		switch (mBookType) {
		case BooksEngine.BOOKS_TYPE_RECOMMENT:
			currentPos=0;
			break;
		case BooksEngine.BOOKS_TYPE_FREE:
			currentPos=1;
			break;
		case BooksEngine.BOOKS_TYPE_NEWEST:
			currentPos=2;
			break;
		default:
			break;
		}
		bookTypeAdapter=new BookTypeAdapter(currentPos);
		rv_booksType.setAdapter(bookTypeAdapter);
		doLoadingTypeList();
		return view;
	}
	   /**
		 * 初始化数据
		 */
	  private void  initDate(){
		    // Builds the three fixed leading entries, whose ids reuse the BooksEngine type
		    // constants and whose order must match the indexes chosen in onCreateView.
		    BookType tj=new BookType();
	        tj.setClId(BooksEngine.BOOKS_TYPE_RECOMMENT);//类别ID
	        tj.setClName("推荐");
	        
	        BookType mf=new BookType();
	        mf.setClId(BooksEngine.BOOKS_TYPE_FREE);
	        mf.setClName("免费");
	        
	        BookType zx=new BookType();
	        zx.setClId(BooksEngine.BOOKS_TYPE_NEWEST);
	        zx.setClName("最新");
	        mList.add(tj);
	        mList.add(mf);
	        mList.add(zx);
	  }
	  
      private void  doLoadingTypeList(){
    	  bookTypesEngine=new BookTypesEngine();
    	  bookTypesEngine.doTask(new HttpResponseListener() {
				@Override
				public void onFailure(HttpException err, String info) {
					super.onFailure(err, info);
					Toast.makeText(getActivity(), "加载数据失败", Toast.LENGTH_SHORT).show();
				}
				@Override
				public void onSuccess(ResponseInfo<String> info) {
					super.onSuccess(info);
					List<BookType> list=bookTypesEngine.doJson(info.result);
					if(bookTypesEngine.resultCode==1){
						// A null parse leaves the current rows; a non-null empty list still resets
						// the view to just the three fixed entries.
						if(list!=null){
							// The list is rebuilt as the three fixed entries followed by the
							// server's types, so indexes 0 to 2 keep their meaning; e.g. 5 server
							// types give 8 rows.
							mList.clear();
							initDate();
							mList.addAll(list);
							bookTypeAdapter.notifyDataSetChanged();
						}
					}else{
						Toast.makeText(getActivity(), bookTypesEngine.resultMsg, Toast.LENGTH_SHORT).show();
					}
				}
			}, BookTypesEngine.BOOKS_METHOD_BY_TYPE);
      }
      /**
       * Rows are read straight from mList, and the row at selectedPos is drawn highlighted.
       */
      class BookTypeAdapter extends  RecyclerView.Adapter<RecyclerView.ViewHolder>{
    	  
    	  private int selectedPos=-1;
    	  BookTypeAdapter(int selectedPos){
    		  this.selectedPos=selectedPos;
    	  }
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewtype) {
			  View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_books_sliding_recyclerview,parent, false);
			return new ItemHolder(v);
		}
		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder,int position) {
			ItemHolder itemHolder=(ItemHolder) holder;
            // Background and text color are set in both branches because holders are reused and
            // must not keep an old highlight.
            if(position==selectedPos){
            	 itemHolder.itemView.setBackgroundResource(R.color.color_app_read_theme2);
            	 itemHolder.tv_bookType.setTextColor(getActivity().getResources().getColor(R.color.color_white));
            }else{
            	holder.itemView.setBackgroundResource(R.color.color_white);
            	itemHolder.tv_bookType.setTextColor(getActivity().getResources().getColor(R.color.color_text_hint));
            }
			BookType bookType=mList.get(position);
			// e.g. position 13 with 12 icons shows icons[1].
			itemHolder.iv_bookType.setImageResource(icons[position%icons.length]);
			itemHolder.tv_bookType.setText(bookType.getClName());
		}
		@Override
		public int getItemCount() {
			// Reports zero rows when mList is null instead of failing.
			return mList==null?0:mList.size();
		}
		class ItemHolder extends RecyclerView.ViewHolder{
			@ViewInject(R.id.iv_bookType)ImageView iv_bookType;//类型图片
			@ViewInject(R.id.tv_bookType)TextView tv_bookType;//类别名称
			public ItemHolder(View view) {
				super(view);
				ViewUtils.inject(this, view);
				
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Selection moves to the clicked row's position; a full rebind clears the
						// old highlight and paints the new one before the host is told which
						// BookType was picked.
						selectedPos=ItemHolder.this.getPosition();
						notifyDataSetChanged();
	    				mCallbacks.onBookTypeListSelectedCallback(mList.get(selectedPos));
					}
				});
			}
		}
      }
}
