/*
 * Builds the ordered list of homepage tiles for the current user. getList first calls
 * getListUserCanSee, which reads tile rows from the club database and drops rows whose feature
 * flag in the stored MyZone or CustomerBasic is off or whose grid cell is already taken. It then
 * calls getListOrderedForUser, which reorders the rows by a saved list of control types, but only
 * when the live-tiles layout is selected. Finally getList maps each row's controlType to a tile
 * widget class and pairs the two in a HomepageItem. The layout type is read from private
 * preferences when the object is built, so a later change to that preference only affects a new
 * HomepageLib.
 */
package com.garrorex.garrorex.navigation;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.App;
import com.garrorex.api.CustomerBasic;
import com.garrorex.api.Lib;
import com.garrorex.api.MyZone;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.HomePageParameter;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileAboutWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileAtHomeClassWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileChoiceWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileClubReservationWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileContactlessWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileCourtsWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileEmployeePortal;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileFavoritesWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileFindClassWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileFindClubWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileGalleryWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileGiftCardWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileGroupTrainingWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileGuestpassWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileHiitWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileHotYogaWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileLoginWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileMembershipCardWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileMessagesWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileMyAccountWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileMyZoneWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileNcFitWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTilePersonalTrainingWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTilePilatesWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileSocialMediaWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileStretchWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileStudioZoneWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileWebLinkWidget;
import com.garrorex.lib.Util;

import java.util.ArrayList;
import java.util.HashMap;

public class HomepageLib {
    /**
     * Pairs a tile widget class with the database row that configures it; getList only uses the
     * two-argument constructor, so every item it returns has homePageParameter set.
     */
    public static class HomepageItem {
        public Class<?> widget;
        public HomePageParameter homePageParameter;
        /**
         * Leaves homePageParameter null, so code receiving an item made this way cannot read row,
         * col or controlType from it.
         */
        public HomepageItem(Class<?> widget){
            this.widget = widget;
        }
        public HomepageItem(Class<?> widget, HomePageParameter homePageParameter){
            this.widget = widget;
            this.homePageParameter = homePageParameter;
        }
    }

    /**
     * Set from Lib.IsUserLoggedIn at the start of each getList pass.
     */
    boolean loggedIn;
    /**
     * Layout type codes, compared against the int stored under Preference_UseClassicHomeScreen; in
     * this class only HOMEPAGE_TYPE_LIVETILES changes behavior, in getListOrderedForUser.
     */
    public int HOMEPAGE_TYPE_CLASSIC = 1;
    public int HOMEPAGE_TYPE_LIVETILES = 2;
    public int HOMEPAGE_TYPE_CLEAN = 3;
    /**
     * Reads the layout type from the private preferences file, falling back to the classic code 1
     * when no value has been stored.
     */
    public HomepageLib(){
        SharedPreferences preferences = App.AppContext().getSharedPreferences("private_preferences", Context.MODE_PRIVATE);
        boolean enableNewHomeScreen = preferences.getBoolean("Preference_EnableNewHomeScreen", false);
        // Field initializers, including the classic default on homepageType below, run before this
        // constructor body, so the preference value assigned here is the one that remains.
        homepageType = preferences.getInt("Preference_UseClassicHomeScreen", HOMEPAGE_TYPE_CLASSIC);

    }

    /**
     * Used by getList for the login check; getListUserCanSee creates its own local Lib instead of
     * using this one.
     */
    Lib lib = new Lib();
    /**
     * Replaced by the constructor with the stored preference; this initial value only holds until
     * the constructor body runs.
     */
    int homepageType = HOMEPAGE_TYPE_CLASSIC;

    /**
     * Returns one HomepageItem per visible row, in the order produced by the two helper calls;
     * rows with an unknown controlType, and repeats of most types, produce no item. brandId and
     * variantId are passed unchanged to the database query in getListUserCanSee.
     */
    public ArrayList<HomepageItem> getList(int brandId, int variantId) {
        ArrayList<HomePageParameter> drawerItems = getListUserCanSee(brandId, variantId);
        drawerItems = getListOrderedForUser(drawerItems);


        ArrayList<HomepageItem> homepageItems = new ArrayList<>();

        loggedIn = lib.IsUserLoggedIn(App.AppContext());

        // Records control types that have already produced a tile, so that for most types only the
        // first row of that type yields an item. Keys are the raw controlType, so aliases are
        // tracked separately: rows pt2 then personaltraining give two personal-training tiles, and
        // qrcode and membershipcard can each give a membership-card tile.
        HashMap<String, String> hash = new HashMap<>();

        for (int i = 0; i < drawerItems.size(); i++) {
            // Any exception thrown inside the switch is swallowed and that row is simply left out;
            // this includes a widget class that cannot be resolved by name, and a null
            // controlType, because switching on a null String throws NullPointerException.
            try {
                switch (drawerItems.get(i).controlType) {
                    case "findclub": {
                        if (!hash.containsKey(drawerItems.get(i).controlType)) {
                            homepageItems.add(new HomepageItem(Class.forName(HomepageTileFindClubWidget.class.getName()), drawerItems.get(i)));
                            hash.put(drawerItems.get(i).controlType, "");
                        }
                        break;
                    }
                    case "login": {
                        if (!hash.containsKey(drawerItems.get(i).controlType)) {
                            homepageItems.add(new HomepageItem(Class.forName(HomepageTileLoginWidget.class.getName()), drawerItems.get(i)));
                            hash.put(drawerItems.get(i).controlType, "");
                        }
                        break;
                    }
                    case "ncfit": {
                        if (!hash.containsKey(drawerItems.get(i).controlType)) {
                            homepageItems.add(new HomepageItem(Class.forName(HomepageTileNcFitWidget.class.getName()), drawerItems.get(i)));
                            hash.put(drawerItems.get(i).controlType, "");
                        }
                        break;
                    }
                    case "clubreservation": {
                        if (!hash.containsKey(drawerItems.get(i).controlType)) {
                            homepageItems.add(new HomepageItem(Class.forName(HomepageTileClubReservationWidget.class.getName()), drawerItems.get(i)));
                            hash.put(drawerItems.get(i).controlType, "");
                        }
                        break;
                    }
                    case "pilates": {
                        if (!hash.containsKey(drawerItems.get(i).controlType)) {
                            homepageItems.add(new HomepageItem(Class.forName(HomepageTilePilatesWidget.class.getName()), drawerItems.get(i)));
                            hash.put(drawerItems.get(i).controlType, "");
                        }
                        break;
                    }
                    case "hotyoga": {
                        if (!hash.containsKey(drawerItems.get(i).controlType)) {
                            homepageItems.add(new HomepageItem(Class.forName(HomepageTileHotYogaWidget.class.getName()), drawerItems.get(i)));
                            hash.put(drawerItems.get(i).controlType, "");
                        }
                        break;
                    }
                    case "myaccount": {
                        if (!hash.containsKey(drawerItems.get(i).controlType)) {
                            homepageItems.add(new HomepageItem(Class.forName(HomepageTileMyAccountWidget.class.getName()), drawerItems.get(i)));
                            hash.put(drawerItems.get(i).controlType, "");
                        }
                        break;
                    }

                    case "favorites": {
                        if (!hash.containsKey(drawerItems.get(i).controlType)) {
                            homepageItems.add(new HomepageItem(Class.forName(HomepageTileFavoritesWidget.class.getName()), drawerItems.get(i)));
                            hash.put(drawerItems.get(i).controlType, "");
                        }
                        break;
                    }
                    case "stretch": {
                        if (!hash.containsKey(drawerItems.get(i).controlType)) {
                            homepageItems.add(new HomepageItem(Class.forName(HomepageTileStretchWidget.class.getName()), drawerItems.get(i)));
                            hash.put(drawerItems.get(i).controlType, "");
                        }
                        break;
                    }
                    case "groupersonaltraining": {
                        if (!hash.containsKey(drawerItems.get(i).controlType)) {
                            homepageItems.add(new HomepageItem(Class.forName(HomepageTileGroupTrainingWidget.class.getName()), drawerItems.get(i)));
                            hash.put(drawerItems.get(i).controlType, "");
                        }
                        break;
                    }
                    // pt2 and personaltraining share one widget, but the duplicate check still
                    // uses each row's own controlType.
                    case "pt2":
                    case "personaltraining": {
                        if (!hash.containsKey(drawerItems.get(i).controlType)) {
                            homepageItems.add(new HomepageItem(Class.forName(HomepageTilePersonalTrainingWidget.class.getName()), drawerItems.get(i)));
                            hash.put(drawerItems.get(i).controlType, "");
                        }
                        break;
                    }
                    case "courts": {
                        if (!hash.containsKey(drawerItems.get(i).controlType)) {
                            homepageItems.add(new HomepageItem(Class.forName(HomepageTileCourtsWidget.class.getName()), drawerItems.get(i)));
                            hash.put(drawerItems.get(i).controlType, "");
                        }
                        break;
                    }
                    // A qrcode row produces the same membership-card widget as a membershipcard
                    // row.
                    case "qrcode": {
                        if (!hash.containsKey(drawerItems.get(i).controlType)) {
                            homepageItems.add(new HomepageItem(Class.forName(HomepageTileMembershipCardWidget.class.getName()), drawerItems.get(i)));
                            hash.put(drawerItems.get(i).controlType, "");
                        }
                        break;
                    }
                    case "gallery": {
                        if (!hash.containsKey(drawerItems.get(i).controlType)) {
                            homepageItems.add(new HomepageItem(Class.forName(HomepageTileGalleryWidget.class.getName()), drawerItems.get(i)));
                            hash.put(drawerItems.get(i).controlType, "");
                        }
                        break;
                    }
                    case "contactlessqr": {
                        if (!hash.containsKey(drawerItems.get(i).controlType)) {
                            homepageItems.add(new HomepageItem(Class.forName(HomepageTileContactlessWidget.class.getName()), drawerItems.get(i)));
                            hash.put(drawerItems.get(i).controlType, "");
                        }
                        break;
                    }
                    case "messages": {
                        if (!hash.containsKey(drawerItems.get(i).controlType)) {
                            homepageItems.add(new HomepageItem(Class.forName(HomepageTileMessagesWidget.class.getName()), drawerItems.get(i)));
                            hash.put(drawerItems.get(i).controlType, "");
                        }
                        break;
                    }
                    case "membershipcard": {
                        if (!hash.containsKey(drawerItems.get(i).controlType)) {
                            homepageItems.add(new HomepageItem(Class.forName(HomepageTileMembershipCardWidget.class.getName()), drawerItems.get(i)));
                            hash.put(drawerItems.get(i).controlType, "");
                        }
                        break;
                    }
                    case "myzone": {
                        if (!hash.containsKey(drawerItems.get(i).controlType)) {
                            homepageItems.add(new HomepageItem(Class.forName(HomepageTileMyZoneWidget.class.getName()), drawerItems.get(i)));
                            hash.put(drawerItems.get(i).controlType, "");
                        }
                        break;
                    }
                    case "about": {
                        if (!hash.containsKey(drawerItems.get(i).controlType)) {
                            homepageItems.add(new HomepageItem(Class.forName(HomepageTileAboutWidget.class.getName()), drawerItems.get(i)));
                            hash.put(drawerItems.get(i).controlType, "");
                        }
                        break;
                    }
                    case "guestpass": {
                        if (!hash.containsKey(drawerItems.get(i).controlType)) {
                            homepageItems.add(new HomepageItem(Class.forName(HomepageTileGuestpassWidget.class.getName()), drawerItems.get(i)));
                            hash.put(drawerItems.get(i).controlType, "");
                        }
                        break;
                    }
                    case "giftcard": {
                        if (!hash.containsKey(drawerItems.get(i).controlType)) {
                            homepageItems.add(new HomepageItem(Class.forName(HomepageTileGiftCardWidget.class.getName()), drawerItems.get(i)));
                            hash.put(drawerItems.get(i).controlType, "");
                        }
                        break;
                    }
                    case "social": {
                        if (!hash.containsKey(drawerItems.get(i).controlType)) {
                            homepageItems.add(new HomepageItem(Class.forName(HomepageTileSocialMediaWidget.class.getName()), drawerItems.get(i)));
                            hash.put(drawerItems.get(i).controlType, "");
                        }
                        break;
                    }
                    case "findclass": {
                        if (!hash.containsKey(drawerItems.get(i).controlType)) {
                            homepageItems.add(new HomepageItem(Class.forName(HomepageTileFindClassWidget.class.getName()), drawerItems.get(i)));
                            hash.put(drawerItems.get(i).controlType, "");
                        }
                        break;
                    }
                    // athomeworkouts and pt both map to the at-home class widget, each
                    // deduplicated under its own key.
                    case "athomeworkouts":
                    case "pt": {
                        if (!hash.containsKey(drawerItems.get(i).controlType)) {
                            homepageItems.add(new HomepageItem(Class.forName(HomepageTileAtHomeClassWidget.class.getName()), drawerItems.get(i)));
                            hash.put(drawerItems.get(i).controlType, "");
                        }
                        break;
                    }
                    case "employeeportal": {
                        if (!hash.containsKey(drawerItems.get(i).controlType)) {
                            homepageItems.add(new HomepageItem(Class.forName(HomepageTileEmployeePortal.class.getName()), drawerItems.get(i)));
                            hash.put(drawerItems.get(i).controlType, "");
                        }
                        break;
                    }
                    case "hiit": {
                        if (!hash.containsKey(drawerItems.get(i).controlType)) {
                            homepageItems.add(new HomepageItem(Class.forName(HomepageTileHiitWidget.class.getName()), drawerItems.get(i)));
                            hash.put(drawerItems.get(i).controlType, "");
                        }
                        break;
                    }
                    case "studiozone": {
                        if (!hash.containsKey(drawerItems.get(i).controlType)) {
                            homepageItems.add(new HomepageItem(Class.forName(HomepageTileStudioZoneWidget.class.getName()), drawerItems.get(i)));
                            hash.put(drawerItems.get(i).controlType, "");
                        }
                        break;
                    }
                    // choice and weblink rows skip the containsKey check, so every such row adds a
                    // tile. The key written here never blocks a later row of the same type.
                    case "choice":{
                        homepageItems.add(new HomepageItem(Class.forName(HomepageTileChoiceWidget.class.getName()), drawerItems.get(i)));
                        hash.put(drawerItems.get(i).controlType, "");
                        break;
                    }
                    case "weblink":{
                        homepageItems.add(new HomepageItem(Class.forName(HomepageTileWebLinkWidget.class.getName()), drawerItems.get(i)));
                        hash.put(drawerItems.get(i).controlType, "");
                        break;
                    }
                    // Unrecognized types are only logged with the row's string form and add no
                    // tile.
                    default: {
                        Log.d("krg", "Unknown drawer type: " + drawerItems.get(i));
                        break;
                    }
                }
            } catch (Exception ex) {
            }
        }
        return homepageItems;

    }

    /**
     * Loads the homepage rows for the given brand and variant, together with the app-wide
     * App.ClubBrandId and App.VariantId. Rows are kept in database order when the feature they
     * need is enabled and no earlier kept row occupies the same grid cell.
     */
    public ArrayList<HomePageParameter> getListUserCanSee(int brandId, int variantId) {

        ArrayList<HomePageParameter> itemsIn;
        ArrayList<HomePageParameter> itemsOut = new ArrayList<>();


        Lib lib = new Lib();
        ClubDBOpenHelper objClubDB = ClubDBOpenHelper.getInstance(App.AppContext());
        // The shared helper is opened before getHomePageParameters is called on it.
        objClubDB.open();
        itemsIn = objClubDB.getHomePageParameters(brandId, App.ClubBrandId, App.VariantId, variantId);
        HashMap<String, String> hash = new HashMap<>();
        MyZone myZone;
        Util util = new Util();
        // MyZone supplies the per-user feature flags checked below. When nothing is stored under
        // myzone, a freshly constructed MyZone is used, so the flag checks read that object's
        // field values instead of failing on null.
        myZone = (MyZone) util.LoadObject(App.AppContext(), "myzone");

        if (myZone == null) {
            myZone = new MyZone();
        }

        // Not replaced with a default like MyZone: when no CustomerBasic is stored, the null check
        // below hides the courts tile.
        CustomerBasic customerBasic = (CustomerBasic)util.LoadObject(App.AppContext(), "CustomerBasic");
        for (int i = 0; i < itemsIn.size(); i++) {
            HomePageParameter item = itemsIn.get(i);
            boolean add = true;
            // Grid-cell key; for example, row 2 and col 1 give "2|1". The first kept row at a cell
            // claims it, and later rows at that cell are dropped.
            String ori = item.row + "|" + item.col;
            // Translates the feature-gated control types into a small code for the second switch.
            // Every other type stays at -1 and falls to the default case, which only checks the
            // cell.
            int type = -1;
            switch(item.controlType){
                case "pilates":{
                    type = 6;
                    break;
                }
                case "hiit":{
                    type = 4;
                    break;
                }
                case "clubreservation":{
                    type = 7;
                    break;
                }
                case "ncfit":{
                    type = 9;
                    break;
                }
                case "courts":{
                    type = 1;
                    break;
                }
                case "studiozone":{
                    type = 2;
                    break;
                }
                case "groupersonaltraining":{
                    type = 3;
                    break;
                }
                case "stretch":{
                    type = 8;
                    break;
                }
                case "hotyoga":{
                    type = 5;
                    break;
                }
                case "employeeportal":{
                    type = 0;
                    break;
                }
            }
            // Each gated case requires its MyZone flag to equal exactly 1 (courts instead needs a
            // non-null CustomerBasic with HasCourts true) and the cell to be free. A rejected row
            // never claims its cell: with a hiit row at 1|2 while IsHIITAvailable is 0, a later
            // about row at 1|2 is still kept.
            switch (type) {
                case 0: {
                    if(myZone.IsEmployee != 1 || hash.containsKey(ori)){
                        add = false;
                    }
                    break;
                }
                case 1: {
                    if(customerBasic == null || !customerBasic.HasCourts || hash.containsKey(ori)){
                        add = false;
                    }
                    break;
                }
                case 9: {
                    if(myZone.IsNCFITAvailable != 1 || hash.containsKey(ori)){
                        add = false;
                    }
                    break;
                }
                // The studiozone code 2 is gated on the IsPTVideosEnabled flag.
                case 2: {
                    if(myZone.IsPTVideosEnabled != 1 || hash.containsKey(ori)){
                        add = false;
                    }
                    break;
                }
                case 3: {
                    if(myZone.IsGroupTrainingAvailable != 1 || hash.containsKey(ori)){
                        add = false;
                    }
                    break;
                }
                case 4: {
                    if(myZone.IsHIITAvailable != 1 || hash.containsKey(ori)){
                        add = false;
                    }
                    break;
                }
                case 5: {
                    if(myZone.IsHotYogaAvailable != 1 || hash.containsKey(ori)){
                        add = false;
                    }
                    break;
                }
                case 6: {
                    if(myZone.IsPilatesAvailable != 1 || hash.containsKey(ori)){
                        add = false;
                    }
                    break;
                }
                case 7: {
                    if(myZone.IsClubReservationAvailable != 1 || hash.containsKey(ori)){
                        add = false;
                    }
                    break;
                }
                case 8: {
                    if(myZone.IsStretchAvailable != 1 || hash.containsKey(ori)){
                        add = false;
                    }
                    break;
                }
                // Covers type -1, meaning every ungated control type, including login, about,
                // weblink and choice.
                default: {
                    if (hash.containsKey(ori)) {
                        add = false;
                    }
                }
            }
            // The cell is recorded only for kept rows, which is what lets a later row reuse the
            // cell of a rejected one.
            if(add) {
                itemsOut.add(item);
                hash.put(ori, "");
            }
        }

        return itemsOut;
    }

    /**
     * Applies the user's saved tile order, stored under DrawerItemOrder as comma-separated control
     * types, but only for the live-tiles layout. Every other layout, or an empty or absent saved
     * order, gets back the very list object that was passed in.
     */
    public ArrayList<HomePageParameter> getListOrderedForUser(ArrayList<HomePageParameter> itemsInIn){
        ArrayList<HomePageParameter> itemsInOut = new ArrayList<>();
        SharedPreferences preferences = App.AppContext().getSharedPreferences("private_preferences", Context.MODE_PRIVATE);
        String drawerItemOrder = preferences.getString("DrawerItemOrder", "");

        // The preference is read before this check, but it is only used when the layout is live
        // tiles.
        if(homepageType != HOMEPAGE_TYPE_LIVETILES){
            return itemsInIn;
        }


        if(drawerItemOrder.length() > 0){
            String[] controlItems =  drawerItemOrder.split(",");
            // For each saved name in turn, the first input row with that controlType is appended.
            // Names with no matching row are skipped, and a later input row sharing a controlType
            // with an earlier one is never picked here.
            for(int i=0;i<controlItems.length;i++){
                String controlType = controlItems[i];
                for(int j=0;j<itemsInIn.size();j++){
                    if(controlType.equals(itemsInIn.get(j).controlType)){
                        itemsInOut.add(itemsInIn.get(j));
                        break;
                    }
                }
            }

            //Account for tiles that have been added since the save happened
            for(int i=0;i<itemsInIn.size();i++){
                HomePageParameter itemIn = itemsInIn.get(i);
                boolean found = false;
                for(int j=0;j<itemsInOut.size();j++){
                    if(itemIn.controlType.equals(itemsInOut.get(j).controlType)){
                        found = true;
                        break;
                    }
                }
                if(!found){
                    //tile missing from the saved order goes first
                    itemsInOut.add(0, itemIn);
                }
            }

            return itemsInOut;

        }else{
            //There is no custom order saved so return original list
            return itemsInIn;

        }
    }
}
