/*
 * Picks language-specific image resource ids and reports locale facts for the UI, using one shared
 * instance that holds a Context. Each image getter first asks isChinese, which reads the language
 * from the Context's resource configuration. For any other language it matches getDisplayLanguage
 * against native language names and otherwise uses the English images. For Chinese, the two array
 * getters also switch to the HK images when Locale.getDefault() has country TW or HK. The
 * remaining locale helpers read Locale.getDefault() directly, so their answers can differ from the
 * image getters when the app sets its own configuration locale.
 */
package com.norlafen.code.util;

import android.content.Context;

import com.norlafen.code.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 单例 Android 语言适配 工具类
 *
 */

public class LanguageUIUtil {
    private static final String TAG = "LanguageUIUtil";
    /**
     * Shared instance created lazily by getInstance; it keeps the Context from the first call.
     */
    private static LanguageUIUtil instance;
    private Context context;
    /**
     * Abbreviated English month names indexed from 0, so getMonths(0) gives "Jan" and
     * getMonths(11) gives "Dec". Any other index throws ArrayIndexOutOfBoundsException. The names
     * stay English whatever the device language is.
     */
    private static String[] months ={"Jan","Feb","Mar","Apr","May","Jun","Jul","Aug","Sep","Oct","Nov","Dec"};
    public String getMonths(int pos){
        return months[pos];
    }
    /**
     * Returns four guide-page image ids in page order. The Chinese set assigned here is kept only
     * when isChinese is true and the default country is neither TW nor HK.
     */
    public int[] getGuideDrawbleResId(){
        int[] guide_pageResId = new int[]{
            R.mipmap.guide_page1
            ,R.mipmap.guide_page2
            ,R.mipmap.guide_page3
            ,R.mipmap.guide_page4};
        // getDisplayLanguage names the configuration locale's language in the default locale's own
        // language, so a native name such as "polski" matches when both locales are that language.
        // Any name with no branch, English included, gets the English set.
        if(!isChinese()){
            //国际化
            String lan = getDisplayLanguage();
            if(lan.equalsIgnoreCase("polski")){
                // The Polish set reuses the English first page; the other three pages are Polish.
                guide_pageResId = new int[]{
                        R.mipmap.guide_page1_en
                        ,R.mipmap.guide_page2_polski
                        ,R.mipmap.guide_page3_polski
                        ,R.mipmap.guide_page4_polski
                        };
            }else if(lan.equalsIgnoreCase("français")){
                guide_pageResId = new int[]{
                        R.mipmap.guide_page1_fr
                        ,R.mipmap.guide_page2_fr
                        ,R.mipmap.guide_page3_fr
                        ,R.mipmap.guide_page4_fr};
            }else if(lan.equalsIgnoreCase("español")){
                guide_pageResId = new int[]{
                        R.mipmap.guide_page1_es
                        ,R.mipmap.guide_page2_es
                        ,R.mipmap.guide_page3_es
                        ,R.mipmap.guide_page4_es};
            }else if(lan.equalsIgnoreCase("Türkçe")){
                guide_pageResId = new int[]{
                        R.mipmap.guide_page1_tr
                        ,R.mipmap.guide_page2_tr
                        ,R.mipmap.guide_page3_tr
                        ,R.mipmap.guide_page4_tr};
            }
            else if(lan.equalsIgnoreCase("한국어")){
                guide_pageResId = new int[]{
                        R.mipmap.guide_page1_ko
                        ,R.mipmap.guide_page2_ko
                        ,R.mipmap.guide_page3_ko
                        ,R.mipmap.guide_page4_ko};
            }
            else if(lan.equalsIgnoreCase("dansk")){
                guide_pageResId = new int[]{
                        R.mipmap.guide_page1_da
                        ,R.mipmap.guide_page2_da
                        ,R.mipmap.guide_page3_da
                        ,R.mipmap.guide_page4_da};
            }
            else if(lan.equalsIgnoreCase("עברית")){
                guide_pageResId = new int[]{
                        R.mipmap.guide_page1_iw
                        ,R.mipmap.guide_page2_iw
                        ,R.mipmap.guide_page3_iw
                        ,R.mipmap.guide_page4_iw};
            }else{
                guide_pageResId = new int[]{
                        R.mipmap.guide_page1_en
                        ,R.mipmap.guide_page2_en
                        ,R.mipmap.guide_page3_en
                        ,R.mipmap.guide_page4_en
                };
            }
        }else{
            Locale locale = Locale.getDefault();
            // The country comes from Locale.getDefault() rather than the Context configuration.
            // For a Chinese locale with country TW or HK, the HK set replaces the default Chinese
            // images.
            if(locale.getCountry().equals("TW")||locale.getCountry().equals("HK")){
                guide_pageResId = new int[]{
                        R.mipmap.guide_page1_hk
                        ,R.mipmap.guide_page2_hk
                        ,R.mipmap.guide_page3_hk
                        ,R.mipmap.guide_page4_hk
                };
            }
        }
        return guide_pageResId;
    }
    /**
     * Returns two ids: the open-Bluetooth image, then the device-search image. They are chosen by
     * the same language and TW/HK rules as getGuideDrawbleResId.
     */
    public int[] getDoundBluetoothDrawbleResId(){
        int[] doundBluetoothResId = new int[]{
                R.mipmap.open_ble_image
                ,R.mipmap.bound_device_search};
        String language = getDisplayLanguage();

        if(!isChinese()){
            //国际化
            String lan = getDisplayLanguage();
            if(lan.equalsIgnoreCase("polski")){
                doundBluetoothResId = new int[]{
                        R.mipmap.open_ble_image_polski,
                        R.mipmap.bound_device_search_polski};
            }else if(lan.equalsIgnoreCase("français")){
                doundBluetoothResId = new int[]{
                        R.mipmap.open_ble_image_fr,
                        R.mipmap.bound_device_search_fr};
            }else if(lan.equalsIgnoreCase("español")){
                doundBluetoothResId = new int[]{
                        R.mipmap.open_ble_image_es,
                        R.mipmap.bound_device_search_es};
            }
            else if(lan.equalsIgnoreCase("Türkçe")){
                doundBluetoothResId = new int[]{
                        R.mipmap.open_ble_image_tr,
                        R.mipmap.bound_device_search_tr};
            }
            else if(lan.equalsIgnoreCase("한국어")){
                doundBluetoothResId = new int[]{
                        R.mipmap.open_ble_image_ko,
                        R.mipmap.bound_device_search_ko};
            }
            else if(lan.equalsIgnoreCase("dansk")){
                doundBluetoothResId = new int[]{
                        R.mipmap.open_ble_image_da,
                        R.mipmap.bound_device_search_da
                        };
            }
            else if(lan.equalsIgnoreCase("עברית")){
                doundBluetoothResId = new int[]{
                        R.mipmap.open_ble_image_iw,
                        R.mipmap.bound_device_search_iw};
            }else{
                doundBluetoothResId = new int[]{
                        R.mipmap.open_ble_image_en,
                        R.mipmap.bound_device_search_en
                };
            }
        }else{
            Locale locale = Locale.getDefault();
            if(locale.getCountry().equals("TW")||locale.getCountry().equals("HK")){
                doundBluetoothResId = new int[]{
                        R.mipmap.open_ble_image_hk,
                        R.mipmap.bound_device_search_hk};
            }
        }
        return doundBluetoothResId;
    }

    /**
     * Returns one empty-data background id. Chinese always keeps the default here, whatever the
     * country, because this getter has no TW/HK branch.
     */
    public int getRoleDataEmptyDrawbleResId(){
        int roleEmptyDataResId = R.mipmap.dynamic_empty_data_bg;
        if(!isChinese()){
            //国际化
            String lan = getDisplayLanguage();
            if(lan.equalsIgnoreCase("polski")){
                roleEmptyDataResId =  R.mipmap.dynamic_empty_data_bg_polski ;
            }else if(lan.equalsIgnoreCase("français")){
                roleEmptyDataResId =   R.mipmap.dynamic_empty_data_bg_fr;
            }else if(lan.equalsIgnoreCase("español")){
                roleEmptyDataResId =   R.mipmap.dynamic_empty_data_bg_es;
            }
            else if(lan.equalsIgnoreCase("Türkçe")){
                roleEmptyDataResId =    R.mipmap.dynamic_empty_data_bg_tr;
            }
            else if(lan.equalsIgnoreCase("한국어")){
                roleEmptyDataResId =   R.mipmap.dynamic_empty_data_bg_ko;
            }
            else if(lan.equalsIgnoreCase("dansk")){
                roleEmptyDataResId =   R.mipmap.dynamic_empty_data_da;
            }
            else if(lan.equalsIgnoreCase("עברית")){
                roleEmptyDataResId =    R.mipmap.dynamic_empty_data_bg_iw;
            }else{
                roleEmptyDataResId =    R.mipmap.dynamic_empty_data_bg_en ;
            }
        }
        return roleEmptyDataResId;
    }
    /**
     * Returns the empty family-member image id, chosen like getRoleDataEmptyDrawbleResId: the
     * default for Chinese, a per-language image for each listed name, English otherwise.
     */
    public int getRoleEmptyDrawbleResId(){
        int roleEmptyResId = R.mipmap.family_member_empty;
        if(!isChinese()){
            //国际化
            String lan = getDisplayLanguage();
            if(lan.equalsIgnoreCase("polski")){
                roleEmptyResId =  R.mipmap.family_member_empty_polski ;
            }else if(lan.equalsIgnoreCase("français")){
                roleEmptyResId =   R.mipmap.family_member_empty_fr;
            }else if(lan.equalsIgnoreCase("español")){
                roleEmptyResId =   R.mipmap.family_member_empty_es;
            }
            else if(lan.equalsIgnoreCase("Türkçe")){
                roleEmptyResId =    R.mipmap.family_member_empty_tr;
            }
            else if(lan.equalsIgnoreCase("한국어")){
                roleEmptyResId =   R.mipmap.family_member_empty_ko;
            }
            else if(lan.equalsIgnoreCase("dansk")){
                roleEmptyResId =   R.mipmap.family_member_empty_da;
            }else{
                roleEmptyResId =    R.mipmap.family_member_empty_en ;
            }
        }
        return roleEmptyResId;
    }

    /**
     * Only the first call creates the instance. Later calls ignore their context argument and
     * return the instance built with the first one.
     */
    public static LanguageUIUtil getInstance(Context context) {
        if (instance == null) {
            instance = new LanguageUIUtil(context);
        }

        return instance;
    }

    /**
     * The constructor is public, so callers can also build separate instances that do not share
     * the singleton's Context.
     */
    public LanguageUIUtil(Context context) {
        this.context = context;
    }

    /**
     * 当前语言是否是中文
     * @return boolean
     */
    public boolean isChinese(){
        // Both display names are rendered in the default locale. Locale.CHINESE carries only the
        // language zh, so any zh locale counts as Chinese, whatever its country or script.
        String language = context.getResources().getConfiguration().locale.getDisplayLanguage();
        return language.equals(Locale.CHINESE.getDisplayLanguage());
    }


    /**
     * 获取当前使用语言名
     * @return String
     */
    public String getDisplayLanguage(){
        // Reads the Context's configuration locale, not Locale.getDefault(), and names it in the
        // default locale's language.
        return context.getResources().getConfiguration().locale.getDisplayLanguage();
    }
    /**
     * Checks the default locale's language code, compared without case; either "ar" or "iw"
     * returns true.
     */
    public boolean isArOrIw(){
        String language = Locale.getDefault().getLanguage();
        return language.equalsIgnoreCase("ar")||language.equalsIgnoreCase("iw");
    }
    public boolean isIw(){
        String language = Locale.getDefault().getLanguage();
        return language.equalsIgnoreCase("iw");
    }
    public boolean isRu(){
        String language = Locale.getDefault().getLanguage();
        return language.equalsIgnoreCase("ru");
    }

    /**
     * Country code of the default locale, such as "TW"; it is an empty string when the locale has
     * no country.
     */
    public String getCurArea(){
        return Locale.getDefault().getCountry();
    }

    /**
     * Builds a new list of 14 country codes on every call, so a caller can change its copy without
     * affecting later calls.
     */
    public List<String> getCountryCodes() {
        List<String> countryCodes = new ArrayList<>();
        countryCodes.add("TW");
        countryCodes.add("HK");
        countryCodes.add("MO");
        countryCodes.add("VN");
        countryCodes.add("LA");
        countryCodes.add("KH");
        countryCodes.add("TH");
        countryCodes.add("MM");
        countryCodes.add("MY");
        countryCodes.add("SG");
        countryCodes.add("ID");
        countryCodes.add("BN");
        countryCodes.add("PH");
        countryCodes.add("TL");
        return countryCodes;
    }
    /**
     * Returns the single agreement address held in AGREEMENT_CHINESE, whatever the current
     * language.
     */
    public  String getHtml(){
        return AGREEMENT_CHINESE;
    }

    private static final String AGREEMENT_CHINESE = "https://www.vendor.example/agreement_cn.html";
}
