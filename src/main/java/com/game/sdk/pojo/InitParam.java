/*
 * Serializable holder for the string settings the SDK starts with: Passport and Pay credentials,
 * channel settings, and the pb, pr and dw values. Util.loadInitParams fills it from
 * init.properties through its setters, and the five-argument constructor fills only the Passport
 * and Pay fields. Every field is a String that stays null until it is set. The getters and setters
 * do no checks or conversion, so values come back exactly as they were stored.
 */
package com.game.sdk.pojo;

import java.io.Serializable;

/**
 * 初始化参数：
 * 1.Passport数据：appId、passportKey、passportSecret
 * 2.Pay数据：payKey、paySecret
 * 3.渠道数据
 * 4.Datawarehouse数据
 */
public class InitParam implements Serializable {

    /**
     * A fixed value lets streams written before fields were added still be read; any fields
     * missing from an older stream are left null.
     */
    private static final long serialVersionUID = 7421828215157840938L;
    /**
     * Passport与Pay数据
     */
    private String appId;
    private String passportKey;
    private String passportSecret;
    /**
     * Filled from the init.properties key "paykey", written in lowercase, unlike the other keys.
     */
    private String payKey;
    private String paySecret;

    /**
     * 渠道数据
     */
    private String channelAppId;
    /**
     * Each channel field is filled from the init.properties key that has the same name as the
     * field.
     */
    private String channelAppKey;
    private String channelPayId;
    private String channelPayKey;
    private String channelServerId;
    private String channelGameId;
    private String channelMerchantId;
    /**
     * The RSA values are held as raw text in whatever form the file gives; nothing here decodes
     * them.
     */
    private String channelRsaPrivate;
    private String channelRsaPublic;
    private String channelUserId;

    /**
     * The pb and pr fields are read from the keys pbChannel, prChannel and prPayKind.
     */
    private String pbChannel;
    private String prChannel;
    private String prPayKind;


    /**
     * The dw fields are read from the keys dwSecret, dwProject, dwSource and dwChannelId.
     */
    private String dwSecret;
    private String dwProject;
    private String dwSource;
    private String dwChannelId;

    /**
     * Leaves every field null; Util.loadInitParams relies on this and sets only the fields whose
     * keys are present.
     */
    public InitParam() {
        super();
    }


    /**
     * 以Passport与Pay数据初始化
     */

    public InitParam(String appId, String passportKey, String passportSecret, String payKey, String paySecret) {
        // Sets only the Passport and Pay fields; channel, pb, pr and dw fields stay null.
        super();
        this.appId = appId;
        this.passportKey = passportKey;
        this.passportSecret = passportSecret;
        this.payKey = payKey;
        this.paySecret = paySecret;
    }

    /**
     * Every getter returns null for a field that was never set, so callers must handle null.
     */
    public String getAppId() {
        return appId;
    }

    /**
     * Setters accept null and overwrite the field; Util only calls them with non-null values.
     */
    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getPassportKey() {
        return passportKey;
    }

    public void setPassportKey(String passportKey) {
        this.passportKey = passportKey;
    }

    public String getPassportSecret() {
        return passportSecret;
    }

    public void setPassportSecret(String passportSecret) {
        this.passportSecret = passportSecret;
    }

    public String getPayKey() {
        return payKey;
    }

    public void setPayKey(String payKey) {
        this.payKey = payKey;
    }

    public String getPaySecret() {
        return paySecret;
    }

    public void setPaySecret(String paySecret) {
        this.paySecret = paySecret;
    }

    public String getChannelAppId() {
        return channelAppId;
    }

    public void setChannelAppId(String channelAppId) {
        this.channelAppId = channelAppId;
    }

    public String getChannelAppKey() {
        return channelAppKey;
    }

    public void setChannelAppKey(String channelAppKey) {
        this.channelAppKey = channelAppKey;
    }

    public String getChannelPayId() {
        return channelPayId;
    }

    public void setChannelPayId(String channelPayId) {
        this.channelPayId = channelPayId;
    }

    public String getChannelPayKey() {
        return channelPayKey;
    }

    public void setChannelPayKey(String channelPayKey) {
        this.channelPayKey = channelPayKey;
    }

    public String getChannelServerId() {
        return channelServerId;
    }

    public void setChannelServerId(String channelServerId) {
        this.channelServerId = channelServerId;
    }

    public String getChannelGameId() {
        return channelGameId;
    }

    public void setChannelGameId(String channelGameId) {
        this.channelGameId = channelGameId;
    }

    /**
     * The dw getters return the file values unchanged, with no trimming or parsing.
     */
    public String getDwSecret() {
        return dwSecret;
    }

    public void setDwSecret(String dwSecret) {
        this.dwSecret = dwSecret;
    }

    public String getDwProject() {
        return dwProject;
    }

    public void setDwProject(String dwProject) {
        this.dwProject = dwProject;
    }

    public String getDwSource() {
        return dwSource;
    }

    public void setDwSource(String dwSource) {
        this.dwSource = dwSource;
    }

    public String getDwChannelId() {
        return dwChannelId;
    }

    public void setDwChannelId(String dwChannelId) {
        this.dwChannelId = dwChannelId;
    }


    public String getChannelMerchantId() {
        return channelMerchantId;
    }

    public void setChannelMerchantId(String channelMerchantId) {
        this.channelMerchantId = channelMerchantId;
    }

    public String getChannelUserId() {
        return channelUserId;
    }

    public void setChannelUserId(String channelUserId) {
        this.channelUserId = channelUserId;
    }

    /**
     * Returns the same text that the loader copied in, without decoding.
     */
    public String getChannelRsaPrivate() {
        return channelRsaPrivate;
    }

    public void setChannelRsaPrivate(String channelRsaPrivate) {
        this.channelRsaPrivate = channelRsaPrivate;
    }

    public String getChannelRsaPublic() {
        return channelRsaPublic;
    }

    public void setChannelRsaPublic(String channelRsaPublic) {
        this.channelRsaPublic = channelRsaPublic;
    }

    /**
     * The pb and pr getters have no defaults; a key missing from init.properties leaves them null.
     */
    public String getPbChannel() {
        return pbChannel;
    }

    public void setPbChannel(String pbChannel) {
        this.pbChannel = pbChannel;
    }

    public String getPrChannel() {
        return prChannel;
    }

    public void setPrChannel(String prChannel) {
        this.prChannel = prChannel;
    }

    /**
     * Like the other fields, this is stored and returned as a string, not a number or enum.
     */
    public String getPrPayKind() {
        return prPayKind;
    }

    public void setPrPayKind(String prPayKind) {
        this.prPayKind = prPayKind;
    }
}
