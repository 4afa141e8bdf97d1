package com.valvirex.android.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.valvirex.android.data.ent.EntGroup;
import com.valvirex.android.data.ent.EntNemo;
import com.valvirex.android.data.ent.EntUser;
import com.valvirex.android.db.po.EnterpriseContactType;
import com.valvirex.android.utils.PinyinUtils;

import java.io.Serializable;

/**
 * An enterprise contact as the lists show it: a person, a device or a group of the enterprise,
 * with its name and the pinyin of the name for search and ordering.
 */
public class EnterpriseContact implements Parcelable, Serializable {
    /** Kind of a group contact, beside EnterpriseContactType's person and device. */
    public static final int CONTACT_GROUP = 2;

    private int type;
    private String enterpriseId;
    private EntUser user;
    private EntNemo nemo;
    private EntGroup group;
    private boolean checked;

    public EnterpriseContact(String enterpriseId, EntUser user) {
        this.type = EnterpriseContactType.CONTACT_USER;
        this.enterpriseId = enterpriseId;
        this.user = user;
    }

    public EnterpriseContact(String enterpriseId, EntNemo nemo) {
        this.type = EnterpriseContactType.CONTACT_NEMO;
        this.enterpriseId = enterpriseId;
        this.nemo = nemo;
    }

    public EnterpriseContact(String enterpriseId, EntGroup group) {
        this.type = CONTACT_GROUP;
        this.enterpriseId = enterpriseId;
        this.group = group;
    }

    public int getType() {
        return type;
    }

    public String getEnterpriseId() {
        return enterpriseId;
    }

    public String getId() {
        return isEnterpriseContactUser() ? user.getId() : isEnterpriseContactNemo() ? nemo.getId() : group.getId();
    }

    public EntUser getUser() {
        return user;
    }

    public EntNemo getNemo() {
        return nemo;
    }

    public boolean isEnterpriseContactUser() {
        return type == EnterpriseContactType.CONTACT_USER;
    }

    public boolean isEnterpriseContactNemo() {
        return type == EnterpriseContactType.CONTACT_NEMO;
    }

    public boolean isEnterpriseContactGroup() {
        return type == CONTACT_GROUP;
    }

    public String getWrappedName() {
        String name = isEnterpriseContactUser() ? user.getName() : isEnterpriseContactNemo() ? nemo.getName() : group.getName();
        return name == null ? "" : name;
    }

    public String getWrappedNameCode() {
        return PinyinUtils.getPinYin(getWrappedName());
    }

    public String getWrappedNameCodeFirstLetters() {
        return PinyinUtils.getPinyinFirstLetters(getWrappedName());
    }

    public String getWrappedNameCodeFirstLetter() {
        String letters = getWrappedNameCodeFirstLetters();
        return letters.isEmpty() ? PinyinUtils.DEFAULT_CHAR : letters.substring(0, 1).toUpperCase();
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Written whole through its Serializable form, so Intents carry it as a Parcelable.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this);
    }

    public static final Creator<EnterpriseContact> CREATOR = new Creator<EnterpriseContact>() {
        @Override
        public EnterpriseContact createFromParcel(Parcel source) {
            return (EnterpriseContact) source.readSerializable();
        }

        @Override
        public EnterpriseContact[] newArray(int size) {
            return new EnterpriseContact[size];
        }
    };
}
