package com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicShop;

public class DynamicShopPalleteAssets {
}
