/*
 * Generic ArrayAdapter that inflates one row layout and builds a holder mapping string keys to the
 * row's child views, found by resource ID. The holder is stored as the row's tag, and position,
 * row, holder and item go to a subclass's getCustomView. Recycled rows reuse the tagged holder, so
 * the ID lookups run once per inflated row.
 */
package actualizar.whatsapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.HashMap;
import java.util.List;

public abstract class BaseCustomArrayAdapter<T> extends ArrayAdapter<T> {
	@SuppressWarnings("unused")
	public BaseCustomArrayAdapter(Context context, int viewResourceId) {
		super(context, 0);
	}

	/**
	 * Keys chosen by the subclass, each mapped to a view ID inside the row layout.
	 */
	protected HashMap<String,Integer> viewIds;
	protected int mViewResourceId;
	protected LayoutInflater mInflater;
	
	public BaseCustomArrayAdapter(Context context, int viewResourceId,List<T> items,HashMap<String,Integer> ids) {
		super(context, viewResourceId, items);

		mInflater =
				(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.mViewResourceId=viewResourceId;
		this.viewIds=ids;

	}
	
	public class BaseViewHolder
	{
		protected HashMap<String, View> views;
		
		public BaseViewHolder()
		{
			views=new HashMap<>();
		}
		
	}
	
	protected BaseViewHolder initHolder(View v)
	{
		BaseViewHolder baseHolder=new BaseViewHolder();
		
		for(String key:viewIds.keySet())
		{
			// A key whose ID is not in the row gets a null view in the holder.
			baseHolder.views.put(key,v.findViewById(viewIds.get(key)));
		}
		
		return baseHolder;
	}

	protected View getInflatedView()
	{
		return mInflater.inflate(mViewResourceId, null);
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BaseViewHolder myViewHolder;

		if (convertView == null) {
			convertView = getInflatedView();
			myViewHolder = initHolder(convertView);
			convertView.setTag(myViewHolder);
		} else
			myViewHolder = (BaseViewHolder) convertView.getTag();

		return getCustomView( position,  convertView, parent, myViewHolder,getItem(position));
	}
	
	public abstract View getCustomView(int position, View convertView, ViewGroup parent, BaseViewHolder holder,T item);
	
	
}
