/*
 * Holds the logged-in user's profile. Gson fills the exposed fields from the server's JSON. Fields
 * tagged with KeyAnno also carry a key and a value type (INT, STRING or BOOLEAN) for whatever code
 * handles that annotation. Some fields have only one of the two annotations, and some have
 * neither.
 */
package com.melraren.runningfish.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.melraren.runningfish.sharepreferecences.KeyAnno;

import java.io.Serializable;

public class UserInfo implements Serializable {
    /**
     * A fixed serialVersionUID keeps Java-serialized copies readable across builds while fields
     * stay compatible; changing it makes older copies fail to load.
     */
    private static final long serialVersionUID = 9079485072205974744L;
    /**
     * 员工ID
     */
    @Expose
    @SerializedName("UserId")
    @KeyAnno(key = "userId", valueType = KeyAnno.ValueType.INT)
    public int userId;
    /**
     * 员工姓名
     */
    @Expose
    @SerializedName("UserName")
    @KeyAnno(key = "userName", valueType = KeyAnno.ValueType.STRING)
    public String userName;
    /**
     * 员工号
     */
    @Expose
    @SerializedName("UserCode")
    @KeyAnno(key = "userCode", valueType = KeyAnno.ValueType.STRING)
    public String userCode;
    /**
     * 分站ID
     */
    @Expose
    @SerializedName("DeptId")
    @KeyAnno(key = "deptId", valueType = KeyAnno.ValueType.INT)
    public int deptId;
    /**
     * 分站名称
     */
    @Expose
    @SerializedName("DeptName")
    @KeyAnno(key = "deptName", valueType = KeyAnno.ValueType.STRING)
    public String deptName;
    /**
     * 分站编码
     */
    @Expose
    @SerializedName("DistributionCode")
    @KeyAnno(key = "distributionCode", valueType = KeyAnno.ValueType.STRING)
    public String distributionCode;
    /**
     * 分公司名称
     */
    @Expose
    @SerializedName("DistributionName")
    @KeyAnno(key = "distributionName", valueType = KeyAnno.ValueType.STRING)
    public String distributionName;

    /*
   * 系统分配ID
   */
    @Expose
    @SerializedName("SystemDistributionCode")
    public String systemDistributionCode;


    /**
     * 分公司选择器的Code
     */
    public String userNameForm;

	 public String CellPhone;



//  移动物流的仓储和配送范围
    public Distributions distributions;

    public Distribution currentDistribution;


    @KeyAnno(key = "password", valueType = KeyAnno.ValueType.STRING)
    public String password;

    @KeyAnno(key = "autoLogin", valueType = KeyAnno.ValueType.BOOLEAN)
    public boolean autoLogin;

}
