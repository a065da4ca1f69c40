/*
 * Keeps the signed-in user's profile in memory for the whole app process. selectUser rebuilds it
 * from two SharedPreferences files: the saved password comes from "KeepUser", and the profile
 * comes from a JSON snapshot stored under "data_str" in "FrontUser". That snapshot holds a
 * top-level "idCard" and a nested "user" object. onCreate and init both run this load. Other
 * screens also write the same fields through the setters, for example right after registration.
 */
package com.brivavan.lnbyshop.myApplication;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class MyApplication extends Application {
    private String Loginnum;//登录账号
    private String Loginpwd;//登录密码
    private String LoginType;//登录类型
    private String userCode; //用户编号
    private int userType; // 用户类型
    private String touXiang;//头像
    private String Userid;// 用户id
    private String nickName;//昵称
    private String idCard; // 身份证号
    private String governmentCode; // 地区编号
    //读取信息
    public void selectUser(){
        // This is read before the try, so the password is loaded even when the profile JSON is
        // missing or fails to parse.
        Loginpwd = getSharedPreferences("KeepUser", Context.MODE_PRIVATE).getString("Loginpwd", "");
        SharedPreferences preference = getSharedPreferences("FrontUser", Context.MODE_PRIVATE);
        String value = preference.getString("data_str", "");
        try {
            // An empty "data_str" (nothing saved yet) makes this throw JSONException, so every
            // profile field keeps its previous value, null or 0 on a fresh start.
            JSONObject jsonObject = new JSONObject(value);
            String idCard = jsonObject.getString("idCard");  //身份证号
            // user
            JSONObject user = (JSONObject) jsonObject.get("user");
            // With org.json, a JSON null comes back as JSONObject.NULL, so String.valueOf turns it
            // into the text "null" rather than a Java null.
            String phone = String.valueOf( user.get("phone"));//手机号码
            int userType = (Integer) user.get("userType"); // 用户类型
            String name = String.valueOf( user.get("name"));//用户昵称
            String userCode = String.valueOf( user.get("userCode"));//用户编号
            String governmentCode = String.valueOf( user.get("governmentCode"));//地区编号
            String headImg  = String.valueOf( user.get("headImg"));//头像
            // 将信息存入application
            setLoginnum(phone);
            setIdCard(idCard);
            setUserType(userType);
            setNickName(name);
            setUserCode(userCode);
            setGovernmentCode(governmentCode);
            setTouXiang(headImg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate() {
        // Each field is reassigned from its own getter after selectUser, so the fields end up
        // holding exactly what selectUser stored.
        selectUser(); // 在store里读取信息并保存到application
        Loginnum = getLoginnum();
        userType = getUserType();
        touXiang = getTouXiang();
        nickName = getNickName();
        userCode = getUserCode();
        idCard = getIdCard();
        governmentCode = getGovernmentCode();
        super.onCreate();
    }

    /**
     * Reloads the profile from storage on demand, repeating what onCreate does apart from the
     * super call.
     */
    public void init(){
        selectUser();
        Loginnum = getLoginnum();
        userType = getUserType();
        touXiang = getTouXiang();
        nickName = getNickName();
        userCode = getUserCode();
        idCard = getIdCard();
        governmentCode = getGovernmentCode();
    }

    public String getLoginnum() {
        return Loginnum;
    }

    public void setLoginnum(String loginnum) {
        Loginnum = loginnum;
    }

    public String getLoginpwd() {
        return Loginpwd;
    }

    public void setLoginpwd(String loginpwd) {
        Loginpwd = loginpwd;
    }

    public String getLoginType() {
        return LoginType;
    }

    public void setLoginType(String loginType) {
        LoginType = loginType;
    }

    public String getUserid() {
        return Userid;
    }

    public String getUserCode() {
        return userCode;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    public void setUserid(String userid) {
        Userid = userid;
    }

    public String getTouXiang() {
        return touXiang;
    }

    public void setTouXiang(String touXiang) {
        this.touXiang = touXiang;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getGovernmentCode() {
        return governmentCode;
    }

    public void setGovernmentCode(String governmentCode) {
        this.governmentCode = governmentCode;
    }

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }
}
