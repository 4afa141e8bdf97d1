/*
 * Maps bracketed emoji tokens to drawable resource ids for chat. The static block fills emojiMap
 * once when the class loads. LinkedHashMap keeps insertion order, so iterating the map yields
 * emoji_1 through emoji_90 in sequence. getEmojiResId turns a mode and a token into an id,
 * returning -1 for anything it cannot resolve, and getEmojiMap hands out the whole table for a
 * mode.
 */
package com.valvirex.android.chat.emoji;

import android.util.Log;

import com.valvirex.android.R;

import java.util.LinkedHashMap;

/**
 * 表情对应
 */
public class EmojiUtils {

    private static final String TAG = "JalrovikEmojiUtils";
    /**
     * Returned by getEmojiMap for every mode other than MODE_CHAT. This class adds nothing to it,
     * so those callers get an empty map unless something else fills it.
     */
    public static LinkedHashMap<String, Integer> otherEmojiMap = new LinkedHashMap<>();
    /**
     * The only mode that either method looks up in emojiMap.
     */
    public static final int MODE_CHAT = 1;
    /**
     * Public and mutable, and getEmojiMap returns it directly, so a change made by any caller
     * affects every later lookup.
     */
    public static LinkedHashMap<String, Integer> emojiMap = new LinkedHashMap<>();

    static {

        // The block adds 90 entries, one for each drawable from emoji_1 to emoji_90. Iteration
        // follows this insertion order, so moving a line here reorders the emoji sequence callers
        // see. Lookups compare whole keys, so a token without its brackets finds nothing.
        emojiMap.put("[微笑]", R.drawable.emoji_1);
        emojiMap.put("[撇嘴]", R.drawable.emoji_2);
        emojiMap.put("[色]", R.drawable.emoji_3);
        emojiMap.put("[发呆]", R.drawable.emoji_4);
        emojiMap.put("[得意]", R.drawable.emoji_5);
        emojiMap.put("[流泪]", R.drawable.emoji_6);
        emojiMap.put("[害羞]", R.drawable.emoji_7);
        emojiMap.put("[闭嘴]", R.drawable.emoji_8);
        emojiMap.put("[睡]", R.drawable.emoji_9);
        emojiMap.put("[大哭]", R.drawable.emoji_10);
        emojiMap.put("[尴尬]", R.drawable.emoji_11);
        emojiMap.put("[发怒]", R.drawable.emoji_12);
        emojiMap.put("[调皮]", R.drawable.emoji_13);
        emojiMap.put("[龇牙]", R.drawable.emoji_14);
        emojiMap.put("[惊讶]", R.drawable.emoji_15);
        emojiMap.put("[难过]", R.drawable.emoji_16);
        emojiMap.put("[酷]", R.drawable.emoji_17);
        emojiMap.put("[冷汗]", R.drawable.emoji_18);
        emojiMap.put("[抓狂]", R.drawable.emoji_19);
        emojiMap.put("[吐]", R.drawable.emoji_20);
        emojiMap.put("[偷笑]", R.drawable.emoji_21);
        emojiMap.put("[可爱]", R.drawable.emoji_22);
        emojiMap.put("[白眼]", R.drawable.emoji_23);
        emojiMap.put("[傲慢]", R.drawable.emoji_24);
        emojiMap.put("[饥饿]", R.drawable.emoji_25);
        emojiMap.put("[困]", R.drawable.emoji_26);
        emojiMap.put("[惊恐]", R.drawable.emoji_27);
        emojiMap.put("[流汗]", R.drawable.emoji_28);
        emojiMap.put("[憨笑]", R.drawable.emoji_29);
        emojiMap.put("[装逼]", R.drawable.emoji_30);
        emojiMap.put("[奋斗]", R.drawable.emoji_31);
        emojiMap.put("[咒骂]", R.drawable.emoji_32);
        emojiMap.put("[疑问]", R.drawable.emoji_33);
        emojiMap.put("[嘘]", R.drawable.emoji_34);
        emojiMap.put("[晕]", R.drawable.emoji_35);
        emojiMap.put("[折磨]", R.drawable.emoji_36);
        emojiMap.put("[衰]", R.drawable.emoji_37);
        emojiMap.put("[骷髅]", R.drawable.emoji_38);
        emojiMap.put("[敲打]", R.drawable.emoji_39);
        emojiMap.put("[再见]", R.drawable.emoji_40);
        emojiMap.put("[擦汗]", R.drawable.emoji_41);
        emojiMap.put("[抠鼻]", R.drawable.emoji_42);
        emojiMap.put("[鼓掌]", R.drawable.emoji_43);
        emojiMap.put("[糗大了]", R.drawable.emoji_44);
        emojiMap.put("[坏笑]", R.drawable.emoji_45);
        emojiMap.put("[左哼哼]", R.drawable.emoji_46);
        emojiMap.put("[右哼哼]", R.drawable.emoji_47);
        emojiMap.put("[哈欠]", R.drawable.emoji_48);
        emojiMap.put("[鄙视]", R.drawable.emoji_49);
        emojiMap.put("[委屈]", R.drawable.emoji_50);
        emojiMap.put("[快哭了]", R.drawable.emoji_51);
        emojiMap.put("[阴险]", R.drawable.emoji_52);
        emojiMap.put("[亲亲]", R.drawable.emoji_53);
        emojiMap.put("[吓]", R.drawable.emoji_54);
        emojiMap.put("[可怜]", R.drawable.emoji_55);
        emojiMap.put("[菜刀]", R.drawable.emoji_56);
        emojiMap.put("[西瓜]", R.drawable.emoji_57);
        emojiMap.put("[啤酒]", R.drawable.emoji_58);
        emojiMap.put("[篮球]", R.drawable.emoji_59);
        emojiMap.put("[乒乓]", R.drawable.emoji_60);
        emojiMap.put("[咖啡]", R.drawable.emoji_61);
        emojiMap.put("[饭]", R.drawable.emoji_62);
        emojiMap.put("[猪头]", R.drawable.emoji_63);
        emojiMap.put("[玫瑰]", R.drawable.emoji_64);
        emojiMap.put("[凋谢]", R.drawable.emoji_65);
        emojiMap.put("[示爱]", R.drawable.emoji_66);
        emojiMap.put("[爱心]", R.drawable.emoji_67);
        emojiMap.put("[心碎]", R.drawable.emoji_68);
        emojiMap.put("[蛋糕]", R.drawable.emoji_69);
        emojiMap.put("[闪电]", R.drawable.emoji_70);
        emojiMap.put("[炸弹]", R.drawable.emoji_71);
        emojiMap.put("[刀]", R.drawable.emoji_72);
        emojiMap.put("[足球]", R.drawable.emoji_73);
        emojiMap.put("[瓢虫]", R.drawable.emoji_74);
        emojiMap.put("[便便]", R.drawable.emoji_75);
        emojiMap.put("[月亮]", R.drawable.emoji_76);
        emojiMap.put("[太阳]", R.drawable.emoji_77);
        emojiMap.put("[礼物]", R.drawable.emoji_78);
        emojiMap.put("[拥抱]", R.drawable.emoji_79);
        emojiMap.put("[赞]", R.drawable.emoji_80);
        emojiMap.put("[踩]", R.drawable.emoji_81);
        emojiMap.put("[握手]", R.drawable.emoji_82);
        emojiMap.put("[胜利]", R.drawable.emoji_83);
        emojiMap.put("[抱拳]", R.drawable.emoji_84);
        emojiMap.put("[勾引]", R.drawable.emoji_85);
        emojiMap.put("[拳头]", R.drawable.emoji_86);
        emojiMap.put("[差劲]", R.drawable.emoji_87);
        emojiMap.put("[爱你]", R.drawable.emoji_88);
        // Keys are case-sensitive strings, so "[no]" would not find this entry.
        emojiMap.put("[NO]", R.drawable.emoji_89);
        emojiMap.put("[OK]", R.drawable.emoji_90);
    }

    /**
     * An unknown mode and an unknown token both leave id null, and both end in -1. Example:
     * (MODE_CHAT, "[OK]") returns R.drawable.emoji_90, (MODE_CHAT, "[ok]") returns -1, and mode 2
     * logs an error and returns -1 whatever the token.
     */
    public static int getEmojiResId(int mode, String name) {
        Integer id = null;
        switch (mode) {
            case MODE_CHAT:
                id = emojiMap.get(name);
                break;
            default:
                Log.e("jdoe", "the emojiMap is null!! Handle Yourself ");
        }
        // Returning a null Integer as int would throw NullPointerException on unboxing, so null is
        // turned into -1 first.
        if (null == id) {
            return -1;
        }
        return id;
    }

    /**
     * Returns the live map, not a copy; any mode other than MODE_CHAT gets otherEmojiMap.
     */
    public static LinkedHashMap<String, Integer> getEmojiMap(int mode) {
        switch (mode) {
            case MODE_CHAT:
                return emojiMap;
            default:
                return otherEmojiMap;
        }
    }

}
