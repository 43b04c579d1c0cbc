package main.com.jiutong.order_lib.adapter.bean;

import java.io.Serializable;

/** A bank (bank type list) or a bound bank card (my cards list). */
public class BankCardModel implements Serializable {
    private long bankCardID;
    private int bankType;
    private String title;
    private String bankTitle;
    private String cardNo;
    private String name;
    private String mobile;
    private String identityNumber;
    private String logo;

    public long getBankCardID() {
        return bankCardID;
    }

    public int getBankType() {
        return bankType;
    }

    /** Bank name in the bank type list. */
    public String getTitle() {
        return title;
    }

    /** Bank name of a bound card. */
    public String getBankTitle() {
        return bankTitle != null ? bankTitle : title;
    }

    public String getCardNo() {
        return cardNo;
    }

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getIdentityNumber() {
        return identityNumber;
    }

    public String getLogo() {
        return logo;
    }
}
