/*
 * Parses one subscription card from its JSON, filling every field with optX lookups so that absent
 * keys fall back to defaults instead of throwing. The unlocks object is kept twice, as text in
 * period and as a map in unlockedItems, and the bone_texts object becomes BoneInfo entries keyed
 * by bone name.
 */
package com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP;

import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * One subscription card of the subscription offer. period is the unlock list kept to be revoked
 * when the subscription ends, rewardDay the length in days, dailyRewardTime the items granted
 * each day and unlockedItems those granted at purchase.
 */
public class SubData {
    /**
     * Text shown on one bone, with its scale and offsetPercent.
     */
    public static class BoneInfo {
        public String text;
        public float scale;
        public float offsetPercent;
    }

    public String sku;
    public int rewardDay;
    public String period;
    public String dailyRewardMessage;
    public DictionaryKeyValue dailyRewardTime;
    public DictionaryKeyValue unlockedItems;
    public String anchorBoneName;
    public String startAnimationName;
    public String idleAnimationName;
    public String endAnimationName;
    public String labelBoneName;
    public String boundingBoxName;
    public DictionaryKeyValue boneTexts = new DictionaryKeyValue();

    public SubData(JSONObject json) {
        sku = json.optString("sku");
        rewardDay = json.optInt("reward_day", 30);
        JSONObject unlocks = json.optJSONObject("unlocks");
        // Without an "unlocks" object, period becomes "{}", so it always holds JSON object text
        // that can be parsed back.
        period = unlocks != null ? unlocks.toString() : "{}";
        unlockedItems = DynamicIAPProduct.stringMap(unlocks);
        dailyRewardTime = DynamicIAPProduct.stringMap(json.optJSONObject("daily_rewards"));
        dailyRewardMessage = json.optString("daily_reward_message", null);
        // The anchor bone defaults to the sku itself, so a card with sku "monthly" and no
        // "anchor_bone" anchors to the bone "monthly".
        anchorBoneName = json.optString("anchor_bone", sku);
        startAnimationName = json.optString("start_animation", "start");
        idleAnimationName = json.optString("idle_animation", "idle");
        endAnimationName = json.optString("end_animation", "end");
        labelBoneName = json.optString("label_bone", "label");
        boundingBoxName = json.optString("bounding_box", null);
        JSONObject texts = json.optJSONObject("bone_texts");
        if (texts != null) {
            Iterator bones = texts.keys();
            while (bones.hasNext()) {
                String bone = (String) bones.next();
                JSONObject t = texts.optJSONObject(bone);
                BoneInfo info = new BoneInfo();
                // A bone's entry may be an object or a plain value: {"title":"Best"} gives text
                // "Best", scale 1 and offset 50, while {"title":{"text":"Best","scale":0.8}} gives
                // scale 0.8 and offset 50.
                info.text = t != null ? t.optString("text", "") : texts.optString(bone);
                info.scale = t != null ? (float) t.optDouble("scale", 1) : 1f;
                info.offsetPercent = t != null ? (float) t.optDouble("offset_percent", 50) : 50f;
                boneTexts.put(bone, info);
            }
        }
    }
}
