/*
 * Flattens a list of sections into one row list for a RecyclerView: each section is followed by
 * its providers, and the row's class picks the header or provider layout. A header row shows the
 * section name, falling back to featureName, an optional logo loaded through Glide, and one
 * inflated line per client. A provider row shows its name and the non-empty plan, phone and
 * website joined by line breaks. The row list is built once, in the constructor.
 */
package adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.recode.mybenefitplace.R;
import com.rennetra.model.BenefitsCardClientModel;
import com.rennetra.model.BenefitsCardPlanModel;
import com.rennetra.model.ListHeaderModel;

import java.util.ArrayList;
import java.util.List;

import util.AppUtils;

/**
 * The benefits card list: each section's header row (the first with the client logo and lines),
 * followed by one row per provider of that section.
 */
public class BenefitsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_PROVIDER = 1;

    private final Context context;
    private final String featureName;
    /**
     * Holds ListHeaderModel and Provider objects mixed together. For example, section A with two
     * providers and section B with none gives [A, p1, p2, B], which is 4 rows.
     */
    private final List<Object> rows = new ArrayList<>();

    public BenefitsAdapter(Context context, String featureName, List<ListHeaderModel> sections) {
        this.context = context;
        this.featureName = featureName;
        for (ListHeaderModel section : sections) {
            rows.add(section);
            // A section with a null provider list adds only its header row.
            if (section.getmProviderList() != null) {
                rows.addAll(section.getmProviderList());
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Anything that is not a ListHeaderModel counts as a provider and is cast to Provider when
        // bound.
        return rows.get(position) instanceof ListHeaderModel ? TYPE_HEADER : TYPE_PROVIDER;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == TYPE_HEADER) {
            return new HeaderHolder(inflater.inflate(R.layout.row_benefits_header, parent, false));
        }
        return new ProviderHolder(inflater.inflate(R.layout.row_benefits_provider, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Object row = rows.get(position);
        if (holder instanceof HeaderHolder) {
            ListHeaderModel header = (ListHeaderModel) row;
            HeaderHolder h = (HeaderHolder) holder;
            h.name.setText(TextUtils.isEmpty(header.getHeaderName()) ? featureName : header.getHeaderName());
            // Both branches set the visibility, because a recycled holder may still have the logo
            // GONE from an earlier header.
            if (TextUtils.isEmpty(header.getJBrokerLogo())) {
                h.logo.setVisibility(View.GONE);
            } else {
                h.logo.setVisibility(View.VISIBLE);
                Glide.with(context).load(AppUtils.toImageSource(header.getJBrokerLogo())).into(h.logo);
            }
            // A recycled holder still holds the previous section's client lines, so they are
            // cleared before the new ones are added.
            h.clients.removeAllViews();
            if (header.getmClientList() != null) {
                for (BenefitsCardClientModel client : header.getmClientList()) {
                    // The line is inflated against h.clients without attaching, then added, so it
                    // gets that LinearLayout's params. The cast assumes the layout's root is a
                    // TextView.
                    TextView line = (TextView) LayoutInflater.from(context).inflate(R.layout.row_benefits_client, h.clients, false);
                    // String concatenation prints "null" for a missing name or value.
                    line.setText(client.getName() + ": " + client.getValue());
                    h.clients.addView(line);
                }
            }
        } else {
            BenefitsCardPlanModel.Provider provider = (BenefitsCardPlanModel.Provider) row;
            ProviderHolder p = (ProviderHolder) holder;
            p.name.setText(provider.getName());
            StringBuilder details = new StringBuilder();
            for (String part : new String[]{provider.getPlan_name(), provider.getPhone(), provider.getWebsite()}) {
                if (!TextUtils.isEmpty(part)) {
                    // A newline goes only between parts, never before the first. For example, plan
                    // "Gold", an empty phone and website "w" give "Gold\nw".
                    details.append(details.length() > 0 ? "\n" : "").append(part);
                }
            }
            p.details.setText(details);
        }
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    static class HeaderHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final ImageView logo;
        final LinearLayout clients;

        HeaderHolder(View view) {
            super(view);
            name = view.findViewById(R.id.benefits_header_name);
            logo = view.findViewById(R.id.benefits_header_logo);
            clients = view.findViewById(R.id.benefits_header_clients);
        }
    }

    static class ProviderHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView details;

        ProviderHolder(View view) {
            super(view);
            name = view.findViewById(R.id.benefits_provider_name);
            details = view.findViewById(R.id.benefits_provider_details);
        }
    }
}
