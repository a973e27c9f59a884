/*
 * Describes one vehicle type: pricing values such as base fare, per-mile and per-minute prices,
 * minimum price, tax and fee values, four tips, and three icon names. The icon getters build image
 * addresses by joining server_link, a height-and-width segment chosen from a size index, and the
 * icon name. Every value stays a string as parsed.
 */
package com.obvenor.get2.passenger.network.response;

public class Vehicles
{
    private String more_basefare;

    private String brain_tree_per_fee;

    private String icon;

    private String name;

    private String admin_tax_fee;

    private String ID;

    private String pricePerMile;

    private String basefare;

    private String server_link;
    private String extra_pre_pass_price;
    private String tax_per_fee;
    private String minPrice;
    private String pricePerMin;
    private String tip1;
    private String tip2;
    private String tip3;
    private String tip4;

    private String map_icon;

    private String selected_icon;


    /**
     * This no-argument constructor leaves every field null until deserialization or nothing fills
     * it.
     */
    public Vehicles() {

    }

    public String getMore_basefare() {
        return more_basefare;
    }

    public String getBrain_tree_per_fee() {
        return brain_tree_per_fee;
    }

    /**
     * Maps sizes 0 to 5 onto 24, 32, 48, 64, 96 and 128 pixels, and any other index, including a
     * negative one, falls back to 48. For example, size 3 gives server_link + "h_64,w_64/" + icon.
     * A null server_link or icon is written out as the text null by string concatenation.
     */
    public String getIcon(int size) {
        String s;
        switch (size){
            case 0:
                s = server_link +"h_24,w_24/"+icon;
                break;
            case 1:
                s = server_link +"h_32,w_32/"+icon;
                break;
            case 2:
                s = server_link +"h_48,w_48/"+icon;
                break;
            case 3:
                s = server_link +"h_64,w_64/"+icon;
                break;
            case 4:
                s = server_link +"h_96,w_96/"+icon;
                break;
            case 5:
                s = server_link +"h_128,w_128/"+icon;
                break;
            default:
                s = server_link +"h_48,w_48/"+icon;
                break;
        }
        return s;
    }

    /**
     * Uses the same scheme as getIcon, except that indexes 4 and 5 give 72 and 96 pixels instead
     * of 96 and 128, so map icons top out at 96.
     */
    public String getMap_icon(int size) {
        String s;
        switch (size){
            case 0:
                s = server_link +"h_24,w_24/"+map_icon;
                break;
            case 1:
                s = server_link +"h_32,w_32/"+map_icon;
                break;
            case 2:
                s = server_link +"h_48,w_48/"+map_icon;
                break;
            case 3:
                s = server_link +"h_64,w_64/"+map_icon;
                break;
            case 4:
                s = server_link +"h_72,w_72/"+map_icon;
                break;
            case 5:
                s = server_link +"h_96,w_96/"+map_icon;
                break;
            default:
                s = server_link +"h_48,w_48/"+map_icon;
                break;
        }
        return s;
    }

    /**
     * Uses the same size table as getIcon with the selected_icon name, e.g. size 5 gives
     * server_link + "h_128,w_128/" + selected_icon.
     */
    public String getSelected_icon(int size) {
        String s;
        switch (size){
            case 0:
                s = server_link +"h_24,w_24/"+selected_icon;
                break;
            case 1:
                s = server_link +"h_32,w_32/"+selected_icon;
                break;
            case 2:
                s = server_link +"h_48,w_48/"+selected_icon;
                break;
            case 3:
                s = server_link +"h_64,w_64/"+selected_icon;
                break;
            case 4:
                s = server_link +"h_96,w_96/"+selected_icon;
                break;
            case 5:
                s = server_link +"h_128,w_128/"+selected_icon;
                break;
            default:
                s = server_link +"h_48,w_48/"+selected_icon;
                break;
        }
        return s;
    }

    public String getTip1() {
        return tip1;
    }

    public String getTip2() {
        return tip2;
    }

    public String getTip3() {
        return tip3;
    }

    public String getTip4() {
        return tip4;
    }

    public String getName() {
        return name;
    }

    public String getAdmin_tax_fee() {
        return admin_tax_fee;
    }

    public String getID() {
        return ID;
    }

    public String getPricePerMile() {
        return pricePerMile;
    }

    public String getPricePerMin() {
        return pricePerMin;
    }

    public String getBasefare() {
        return basefare;
    }

    /**
     * Returns the raw base address, without any size segment or icon name.
     */
    public String getServer_link() {
        return server_link;
    }

    public String getExtra_pre_pass_price() {
        return extra_pre_pass_price;
    }

    public String getTax_per_fee() {
        return tax_per_fee;
    }

    public String getMinPrice() {
        return minPrice;
    }

    /**
     * Lists most pricing and icon fields, but leaves out pricePerMin, the four tips, map_icon and
     * selected_icon.
     */
    @Override
    public String toString() {
        return "ClassPojo [more_basefare = "+more_basefare+", brain_tree_per_fee = "+brain_tree_per_fee+", icon = "+icon+", name = "+name+", admin_tax_fee = "+admin_tax_fee+", ID = "+ID+", pricePerMile = "+pricePerMile+", basefare = "+basefare+", server_link = "+server_link+", extra_pre_pass_price = "+extra_pre_pass_price+", tax_per_fee = "+tax_per_fee+", minPrice = "+minPrice+"]";
    }
}
