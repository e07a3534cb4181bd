package com.example.newmonitor.model;

/*
 * 功 能：全局常量
 */
public class GlobalConstants {

    /** 账号密码登录接口 **/
    public static  final  String API_USERLOGIN="DalvoNor/managerCtrl/userPassLogin.do?";

    /**获取短信验证码**/
    public  static  final  String API_CAPTCHA="DalvoNor/sendMsgCtrl/getResetCode.do?";

    /**忘记密码新密码重置**/
    public  static  final  String API_FORGETPASSWORD="DalvoNor/managerCtrl/userResetPass.do?";

    /**用户注册**/
    public  static final String API_USERREGISTER="DalvoNor/managerCtrl/userRegister.do?";

    /**用户修改昵称用户名**/
    public  static  final String API_UPDATAUSERNAME="DalvoNor/managerCtrl/updateUserName.do?";

    /**精确温度**/
    public   static  final String API_SELTempByUser="DalvoNor/managerCtrl/selTempByUser.do?";

    /**温度数据表**/
    public  static  final String API_TEMPCHART="DalvoNor/managerCtrl/userTempHis.do?";

    /**用户位置**/
    public  static  final  String API_USERLOCATION="DalvoNor/managerCtrl/userAddress.do?";

    /**用户轨迹**/
    public static  final  String API_USERTRAJECTORY="DalvoNor/managerCtrl/userAddressHis.do?";

    /**通过家庭地址查询用户温度表**/
    public  static  final  String API_TEMPLIST="DalvoNor/managerCtrl/selTempList.do?";



}
