/*
 * Builds a side menu with a search box, a vertical radio group of category tabs loaded from the
 * server, a grid showing the checked tab's entries, and a colored bar that slides beside the
 * checked tab. The categories are fetched once into listList, and doInitMenu then creates one
 * radio button per entry, tagged with its index, and checks the first after layout. Each check
 * change reports the index to the host activity, moves the bar and fills the grid. The last tab is
 * treated as the user's subscriptions: it is rebuilt from the server whenever it is checked or a
 * subscription-change broadcast arrives. Grid taps open a second-level list, a book list or the
 * add-subscription screen.
 */
package com.melletec.newfirstreader.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.melletec.newfirstreader.BookListActivity;
import com.melletec.newfirstreader.ClassifySecendListActivity;
import com.melletec.newfirstreader.LiveActivity;
import com.melletec.newfirstreader.NewsAddSubscribeActivity;
import com.melletec.newfirstreader.NewsSearchActivity;
import com.melletec.newfirstreader.R;
import com.melletec.newfirstreader.domain.Classify;
import com.melletec.newfirstreader.domain.ClassifyList;
import com.melletec.newfirstreader.domain.DzbUser;
import com.melletec.newfirstreader.domain.NewsSubscribe;
import com.melletec.newfirstreader.listener.HttpResponseListener;
import com.melletec.newfirstreader.tasks.classify.ClassifyListEngine;
import com.melletec.newfirstreader.tasks.subscribe.SubscribeEngine;
import com.melletec.newfirstreader.utils.AnimaUtils;
import com.melletec.newfirstreader.utils.DisplayUtil;
import com.melletec.newfirstreader.utils.DzbDbHelper;
import com.melletec.newfirstreader.utils.ImageLoaderUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 首页 侧拉菜单
 */
public class HomeSlidingFragment extends Fragment {
	@ViewInject(R.id.et_searchNews)
	private EditText et_searchNews;
	@ViewInject(R.id.tv_searchNews)
	private TextView tv_searchNews;
	
	@ViewInject(R.id.mRadiogroup)
	private RadioGroup mRadiogroup;
	@ViewInject(R.id.mGridView)
	private GridView mGridView;
	@ViewInject(R.id.tabscrip_line)
	private TextView tabscrip_line;
	
	
	/**
	 * Categories in tab order; a tab's tag is its index here. The last entry's inner list is
	 * rewritten in place by doListSubscribeTask. Because this is a fragment field, it outlives a
	 * recreated view.
	 */
	private ArrayList<ClassifyList> listList = new ArrayList<ClassifyList>();

	/**
	 * Tab colors repeat by index modulo six, so tab 7 uses 7 % 6 = 1, the second color, for both
	 * its text and the indicator bar.
	 */
	private int[] colorIDs = { //
			R.color.menu_tab_selector_01_color, //
			R.color.menu_tab_selector_02_color, //
			R.color.menu_tab_selector_03_color, //
			R.color.menu_tab_selector_04_color, //
			R.color.menu_tab_selector_05_color, //
			R.color.menu_tab_selector_06_color //
	};
	/**
	 * Tab i is given rbIds[i] as its view id, so a tab can be found or checked by index alone.
	 */
	public int[] rbIds = { R.id.id_0, R.id.id_1, R.id.id_2, R.id.id_3, R.id.id_4, R.id.id_5, R.id.id_6, R.id.id_7,
			R.id.id_8, R.id.id_9, R.id.id_10 };

	/**
	 * Host activity, set in onAttach and cleared in onDetach.
	 */
	private SlidingMenuCallbacks mCallbacks;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_slidingmenu_main, container, false);
		ViewUtils.inject(this, root);
		
		tv_searchNews.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				doSearchNews();
			}
		});
		
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// The checked tab's tag tells which listList entry the grid is showing.
				int tabId = mRadiogroup.getCheckedRadioButtonId();
				RadioButton rb = (RadioButton)mRadiogroup.findViewById(tabId);
				int pos = (Integer) rb.getTag();
				if(pos == mRadiogroup.getChildCount()-1) {//是 可以 编辑的  订阅
					// On the subscription tab, cell 0 is the placeholder entry that
					// doListSubscribeTask puts first, so tapping it opens the add screen.
					if(position == 0) {
						doAddSubscribe();
					} else {
						onItemClickListener(position);
					}
				} else {//其他普通Tab 选项卡
					// A tab whose category id is 337 opens a book list for the tapped entry; every
					// other tab opens the second-level list.
					if(listList.get(pos).getId()==337) {
						onReaderItemClickListener(pos, position);
					} else {
						Classify classify = listList.get(pos).getClassifyList().get(position);
						onItemClickListener(position);
					}
				}
			}
		});
		
		
		mRadiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				int checkedRadioButtonId = mRadiogroup.getCheckedRadioButtonId();
				System.out.println("checkedId=" + checkedId + ",checkedRadioButtonId=" + checkedRadioButtonId);
				RadioButton rb = (RadioButton) mRadiogroup.findViewById(checkedRadioButtonId);
				if (rb != null) {
					int pos = (Integer) rb.getTag();
					// Set only while setGroupButtonChecked runs, so a tab change made by the
					// activity is not echoed back to it.
					if(!isHomeCallBack) {
						mCallbacks.onMenuItemSelected(pos);//传递Tab 回调选中的位置
					}
					tabscrip_line.setBackgroundColor(getResources().getColor(colorIDs[pos % colorIDs.length]));
					doAsyncTabScrip(rb);
					System.err.println("当前TabMenu  位置=" + pos + ",id=" + checkedId);
					ClassifyList classifyList = listList.get(pos);
					
					// The subscription tab reloads its entries from the server each time it is
					// checked; other tabs get an adapter over their stored list.
					if(pos == mRadiogroup.getChildCount()-1) {
						System.out.println("走这里了。。。订阅 Tab");
						doListSubscribeTask(classifyList);
					} else {
						System.out.println("走这里了。。。其他  Tab");
						GridViewAdapter adapter = new GridViewAdapter(getActivity(),classifyList);
						mGridView.setAdapter(adapter);
					}
				}
			}
		});
		
		dofillTask();
		
		//注册订阅变更广播Receiver
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION);
		// The receiver is registered here and unregistered in onDestroyView, so the two calls must
		// stay paired with the view's lifetime.
		filter.setPriority(Integer.MAX_VALUE);
		subscribeChangeReceiver = new SubscribeChangeReceiver();
		getActivity().registerReceiver(subscribeChangeReceiver, filter);
		
		return root;
	}

	private void goXuanLiveWeb() {
		Intent intent = new Intent(getActivity(), LiveActivity.class);
		getActivity().startActivity(intent);
	}

	/**
	 * check() fires onCheckedChanged synchronously, so the listener sees true only for changes
	 * started here.
	 */
	private boolean isHomeCallBack = false;
	public void setGroupButtonChecked(int position) {
		System.out.println("用户Activity 回调，设置选择的Tab="+position);
		// Positions at or past the tab count are only logged. Before the menu is built the count
		// is 0, so every call is ignored.
		if(position<mRadiogroup.getChildCount()) {
			isHomeCallBack = true;
			mRadiogroup.check(rbIds[position]);
			isHomeCallBack = false;
		} else {
			System.out.println("当前位置tab无效：position="+position);
		}
		
	}
	private SubscribeChangeReceiver subscribeChangeReceiver;
	public static final String ACTION = "com.melletec.newfirstreader.Notification_Subscribe";
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		getActivity().unregisterReceiver(subscribeChangeReceiver);
	}
	
	
	
	
	/**
	 * Sets the bar's height to the button's and offsets it by the button's top minus the bar's
	 * layout top. For example, a bar laid out at 0 and a button at 240 gives translationY 240.
	 * getTop ignores translation, so each call replaces the previous offset rather than adding to
	 * it.
	 */
	private void doAsyncTabScrip(RadioButton bt) {
		int h = bt.getMeasuredHeight();
		tabscrip_line.getLayoutParams().height = h;
		
		int mTop = bt.getTop();
		int mBottom = bt.getBottom();
		
		int oldTop = tabscrip_line.getTop();
		ViewCompat.setTranslationY(tabscrip_line, mTop - oldTop);
	}
	/**
	 * The entry's clId must be numeric text once trimmed, otherwise parseInt throws.
	 */
	private void onReaderItemClickListener(int pos, int position) {
		ClassifyList classifyList = listList.get(pos);
		Classify classify = classifyList.getClassifyList().get(position);
		Intent intent = new Intent(getActivity(), BookListActivity.class);
		intent.putExtra("BooksType", Integer.parseInt(classify.getClId().trim()));
		intent.putExtra("Title", classify.getClName());
		intent.putExtra("SRC", HomeSlidingFragment.class.getSimpleName());
		getActivity().startActivity(intent);
	}
	
	/**
	 * Needs a logged-in user. The full category list goes to the add screen, and request code 1000
	 * is started from the activity, so the result is delivered there.
	 */
	private void doAddSubscribe() {
		DzbUser dzbUser = DzbDbHelper.isLogin(getActivity());
		if(dzbUser==null) {
			Toast.makeText(getActivity(), "请先登录后，再订阅", Toast.LENGTH_SHORT).show();
			return ;
		}
		
		Intent intent = new Intent(getActivity(), NewsAddSubscribeActivity.class);
		intent.putParcelableArrayListExtra("listList", listList);
		getActivity().startActivityForResult(intent, 1000);
	}
	private void doSearchNews() {
		// Whitespace-only input counts as empty: it shows a toast and shakes the field instead of
		// searching.
		String content = et_searchNews.getText().toString().trim();
		if(TextUtils.isEmpty(content)) {
			Toast.makeText(getActivity(), "请输入搜索内容", Toast.LENGTH_SHORT).show();
			AnimaUtils.doShake4Translate(getActivity(), et_searchNews);
			return;
		} else {
			Intent intent = new Intent(getActivity(), NewsSearchActivity.class);
			intent.putExtra("content", content);
			getActivity().startActivity(intent);
		}
		
		
		
	}
	private void dofillTask() {
		// An empty list means no categories have been loaded yet, so a recreated view builds its
		// menu from the loaded list instead of requesting it again.
		if(listList.isEmpty()) {
			
			final ClassifyListEngine listEngine = new ClassifyListEngine();
			listEngine.doTask(new HttpResponseListener() {
				@Override
				public void onFailure(HttpException err, String info) {
					super.onFailure(err, info);
					// The fragment may have been detached before the response arrives, and then
					// there is no context for a toast.
					if (getActivity() == null) return;
					Toast.makeText(getActivity(), "连接失败", Toast.LENGTH_SHORT).show();
				}
				
				@Override
				public void onSuccess(ResponseInfo<String> info) {
					super.onSuccess(info);
					if (getActivity() == null) return;
					List<ClassifyList> classifyListList = listEngine.doJson(info.result);
					// A resultCode of 0 means the parsed list is valid; it is appended and the
					// tabs are built from it.
					if(listEngine.resultCode==0) {
						listList.addAll(classifyListList);
						doInitMenu();
					} else {
						Toast.makeText(getActivity(), listEngine.resultMsg, Toast.LENGTH_SHORT).show();
					}
				}
			});
		} else {
			doInitMenu();
		}
	}
	
	/**
	 * Runs in three stages: it makes the list start with a placeholder entry and shows it at once,
	 * looks up the stored user, then replaces the list with that user's subscriptions. If the
	 * first entry lacks the "subscribe" marker, the whole list is cleared down to the placeholder.
	 * For example, three server entries become one cell.
	 */
	private void doListSubscribeTask(final ClassifyList classifyList) {
		{//先显示上次缓存的 登录用户个性化订阅
			List<Classify> cls = classifyList.getClassifyList();
			if(cls.size()==0 || !cls.get(0).getHigherId().equals("subscribe")){
				Classify classify = new Classify();
				classify.setHigherId("subscribe");
				classifyList.getClassifyList().clear();
				classifyList.getClassifyList().add(0, classify);
			}
			// A broadcast can call this while another tab is shown, so the grid is replaced only
			// when the last tab is checked.
			if (mRadiogroup.getCheckedRadioButtonId() == rbIds[mRadiogroup.getChildCount()-1]) {
				GridViewAdapter adapter = new GridViewAdapter(getActivity(),classifyList);
				mGridView.setAdapter(adapter);
			}
		}
		DzbUser dzbUser = null;
		try {
			dzbUser = DzbDbHelper.getDzbUserDb(getActivity()).findFirst(DzbUser.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		// With no stored user, nothing is requested and the grid keeps just the placeholder.
		if(dzbUser==null) {
			System.out.println("请先登录后，再查询订阅");
		} else {
			final SubscribeEngine subscribeEngine = new SubscribeEngine();
			subscribeEngine.doList(dzbUser, new HttpResponseListener() {
				
				@Override
				public void onStart() {
					super.onStart();
					// Repeats the placeholder check in case the list changed between the call and
					// the start of the request.
					List<Classify> cls = classifyList.getClassifyList();
					if(cls.size()==0 || !cls.get(0).getHigherId().equals("subscribe")){
						Classify classify = new Classify();
						classify.setHigherId("subscribe");
						classifyList.getClassifyList().clear();
						classifyList.getClassifyList().add(0, classify);
					}
				}
				
				@Override
				public void onFailure(HttpException err, String info) {
					super.onFailure(err, info);
					if (getActivity() == null) return;
					Toast.makeText(getActivity(), "连接失败", Toast.LENGTH_SHORT).show();
				}
				
				@Override
				public void onSuccess(ResponseInfo<String> info) {
					super.onSuccess(info);
					if (getActivity() == null) return;
					List<NewsSubscribe> list = subscribeEngine.doJson(info.result);
					if(subscribeEngine.resultCode==0) {

						
						// Rebuilds the list as the placeholder followed by one entry per
						// subscription, using rssColumnId as the entry id. Two subscriptions give
						// a grid of three cells.
						classifyList.getClassifyList().clear();
						{
							List<Classify> cls = classifyList.getClassifyList();
							if(cls.size()==0 || !cls.get(0).getHigherId().equals("subscribe")){
								Classify classify = new Classify();
								classify.setHigherId("subscribe");
								classifyList.getClassifyList().add(0, classify);
							}
						}
						for (int i = 0; i < list.size(); i++) {
							NewsSubscribe subscribe = list.get(i);
							Classify classify = new Classify();
							classify.setClId(subscribe.getRssColumnId());
							classify.setClName(subscribe.getClName());
							classify.setClUrl(subscribe.getClUrl());
							classifyList.getClassifyList().add(classify);
						}
						
						// The user may have switched tabs during the request, so the checked tab
						// is read again. Only the subscription tab gets the rebuilt list;
						// otherwise the grid is reset to the checked tab's own list.
						int checkedRadioButtonId = mRadiogroup.getCheckedRadioButtonId();
						RadioButton rb = (RadioButton) mRadiogroup.findViewById(checkedRadioButtonId);
						if (rb != null) {
							int pos = (Integer) rb.getTag();
							ClassifyList cl = listList.get(pos);
							if(pos == mRadiogroup.getChildCount()-1) {
								
								GridViewAdapter adapter = new GridViewAdapter(getActivity(),classifyList);
								mGridView.setAdapter(adapter);
							} else {
								GridViewAdapter adapter = new GridViewAdapter(getActivity(),cl);
								mGridView.setAdapter(adapter);
							}
						}
					} else {
						Toast.makeText(getActivity(), subscribeEngine.resultMsg, Toast.LENGTH_SHORT).show();
					}
				}
				
			});
		}
	}
	private void doInitMenu() {
		LayoutInflater inflater = getActivity().getLayoutInflater();
		for (int i = 0; i < listList.size(); i++) {
			String tabName = listList.get(i).getName();
			RadioButton radio_bt_item = (RadioButton) inflater.inflate(R.layout.item_menu_radio_button, mRadiogroup, false);
			radio_bt_item.setText(tabName);
			radio_bt_item.setTextColor(getResources().getColorStateList(colorIDs[i % colorIDs.length]));

			// Tab names containing digits get a space after each digit and a taller button
			String regex = "[0-9]+?";
			Pattern p = Pattern.compile(regex);
			Matcher m = p.matcher(tabName);
			StringBuffer buffer = new StringBuffer();
			// For example, "A12B" becomes "A1 2 B" after trimming, and the button is set 130 dp
			// tall.
			if (m.find()) {
				for (int j = 0; j < tabName.length(); j++) {
					if (Character.isDigit(tabName.charAt(j))) {
						buffer.append(tabName.charAt(j) + " ");
					} else {
						buffer.append(tabName.charAt(j));
					}
				}
				radio_bt_item.setText(buffer.toString().trim());
				// The layout params exist because the button was inflated against mRadiogroup
				// without being attached.
				radio_bt_item.getLayoutParams().height = DisplayUtil.dip2px(radio_bt_item.getContext(), 130.0F);
			}
			radio_bt_item.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
				}
			});
			radio_bt_item.setId(rbIds[i]);
			radio_bt_item.setTag(i);
			// Every tab except the last gets a 50 by 1 pixel divider drawn below it.
			if (i != listList.size() - 1) {
				Drawable line = getResources().getDrawable(R.drawable.navleft_horizontal_menu_divider);
				line.setBounds(0, 0, 50, 1);
				radio_bt_item.setCompoundDrawables(null, null, null, line);
			}
			mRadiogroup.addView(radio_bt_item);
		}
		// Posted so that it runs after layout, when the first button's height and top are known.
		// The bar is placed over it, and checking it then fires the listener, which reports
		// position 0 and fills the grid.
		mRadiogroup.post(new Runnable() {
			@Override
			public void run() {
				RadioButton rb = (RadioButton)mRadiogroup.getChildAt(0);
				int h = rb.getMeasuredHeight();
				tabscrip_line.getLayoutParams().height = h;
				
				int mTop = rb.getTop();
				int mBottom = rb.getBottom();
				tabscrip_line.layout(tabscrip_line.getLeft(), mTop, tabscrip_line.getRight(), mBottom);
						
				mRadiogroup.check(mRadiogroup.getChildAt(0).getId());
			}
		});
	}

	/**
	 * Sends the whole category and the tapped index. On the subscription tab the index counts the
	 * placeholder at 0.
	 */
	private void onItemClickListener(int position) {
		int tabId = mRadiogroup.getCheckedRadioButtonId();
		RadioButton rb = (RadioButton)mRadiogroup.findViewById(tabId);
		int pos = (Integer) rb.getTag();
		ClassifyList classifyList = listList.get(pos);
		Intent intent = new Intent(getActivity(), ClassifySecendListActivity.class);
		intent.putExtra("position", position);
		intent.putExtra("classifyList", classifyList);
		getActivity().startActivity(intent);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host must implement SlidingMenuCallbacks; otherwise attaching fails with a
			// ClassCastException.
			mCallbacks = (SlidingMenuCallbacks) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mCallbacks = null;
	}

	/**
	 * Reads the wrapped category's list on every call rather than copying it. Each tab change sets
	 * a new adapter instead of notifying this one.
	 */
	class GridViewAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater inflater;
		private ClassifyList classifyList;

		public GridViewAdapter(Activity context,ClassifyList classifyList) {
			this.context = context;
			this.inflater = context.getLayoutInflater();
			this.classifyList = classifyList;
		}

		@Override
		public int getCount() {
			return classifyList.getClassifyList().size();
		}

		@Override
		public Object getItem(int position) {
			return classifyList.getClassifyList().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			// Reuses recycled cells through a ViewHolder stored as the view's tag, so injection
			// runs once per cell view.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_gridview_slidingmenu, parent, false);
				holder = new ViewHolder();
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Classify classify = classifyList.getClassifyList().get(position);
			String iconUrl = classify.getClUrl();
			// Whether cells are drawn as subscriptions depends on the tab checked now, not on
			// which list this adapter holds.
			int tabId = mRadiogroup.getCheckedRadioButtonId();
			RadioButton rb = (RadioButton)mRadiogroup.findViewById(tabId);
			int pos = (Integer) rb.getTag();
			if(pos == mRadiogroup.getChildCount()-1) {//是 可以 编辑的  订阅
				// The placeholder is recognized by its "subscribe" parent id and drawn as a fixed
				// add icon and label.
				if("subscribe".equals(classify.getHigherId())) {
					holder.item_icon.setImageResource(R.drawable.icon_add_subscribe);
					holder.item_text.setText("添加订阅");
				} else {
					ImageLoaderUtils.displayImg4MenuIcon(getActivity(), holder.item_icon, iconUrl, mGridView,R.drawable.icon_reader_def);
					holder.item_text.setText(classify.getClName());
				}
			} else {
				ImageLoaderUtils.displayImg4MenuIcon(getActivity(), holder.item_icon, iconUrl, mGridView,R.drawable.icon_reader_def);
				holder.item_text.setText(classify.getClName());
			}
			return convertView;
		}
		class ViewHolder {
			@ViewInject(R.id.item_icon)
			ImageView item_icon;
			@ViewInject(R.id.item_text)
			TextView item_text;
		}
	}
	
	
	/**
	 * Lets the host activity learn the index of each tab the user selects.
	 */
	public interface SlidingMenuCallbacks {
		void onMenuItemSelected(int position);
	}
	
	class SubscribeChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			
			// Any subscription-change broadcast reloads the last tab's list, whichever tab is
			// checked at the time; before the menu is built there is no such tab.
			if (mRadiogroup.getChildCount() == 0) return;
			ClassifyList classifyList = listList.get(mRadiogroup.getChildCount()-1);
			doListSubscribeTask(classifyList);
		}
	}
	
}
