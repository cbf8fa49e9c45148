/*
 * Feeds the hall's ListView from a shared list of ContentItem rows, inflating item_additem for
 * each row and reusing recycled views. The item decides which of three row shapes is shown. A
 * search row has an input and a button that asks MainActivity.instance to reopen a game by the
 * typed name. A plain row shows only its label. A non-search row whose from_icon is -1 also gets a
 * clear button that calls MainActivity.instance.deleteCache. The list is held by reference, so
 * callers change the rows by editing listData.
 */
package com.galletro.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

public class AddItemAdapter extends BaseAdapter {

	/**
	 * Public so the hall and the tests can read the rows directly; getCount and getView look at it
	 * on every call, so edits show on the next refresh.
	 */
	public List<ContentItem> listData;
	private Context context;
	private ListView listview;

	public AddItemAdapter(Context context, ListView listview, List<ContentItem> listData) {
		this.context = context;
		this.listview = listview;
		this.listData = listData;
	}

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view keeps the visibility and listeners of whatever row it last showed, so
		// every widget below sets its visibility both ways and gets a fresh listener.
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.item_additem, parent, false);
		}
		ContentItem item = listData.get(position);
		boolean search = item.isEnterGame();
		TextView txt_from = (TextView) view.findViewById(R.id.txt_from);
		txt_from.setText(item.getFrom());
		txt_from.setVisibility(search ? View.GONE : View.VISIBLE);

		final EditText input_search = (EditText) view.findViewById(R.id.input_search);
		input_search.setVisibility(search ? View.VISIBLE : View.GONE);
		Button btn_search = (Button) view.findViewById(R.id.btn_search);
		btn_search.setVisibility(search ? View.VISIBLE : View.GONE);
		btn_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The typed name is trimmed before use, so " 三国 " reopens "三国".
				MainActivity.instance.reopenGame(input_search.getText().toString().trim());
			}
		});

		Button btn_clear = (Button) view.findViewById(R.id.btn_clear);  // 已缓存条目
		// The clear button needs both conditions: a search row never shows it, even if its
		// from_icon is -1.
		btn_clear.setVisibility(!search && item.getFrom_icon() == -1 ? View.VISIBLE : View.GONE);
		btn_clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity.instance.deleteCache();
			}
		});
		return view;
	}
}
