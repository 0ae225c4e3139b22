/*
 * Holds the fixed details of one billable plan and lets them travel in Intents and Bundles as a
 * Parcelable. writeToParcel and CREATOR must write and read the five fields in the same order,
 * because Parcel values carry no names.
 */
package com.welrevex.uc;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A plan that can be bought or activated. Plans sort by price.
 */
public class Plan implements Parcelable, Comparable<Plan> {
    private final String sku;
    /**
     * compareTo orders plans by this number, while priceText keeps the price string exactly as it
     * was given.
     */
    private final double price;
    private final String priceText;
    private final String name;
    private final String description;

    public Plan(String sku, double price, String priceText, String name, String description) {
        this.sku = sku;
        this.price = price;
        this.priceText = priceText;
        this.name = name;
        this.description = description;
    }

    public String getSku() {
        return sku;
    }

    public double getPrice() {
        return price;
    }

    public String getPriceText() {
        return priceText;
    }

    public String getName() {
        return name;
    }

    @Override
    public int compareTo(Plan other) {
        // Double.compare sorts in ascending order, so 0.99 comes before 4.99; it places NaN after
        // every price.
        return Double.compare(price, other.price);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(sku);
        out.writeDouble(price);
        out.writeString(priceText);
        out.writeString(name);
        out.writeString(description);
    }

    public static final Parcelable.Creator<Plan> CREATOR = new Parcelable.Creator<Plan>() {
        @Override
        public Plan createFromParcel(Parcel in) {
            // Arguments are evaluated left to right, which matches the write order: sku, price,
            // priceText, name, description.
            return new Plan(in.readString(), in.readDouble(), in.readString(), in.readString(), in.readString());
        }

        @Override
        public Plan[] newArray(int size) {
            return new Plan[size];
        }
    };
}
