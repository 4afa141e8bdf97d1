/*
 * Loads a province, city and district list from the province.json asset once per instance and
 * hands the result to a listener. The constructor sends a load message to a Handler, and the
 * handler starts a worker thread that reads the file, parses it with Gson and flattens it into
 * three name lists. The worker then posts the list update and a success message back through the
 * same handler. Because a handler delivers its queue in order, the lists are filled before the
 * GetRegionData callback sees them. The instance is a lazily built singleton obtained through
 * initAddress.
 */
package com.valvirex.android.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;

public class AddressUtils {
    private static volatile AddressUtils addressManager;
    private static final int MSG_LOAD_DATA = 0x0001;
    private static final int MSG_LOAD_SUCCESS = 0x0002;
    private static final int MSG_LOAD_FAILED = 0x0003;

    private Thread thread;
    private Context context;


    private ArrayList<JsonBean> options1Items = new ArrayList<>();
    private ArrayList<ArrayList<String>> options2Items = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<String>>> options3Items = new ArrayList<>();
    private String provice;
    private String city;
    private String distict;

    private ArrayList<String> proviceListData = new ArrayList<>();
    private ArrayList<String> cityListData = new ArrayList<>();
    private ArrayList<String> districtListData = new ArrayList<>();

    private ArrayList<JsonBean> mJsonBeanArrayList = new ArrayList<>();

    private boolean isLoaded = false;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOAD_DATA:
                    if (thread == null) {//如果已创建就不再重新创建子线程了
                        thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                initJsonData();
                            }
                        });
                        thread.start();
                    }
                    break;
                case MSG_LOAD_SUCCESS:
                    isLoaded = true;
                    // A listener set after this message has been handled gets no callback and has
                    // to read the getters instead.
                    if (mGetRegionData != null) {
                        mGetRegionData.getRegionData(proviceListData,cityListData,districtListData,mJsonBeanArrayList);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private SelectAddress selectAddress;
    private GetRegionData mGetRegionData;

    public interface SelectAddress{
        void showAddress(String provice, String city, String district);
    }

    /**
     * The application context of the first call's context is kept for the singleton's lifetime.
     * Contexts passed later are ignored.
     */
    public static AddressUtils initAddress(Context context){
        // The volatile field plus the second null check inside the lock let concurrent first
        // callers build only one instance.
        if(addressManager == null){
            synchronized (AddressUtils.class){
                if(addressManager == null){
                    addressManager = new AddressUtils(context.getApplicationContext());
                }
            }
        }
        return addressManager;
    }

    public AddressUtils(Context context){
        this.context = context;
        // The load is started by a message rather than directly, so the worker thread is created
        // only when the handler processes it.
        mHandler.sendEmptyMessage(MSG_LOAD_DATA);
    }

    private void initJsonData() {//解析数据

        String JsonData = new GetJsonDataUtil().getJson(context, "province.json");//获取assets目录下的json文件数据

        ArrayList<JsonBean> jsonBean = parseData(JsonData);//用Gson 转成实体

        options1Items = jsonBean;
        mJsonBeanArrayList = jsonBean;

        final ArrayList<String> provinces = new ArrayList<>();
        final ArrayList<String> cities = new ArrayList<>();
        final ArrayList<String> districts = new ArrayList<>();

        // The three lists are flat. For example, a province with two cities, one with areas A and
        // B and one with no areas, adds one province name, two city names and three district
        // entries: A, B and an empty string. Districts can therefore outnumber cities, and the
        // indexes of the three lists don't line up.
        for (int i = 0; i < jsonBean.size(); i++) {//遍历省份
            provinces.add(jsonBean.get(i).getName());
            new ArrayList<>();

            if(jsonBean.get(i) == null || jsonBean.get(i).getCityList() == null){
                continue;
            }
            for (int c = 0; c < jsonBean.get(i).getCityList().size(); c++) {//遍历该省份的所有城市
                String cityName = jsonBean.get(i).getCityList().get(c).getName();
                cities.add(cityName);

                if(jsonBean.get(i).getCityList().get(c).getArea() == null || jsonBean.get(i).getCityList().get(c).getArea().size() == 0){
                    districts.add("");
                }else{
                    districts.addAll(jsonBean.get(i).getCityList().get(c).getArea());
                }
            }
        }
        // The worker thread doesn't touch the shared lists itself; it posts the addAll calls to
        // the handler thread. This runnable is queued before MSG_LOAD_SUCCESS, so the listener
        // sees filled lists.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                proviceListData.addAll(provinces);
                cityListData.addAll(cities);
                districtListData.addAll(districts);
            }
        });
        mHandler.sendEmptyMessage(MSG_LOAD_SUCCESS);
    }

    /**
     * Returns whatever entries were parsed before any exception, so malformed input yields an
     * empty or partial list. In that case MSG_LOAD_FAILED is also sent, and the handler's default
     * branch takes no action on it.
     */
    public ArrayList<JsonBean> parseData(String result) {//Gson 解析
        ArrayList<JsonBean> detail = new ArrayList<>();
        try {
            JSONArray data = new JSONArray(result);
            Gson gson = new Gson();
            for (int i = 0; i < data.length(); i++) {
                JsonBean entity = gson.fromJson(data.optJSONObject(i).toString(), JsonBean.class);
                detail.add(entity);
            }
        } catch (Exception e) {
            e.printStackTrace();
            mHandler.sendEmptyMessage(MSG_LOAD_FAILED);
        }
        return detail;
    }

    public void showAddressDialog(String mProvice, String mCity, String mDistrict){
        // selectAddress has to be set through setSelectAddress first; this method only forwards
        // the three strings.
        selectAddress.showAddress(mProvice, mCity, mDistrict);
    }

    public ArrayList<String> getProviceListData() {
        return proviceListData;
    }

    public void setProviceListData(ArrayList<String> proviceListData) {
        // The posted addAll reads this field when it runs, so replacing the list before loading
        // finishes makes the load fill the new list.
        this.proviceListData = proviceListData;
    }

    public ArrayList<String> getCityListData() {
        return cityListData;
    }

    public void setCityListData(ArrayList<String> cityListData) {
        this.cityListData = cityListData;
    }

    public ArrayList<String> getDistrictListData() {
        return districtListData;
    }

    public void setDistrictListData(ArrayList<String> districtListData) {
        this.districtListData = districtListData;
    }

    public void onDestroy(){
        if(mHandler != null){
            // Drops all queued messages and runnables, which includes the pending list fill and
            // the success callback if loading hasn't finished yet. The worker thread itself keeps
            // running.
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    public void setSelectAddress(SelectAddress selectAddress) {
        this.selectAddress = selectAddress;
    }

    public interface GetRegionData{
        void getRegionData(ArrayList<String> proviceListData, ArrayList<String> cityListData, ArrayList<String> districtListData
                , ArrayList<JsonBean> mJsonBeanArrayList);
    }

    public void setGetRegionData(GetRegionData getRegionData) {
        this.mGetRegionData = getRegionData;
    }
}
