/*
 * Lists purchasable plans, hands the tapped one to the hosting main activity, and then closes.
 * setItems takes effect only when called before the view is created, because the adapter is built
 * from the list present at onCreateView. Opening the dialog logs a view-item-list analytics event.
 */
package com.welrevex.uc.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welrevex.uc.MyApplication;
import com.welrevex.uc.Plan;
import com.welrevex.uc.ProductAdapter;
import com.welrevex.uc.R;
import com.welrevex.uc.activities.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class PurchaseItemsDialog extends DialogFragment {
    ListView productList;
    ProductAdapter adapter;
    MainActivity mainActivity;
    List<Plan> items = new ArrayList<>();

    public PurchaseItemsDialog() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_purchase_items_dialog, container);

        // The host must be a MainActivity; the cast fails otherwise.
        mainActivity = (MainActivity) getActivity();
        ((MyApplication) mainActivity.getApplication()).logEvent("view_item_list", new Bundle());

        getDialog().setTitle(getResources().getString(R.string.title_select_plan));

        productList = (ListView) view.findViewById(R.id.listProducts);
        adapter = new ProductAdapter(mainActivity, 0, items);
        productList.setAdapter(adapter);
        productList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView,
                                    int position, long id) {
                // The position indexes the same list the adapter was built from.
                Plan plan = items.get(position);
                mainActivity.selectPlan(plan);
                getDialog().dismiss();
            }

        });


        return view;
    }

    public void setItems(List<Plan> products) {
        // Copied, so later changes to the caller's list do not reach the dialog.
        items = new ArrayList<Plan>(products);
    }
}
