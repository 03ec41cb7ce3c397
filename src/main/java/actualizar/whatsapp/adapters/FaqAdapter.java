/*
 * Binds a FAQ list row by setting the TextView stored under KEY_TITLE in the base holder to the
 * item's title. The recycled or newly inflated row is returned as is.
 */
package actualizar.whatsapp.adapters;

import actualizar.whatsapp.utils.FaqItem;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

public class FaqAdapter extends BaseCustomArrayAdapter<FaqItem> {

    /**
     * Callers must map this key to the title TextView's ID in the ids map, or the holder lookup
     * returns null.
     */
    public final static String KEY_TITLE = "key_title";

    public FaqAdapter(Context context) {
        super(context, 0);
    }

    public FaqAdapter(Context context, int viewResourceId) {
        super(context, viewResourceId);
    }

    public FaqAdapter(Context context, int mViewResourceId,
                      List<FaqItem> items, HashMap<String, Integer> ids) {
        super(context, mViewResourceId, items, ids);
    }


    @Override
    public View getCustomView(int position, View convertView, ViewGroup parent, BaseViewHolder holder, FaqItem items) {


        TextView title = (TextView) holder.views.get(KEY_TITLE);

        title.setText(items.getTitle());


        return convertView;
    }
}
