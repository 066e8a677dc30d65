/*
 * Binds three parallel lists into row cells, where index i of each list describes the same app.
 * The item count comes from names alone. Each bind starts an asynchronous Glide icon load and sets
 * a fresh click listener. A tap starts an ACTION_VIEW intent for the link at that cell's position,
 * so the system picks the app that handles it.
 */
package adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import belriza.videobackgroundchanger.R;

import java.util.ArrayList;

/**
 * Cells of the more-apps grid: icon and name; a tap opens the app's link.
 */
public class MoreAppsAdapter extends RecyclerView.Adapter<MoreAppsAdapter.Holder> {
    private final Context context;
    /**
     * Parallel lists: links.get(i) and iconUrls.get(i) belong to names.get(i).
     */
    private final ArrayList<String> links, iconUrls, names;

    public MoreAppsAdapter(Context context, ArrayList<String> links, ArrayList<String> iconUrls, ArrayList<String> names) {
        this.context = context;
        this.links = links;
        this.iconUrls = iconUrls;
        this.names = names;
    }

    @Override
    public int getItemCount() {
        // Only names sets the count, so links and iconUrls need at least as many entries, or get()
        // throws for the extra positions.
        return names.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent with attach false gives the row the parent's layout params;
        // RecyclerView attaches it itself.
        return new Holder(LayoutInflater.from(context).inflate(R.layout.row_more_app, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, final int position) {
        // Glide binds the load to the ImageView, so a recycled holder's earlier request gives way
        // to this one.
        Glide.with(context).load(iconUrls.get(position)).into(holder.icon);
        holder.name.setText(names.get(position));
        // The listener is replaced on every bind, so a recycled cell opens the link of the
        // position it now shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(links.get(position))));
            }
        });
    }

    static class Holder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name;

        Holder(View view) {
            super(view);
            // Views are looked up once per inflated row and reused on every rebind.
            icon = (ImageView) view.findViewById(R.id.img_app_icon);
            name = (TextView) view.findViewById(R.id.tv_app_name);
        }
    }
}
