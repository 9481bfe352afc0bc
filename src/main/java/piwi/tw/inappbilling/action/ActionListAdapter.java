/*
 * Adapts a list of row maps to a list view. It builds an ActionItem for a row only when getView is
 * called for it, and caches it by position in a parallel list. getCount follows the map list but
 * getItem reads the cache, so getItem works only for positions that getView has already built.
 * Each row view carries its ActionItem as its tag, and that tag decides whether a recycled view
 * can be kept.
 */
package piwi.tw.inappbilling.action;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import piwi.tw.inappbilling.util.ResourceIds;

public final class ActionListAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	private Context context = null;
	private List<ActionItem> items = null;
	private List<Map<String, Object>> data;

	public ActionListAdapter(final Context context, final List<Map<String, Object>> data) {
		this.context = context;
		this.data = data;
		this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.items = new ArrayList<ActionItem>();
	}
	
	public final int getCount() {
		return data.size();
	}

	public final Object getItem(int position) {
		// 從ArrayList中返回指定位置的Item
		return items.get(position);
	}

	public final long getItemId(int position) {
		return 0;
	}

	public final View getView(final int position, final View convertView, final ViewGroup parent) {
		int listItemId = ResourceIds.getLayoutId(context, "actions_listview_item");
		View v = convertView;
		// 首先判斷v是否重用若返回null則實例化 v; a view that shows another position's item is built anew
		if (v == null || v.getTag() == null || items.size() <= position || v.getTag() != items.get(position)) {
			v = inflater.inflate(listItemId, null);

			// 獲得一個<ArrayList<HashMap<String, Object>>> 所以先獲得列表項的HashMap
			Map<String, Object> mapData = data.get(position);
			// Each map must hold TYPE, TITLE, IMG and TARGET; a missing key makes toString throw,
			// and a non-numeric TYPE makes parseInt throw. BITMAP may be absent, which leaves the
			// bitmap null.
			ActionItem action = new ActionItem(this,
								Integer.parseInt(mapData.get("TYPE").toString()),
								mapData.get("TITLE").toString(),
								mapData.get("IMG").toString(),
								mapData.get("TARGET").toString(),
								(Bitmap) mapData.get("BITMAP"));
			v.setTag(action);
			// A position beyond the cache is appended and a cached one is replaced; for example,
			// with 2 cached items, position 2 appends and position 0 replaces index 0.
			if (items.size() <= position) {
				items.add(action);
			} else {
				items.set(position, action);
			}
		}

		ActionItem item = (ActionItem) v.getTag();
		// 把圖片放進 Image View
		ImageView img = (ImageView) v.findViewById(ResourceIds.getViewId(parent.getContext(), "imgAction"));
		// A null bitmap leaves whatever image the inflated layout already shows.
		if (item.bitmap != null) {
			img.setImageBitmap(item.bitmap);
		}
		return v;
	}
}
