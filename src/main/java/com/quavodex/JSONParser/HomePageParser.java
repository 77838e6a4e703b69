/*
 * Parses a home-screen response once, in the constructor, into six sections held as fields for the
 * getters to read. The constructor checks the result flag, steps into info, and passes each
 * section's JSON text to a private setter that maps it with the shared Jackson mapper. Each setter
 * catches its own errors, so a section that fails to map leaves only its field null; a missing key
 * read in the constructor, however, aborts all the steps after it.
 */
package com.quavodex.JSONParser;

import android.content.Context;
import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.quavodex.model.BannerConfig;
import com.quavodex.model.Banner_images;
import com.quavodex.model.CategoryOffer;
import com.quavodex.model.HotDeal;
import com.quavodex.model.PopularCategory;
import com.quavodex.model.SpecialBannerlist;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

//Get HomePage List

public class HomePageParser {
    private String TAG=  "HomePageParser";
    private Context context;
    private ArrayList<Banner_images> HomeSlider;
        private CategoryOffer Catoffer;
    private HotDeal HotDealProduct;
    private SpecialBannerlist Specialbannerlist;
    private PopularCategory PopularCategoryItems;
    private ArrayList<BannerConfig> BannerConfig;
    private ObjectMapper objectMapper = new ObjectMapper();


    /**
     * All parsing happens here and getters never reparse. Sections are read in a fixed order, so
     * if, say, banner is missing, getJSONArray throws before setBannerConfig runs and that field
     * plus the three after it stay null.
     */
    public HomePageParser(Context context,String strHomeScreen) {
        this.context = context;

        try{
            JSONObject jobj=new JSONObject(strHomeScreen);

            if(jobj.getString("result").equals("success")){
                jobj=jobj.getJSONObject("info");


                setBannerImages(jobj.getJSONArray("slider").toString());
                // The catoffer, popularcategories, bannerlist and hotdeals arrays are each
                // expected to hold one object; getString(0) passes only the first element on as
                // JSON text, and an empty array throws.
                setCatgoryoffer(jobj.getJSONArray("catoffer").getString(0));
                setBannerConfig(jobj.getJSONArray("banner").toString());
                setPopularCategories(jobj.getJSONArray("popularcategories").getString(0));
               setSpecialBannerlist(jobj.getJSONArray("bannerlist").getString(0));
                setHotDeal(jobj.getJSONArray("hotdeals").getString(0));
            }

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Getters return whatever the constructor stored, or null for a section that was missing or
     * failed to map.
     */
    public ArrayList<Banner_images> getBannerImages() {
        return HomeSlider;
    }


    public CategoryOffer getCatgoryoffer(){return Catoffer;}

    public ArrayList<BannerConfig> getBannerConfig() {return BannerConfig; }

    public PopularCategory getPopularCategories() {return PopularCategoryItems;}

    public SpecialBannerlist getSpecialBannerlist() {return Specialbannerlist;}

    public HotDeal getHotDeal() {return HotDealProduct;}

    /**
     * Maps the slider array text to a list of Banner_images; a failure is only logged, leaving
     * HomeSlider unset.
     */
    private void setBannerImages(String jarry) {

        try {
            ArrayList<Banner_images> ar_list = new ArrayList<Banner_images>();
            ar_list= objectMapper.readValue(jarry,
                    objectMapper.getTypeFactory().constructCollectionType(List.class, Banner_images.class));
            HomeSlider=   ar_list;

        } catch (Exception e) {
            Log.d(TAG,e.toString());
        }


    }


    /**
     * This and the other single-object setters share one pattern: map one JSON object to its model
     * class and assign the field only when mapping succeeds.
     */
    private void setCatgoryoffer(String data) {
        try {
            CategoryOffer ar_list = new CategoryOffer();
            ar_list=objectMapper.readValue(data,CategoryOffer.class);
            Catoffer=   ar_list;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void setBannerConfig(String data) {
        try {
            ArrayList<BannerConfig> ar_list = new ArrayList<BannerConfig>();
            ar_list= objectMapper.readValue(data,
                    objectMapper.getTypeFactory().constructCollectionType(List.class, BannerConfig.class));
            BannerConfig=   ar_list;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void setPopularCategories(String data) {
        try {
            PopularCategory ar_list = new PopularCategory();
            ar_list=objectMapper.readValue(data, PopularCategory.class);
            PopularCategoryItems=   ar_list;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void setSpecialBannerlist(String data) {

        try {
            SpecialBannerlist ar_list = new SpecialBannerlist();
            ar_list=objectMapper.readValue(data, SpecialBannerlist.class);
            Specialbannerlist=   ar_list;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void setHotDeal(String data) {

        try {
            HotDeal ar_list = new HotDeal();
            ar_list=objectMapper.readValue(data,HotDeal.class);
            HotDealProduct=   ar_list;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }




}
