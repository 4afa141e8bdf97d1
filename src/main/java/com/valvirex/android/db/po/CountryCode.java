package com.valvirex.android.db.po;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A country calling code, read from the asset countryCode.json and cached in the system database.
 */
@DatabaseTable
public class CountryCode {
    @DatabaseField(generatedId = true)
    private long id;
    @DatabaseField
    private String code;
    @DatabaseField
    private String cnName;
    @DatabaseField
    private String enName;
    @DatabaseField
    private String pinyin;

    public String getCode() {
        return code;
    }

    public String getCnName() {
        return cnName;
    }

    public String getEnName() {
        return enName;
    }

    public String getPinyin() {
        return pinyin;
    }

    @Override
    public String toString() {
        return "CountryCode{code=" + code + ", cnName=" + cnName + ", enName=" + enName + ", pinyin=" + pinyin + "}";
    }
}
