/*
 * Keeps dynamic subscription purchases and their rewards in Storage and replays them on each
 * renewal check. A purchase goes through activateSubscription with its revoke JSON, which appends
 * the product id to the comma-separated dynamicSubPurchased list and stores the JSON under
 * revokeItems_<id>. renewSubscriptions first drops products the store reports as unpurchased. It
 * then parses the subscriptionUnlocks and dailyRewards strings in each remaining product's JSON
 * and calls activateSubscription once per elapsed period. Removal reverses this through
 * removeSubscriptionPurchase and revokeSubscriptionItems, and both granting and removal refresh an
 * open ViewBooster.
 */
package com.taltavik.newgameproject.dynamicConfig;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.GUI.ViewBooster;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.iap.IAP;
import com.taltavik.riextensions.iap.IAPProduct;
import com.taltavik.riextensions.remoteConfig.AppInitializeConfig;
import com.taltavik.riextensions.utilities.Utility;

import java.util.Calendar;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionPurchaseManager {
	public static DictionaryKeyValue subscriptionItems = new DictionaryKeyValue();
	public static void renewSubscriptions() {
		// Lapsed products are pruned first, and this can rewrite dynamicSubPurchased, so the list
		// is read again on the next line instead of being reused.
		checkSubscriptionProducts(Storage.getString("dynamicSubPurchased", ""));
		String items= Storage.getString("dynamicSubPurchased", "");
		if(items.equals(""))
			return;
		String[] itemArr = items.split(",");
		for(int i=0;i<itemArr.length;i++) {
			String revokeItem= Storage.getString("revokeItems_"+itemArr[i], "");
			JSONObject jsonObject = null;
			try
			{
				jsonObject = new JSONObject(revokeItem);
			}
			catch(JSONException e) {
				e.printStackTrace();
			}
			String[] unlocks= new String[0];
			try {
				unlocks = jsonObject.getString("subscriptionUnlocks").split(",");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			com.taltavik.riextensions.utilities.collections.DictionaryKeyValue unlockedItems = new com.taltavik.riextensions.utilities.collections.DictionaryKeyValue();

			for(int pos=0;pos<unlocks.length;pos++){
				// Both unlock strings hold comma-separated key|amount pairs, so "coins|100,gems|5"
				// becomes coins→100 and gems→5. The pipe is quoted because in split it would
				// otherwise act as regex alternation.
				String[] keyVal = unlocks[pos].split(Pattern.quote("|"));
				unlockedItems.put(keyVal[0], keyVal[1]);
			}
			
			String[] dailyRewards= new String[0];
			try {
				dailyRewards = jsonObject.getString("dailyRewards").split(",");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			com.taltavik.riextensions.utilities.collections.DictionaryKeyValue dailyUnlockedItems = new com.taltavik.riextensions.utilities.collections.DictionaryKeyValue();

			for(int pos=0;pos<dailyRewards.length;pos++){
				String[] keyVal = dailyRewards[pos].split(Pattern.quote("|"));
				dailyUnlockedItems.put(keyVal[0], keyVal[1]);
			}
			long startDate = 0;
			long currentSysTime = 0;
			int noOfDays =0;
			int timesPassed = 0;
			// Any parse or division failure, including a noOfDays of 0, is caught here and leaves
			// timesPassed at 0, so the product gets a single non-renewal activation.
			try {
				currentSysTime = PlatformService.getCurrentTimeMillis();
				startDate = Long.parseLong(Storage.getString("startDate_"+itemArr[i], currentSysTime+""));
				noOfDays = Integer.parseInt(Storage.getString("noOfDays"+itemArr[i], "0"));
				// number of full subscription periods elapsed since the start date
				timesPassed = (int)  ((currentSysTime-startDate)/(1000L*60*60*24) / noOfDays);
			}catch (Exception e) {
				e.printStackTrace();
			}
			// A time of -1 ends the whole pass with return, so products later in the list are
			// skipped as well.
			if(currentSysTime==-1)
				return;
			// Runs timesPassed+1 activations: the first re-applies the current period without
			// renewal, and each later one is a renewal. For example, a start on day 0 checked on
			// day 65 with noOfDays 30 gives 65/30 = 2, so there are three calls, two of them
			// renewals, and the start date moves to day 60.
			for(int j=0;j<=timesPassed;j++) {
				activateSubscription(currentSysTime,startDate,unlockedItems,dailyUnlockedItems,itemArr[i],null,(j!=0),timesPassed,noOfDays);
			}
			if(timesPassed>0)
				PlatformService.showSimpleDialog("Thank you","Your Subscription is Renewed!");
		}
	}
	public static void grantDailyRewards(long currentSysTime,com.taltavik.riextensions.utilities.collections.DictionaryKeyValue dailyUnlockedItems,String productId) {
		// Days are counted between formatted dates; with no stored date, today is used, which
		// gives 0 and no reward. Once rewards are granted the stored date moves to today, so later
		// calls in the same renewal loop find 0 days and grant nothing more.
		long noOfDaysPassed= PlatformService.countDaysBetween(Storage.getString("lastDayCheckedForDailyReward_"+productId, PlatformService.formatDate(currentSysTime)), PlatformService.formatDate(currentSysTime));
		DynamicSubClient.logTest("no of days pass "+noOfDaysPassed);
		if(noOfDaysPassed>0) {
			// Each missed day grants the full daily set again, so three days passed grants every
			// daily item three times.
			for(int i=1;i<=noOfDaysPassed;i++) {
				Object[] unlocks = dailyUnlockedItems.keys();
				for(int index=0;index < unlocks.length;index++){
					String key = (String) unlocks[index];
					fulfillUnlock(true,key,(String) dailyUnlockedItems.get(key));
				}
			}
			Storage.putString("lastDayCheckedForDailyReward_" + productId, "" + PlatformService.formatDate(currentSysTime));
		}
	}
	public static void fulfillUnlock(boolean forceUnlock, String keyID,String amount) {
		
		// An amount of "0" is skipped without calling grantProduct.
		if(amount.equalsIgnoreCase("0"))
			return;
			DynamicSubClient.logTest("fulfill "+keyID+"   "+amount);

			DynamicConfigClient.grantProduct(keyID,amount,forceUnlock,true);
	}
	public static void activateSubscription(long currentSysTime,long startDate,com.taltavik.riextensions.utilities.collections.DictionaryKeyValue unlockedItems,com.taltavik.riextensions.utilities.collections.DictionaryKeyValue dailyUnlockedItems,String productId,String revokeItem,boolean renewlCall,int timesPassed,int noOfDays) {
		// A non-null revokeItem marks a fresh purchase; renewals pass null, so the stored list and
		// JSON stay as they are.
		if(revokeItem!=null) {
			String items= Storage.getString("dynamicSubPurchased", "");
			if(!items.equals(""))
				items=items+",";
			items=items+productId;
			Storage.putString("dynamicSubPurchased", items);
			Storage.putString("revokeItems_"+productId, revokeItem);
		}
		// The remote-config flag is mirrored into extension storage on every activation, renewals
		// included.
		Utility.putExtensionString("useSystemTimeForDynamicSubscription", ""+ AppInitializeConfig.useSystemTimeForDynamicSubscription);
		applyUnlocks(unlockedItems,renewlCall);
		grantDailyRewards(currentSysTime,dailyUnlockedItems,productId);
		saveSubscriptionDates(startDate,timesPassed,productId,renewlCall,noOfDays);
	}
	public static void applyUnlocks(com.taltavik.riextensions.utilities.collections.DictionaryKeyValue unlockedItems,boolean renewlCall) {
		//apply all unlocks here.
		Object[] unlocks = unlockedItems.keys();
		for(int i=0;i < unlocks.length;i++){
			String key = (String) unlocks[i];
			// The renewal flag becomes fulfillUnlock's forceUnlock argument, so only renewal calls
			// pass true here.
			fulfillUnlock(renewlCall,key,(String) unlockedItems.get(key));
		}
		
		
		if(GameManager.currentView instanceof ViewBooster){
			ViewBooster viewBooster = (ViewBooster) GameManager.currentView;
			viewBooster.resetBoosters();
		}
	}
	public static void removeSubscriptionPurchase(String productId) {
		String items= Storage.getString("dynamicSubPurchased", "");
		String newItems="";
		if(!items.isEmpty()){

			String[] itemArr = items.split(",");
			for(int i=0;i<itemArr.length;i++) {
				// Every entry equal to productId is dropped, duplicates included, and the rest are
				// re-joined in their original order; an empty list is written back as an empty
				// string.
				if(!itemArr[i].equals(productId)) {
					if(!newItems.isEmpty())
						newItems=newItems+",";
					newItems=newItems+itemArr[i];
				}

			}
			
		}
		Storage.putString("dynamicSubPurchased", newItems);
	}
	public static void revokeSubscriptionItems(String productId) {
		String revokeItem= Storage.getString("revokeItems_"+productId, "");
		JSONObject jsonObject = null;
		try
		{
			jsonObject = new JSONObject(revokeItem);
		}
		catch(JSONException e) {
			e.printStackTrace();
		}
		String[] unlocks= new String[0];
		try {
			unlocks = jsonObject.getString("subscriptionUnlocks").split(",");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Only the keys from subscriptionUnlocks are revoked; items granted through dailyRewards
		// are left in place.
		for(int j=0;j<unlocks.length;j++){
			String[] keyVal = unlocks[j].split(Pattern.quote("|"));
			DynamicConfigClient.revokeSubscription(keyVal[0]);
		}
		// The stored JSON and the daily-reward date are deleted, while the startDate_ and noOfDays
		// entries remain.
		Storage.remove("revokeItems_"+productId);
		Storage.remove("lastDayCheckedForDailyReward_"+productId);
		Storage.remove("dailyRewardMsg_"+productId);
	}
	public static void saveSubscriptionDates(long currentSysTime,int timesPassed,String productId,boolean renewlCall,int noOfDays) {
		// The time received here is the stored start date that activateSubscription passes in.
		// Only renewal calls move it, forward by timesPassed*noOfDays calendar days; Calendar uses
		// the default time zone, so the result follows local day boundaries.
		if(renewlCall){
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(currentSysTime);
			c.add(Calendar.DAY_OF_MONTH,timesPassed * noOfDays);
			Storage.putString("startDate_"+productId, ""+c.getTimeInMillis());
			Storage.putString("noOfDays"+productId, ""+noOfDays);
		}
	}
	public static void removeSubscription(String productId) {
		removeSubscriptionPurchase(productId);
		revokeSubscriptionItems(productId);
		if(GameManager.currentView instanceof ViewBooster){
			ViewBooster viewBooster = (ViewBooster) GameManager.currentView;
			viewBooster.resetBoosters();


		}
	}
	public static void checkSubscriptionProducts(final String productIds) {
		if(productIds.isEmpty())return;

		String []productArr = productIds.split(",");

		// Results are matched to ids by array index; a null entry is skipped, and a product
		// returned with no purchase is removed together with its unlocks.
		IAPProduct[] products = IAP.queryProductInfo(productArr);
		if(products == null)
			return;
		else {
			for(int i=0;i<products.length;i++) {
				if(products[i]!=null && products[i].purchase==null) {
					removeSubscription(productArr[i]);
				}
			}
		}
	}
}
