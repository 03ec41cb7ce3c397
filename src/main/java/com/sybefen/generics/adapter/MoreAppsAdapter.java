/*
 * Shows a list of AppInfoModel entries as cards with an icon, a localized title and a description,
 * and opens an app's URL when its card is tapped. The list comes from a constructor or setApps,
 * and onBindViewHolder fills each card from the item at its position. The device locale is read
 * once, at construction, and used for every bind. An optional listener is told of each click
 * before the URL is opened.
 */
package com.sybefen.generics.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.sybefen.generics.R;
import com.sybefen.generics.model.AppInfoModel;
import com.sybefen.generics.model.LocalizedAppInfo;
import com.sybefen.generics.moreapps.MoreAppsListener;

import java.util.List;
import java.util.Locale;

public class MoreAppsAdapter extends RecyclerView.Adapter<MoreAppsAdapter.MoreAppsViewHolder> {

    private List<AppInfoModel> apps;
    private Context context;
    private MoreAppsListener listener;
    private Locale locale;

    public MoreAppsAdapter(List<AppInfoModel> apps, Context context){
        this.apps = apps;
        // The application context is kept, so the adapter holds no reference to the calling
        // activity.
        this.context = context.getApplicationContext();
        this.locale = this.context.getResources().getConfiguration().locale;
    }

    /**
     * The listener is optional: with the two-argument constructor it stays null and clicks only
     * open the URL.
     */
    public MoreAppsAdapter(List<AppInfoModel> apps, Context context, MoreAppsListener listener) {
        this(apps, context);
        this.listener = listener;
    }

    /**
     * Replaces the list and rebinds every visible row, since the whole data set may have changed.
     */
    public void setApps(List<AppInfoModel> apps){
        this.apps = apps;
        notifyDataSetChanged();
    }

    @Override
    public MoreAppsViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The parent is passed so the card's layout params apply, but the view is not attached
        // here, because RecyclerView attaches it itself.
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_base_more_apps, viewGroup, false);
        return new MoreAppsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MoreAppsViewHolder holder, final int position) {
        final AppInfoModel appInfo = apps.get(position);

        //apply glide to thumbnail
        String image = appInfo.getThumbnail();
        // Images skip the memory cache but are kept on disk, and a failed load shows the error
        // drawable.
        Glide.with(context).load(image)
                .error(R.drawable.thumbnail_error)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.iconImage);
        // An app with no text in the device language, English or Spanish shows empty texts.
        LocalizedAppInfo localizedAppInfo = appInfo.getLocalizedAppInfo(locale);
        holder.titleText.setText(localizedAppInfo != null ? localizedAppInfo.getAppName() : "");
        holder.descriptionText.setText(localizedAppInfo != null ? localizedAppInfo.getAppDescription() : "");
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null)
                    listener.onAppClicked(appInfo);
                // The view's context starts the activity rather than the stored application
                // context.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(appInfo.getAppUrl()));
                v.getContext().startActivity(browserIntent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    static class MoreAppsViewHolder extends RecyclerView.ViewHolder{
        CardView cardView;
        TextView titleText;
        TextView descriptionText;
        ImageView iconImage;

        public MoreAppsViewHolder(View itemView) {
            super(itemView);
            // The root of item_base_more_apps must be a CardView, or this cast fails.
            cardView = (CardView) itemView;
            titleText = itemView.findViewById(R.id.tvTitle);
            descriptionText = itemView.findViewById(R.id.tvDescription);
            iconImage = itemView.findViewById(R.id.ivIcon);
        }
    }
}
