/*
 * Drives a fixed row of six vehicle-type slots from a list of Vehicles: slot i shows item i's icon
 * and name, and only as many slots as the list has items are made visible. Each item is also
 * stored in a map keyed by its name, so a click turns the slot's view id into a position, the
 * position into a name, and the name into a MenuItem. A click resets every icon to its normal
 * image, paints the clicked one with its selected image, saves the choice and its fares to
 * AppPreferences, sets the static map icon index and tells the listener. The constructor clicks
 * the first slot, so vehicle 0 is selected as soon as the menu exists.
 */
package com.obvenor.get2.passenger.activities;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvenor.get2.passenger.R;
import com.obvenor.get2.passenger.network.response.Vehicles;
import com.obvenor.get2.passenger.util.AppPreferences;
import com.obvenor.get2.passenger.util.Utils;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;

public class CarsMenu implements View.OnClickListener {

    /**
     * Holds one vehicle's list position, its name as tag, and the URLs of its normal and selected
     * icons as picked for the current display.
     */
    public static class MenuItem implements Item {
        private int index;
        private String tag, normalRes, selectedRes;

        public MenuItem(int index, String tag, String normalRes, String selectedRes) {
            this.index = index;
            this.tag = tag;
            this.normalRes = normalRes;
            this.selectedRes = selectedRes;
        }

        @Override
        public String getTag() {
            return tag;
        }

        @Override
        public String normalRes() {
            return normalRes;
        }

        @Override
        public String selectRes() {
            return selectedRes;
        }

        @Override
        public int getIndex() {
            return index;
        }


    }

    public static interface Item {
        String getTag();

        String normalRes();

        String selectRes();

        int getIndex();
    }

    public static interface OnClickListener {
        public void onClick(Item item);
    }

    /**
     * Keyed by vehicle name; a duplicate name replaces the earlier entry, so both slots then
     * resolve to the later item and its index.
     */
    private HashMap<String, MenuItem> menuItemHashMap = new HashMap<>();
    private List<Vehicles> vehicleClassList;
    private View view;
    /**
     * Reused as scratch by both visibility methods for whichever separator the current position
     * looks up.
     */
    private View viewLine;
    private ImageView normalIcon, estateIcon, mpvIcon, miniBusIcon, executiveIcon, ferrari;
    private TextView normalIcontv, estateIcontv, mpvIcontv, miniBusIcontv, executiveIcontv, ferraritv;
    private OnClickListener listener;
    private Context context;

    public CarsMenu(Context context, View view, OnClickListener listener, List<Vehicles> vList) {
        vehicleClassList = vList;
        this.context = context;
        this.view = view;
        normalIcon = view.findViewById(R.id.normal);
        normalIcon.setOnClickListener(this);
        estateIcon = view.findViewById(R.id.estate);
        estateIcon.setOnClickListener(this);
        mpvIcon = view.findViewById(R.id.mpv);
        mpvIcon.setOnClickListener(this);
        miniBusIcon = view.findViewById(R.id.minibus);
        miniBusIcon.setOnClickListener(this);
        executiveIcon = view.findViewById(R.id.executive);
        executiveIcon.setOnClickListener(this);
        ferrari = view.findViewById(R.id.ferrari);
        ferrari.setOnClickListener(this);
        normalIcontv = view.findViewById(R.id.normal_text);
        estateIcontv = view.findViewById(R.id.estate_text);
        mpvIcontv = view.findViewById(R.id.mpv_text);
        miniBusIcontv = view.findViewById(R.id.minibus_text);
        executiveIcontv = view.findViewById(R.id.executive_text);
        ferraritv = view.findViewById(R.id.ferrari_text);
        // The listener is stored before the first slot is clicked below, so the initial selection
        // reaches it too.
        this.listener = listener;
        addItems(view.getContext());
        // Runs onClick for the first slot, selecting vehicle 0 and saving its fares before the
        // constructor returns; this needs the list to hold at least one item.
        normalIcon.performClick();
    }

    private int getListSize() {
        return vehicleClassList.size();
    }


    private void addItems(Context context) {

        // Items past position 5 still get a map entry but no slot shows them, since the switches
        // below only cover positions 0 to 5.
        for (int i = 0; i < getListSize(); i++) {

            visibleImageViews(i);

            visibleTextViews(i);

            setImageViews(i);

            menuItemHashMap.put(vehicleClassList.get(i).getName(), new MenuItem(i, vehicleClassList.get(i).getName(),
                    vehicleClassList.get(i).getIcon(Utils.getDisplay(context)),
                    vehicleClassList.get(i).getSelected_icon(Utils.getDisplay(context))));
        }

    }

    /**
     * Shows the name label for a position, and the separator after it only when another item
     * follows: with 3 vehicles the separators after positions 0 and 1 are shown and the one after
     * 2 is not made visible.
     */
    private void visibleTextViews(int index) {

        switch (index) {

            case 0:
                normalIcontv.setVisibility(View.VISIBLE);
                viewLine = view.findViewById(R.id.normal_text_view);
                if (getListSize() > 1)
                    viewLine.setVisibility(View.VISIBLE);
                break;
            case 1:
                estateIcontv.setVisibility(View.VISIBLE);
                viewLine = view.findViewById(R.id.estate_text_view);
                if (getListSize() > 2)
                    viewLine.setVisibility(View.VISIBLE);
                break;
            case 2:
                mpvIcontv.setVisibility(View.VISIBLE);
                viewLine = view.findViewById(R.id.mpv_text_view);
                if (getListSize() > 3)
                    viewLine.setVisibility(View.VISIBLE);
                break;
            case 3:
                miniBusIcontv.setVisibility(View.VISIBLE);
                viewLine = view.findViewById(R.id.minibus_text_view);
                if (getListSize() > 4)
                    viewLine.setVisibility(View.VISIBLE);
                break;
            case 4:
                executiveIcontv.setVisibility(View.VISIBLE);
                viewLine = view.findViewById(R.id.executive_text_view);
                if (getListSize() > 5)
                    viewLine.setVisibility(View.VISIBLE);
                break;
            case 5:
                ferraritv.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void visibleImageViews(int index) {
        switch (index) {

            // Show the item, and the separator line after it when another item follows
            case 0:
                normalIcon.setVisibility(View.VISIBLE);
                viewLine = view.findViewById(R.id.normal_view);
                if (getListSize() > 1)
                    viewLine.setVisibility(View.VISIBLE);
                break;
            case 1:
                estateIcon.setVisibility(View.VISIBLE);
                viewLine = view.findViewById(R.id.estate_view);
                if (getListSize() > 2)
                    viewLine.setVisibility(View.VISIBLE);
                break;
            case 2:
                mpvIcon.setVisibility(View.VISIBLE);
                viewLine = view.findViewById(R.id.mpv_view);
                if (getListSize() > 3)
                    viewLine.setVisibility(View.VISIBLE);
                break;
            case 3:
                miniBusIcon.setVisibility(View.VISIBLE);
                viewLine = view.findViewById(R.id.minibus_view);
                if (getListSize() > 4)
                    viewLine.setVisibility(View.VISIBLE);
                break;
            case 4:
                executiveIcon.setVisibility(View.VISIBLE);
                viewLine = view.findViewById(R.id.executive_view);
                if (getListSize() > 5)
                    viewLine.setVisibility(View.VISIBLE);
                break;
            case 5:
                ferrari.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Puts every used slot back to its normal icon and name, undoing the selected image painted by
     * an earlier click.
     */
    private void resetViews() {
        for (int i = 0; i < getListSize(); i++)
            setImageViews(i);
    }

    /**
     * Also called by addItems for the first paint; the normal icon URL is picked for the display
     * each time it runs.
     */
    private void setImageViews(int index) {

        switch (index) {

            case 0:
                loadImage(vehicleClassList.get(index).getIcon(Utils.getDisplay(context)), normalIcon);
                normalIcontv.setText(vehicleClassList.get(index).getName());
                break;
            case 1:
                loadImage(vehicleClassList.get(index).getIcon(Utils.getDisplay(context)), estateIcon);
                estateIcontv.setText(vehicleClassList.get(index).getName());
                break;
            case 2:
                loadImage(vehicleClassList.get(index).getIcon(Utils.getDisplay(context)), mpvIcon);
                mpvIcontv.setText(vehicleClassList.get(index).getName());
                break;
            case 3:
                loadImage(vehicleClassList.get(index).getIcon(Utils.getDisplay(context)), miniBusIcon);
                miniBusIcontv.setText(vehicleClassList.get(index).getName());
                break;
            case 4:
                loadImage(vehicleClassList.get(index).getIcon(Utils.getDisplay(context)), executiveIcon);
                executiveIcontv.setText(vehicleClassList.get(index).getName());
                break;
            case 5:
                loadImage(vehicleClassList.get(index).getIcon(Utils.getDisplay(context)), ferrari);
                ferraritv.setText(vehicleClassList.get(index).getName());
                break;

        }

    }

    /**
     * Picasso fetches the icon, scales and center-crops it to 300 by 300 pixels, and shows a local
     * drawable until it arrives.
     */
    private void loadImage(String url, ImageView imageView) {
        Utils.print("Vehicle Icon Link: " + url);
        Picasso.with(context).load(url).resize(300, 300).centerCrop().placeholder(R.drawable.ic_normal).into(imageView);
    }

    /**
     * Maps a slot's view id to its list position, writes that position to
     * ActivityNearDriverMap.driverIcon on the way, and returns the vehicle name at it; an unknown
     * id returns an empty tag and leaves driverIcon unchanged.
     */
    private String getVehicleTag(int viewId) {

        String tag = "";

        switch (viewId) {

            case R.id.normal:

                // To get the selected car type icon on the map
                ActivityNearDriverMap.driverIcon = 0;

                tag = vehicleClassList.get(0).getName();

                break;

            case R.id.estate:

                // To get the selected car type icon on the map
                ActivityNearDriverMap.driverIcon = 1;

                tag = vehicleClassList.get(1).getName();

                break;

            case R.id.mpv:

                // To get the selected car type icon on the map
                ActivityNearDriverMap.driverIcon = 2;

                tag = vehicleClassList.get(2).getName();

                break;

            case R.id.minibus:

                // To get the selected car type icon on the map
                ActivityNearDriverMap.driverIcon = 3;

                tag = vehicleClassList.get(3).getName();

                break;

            case R.id.executive:

                // To get the selected car type icon on the map
                ActivityNearDriverMap.driverIcon = 4;

                tag = vehicleClassList.get(4).getName();

                break;

            case R.id.ferrari:

                // To get the selected car type icon on the map
                ActivityNearDriverMap.driverIcon = 5;

                tag = vehicleClassList.get(5).getName();

                break;
        }
        return tag;
    }

    @Override
    public void onClick(View view) {
        // Resetting comes first because loading the normal icons after the selected one would
        // overwrite the clicked slot again.
        resetViews();
        String tag = getVehicleTag(view.getId());
        // An empty tag or a name with no entry gives null, and an item with an empty selected-icon
        // URL is skipped as well, so such clicks only reset the icons and touch neither the
        // preferences nor the listener.
        MenuItem item = menuItemHashMap.get(tag);
        if (item != null && !item.selectedRes.isEmpty()) {

// Save the Selected vehicle type to shared pref
            AppPreferences.setVehicleSelected(context, tag);

            // The image goes into the clicked view itself, which the cast allows because all six
            // slot listeners are set on ImageViews.
            Picasso.with(context)
                    .load(item.selectedRes).placeholder(R.drawable.taxi_back_circle)
                    .into((ImageView) view);
            if (listener != null)
                listener.onClick(item);

            Utils.print("On Vehicle Selected Link : " + item.selectedRes);

            // item.index, taken from the map entry rather than the clicked slot, decides whose
            // fares are stored.
            setVehiclePreferences(item.index);
        }
    }

    /**
     * Copies the chosen vehicle's fare fields into AppPreferences, parsing each from a string;
     * Float.parseFloat throws on a null or non-numeric value, and the setters before it in the
     * sequence will already have stored theirs.
     */
    private void setVehiclePreferences(int index) {

        AppPreferences.setBaseFare(context, Float.parseFloat(vehicleClassList.get(index).getBasefare()));
        AppPreferences.setMoreBaseFare(context, Float.parseFloat(vehicleClassList.get(index).getMore_basefare()));
        AppPreferences.setPerMilePrice(context, Float.parseFloat(vehicleClassList.get(index).getPricePerMile()));
        AppPreferences.setPerMinPrice(context, Float.parseFloat(vehicleClassList.get(index).getPricePerMin()));
        AppPreferences.setMinPrice(context, Float.parseFloat(vehicleClassList.get(index).getMinPrice()));
        AppPreferences.setAdminPercentage(context, Float.parseFloat(vehicleClassList.get(index).getAdmin_tax_fee()));
        AppPreferences.setBraintreePercentage(context, Float.parseFloat(vehicleClassList.get(index).getBrain_tree_per_fee()));
        AppPreferences.setTaxPercentage(context, Float.parseFloat(vehicleClassList.get(index).getTax_per_fee()));
        AppPreferences.setExtraPassFee(context, Float.parseFloat(vehicleClassList.get(index).getExtra_pre_pass_price()));

    }

}
