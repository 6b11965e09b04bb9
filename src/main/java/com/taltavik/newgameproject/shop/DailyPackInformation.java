/*
 * Daily reward pack. Item info supplies the number of days, the amount per day and the currency. A
 * purchase stores these with yesterday's date key under "Record_"+itemId. Loading cached info
 * reads that record back over the item-info values and marks the reward as given when the stored
 * date is a positive number of days before today.
 */
package com.taltavik.newgameproject.shop;

import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;

public class DailyPackInformation extends Information{
    public int days,amountPerDay,currencyType;
    public boolean rewardGiven,hasRecord,isActive = false;
    public long recordTime;

    public DailyPackInformation(String name,int type,JsonValue itemInfo){
        super(name,type);
        unlock();
        JsonValue info = itemInfo.get("itemInfo");
        days = Integer.parseInt(info.getString("days"));
        amountPerDay = Integer.parseInt(info.getString("amountToGiveEachDay"));

        currencyType = PlayerWallet.currencyTypeFromName(info.getString("currency"));
    }
    public void saveRecord(){
        hasRecord = true;
        rewardGiven = true;
        recordTime = PlatformService.hoursBetween(PlatformService.getTodayEndKey(), PlatformService.getTodayKey());
        // Format is days|currencyType|amountPerDay|date, and loadRecord splits it on '|' in that
        // order, so the two must change together. The date saved is yesterday's key, which
        // loadRecord compares with today's.
        Storage.putString("Record_"+itemId,days+"|"+currencyType+"|"+amountPerDay+"|"+ PlatformService.getYesterdayKey());
    }

    @Override
    public void loadCachedInfo(){
       super.loadCachedInfo();
       loadRecord();
    }

    @Override
    public void savePurchased(){
       saveRecord();
    }
    public final void loadRecord(){
        String record = Storage.getString("Record_"+itemId,null);
        // With no record, every field keeps what the constructor or an earlier call set.
        if (record!=null){
            hasRecord = true;
            String[] info = Utility.splitString(record,"\\|");
            days = Integer.parseInt(info[0]);
            currencyType = Integer.parseInt(info[1]);
            amountPerDay = Integer.parseInt(info[2]);
            // A positive day count sets rewardGiven; zero or a negative count leaves it as it was.
            int date = (int)PlatformService.daysBetweenDates(info[3],PlatformService.getTodayKey());
            if (date>0)rewardGiven = true;
            recordTime = PlatformService.hoursBetween(PlatformService.getTodayEndKey(),PlatformService.getTodayKey());
        }
    }
}
