/*
 * Holds a pending purchase's product id, verified flag and extra key/value data, and converts them
 * to and from one pipe-separated line of text.
 */
package com.taltavik.riextensions.iap;

import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

public class PendingIAPInfo {
    public String productId;
    public boolean verified;
    public DictionaryKeyValue extras;
    public boolean parseFailed;
    public IAPPurchase purchase;

    public PendingIAPInfo(String productId,boolean verified,DictionaryKeyValue extra){
        this.productId=productId;
        this.verified=verified;
        this.extras=extra;
    }

    public void parse(String purchaseData){

        // The expected format is "productId|verified|{k=v,...}"; for "coins|true|{a=1,b=2}" this
        // gives productId coins, verified true and extras a=1, b=2. The pipe is escaped because
        // split takes a regex.
        String[] data=purchaseData.split("\\|");
        if(data.length<3){
            parseFailed=true;
            return;
        }

        this.productId=data[0];
        this.verified=Boolean.parseBoolean(data[1]);

        String extras=data[2];
        // a map string in the form {key=value,...}
        extras=extras.replace("{","");
        extras=extras.replace("}","");
        extras=extras.replace(" ","");
        String[] items=extras.split(",");

        this.extras=new DictionaryKeyValue();
        for(int i=0;i<items.length;i++){
            // An empty map "{}" leaves one empty item with no "=", so temp[1] throws; the second
            // constructor catches this and sets parseFailed.
            String[] temp=items[i].split("=");
            this.extras.put(temp[0],temp[1]);
        }
    }

    public PendingIAPInfo(IAPPurchase purchase, String data){
        try{
            this.purchase=purchase;
            productId=purchase.productId;
            parse(data);
        }catch (Exception e){
            parseFailed=true;
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        String s="";
        s+=productId+"|";
        s+=verified+"|";
        s+=extras;
        return s.replace(" ","");
    }
}
