/*
 * Feeds a RecyclerView with admin promo rows: each row inflates admin_promo_item, and its
 * ViewHolder caches the three text views for price, ride count and expiry. onBindViewHolder fills
 * them from the model at that position, using a currency string read from app preferences. It then
 * forwards row taps, with their position, to the ItemClickListener set through
 * setItemClickListener.
 */
package com.obvenor.get2.passenger.promos.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvenor.get2.passenger.R;
import com.obvenor.get2.passenger.otherclasses.Singleton;
import com.obvenor.get2.passenger.promos.models.AdminPromoModel;
import com.obvenor.get2.passenger.util.AppPreferences;
import com.obvenor.get2.passenger.widgets.FontTextView;

import java.util.ArrayList;

public class AdminPromoAdapter extends RecyclerView.Adapter<AdminPromoAdapter.ViewHolder>{

    /**
     * Holds the list passed to the constructor itself, not a copy; it must be non-null because
     * getItemCount and binding read it directly.
     */
    private ArrayList<AdminPromoModel> adminPromos;
    private Context context;

    //for callback

    private ItemClickListener itemClickListener;

    public AdminPromoAdapter(Context context, ArrayList<AdminPromoModel> adminPromoss){
        this.context= context;
        this.adminPromos = adminPromoss;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with attachToRoot false leaves it to the RecyclerView to add the row to the
        // parent.
        View  view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.admin_promo_item, parent,false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        if(holder != null){
            holder.promoExpiry.setText("  expires " + adminPromos.get(position).getExpire_date() + ".");
            holder.promoRide.setText(adminPromos.get(position).getRides() + " free ride.");
            // The price line joins the stored currency string and the model price, so a currency
            // "$" and a price of 50 give "upto $50,"; a promo with 2 rides reads "2 free ride."
            holder.promoPrice.setText("upto " + AppPreferences.getString(context, Singleton.CURRENCY) + adminPromos.get(position).getPrice() + ",");
            //onClick
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //null checks for holder and its view
                    if(holder != null){
                        if(holder.itemView != null) {
                            // Reports the position captured at bind time; setItemClickListener
                            // must have been called before any tap, since the listener is used
                            // without a null check.
                            itemClickListener.onClick(v, position);
                        }
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return adminPromos.size();
    }

    public interface ItemClickListener{
        void onClick(View view, int position);
    }

    public void setItemClickListener(ItemClickListener clickListener){
        this.itemClickListener = clickListener;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder{
        private FontTextView promoPrice, promoRide, promoExpiry;

        public ViewHolder(View itemView) {
            super(itemView);

            promoPrice = (FontTextView)itemView.findViewById(R.id.promoprice_tv);
            promoRide = (FontTextView)itemView.findViewById(R.id.promoride_tv);
            promoExpiry = (FontTextView)itemView.findViewById(R.id.promoexpire_tv);
        }
    }
}
