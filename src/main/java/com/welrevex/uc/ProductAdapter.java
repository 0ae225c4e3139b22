/*
 * Binds a list of Plan objects to rows of the product_item layout, showing each plan's name and
 * price text. items is the same list handed to ArrayAdapter, so the positions passed to getView
 * index it directly.
 */
package com.welrevex.uc;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class ProductAdapter extends ArrayAdapter<Plan> {

    private Context context;
    private List<Plan> items;

    public ProductAdapter(Context context, int textViewResourceId,
                              List<Plan> objects) {
        super(context, textViewResourceId, objects);
        this.context = context;
        this.items = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        if (v == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with a null parent ignores the layout root's layout parameters.
            v = vi.inflate(R.layout.product_item, null);
        }

        Plan product = items.get(position);
        // A null plan leaves a recycled view showing its previous text.
        if (product != null) {
            TextView name = (TextView) v.findViewById(R.id.name);
            TextView price = (TextView) v.findViewById(R.id.price);
            name.setText(product.getName());
            price.setText(product.getPriceText());
        }
        return v;
    }
}
